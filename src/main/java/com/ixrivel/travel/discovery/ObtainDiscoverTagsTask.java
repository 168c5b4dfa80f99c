/*
 * Retries every 30 seconds on a daemon Timer to fetch discovery ads and tags into the cache. It
 * stops for good once a cached copy exists or a response with code 0 stores its "data" object.
 * Runs made while offline, or with no request built, return without counting. start may be called
 * only once, since a TimerTask cannot be scheduled twice.
 */
package com.ixrivel.travel.discovery;

import android.text.TextUtils;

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

public class ObtainDiscoverTagsTask {

	private Timer timer = new Timer(true);

	private TimerTask task = new TimerTask() {

		@Override
		public void run() {
			String cacheStr = CacheUtil
					.getCacheData(CacheUtil.CacheType.CACHE_ID_DISCOVER_TAGS);
			// An existing cache entry ends polling, including on the very first run.
			if (!TextUtils.isEmpty(cacheStr)) {
				timer.cancel();
				return;
			}
			if (!App.PHONE.isNetworkAvailable()) {
				return;
			}
			try {
				RequestParams data = HTTP
						.obtainDiscoveryAdsAndTagsData(coverSize);
				if (data == null) {
					return;
				}
				Response response = App.http.newCall(data.toRequestBuilder().build()).execute();
				if (response.isSuccessful()) {
					String body = response.body().string();
					ELog.w("Count:" + count + " Data:" + body);
					JSONObject json = new JSONObject(body);
					if (Tools.getInt(json, "code") == 0) {
						JSONObject data2 = json.optJSONObject("data");
						CacheUtil
								.insert(CacheUtil.CacheType.CACHE_ID_DISCOVER_TAGS,
										data2.toString());
						timer.cancel();
						return;
					}
				} else {
					// Closes the body of an unsuccessful response so the connection is released.
					response.body().close();
				}
			} catch (Exception e) {
				ELog.e(e);
				e.printStackTrace();
			}
			// Counts runs that got past the offline and request checks but stored nothing; the
			// count is only logged.
			count++;
		}
	};

	private int count;

	private int[] coverSize;

	public ObtainDiscoverTagsTask(int[] coverSize) {
		this.coverSize = coverSize;
	}

	public void start() {
		timer.scheduleAtFixedRate(task, 0, 30000);
	}
}
