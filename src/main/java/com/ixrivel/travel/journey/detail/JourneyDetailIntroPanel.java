/*
 * Builds a single-step intro overlay on IntroPanel: initViews makes one step with createView,
 * tints it, places a text bubble with the map hint near the top right, and registers it with
 * addStep, while getVersion reports a fixed version.
 */
package com.ixrivel.travel.journey.detail;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.edit.widget.intro.IntroPanel;

import elmevan.widget.HSZTextView;

/**
 * 游记详情引导页
 */

public class JourneyDetailIntroPanel extends IntroPanel {

    /**
     * Fixed at 1 and reported through getVersion.
     */
    private final int VERSION = 1;

    public JourneyDetailIntroPanel(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        // context here is the one held by IntroPanel.
        Resources res = context.getResources();
        int padding = res.getDimensionPixelSize(R.dimen.padding_super);
        int height = res.getDimensionPixelSize(R.dimen.title_height);
        int margin = res.getDimensionPixelSize(R.dimen.padding_small);
        int txtSize = res.getDimensionPixelSize(R.dimen.text_pretty);
        int colorTxt = res.getColor(R.color.transparent_white_30p);
        String introStr = res.getString(R.string.journey_detail_intro_map);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The top margin of title_height places the bubble just below a bar of that height, and
        // the right margin is twice padding_super.
        params.setMargins(0, height, padding * 2, 0);

        RelativeLayout step1 = super.createView();
        step1.setBackgroundColor(res.getColor(R.color.transparent_black_10p));
        TextView txt = new HSZTextView(context);
        txt.setBackgroundResource(R.drawable.icon_intro_bg);
        txt.setGravity(Gravity.CENTER);
        txt.setText(introStr);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        txt.setTextColor(colorTxt);
        txt.setLineSpacing(0f, 1.2f);
        // Top padding is twice the side and bottom padding, all taken from padding_small.
        txt.setPadding(margin, margin * 2, margin, margin);
        step1.addView(txt, params);
        addStep(step1);
    }

    @Override
    public int getVersion() {
        return VERSION;
    }

}
