/*
 * Grid of city cells for the home page, binding IndexCityItem data into CityItemView cells whose
 * covers are square at the inherited coverSize.
 */
package com.ixrivel.travel.index.city;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixrivel.travel.index.HorizontalGridView;

public class CitiesHorizontalGridView extends HorizontalGridView<IndexCityItem> {

	public CitiesHorizontalGridView(Context context) {
		super(context);
	}

	public CitiesHorizontalGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CitiesHorizontalGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The cast holds because createItemView only ever returns CityItemView instances.
	 */
	@Override
	protected void updateItemView(View view, int index, IndexCityItem data) {
		((CityItemView) view).update(index, data);
	}

	@Override
	protected View createItemView(int index) {
		CityItemView view = new CityItemView(getContext());
		view.setCoverSize(coverSize, coverSize);
		return view;
	}

}
