/*
 * Builds a vertical list of spot entries: for each SpotInfo it adds an optional title row (a
 * coloured bar plus text), a SpotInfoItemView, and sometimes a thin divider line. update clears
 * and rebuilds every child view, and reads margins, colours and text size from resources on each
 * call. The shared params field is reassigned by addTitleView and then by update, so each addView
 * gets the params built just before it. paddingLarge is read once in init and used for the title
 * margins and the divider spacing.
 */
package com.ixrivel.travel.journey.detail;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

public class JourneyChildSpotsView extends LinearLayout {

    public JourneyChildSpotsView(Context context) {
        super(context);
        init(context);
    }

    public JourneyChildSpotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JourneyChildSpotsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        
        paddingLarge = getResources().getDimensionPixelSize(R.dimen.padding_large);
    }

    /**
     * Returns before removeAllViews when there is no context or the array is null or empty, so in
     * those cases the views from the previous call stay on screen; otherwise every child is
     * rebuilt from scratch.
     */
    public void update(SpotInfo[] spots) {
        Context context = getContext();
        if (context == null || spots == null || spots.length == 0) return;
        removeAllViews();
        Resources res = getResources();
        int color_divider = res.getColor(R.color.divider);
        int padding_layout = res.getDimensionPixelSize(R.dimen.padding_double_large);
        boolean isShowDivider = false;
        int length = spots.length;
        for (int i = 0; i < length; i++) {
            SpotInfo spot = spots[i];
            
            //title
            String title = spot.title;
            // Must run before params is rebuilt below, because addTitleView leaves the params
            // field pointing at the title text's layout params.
            addTitleView(context, title);
            
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // A start type of 1 places the item flush against whatever is above it; every other
            // start type gets a padding_double_large gap on top.
            if(spot.getStartType() != 1){
                params.topMargin = padding_layout;
            } else {
                params.topMargin = 0;
            }
            SpotInfoItemView spotInfoItemView = new SpotInfoItemView(context);
            spotInfoItemView.update(spot);
            addView(spotInfoItemView,params);
            
            // Only the final spot, and only when its end type is 2, gets bottom padding inside the
            // item view.
            if ((spot.getEndType() == 2) && (i == length - 1)) {//最后一个
                spotInfoItemView.setPadding(0, 0, 0, padding_layout);
            }
            
            // The divider looks one spot back: it is on when the previous spot's end type is 4.
            // For the first spot it keeps its false starting value, and after that it is
            // recomputed on each pass. Example with end types [4, 1, 3]: spot 1 gets a divider
            // after it; spot 2 is last and gets none.
            if (i > 0 ) {
                if(spots[i-1].getEndType() == 4){
                    isShowDivider = true;
                } else {
                    isShowDivider = false;
                }

            }
  
            if(isShowDivider && (i != (length - 1))){//最后一个的最后一个不现中画线
                LinearLayout.LayoutParams params_divider = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
                params_divider.topMargin = paddingLarge;
                View divider = new View(context);
                divider.setBackgroundColor(color_divider);
                addView(divider, params_divider);
            }   
        }
    }
    
    private LinearLayout.LayoutParams params;
    private int paddingLarge;
    /**
     * Adds nothing for a null or empty title; otherwise adds a horizontal row to this view and
     * puts a coloured indicator and the title text inside it.
     */
    private void addTitleView(Context context, String title){
        if (!TextUtils.isEmpty(title)) {
            Resources res = getResources();
            int size_layout_text_size = res.getDimensionPixelSize(R.dimen.text_medium);
            int color_layout_text_color = res.getColor(R.color.text_black);
            int color_title_indicator = res.getColor(R.color.main);
            int padding_title_indicator_width = res.getDimensionPixelSize(R.dimen.padding_super);
            int padding_title_layout = res.getDimensionPixelSize(R.dimen.padding_double_large);
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);//matchparent
            params.gravity = Gravity.CENTER;
            // Integer arithmetic: with paddingLarge 10 the top margin is 25 and the bottom 20;
            // with 11 the top is 55/2, truncated to 27.
            params.setMargins(padding_title_layout, paddingLarge*5/2, padding_title_layout, paddingLarge*2);
            LinearLayout containerTitle = new LinearLayout(context);
            containerTitle.setOrientation(HORIZONTAL);
            addView(containerTitle,params);
            
            // The indicator is a fixed 4 px wide, not a dimension resource, and padding_super
            // high.
            params = new LinearLayout.LayoutParams(4, padding_title_indicator_width);
            params.rightMargin = paddingLarge;
            View indicatorView = new View(context);
            indicatorView.setBackgroundColor(color_title_indicator);
            containerTitle.addView(indicatorView, params);
            
            params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            HSZTextView textViewTitle = new HSZTextView(context);
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the pixel value from getDimensionPixelSize
            // is used as it is, without scaling it again.
            textViewTitle.setTextSize(0, size_layout_text_size);
            textViewTitle.setTextColor(color_layout_text_color);
            textViewTitle.setText(title);
            containerTitle.addView(textViewTitle, params);
        }
    }
}
