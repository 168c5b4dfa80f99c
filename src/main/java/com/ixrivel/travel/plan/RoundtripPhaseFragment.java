/*
 * Lets the user pick a round-trip date range on a calendar that runs from today to six months
 * ahead, shows the chosen start and end dates in two labels, and, when the host's action button is
 * pressed, hands the range to the host activity and moves it to the next phase. Each calendar
 * selection is reduced by the date listener to startDate and endDate, where 0 means "not chosen",
 * and updateTime then rebuilds both labels from those fields. The three long fields are written to
 * the instance-state bundle and read back in onCreateView, where the calendar is initialised again
 * with the earlier selection. onCreate must run before onCreateView, because updateTime and the
 * week header use the strings, sizes and colors loaded there.
 */
package com.ixrivel.travel.plan;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.widget.calendar.vertical.CalendarPickerView;
import com.ixrivel.widget.calendar.vertical.CalendarRowView;

import elmevan.util.SyncOnClickListener;
import elmevan.util.TimeUtils;
import elmevan.util.ViewTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 往返时间选择界面
 * 
 */
public class RoundtripPhaseFragment extends PhaseFragment {
	
	/**
	 * Lower bound of the calendar; it is taken from the clock when there is no saved state and
	 * restored from the bundle otherwise.
	 */
	private long minDate;// Today's date.
	/**
	 * 0 means no start date is chosen; otherwise it holds the first selected date passed through
	 * TimeUtils.getTodayTimestamp.
	 */
	private long startDate;// selected start date.
	/**
	 * 0 means no end date is chosen; when set, it holds the last selected date, normalised the
	 * same way as startDate.
	 */
	private long endDate;// selected end date.
	private TextView txtStart,txtEnd;
	private CalendarRowView viewHeader;
	private CalendarPickerView viewCalendar;
	private int textSizeSmall;
	private int textColorDefault,textColorSelecting,textColorSelected;
	private String[] weekNames;
	private String tmplateStartTime,defaultTipStartTime,tmplateEndTime,defaultTipEndTime;
	/**
	 * Reused for every label: each use appends, adds a span, passes it to a TextView and then
	 * clears both text and spans, so the next label starts empty.
	 */
	private final SpannableStringBuilder builder = new SpannableStringBuilder();
	
	private final CalendarPickerView.OnDateSelectedListener dateSelectedListener = new CalendarPickerView.OnDateSelectedListener() {
		
		@Override
		public void onDateUnselected(Date date) {
		}
		
		@Override
		public void onDateSelected(Date date) {
			// Rereads the whole selection instead of using the date argument, so in range mode the
			// first and last entries become start and end; with three selected days, start comes
			// from dates[0] and end from dates[2].
			List<Date> dates = viewCalendar.getSelectedDates();
			int size = dates == null ? 0 : dates.size();
			
			if (dates != null && size > 1) {
				startDate = TimeUtils.getTodayTimestamp(dates.get(0).getTime());
				endDate = TimeUtils.getTodayTimestamp(dates.get(size - 1).getTime());
			}else if(dates != null && size == 1){
				startDate = TimeUtils.getTodayTimestamp(dates.get(0).getTime());
				endDate = 0L;
			}else{
				startDate = 0L;
				endDate = 0L;
			}
			
			updateTime();
		}
	};
	
	private final CalendarPickerView.OnInvalidDateSelectedListener invalidDateSelectedListener = new CalendarPickerView.OnInvalidDateSelectedListener() {
		@Override
		public void onInvalidDateSelected(Date date) {
			// Dates outside the min to six-month window only show a toast and leave the current
			// fields unchanged.
			showToast(R.string.err_choose_time,Toast.LENGTH_SHORT);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources res = getResources();

		tmplateStartTime = getString(R.string.plan_phase_round_trip_start_time_tmplate);
		defaultTipStartTime = getString(R.string.plan_phase_round_trip_start_time_tip);
		tmplateEndTime = getString(R.string.plan_phase_round_trip_end_time_tmplate);
		defaultTipEndTime = getString(R.string.plan_phase_round_trip_end_time_tip);

		textSizeSmall = res.getDimensionPixelSize(R.dimen.text_small);
		textColorDefault = res.getColor(R.color.text_grey_dark);
		textColorSelecting = res.getColor(R.color.main);
		textColorSelected = res.getColor(R.color.text_black);
		weekNames = res.getStringArray(R.array.weeks_style_simple);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.plan_phase_round_trip, container, false);
		
		updateHostActivity();
		
		txtStart = (TextView) root.findViewById(R.id.starttime);
		txtEnd = (TextView) root.findViewById(R.id.endtime);
		viewHeader = (CalendarRowView) root.findViewById(R.id.header);
		viewCalendar = (CalendarPickerView) root.findViewById(R.id.calendar_view);
		viewCalendar.setSelector(new ColorDrawable(Color.TRANSPARENT));
		viewCalendar.setDisplayLunarYear(true);
		viewCalendar.setOnDateSelectedListener(dateSelectedListener);
		viewCalendar.setOnInvalidDateSelectedListener(invalidDateSelectedListener);
		
		// Child i of the header row gets weekNames[i], so the header needs at least as many
		// children as the array has entries.
		for(int i=0;i<weekNames.length;i++){
			TextView txt = (TextView) viewHeader.getChildAt(i);
			txt.setText(weekNames[i]);
		}
		
		Calendar endYear = Calendar.getInstance();
		// Upper bound of the calendar: six months after the current time, worked out again on each
		// view creation.
		endYear.add(Calendar.MONTH, 6);
		
		if(savedInstanceState == null){
			minDate = TimeUtils.getTodayTimestamp(System.currentTimeMillis());
			viewCalendar.init(new Date(minDate),endYear.getTime()).inMode(CalendarPickerView.SelectionMode.RANGE);
		}else{
			// The keys param1 to param3 must match the ones written in onSaveInstanceState.
			minDate = savedInstanceState.getLong("param1");
			startDate = savedInstanceState.getLong("param2");
			endDate = savedInstanceState.getLong("param3");
			
			ArrayList<Date> selectedDates = new ArrayList<Date>();
			// Only positive values become selected dates, so a start-only selection comes back as
			// a single day, and with nothing chosen withSelectedDates is never called.
			if(startDate > 0L){
				selectedDates.add(new Date(startDate));
			}
			if(endDate > 0L){
				selectedDates.add(new Date(endDate));
			}
			CalendarPickerView.FluentInitializer initializer = viewCalendar.init(new Date(minDate),endYear.getTime()).inMode(CalendarPickerView.SelectionMode.RANGE);
			if(selectedDates.size() >0){
				initializer.withSelectedDates(selectedDates);
			}
		}
		
		// Draws the labels from the fresh or restored fields before the view is returned.
		updateTime();
		
		return root;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putLong("param1", minDate);
		outState.putLong("param2", startDate);
		outState.putLong("param3", endDate);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Sets up the shared host chrome for this step: title shown, search and skip hidden with their
	 * listeners removed, and the action button shown as "next" and wired to onHostClickListener.
	 * Phase indicators 1 and 2 are shown and 3 is hidden.
	 */
	void updateHostActivity(){
		PlanActivity host = getPlanActivity();
		if(host != null){
			
			ViewTools.setViewVisibility(host.barTitle, View.VISIBLE);
			ViewTools.setViewVisibility(host.txtTitle, View.VISIBLE);
			ViewTools.setViewVisibility(host.txtSubTitle, View.GONE);
			
			ViewTools.setViewVisibility(host.btnSearch, View.GONE);
			host.btnSearch.setOnClickListener(null);
			
			ViewTools.setViewVisibility(host.btnSkip, View.GONE);
			host.btnSkip.setOnClickListener(null);
			
			ViewTools.setViewVisibility(host.btnAction, View.VISIBLE);
			host.btnAction.setOnClickListener(onHostClickListener);
			host.btnAction.setText(R.string.plan_action_next);
			
			ViewTools.setViewVisibility(host.barPhase, View.VISIBLE);
			ViewTools.setViewVisibility(host.viewPhase1, View.VISIBLE);
			ViewTools.setViewVisibility(host.viewPhase2, View.VISIBLE);
			ViewTools.setViewVisibility(host.viewPhase3, View.GONE);
			host.setPhaseName(R.string.plan_select_roundtrip_date,R.id.phase_2);
		}
	}
	
	/**
	 * Picks one of three label states from the fields: nothing chosen shows both tips; start only
	 * shows the start date and the end tip; both chosen shows both dates. An end date without a
	 * start matches no branch and leaves the labels as they are. In each label the "$1"
	 * placeholder is replaced, and a span from index 4 to the end sets the small size and a color,
	 * so the first four characters keep the TextView's own style.
	 */
	private void updateTime(){
		
		if(startDate == 0L && endDate == 0L){
			
			// Start time section.
			builder.append(tmplateStartTime.replace("$1", defaultTipStartTime));
			
			// AbsoluteSizeSpan only changes size, so each anonymous subclass also sets the paint
			// color when the text is drawn.
			AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(textSizeSmall){
				public void updateDrawState(android.text.TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(textColorSelecting);
				};
			};
			// The start tip uses the "selecting" color to show that the start date is what the
			// user should pick next.
			builder.setSpan(span1, 4, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			txtStart.setText(builder);
			builder.clear();
			builder.clearSpans();
			
			// End time section.
			builder.append(tmplateEndTime.replace("$1", defaultTipEndTime));
			
			AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(textSizeSmall){
				public void updateDrawState(android.text.TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(textColorDefault);
				};
			};
			builder.setSpan(span2, 4, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			txtEnd.setText(builder);
			builder.clear();
			builder.clearSpans();
			
		}else if(startDate > 0L && endDate == 0L){
			
			// Start time section.
			String startDateStr = App.YYYY_MM_DD_FORMAT.format(new Date(startDate));
			builder.append(tmplateStartTime.replace("$1", startDateStr));
			
			AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(textSizeSmall){
				public void updateDrawState(android.text.TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(textColorSelected);
				};
			};
			builder.setSpan(span1, 4, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			txtStart.setText(builder);
			builder.clear();
			builder.clearSpans();
			
			// End time section.
			builder.append(tmplateEndTime.replace("$1", defaultTipEndTime));
			
			AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(textSizeSmall){
				public void updateDrawState(android.text.TextPaint ds) {
					super.updateDrawState(ds);
					// With a start chosen, the highlight moves to the end tip as the next field to
					// fill.
					ds.setColor(textColorSelecting);
				};
			};
			builder.setSpan(span2, 4, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			txtEnd.setText(builder);
			builder.clear();
			builder.clearSpans();
			
		}else if(startDate > 0L && endDate > 0L){
			
			// Start time section.
			String startDateStr = App.YYYY_MM_DD_FORMAT.format(new Date(startDate));
			builder.append(tmplateStartTime.replace("$1", startDateStr));
			
			AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(textSizeSmall){
				public void updateDrawState(android.text.TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(textColorSelected);
				};
			};
			builder.setSpan(span1, 4, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			txtStart.setText(builder);
			builder.clear();
			builder.clearSpans();
			
			// End time section.
			String endDateStr = App.YYYY_MM_DD_FORMAT.format(new Date(endDate));
			builder.append(tmplateEndTime.replace("$1", endDateStr));
			
			AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(textSizeSmall){
				public void updateDrawState(android.text.TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(textColorSelected);
				};
			};
			builder.setSpan(span2, 4, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			txtEnd.setText(builder);
			// Only this branch clears the end label's background.
			txtEnd.setBackgroundColor(Color.TRANSPARENT);
			builder.clear();
			builder.clearSpans();
			
		}
	}
	
	/**
	 * Wrapped in SyncOnClickListener, with handleEvent doing the work.
	 */
	private final View.OnClickListener onHostClickListener = new SyncOnClickListener() {
		@Override
		public void handleEvent(View v) {
			PlanActivity host = getPlanActivity();
			if(host != null){
				// The start is checked before the end, so a blank range reports the missing start
				// first.
				if(startDate == 0L){
					showToast(R.string.err_choose_time_start_tip,Toast.LENGTH_SHORT);
					return;
				}
				if(endDate == 0L){
					showToast(R.string.err_choose_no_end_time_tip, Toast.LENGTH_SHORT);
					return;
				}
				// The range is copied to the host before the phase switch, so the next phase can
				// read departDate and backDate.
				host.departDate = startDate;
				host.backDate = endDate;
				host.setPhase(7);
				
				// The statistics event is sent only after both checks pass, with viewType and the
				// pair {startDate, endDate}, and is submitted as a background task.
				StatisticsBuilder statisticsBuilder = StatisticsBuilder
						.getIntstance()
						.planRoundtripDateSelectResult(
								host.getApplicationContext(), viewType,
								new long[] { startDate, endDate });
				StatisticsBackstageExecutor.submitBackstageTask(statisticsBuilder);
			}
		}
	};
}
