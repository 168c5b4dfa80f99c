/*
 * Fills the generic horizontal grid with PostItemView tiles. createItemView builds each tile with
 * a square cover whose sides are the grid's coverSize, and updateItemView binds an IndexShineItem
 * to a tile.
 */
package com.ixrivel.travel.index.shine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixrivel.travel.index.HorizontalGridView;

public class PostsHorizontalGridView extends
		HorizontalGridView<IndexShineItem> {

	public PostsHorizontalGridView(Context context) {
		super(context);
	}

	public PostsHorizontalGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PostsHorizontalGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void updateItemView(View view, int index, IndexShineItem itemData) {
		// The cast holds as long as every view passed here came from createItemView.
		PostItemView itemView = (PostItemView) view;
		itemView.update(index, itemData);
	}

	@Override
	protected View createItemView(int index) {
		PostItemView view = new PostItemView(this.getContext());
		view.setCoverSize(this.coverSize, this.coverSize);
		return view;
	}

}
