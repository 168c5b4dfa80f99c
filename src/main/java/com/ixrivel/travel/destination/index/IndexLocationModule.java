/*
 * Looks up the user's current location condition for the index screen in two stages: a cached
 * reply read on App.THREAD, and a network request by latitude and longitude. Both results reach an
 * ObtainDataCallback through a Handler: the cache result goes to onGetCache and the network result
 * to onSuccess. conditionCurrent holds whichever result applies, and a network reply wins over a
 * cache read that finishes later. After onSuccess, dealCallBack can show a confirm dialog naming
 * the city unless one was shown within the expiration interval; its OK button forwards to
 * onDialogOkClick.
 */
package com.ixrivel.travel.destination.index;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.Config;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.in.LocalCondition;
import com.ixrivel.travel.util.CacheUtil;

import elmevan.http.RequestParams;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.TimeUtils;
import elmevan.widget.dialog.ConfirmDialog;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexLocationModule extends elmevan.system.Module<BaseFragment> implements
		Handler.Callback {
	/**
	 * One day in milliseconds, 86,400,000; dealCallBack compares the gap between the stored and
	 * current day timestamps against it.
	 */
	private final long EXPIRATION_TIME =  TimeUnit.DAYS.toMillis(1);// ms/s*s/m*m/h*h/d=TimeUnit.DAYS.toMillis(1)
	
	// 获取本地信息
	private final int HANDLER_OBTAIN_LOCAL_INFO = 12;
	
	// 海外提示框显示
	private ConfirmDialog dialogTip;
	
	/**
	 * Latest applied condition. The background cache thread and the network callback write it
	 * while holding the lock on this; the handler thread reads it when reporting onSuccess.
	 */
	public LocalCondition conditionCurrent;

	// Set once a network reply has been applied, so a later cache read does not replace it.
	// Guarded by this.
	private boolean localInfoReceived;

	private MainActivity activity;
	
	private final int HANDLER_GET_CACHE = 13;

	/**
	 * Built without an explicit Looper, so it binds to the looper of the thread that constructs
	 * the module, and the posted callbacks run there.
	 */
	private final Handler handler = new Handler(this);
	
	// 传数据
	private ObtainDataCallback callback;
	
	public interface ObtainDataCallback {
		void onDialogOkClick();

		void onSuccess(LocalCondition condition);
		
		void onGetCache(LocalCondition condition);
	}
	
	public void onCreate(BaseFragment host) {
		super.onCreate(host);
		if (host.getBaseActivity() instanceof MainActivity) {
			activity = ((MainActivity) host.getBaseActivity());
		}
	}
	
	public void onCreateView(Bundle savedInstanceState) {
	}
	
	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		closeTipDialog();
		
		super.onDestroy();
	}

	/** 读取缓存的定位信息 */
	public void getCacheLocationInfo() {
		// Without a location fix the cache is skipped and onGetCache still receives null, so the
		// caller still gets a cache answer.
		if (App.getLocation() != null) {
			App.THREAD.execute(new Runnable() {
				
				@Override
				public void run() {
					LocalCondition condition = null;
					final String cacheStr = CacheUtil.getCacheData(CacheUtil.CacheType.CACHE_ID_INDEX_LOCATION_DETAIL, true);
					if (!TextUtils.isEmpty(cacheStr)) {
						try {
							final JSONObject jsonCondition = NBSJSONObjectInstrumentation.init(cacheStr).optJSONObject("location");
							if (jsonCondition != null && jsonCondition.length() != 0) {
								condition = new LocalCondition(jsonCondition);
								}
							if (condition != null) {
								synchronized (IndexLocationModule.this) {
									// A network reply that has already arrived wins; the cached
									// condition is then only passed to onGetCache and does not
									// replace conditionCurrent.
									if (!localInfoReceived) {
										IndexLocationModule.this.conditionCurrent = condition;
									}
								}
							}
							// Sent whether or not the cache held a usable location object, so
							// onGetCache may receive null.
							handler.sendMessage(handler.obtainMessage(HANDLER_GET_CACHE, condition));
						} catch (JSONException e) {
							// On a parse failure null is reported so the caller is not left waiting.
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(HANDLER_GET_CACHE, null));
						}
					}
					else {
						handler.sendMessage(handler.obtainMessage(HANDLER_GET_CACHE, null));
					}
				}
			});
		}else {
			handler.sendMessage(handler.obtainMessage(HANDLER_GET_CACHE, null));
		}
	}
	
	
	/** 初始化 */
	public void init() {
		// 初始化缓存
		getCacheLocationInfo();

		// 国内定位城市
		obtainLocalInfo();
	}
	

	
	/** 获取本地信息 */
	public void obtainLocalInfo() {
		// With no location fix, onSuccess(null) runs synchronously on the calling thread instead
		// of going through the handler.
		if (App.getLocation() != null) {
			obtainLocalInfo(App.getLocation().getLatitude(), App.getLocation().getLongitude());
		}else {
			if (callback != null) {
				callback.onSuccess(null);
			}
		}
	}
	
	private void obtainLocalInfo(final double lat, final double lng) {
		// With no network, nothing is requested and no onSuccess message is posted.
		if (App.PHONE.isNetworkAvailable()) {
			final RequestParams params = HTTP.obtainLocalInfo((App.SELF == null ? null : App.SELF.getToken()), lat,
					lng, null, true);
			if (params != null) {
				final Request.Builder builder = params.toRequestBuilder();
				final Request request = builder instanceof Request.Builder ? NBSOkHttp2Instrumentation.build(builder)
						: builder.build();
				final OkHttpClient http = App.http;
				(http instanceof OkHttpClient ? NBSOkHttp2Instrumentation.newCall(http, request)
						: http.newCall(request)).enqueue(new JsonHttpResponse() {

					@Override
					protected void onComplete(Object objectData) {
						ELog.i(objectData.toString());
						try {
							LocalCondition conditionLocal = null;
							final JSONObject jsonData = (JSONObject) objectData;
							final JSONObject jsonCondition = jsonData.optJSONObject("location");
							if (jsonCondition != null && jsonCondition.length() != 0) {
								conditionLocal = new LocalCondition(jsonCondition);
							}
							
							// Setting the flag under the same lock as the cache read stops a
							// slower cache read from overwriting this result.
							synchronized (IndexLocationModule.this) {
								localInfoReceived = true;
								// Only a parsed condition with a positive id counts; anything else
								// clears conditionCurrent, so onSuccess reports null and
								// dealCallBack shows nothing.
								if (conditionLocal != null && conditionLocal.id > 0) {
									if (conditionCurrent != null
											&& conditionCurrent.id != conditionLocal.id) {
										// A change of city, e.g. cached id 12 and then reply id
										// 34, resets the stored dialog timestamp to 0, so
										// dealCallBack shows the dialog again at once.
										Config.setShowOverseasDialogTimestamp(0);
									}
									conditionCurrent = conditionLocal;
									// The raw reply is cached in the same shape
									// getCacheLocationInfo parses, with the condition under the
									// location key.
									CacheUtil.insert(CacheUtil.CacheType.CACHE_ID_INDEX_LOCATION_DETAIL, objectData.toString());
								} else {
									conditionCurrent = null;
								}
							}
							// Posting makes onSuccess run on the handler thread rather than on the
							// HTTP callback thread.
							handler.sendEmptyMessage(HANDLER_OBTAIN_LOCAL_INFO);
						} catch (Exception e) {
							// JSON解析异常
							ELog.e(e);
							// A parse failure still reports the current condition through onSuccess.
							e.printStackTrace();
							handler.sendEmptyMessage(HANDLER_OBTAIN_LOCAL_INFO);
						}
					}

					@Override
					protected void onError(int errorType, String errorMessage,
							Exception e) {
						ELog.e("Error:" + errorType + " Msg:"  + errorMessage + " Exception:" + ((e == null) ? null : e.getMessage()));
						// 请求失败
						handler.sendEmptyMessage(HANDLER_OBTAIN_LOCAL_INFO);
					}
				});
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == HANDLER_OBTAIN_LOCAL_INFO ) {
			if(callback != null){
				callback.onSuccess(conditionCurrent);
			}
		}else if (msg.what == HANDLER_GET_CACHE) {
			LocalCondition tmp = (LocalCondition) msg.obj;
			if(callback != null){
				callback.onGetCache(tmp);
			}
		}
		// Returning false lets the Handler's own handleMessage run afterwards, which for a plain
		// Handler does nothing.
		return false;
	}

	public void dealCallBack() {
		// 提示用户处于国外
		if (conditionCurrent != null && conditionCurrent.id > 0) {
			final long timestamp = Config
					.getShowOverseasDialogTimestamp();
			final long currTimestamp = TimeUtils.getTodayTimestamp(System
					.currentTimeMillis());
			// Example: a stored 0 shows the dialog at once. A stored value D shows it again only
			// when the current value is D plus 86,400,000 or more, so a same-day call does not.
			// The new timestamp is saved before showing.
			if (timestamp == 0 || currTimestamp - timestamp >= EXPIRATION_TIME) {
				Config.setShowOverseasDialogTimestamp(currTimestamp);
				showTipDialog();
			}
		}
	}
	
	// 提示框
	private void showTipDialog() {
		if (host != null && conditionCurrent != null) {
			final Context context = host.getContext();
			if (context != null) {
				// The dialog is built once and reused; only the content text is refreshed on each
				// show, with $1 in the template replaced by the city name.
				if (dialogTip == null) {
					dialogTip = new ConfirmDialog(context);
					dialogTip.getTitle().setVisibility(View.VISIBLE);
					dialogTip.getTitle().setText(R.string.prompt);
					dialogTip.setCancelable(false);
					dialogTip.getCancel().setText(R.string.cancel);
					dialogTip.getOk().setText(R.string.change);
					dialogTip.getOk().setOnClickListener(onTipDialogClickListener);
					dialogTip.getCancel().setOnClickListener(
							onTipDialogClickListener);
				}
				String tmp = host.getString(R.string.tip_location_city_outof_china);
				tmp = tmp.replace("$1", conditionCurrent.cityName);
				dialogTip.getContent().setText(tmp);
				dialogTip.show();
			}
		}
	}
	
	private boolean closeTipDialog() {
		if (dialogTip != null && dialogTip.isShowing()) {
			dialogTip.dismiss();
			return true;
		} else {
			return false;
		}
	}

	private final View.OnClickListener onTipDialogClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			// Both buttons close the dialog, but only OK forwards to onDialogOkClick; clicks are
			// ignored once the activity is finishing.
			if (!activity.isFinishing()) {
				if (v == dialogTip.getOk()) {
					if(callback != null){
						callback.onDialogOkClick();
					}
				}
				closeTipDialog();
			}
		}
	};

	public void setObtainDataCallback(ObtainDataCallback callback) {
		this.callback = callback;
	}
}
