/*
 * Adds a text button to the right edge of an HSZTitleBar, which serves as the RelativeLayout
 * parent of the new view. The static helper wraps the bar in a short-lived instance and delegates
 * to the instance method. That method styles an HSZTextView from the app's dimension and color
 * resources, adds it to the bar and returns the added view.
 */
package com.ixrivel.travel.journey.edit.util;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;
import elmevan.widget.HSZTitleBar;

/**
 * HSZTitleBar辅助工具
 * 使用方式参考{@link #addRightTextBtn(HSZTitleBar, String)}
 */
public class TitleBarUtil {
    private HSZTitleBar barTitle;

    /**
     * @param barTitle 要操作的标题栏
     */
    public TitleBarUtil(HSZTitleBar barTitle) {
        this.barTitle = barTitle;
    }

    /**
     * 封装操作，在标题栏右侧添加文本按钮
     * @param barTitle 标题栏
     * @param btnRightLabel 按钮文本
     * @return 添加的按钮
     */
    public static View addRightTextBtn(HSZTitleBar barTitle,final String btnRightLabel){
        TitleBarUtil util= new TitleBarUtil(barTitle);
        return util.addRightTextBtn(btnRightLabel);
    }

    /**
     * 在标题栏右侧添加文本按钮
     * @param label 按钮文本
     * @return 添加的按钮
     */
    public View addRightTextBtn(final String label){
        Resources res = barTitle.getResources();
        // The button is as tall as the bar and as wide as its text. With CENTER gravity below, the
        // label sits vertically centered in a touch area that spans the bar's full height.
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        int mediumPadding=res.getDimensionPixelSize(R.dimen.padding_medium);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        HSZTextView btnRight=new HSZTextView(barTitle.getContext());
        btnRight.setGravity(Gravity.CENTER);
        btnRight.setText(label);
        btnRight.setPadding(mediumPadding, 0, mediumPadding, 0);
        btnRight.setTextColor(ContextCompat.getColor(barTitle.getContext(), R.color.text_black));
        // getDimensionPixelSize already yields pixels, so the unit must be COMPLEX_UNIT_PX. The
        // default SP unit would scale the size a second time.
        btnRight.setTextSize(TypedValue.COMPLEX_UNIT_PX,res.getDimensionPixelSize(R.dimen.text_pretty));
        barTitle.addView(btnRight,params);
        return btnRight;
    }


}
