/*
 * Shows titled tabs in a horizontal row, with full-height 1px separators between them. Labels and
 * separators alternate, so labels sit at even child positions and carry their tab number as a tag.
 * setCurrent highlights the matching label with an underline bar, text colour and background, and
 * resets the others. It does nothing when the index is unchanged. A click selects the clicked tab
 * and then notifies the listener if one is set.
 */
package com.ixrivel.travel.poi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

public class PoiTabIndicatorView extends LinearLayout implements View.OnClickListener {

    public interface OnIndicatorClickListener {
        public void onIndicatorClick(View view, int index);
    }

    /**
     * Draws a bottom bar of lineHeight in paint's colour; lineHeight is 0 before any setCurrent,
     * so nothing is drawn.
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

    /**
     * Starts at -1, so the first setCurrent, including setCurrent(0), always restyles.
     */
    protected int index = -1;

    protected final int color;
    protected final int highlightColor;
    protected final int highlightBackgroundColor;
    protected final int lineColor;
    protected final int highlightLineColor;
    protected final int lineHeight;
    protected final int highlightLineHeight;
    protected OnIndicatorClickListener listener;

    public PoiTabIndicatorView(Context context) {
        this(context, null);
    }

    public PoiTabIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PoiTabIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        color = context.getResources().getColor(R.color.text_link);
        highlightColor = context.getResources().getColor(R.color.main);
        highlightBackgroundColor = context.getResources().getColor(R.color.grey_lv5);
        lineColor = context.getResources().getColor(R.color.grey_lv1);
        highlightLineColor = context.getResources().getColor(R.color.main);

        lineHeight = context.getResources().
                getDimensionPixelSize(R.dimen.poi_tab_indicator_line_height);
        highlightLineHeight = context.getResources().
                getDimensionPixelSize(R.dimen.poi_tab_indicator_highlight_line_height);

        setOrientation(HORIZONTAL);
    }

    public void addChild(String title) {
        final int count = getChildCount();

        if (count > 0) {
            View separator = new View(getContext());
            separator.setBackgroundResource(R.color.grey_lv1);

            addView(separator, new LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // count is read before the separator is added, so it equals the labels already present:
        // count 0 gives 0, and count 3 gives 2.
        int index = count == 0 ? 0 : count / 2 + 1;

        CustomTextView item = new CustomTextView(getContext());
        item.setTag(index);
        item.setBackgroundColor(Color.WHITE);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(color);
        item.setText(title);
        item.setOnClickListener(this);

        // Weight 1 on a wrap-content width gives each label its text width plus an equal share of
        // the leftover space.
        addView(item, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    public void setCurrent(int index) {
        // Clicking the tab that is already current skips restyling, but onClick still notifies the
        // listener.
        if (this.index != index) {
            this.index = index;

            final int count = getChildCount();
            // Only even positions hold labels, which the cast depends on.
            for (int i = 0; i < count; i += 2) {
                CustomTextView item = (CustomTextView) getChildAt(i);
                int index2 = (int) item.getTag();

                if (index2 == index) {
                    item.paint.setColor(highlightLineColor);
                    item.lineHeight = highlightLineHeight;
                    item.setBackgroundColor(highlightBackgroundColor);
                    item.setTextColor(highlightColor);
                }
                else {
                    item.paint.setColor(lineColor);
                    item.lineHeight = lineHeight;
                    item.setBackgroundColor(Color.WHITE);
                    item.setTextColor(color);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // The tag from addChild, unboxed, is both the tab to select and the index passed to the
        // listener.
        int index = (int) view.getTag();
        setCurrent(index);

        if (listener != null) {
            listener.onIndicatorClick(view, index);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

}
