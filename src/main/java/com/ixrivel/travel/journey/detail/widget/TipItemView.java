/*
 * A vertical LinearLayout that builds its two HSZTextViews in code rather than from a layout file.
 * Both constructors run init, so the views exist before update is called. Each call to update
 * replaces both texts.
 */
package com.ixrivel.travel.journey.detail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

/**
 * A titled note of a day: a small grey title over its text.
 */
public class TipItemView extends LinearLayout {

    private TextView txtTitle;
    private TextView txtContent;

    public TipItemView(Context context) {
        super(context);
        init(context);
    }

    public TipItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Text sizes are given in pixels from dimension resources, so they are not scaled a second
     * time. The content sits half of padding_small below the title; for example, 8px of padding
     * gives a 4px gap.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        Resources res = getResources();
        int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
        setPadding(0, paddingSmall, 0, paddingSmall);

        txtTitle = new HSZTextView(context);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_small));
        txtTitle.setTextColor(res.getColor(R.color.text_grey_dark));
        addView(txtTitle, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        txtContent = new HSZTextView(context);
        txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
        txtContent.setTextColor(res.getColor(R.color.text_black));
        txtContent.setPadding(0, paddingSmall / 2, 0, 0);
        addView(txtContent, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Can be called any number of times; each call overwrites both texts.
     */
    public void update(String title, String content) {
        txtTitle.setText(title);
        txtContent.setText(content);
    }
}
