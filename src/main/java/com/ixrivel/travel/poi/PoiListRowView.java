/*
 * Lays out a horizontal row holding two point-of-interest tiles of equal weight with a transparent
 * spacer between them, forming one row of a two-column grid. update(PoiRowData) shows each tile
 * whose slot has a Poi and hides the other while keeping its space.
 */
package com.ixrivel.travel.poi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrivel.travel.R;

public class PoiListRowView extends LinearLayout {

	protected PoiItemView item1;
	protected PoiItemView item2;

	public PoiListRowView(Context context) {
		super(context);
		init(context);
	}

	public PoiListRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PoiListRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		item1 = new PoiItemView(context);
		// INVISIBLE rather than GONE keeps the tile's weighted half, so a lone left tile stays
		// half width instead of stretching across the row.
		item1.setVisibility(INVISIBLE);
		addView(item1, params);

		item2 = new PoiItemView(context);
		item2.setVisibility(INVISIBLE);
		addView(item2, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));

		View view = new View(context);
		view.setBackgroundColor(0);
		// Index 1 puts the spacer between the two tiles; its padding_default width matches the
		// middle gap counted in getCoverSize.
		addView(view, 1, new LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.padding_default), LayoutParams.WRAP_CONTENT));
	}

	public void update(PoiRowData data) {
		// A null slot is hidden and cleared, and update(null) still runs below to blank its text
		// and image.
		if (data.data1 == null) {
			item1.setVisibility(INVISIBLE);
			item1.clear();
		} else
			item1.setVisibility(VISIBLE);
		item1.update(data.data1);

		if (data.data2 == null) {
			item2.setVisibility(INVISIBLE);
			item2.clear();
		} else
			item2.setVisibility(VISIBLE);
		item2.update(data.data2);
	}

}
