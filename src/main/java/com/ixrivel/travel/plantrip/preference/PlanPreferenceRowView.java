/*
 * Lays out one list row of up to four PlanPreferenceItemView cells side by side, showing the tags
 * of one Row and hiding unused cells. The cells are created once in init with equal widths. update
 * only rebinds data, visibility and bottom padding, so the adapter can recycle the view.
 */
package com.ixrivel.travel.plantrip.preference;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrivel.travel.R;

import elmevan.util.ViewTools;
import elmevan.widget.list.multicolumns.Row;

public class PlanPreferenceRowView extends LinearLayout {

	public static final int COLUMN_COUNT = 4;

	private PlanPreferenceItemView[] views;

	private int padding;

	private int paddingSuper;

	public PlanPreferenceRowView(Context context) {
		super(context);

		init(context);
	}

	public PlanPreferenceRowView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public PlanPreferenceRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	private void init(Context context) {
		this.setOrientation(LinearLayout.HORIZONTAL);

		Resources res = getResources();

		padding = res.getDimensionPixelSize(R.dimen.padding_super);
		paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);

		int gap = 10;
		int w = getItemSize(res);
		// Splits the screen width left after side padding and three gaps into four parts,
		// truncating. For example, a 1080 px screen with 30 px padding gives (1080 - 60 - 30) / 4
		// = 247.
		int itemWidth = (res.getDisplayMetrics().widthPixels - (padding * 2) - (gap * 3)) / COLUMN_COUNT;

		setBackgroundColor(res.getColor(R.color.white));
		setPadding(padding, paddingSuper, padding, padding);

		views = new PlanPreferenceItemView[COLUMN_COUNT];
		for (int i = 0; i < COLUMN_COUNT; i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			lp.leftMargin = i == 0 ? 0 : gap;

			views[i] = new PlanPreferenceItemView(context);
			views[i].setImageSize(w);
			// INVISIBLE rather than GONE keeps each empty cell's width, so a short last row stays
			// aligned with full rows.
			ViewTools.setViewVisibility(views[i], View.INVISIBLE);
			this.addView(views[i], lp);
		}
	}

	public void update(Row<PlanPreference> row, boolean bottom) {

		// An empty row changes nothing, leaving padding and cells as they were.
		if (!row.data.isEmpty()) {
			if (bottom) {
				setPadding(padding, paddingSuper, padding, padding);
			} else {
				setPadding(padding, paddingSuper, padding, 0);
			}

			int size = row.data.size();
			for (int i = 0; i < COLUMN_COUNT; i++) {
				if (i <= (size - 1)) {

					ViewTools.setViewVisibility(views[i], View.VISIBLE);
					views[i].update(row.data.get(i));
					// The tag lets the shared click listener recover the PlanPreference behind a
					// tapped cell.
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

	public static int getItemSize(Resources res) {
		return res.getDimensionPixelSize(R.dimen.plan_phase_select_preference_itemsize);
	}
}
