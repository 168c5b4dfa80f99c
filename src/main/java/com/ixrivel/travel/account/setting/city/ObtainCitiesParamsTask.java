/*
 * Fetches the city list in the background and caches it. A daemon Timer runs the task at once and
 * then every 30 seconds. Each run stops the timer if the cache already holds data. Otherwise, when
 * the network is up, it makes a blocking request, stores the "data" array when "code" is 0 and
 * then stops the timer. Failures are logged and retried on the next tick.
 */
package com.ixrivel.travel.account.setting.city;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.ixrivel.travel.App;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.util.CacheUtil;

import elmevan.http.RequestParams;
import elmevan.system.ELog;
import elmevan.util.Tools;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObtainCitiesParamsTask {
	/**
	 * As a daemon thread, the timer does not keep the process alive.
	 */
	private Timer timer = new Timer(true);

	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			String cacheStr = CacheUtil.getCacheData(CacheUtil.CacheType.CACHE_FROM_CITY_NEW);
			if(! TextUtils.isEmpty(cacheStr)) {
				timer.cancel();
			}
			else if(App.PHONE.isNetworkAvailable()) {
				try {
					RequestParams params = HTTP.getCitiesParams();
					// Returning here skips only this tick; the next tick tries again.
					if(params == null) return;
					OkHttpClient http = App.http;
					// execute blocks, which is acceptable because it runs on the timer thread
					// rather than the UI thread.
					Response resp = NBSOkHttp2Instrumentation.newCall(http, NBSOkHttp2Instrumentation.build(params.toRequestBuilder())).execute();
					if(resp.isSuccessful()) {
						String jsonString = resp.body().string();
						ELog.i(jsonString);
						JSONObject root = NBSJSONObjectInstrumentation.init(jsonString);
						if(Tools.getInt(root, "code") == 0) {
                                JSONArray data = root.getJSONArray("data");
								CacheUtil.insert(CacheUtil.CacheType.CACHE_FROM_CITY_NEW, NBSJSONArrayInstrumentation.toString(data));
								timer.cancel();
						}
					} else {
						// Closes the unread body of a failed response so its connection is
						// released.
						resp.body().close();
					}
				} catch (Exception e) {
					ELog.e(e);
					e.printStackTrace();
				}
			}
		}
	};

	public void start() {
		// A TimerTask can be scheduled only once, so a second call to start throws
		// IllegalStateException.
		timer.scheduleAtFixedRate(task, 0, 30l * 1000);
	}
}
