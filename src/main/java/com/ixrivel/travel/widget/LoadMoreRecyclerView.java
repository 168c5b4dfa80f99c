package com.ixrivel.travel.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The list that LoadMoreWithChildClickRecyclerView builds on; it is created in the three ways a
 * view is.
 */
public class LoadMoreRecyclerView extends RecyclerView {

	public LoadMoreRecyclerView(Context context) {
		super(context);
	}

	public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
