/*
 * Shows a single-selection calendar and returns the chosen day in milliseconds under "data". The
 * range runs from the "min" extra, or today on the server clock when that is not positive, to
 * twelve months after now. The "data" extra is preselected only when it is not before the lower
 * bound. Back returns RESULT_CANCELED.
 */
package com.ixrivel.travel.plantrip.tripbuild;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.widget.calendar.vertical.CalendarPickerView;
import com.ixrivel.widget.calendar.vertical.CalendarRowView;

import elmevan.system.BaseActivity;
import elmevan.util.SyncOnClickListener;
import elmevan.util.TimeUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks one day, from the given lower bound (today when 0) to a year ahead. The day chosen goes
 * back as "data", in milliseconds.
 */
public class PlanSelectDepartDateActivity extends BaseActivity {

    private CalendarPickerView viewCalendar;

    private final View.OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    private final CalendarPickerView.OnDateSelectedListener dateSelectedListener = new CalendarPickerView.OnDateSelectedListener() {

        @Override
        public void onDateSelected(Date date) {
            Intent data = new Intent();
            // The chosen date passes through the same getTodayTimestamp conversion that sets the
            // default lower bound.
            data.putExtra("data", TimeUtils.getTodayTimestamp(date.getTime()));
            setResult(RESULT_OK, data);
            finish();
        }

        // Unselecting is ignored; only a selection ends the screen.
        @Override
        public void onDateUnselected(Date date) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_trip_select_date);

        findViewById(R.id.back).setOnClickListener(onClickListener);
        ((TextView) findViewById(R.id.title)).setText(R.string.journey_depart_date);
        String[] weekNames = getResources().getStringArray(R.array.weeks_style_simple);
        CalendarRowView viewHeader = (CalendarRowView) findViewById(R.id.header);
        // Every name fills the child view at the same index, so the header needs at least as many
        // children as the array has names.
        for (int i = 0; i < weekNames.length; ++i) {
            ((TextView) viewHeader.getChildAt(i)).setText(weekNames[i]);
        }

        // The server time offset is added, so "today" and the end of the range follow the server
        // clock instead of the device clock.
        long now = System.currentTimeMillis() + App.SERVER_TIME_OFFSET;
        long minDate = getIntent().getLongExtra("min", 0);
        // A missing or non-positive "min" falls back to the start of today.
        if (minDate <= 0) {
            minDate = TimeUtils.getTodayTimestamp(now);
        }
        long selected = getIntent().getLongExtra("data", 0);
        Calendar endYear = Calendar.getInstance();
        endYear.setTimeInMillis(now);
        // The end is twelve months after now, not after minDate, so a lower bound set later in
        // time shortens the range.
        endYear.add(Calendar.MONTH, 12);

        viewCalendar = (CalendarPickerView) findViewById(R.id.calendar_view);
        CalendarPickerView.FluentInitializer init = viewCalendar.init(new Date(minDate), endYear.getTime())
                .inMode(CalendarPickerView.SelectionMode.SINGLE);
        // With no "data" extra, selected is 0 and below any lower bound, so nothing is
        // preselected.
        if (selected >= minDate) {
            init.withSelectedDate(new Date(selected));
        }
        viewCalendar.setOnDateSelectedListener(dateSelectedListener);
    }

    /**
     * date is the day shown as chosen, minDate the first day that can be chosen (0: today).
     */
    public static void start(Fragment fragment, long date, long minDate, int requestCode) {
        // Both values are put as longs, matching the getLongExtra reads in onCreate.
        Intent intent = new Intent(fragment.getActivity(), PlanSelectDepartDateActivity.class);
        intent.putExtra("data", date);
        intent.putExtra("min", minDate);
        fragment.startActivityForResult(intent, requestCode);
    }
}
