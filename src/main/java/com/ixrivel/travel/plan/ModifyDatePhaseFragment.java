/*
 * Shows a single-day calendar picker limited to a minimum and a maximum timestamp, then passes the
 * chosen day back through the host activity. ModifyDatePhaseState holds the range, the current
 * selection and the key under which the result is returned. It must be set before onCreateView
 * runs, and it is saved to and restored from the instance-state bundle under "state". onCreateView
 * builds the calendar and adjusts the host's bars. A tap on a valid day normalizes it with
 * TimeUtils, stores it in the state, puts the state into the host's temp bundle and pops this
 * fragment off the back stack.
 */
package com.ixrivel.travel.plan;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.travel.R;
import com.ixrivel.widget.calendar.vertical.CalendarPickerView;
import com.ixrivel.widget.calendar.vertical.CalendarRowView;

import elmevan.system.ELog;
import elmevan.util.TimeUtils;
import elmevan.util.ViewTools;

import java.util.Date;

public class ModifyDatePhaseFragment extends PhaseFragment {

    /**
     * Read without a null check in onCreateView and in the date listener, so it must be non-null
     * whenever the view is created. On recreation it is replaced by the copy from
     * savedInstanceState.
     */
    ModifyDatePhaseState state;

    private CalendarRowView viewHeader;
    private CalendarPickerView viewCalendar;

    /**
     * Labels for the header's weekday cells. They are loaded once in onCreate so they already
     * exist when onCreateView fills the header.
     */
    private String[] weekNames;

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);

        weekNames = getResources().getStringArray(R.array.weeks_style_simple);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.plan_phase_depart, container, false);

        // A restored state replaces whatever was assigned before, so after the fragment is
        // recreated the calendar reopens with the same range and selection.
        if (savedInstanceState != null) {
            ELog.e("savedInstanceState != null");
            state = (ModifyDatePhaseState) savedInstanceState.getParcelable("state");
        }

        viewHeader = (CalendarRowView) root.findViewById(R.id.header);

        viewCalendar = (CalendarPickerView) root.findViewById(R.id.calendar_view);
        viewCalendar.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        viewCalendar.setDisplayLunarYear(true);

        viewCalendar.setOnDateSelectedListener(dateSelectedListener);
        viewCalendar.setOnInvalidDateSelectedListener(invalidDateSelectedListener);

        // Cell i gets label i. The header must have at least as many children as weekNames has
        // entries, or getChildAt returns null.
        for (int i=0; i<weekNames.length; i++) {
            TextView textWeek = (TextView) viewHeader.getChildAt(i);
            textWeek.setText(weekNames[i]);
        }

        // SINGLE mode limits the picker to one day. minDate and maxDate are epoch milliseconds and
        // become the selectable range.
        CalendarPickerView.FluentInitializer initializer = viewCalendar.init(new Date(state.minDate), new Date(state.maxDate))
                .inMode(CalendarPickerView.SelectionMode.SINGLE);

        // A stored selection is marked only while it is still in the future. A zero or past
        // timestamp leaves the calendar with nothing selected.
        if (state.selectedDate > System.currentTimeMillis()) {
            initializer.withSelectedDate(new Date(state.selectedDate));
        }

        // Runs each time the view is built, so the host's bars match this phase even when the
        // fragment is rebuilt.
        updateHostActivity();
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the state before the superclass call, so onCreateView can read it back under the
        // same key.
        outState.putParcelable("state", state);
        ELog.e("");
        super.onSaveInstanceState(outState);
    }

    /**
     * Resets the host's title area for this phase. The title is shown; the subtitle and the
     * search, skip and action buttons are hidden, and their click listeners are cleared so
     * handlers set by another phase cannot fire. It then shows the phase bar with all three steps
     * and labels the third step with the date-selection title. Does nothing when there is no
     * PlanActivity host.
     */
    void updateHostActivity() {
        PlanActivity host = getPlanActivity();

        if (host != null) {
            ViewTools.setViewVisibility(host.barTitle, View.VISIBLE);
            ViewTools.setViewVisibility(host.txtTitle, View.VISIBLE);
            ViewTools.setViewVisibility(host.txtSubTitle, View.GONE);
            ViewTools.setViewVisibility(host.btnSearch, View.GONE);
            host.btnSearch.setOnClickListener(null);
            ViewTools.setViewVisibility(host.btnSkip, View.GONE);
            host.btnSkip.setOnClickListener(null);
            ViewTools.setViewVisibility(host.btnAction, View.GONE);
            host.btnAction.setBackgroundResource(R.color.main);
            host.btnAction.setOnClickListener(null);
            host.btnAction.setText(null);

            ViewTools.setViewVisibility(host.barPhase, View.VISIBLE);
            ViewTools.setViewVisibility(host.viewPhase1, View.VISIBLE);
            ViewTools.setViewVisibility(host.viewPhase2, View.VISIBLE);
            ViewTools.setViewVisibility(host.viewPhase3, View.VISIBLE);
            host.setPhaseName(R.string.plan_select_date, R.id.phase_3);
        }
    }

    /**
     * Only selection matters here. Unselecting is ignored because choosing a valid day closes this
     * phase at once.
     */
    private final CalendarPickerView.OnDateSelectedListener dateSelectedListener = new CalendarPickerView.OnDateSelectedListener() {
        @Override
        public void onDateUnselected(Date date) {
        }

        @Override
        public void onDateSelected(Date date) {
            PlanActivity host = getPlanActivity();

            if (host != null) {
                // The picked date goes through TimeUtils.getTodayTimestamp before it is stored, so
                // selectedDate holds that helper's timestamp for the chosen day, not the raw
                // picker value.
                long todayTimestamp = TimeUtils.getTodayTimestamp(date.getTime());
                state.selectedDate = todayTimestamp;
                // Returns the result by key: the whole state, including targetIndex and type, is
                // placed in host.temp under receiveDataTargetName.
                host.temp.putParcelable(state.receiveDataTargetName, state);

                // Closes this phase only after the result is stored. Without a host, neither step
                // runs and the picker stays open.
                getFragmentManager().popBackStack();
            }
        }
    };


    /**
     * Fires for days outside minDate..maxDate. The user sees a short toast and stays on this
     * phase.
     */
    private final CalendarPickerView.OnInvalidDateSelectedListener invalidDateSelectedListener = new CalendarPickerView.OnInvalidDateSelectedListener() {
        @Override
        public void onInvalidDateSelected(Date date) {
            showToast(R.string.err_choose_time, Toast.LENGTH_SHORT);
        }
    };


    /**
     * Parcelable bundle of the picker's inputs and its output. writeToParcel and the parcel
     * constructor must keep the same field order (two ints, three longs, one string), or values
     * are read back into the wrong fields.
     */
    static class ModifyDatePhaseState implements Parcelable {
        public static final Parcelable.Creator<ModifyDatePhaseState> CREATOR = new Parcelable.Creator<ModifyDatePhaseState>() {
            @Override
            public ModifyDatePhaseState createFromParcel(Parcel parcel) {
                return new ModifyDatePhaseState(parcel);
            }

            @Override
            public ModifyDatePhaseState[] newArray(int size) {
                return new ModifyDatePhaseState[size];
            }
        };

        int targetIndex;
        int type;
        long minDate;
        long maxDate;
        long selectedDate;
        String receiveDataTargetName;

        public ModifyDatePhaseState(int targetIndex, int type, long minDate, long maxDate, long selectedDate, String receiveDataTargetName) {
            this.targetIndex = targetIndex;
            this.type = type;
            this.minDate = minDate;
            this.maxDate = maxDate;
            this.selectedDate = selectedDate;
            this.receiveDataTargetName = receiveDataTargetName;
        }

        private ModifyDatePhaseState(Parcel parcel) {
            targetIndex = parcel.readInt();
            type = parcel.readInt();
            minDate = parcel.readLong();
            maxDate = parcel.readLong();
            selectedDate = parcel.readLong();
            receiveDataTargetName = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(targetIndex);
            parcel.writeInt(type);
            parcel.writeLong(minDate);
            parcel.writeLong(maxDate);
            parcel.writeLong(selectedDate);
            parcel.writeString(receiveDataTargetName);
        }
    }

}
