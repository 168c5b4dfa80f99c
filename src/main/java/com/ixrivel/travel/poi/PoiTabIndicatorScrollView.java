/*
 * Shows POI tabs as a horizontal strip of fixed-width labels with thin dividers between them; four
 * labels fit beside a reserved icon width. Children alternate label, divider, label, so labels sit
 * at even child positions, and each carries its tab number as its tag. setCurrent underlines and
 * recolours the label whose tag matches and resets the rest. A click does the same for the clicked
 * tab, then notifies the listener if one is set.
 */
package com.ixrivel.travel.poi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.PoiTab;

import elmevan.widget.HSZTextView;

public class PoiTabIndicatorScrollView extends LinearLayout implements View.OnClickListener {

    public interface OnIndicatorClickListener {
        public void onIndicatorClick(View view, int index);
    }

    /**
     * Draws a bar of lineHeight along its bottom edge in paint's colour. lineHeight is 0 until
     * setCurrent runs, so no bar shows before then.
     */
    private class CustomTextView extends HSZTextView {

        protected int lineHeight;
        protected final Paint paint = new Paint();

        public CustomTextView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            canvas.drawRect(0,
                    canvas.getHeight() - lineHeight,
                    canvas.getWidth(),
                    canvas.getHeight(),
                    paint);
        }

    }

    protected int index = -1;

    protected final int color;
    protected final int highlightColor;
    protected final int lineColor;
    protected final int highlightLineColor;
    protected final int padding;
    protected final int lineHeight;
    protected final int highlightLineHeight;
    protected final int itemWidth;
    protected OnIndicatorClickListener listener;

    public PoiTabIndicatorScrollView(Context context) {
        this(context, null);
    }

    public PoiTabIndicatorScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PoiTabIndicatorScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        color = context.getResources().getColor(R.color.text_black_grey);
        highlightColor = context.getResources().getColor(R.color.main);
        lineColor = context.getResources().getColor(R.color.divider);
        highlightLineColor = context.getResources().getColor(R.color.main);
        padding = context.getResources().getDimensionPixelSize(R.dimen.padding_large);

        lineHeight = context.getResources().
                getDimensionPixelSize(R.dimen.poi_tab_indicator_line_height);
        highlightLineHeight = context.getResources().
                getDimensionPixelSize(R.dimen.poi_tab_indicator_highlight_line_height);

        // Screen width less the icon width, split four ways: 1080 - 120 gives 240px per tab.
        itemWidth = (getResources().getDisplayMetrics().widthPixels -
                getResources().getDimensionPixelSize(R.dimen.poi_icon_open_width)) /4;

        setOrientation(HORIZONTAL);
    }

    public void addChild(PoiTab data) {
        final int count = getChildCount();

        if (count > 0) {
            // The divider is 1px wide and inset by padding at top and bottom; its -1 left margin
            // pulls it one pixel over the previous label.
            LinearLayout.LayoutParams layoutParams = new LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.topMargin = padding;
            layoutParams.bottomMargin = padding;
            layoutParams.leftMargin = -1;

            View view = new View(getContext());
            view.setBackgroundResource(R.color.divider);

            addView(view, layoutParams);
        }

        // count is taken before the divider is added, so the tag equals the number of labels
        // already present: count 1 gives 1, and count 3 (label, divider, label) gives 2.
        final int index = count == 0 ? 0 : count / 2 + 1;

        CustomTextView item = new CustomTextView(getContext());
        item.setTag(index);
        item.setBackgroundColor(getResources().getColor(R.color.grey_lv6));
        item.setGravity(Gravity.CENTER);
        item.setTextColor(color);
        item.setText(data.chineseName);
        item.setOnClickListener(this);

        addView(item, new LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setCurrent(int index) {
        this.index = index;

        final int count = getChildCount();
        // Steps by 2 to visit only labels; the cast relies on dividers sitting at odd positions.
        for (int i = 0; i < count; i += 2) {
            CustomTextView item = (CustomTextView) getChildAt(i);
            int index2 = (int) item.getTag();

            if (index2 == index) {
                item.paint.setColor(highlightLineColor);
                item.lineHeight = highlightLineHeight;
                item.setTextColor(highlightColor);
            }
            else {
                item.paint.setColor(lineColor);
                item.lineHeight = lineHeight;
                item.setTextColor(color);
            }
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // The tag set in addChild is unboxed to get the tab number.
        int index = (int) view.getTag();
        setCurrent(index);

        // Styling happens before the callback, and with no listener set the click only restyles.
        if (listener != null) {
            listener.onIndicatorClick(view, index);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

}
