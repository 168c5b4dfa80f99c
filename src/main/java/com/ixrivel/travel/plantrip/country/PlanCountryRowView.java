/*
 * One list row holding COLUMN_COUNT equal cells side by side, sized so that the three cells, the
 * gaps between them and the row padding fill the screen width. The adapter creates the row, sets
 * the shared click listener and, on each bind, sets the top padding and fills the cells from a
 * Row. Each filled cell's tag is its PlanCountry, which the fragment's click handler reads.
 */
package com.ixrivel.travel.plantrip.country;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrivel.travel.R;

import elmevan.util.ViewTools;
import elmevan.widget.list.multicolumns.Row;

/**
 * 目的地列表一行
 */
public class PlanCountryRowView extends LinearLayout {

	public static final int COLUMN_COUNT = 3;
	private PlanCountryItemView[] views;
	private int paddingSuper;
	private int padding2Large;
	
	public PlanCountryRowView(Context context) {
		super(context);
		init(context);
	}

	public PlanCountryRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PlanCountryRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		setOrientation(HORIZONTAL);
		LayoutParams params;
		
		Resources res = getResources();
		paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
		padding2Large = res.getDimensionPixelSize(R.dimen.padding_double_large);
		int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
		
		int itemSize = getItemSize(res);
		setBackgroundColor(res.getColor(R.color.white));

		setPadding(paddingSuper, paddingSuper, padding2Large, paddingSuper);
		views = new PlanCountryItemView[COLUMN_COUNT];
		for (int i = 0; i < COLUMN_COUNT; i++) {
			params = new LayoutParams(itemSize, LayoutParams.WRAP_CONTENT);
			// A padding_small gap goes before every cell except the first, giving two gaps for
			// three cells, the same count getItemSize subtracts.
			params.leftMargin = (i == 0 ? 0 : paddingSmall);
			
			views[i] = new PlanCountryItemView(context);
			views[i].setImageSize(itemSize);
			// Cells start INVISIBLE rather than GONE, so empty cells keep their width and a short
			// row stays aligned.
			ViewTools.setViewVisibility(views[i], View.INVISIBLE);
			addView(views[i], params);
		}
	}

	public void updatePaddingState(boolean isFirst) {
		if (isFirst) {
			setPadding(paddingSuper, paddingSuper, padding2Large, paddingSuper);
		} else {
			setPadding(paddingSuper, 0, padding2Large, paddingSuper);
		}
	}
	
	public void update(Row<PlanCountry> row) {
		// An empty row changes nothing. Otherwise the first size cells show entries and the rest
		// are hidden; for example, a row of 2 shows cells 0 and 1 and hides cell 2. Entries beyond
		// the third are not shown.
		if (!row.data.isEmpty()) {
			int size = row.data.size();
			for (int i = 0; i < COLUMN_COUNT; i++) {
				if (i <= size - 1) {
					ViewTools.setViewVisibility(views[i], View.VISIBLE);
					views[i].update(row.data.get(i));
					views[i].setTag(row.data.get(i));
				} else {
					ViewTools.setViewVisibility(views[i], View.INVISIBLE);
				}
			}
		}
	}
	
	public void setItemOnClickListener(View.OnClickListener onClickListener) {
		for (int i = 0; i < COLUMN_COUNT; i++) {
			views[i].setOnClickListener(onClickListener);
		}
	}
	
	/**
	 * Screen width minus left padding, right padding and two gaps, divided by 3 with integer
	 * division; for example, 1080 − 48 − 64 − 2×16 = 936 gives 312 pixels per cell.
	 */
	public static int getItemSize(Resources res) {
		int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
		int padding2Large = res.getDimensionPixelSize(R.dimen.padding_double_large);
		int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
		return ((res.getDisplayMetrics().widthPixels - paddingSuper - padding2Large - paddingSmall * 2) / COLUMN_COUNT);
	}

}
