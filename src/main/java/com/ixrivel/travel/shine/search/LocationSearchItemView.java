/*
 * A search list row that shows a destination result's display text in the inherited item view and
 * keeps a reference to that result in the package-visible data field.
 */
package com.ixrivel.travel.shine.search;

import android.content.Context;
import android.util.AttributeSet;

import com.ixrivel.travel.search.BaseSearchItemView;

public class LocationSearchItemView extends BaseSearchItemView {

	DestinationSearchResult data;

	public LocationSearchItemView(Context context) {
		super(context);
	}

	public LocationSearchItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LocationSearchItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void update(DestinationSearchResult data) {
		item.setText(data.text);
		this.data = data;
	}
}
