/*
 * Edits a journey's title, departure city and start and end dates, then submits the journey to the
 * server. The Edit received as the "data" extra is the shared state: the date listener, the city
 * selector result and save all write into it, and onSaveInstanceState keeps it across recreation.
 * Dates are picked in a MaterialCalendarView shown inside a CenterLayerView overlay, and a flag
 * records which of the two dates is being picked. save sends the request asynchronously; its
 * callbacks only post message codes, which handleMessage turns into a toast, a finished result or
 * the token-invalid login flow.
 */
package com.ixrivel.travel.journey.edit;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.filter.SingleChoose;
import com.ixrivel.filter.SingleSelectorActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.account.center.customization.CustomizationJourneyActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.drawable.BorderDrawable;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.Tools;
import elmevan.widget.layer.CenterLayerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class EditJourneySaveActivity extends BaseActivity implements View.OnClickListener {

	private View btnBack;
	private View btnOk;
	private Button btnSelectCity;
	private Button btnStartDate;
	private Button btnEndDate;
	private EditText edtTitle;
	private TextView txtStartWeek;
	private TextView txtEndWeek;
	private CenterLayerView layerDatePicker;
	private MaterialCalendarView viewCalendar;

	/**
	 * Carried alongside data under the "value" key through the intent and saved instance state.
	 */
	private Edit original;
	private Edit data;
	/**
	 * Is -1 when the intent has no "type" extra; 0 makes save store the returned lineId in
	 * data.id, and 1 makes it send data.originalId with the request.
	 */
	private int dataType;
	private ArrayList<DefaultItemData> cities;
	private SimpleDateFormat formatterDate;
	private String[] weeks;
	private final int REQUEST_CODE_SELECT_DEPART = 1;
	/**
	 * Set by the start or end button before the overlay opens, so the single date listener knows
	 * whether to write data.start or data.end.
	 */
	private boolean isPickStartDate;
	
	/**
	 * Writes the tapped day into data.start or data.end, reusing an existing Date if there is one,
	 * updates the button text and weekday label, then closes the overlay. The weekday index is
	 * DAY_OF_WEEK minus one, so Sunday (1) maps to weeks[0] and Saturday (7) to weeks[6].
	 */
	private final OnDateSelectedListener dataChangedListener = new OnDateSelectedListener() {
		@Override
		public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
			Calendar calendar = date.getCalendar();
			if (isPickStartDate) {
				if (data.start == null) data.start = new Date(calendar.getTimeInMillis());
				else data.start.setTime(calendar.getTimeInMillis());
				btnStartDate.setText(formatterDate.format(data.start));
				txtStartWeek.setText(weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
			} else {
				if (data.end == null) data.end = new Date(calendar.getTimeInMillis());
				else data.end.setTime(calendar.getTimeInMillis());
				btnEndDate.setText(formatterDate.format(data.end));
				txtEndWeek.setText(weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
			}
			hideLayer(layerDatePicker);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_journey_save);

		initLoading();
		// Must run before the fields are filled below, because it creates formatterDate and weeks,
		// which the date labels use.
		initDatePicker();

		Resources res = getResources();
		// May be null or empty, in which case tapping the city button opens no selector.
		this.cities = DefaultItemData.getCache("cond_fromcity");

		int paddingDefault = res.getDimensionPixelSize(R.dimen.padding_default);

		// Draws only one border side, inset by the default padding at both ends; the same drawable
		// instance backs both weekday labels.
		BorderDrawable drawableWeek = new BorderDrawable();
		drawableWeek.setDraw(true, false, false, false);
		drawableWeek.setMaringLeft(paddingDefault, paddingDefault);
		drawableWeek.setColor(res.getColor(R.color.divider));

		this.btnBack = findViewById(R.id.back);
		this.btnBack.setOnClickListener(this);

		this.btnOk = findViewById(R.id.ok);
		this.btnOk.setOnClickListener(this);

		this.edtTitle = (EditText) findViewById(R.id.input1);
		this.btnSelectCity = (Button) findViewById(R.id.input2);
		this.btnSelectCity.setOnClickListener(this);
		this.btnStartDate = (Button) findViewById(R.id.start);
		this.btnStartDate.setOnClickListener(this);
		this.txtStartWeek = (TextView) findViewById(R.id.start_week);
		this.txtStartWeek.setBackgroundDrawable(drawableWeek);
		this.btnEndDate = (Button) findViewById(R.id.end);
		this.btnEndDate.setOnClickListener(this);
		this.txtEndWeek = (TextView) findViewById(R.id.end_week);
		this.txtEndWeek.setBackgroundDrawable(drawableWeek);

		// A fresh start reads the intent extras; a recreated activity reads the values that
		// onSaveInstanceState stored under the same keys.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			this.data = intent.getParcelableExtra("data");
			this.original = intent.getParcelableExtra("value");
			this.dataType = intent.getIntExtra("type", -1);
		} else {
			this.data = savedInstanceState.getParcelable("data");
			this.original = savedInstanceState.getParcelable("value");
			this.dataType = savedInstanceState.getInt("type");
		}

		// Without an Edit there is nothing to show or save, so the screen closes at once.
		if (this.data == null) {
			finish();
		} else {
			if (!TextUtils.isEmpty(this.data.title)) this.edtTitle.setText(this.data.title);
			if (!TextUtils.isEmpty(this.data.departCityName)) this.btnSelectCity.setText(data.departCityName);

			// One Calendar is reused for both dates only to find each date's weekday.
			Calendar calendar = Calendar.getInstance(App.LOCALE);
			if (this.data.start != null) {
				calendar.setTime(this.data.start);
				this.btnStartDate.setText(formatterDate.format(this.data.start));
				this.txtStartWeek.setText(weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
			}
			if (this.data.end != null) {
				calendar.setTime(this.data.end);
				this.btnEndDate.setText(formatterDate.format(this.data.end));
				this.txtEndWeek.setText(weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("data", data);
		outState.putParcelable("value", original);
		outState.putInt("type", dataType);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open date overlay. Otherwise it returns the current data, with a
		// blank title stored as null, under RESULT_CANCELED, so the caller still receives the
		// unsaved edits.
		if (layerDatePicker.isShown()) {
			hideLayer(layerDatePicker);
		} else {
			String title = this.edtTitle.getText().toString().trim();
			data.title = TextUtils.isEmpty(title) ? null : title;
			Intent intent = new Intent();
			intent.putExtra("data", data);
			setResult(RESULT_CANCELED, intent);
			super.onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The parameter data is the result intent and shadows the field, so the Edit is reached
		// through this.data. Only a positive id replaces the departure city.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SELECT_DEPART) {
			DefaultItemData input = data.getParcelableExtra("result");
			int id = Integer.parseInt(input.getDataId());
			String name = input.getText();
			if (id > 0) {
				this.data.departCityId = id;
				this.data.departCityName = name;
				this.btnSelectCity.setText(name);
			}
		}
	}

	/**
	 * Builds the overlay once: the calendar is the screen width minus the layer padding, weeks
	 * start on Monday, the earliest date is today, and the layer stays hidden over the whole
	 * content until showLayer is called.
	 */
	private void initDatePicker() {
		Resources res = getResources();
		this.weeks = res.getStringArray(R.array.week);
		this.formatterDate = new SimpleDateFormat(res.getString(R.string.edit_journey_save_date_template), App.LOCALE);
		
		int width = res.getDisplayMetrics().widthPixels - res.getDimensionPixelSize(R.dimen.center_layer_target_horizontal_padding);
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;

		this.viewCalendar = new MaterialCalendarView(this);
		this.viewCalendar.setBackgroundResource(R.drawable.round_rect_white_bg);
		this.viewCalendar.setSelectionColor(res.getColor(R.color.background));
		this.viewCalendar.state().edit().setFirstDayOfWeek(Calendar.MONDAY).commit();
		this.viewCalendar.state().edit().setMinimumDate(Calendar.getInstance(App.LOCALE)).commit();
		this.viewCalendar.setOnDateChangedListener(dataChangedListener);

		this.layerDatePicker = new CenterLayerView(this);
		this.layerDatePicker.setBackgroundResource(R.color.transparent_black_50p);
		this.layerDatePicker.setAnimations(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_in), AnimationUtils
				.loadAnimation(getApplicationContext(), R.anim.bottom_out));
		this.layerDatePicker.setPlayAnimation(true);
		this.layerDatePicker.setVisibility(View.GONE);
		this.layerDatePicker.setTargetView(this.viewCalendar, width, height);
		addContentView(this.layerDatePicker,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Checks run in order: a non-empty title, then network, then login, which opens LoginActivity
	 * instead of saving. A request is sent only when toSubmitJSONString yields non-empty JSON.
	 */
	private void save() {
		hideSoftKeyboard(this.edtTitle.getWindowToken());

		String title = this.edtTitle.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			showToast(R.string.err_title_empty, Toast.LENGTH_SHORT);
		} else if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
		} else if (App.SELF == null) {
			showToast(R.string.please_login, Toast.LENGTH_SHORT);
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		} else {
			this.data.title = title;
			String jsonData = this.data.toSubmitJSONString();
			if (!TextUtils.isEmpty(jsonData)) {
				showLoading();
				// originalId is passed only when dataType is 1; for any other type the id argument
				// is null.
				this.req = HTTP.modifyJourney(App.SELF.getToken(), jsonData, dataType == 1 ? this.data.originalId : null);
				// The callbacks touch no views. They post codes 1 (saved), 0 (toast text in obj)
				// or -1 (token invalid) to handler, and then clear req.
				NBSOkHttp2Instrumentation.newCall(App.http, req.request).enqueue(new JsonHttpResponse() {
					@Override
					protected void onComplete(Object dataObject) {
						String jsonString = dataObject.toString();
						ELog.i(jsonString);
						JSONObject json;
						try {
							// For type 0 the response must be a JSONObject carrying lineId, which
							// becomes data.id; a failed cast or read falls to the catch and posts
							// code 0 with err_obtain_data.
							if (dataType == 0) {
								json = (JSONObject)dataObject;
								int id = Tools.getInt(json, "lineId");
								data.id = id;
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							ELog.e(e);
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
						}
						req = null;
					}
					
					@Override
					protected void onError(int code, String msg, Exception e) {
						ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
						// 10: token invalid; -99998: no message is shown
						if (code == 10) {
							handler.sendEmptyMessage(-1);
						} else if (code != -99998) {
							handler.sendMessage(handler.obtainMessage(0, msg));
						}
						req = null;
					}
				});
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		dismissLoading();
		if (msg.what == 0) {
			showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
		} else if (msg.what == 1) {
			setResult(RESULT_OK);
			finish();
			CustomizationJourneyActivity.start(this, 0);
		}else if(msg.what == -1){
			LoginActivity.handleTokenInvalid();
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		if (view == this.btnBack) {
			onBackPressed();
		} else if (view == this.btnOk) {
			save();
		} else if (view == this.btnSelectCity) {
			hideSoftKeyboard(this.edtTitle.getWindowToken());
			// The current departure city id is preselected as a string, so an unset id of 0
			// preselects "0".
			if (this.cities != null && !this.cities.isEmpty()) {
				SingleChoose condition = new SingleChoose();
				condition.setListData(this.cities);
				condition.setSelected(String.valueOf(data.departCityId));
				SingleSelectorActivity.start(this, getResources().getString(R.string.journey_depart_city), condition, REQUEST_CODE_SELECT_DEPART);
			}
		} else if (view == this.btnStartDate) {
			hideSoftKeyboard(this.edtTitle.getWindowToken());
			
			// Start bounds: the earliest date is today, and the latest is the end date when one is
			// set, so the start cannot fall after the end.
			isPickStartDate = true;
			if (data.start != null) viewCalendar.setSelectedDate(data.start);
			viewCalendar.state().edit().setMinimumDate(Calendar.getInstance(App.LOCALE)).commit();
			if (data.end != null) viewCalendar.state().edit().setMaximumDate(data.end).commit();
			
			showLayer(layerDatePicker);
		} else if (view == this.btnEndDate) {
			hideSoftKeyboard(this.edtTitle.getWindowToken());
			
			isPickStartDate = false;
			// End bounds: the earliest date is the start date, or today if none is set. The latest
			// is 200 years ahead, which replaces any limit the start picker left on the shared
			// calendar.
			if (data.start == null) viewCalendar.state().edit().setMinimumDate(Calendar.getInstance(App.LOCALE)).commit();
			else viewCalendar.state().edit().setMinimumDate(data.start).commit();
			if (data.end != null) viewCalendar.setSelectedDate(data.end);
			Calendar max = Calendar.getInstance(App.LOCALE);
			max.add(Calendar.YEAR, 200);
			viewCalendar.state().edit().setMaximumDate(max).commit();
			
			showLayer(layerDatePicker);
		}
	}
}
