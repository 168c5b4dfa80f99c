/*
 * Shows the plan flow's departure-date step as a single-selection calendar running from now to six
 * months ahead. Its DepartPhaseState must be supplied through initialize before the view is
 * created, or restored from saved state, because onCreateView reads state.departTime directly. A
 * picked date is written into that state. The host's action button then copies it to
 * PlanActivity.departDate and either advances to phase 7 or, when receiveDataTargetName is set,
 * hands the state back through host.temp and pops the back stack.
 */
package com.ixrivel.travel.plan;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.travel.R;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.widget.calendar.vertical.CalendarPickerView;
import com.ixrivel.widget.calendar.vertical.CalendarRowView;

import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.TimeUtils;
import elmevan.util.ViewTools;

import java.util.Calendar;
import java.util.Date;

public class DepartPhaseFragment extends PhaseFragment {

    private DepartPhaseState state;
    private String[] weekNames;

    /**
     * Key under which the result is returned in host.temp; when it is empty the fragment runs as a
     * normal step, and the action button reads next instead of OK.
     */
    String receiveDataTargetName;

    private CalendarRowView viewHeader;
    private CalendarPickerView viewCalendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weekNames = getResources().getStringArray(R.array.weeks_style_simple);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.plan_phase_depart, container, false);

        viewHeader = (CalendarRowView) root.findViewById(R.id.header);
        viewCalendar = (CalendarPickerView) root.findViewById(R.id.calendar_view);
        viewCalendar.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        viewCalendar.setDisplayLunarYear(true);
        viewCalendar.setOnDateSelectedListener(dateSelectedListener);
        viewCalendar.setOnInvalidDateSelectedListener(invalidDateSelectedListener);

        // The header row must have at least as many TextView children as weekNames has entries,
        // since each name is written into the child at the same index.
        for (int i = 0; i < weekNames.length; i++) {
            TextView textView = (TextView) viewHeader.getChildAt(i);
            textView.setText(weekNames[i]);
        }

        Calendar startYear, endYear;
        startYear = Calendar.getInstance();
        endYear = Calendar.getInstance();
        // The selectable range runs from the current moment to six months later; picks outside it
        // go to invalidDateSelectedListener, which shows an error toast.
        endYear.add(Calendar.MONTH, 6);
        CalendarPickerView.FluentInitializer initializer = viewCalendar.init(startYear.getTime(), endYear.getTime())
                        .inMode(CalendarPickerView.SelectionMode.SINGLE);

        // Restored values replace whatever initialize set, so a recreated fragment keeps the
        // pending date and the return key.
        if (null != savedInstanceState) {
            state = savedInstanceState.getParcelable("state");
            receiveDataTargetName = savedInstanceState.getString("param1");
            ELog.e("");
        }
        updateHostActivity();

        // A saved date is kept only when not earlier than getTodayTimestamp of now; a past or zero date
        // is cleared to 0 instead of being preselected.
        if (state.departTime >= TimeUtils.getTodayTimestamp(System.currentTimeMillis())) {
            initializer.withSelectedDate(new Date(state.departTime));
        } else {
            state.departTime = 0L;
        }

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreateView.
        outState.putParcelable("state", state);
        outState.putString("param1", receiveDataTargetName);
        ELog.e("");
        super.onSaveInstanceState(outState);
    }

    void initialize(DepartPhaseState state) {
        this.state = state;
    }

    /**
     * Sets the host's shared chrome for this step: title bar shown, search and skip hidden with
     * their listeners removed, and the action button styled white on the main color and wired to
     * onHostClickListener. The phase bar shows the first two steps.
     */
    void updateHostActivity() {
        PlanActivity host = getPlanActivity();
        if (null != host) {
            ViewTools.setViewVisibility(host.barTitle, View.VISIBLE);
            ViewTools.setViewVisibility(host.txtTitle, View.VISIBLE);
            ViewTools.setViewVisibility(host.txtSubTitle, View.GONE);
            ViewTools.setViewVisibility(host.btnSearch, View.GONE);
            host.btnSearch.setOnClickListener(null);
            ViewTools.setViewVisibility(host.btnSkip, View.GONE);
            host.btnSkip.setOnClickListener(null);

            ViewTools.setViewVisibility(host.btnAction, View.VISIBLE);
            host.btnAction.setTextColor(getResources().getColor(R.color.white));
            host.btnAction.setBackgroundResource(R.color.main);
            host.btnAction.setOnClickListener(onHostClickListener);

            host.btnAction.setText(TextUtils.isEmpty(receiveDataTargetName) ? R.string.plan_action_next : R.string.ok);

            ViewTools.setViewVisibility(host.barPhase, View.VISIBLE);
            ViewTools.setViewVisibility(host.viewPhase1, View.VISIBLE);
            ViewTools.setViewVisibility(host.viewPhase2, View.VISIBLE);
            ViewTools.setViewVisibility(host.viewPhase3, View.GONE);
            host.setPhaseName(R.string.plan_select_depart_date, R.id.phase_2);
        }
    }

    private final CalendarPickerView.OnDateSelectedListener dateSelectedListener = new CalendarPickerView.OnDateSelectedListener() {
        @Override
        public void onDateUnselected(Date date) {
        }

        @Override
        public void onDateSelected(Date date) {
            // Stores the value TimeUtils.getTodayTimestamp gives for the picked date, the same
            // conversion onCreateView uses to decide whether a saved date is still selectable.
            state.departTime = TimeUtils.getTodayTimestamp(date.getTime());
        }
    };

    private final CalendarPickerView.OnInvalidDateSelectedListener invalidDateSelectedListener = new CalendarPickerView.OnInvalidDateSelectedListener() {
        @Override
        public void onInvalidDateSelected(Date date) {
            showToast(R.string.err_choose_time, Toast.LENGTH_SHORT);
        }
    };

    private final View.OnClickListener onHostClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            if (!isDetached() && getActivity() instanceof PlanActivity) {
                PlanActivity host = (PlanActivity) getActivity();

                // Computed before host.departDate is overwritten below; after that assignment the
                // two values would always be equal, and no result would be returned.
                boolean isChanged = host.departDate != state.departTime;

                if (v == host.btnAction) {
                    host.departDate = state.departTime;

                    StatisticsBuilder builder = StatisticsBuilder.getIntstance().planDepartDateSelectResult(host.getApplicationContext(), viewType, state.departTime);
                    StatisticsBackstageExecutor.submitBackstageTask(builder);
                }

                // Without a return key the flow moves on to phase 7. Otherwise the state is stored
                // in host.temp only when the date differs from the host's previous one, and the
                // fragment pops itself off the back stack.
                if (TextUtils.isEmpty(receiveDataTargetName)) {
                    host.setPhase(7);
                } else {
                    if (isChanged) {
                        host.temp.putParcelable(receiveDataTargetName, state);
                    }
                    getFragmentManager().popBackStack();
                }
            }
        }
    };

    /**
     * Parcelable holder of the chosen departure time in milliseconds, with 0 meaning none.
     * initialize stores the caller's instance itself, so later date picks are visible through the
     * caller's reference.
     */
    public static class DepartPhaseState implements Parcelable {

        public long departTime;

        public DepartPhaseState(long departTime) {
            this.departTime = departTime;
        }

        /**
         * Reads the single long in the same order writeToParcel writes it.
         */
        private DepartPhaseState(Parcel in) {
            departTime = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(departTime);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<DepartPhaseState> CREATOR = new Parcelable.Creator<DepartPhaseState>() {
            public DepartPhaseState createFromParcel(Parcel in) {
                return new DepartPhaseState(in);
            }

            public DepartPhaseState[] newArray(int size) {
                return new DepartPhaseState[size];
            }
        };
    }

}
