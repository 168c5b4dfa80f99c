/*
 * Builds a calendar header: a fixed row of seven weekday labels plus a list of filter rows rebuilt
 * from data. init inflates the layout into this view, caches the filter container, weekday row and
 * title, fills in the weekday labels and hides the title. update then replaces the filter rows
 * with one CalenderFilterItemView per entry, separated by dashed lines. The title is shown only
 * when there is at least one entry.
 */
package com.ixrivel.newproduct.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.widget.calendar.vertical.CalendarRowView;

import elmevan.util.ViewTools;
import elmevan.widget.DashedView;

import java.util.ArrayList;

public class CalenderHeaderView extends LinearLayout {
	
	/**
	 * Labels are assigned by position, Sunday first, so index 0 goes to the first cell of the
	 * header row; the array must hold at least seven entries.
	 */
	private String[] weekNames = {"日", "一", "二", "三", "四", "五", "六"};
	private CalendarRowView viewHeader;
	private LinearLayout containerFilter;
	private TextView txtTitle;

	public CalenderHeaderView(Context context) {
		super(context);
		init(context);
	}
	
	public CalenderHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public CalenderHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.product_detail_calender_header_view, this, true);
		containerFilter = (LinearLayout) findViewById(R.id.container);
		viewHeader = (CalendarRowView) findViewById(R.id.header);
		initHeader();
		txtTitle = (TextView) findViewById(R.id.title);
		ViewTools.setViewVisibility(txtTitle, View.GONE);
	}
	
	/**
	 * Assumes the inflated header row has at least seven children and that each is a TextView;
	 * otherwise getChildAt returns null or the cast fails.
	 */
	private void initHeader() {
		TextView textView;
		for (int offset = 0; offset < 7; ++offset) {
			textView = (TextView) viewHeader.getChildAt(offset);
			textView.setText(weekNames[offset]);
		}
	}
	
	public void update(ArrayList<CalenderFilterData> data) {
		Context context = getContext();
		// Null or empty data hides the title and returns before the container is touched.
		if (context == null || data == null || data.size() == 0) {
			ViewTools.setViewVisibility(txtTitle, View.GONE);
			return;
		}
		ViewTools.setViewVisibility(txtTitle, View.VISIBLE);
		containerFilter.removeAllViews();
		CalenderFilterItemView view;
		int size = data.size();
		for (int i = 0; i < size; ++i) {
			view = new CalenderFilterItemView(context);
			view.update(data.get(i));
			containerFilter.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Separators go only between rows: three entries give item, dash, item, dash, item.
			if (i != size - 1) {
				containerFilter.addView(createDashedView(context), LinearLayout.LayoutParams.MATCH_PARENT, 1);
			}
		}
	}
	
	/**
	 * Returns a dashed divider styled from the dashed_width, divider and dashed_gap resources;
	 * update adds it at full width and 1 px height.
	 */
	public View createDashedView(Context context) {
        Resources res = getResources();
        DashedView dashedView = new DashedView(context);
        dashedView.setStrokeWidth(res.getDimensionPixelSize(R.dimen.dashed_width));
        dashedView.setStrokeColor(res.getColor(R.color.divider));
        dashedView.setGap(res.getDimensionPixelSize(R.dimen.dashed_gap));
        return dashedView;
    }

}
