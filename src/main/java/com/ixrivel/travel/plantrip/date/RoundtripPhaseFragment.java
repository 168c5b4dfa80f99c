/*
 * Lets the user pick a round-trip date range on a vertical calendar and hands it to the hosting
 * PlanActivity. The calendar listener turns the current selection into startDate and endDate,
 * where 0 means not chosen. updateTime then redraws the two date labels and swaps the skip and
 * next controls to match. onCreateView seeds these fields from the host on first creation, or from
 * the saved Bundle after recreation, and onSaveInstanceState writes them back under the same keys.
 * The click listener either copies both dates to the host or clears them, then moves the host to
 * phase 4 and records a statistics event.
 */
package com.ixrivel.travel.plantrip.date;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.plantrip.PhaseFragment;
import com.ixrivel.travel.plantrip.PlanActivity;
import com.ixrivel.travel.plantrip.PlanStatistics;
import com.ixrivel.widget.calendar.vertical.CalendarPickerView;
import com.ixrivel.widget.calendar.vertical.CalendarRowView;

import elmevan.util.SyncOnClickListener;
import elmevan.util.TimeUtils;
import elmevan.util.ViewTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RoundtripPhaseFragment extends PhaseFragment {

    private TextView txtStart;
    private TextView txtEnd;
    private TextView txtSkip;
    private TextView btnNextStey;

    private CalendarPickerView viewCalendar;
    private CalendarRowView viewHeader;

    private String[] weekNames;

    private int colorTxtMain;
    private int colorTxtBlack;

    /**
     * Values are epoch milliseconds: minDate is the first selectable day, and startDate and
     * endDate are the chosen range ends, with 0 meaning not chosen.
     */
    private long minDate;
    private long startDate;
    private long endDate;

    private final CalendarPickerView.OnDateSelectedListener dateSelectedListener = new CalendarPickerView.OnDateSelectedListener() {
        @Override
        public void onDateUnselected(final Date date) {
        }

        @Override
        public void onDateSelected(final Date date) {
            // The selection is read back as a list; with two or more entries the first and last
            // become the range ends, so a list of three days gives start from dates[0] and end
            // from dates[2], each passed through TimeUtils.getTodayTimestamp.
            List<Date> dates = viewCalendar.getSelectedDates();
            int size = dates == null ? 0 : dates.size();
            if (dates != null && size > 1) {
                startDate = TimeUtils.getTodayTimestamp(dates.get(0).getTime());
                endDate = TimeUtils.getTodayTimestamp(dates.get(size - 1).getTime());
            } else if (dates != null && size == 1) {
                // A single selected day is a start without an end, which keeps the next button
                // hidden in updateTime.
                startDate = TimeUtils.getTodayTimestamp(dates.get(0).getTime());
                endDate = 0;
            } else {
                startDate = 0;
                endDate = 0;
            }
            updateTime();
        }
    };

    private final CalendarPickerView.OnInvalidDateSelectedListener invalidDateSelectedListener = new CalendarPickerView.OnInvalidDateSelectedListener() {
        @Override
        public void onInvalidDateSelected(final Date date) {
            showToast(R.string.err_choose_time, Toast.LENGTH_SHORT);
        }
    };

    private final View.OnClickListener onHostClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(final View v) {
            PlanActivity host = getPlanActivity();
            if (host != null) {
                if (v == btnNextStey) {
                    // Both ends must be set before moving on; a zero start is reported first, so
                    // with neither date chosen only the start tip shows.
                    if (startDate == 0) {
                        showToast(R.string.err_choose_time_start_tip, Toast.LENGTH_SHORT);
                    } else if (endDate == 0) {
                        showToast(R.string.err_choose_no_end_time_tip, Toast.LENGTH_SHORT);
                    } else {
                        host.departDate = startDate;
                        host.backDate = endDate;
                        host.setPhase(4);

                        // Statistics get the dates in whole seconds because integer division drops
                        // the milliseconds, for example 1700000000000 becomes 1700000000.
                        long[] times = {host.departDate / 1000, host.backDate / 1000};
                        PlanStatistics.planDateNextStey(host.getApplicationContext(), viewType, times);
                    }
                } else if (v == txtSkip) {
                    // Skipping clears any dates already on the host, so the next phase sees 0 for
                    // both, and a skip event is recorded instead of the date event.
                    host.departDate = 0;
                    host.backDate = 0;
                    host.setPhase(4);
                    PlanStatistics.planSkip(host.getApplicationContext(), viewType);
                }
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Resources res = getResources();

        colorTxtMain = res.getColor(R.color.main);
        colorTxtBlack = res.getColor(R.color.text_black);

        weekNames = res.getStringArray(R.array.weeks_style_simple);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // root is kept across view recreation, so inflation and listener wiring happen only once,
        // while the calendar range and selection below are applied again on every call.
        if (null == root) {
            root = inflater.inflate(R.layout.plan_trip_phase_round_date, container, false);
            int heightBottom = getResources().getDimensionPixelSize(R.dimen.title_height);

            txtStart = (TextView) root.findViewById(R.id.starttime);
            txtEnd = (TextView) root.findViewById(R.id.endtime);
            txtSkip = (TextView) root.findViewById(R.id.skip);
            txtSkip.setOnClickListener(onHostClickListener);
            ViewTools.setViewVisibility(txtSkip, View.VISIBLE);
            btnNextStey = (TextView) root.findViewById(R.id.next);
            btnNextStey.setOnClickListener(onHostClickListener);
            ViewTools.setViewVisibility(btnNextStey, View.GONE);

            // An empty footer padded by the title_height dimension adds that much space after the
            // last month in the calendar list.
            View viewTheEnd = new View(host);
            viewTheEnd.setPadding(0, 0, 0, heightBottom);

            viewCalendar = (CalendarPickerView) root.findViewById(R.id.calendar_view);
            viewCalendar.addFooterView(viewTheEnd);
            viewCalendar.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            viewCalendar.setDisplayLunarYear(true);
            viewCalendar.setOnDateSelectedListener(dateSelectedListener);
            viewCalendar.setOnInvalidDateSelectedListener(invalidDateSelectedListener);

            viewHeader = (CalendarRowView) root.findViewById(R.id.header);
            // The header needs at least weekNames.length children, each a TextView; otherwise
            // getChildAt returns null or the cast fails.
            for (int i = 0; i < weekNames.length; ++i) {
                TextView textView = (TextView) viewHeader.getChildAt(i);
                textView.setText(weekNames[i]);
            }
        }

        updateHostTitleBarAndBottomState();


        // The selectable window ends 12 months after the current time shifted by
        // App.SERVER_TIME_OFFSET, the same shifted clock used for minDate.
        Calendar endYear = Calendar.getInstance();
        endYear.setTimeInMillis(System.currentTimeMillis() + App.SERVER_TIME_OFFSET);
        endYear.add(Calendar.MONTH, 12);

        // Without saved state the dates come from the host and the first selectable day is
        // recomputed from the shifted clock; after recreation all three values come from the keys
        // written in onSaveInstanceState.
        if (savedInstanceState == null) {
            PlanActivity host = getPlanActivity();
            startDate = host.departDate;
            endDate = host.backDate;
            minDate = TimeUtils.getTodayTimestamp(System.currentTimeMillis() + App.SERVER_TIME_OFFSET);
        } else {
            minDate = savedInstanceState.getLong("param1");
            startDate = savedInstanceState.getLong("param2");
            endDate = savedInstanceState.getLong("param3");
        }

        ArrayList<Date> selectedDates = new ArrayList<>();
        if (startDate > 0) {
            // A stored start earlier than minDate, such as one left from a previous day, is moved
            // forward to minDate so it falls inside the calendar range; endDate is added as
            // stored.
            if (startDate < minDate) {
                startDate = minDate;
            }
            selectedDates.add(new Date(startDate));
        }
        if (endDate > 0) {
            selectedDates.add(new Date(endDate));
        }
        // RANGE mode lets the user mark a start and an end day; the preselection is applied only
        // when at least one date is present.
        CalendarPickerView.FluentInitializer init = viewCalendar.init(new Date(minDate), endYear.getTime()).inMode(CalendarPickerView.SelectionMode.RANGE);
        if (selectedDates.size() > 0) {
            init.withSelectedDates(selectedDates);
        }
        // Labels and buttons are synced to the fields just restored.
        updateTime();

        return root;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // These keys must match the ones read back in onCreateView.
        outState.putLong("param1", minDate);
        outState.putLong("param2", startDate);
        outState.putLong("param3", endDate);
        super.onSaveInstanceState(outState);
    }

    private void updateHostTitleBarAndBottomState() {
        PlanActivity host = getPlanActivity();
        // Nothing is changed when there is no host or it is finishing.
        if (host != null && !host.isFinishing()) {
            host.txtTitle.setText(R.string.plan_select_roundtrip_date);

            ViewTools.setViewVisibility(host.btnSearch, View.GONE);
            ViewTools.setViewVisibility(host.btnMap, View.GONE);

            host.updateIndicator(3);
        }
    }

    /**
     * Shows one of three states: nothing chosen, start only, or both chosen. The label for the
     * next date to pick gets the main colour, and any other label is black. Skip stays visible
     * until both ends are set, then gives way to the next button. A state with endDate set but
     * startDate 0 matches no branch and leaves the views unchanged.
     */
    private void updateTime() {
        String startTimeStr;
        if (startDate == 0 && endDate == 0) {
            txtStart.setText(null);
            txtStart.setTextColor(colorTxtMain);
            txtStart.setHintTextColor(colorTxtMain);
            txtEnd.setText(null);
            txtEnd.setTextColor(colorTxtBlack);
            txtEnd.setHintTextColor(colorTxtBlack);

            ViewTools.setViewVisibility(txtSkip, View.VISIBLE);
            ViewTools.setViewVisibility(btnNextStey, View.GONE);

        } else if (startDate > 0 && endDate == 0) {
            startTimeStr = App.YYYY_MM_DD_FORMAT.format(new Date(startDate));
            txtStart.setText(startTimeStr);
            txtStart.setTextColor(colorTxtBlack);
            txtStart.setHintTextColor(colorTxtBlack);

            txtEnd.setText(null);
            txtEnd.setTextColor(colorTxtMain);
            txtEnd.setHintTextColor(colorTxtMain);

            ViewTools.setViewVisibility(txtSkip, View.VISIBLE);
            ViewTools.setViewVisibility(btnNextStey, View.GONE);

        } else if (startDate > 0 && endDate > 0) {
            startTimeStr = App.YYYY_MM_DD_FORMAT.format(new Date(startDate));
            txtStart.setText(startTimeStr);
            txtStart.setTextColor(colorTxtBlack);
            txtStart.setHintTextColor(colorTxtBlack);
            String endTimeStr = App.YYYY_MM_DD_FORMAT.format(new Date(endDate));
            txtEnd.setText(endTimeStr);
            txtEnd.setTextColor(colorTxtBlack);
            txtEnd.setHintTextColor(colorTxtBlack);

            ViewTools.setViewVisibility(txtSkip, View.GONE);
            ViewTools.setViewVisibility(btnNextStey, View.VISIBLE);
        }
    }
}
