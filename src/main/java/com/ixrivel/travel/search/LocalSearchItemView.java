/*
 * Search row for a local place that shows its name, highlighting the keyword when a highlight
 * colour has been set.
 */
package com.ixrivel.travel.search;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ixrivel.travel.res.PlaceDataRes;

import elmevan.util.ViewTools;

public class LocalSearchItemView extends BaseSearchItemView {

    /**
     * -1 means no highlight colour, so passing opaque white (0xFFFFFFFF, which is also -1) keeps
     * highlighting off.
     */
    protected int colorHighlight = -1;
    /**
     * Reused for each update and emptied afterwards, so it never carries text or spans from a
     * previous row.
     */
    protected final SpannableStringBuilder builder = new SpannableStringBuilder();
    protected PlaceDataRes data;

    public LocalSearchItemView(Context context) {
        super(context);
    }

    public LocalSearchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalSearchItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHighlightColor(int color) {
        colorHighlight = color;
    }

    protected void update(PlaceDataRes data, String keyword) {
        this.data = data;
        // An empty keyword also falls back to the plain name.
        if (colorHighlight == -1 || TextUtils.isEmpty(keyword)) {
            item.setText(data.getName());
        } else {
            String name = data.getName();
            builder.append(name);
            item.setText(ViewTools.highlight(builder, name, keyword, colorHighlight));
            builder.clearSpans();
            builder.clear();
        }
    }
}
