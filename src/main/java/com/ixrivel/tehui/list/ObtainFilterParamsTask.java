/*
 * Fetches filter options from the server in the background and caches them, retrying every 30
 * seconds. start schedules the single TimerTask on a daemon Timer, and each run stops the timer
 * once the filter condition is cached, otherwise fetching when the network is up.
 */
package com.ixrivel.tehui.list;

import android.text.TextUtils;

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

import org.json.JSONObject;

public class ObtainFilterParamsTask {
	private Timer timer = new Timer(true);

	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			String cacheStr = CacheUtil.getCacheData(CacheUtil.CacheType.CACHE_FILTER_CONDITION);
			if (!TextUtils.isEmpty(cacheStr)) {
				timer.cancel();
			} else if (App.PHONE.isNetworkAvailable()) {
				try {
					RequestParams req = HTTP.obtainFilterParams();
					if (req != null) {
						OkHttpClient http = App.http;
						Response resp = http.newCall(req.toRequestBuilder().build()).execute();
						if (resp.isSuccessful()) {
							String jsonString = resp.body().string();
							ELog.i(jsonString);
							JSONObject root = new JSONObject(jsonString);
							int code = Tools.getInt(root, "code");
							if (code == 0) {
								JSONObject data = root.getJSONObject("data");
								// The full data object is stored first, so if a later getString
								// throws for a missing key, the next run finds the cache filled
								// and stops.
								CacheUtil.insert(CacheUtil.CacheType.CACHE_FILTER_CONDITION, data.toString());
								CacheUtil.insert(CacheUtil.CacheType.CACHE_FROM_CITY, data.getString("fromCity"));
								CacheUtil.insert(CacheUtil.CacheType.CACHE_KEY_DESTINATION, data.getString("toCity"));
								CacheUtil.insert(CacheUtil.CacheType.CACHE_KEY_TRAVEL_TYPE, data.getString("travelType"));
								CacheUtil.insert(CacheUtil.CacheType.CACHE_KEY_FESTIVAL, data.getString("months"));
								timer.cancel();
							}
						} else {
							// Closes the unread body of a failed response; a successful body is
							// consumed by string().
							resp.body().close();
						}
					}
				} catch (Exception e) {
					// Errors are only logged; the timer keeps running and retries on the next
					// period.
					ELog.e(e);
                    e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Call once: scheduling a task that is already scheduled, or using a cancelled Timer, throws
	 * IllegalStateException.
	 */
	public void start() {
		timer.scheduleAtFixedRate(task, 0L, 30*1000);
	}
}
