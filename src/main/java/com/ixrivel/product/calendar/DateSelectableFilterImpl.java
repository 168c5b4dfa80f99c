/*
 * Lets a calendar picker accept only the days held in a list of timestamps, which callers replace
 * as a whole through addSlectectDateAll.
 */
package com.ixrivel.product.calendar;

import com.ixrivel.widget.calendar.vertical.CalendarPickerView;

import elmevan.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;

public class DateSelectableFilterImpl implements CalendarPickerView.DateSelectableFilter {
    private final ArrayList<Long> selected = new ArrayList<Long>();

    @Override
    public boolean isDateSelectable(Date date) {
        // With no stored days, no date is selectable.
        if (selected.size() == 0) {
            return false;
        }
        // The date is normalised with TimeUtils.getTodayTimestamp before the lookup, so stored
        // values must be in that same form.
        long currentTime = TimeUtils.getTodayTimestamp(date.getTime());
        return selected.contains(currentTime);
    }

    public void addSlectectDateAll(ArrayList<Long> dates) {
        synchronized (selected) {
            // Each call replaces the previous set of days instead of merging with it.
            selected.clear();
            selected.addAll(dates);
        }
    }
}
