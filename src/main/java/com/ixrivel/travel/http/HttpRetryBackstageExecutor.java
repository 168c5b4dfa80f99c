/*
 * Stores an HTTP request as a persisted backstage task that this executor type runs later. The
 * constructor passes the client, a 10-second value, count-based retry mode and 100 to the shared
 * backstage executor. submitBackstageTask wraps one request in a single BackstageRequest, encodes
 * it into the task and saves it to the app's backstage database.
 */
package com.ixrivel.travel.http;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.ixrivel.travel.App;
import com.ixrivel.travel.backstage.IxrivelBackstageExecutor;

import elmevan.backstage.BackstageExecutor;
import elmevan.backstage.BackstageRequest;
import elmevan.backstage.BackstageTask;
import elmevan.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;

public class HttpRetryBackstageExecutor extends IxrivelBackstageExecutor{

	public static final String ID_PREFIX_TASK = "HttpRetry";
	
	private static final AtomicLong LAST_ID_MILLIS = new AtomicLong();
	
	/**
	 * Lock-free loop: the value is the clock time, or one past the last value handed out if the
	 * clock has not moved on (last 1000, clock 1000, result 1001); a failed compareAndSet means
	 * another thread won, so it rereads and retries.
	 */
	public static long nextIdMillis(){
		while(true){
			long last = LAST_ID_MILLIS.get();
			long next = Math.max(System.currentTimeMillis(), last+1);
			if(LAST_ID_MILLIS.compareAndSet(last, next))
				return next;
		}
	}
	
	public HttpRetryBackstageExecutor(OkHttpClient client, Context context) {
		super(client, TimeUnit.SECONDS.toMillis(10), BackstageExecutor.RetryMode.COUNT, 100, context);
	}
	
	public static void submitBackstageTask(RequestParams req){
		// With no signed-in user the task is saved under uid 0.
		int uid = 0;
		if(App.SELF!=null)
			uid = App.SELF.getId();
		// The id is the prefix plus current millis, bumped forward when needed so each submission
		// gets a distinct id.
		BackstageTask task = new BackstageTask(ID_PREFIX_TASK+nextIdMillis(), HttpRetryBackstageExecutor.class.getName(), 1, uid);
		task.relationalId = BackstageTask.generateId(HttpRetryBackstageExecutor.class.getName(), String.valueOf(task.createAt));
		List<BackstageRequest> reqs = new ArrayList<BackstageRequest>(1);
		reqs.add(new BackstageRequest(ID_PREFIX_TASK, req));
		try {
			task.encode(reqs);
			BackstageTask.save(task, App.backstage.db);
		} catch (JSONException e) {
			// If encoding fails the task is not saved and the request is not queued.
			e.printStackTrace();
		}
	}
}
