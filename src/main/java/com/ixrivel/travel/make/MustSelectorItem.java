/*
 * Lays out a tile with a cover image filling the frame, a selection icon in its top-right corner
 * and a centred white title. update shows an OptionItem's text and cover, and updateStatus only
 * swaps the icon, so the selection can change without reloading the cover.
 */
package com.ixrivel.travel.make;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.make.OptionItem;

import elmevan.widget.HSZTextView;

public class MustSelectorItem extends FrameLayout {
    protected ImageView imgCover,imgIcon;
    protected TextView txtTitle;
    protected OptionItem data;
    
    public MustSelectorItem(Context context) {
        this(context,null,0);
    }

    public MustSelectorItem(Context context,AttributeSet attrs) {
        this(context,attrs,0);
    }

    public MustSelectorItem(Context context,AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);
        LayoutParams params;
        
        int marginLarge = context.getResources().getDimensionPixelSize(R.dimen.padding_large);
        int marginIcon = context.getResources().getDimensionPixelSize(R.dimen.padding_small);
        
        imgCover = new ImageView(context);
        // Added first so the icon and title draw over the cover.
        addView(imgCover, -1, -1);
        
        params = new LayoutParams(-2,-2);
        params.topMargin = marginIcon;
        params.rightMargin = marginIcon;
        params.gravity = Gravity.RIGHT;
        imgIcon = new ImageView(context);
        addView(imgIcon,params);

        params = new LayoutParams(-2,-2);
        params.bottomMargin = marginLarge;
        params.topMargin = marginLarge;
        params.rightMargin = marginLarge;
        params.leftMargin = marginLarge;
        // Large margins on all sides keep the centred title away from the tile's edges.
        params.gravity = Gravity.CENTER;
        txtTitle = new HSZTextView(context);
        txtTitle.setTextColor(Color.WHITE);
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_pretty));
        addView(txtTitle,params);
    }
    
    /**
     * The icon stays empty until this is called at least once.
     */
    public void updateStatus(boolean selected) {
        imgIcon.setImageResource(selected ? R.drawable.icon_select1_selected : R.drawable.icon_select1);
    }

    public void update(OptionItem data) {
        txtTitle.setText(data.getText());
        // Always loads with the app-wide stretch options, whatever the caller uses elsewhere.
        ImageLoader.getInstance().displayImage(data.getCoverUrl(),imgCover,App.IMAGE_LOADER_NO_DELAY_MEMORY_STRETCH_OPTIONS);
    }
}
