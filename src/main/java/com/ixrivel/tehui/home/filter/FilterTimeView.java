/*
 * Lets the user pick a start and an end date for a filter through a date picker dialog. Tapping
 * either text field records in flag which bound is being edited and opens a dialog seeded from
 * startCal or endCal. The dialog's callback checks the picked day against today and against the
 * other bound, then updates the text, the string field and the calendar together. setTimes seeds
 * all three from outside, with "0" meaning no date, and the getters return the stored strings.
 */
package com.ixrivel.tehui.home.filter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.system.BaseActivity;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * 选择时间筛选
 */
public class FilterTimeView extends LinearLayout
{

	/**
	 * Initial dates for the two dialogs; they start at now and move only when setTimes parses a
	 * value or a pick is accepted.
	 */
	private Calendar startCal = Calendar.getInstance();
	private Calendar endCal = Calendar.getInstance();
	/**
	 * Strings returned by the getters; they stay null until set, and can hold "0" as passed to
	 * setTimes.
	 */
	private String startTime = null;
	private String endTime   = null;

	private TextView txtStartTime;
	private TextView txtEndTime;
	/**
	 * Both fields share this listener, so it tells them apart by identity and sets flag before
	 * opening the dialog, because the date callback reads flag to know which bound it edits.
	 */
	private final View.OnClickListener innerClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			NBSEventTraceEngine.onClickEventEnter(v, this);
			if (v == txtStartTime)
			{
				flag = 1;
				openCalenderDialog(startCal);
			}
			else if (v == txtEndTime)
			{
				flag = 2;
				openCalenderDialog(endCal);
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	public FilterTimeView(Context context)
	{
		this(context, null);
	}

	public FilterTimeView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public FilterTimeView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.home_filter_time, this, true);

		txtStartTime = (TextView) findViewById(R.id.left_time);
		txtEndTime = (TextView) findViewById(R.id.right_time);

		txtStartTime.setOnClickListener(innerClickListener);
		txtEndTime.setOnClickListener(innerClickListener);
	}

	/**
	 * Kept so the Back key can cancel the dialog that is open; each open replaces it with a new
	 * one.
	 */
	private DatePickerDialog dialog;
	/**
	 * 0 表示没有点击任何一个按钮; 1 表示选择的是开始时间; 2 表示选择的是结束时间
	 */
	private int flag = 1;
	DatePicker.OnDateChangedListener list = new DatePicker.OnDateChangedListener() 
	{
		
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
		{
			
		}
	};

	/**
	 * Opens a new dialog on the given calendar's day; Calendar.MONTH is zero-based, which is what
	 * DatePickerDialog expects, so no offset is applied here.
	 */
	private void openCalenderDialog(Calendar calendar)
	{
		dialog = new DatePickerDialog(getContext(), //
				dateListener, //
				calendar.get(Calendar.YEAR), //
				calendar.get(Calendar.MONTH), //
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * Seeds the view from saved filter values; "0" stands for an unset bound and is shown as empty
	 * text.
	 */
	public void setTimes(String startTime, String endTime)
	{
		// Nothing changes when both values are empty or both are "0", so earlier picks survive
		// such a call.
		if (TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime))
		{
			return;
		}
		
		if ("0".equals(startTime)&&"0".equals(endTime))
		{
			return;
		}

		txtStartTime.setText("0".equals(startTime) ? null : startTime);
		txtEndTime.setText("0".equals(endTime) ? null : endTime);
		// The raw values are kept, so a getter can return "0" after this call.
		this.startTime = startTime;
		this.endTime = endTime;

		// The calendars are reset to now first, so a bound given as empty or "0" opens its dialog
		// on today.
		startCal = Calendar.getInstance();
		endCal = Calendar.getInstance();

		// Both parses share one try, so a start string that fails to parse also leaves endCal at
		// now.
		try
		{
			if (!TextUtils.isEmpty(startTime)&&!"0".equals(startTime))
			{
				startCal.setTimeInMillis(//
						App.YYYY_MM_DD_FORMAT.parse(startTime).getTime());
			}
			if (!TextUtils.isEmpty(endTime)&&!"0".equals(endTime))
			{
				endCal.setTimeInMillis(//
						App.YYYY_MM_DD_FORMAT.parse(endTime).getTime());
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
	}

	private void closeCalenderDialog()
	{
		// Does nothing if no dialog has been opened yet.
		if (dialog != null)
		{
			dialog.cancel();
		}
	}

	public String getStartTime()
	{
		return startTime;
	}

	public String getEndTime()
	{
		return endTime;
	}

	/**
	 * Runs when a dialog's date is confirmed; flag decides whether the pick applies to the start
	 * or to the end.
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener()
	{

		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth)
		{
			Context context = getContext();
			// Picks are applied only while hosted in a BaseActivity that is not finishing;
			// otherwise the choice is dropped.
			if (context instanceof BaseActivity)
			{
				context = (BaseActivity) context;
			}
			else
			{
				context = null;
			}
			if (context != null && !((BaseActivity) context).isFinishing())
			{
				// DatePicker months are zero-based, so month 2 becomes "3" and then "03"; single
				// digits get a leading zero, so day 5 becomes "05".
				String mon = String.valueOf(month + 1);
				String day = String.valueOf(dayOfMonth);
				if (mon.length() == 1)
				{
					mon = "0" + mon;
				}
				if (day.length() == 1)
				{
					day = "0" + day;
				}
				String timeStr = new StringBuilder().append(year).append("-") //
						.append(mon).append("-") //
						.append(day)//
						.toString();

				try
				{
					Calendar cu = Calendar.getInstance();
					// Today is rebuilt from year, month and day only and parsed with the same
					// format as the pick, so the comparison is per day and picking today itself
					// passes the check below.
					long current = App.YYYY_MM_DD_FORMAT.parse(cu.get(Calendar.YEAR) + "-" + (cu.get(Calendar.MONTH) + 1) + "-" + cu.get(Calendar.DAY_OF_MONTH)).getTime();
					if (flag == 1)
					{
						long start = App.YYYY_MM_DD_FORMAT.parse((timeStr)).getTime();
						// A start before today is refused with a toast and nothing is stored.
						if (start<current)
						{
							BaseActivity.showToast(context, R.string.err_choose_time_start_tip1, Toast.LENGTH_SHORT);
							return;
						}
						// With no end set, the start is accepted as is; otherwise it must not be
						// after the end, and equal days are allowed.
						if (TextUtils.isEmpty(endTime) || "0".equals(endTime))
						{
							flag = 0;
							txtStartTime.setText(new StringBuilder().append(year).append("-") //
									.append(mon).append("-") //
									.append(day)//
									.toString());
							startTime = txtStartTime.getText().toString();
							startCal.setTimeInMillis(//
									App.YYYY_MM_DD_FORMAT.parse((timeStr)).getTime());
						}
						else
						{
							// endTime is parsed here, so an end that is set but cannot be parsed
							// lands in the catch and the pick is dropped.
							long end = App.YYYY_MM_DD_FORMAT.parse(endTime).getTime();
							if (end >= start)
							{
								flag = 0;
								txtStartTime.setText(timeStr);
								startTime = txtStartTime.getText().toString();
								startCal.setTimeInMillis(//
										App.YYYY_MM_DD_FORMAT.parse((timeStr)).getTime());
							}
							else
							{
								BaseActivity.showToast(context, R.string.err_choose_time_start_tip1, Toast.LENGTH_SHORT);
								return;
							}
						}
					}
					else if (flag == 2)
					{
						// An end before today is refused the same way as a start.
						Date d2 = App.YYYY_MM_DD_FORMAT.parse((timeStr));
						long end = d2.getTime();
						if (end<current)
						{
							BaseActivity.showToast(context, R.string.err_choose_time_end_tip, Toast.LENGTH_SHORT);
							return;
						}
						// This branch checks the start field's shown text rather than startTime;
						// when a start is present, the end must fall on or after it.
						if (TextUtils.isEmpty(txtStartTime.getText().toString()))
						{
							flag = 0;
							txtEndTime.setText(timeStr);
							endTime = txtEndTime.getText().toString();
							endCal.setTimeInMillis(App.YYYY_MM_DD_FORMAT.parse((timeStr)).getTime());
						}
						else
						{
							// flag is cleared before the comparison, so it is 0 even when this end
							// is refused.
							flag = 0;
							long start = App.YYYY_MM_DD_FORMAT.parse(startTime).getTime();
							if (d2.getTime() >= start)
							{
								txtEndTime.setText(timeStr);
								endTime = txtEndTime.getText().toString();
								endCal.setTimeInMillis(App.YYYY_MM_DD_FORMAT.parse((timeStr)).getTime());
							}
							else
							{
								BaseActivity.showToast(context, R.string.err_choose_time_end_tip, Toast.LENGTH_SHORT);
								return;
							}
						}
					}
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back cancels any open dialog and is consumed here; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			closeCalenderDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The watcher fires on every text change of the start field, both from setTimes and from
	 * accepted picks.
	 */
	public void addLeftTextChangedListener(TextWatcher textWatcher)
	{
		txtStartTime.addTextChangedListener(textWatcher);
	}

	/**
	 * The watcher fires on every text change of the end field, from setTimes and from accepted
	 * picks alike.
	 */
	public void addRightTextChangedListener(TextWatcher textWatcher)
	{
		txtEndTime.addTextChangedListener(textWatcher);
	}
}
