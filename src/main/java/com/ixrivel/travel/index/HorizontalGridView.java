/*
 * Base for a horizontal row of equal-width cells. init derives the cell width from the screen
 * width and creates getMaxColumns children through createItemView. update binds an array to those
 * children and hides any cell past the array's end. Subclasses supply how cells are created and
 * bound.
 */
package com.ixrivel.travel.index;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrivel.travel.R;

import elmevan.util.ViewTools;

public abstract class HorizontalGridView<T> extends LinearLayout {
	protected int paddingLarge;
	protected int coverSize;

	public HorizontalGridView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HorizontalGridView(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Runs inside the superclass constructor, before subclass field initializers have run, so
	 * overrides of getMaxColumns and createItemView cannot depend on subclass fields.
	 */
	protected void init(Context context) {
		setOrientation(HORIZONTAL);

		Resources res = context.getResources();
		int maxColumns = getMaxColumns();
		int screenWidth = res.getDisplayMetrics().widthPixels;
		paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
		// Example: a 1080 px screen, 30 px padding and 3 columns give (1080 − 30 × 4) / 3 = 320 px
		// per cell. That leaves room for a left margin before each cell plus one padding width at
		// the right edge.
		coverSize = (screenWidth - paddingLarge * (maxColumns + 1)) / maxColumns;

		for (int i = 0; i < maxColumns; ++i) {
			View itemView = createItemView(i);
			LayoutParams params = (LayoutParams) itemView.getLayoutParams();
			// Layout params already set by createItemView are kept, including their width, and
			// only the margins are overwritten; they must be LinearLayout params for the cast to
			// succeed.
			if (params == null) {
				params = new LayoutParams(coverSize, LayoutParams.WRAP_CONTENT);
			}
			params.leftMargin = paddingLarge;
			params.bottomMargin = paddingLarge;
			addView(itemView, params);
		}
	}

	public void update(T[] data) {
		// A null array leaves every cell as it was.
		if (data != null) {
			int maxColumn = getMaxColumns();
			for (int i = 0; i < maxColumn; ++i) {
				View itemView = getChildAt(i);
				if (i < data.length) {
					updateItemView(itemView, i, data[i]);
					ViewTools.setViewVisibility(itemView, VISIBLE);
				} else {
					ViewTools.setViewVisibility(itemView, GONE);
				}
			}
		}
	}

	public int getMaxColumns() {
		return 3;
	}

	protected abstract View createItemView(int position);

	protected abstract void updateItemView(View view, int position,T data);
}
