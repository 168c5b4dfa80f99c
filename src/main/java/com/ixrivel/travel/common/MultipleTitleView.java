/*
 * Shows a centred white block with a main title and a smaller grey subtitle under it, built in
 * code by init from every constructor. setTitle only sets the title text. setSubTitle hides the
 * subtitle for null or empty text and shows it otherwise. setSubTitleVisibility sets the
 * subtitle's visibility directly and leaves its text alone.
 */
package com.ixrivel.travel.common;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

/**
 * 多功能标题 上部主标题 下部副标题
 */
public class MultipleTitleView extends LinearLayout {
    
    protected TextView txtTitle;
    protected TextView txtSubTitle;
    
    public MultipleTitleView(Context context) {
        super(context);
        init(context);
    }
    
    public MultipleTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public MultipleTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    @SuppressWarnings("deprecation")
    protected void init(Context context) {
        Resources res = context.getResources();
        // The same padding is used at the top and bottom and none at the sides; sizes are in
        // pixels, so setTextSize uses COMPLEX_UNIT_PX.
        int paddingVertical = res.getDimensionPixelSize(R.dimen.padding_super);
        setPadding(0, paddingVertical, 0, paddingVertical);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.color.white);
        txtTitle = new HSZTextView(context);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_medium));
        txtTitle.setTextColor(res.getColor(R.color.text_black));
        addView(txtTitle, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A small top margin keeps the subtitle apart from the title.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.topMargin = res.getDimensionPixelSize(R.dimen.padding_small);
        txtSubTitle = new HSZTextView(context);
        txtSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
        txtSubTitle.setTextColor(res.getColor(R.color.text_grey_dark));
        addView(txtSubTitle, p);
    }
    
    public void setTitle(CharSequence text) {
        txtTitle.setText(text);
    }
    
    public void setSubTitle(CharSequence text) {
        // Null or empty text is cleared before hiding, so a later
        // setSubTitleVisibility(View.VISIBLE) shows no stale text.
        if (TextUtils.isEmpty(text)) {
            txtSubTitle.setText(null);
            ViewTools.setViewVisibility(txtSubTitle, View.GONE);
        } else {
            txtSubTitle.setText(text);
            ViewTools.setViewVisibility(txtSubTitle, View.VISIBLE);
        }
    }
    
    public void setSubTitleVisibility(int visibility) {
        ViewTools.setViewVisibility(txtSubTitle, visibility);
    }
}
