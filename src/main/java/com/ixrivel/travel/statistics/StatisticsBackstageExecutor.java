/*
 * Queues a batch of click statistics as a saved background task instead of sending it at once.
 * submitBackstageTask turns the builder into one POST request, encodes it into a BackstageTask
 * tagged with this class's name, and saves it to the backstage database. The constructor gives the
 * executor 30 000 and 10 000 millisecond durations and a count-based retry mode. The builder is
 * reset whether or not the save works.
 */
package com.ixrivel.travel.statistics;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.ixrivel.travel.App;
import com.ixrivel.travel.backstage.IxrivelBackstageExecutor;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.HttpRetryBackstageExecutor;

import elmevan.backstage.BackstageExecutor;
import elmevan.backstage.BackstageRequest;
import elmevan.backstage.BackstageTask;
import elmevan.http.Method;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class StatisticsBackstageExecutor extends IxrivelBackstageExecutor {

	public static final String ID_PREFIX_TASK = "Statistics";

	public static final String REQ_STATISTICS = "statistics/batchAddClick";

	public StatisticsBackstageExecutor(OkHttpClient client, Context context) {
		super(client, TimeUnit.SECONDS.toMillis(30), TimeUnit.SECONDS.toMillis(10), BackstageExecutor.RetryMode.COUNT, -1, context);
	}

	public static void submitBackstageTask(StatisticsBuilder sb) {
		// The id is the prefix plus the current time in milliseconds, bumped forward when needed
		// so each submission gets a distinct id.
		BackstageTask bt = new BackstageTask(ID_PREFIX_TASK + HttpRetryBackstageExecutor.nextIdMillis(),
				StatisticsBackstageExecutor.class.getName(), 1,
				App.SELF == null ? 0 : App.SELF.getId());
		// The relational id is built from this class's name and the task's own creation time, so
		// it is fixed once the task has been created.
		bt.relationalId = BackstageTask.generateId(StatisticsBackstageExecutor.class.getName(), String.valueOf(bt.createAt));
		try {
			final Method method = Method.POST;
			TreeMap<String, String> postParams = new TreeMap<String, String>();
			// The whole batch goes in one "data" form field as the builder's JSON text, alongside
			// the fixed "async" value "0".
			postParams.put("data", sb.toJsonString());
			postParams.put("async", "0");

			List<BackstageRequest> reqs = new ArrayList<BackstageRequest>(1);
			reqs.add(new BackstageRequest(ID_PREFIX_TASK, "https://service.example/" + REQ_STATISTICS, method, HTTP
					.createBaseHeaders(), HTTP.addCommonParams(postParams, method), null));
			bt.encode(reqs);

			// Nothing is sent here; the request only exists as the encoded row saved with this
			// call.
			BackstageTask.save(bt, App.backstage.db);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			// Because this sits in finally, the collected statistics are cleared even when
			// encoding or saving throws, and that batch is then gone.
			sb.reset();
		}
	}

}
