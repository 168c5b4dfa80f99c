/*
 * Shows a vertical calendar for choosing a date range from today to one year ahead, and returns it
 * to the caller as millisecond extras param1 and param2. A range passed in with both ends positive
 * is shown as already selected. As soon as more than one date is selected, the first and last
 * selected dates are returned with RESULT_OK and the screen finishes. Picking a date outside the
 * allowed span shows an error toast.
 */
package com.ixrivel.travel.first.guide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.travel.R;
import com.ixrivel.widget.calendar.vertical.CalendarCellDecorator;
import com.ixrivel.widget.calendar.vertical.CalendarCellView;
import com.ixrivel.widget.calendar.vertical.CalendarPickerView;
import com.ixrivel.widget.calendar.vertical.CalendarRowView;

import elmevan.system.BaseActivity;
import elmevan.util.TimeUtils;
import elmevan.widget.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SelectCalenderActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Started for a result; the caller gets reqCode back in onActivityResult along with the chosen
	 * range.
	 */
	public static void start(Activity context, String title, long startTime, long endTime, int reqCode) {
		Intent intent = new Intent(context, SelectCalenderActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("param1", startTime);
		intent.putExtra("param2", endTime);
		context.startActivityForResult(intent, reqCode);
	}

	private TitleBar barTitle;
	private CalendarRowView viewHeader;
	private CalendarPickerView viewCalendar;
	/**
	 * Assigned in order to the seven header cells, offset 0 to 6.
	 */
	private String[] weekNames = { "日", "一", "二", "三", "四", "五", "六" };
	private long startTime, endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_calender);
		barTitle = (TitleBar) findViewById(R.id.title_bar);
		barTitle.getLeftImageView().setOnClickListener(this);
		viewHeader = (CalendarRowView) findViewById(R.id.header);
		viewCalendar = (CalendarPickerView) findViewById(R.id.calendar_view);
		@SuppressWarnings("deprecation")
		ColorDrawable selector = new ColorDrawable(android.graphics.Color.TRANSPARENT);
		viewCalendar.setSelector(selector);
		initHeader();
		barTitle.getTitleView().setText(getIntent().getStringExtra("title"));
		// Saved state, if any, overrides the intent extras; both hold the range passed in, not
		// taps made on the calendar.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			startTime = intent.getLongExtra("param1", 0L);
			endTime = intent.getLongExtra("param2", 0L);
		} else {
			startTime = savedInstanceState.getLong("param1");
			endTime = savedInstanceState.getLong("param2");
		}
		Calendar startYear = Calendar.getInstance();
		Calendar endYear = Calendar.getInstance();
		endYear.add(Calendar.YEAR, 1);
		// Earlier selections are restored only when both ends are positive, and the dates must lie
		// inside the now-to-one-year window given to init.
		if (startTime > 0L && endTime > 0L) {
			ArrayList<Date> selectedDates = new ArrayList<Date>();
			selectedDates.add(new Date(startTime));
			selectedDates.add(new Date(endTime));
			viewCalendar.init(startYear.getTime(), endYear.getTime(), null).inMode(CalendarPickerView.SelectionMode.RANGE).withSelectedDates(selectedDates);
		} else {
			viewCalendar.init(startYear.getTime(), endYear.getTime(), null).inMode(CalendarPickerView.SelectionMode.RANGE);
		}
		viewCalendar.setOnDateSelectedListener(dateSelectedListener);
		viewCalendar.setOnInvalidDateSelectedListener(invalidDateSelectedListener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putLong("param1", startTime);
		outState.putLong("param2", endTime);
		super.onSaveInstanceState(outState);
	}

	private void initHeader() {
		// Assumes the header row has at least seven TextView children.
		for (int offset = 0; offset < 7; offset++) {
			TextView textView = (TextView) viewHeader.getChildAt(offset);
			textView.setText(weekNames[offset]);
		}
	}

	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		if (view == barTitle.getLeftImageView()) {
			finish();
		}
	}

	public class DecoratorImpl implements CalendarCellDecorator {

		@Override
		public void decorate(CalendarCellView cellView, Date date) {
			long today = TimeUtils.getTodayTimestamp(System.currentTimeMillis());
			long current = date.getTime();
			// Labels a cell only when its date equals today's timestamp exactly, as computed by
			// TimeUtils.getTodayTimestamp from the current time.
			if (current - today == 0) {
				cellView.setText("今天");
			}
		}
	}

	private final CalendarPickerView.OnDateSelectedListener dateSelectedListener = new CalendarPickerView.OnDateSelectedListener() {

		@Override
		public void onDateUnselected(Date date) {
		}

		@Override
		public void onDateSelected(Date date) {
			List<Date> dates = viewCalendar.getSelectedDates();
			// In range mode one tap gives a single date; once a second tap makes the list longer
			// than one, its first and last entries are returned as the range ends.
			if (dates != null && dates.size() > 1) {
				int size = dates.size();
				Intent intent = new Intent();
				intent.putExtra("param1", dates.get(0).getTime());
				intent.putExtra("param2", dates.get(size - 1).getTime());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	};

	private final CalendarPickerView.OnInvalidDateSelectedListener invalidDateSelectedListener = new CalendarPickerView.OnInvalidDateSelectedListener() {

		@Override
		public void onInvalidDateSelected(Date date) {
			showToast(R.string.err_choose_time, Toast.LENGTH_SHORT);
		}
	};
}
