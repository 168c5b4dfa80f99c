/*
 * A full-screen overlay that shows a queue of step views one at a time, moving on with each tap,
 * then hides itself and records its version. IntroPanelManager calls init, which makes the panel
 * its own click listener and lets the subclass add steps through addStep in initViews. Every click
 * calls show, which hides the previous step and takes the next one from the front of the queue.
 * When the queue is empty, onClose hides the panel and stores getVersion through
 * IntroPanelManager, so the panel is not shown again until its version rises.
 */
package com.ixrivel.travel.journey.edit.widget.intro;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixrivel.travel.R;

import elmevan.util.ViewTools;

import java.util.ArrayList;
import java.util.List;

public abstract class IntroPanel extends RelativeLayout implements View.OnClickListener {

    /**
     * Steps not yet shown, in the order they were added; show takes them from the front, so after
     * setup the list only shrinks.
     */
    private List<View> stepList = new ArrayList<View>();
    /**
     * The visible step, or null before the first show; kept so it can be hidden when the next one
     * appears.
     */
    private View curStep;

    protected Context context;

    public IntroPanel(Context context) {
        super(context);
        this.context = context;
    }

    void init() {
        setOnClickListener(this);
        initViews();
    }

    public void show() {
        ViewTools.setViewVisibility(this, View.VISIBLE);
        // With no steps left, or none ever added, the call closes the panel. Example: with three
        // steps, calls one to three each show a step and the fourth call closes.
        if (stepList.size() == 0) {
            onClose();
        } else {
            if (curStep != null) {
                ViewTools.setViewVisibility(curStep, View.GONE);
            }
            curStep = stepList.remove(0);
            ViewTools.setViewVisibility(curStep, View.VISIBLE);
        }
    }

    /**
     * Each step starts GONE and fills the panel; the order of calls is the order of display.
     */
    protected void addStep(View view) {
        stepList.add(view);
        ViewTools.setViewVisibility(view, View.GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns a new layout with the panel background colour; it is not added to this panel, so the
     * caller must add it, for example through addStep.
     */
    public RelativeLayout createView() {
        RelativeLayout rl = new RelativeLayout(context);
        rl.setBackgroundColor(context.getResources().getColor(R.color.bg_intro_panel));
        return rl;
    }

    private void onClose() {
        ViewTools.setViewVisibility(this, View.GONE);
        // The key is the runtime class name, which is the same name IntroPanelManager.init reads
        // for this class.
        IntroPanelManager.updateVersion(getClass().getName(), getVersion());
    }

    @Override
    public void onClick(View v) {
        show();
    }

    /**
     * @return the version for this panel. If return -1, panel will not be added
     * to apear.
     */
    public abstract int getVersion();

    protected abstract void initViews();
}
