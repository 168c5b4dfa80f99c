/*
 * Row of new-post cards, each an InfoNewsItemView whose cover is a square of the column width.
 */
package com.ixrivel.shine.topic.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixrivel.widget.RowItemView;

public class InfoNewRowView extends RowItemView<IDetailInfo> {
    
    public InfoNewRowView(Context context) {
        super(context);
    }
    
    public InfoNewRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public InfoNewRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected View createItemView(final int index, final Object... param) {
        
        final InfoNewsItemView item = new InfoNewsItemView(getContext());
        item.setImageSize(columnWidth, columnWidth);
        // Options are applied only when the first two extra parameters are both
        // DisplayImageOptions, the first for avatars and the second for covers; otherwise the
        // cards keep their defaults.
        if (param != null && param[0] instanceof DisplayImageOptions && param[1] instanceof DisplayImageOptions) {
            item.setDisplayImageOptions((DisplayImageOptions) param[0], param.length < 2 || !(param[1] instanceof DisplayImageOptions) ? null : (DisplayImageOptions) param[1]);
        }
        return item;
    }
    
}
