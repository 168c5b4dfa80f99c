/*
 * Lays out two ProductItemView tiles side by side with a fixed-width spacer, and shows or hides
 * each tile by which of two products update receives.
 */
package com.ixrivel.travel.journey;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixrivel.travel.R;
import com.ixrivel.travel.data.Journey;

public class ProductRowView extends LinearLayout {
	
	protected ProductItemView item1;
	protected ProductItemView item2;
	
	public ProductRowView(Context context) {
		this(context, null);
	}
	
	public ProductRowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ProductRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(HORIZONTAL);
		
		// Weight 1 on each tile splits the width left after the spacer equally.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		item1 = new ProductItemView(context);
		item1.setVisibility(View.INVISIBLE);
		addView(item1, llp);
		
		item2 = new ProductItemView(context);
		item2.setVisibility(View.INVISIBLE);
		addView(item2, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		
		// spacer between the two items
		View v = new View(context);
		v.setBackgroundColor(Color.TRANSPARENT);
		// Index 1 puts the spacer between the tiles although it is added last.
		addView(v, 1, new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.padding_default), LayoutParams.WRAP_CONTENT));
	}
	
	public void update(Journey.Product d1, Journey.Product d2) {
		// INVISIBLE rather than GONE keeps the empty tile's half of the row, so the other tile
		// keeps its width; update still runs with null to clear the tile.
		if (d1 == null) {
			item1.setVisibility(View.INVISIBLE);
			item1.clear();
		} else {
			item1.setVisibility(View.VISIBLE);
		}
		item1.update(d1);
		
		if (d2 == null) {
			item2.setVisibility(View.INVISIBLE);
			item2.clear();
		} else {
			item2.setVisibility(View.VISIBLE);
		}
		item2.update(d2);
	}
	
}
