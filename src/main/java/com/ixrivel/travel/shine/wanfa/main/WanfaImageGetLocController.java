/*
 * Looks up place information for draft images from their coordinates on a background thread,
 * reusing results cached in the local database for 12 hours. start picks the images that still
 * need a lookup, fills blank coordinates from the device location, marks them and hands them to a
 * new GetLocTask. That task sets each bean's loc from a cache hit or a network call, then notifies
 * the listener. stop sets a flag checked between images and cancels requests tagged with this
 * controller's toString().
 */
package com.ixrivel.travel.shine.wanfa.main;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import org.json.JSONObject;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.ixrivel.travel.App;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.shine.wanfa.bean.LocBean;
import com.ixrivel.travel.shine.wanfa.bean.ShineWanfaDraftImageBean;

import elmevan.http.RequestParams;
import elmevan.location.HSZLocation;
import elmevan.system.ELog;
import elmevan.system.db.Cache;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * 在子线程中获取指图的位置信息
 * 
 */
public class WanfaImageGetLocController {

	private WanfaImageGetLocListener wanfaImageGetLocListener;
	private boolean stop = false;

	/**
	 * After stop, the running task returns before its next image and never calls the listener.
	 */
	public void stop() {
		stop = true;
		App.http.cancel(toString());
	}

	List<ShineWanfaDraftImageBean> list = new ArrayList<ShineWanfaDraftImageBean>();
	private HSZLocation loc;

	public void start(List<ShineWanfaDraftImageBean> list) {
		// With no network this returns at once: no bean is marked, no thread starts and the
		// listener is not called.
		if (!App.PHONE.isNetworkAvailable()) {
			return;
		}
		this.list = new ArrayList<ShineWanfaDraftImageBean>();
		loc = App.getLocation();
		boolean hasLoc = true;
		if (loc == null || (loc.getLatitude() == 0 && loc.getLongitude() == 0)) {
			hasLoc = false;
		}
		// The parameter list shadows the field; the lock is held on the caller's list, while
		// this.list is the fresh field being filled.
		synchronized (list) {
			for (ShineWanfaDraftImageBean bean : list) {
				if (bean.hasGetLoc) {
					continue;
				}
				// A bean at 0,0 takes the device location; if none is available it is skipped and
				// left unmarked, so a later start can try it again.
				if (bean.lat == 0 && bean.lng == 0) {
					if (hasLoc) {
						bean.lat = loc.getLatitude();
						bean.lng = loc.getLongitude();
					} else {
						continue;
					}
				}
				// hasGetLoc is set before the lookup runs, so a bean whose lookup later fails is
				// not picked up by another start.
				bean.hasGetLoc = true;
				this.list.add(bean);
			}
		}
		stop = false;
		new GetLocTask().start();
	}

	private class GetLocTask extends Thread {

		/**
		 * Captures the field's list when the task is created, so a later start that replaces the
		 * field does not change what this thread walks.
		 */
		private final List<ShineWanfaDraftImageBean> items = WanfaImageGetLocController.this.list;

		@Override
		public void run() {
			for (ShineWanfaDraftImageBean bean : items) {
				if (stop) {
					return;
				}
				getImgLocInfo(bean);
			}
			if (wanfaImageGetLocListener != null) {
				wanfaImageGetLocListener.onWanfaImageGetLocDone();
			}
		}

		/**
		 * 根据图片坐标获取位置信息(包括：城市等信息)，结果缓存12小时
		 * 
		 * @param bean
		 *            带坐标的图片
		 */
		private void getImgLocInfo(ShineWanfaDraftImageBean bean) {
			try {
				if (bean.lat == 0 && bean.lng == 0) {
					return;
				}
				// 地址参考缓存
				String cacheId = "CACHE_KEY_SHINE_LOC-" + bean.lat + "," + bean.lng;
				try {
					Cache cache = Cache.findById(cacheId, App.DB);
					// An entry 13 hours old fails the 12-hour check and is fetched again; a fresh
					// entry returns below even when its list is empty, with no network call.
					if (cache != null && !TextUtils.isEmpty(cache.getContent()) && System.currentTimeMillis() - cache.getTimestamp() < TimeUnit.HOURS.toMillis(12)) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<LocBean>>() {
						}.getType();
						List<LocBean> locs = (List<LocBean>) NBSGsonInstrumentation.fromJson(gson, cache.getContent(), type);
						if (locs.size() > 0) {
							bean.loc = locs.get(0);
						}
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				RequestParams params = HTTP.getShineLocation(bean.lat, bean.lng);
				// The tag is the controller's toString(), which is what stop cancels by.
				Request request = NBSOkHttp2Instrumentation.build(params.toRequestBuilder().tag(WanfaImageGetLocController.this.toString()));
				Response response = NBSOkHttp2Instrumentation.newCall(App.http, request).execute();
				if (response.isSuccessful()) {
					String body = response.body().string();
					ELog.i(body);
					JSONObject json = new JSONObject(body);
					if (json.getInt("code") == 0) {
						// Only data[0].info is read, and below only the first LocBean of it is
						// kept.
						JSONArray jsonA = json.getJSONArray("data").getJSONObject(0).getJSONArray("info");
						String jsonS = "";
						if (!(jsonA instanceof JSONArray)) {
							jsonS = jsonA.toString();
						} else {
							jsonS = NBSJSONArrayInstrumentation.toString(jsonA);
						}
						Gson gson = new Gson();
						Type type = new TypeToken<List<LocBean>>() {
						}.getType();
						List<LocBean> list = (List<LocBean>) NBSGsonInstrumentation.fromJson(gson, jsonS, type);
						ELog.i(NBSGsonInstrumentation.toJson(gson, list));
						if (list != null && list.size() > 0) {
							bean.loc = list.get(0);
						}

						// The info text is cached even when it parsed to an empty list.
						Cache cache = new Cache(cacheId, jsonS, System.currentTimeMillis());
						Cache.insert(cache, App.DB);
					}
				} else {
					// On a failed response the body is closed without being read.
					response.body().close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setWanfaImageGetLocListener(WanfaImageGetLocListener wanfaImageGetLocListener) {
		this.wanfaImageGetLocListener = wanfaImageGetLocListener;
	}

	public static interface WanfaImageGetLocListener {
		public void onWanfaImageGetLocDone();
	}

}
