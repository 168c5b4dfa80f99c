/*
 * Runs two background jobs, each on its own single-thread scheduler: a statistics upload every 300
 * s and a retry of queued HTTP requests every 60 s. Both jobs first run 2 s after start. A run is
 * skipped when the network is down or when its lock is already held. The add methods store new
 * work for these jobs as BackstageTask rows in App.DB: type 0 for statistics and type 1 for
 * requests, each keyed by its creation time in milliseconds.
 */
package com.ixrivel.backstage;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.ixrivel.travel.App;
import com.ixrivel.travel.http.RequestWrapper;
import com.ixrivel.travel.http.RetryTask;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.statistics.StatisticsTask;

import elmevan.system.ELog;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class BackstageManager {
	
	/**
	 * With one thread, statistics runs never overlap. The fixed delay counts from the end of one
	 * run to the start of the next.
	 */
	private final ScheduledThreadPoolExecutor threadStatistics = new ScheduledThreadPoolExecutor(1);
	
	/**
	 * tryLock is used instead of lock, so a run that finds the lock taken is dropped instead of
	 * waiting.
	 */
	private final Lock statisticsLock = new ReentrantLock();
	
	private final ScheduledThreadPoolExecutor threadRetryHttpRequest = new ScheduledThreadPoolExecutor(1);
	
	private final Lock httpLock = new ReentrantLock();
	
	public final StatisticsBuilder statistics = new StatisticsBuilder();
	
	/**
	 * Each call schedules another periodic task on each executor, so this is meant to be called
	 * once.
	 */
	public void start(){
		boolean isSubmit = true;
		if (isSubmit){
			threadStatistics.scheduleWithFixedDelay(new Runnable() {
				public void run() {
					if (!App.PHONE.isNetworkAvailable() || !statisticsLock.tryLock()){
						return;
					}
					try {
						new StatisticsTask().run();
					} finally {
						statisticsLock.unlock();
					}
				}
			}, 2, 300, TimeUnit.SECONDS);
		}
		threadRetryHttpRequest.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				if (!App.PHONE.isNetworkAvailable() || !httpLock.tryLock()){
					return;
				}
				try {
					new RetryTask().run();
				} finally {
					httpLock.unlock();
				}
			}
		}, 2, 60, TimeUnit.SECONDS);
	}
	
	public BackstageTask addStatistics(StatisticsBuilder builder){
		final long createAt = System.currentTimeMillis();
		// The millisecond timestamp is both the id string and the creation time, so creation time
		// 1234 gives id "1234".
		BackstageTask task = new BackstageTask(String.valueOf(createAt), builder.toJsonString(), null, 0, createAt);
		BackstageTask.insert(task, App.DB);
		// The builder is reset only after a successful insert. If insert throws, the collected
		// data stays in the builder.
		builder.reset();
		return task;
	}
	
	/**
	 * Returns null for a null wrapper or when serializing or inserting fails. Otherwise it returns
	 * the stored task.
	 */
	public BackstageTask addRetryHttpRequest(RequestWrapper wrapper){
		if (wrapper == null) return null;
		
		ELog.i(wrapper.url);
		
		BackstageTask task = null;
		final long createAt = System.currentTimeMillis();
		try {
			JSONObject json = wrapper.toJSONObject();
			task = new BackstageTask(String.valueOf(createAt), !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json), wrapper.url, 1, createAt);
			BackstageTask.insert(task, App.DB);
		} catch(Exception e){
			ELog.e(e);
			e.printStackTrace();
			// The task is cleared here so that a failed insert also reports failure, even after
			// the task object was built.
			task = null;
		}
		return task;
	}
}
