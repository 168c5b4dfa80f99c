/*
 * Row of hot tiles, each a DetailInfoTextImageView drawn as a square of the row's column width,
 * with a larger white caption and no caption icon.
 */
package com.ixrivel.shine.topic.detail;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixrivel.travel.R;
import com.ixrivel.widget.RowItemView;

public class InfoHotRowView extends RowItemView<IDetailInfo> {
    
    public InfoHotRowView(Context context) {
        super(context);
    }
    
    public InfoHotRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public InfoHotRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected View createItemView(int index, Object...param) {
        
        final int txtPadding = getResources().getDimensionPixelSize(R.dimen.padding_small);
        // The first extra parameter must be the DisplayImageOptions for covers; if it is missing
        // or of another type, this line throws.
        final DisplayImageOptions option = (DisplayImageOptions) param[0];
        
        final DetailInfoTextImageView item = new DetailInfoTextImageView(getContext());
        item.setDisplayImageOptions(option);
        item.setImageSize(columnWidth, columnWidth);
        
        TextView txt = item.getTextView();
        // Only the left padding changes; the other sides keep the caption's existing values.
        txt.setPadding(txtPadding, txt.getPaddingTop(), txt.getPaddingRight(), txt.getPaddingBottom());
        // Clears any compound drawable the caption had.
        txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
        txt.setTextColor(Color.WHITE);
        return item;
    }
    
}
