/*
 * Adds a right-aligned text button to an HSZTitleBar. The static helper wraps the bar in a
 * throwaway TitleBarUtil and calls the instance method. That method builds an HSZTextView, styles
 * it from dimension and color resources, attaches it to the bar with RelativeLayout rules and
 * returns the new view to the caller.
 */
package com.ixrivel.travel.util;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;
import elmevan.widget.HSZTitleBar;

public class TitleBarUtil {
    private HSZTitleBar barTitle;

    public TitleBarUtil(HSZTitleBar barTitle) {
        this.barTitle = barTitle;
    }

    public static View addRightTextBtn(HSZTitleBar barTitle, String text) {
        TitleBarUtil util = new TitleBarUtil(barTitle);
        return util.addRightTextBtn(text);
    }

    public View addRightTextBtn(String text){
        Resources res = barTitle.getResources();
        // The button spans the bar's full height, while its width follows the text plus padding.
        RelativeLayout.LayoutParams paramsD = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Pixel size of the medium padding resource, used as the left and right padding.
        int dp12 = res.getDimensionPixelSize(R.dimen.padding_medium);
        paramsD.addRule(RelativeLayout.CENTER_VERTICAL);
        paramsD.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        HSZTextView btnRight = new HSZTextView(barTitle.getContext());
        btnRight.setGravity(Gravity.CENTER);
        btnRight.setText(text);
        btnRight.setPadding(dp12, 0, dp12, 0);
        btnRight.setTextColor(ContextCompat.getColor(barTitle.getContext(), R.color.text_black));
        // getDimensionPixelSize already returns pixels, so the size is applied as COMPLEX_UNIT_PX
        // and is not scaled a second time.
        btnRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
        barTitle.addView(btnRight, paramsD);
        return btnRight;
    }
}
