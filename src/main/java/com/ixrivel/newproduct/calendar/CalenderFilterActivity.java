/*
 * Shows a six-month single-date calendar of per-day prices for one product, with filter tags above
 * it, and opens the booking page for the chosen day. obtainData sends the current filter JSON to
 * the server; its callback refills filterData and priceData and posts message 1. handleMessage
 * then refreshes the header, hands the priced days to the date filter, labels cells with prices
 * and clears any selection. A tag tap in the header arrives through handle as a TehuiEvent with
 * action 4 and triggers another fetch. Tapping a priced day shows its price in a bottom bar; the
 * next button then builds the booking URL from that day's price id and passes the filters as a
 * cookie.
 */
package com.ixrivel.newproduct.calendar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.tehui.list.event.TehuiEvent;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.WebBrowserActivity;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.widget.calendar.vertical.CalendarPickerView;

import elmevan.event.HSZEventManager;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.TimeUtils;
import elmevan.util.ViewTools;
import elmevan.widget.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class CalenderFilterActivity extends BaseActivity implements HSZEventManager.HSZEventHandler{

	private String productId;
	private String bookUrl;
	
	private TitleBar barTitle;
	private FrameLayout btnFinish;
	private Button btnNextStep;

	private TextView txtPrice;
	private View containerMessagePrice;
	private CalenderHeaderView viewHeader;
	private CalendarPickerView viewCalendar;
	
	/**
	 * Keyed by each price's own time field from the server, while onDateSelected looks days up
	 * through TimeUtils.getTodayTimestamp, so both sides must agree on the same per-day timestamp.
	 */
	private final HashMap<Long, CalenderPrice> priceData = new HashMap<Long, CalenderPrice>();
	/**
	 * Filter groups from the last response; the header is given these objects, and filterJson
	 * reads each one's selected value.
	 */
	private final ArrayList<CalenderFilterData> filterData = new ArrayList<CalenderFilterData>();
	/**
	 * Day key of the chosen priced day, with 0 meaning none; reset to 0 whenever new prices
	 * arrive.
	 */
	private long selectedTime;
	
	private final CalendarPickerView.OnDateSelectedListener dateSelectedListener = new CalendarPickerView.OnDateSelectedListener() {
		
		@Override
		public void onDateUnselected(Date date) {
			
		}
		
		@Override
		public void onDateSelected(Date date) {
			// Normalises the tapped date to the same day key that priceData uses.
			long time = TimeUtils.getTodayTimestamp(date.getTime());
			CalenderPrice cacheData = priceData.get(time);
			// A day without a stored price changes nothing here apart from the redraw below.
			if(cacheData != null){
				// Tapping the day that is already chosen leaves the price text as it is.
				if(selectedTime == 0 || selectedTime != time){
					selectedTime = time;
					txtPrice.setText(getString(R.string.product_detail_calender_selected_template).replace("$1", String.valueOf(cacheData.price)));
					// Only on the first choice: the bottom margin grows from the title height set
					// in onCreate to the price bar height, so the bar does not cover the last
					// calendar rows.
					if(containerMessagePrice.getVisibility() == View.GONE){
						FrameLayout.LayoutParams layoutParmars = (FrameLayout.LayoutParams) viewCalendar.getLayoutParams();
						layoutParmars.bottomMargin = getResources().getDimensionPixelSize(R.dimen.product_detail_calender_bottom_height);
						viewCalendar.setLayoutParams(layoutParmars);
						
						ViewTools.setViewVisibility(containerMessagePrice, View.VISIBLE);
					}
				}
			}
			viewCalendar.validateAndUpdate();
		}
	};
	
	/**
	 * Decides which dates can be picked; handleMessage fills it with the priced days.
	 */
	private final DateSelectableFilterImpl validDateFilter = new DateSelectableFilterImpl();
	
	private final CalendarPickerView.OnInvalidDateSelectedListener invalidDateSelectedListener = new CalendarPickerView.OnInvalidDateSelectedListener() {
		
		@Override
		public void onInvalidDateSelected(Date date) {
			
		}
	};

	private View.OnClickListener clickListener = new SyncOnClickListener() {
		
		@Override
		public void handleEvent(View v) {
			// The back arrow and the close button both leave with RESULT_CANCELED through
			// onBackPressed.
			if(v == barTitle.getLeftImageView() || v == btnFinish){
				onBackPressed();
			}
			else if(v == btnNextStep){
				// With no App.SELF the user is sent to LoginActivity instead of booking.
				if(App.SELF == null){
					showToast(R.string.please_login, Toast.LENGTH_SHORT);
					startActivity(new Intent(getApplicationContext(), LoginActivity.class));
				}
				else {
					String url = buildBookUrl();
					// buildBookUrl returns null while no priced day is chosen, so the tap then
					// does nothing.
					if(!TextUtils.isEmpty(url)){
						// the chosen filter values are handed to the booking page as a cookie
						StringBuffer cookiesStr = new StringBuffer();
						// For example, a group named "month" with "May" selected gives the cookie
						// calendarFilter={"month":"May"}.
						cookiesStr.append("calendarFilter").append("=").append(filterJson());
						ArrayList<String> cookies = new ArrayList<String>();
						cookies.add(cookiesStr.toString());
						
						WebBrowserActivity.start(CalenderFilterActivity.this, getString(R.string.book_by_online), url, false, null, null, cookies);
					}
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.product_detail_calender_filter_activity);
		
		Resources res = this.getResources();
		this.initLoading();
		this.barTitle = (TitleBar) this.findViewById(R.id.title_bar);
		this.barTitle.getLeftImageView().setOnClickListener(clickListener);
		this.containerMessagePrice = this.findViewById(R.id.message_container);
		// The price bar stays hidden until a priced day is chosen.
		ViewTools.setViewVisibility(containerMessagePrice, View.GONE);
		this.txtPrice = (TextView) this.findViewById(R.id.price);
		this.btnNextStep = (Button) this.findViewById(R.id.next);
		this.btnNextStep.setOnClickListener(clickListener);
		this.btnFinish = (FrameLayout) this.findViewById(R.id.close);
		this.btnFinish.setOnClickListener(clickListener);
		
		this.viewHeader = new CalenderHeaderView(this);
		this.viewCalendar = (CalendarPickerView) this.findViewById(R.id.calendar_view);
		this.viewCalendar.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		this.viewCalendar.addHeaderView(viewHeader);
		FrameLayout.LayoutParams layoutParmars = (FrameLayout.LayoutParams) viewCalendar.getLayoutParams();
		// While the bar is hidden, the bottom margin only leaves room for a title-height strip.
		layoutParmars.bottomMargin = res.getDimensionPixelSize(R.dimen.title_height);
		this.viewCalendar.setLayoutParams(layoutParmars);
		this.viewCalendar.setOnDateSelectedListener(dateSelectedListener);
		this.viewCalendar.setOnInvalidDateSelectedListener(invalidDateSelectedListener);
		this.viewCalendar.setDateSelectableFilter(validDateFilter);
		
		// Dates from today up to six months ahead, one date at a time.
		Calendar startYear = Calendar.getInstance();
		Calendar endYear = Calendar.getInstance();
		endYear.add(Calendar.MONTH, 6);
		this.viewCalendar.init(startYear.getTime(), endYear.getTime(), null).inMode(CalendarPickerView.SelectionMode.SINGLE);
		
		// Registration lets handle receive the tag events; onDestroy removes it.
		BaseApplication.addEventHandler(this);
		
		// A fresh start reads the extras and fetches. A restore takes the ids, URL, selected
		// day and filters from the bundle and fetches again with those filters.
		if(savedInstanceState == null){
			Intent intent = this.getIntent();
			
			productId = intent.getStringExtra("id");
			bookUrl = intent.getStringExtra("url");
			
			this.showLoading();
			obtainData(null);
		}
		else {
			productId = savedInstanceState.getString("id");
			bookUrl = savedInstanceState.getString("url");
			selectedTime = savedInstanceState.getLong("param1");
			ArrayList<Parcelable> tmp = savedInstanceState.getParcelableArrayList("data");
			if(tmp != null){
				filterData.clear();
				for(int i = 0 ; i < tmp.size() ; i ++){
					filterData.add((CalenderFilterData)tmp.get(i));
				}
			}
			this.showLoading();
			obtainData(filterJson());
		}
	
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("id", productId);
		outState.putString("url", bookUrl);
		outState.putParcelableArrayList("data", filterData);
		outState.putLong("param1", selectedTime);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		BaseApplication.removeEventHandler(this);
		super.onDestroy();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Replies that arrive after the screen is destroyed are dropped.
		if(isDestroy()){
			return true;
		}
		// Every reply ends the loading indicator, whatever its code.
		this.dismissLoading();
		switch(msg.what){
		case -1:
			LoginActivity.handleTokenInvalid();
			break;
		case 0:
			if(msg.obj instanceof String)
				showToast((String) msg.obj, Toast.LENGTH_SHORT);
			break;
		// Only reached after a successful parse in onComplete.
		case 1:
			if(filterData == null || filterData.size() == 0){
				this.barTitle.getTitleView().setText(R.string.product_detail_calender_time_title);
			}
			this.viewHeader.update(filterData);
			
			// Gathers the priced day keys and a "$1"-templated price label for each day.
			ArrayList<Long> tmp = new ArrayList<Long>();
			Iterator<Map.Entry<Long, CalenderPrice>> iter = priceData.entrySet().iterator();
			HashMap<Long, String> extraData = new HashMap<Long, String>();
			Map.Entry<Long, CalenderPrice> entry;
			while(iter.hasNext()){
				entry = iter.next();
				tmp.add(entry.getKey());
				extraData.put(entry.getKey(), getString(R.string.index_product_price_template).replace("$1", String.valueOf(entry.getValue().price)));
			}
			// The old selection may not exist in the new data, so the selection, selectedTime and
			// price text are all cleared.
			this.viewCalendar.removeAllSelectedDate();
			this.selectedTime = 0;
			this.txtPrice.setText("");
			this.validDateFilter.addSlectectDateAll(tmp);
			
			this.viewCalendar.addCellTitleExtraString(extraData);
			this.viewCalendar.validateAndUpdate();
			
			break;
		}
		return true;
	}
	
	private String buildBookUrl(){
		if(this.selectedTime > 0){
			CalenderPrice price = this.priceData.get(this.selectedTime);
			if(price != null){
				StringBuffer str = new StringBuffer();
				// bookUrl is joined directly to "id=", so the passed URL must already end in its
				// query separator; "…/book?" with product 12 and price id 7 gives
				// "…/book?id=12&calendarid=7".
				str.append(this.bookUrl);
				str.append("id=").append(this.productId);
				str.append("&calendarid=").append(String.valueOf(price.id));
				ELog.e("url = " + str.toString());
				return str.toString();
			}
		}
		return null;
	}
	
	/**
	 * The current filter selection as the JSON the server and the booking page take. Filters with
	 * an empty selection are left out.
	 */
	private String filterJson(){
		JSONObject json = new JSONObject();
		try{
			// Groups "month"="May" and "people"="" give {"month":"May"}.
			for(int i = 0 ; i < filterData.size() ; i ++){
				CalenderFilterData cell = filterData.get(i);
				if(!TextUtils.isEmpty(cell.selected))
					json.put(cell.paramsName, cell.selected);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return json.toString();
	}
	
	private void obtainData(String json){
		// Without a network no request is made; the toast shows and loading stops.
		if(!App.PHONE.isNetworkAvailable()){
			this.showToast(R.string.err_network, Toast.LENGTH_SHORT);
			this.dismissLoading();
			return;
		}
		// json is null on a fresh start, so the first request carries no filters.
		req = HTTP.obtainTehuiDetailCalenderData(this.productId, json);
		
		App.http.newCall(req.request).enqueue(new JsonHttpResponse() {
			
			@Override
			protected void onError(int errorCode, String errorMsg, Exception e) {
				ELog.e(String.valueOf("Error:" + errorCode + " Msg:" + errorMsg + " Exception:" + (e == null ? null : e.getMessage())));
				// Code 10 is posted as message 10, -99998 gets no toast, and every other code
				// shows errorMsg through message 0.
				if(errorCode == 10){
					handler.sendEmptyMessage(10);
				}
				else if(errorCode != -99998){
					handler.sendMessage(handler.obtainMessage(0, errorMsg));
				}
				req = null;
			}
			
			@Override
			protected void onComplete(Object jsonData) {
				ELog.i(jsonData.toString());
				try{
					JSONObject json = (JSONObject)jsonData;
					// Maps each group's paramsName to the value the server reports as chosen.
					JSONObject selectedJson = json.optJSONObject("selected");
					
					JSONArray jsonArray = json.optJSONArray("condition");
					CalenderFilterData itemData;
					// The filter list is replaced only when "condition" is present; otherwise the
					// previous groups stay.
					if(jsonArray != null){
						filterData.clear();
						for(int i = 0 ; i < jsonArray.length() ; i ++){
							itemData = new CalenderFilterData(jsonArray.optJSONObject(i));
							if(itemData != null){
								itemData.selected = selectedJson.optString(itemData.paramsName);
								filterData.add(itemData);
							}
						}
					}
					
					jsonArray = json.optJSONArray("data");
					
					CalenderPrice price;
					if(jsonArray != null){
						priceData.clear();
						for(int i = 0 ; i < jsonArray.length() ; i ++){
							price = new CalenderPrice(jsonArray.optJSONObject(i));
							// Only prices above zero are stored, so those days stay unselectable;
							// a repeated time keeps the later entry.
							if(price != null && price.price > 0){
								priceData.put(price.time, price);
							}
						}
					}
					// Message 1 makes handleMessage redraw from the freshly filled collections.
					handler.sendMessage(handler.obtainMessage(1));
					
					req = null;
				}catch(Exception e){
					ELog.e(e);
					e.printStackTrace();
					// Any failure while parsing shows the generic err_obtain_data toast.
					handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
					req = null;
				}
			}
		});
	}

	@Override
	public boolean handle(HSZEventManager.HSZEvent event) {
		// Action 4 comes from a tag tap that has already changed the group's selected value in
		// place, so filterJson reflects it. Every event returns true.
		if(event instanceof TehuiEvent){
			TehuiEvent eventTehui = (TehuiEvent) event;
			switch (eventTehui.eventAction) {
			case 4:
				CalenderFilterData filter = (CalenderFilterData)eventTehui.data;
				if(filter != null){
					obtainData(filterJson());
				}
				break;
			}
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// Slides the screen down with bottom_out to match the bottom_in entry used by start.
		setResult(RESULT_CANCELED);
		this.finish();
		this.overridePendingTransition(0, R.anim.bottom_out);
	}

	/**
	 * The "id" and "url" extras are the keys onCreate reads on a fresh start.
	 */
	public static void start(Activity activity, String productId, String url){
		Intent intent = new Intent(activity, CalenderFilterActivity.class);
		intent.putExtra("id", productId);
		intent.putExtra("url", url);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.bottom_in, R.anim.zoom_none);
	}
	
}
