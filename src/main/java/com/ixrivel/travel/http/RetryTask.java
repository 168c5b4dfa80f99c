package com.ixrivel.travel.http;

import android.content.Intent;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.squareup.okhttp.Response;
import com.ixrivel.backstage.BackstageTask;
import com.ixrivel.travel.App;

import elmevan.system.ELog;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Replays stored background requests while the network is up. A task is deleted once the server
 * answers with code 0, or after it has failed too many times.
 */
public class RetryTask implements Runnable {
	
	public static final String ACTION_TYPE_BACKSTAGE_RETRY_HTTP_REQUEST = "com.ixrivel.travel.http.RetryHttpRequest";
	
	private static final HashMap<String, Integer> retryCount = new HashMap<String, Integer>();
	private final int RETRY_COUNT_MAX = 5;
	
	@Override
	public void run() {
		if (App.PHONE.isNetworkAvailable()) {
			List<BackstageTask> tasks = BackstageTask.finds(1, App.DB);
			for (BackstageTask task : tasks) {
				String id = task.getId();
				String content = task.getContent();
				try {
					RequestWrapper wrapper = RequestWrapper.createInstance(content);
					Response resp = App.http.newCall(wrapper.request).execute();
					if (resp.isSuccessful()) {
						content = resp.body().string();
						JSONObject json = NBSJSONObjectInstrumentation.init(content);
						int code = json.getInt("code");
						// Only code 0 removes the task. A successful HTTP reply with any other
						// code is a failure, counted below like a non-2xx status.
						if (code == 0) {
							BackstageTask.delete(id, App.DB);
							ELog.i("Retry:" + wrapper.url + " Content:" + content);
							Intent intent = App.createNotifyIntent(ACTION_TYPE_BACKSTAGE_RETRY_HTTP_REQUEST);
							intent.putExtra("url", wrapper.url);
							intent.putExtra("content", content);
							App.broadcast.sendBroadcast(intent);
							TimeUnit.SECONDS.sleep(2);
							continue;
						}
					}
					resp.body().close();
					// A non-2xx status or a non-zero code falls through to the failure count after
					// this pause. A thrown exception also counts as a failure.
					TimeUnit.SECONDS.sleep(2);
				} catch (Exception e) {
					ELog.e(e);
					e.printStackTrace();
				}
				
				// count failed attempts; the task is dropped once the limit is reached
				Integer count = retryCount.get(id);
				if (count == null) {
					retryCount.put(id, 1);
				} else {
					// The first failure stores 1, so the task is deleted on the sixth failure. The
					// counts are kept across runs, each of which makes a new RetryTask.
					if (count < RETRY_COUNT_MAX) {
						retryCount.put(id, count + 1);
					} else {
						retryCount.remove(id);
						BackstageTask.delete(id, App.DB);
					}
				}
			}
		}
	}
	
}
