/*
 * Base row for search lists: a FrameLayout holding one vertically centred text view over a
 * background that draws a divider line inset by the large padding on each side.
 */
package com.ixrivel.travel.search;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.drawable.BorderDrawable;
import elmevan.widget.HSZTextView;

public class BaseSearchItemView extends FrameLayout {

    protected TextView item;

    public BaseSearchItemView(Context context) {
        super(context);
        init(context);
    }

    public BaseSearchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseSearchItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called from every constructor, so an override runs before the subclass's own field
     * initializers.
     */
    protected void init(Context context) {
        Resources res = context.getResources();
        int paddingHorizontal = res.getDimensionPixelSize(R.dimen.padding_large);
        BorderDrawable drawable = new BorderDrawable();
        // Only the last of the four edge flags is on, so a single edge line is drawn; its inset
        // equals the horizontal padding.
        drawable.setDraw(false, false, false, true);
        drawable.setMaringBottom(paddingHorizontal, paddingHorizontal);
        drawable.setColor(res.getColor(R.color.divider));
        drawable.setWidth(res.getDimensionPixelSize(R.dimen.divider));
        setBackgroundDrawable(drawable);
        setPadding(paddingHorizontal, 0, paddingHorizontal, 0);

        item = new HSZTextView(context);
        // 16 is Gravity.CENTER_VERTICAL.
        item.setGravity(16);
        // Size is given in raw pixels from the dimension, so no further sp scaling is applied.
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
        item.setTextColor(res.getColor(R.color.text_black));
        addView(item, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }
}
