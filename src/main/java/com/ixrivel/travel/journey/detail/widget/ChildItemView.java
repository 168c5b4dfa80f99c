/*
 * Shows one journey entry by stacking four child views in a single FrameLayout and switching their
 * visibility. Each constructor builds all four children through init. update then picks one child
 * by the runtime type of the data, hides the other three and passes the data to that child's own
 * update. update reuses the spacing read in init, so init must run first.
 */
package com.ixrivel.travel.journey.detail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.detail.SpotInfo;
import com.ixrivel.travel.journey.detail.model.JourneyChild;
import com.ixrivel.travel.journey.detail.model.JourneyDepthStrategy;
import com.ixrivel.travel.journey.detail.model.JourneyInterCityTraffic;

import elmevan.util.ViewTools;

public class ChildItemView extends FrameLayout {
    
    private ChildSpotItemView spotItemView;
    
    private ChildPoiItemView poiItemView;
    
    private DepthStrategyItemView strategyItemView;
    
    private InterCityTrafficView trafficItemView;
    
    /**
     * Pixel size of R.dimen.padding_super, kept past init because update uses it as the spot
     * view's bottom padding.
     */
    private int paddingSuper;
    
    public ChildItemView(Context context) {
        
        super(context);
        init(context);
    }
    
    public ChildItemView(Context context, AttributeSet attrs) {
        
        super(context, attrs);
        init(context);
    }
    
    public ChildItemView(Context context, AttributeSet attrs, int defStyle) {
        
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * Every constructor calls this. The children are added in the same frame and overlap, so the
     * visibility that update sets decides which one shows.
     */
    private void init(Context context) {
        
        Resources res = getResources();

        paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
        int paddingDoubleLarge = res.getDimensionPixelSize(R.dimen.padding_double_large);
        
        spotItemView = new ChildSpotItemView(context);
        ViewTools.setViewVisibility(spotItemView, View.GONE);
        FrameLayout.LayoutParams layoutParams = 
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(spotItemView, layoutParams);
        
        strategyItemView = new DepthStrategyItemView(context);
        layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The strategy card gets paddingSuper on its left, top and right, and the dimension
        // paddingDoubleLarge below.
        layoutParams.setMargins(paddingSuper, paddingSuper, paddingSuper, paddingDoubleLarge);
        ViewTools.setViewVisibility(strategyItemView, View.GONE);
        addView(strategyItemView, layoutParams);
        
        trafficItemView = new InterCityTrafficView(context);
        layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = paddingSuper;
        addView(trafficItemView, layoutParams);
        
        poiItemView = new ChildPoiItemView(context);
        ViewTools.setViewVisibility(poiItemView, View.GONE);
        addView(poiItemView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
    }
    
    /**
     * The checks run in order: SpotInfo, JourneyDepthStrategy, then JourneyInterCityTraffic. Any
     * other value, null included, falls to the last branch and is cast to JourneyChild, so a
     * Parcelable of another type throws ClassCastException. After each call exactly one child is
     * visible. lastOfDay is read only by the spot branch and the last branch.
     */
    public void update(Parcelable data, boolean lastOfDay) {
        
        if (data instanceof SpotInfo) {                        
            
            ViewTools.setViewVisibility(poiItemView, View.GONE);
            ViewTools.setViewVisibility(spotItemView, View.VISIBLE);
            ViewTools.setViewVisibility(strategyItemView, View.GONE);
            ViewTools.setViewVisibility(trafficItemView, View.GONE);
            spotItemView.update((SpotInfo) data);
            
            // Set on every spot update, so a view first shown as last of day and later updated for
            // a middle item loses the extra space: true gives paddingSuper, false gives 0.
            int paddingBottom = lastOfDay ? paddingSuper : 0;
            spotItemView.setPadding(0, 0, 0, paddingBottom);
        } else if (data instanceof JourneyDepthStrategy) {
            
            ViewTools.setViewVisibility(poiItemView, View.GONE);
            ViewTools.setViewVisibility(spotItemView, View.GONE);
            ViewTools.setViewVisibility(strategyItemView, View.VISIBLE);
            ViewTools.setViewVisibility(trafficItemView, View.GONE);
            strategyItemView.update((JourneyDepthStrategy) data);
        }  else if (data instanceof JourneyInterCityTraffic) {
            
            ViewTools.setViewVisibility(poiItemView, View.GONE);
            ViewTools.setViewVisibility(spotItemView, View.GONE);
            ViewTools.setViewVisibility(strategyItemView, View.GONE);
            ViewTools.setViewVisibility(trafficItemView, View.VISIBLE);
            trafficItemView.update((JourneyInterCityTraffic) data);
        } else {
            
            ViewTools.setViewVisibility(poiItemView, View.VISIBLE);
            ViewTools.setViewVisibility(spotItemView, View.GONE);
            ViewTools.setViewVisibility(strategyItemView, View.GONE);
            ViewTools.setViewVisibility(trafficItemView, View.GONE);
            poiItemView.update((JourneyChild) data, lastOfDay);
        }
    }
}
