/*
 * Styles a follow button from app resources. applyRegardButtonStyle sets the fixed padding, text
 * size, initial label, colour and grey border. updateRegardButton then switches enabled, selected,
 * label, colour and background among three states. Both return the same button they were given, so
 * calls can be chained.
 */
package com.ixrivel.style;

import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.Button;

import com.ixrivel.travel.R;

/**
 * 一些抽象的样式
 *
 */
public class StyleTools {
    
    /**
     * 应用关注按钮的样式
     * 
     * <p>通常只应用一次，再次使用通过{@link #updateRegardButton(Button, boolean, boolean)}
     * 刷新按钮的状态</p>
     */
    public static Button applyRegardButtonStyle(Button btnReg) {
        Resources res = btnReg.getResources();
        int padding = res.getDimensionPixelSize(R.dimen.padding_large),
                paddingVertical = res.getDimensionPixelSize(R.dimen.padding_small);
        btnReg.setPadding(padding, paddingVertical, padding, paddingVertical);
        // getDimensionPixelSize already yields pixels. Setting the size in COMPLEX_UNIT_PX keeps
        // it from being scaled a second time.
        btnReg.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_small));
        btnReg.setTextColor(res.getColor(R.color.text_grey_dark));
        btnReg.setText(R.string.regard_had);
        btnReg.setBackgroundResource(R.drawable.round_small_radius_grey1_border_transparent_bg);
        return btnReg;
    }
    
    /**
     * 根据是否是自己、是否关注刷新关注按钮样式
     */
    public static Button updateRegardButton(Button btnReg, boolean isSelf, 
            boolean isRegard) {
        Resources res = btnReg.getResources();
        // The self case wins over isRegard. Your own entry is disabled and labelled as self
        // whether or not the follow flag is set.
        if(isSelf) {
            btnReg.setEnabled(false);
            btnReg.setSelected(false);
            btnReg.setText(R.string.my_self);
            btnReg.setTextColor(res.getColor(R.color.text_grey_dark));
            btnReg.setBackgroundResource(R.drawable.round_small_radius_grey1_border_transparent_bg);
        } else if(isRegard) {
            btnReg.setEnabled(true);
            btnReg.setSelected(true);
            btnReg.setText(R.string.regard_had);
            btnReg.setTextColor(res.getColor(R.color.text_grey_dark));
            btnReg.setBackgroundResource(R.drawable.round_small_radius_grey1_border_transparent_bg);
        } else {
            btnReg.setEnabled(true);
            btnReg.setSelected(false);
            btnReg.setText(R.string.regard_add);
            btnReg.setTextColor(res.getColor(R.color.main));
            btnReg.setBackgroundResource(R.drawable.round_small_radius_main_border_transparent_bg);
        }
        return btnReg;
    }

}
