/*
 * Stacks two text lines vertically, a larger first line over a smaller second one, inside a padded
 * LinearLayout that is centered vertically. The child TextViews are created in the constructor,
 * and callers set their text and style through the two getters. The view holds no data of its own.
 */
package com.ixrivel.travel.destination.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

public class TwoLineTextView extends LinearLayout {

    /**
     * Both fields are set once in the constructor and never replaced.
     */
    protected TextView txtFristLine;
    protected TextView txtSecondLine;

    public TwoLineTextView(Context context) {
        this(context, null, 0);
    }

    public TwoLineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("deprecation")
    public TwoLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final Resources res = getResources();
        final int colorDefault = res.getColor(R.color.white);
        final int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        // paddingSmall holds the padding_micro dimension and is used only as the gap above the
        // second line.
        final int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_micro);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);

        LinearLayout.LayoutParams params;
        txtFristLine = new HSZTextView(context);
        // getDimensionPixelSize already returns pixels, so the size is applied with
        // COMPLEX_UNIT_PX to avoid being scaled a second time.
        txtFristLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_medium));
        txtFristLine.setTextColor(colorDefault);
        txtFristLine.setGravity(Gravity.CENTER_VERTICAL);
        // The first line uses the default layout params, so it has no top margin.
        addView(txtFristLine);

        // 第二行
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = paddingSmall;
        txtSecondLine = new HSZTextView(context);
        txtSecondLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
        txtSecondLine.setTextColor(colorDefault);
        txtSecondLine.setGravity(Gravity.CENTER_VERTICAL);
        addView(txtSecondLine, params);
    }

    /**
     * Callers set text through the returned view, and the same instance is returned on every call.
     */
    public TextView getFirstLineTextView() {
        return txtFristLine;
    }

    public TextView getSecondLineTextView() {
        return txtSecondLine;
    }
}
