/*
 * Lets the signed-in user pick a birthday and saves it to the server. The inflated view is cached
 * in root, and the DatePicker starts at App.SELF.birthday or today. Saved instance state, when
 * present, overrides that start date. Save checks the network, the login and that the date is not
 * in the future, then sends the request asynchronously. The HTTP callbacks never touch the UI
 * directly: they post what codes 0, 1 or 10 to handler, and handleMessage dismisses the loading
 * indicator and reacts on the main thread.
 */
package com.ixrivel.travel.assist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.data.User;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.util.CacheUtil;

import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.widget.HSZTitleBar;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class SetDateFragment
		extends BaseFragment
		implements View.OnClickListener{
	
	/**
	 * Pads month and day to two digits for the yyyyMMdd string built in doAction.
	 */
	protected final DecimalFormat format = new DecimalFormat("00");
	
	protected DatePicker pickDate;
	protected Button btnAction;
	protected View btnBack;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The view is built once per fragment, so listeners and the picker's start date are not
		// set again when the view is recreated.
		if (root != null) {
			return root;
		}
		
		root = inflater.inflate(R.layout.set_date, container, false);
		initLoading();
		
		pickDate = (DatePicker) root.findViewById(R.id.date);
		
		btnAction = (Button) root.findViewById(R.id.action);
		btnAction.setOnClickListener(this);
		HSZTitleBar titleBar = (HSZTitleBar) root.findViewById(R.id.title_bar);
		btnBack = titleBar.getLeftImageView();
		btnBack.setOnClickListener(this);
		try {
			if(App.SELF == null)host.finish();
			// With no stored birthday the calendar keeps the current date, so the picker opens on
			// today.
			Calendar calendar = Calendar.getInstance();
			if (App.SELF != null && !TextUtils.isEmpty(App.SELF.birthday)) {
				Date date = App.YYYY_MM_DD_FORMAT.parse(App.SELF.birthday);
				calendar.setTime(date);
			}
			ELog.e("year = " + calendar.get(Calendar.YEAR) + 
					"month = " + calendar.get(Calendar.MONTH) +
					", day = " + calendar.get(Calendar.DAY_OF_MONTH));
			
			pickDate.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), dataChangeListener);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Applied after init, so a restored selection such as a date picked before rotation wins
		// over the stored birthday.
		if(savedInstanceState != null){
			pickDate.updateDate(savedInstanceState.getInt("param1"), savedInstanceState.getInt("param2"), savedInstanceState.getInt("param3"));
		}
		
		return root;
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
		// Keys param1 to param3 must match the ones read back in onCreateView.
		outState.putInt("param1", pickDate.getYear());
		outState.putInt("param2", pickDate.getMonth());
		outState.putInt("param3", pickDate.getDayOfMonth());
        super.onSaveInstanceState(outState);
    }
	
	private final DatePicker.OnDateChangedListener dataChangeListener = new DatePicker.OnDateChangedListener() {
		
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Only warns: the picker keeps the future date, and doAction checks it again before
			// sending.
			if(isDateAfter(view.getYear(), view.getMonth(), view.getDayOfMonth())){
				showToast(R.string.err_user_birthday, Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * The time of day is set to midnight, so only a day later than today counts as after this
	 * instant.
	 */
	private boolean isDateAfter(int y, int m, int d){
		Calendar now = Calendar.getInstance();
		Calendar calender = Calendar.getInstance();
		calender.set(y, m, d, 0, 0, 0);
		calender.set(Calendar.MILLISECOND, 0);
		// For example, picking today gives today at midnight, which is not after now, so the
		// result is false. Picking tomorrow gives true.
		return calender.after(now);
	}
	
	private void doAction(){
		
		if(!App.PHONE.isNetworkAvailable()){
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
			return;
		}else if(App.SELF == null){
			showToast(R.string.please_login, Toast.LENGTH_SHORT);
			if (host == null) {
				host = (BaseActivity) App.ACTIVITIES.getCurrent();
			}
			startActivity(new Intent(host, LoginActivity.class));
			return;
		}
		
		int y = pickDate.getYear();
		int m = pickDate.getMonth();
		int d = pickDate.getDayOfMonth();
		if(isDateAfter(y, m, d)){
			showToast(R.string.err_user_birthday, Toast.LENGTH_SHORT);
			return;
		}
		// Calendar months are zero-based, so m + 1 is needed. For example, y=1990, m=0 and d=5
		// give "19900105".
		final String date = y + format.format(m + 1) + format.format(d);

		// The token is captured before the call so that it can be put back on App.SELF after
		// copyFrom replaces its fields.
		final String userToken = (App.SELF == null) ? null : App.SELF.getToken();
		
		// Only the birthday argument is filled, so this request carries only the new date.
		RequestParams params = HTTP.updateUserInfo(userToken, null, null, date, null, null, null, null, null);
		if(params != null){
			Request request = params.toRequestBuilder().build();
			// The loading indicator is keyed by the request tag.
			showLoading(request.tag().toString());
			Call call = App.http.newCall(request);
			call.enqueue(new JsonHttpResponse() {
				
				@Override
				protected void onComplete(Object data) {
					JSONObject result = (JSONObject)data;
					ELog.i(data.toString());
					 try {
						// Any failure while building or applying the returned user falls to the
						// catch, which posts what 0 with a generic error text.
						User self = new User(result);
						App.SELF.copyFrom(self);
						App.SELF.setToken(userToken);
						Activity activity = getActivity();
						if (activity != null) {
							activity.finish();
						}
						// Caches the raw response as the stored self record after App.SELF has
						// been updated.
						CacheUtil.insert(CacheUtil.CacheType.CACHE_ID_SELF, data.toString());
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						ELog.e(e);
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
					}
					
				}
				
				@Override
				protected void onError(int error, String msg, Exception e) {
					ELog.e("Error:" + error + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
					// Code 10 is routed to the token-invalid branch of handleMessage. For -99998
					// no message is posted at all.
					if(error == 10){
						//token失效
						handler.sendEmptyMessage(10);
						return;
					}else if(error == -99998){
						return;
					}
					handler.sendMessage(handler.obtainMessage(0, msg));
				}
			});
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		
		// Runs for every message what, so each posted outcome also ends the loading state.
		dismissLoading();
		
		if (msg.what == 0) {
			// A what 0 message without a String payload is dropped silently.
			if(msg.obj instanceof String){
				showToast((String)msg.obj, Toast.LENGTH_SHORT);
			}
		}else if(msg.what == 1){
			showToast(R.string.save_success, Toast.LENGTH_SHORT);
		}else if(msg.what == 10){//token失效
			// Falls back to the current activity so that token handling can still run after host
			// was cleared.
			if (host == null) {
				host = (BaseActivity) App.ACTIVITIES.getCurrent();
			}
			if (host != null) {

				LoginActivity.handleTokenInvalid();
			}
		}
		
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			getActivity().finish();
		} else if (v == btnAction) {
			doAction();
		}
	}
}
