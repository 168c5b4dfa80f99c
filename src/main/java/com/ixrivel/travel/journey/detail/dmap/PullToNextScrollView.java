/*
 * Horizontal scroller holding a row of items between two arrow images; dragging past either end
 * asks for the previous or next page. One horizontal LinearLayout holds the header arrow, the item
 * container and the footer arrow. After release, the touch and scroll handlers pull the position
 * back inside the item range unless the drag reached an edge, in which case the callback fires.
 * Callers set first, last and minWidth, call reset, and add items through getContainer.
 */
package com.ixrivel.travel.journey.detail.dmap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrivel.travel.R;

import elmevan.util.ViewTools;

@SuppressWarnings("unused")
public class PullToNextScrollView extends HorizontalScrollView {

    /**
     * onPull(true) requests the previous page, onPull(false) the next.
     */
    interface PullCallback {
        void onPull(boolean toPre);
    }

    private PullCallback callback;

    private LinearLayout container;

    private LinearLayout linearLayout;

    private ImageView headerView;

    private ImageView footerView;

    /**
     * True from reset until the next touch. While set, onScrollChanged skips clamping, so reset's
     * own scrollTo is not corrected.
     */
    private boolean reset;

    private boolean last;

    private boolean first;

    /**
     * Largest scrollX, the content width minus the view width. 0 means not measured yet; it is
     * computed lazily because widths exist only after layout.
     */
    private int maxScroll;

    private int leftPadding;

    private int rightPadding;

    private int minWidth;

    private enum Type {
        DOWN, UP
    }

    /**
     * DOWN while a finger moves, UP after release. Clamping happens only in UP, so a drag can
     * still reveal an arrow.
     */
    private Type type = Type.UP;

    private int arrowMargin;

    private int ARROW_WIDTH;

    private Context context;

    public PullToNextScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public PullToNextScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PullToNextScrollView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        this.context = getContext();

        Resources res = context.getResources();
        arrowMargin = res.getDimensionPixelOffset(R.dimen.padding_medium);
        ARROW_WIDTH = res.getDimensionPixelOffset(R.dimen.journey_map_bar_poi_arrow_width);

        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // -2 and -1 are WRAP_CONTENT and MATCH_PARENT.
        addView(linearLayout, -2, -1);

        headerView = new ImageView(context);
        headerView.setScaleType(ImageView.ScaleType.CENTER);
        headerView.setImageResource(R.drawable.icon_right);
        headerView.setPadding(ARROW_WIDTH, 0, arrowMargin, 0);
        // Header slot width is arrowMargin + 2*ARROW_WIDTH; with margin 16 and arrow 24 it is 64
        // pixels, which is the offset reset scrolls to.
        linearLayout.addView(headerView, arrowMargin + ARROW_WIDTH * 2, -1);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(container, -2, -1);

        footerView = new ImageView(context);
        footerView.setScaleType(ImageView.ScaleType.CENTER);
        footerView.setImageResource(R.drawable.icon_left);
        footerView.setPadding(arrowMargin, 0, arrowMargin + ARROW_WIDTH, 0);
        // Footer slot width is 2*arrowMargin + 2*ARROW_WIDTH, 80 pixels with the same numbers.
        linearLayout.addView(footerView, arrowMargin * 2 + ARROW_WIDTH * 2, -1);
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    /**
     * Call after setFirst, setLast and setMinWidth. The header hides on the first page and the
     * footer on the last. Otherwise the view scrolls exactly past the header, and maxScroll is
     * zeroed so it is measured again.
     */
    public void reset() {
        ViewTools.setViewVisibility(headerView, first ? GONE : VISIBLE);
        ViewTools.setViewVisibility(footerView, last ? GONE : VISIBLE);
        // With margin 16 and arrow 24, leftPadding is 40 and rightPadding 56, smaller than the 64-
        // and 80-pixel arrow slots.
        leftPadding = first ? 0 : arrowMargin + ARROW_WIDTH;
        rightPadding = last ? 0 : arrowMargin * 2 + ARROW_WIDTH;

        container.setMinimumWidth(minWidth);

        reset = true;
        // reset is set before scrolling so the resulting onScrollChanged does not clamp this
        // position.
        scrollTo(first ? 0 : arrowMargin + ARROW_WIDTH * 2, 0);
        maxScroll = 0;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        reset = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                type = Type.UP;
                int x = getScrollX();
                if (maxScroll <= 0) maxScroll = linearLayout.getWidth() - getWidth();
                // Releasing at scrollX 0, with the header fully revealed, requests the previous
                // page. Releasing at or beyond maxScroll requests the next. The first and last
                // flags block requests at the real ends, and any other release is clamped.
                if (x == 0 && !first && callback != null) {
                    callback.onPull(true);
                } else if ((x >= maxScroll && !last) && callback != null) {
                    callback.onPull(false);
                } else {
                    checkScroll(x);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // No break: control falls into the empty default, and every action reaches
                // super.onTouchEvent so normal dragging and flinging still work.
                type = Type.DOWN;
            default:
        }
        return super.onTouchEvent(ev);
    }

    public void setFirst(boolean frist) {
        this.first = frist;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // After release, each fling step passes through here and is clamped, unless reset set the
        // flag.
        if (type == Type.UP && !reset) {
            checkScroll(l);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    // Keeps the header/footer arrows hidden outside the scroll bounds
    private void checkScroll(int l) {
        if (maxScroll <= 0) maxScroll = linearLayout.getWidth() - getWidth();
        // For example, with maxScroll 500 and rightPadding 56, any position above 444 is pulled
        // back to 444.
        if (!first && l < leftPadding) {
            int x = leftPadding;
            scrollTo(leftPadding, 0);
        } else if (!last && l > maxScroll - rightPadding) {
            scrollTo(maxScroll - rightPadding, 0);
        }
    }

    public void setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
    }

    public void setRightPadding(int rightPadding) {
        this.rightPadding = rightPadding;
    }

    public void setCallback(PullCallback callback) {
        this.callback = callback;
    }

    /**
     * Centers the item at index inside a minWidth-wide window; index must be an existing child of
     * the container. The item's left edge is relative to the container, so the header width is
     * added while the header shows. Then half the gap between minWidth and the item width is
     * subtracted. For example, left 300, header 64, minWidth 400 and item width 100 give 364 - 150
     * = 214.
     */
    public void scrollToPoi(final int index) {
        View view = container.getChildAt(index);
        int x = view.getLeft();
        if(!first){
            x+=headerView.getWidth();
        }
        x-=minWidth/2 - view.getWidth()/2;
        smoothScrollTo(x,0);
    }

    public LinearLayout getContainer() {
        return container;
    }
}
