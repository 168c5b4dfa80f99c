/*
 * Picks one day or a range of days from a scrolling list of months. init fixes the start-of-day
 * bounds, clears the selection, builds one Calendar per month from minDate's month to maxDate's,
 * and sets MonthAdapter. The returned FluentInitializer then sets the mode and the initial dates,
 * so init must come first. MonthAdapter builds or reuses a MonthView for each month. Its update
 * lays out up to six Sunday-first week rows and binds each cell from the shared selected list, the
 * extra texts and the bounds. A cell tap goes through onCellClicked, which changes selected,
 * redraws the cells, and calls the listeners.
 */
package com.ixrivel.widget.calendar.vertical;

import android.content.Context;
import android.content.res.Resources;
import android.icu.util.ChineseCalendar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrivel.travel.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A vertical list of months, one under the other, for picking one day (SINGLE) or a range of days
 * (RANGE). Days from the day of minDate to the day of maxDate are selectable, narrowed further by
 * the DateSelectableFilter when one is set. Every date the picker hands out is the start of its
 * day.
 */
public class CalendarPickerView extends ListView {

    public enum SelectionMode {
        /**
         * One day; a tap replaces the previous one.
         */
        SINGLE,
        /**
         * A first tap picks the start; a later day ends the range, an earlier one moves the start.
         * A tap after a finished range starts a new one.
         */
        RANGE
    }

    /**
     * onDateSelected follows each valid tap, including the tap that ends a range. onDateUnselected
     * comes only in SINGLE mode, when a tap replaces an earlier day.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    public interface OnInvalidDateSelectedListener {
        /**
         * A day outside the range or refused by the filter was tapped.
         */
        void onInvalidDateSelected(Date date);
    }

    /**
     * Asked only about days inside minDay and maxDay, both when a cell is drawn and when it is
     * tapped. Returning false greys the day out and makes a tap on it invalid.
     */
    public interface DateSelectableFilter {
        boolean isDateSelectable(Date date);
    }

    private static final int DAYS_IN_WEEK = 7;
    /**
     * Six rows cover any month. A 31-day month that starts on a Saturday puts 1 day in the first
     * row, 28 in the next four, and the last 2 in a sixth.
     */
    private static final int MAX_WEEKS = 6;

    /**
     * The one adapter instance is set again by each init call.
     */
    private final MonthAdapter adapter = new MonthAdapter();
    /**
     * First day of each shown month.
     */
    private final List<Calendar> months = new ArrayList<Calendar>();
    /**
     * Start-of-day times, in ascending order.
     */
    private final List<Long> selected = new ArrayList<Long>();
    /**
     * Extra text shown under the day number, keyed by the start-of-day time.
     */
    private final Map<Long, String> cellExtraStrings = new HashMap<Long, String>();

    /**
     * Both bounds are start-of-day times, compared directly with cell times in isSelectable.
     */
    private long minDay;
    private long maxDay;
    /**
     * Chosen in init. The month list, ranges and month lookup all use calendars made with this
     * locale.
     */
    private Locale locale = Locale.getDefault();
    private SelectionMode selectionMode = SelectionMode.SINGLE;
    private boolean displayLunarYear;

    private OnDateSelectedListener onDateSelectedListener;
    private OnInvalidDateSelectedListener onInvalidDateSelectedListener;
    private DateSelectableFilter dateSelectableFilter;

    private final int colorNormal;
    private final int colorDisabled;
    private final int colorSelected;
    private final int colorSelectedBackground;
    private final int colorRangeBackground;
    private final int textSizeDay;
    private final int textSizeExtra;
    private final int cellHeight;

    public CalendarPickerView(Context context) {
        this(context, null);
    }

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        colorNormal = res.getColor(R.color.text_black);
        colorDisabled = res.getColor(R.color.grey_lv3);
        colorSelected = res.getColor(R.color.white);
        colorSelectedBackground = res.getColor(R.color.main);
        colorRangeBackground = res.getColor(R.color.transparent_main_75p);
        textSizeDay = res.getDimensionPixelSize(R.dimen.text_medium);
        textSizeExtra = res.getDimensionPixelSize(R.dimen.text_micro);
        cellHeight = res.getDimensionPixelSize(R.dimen.calendar_cell_height);
        setDivider(null);
    }

    public FluentInitializer init(Date minDate, Date maxDate) {
        return init(minDate, maxDate, null);
    }

    /**
     * Shows the months from minDate's to maxDate's and clears any selection. A null locale means
     * the default one.
     */
    public FluentInitializer init(Date minDate, Date maxDate, Locale locale) {
        this.locale = locale == null ? Locale.getDefault() : locale;
        // Bounds drop the time of day, so a minDate in the afternoon still allows its whole day.
        minDay = startOfDay(minDate.getTime());
        maxDay = startOfDay(maxDate.getTime());
        selected.clear();
        // init always falls back to SINGLE, so inMode has to be called after init to get ranges.
        selectionMode = SelectionMode.SINGLE;

        months.clear();
        Calendar month = Calendar.getInstance(this.locale);
        month.setTimeInMillis(minDay);
        // Starting on the 1st makes month step cleanly to the 1st of each later month.
        month.set(Calendar.DAY_OF_MONTH, 1);
        Calendar last = Calendar.getInstance(this.locale);
        last.setTimeInMillis(maxDay);
        // The comparison checks the year first and then the month, so the loop spans a year end:
        // November through February adds four months.
        while (month.get(Calendar.YEAR) < last.get(Calendar.YEAR)
                || (month.get(Calendar.YEAR) == last.get(Calendar.YEAR) && month.get(Calendar.MONTH) <= last.get(Calendar.MONTH))) {
            // A clone is stored because month keeps moving.
            months.add((Calendar) month.clone());
            month.add(Calendar.MONTH, 1);
        }
        // Setting the adapter again makes the list rebuild from the new months.
        setAdapter(adapter);
        return new FluentInitializer();
    }

    public class FluentInitializer {

        public FluentInitializer inMode(SelectionMode mode) {
            selectionMode = mode;
            // Changing the mode drops the selection, so withSelectedDates has to come after
            // inMode.
            selected.clear();
            validateAndUpdate();
            return this;
        }

        public FluentInitializer withSelectedDate(Date date) {
            return withSelectedDates(Collections.singletonList(date));
        }

        /**
         * SINGLE takes the first date; RANGE takes the first and last as the ends. The list scrolls
         * to the month of the first one.
         */
        public FluentInitializer withSelectedDates(Collection<Date> dates) {
            selected.clear();
            List<Date> list = new ArrayList<Date>(dates);
            if (!list.isEmpty()) {
                long first = startOfDay(list.get(0).getTime());
                // In RANGE, two or more dates select every day from the first through the last,
                // and any dates in between are ignored. If the last date is before the first,
                // selectRange adds nothing and the selection stays empty. Dates set here skip the
                // bounds and filter check that taps go through.
                if (selectionMode == SelectionMode.RANGE && list.size() > 1) {
                    selectRange(first, startOfDay(list.get(list.size() - 1).getTime()));
                } else {
                    selected.add(first);
                }
                // Scrolls only when the first date falls in a shown month. Header views are
                // counted because setSelection takes a list position.
                int index = monthIndex(first);
                if (index >= 0) {
                    setSelection(index + getHeaderViewsCount());
                }
            }
            validateAndUpdate();
            return this;
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.onDateSelectedListener = listener;
    }

    public void setOnInvalidDateSelectedListener(OnInvalidDateSelectedListener listener) {
        this.onInvalidDateSelectedListener = listener;
    }

    public void setDateSelectableFilter(DateSelectableFilter filter) {
        this.dateSelectableFilter = filter;
    }

    /**
     * When true, a cell without extra text shows its lunar day, or the lunar month on its first
     * day.
     */
    public void setDisplayLunarYear(boolean displayLunarYear) {
        this.displayLunarYear = displayLunarYear;
    }

    /**
     * Adds to the texts shown under the day numbers; keys are start-of-day times.
     */
    public void addCellTitleExtraString(Map<Long, String> extras) {
        // putAll overwrites matching keys and keeps the rest. Keys must match the midnight times
        // that bindCell looks up.
        cellExtraStrings.putAll(extras);
    }

    /**
     * The selected days in ascending order; in RANGE mode every day of the range.
     */
    public List<Date> getSelectedDates() {
        // New Date objects are made, so changing the returned list or its dates leaves the
        // selection alone.
        List<Date> dates = new ArrayList<Date>(selected.size());
        for (Long time : selected) {
            dates.add(new Date(time));
        }
        return dates;
    }

    public void removeAllSelectedDate() {
        selected.clear();
        validateAndUpdate();
    }

    /**
     * Redraws every cell, so a changed filter or extra text shows.
     */
    public void validateAndUpdate() {
        // Every visible MonthView is rebound through getView, which reads the current selection,
        // filter and texts.
        adapter.notifyDataSetChanged();
    }

    private boolean isSelectable(long day) {
        // Both bounds are inclusive, and the filter is asked only about days inside them.
        return day >= minDay && day <= maxDay
                && (dateSelectableFilter == null || dateSelectableFilter.isDateSelectable(new Date(day)));
    }

    private void onCellClicked(long day) {
        Date date = new Date(day);
        if (!isSelectable(day)) {
            if (onInvalidDateSelectedListener != null) {
                onInvalidDateSelectedListener.onInvalidDateSelected(date);
            }
            return;
        }
        // A tap on a later day while exactly one day is selected fills the range. Any other valid
        // tap starts over with just that day. Example: with the start on the 5th, tapping the 9th
        // selects the 5th through the 9th, and then tapping the 12th leaves only the 12th.
        if (selectionMode == SelectionMode.RANGE && selected.size() == 1 && day > selected.get(0)) {
            selectRange(selected.get(0), day);
        } else {
            // Only SINGLE reports the replaced day; in RANGE mode a reset sends no unselected
            // events.
            if (selectionMode == SelectionMode.SINGLE && !selected.isEmpty() && onDateSelectedListener != null) {
                onDateSelectedListener.onDateUnselected(new Date(selected.get(0)));
            }
            selected.clear();
            selected.add(day);
        }
        validateAndUpdate();
        // The listener gets the tapped day, not the range start, even when the tap ends a range.
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(date);
        }
    }

    private void selectRange(long start, long end) {
        selected.clear();
        Calendar calendar = Calendar.getInstance(locale);
        calendar.setTimeInMillis(start);
        // Stepping by calendar days keeps each entry at midnight, even where a day is not 24 hours
        // long, provided start is a start-of-day time. end is included, so the 5th to the 9th
        // gives five entries.
        while (calendar.getTimeInMillis() <= end) {
            selected.add(calendar.getTimeInMillis());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private int monthIndex(long day) {
        Calendar calendar = Calendar.getInstance(locale);
        calendar.setTimeInMillis(day);
        for (int i = 0; i < months.size(); i++) {
            Calendar month = months.get(i);
            // Matches on year and month, and returns -1 when the day lies outside the shown
            // months.
            if (month.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && month.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
                return i;
            }
        }
        return -1;
    }

    private static long startOfDay(long time) {
        // Uses the default time zone, like the locale calendars elsewhere here, so its results
        // equal the cell times.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Lunar day such as "初六"; on the first day of a lunar month, the month such as "正月".
     */
    private String lunarText(long day) {
        ChineseCalendar lunar = new ChineseCalendar(new Date(day));
        int dayOfMonth = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        Resources res = getResources();
        if (dayOfMonth == 1) {
            // ChineseCalendar months count from 0, so the month number serves directly as the
            // array index.
            return res.getStringArray(R.array.calendar_lunar_months)[lunar.get(ChineseCalendar.MONTH)];
        }
        // Lunar days 2 to 30 map to indexes 1 to 29 of the day array.
        return res.getStringArray(R.array.calendar_lunar_days)[dayOfMonth - 1];
    }

    private void bindCell(CalendarCellView cell, Calendar day, int month) {
        // Days of the previous or next month that fall in a shown week become empty, disabled
        // cells with no date, and the click listener ignores them.
        if (day.get(Calendar.MONTH) != month) {
            cell.date = null;
            cell.setText(null);
            cell.setBackgroundColor(0);
            cell.setEnabled(false);
            return;
        }
        long time = day.getTimeInMillis();
        cell.date = new Date(time);
        cell.setEnabled(true);
        // Month calendars come from minDay set to the 1st, so each day here sits at midnight and
        // matches the start-of-day keys.
        String extra = cellExtraStrings.get(time);
        if (extra == null && displayLunarYear) {
            extra = lunarText(time);
        }
        // With extra text, the cell shows the day number, a line break, and then the text.
        cell.setText(extra == null ? String.valueOf(day.get(Calendar.DAY_OF_MONTH))
                : day.get(Calendar.DAY_OF_MONTH) + "\n" + extra);

        int index = selected.indexOf(time);
        // && binds tighter than ||. Index 0, or the last index when it is above 0, is an end of
        // the selection and gets the solid selected colours. An index in between gets the range
        // background. In SINGLE the only day is index 0.
        if (index == 0 || index == selected.size() - 1 && index > 0) {
            cell.setTextColor(colorSelected);
            cell.setBackgroundColor(colorSelectedBackground);
        } else if (index > 0) {
            cell.setTextColor(colorSelected);
            cell.setBackgroundColor(colorRangeBackground);
        } else {
            // Unselected days outside the bounds or refused by the filter are greyed but stay
            // enabled, so a tap still reaches onCellClicked and is reported as invalid.
            cell.setTextColor(isSelectable(time) ? colorNormal : colorDisabled);
            cell.setBackgroundColor(0);
        }
    }

    private final View.OnClickListener cellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Padding cells carry a null date, so tapping them does nothing.
            Date date = ((CalendarCellView) v).getDate();
            if (date != null) {
                onCellClicked(date.getTime());
            }
        }
    };

    /**
     * One month: its title, then six week rows of seven cells.
     */
    private class MonthView extends LinearLayout {

        final TextView txtTitle;
        final CalendarRowView[] rows = new CalendarRowView[MAX_WEEKS];

        MonthView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            Resources res = getResources();
            int padding = res.getDimensionPixelSize(R.dimen.padding_medium);
            txtTitle = new TextView(context);
            txtTitle.setPadding(padding, padding, padding, padding);
            txtTitle.setTextColor(colorNormal);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_large));
            addView(txtTitle, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < MAX_WEEKS; i++) {
                CalendarRowView row = new CalendarRowView(context);
                for (int j = 0; j < DAYS_IN_WEEK; j++) {
                    CalendarCellView cell = new CalendarCellView(context);
                    cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeDay);
                    cell.setOnClickListener(cellClickListener);
                    // Weight 1 with zero width shares the row equally among the seven cells.
                    row.addView(cell, new LinearLayout.LayoutParams(0, cellHeight, 1));
                }
                rows[i] = row;
                addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
        }

        void update(Calendar firstDay) {
            // The template's "$1" becomes the year and "$2" the month counted from 1, since
            // Calendar months start at 0.
            txtTitle.setText(getResources().getString(R.string.calendar_month_title_template)
                    .replace("$1", String.valueOf(firstDay.get(Calendar.YEAR)))
                    .replace("$2", String.valueOf(firstDay.get(Calendar.MONTH) + 1)));
            int month = firstDay.get(Calendar.MONTH);
            Calendar day = (Calendar) firstDay.clone();
            // Back to the Sunday that opens the first week.
            day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
            for (int i = 0; i < MAX_WEEKS; i++) {
                CalendarRowView row = rows[i];
                // A week that starts after the month ends is not shown.
                row.setVisibility(i > 0 && day.get(Calendar.MONTH) != month ? GONE : VISIBLE);
                for (int j = 0; j < DAYS_IN_WEEK; j++) {
                    // Hidden rows are still bound, and because their days fall in the next month,
                    // their cells are emptied.
                    bindCell((CalendarCellView) row.getChildAt(j), day, month);
                    day.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        }
    }

    private class MonthAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Calendar getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The instanceof check also covers a null convertView.
            MonthView view = convertView instanceof MonthView ? (MonthView) convertView : new MonthView(parent.getContext());
            view.update(getItem(position));
            return view;
        }
    }
}
