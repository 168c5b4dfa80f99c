/*
 * Wraps an AbsTabView in a pull-to-refresh layout and forwards the list, paging and loading-layer
 * calls to it. A pull reloads page 1 and clears the old items.
 */
package com.ixrivel.shine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.ixrivel.data.ListDataWrapper;

import elmevan.widget.layer.BaseLayerView;

public class SwipeListView<T extends Parcelable> extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {
    
    private AbsTabView<T> reference;

    /**
     * The tab view becomes the only child. WorldTabView casts its parent back to this class, so it
     * must be added through this constructor.
     */
    public SwipeListView(Context context, AbsTabView<T> view) {
        super(context);
        reference = view;
        addView(reference, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setOnRefreshListener(this);
    }
    
    public void onRetainInstanceState(ListDataWrapper<T> dataWrapper) {
        reference.onRetainInstanceState(dataWrapper);
    }
    
    public ListDataWrapper<T> getDataWrapper() {
        return reference.getDataWrapper();
    }
    
    public boolean obtainData(int page, boolean isClear) {
        return reference.obtainData(page, isClear);
    }
    
    public void setLoadingLayer(BaseLayerView loadingLayer) {
        reference.setLoadingLayer(loadingLayer);
    }
    
    public BaseLayerView getLoadingLayer() {
        return reference.getLoadingLayer();
    }
    
    public boolean isEmpty() {
        return reference.isEmpty();
    }
    
    public void updateItemInfo(Object... args) {
        reference.updateItemInfo(args);
    }
    
    /**
     * Reads and writes the wrapped view's field directly; WorldTabView.obtainData resets it to
     * false on every request that passes its network check.
     */
    public boolean isForceUpdate() {
        return reference.isForceUpdate;
    }
    
    public void setForceUpdate(boolean forceUpdate) {
        reference.isForceUpdate = forceUpdate;
    }
    
    public void toTop() {
        reference.setSelection(0);
    }
    
    @Override
    public void onRefresh() {
        reference.obtainData(1, true);
    }
    
    public void setDividerHeight(int dividerHeight) {
        reference.setDividerHeight(dividerHeight);
    }
    
    public void setDivider(Drawable divider) {
        reference.setDivider(divider);
    }
    
    public void setSelector(Drawable box) {
        reference.setSelector(box);
    }
    
    public void setHeaderDividersEnabled(boolean headerDividersEnabled) {
        reference.setHeaderDividersEnabled(headerDividersEnabled);
    }
    
    public void addHeaderView(View v) {
        reference.addHeaderView(v);
    }
}
