/*
 * Shows the options of an Option in code as a vertical list of full-width text tiles inside a
 * centered column. update stores the Option and builds the list once, while the holder is empty. A
 * tile click passes its index to the source data, repaints every tile from the data's selected
 * list and then, if a listener was set through setClickResponse, notifies it about 100 ms later.
 * So each selection both updates the data and triggers the listener.
 */
package com.ixrivel.travel.customization;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.make.Option;
import com.ixrivel.travel.data.make.OptionItem;

import elmevan.system.HSZEventListener;
import elmevan.widget.HSZTextView;

import java.util.List;

public class TravelPlanSecondView extends FrameLayout implements ITravelPlanItemView,View.OnClickListener{
    private HSZEventListener listener;
    private Handler handler = new Handler();
    private Option option;
    private LinearLayout containerItem;
    private int padding;
    private int paddingLarge;

    public TravelPlanSecondView(Context context) {
        super(context);
        init(context);
    }

    public TravelPlanSecondView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TravelPlanSecondView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The paddings are read once; createTags reuses paddingLarge for both tile spacing and inner
     * padding.
     */
    private void init(Context context) {
        paddingLarge = getResources()
                .getDimensionPixelSize(R.dimen.padding_large);
        padding = getResources().getDimensionPixelSize(
                R.dimen.travel_plan_second_padding);
        LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Before the view is attached, getRootView returns this view itself, so these calls give
        // this view match-parent layout params and a white background.
        getRootView().setLayoutParams(params);
        getRootView().setBackgroundColor(
                getResources().getColor(R.color.white));

        // A vertical holder, centered by gravity in this frame with horizontal margins of padding,
        // that holds the tiles directly.
        containerItem = new LinearLayout(context);
        containerItem.setOrientation(LinearLayout.VERTICAL);
        LayoutParams params1 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER;
        params1.leftMargin = padding;
        params1.rightMargin = padding;
        addView(containerItem, params1);
    }

    /**
     * Every tile is a TextView in containerItem tagged with its index, so the tag is the position
     * the repaint loop matches against.
     */
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        if (v instanceof TextView) {
            int select = (Integer) v.getTag();
            // The data decides what a click means; the view rereads getselectedList and repaints
            // all tiles, so tiles the data deselected also lose their highlight.
            option.getSourceData().setSelected(select);
            List<Integer> selects = option.getSourceData().getselectedList();
            ViewGroup parant = (ViewGroup) v.getParent();
            for (int i = 0; i < parant.getChildCount(); i++) {
                TextView item = (TextView) parant.getChildAt(i);
                if (item == null) {
                    break;
                }
                if (selects.contains(i)) {
                    item.setBackgroundResource(R.drawable.round_rect_grey_lv6_bg_red_border);
                    item.setTextColor(getResources().getColor(
                            R.color.background));
                } else {
                    item.setBackgroundResource(R.drawable.round_rect_grey_lv6_bg_grey_border);
                    item.setTextColor(getResources().getColor(
                            R.color.text_black));
                }
            }
            if (listener == null) {
                return;
            } 
            // Notifies about 100 ms later through the handler created with the view, after the
            // repaint above has run.
            handler.postDelayed(new Runnable() {
                public void run() {
                    listener.onEvent();
                }
            }, 100);
        }
    }

    public void update(Object... objs) {
        // Acts only on a single Option argument; other arguments are ignored.
        if (objs == null || (objs != null && objs.length == 1)) {
            if (objs[0] instanceof Option) {
                Option option = (Option) objs[0];
                if (option != null) {
                    this.option = option;
                    // Builds tiles only while the holder is empty; later Options replace the one
                    // used by clicks without redrawing.
                    if (containerItem.getChildCount() <= 0) {
                        createTags(option, containerItem);
                    }
                }
            }
        }

    }

    public void setClickResponse(HSZEventListener listener) {
        this.listener = listener;
    }

    /**
     * Adds one centered TextView per list entry to group, in list order, with paddingLarge around
     * and inside each. A tile starts highlighted when its index is already in the selected list.
     */
    private void createTags(final Option data, final LinearLayout group) {
        int tabTextSize = getResources().getDimensionPixelSize(
                R.dimen.text_large);

        // One params object is shared by all tiles, giving each the same margins above and below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = paddingLarge;
        params.bottomMargin = paddingLarge;

        OptionItem item;
        TextView txt;
        for (int i = 0; i < data.getSourceData().getListData().size(); i++) {
            item = (OptionItem) data.getSourceData().getListData().get(i);
            txt = new HSZTextView(getContext());
            txt.setGravity(Gravity.CENTER);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            txt.setText(item.getText());
            txt.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
            if (data.getSourceData().getselectedList().contains(i)) {
                txt.setBackgroundResource(R.drawable.round_rect_grey_lv6_bg_red_border);
                txt.setTextColor(getResources().getColor(R.color.background));
            } else {
                txt.setBackgroundResource(R.drawable.round_rect_grey_lv6_bg_grey_border);
                txt.setTextColor(getResources().getColor(R.color.text_black));
            }
            txt.setOnClickListener(this);
            // The tag equals both the list index and the child position, which onClick depends on.
            txt.setTag(i);
            group.addView(txt, params);
        }
    }
}
