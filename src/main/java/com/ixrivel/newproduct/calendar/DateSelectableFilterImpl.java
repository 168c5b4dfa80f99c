/*
 * Lets a calendar picker enable only those dates whose converted timestamp appears in a list that
 * addSlectectDateAll sets.
 */
package com.ixrivel.newproduct.calendar;

import com.ixrivel.widget.calendar.vertical.CalendarPickerView;

import elmevan.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;

public class DateSelectableFilterImpl implements CalendarPickerView.DateSelectableFilter {
	
	private final ArrayList<Long> selected = new ArrayList<Long>();

	@Override
	public boolean isDateSelectable(Date date) {
		boolean result = false;
		// With no stored timestamps, every date is reported as not selectable.
		if (selected.size() == 0) {
			return result;
		}
		// The date is converted with TimeUtils.getTodayTimestamp and then matched exactly, so
		// stored values must be in the form that call returns.
		long currentTime = TimeUtils.getTodayTimestamp(date.getTime());
		if (selected.contains(currentTime)) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Replaces the whole list rather than appending to it.
	 */
	public void addSlectectDateAll(ArrayList<Long> data) {
		synchronized (selected) {
			selected.clear();
			selected.addAll(data);
		}
	}

}
