/*
 * Asks a listener for more data each time the list scrolls to its last item. A loading flag blocks
 * repeat requests until the caller calls setLoadDone, and setCanLoadMore(false) turns requests off
 * entirely.
 */
package com.ixrivel.travel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

public class LoadMoreExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/**
	 * 载入更多监听
	 *
	 */
	public interface OnLoadMoreListener {
		void loadMore(LoadMoreExpandableListView lv);
	}

	private boolean loading = false;
	
	private boolean canLoadMore = true;
	
	private OnLoadMoreListener listener;

	public LoadMoreExpandableListView(Context context) {
		super(context);
		init();
	}

	public LoadMoreExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadMoreExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The list registers itself as its own scroll listener, so another setOnScrollListener
		// call would replace it and stop load-more requests.
		setOnScrollListener(this);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (canLoadMore && !loading && listener != null) {
			int last = getLastVisiblePosition();
			// getAdapter returns the flat list adapter, whose count covers both groups and
			// expanded children.
			int count = getAdapter().getCount();

			// An empty list reports -1 as its last position, and -1 >= -1 still requests a load.
			if (last >= count - 1) {
				listener.loadMore(this);
				// Stays true until setLoadDone, so later scroll events don't ask again while a
				// load is running.
				loading = true;
			}
		}
	}
	
	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
	}

	public void setLoadDone() {
		loading = false;
	}
	
	public void setLoadMoreListener(OnLoadMoreListener l) {
		this.listener = l;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
