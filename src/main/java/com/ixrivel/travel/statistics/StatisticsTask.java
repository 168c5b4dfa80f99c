package com.ixrivel.travel.statistics;

import com.squareup.okhttp.Response;
import com.ixrivel.backstage.BackstageTask;
import com.ixrivel.travel.App;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.RequestWrapper;

import elmevan.http.Method;
import elmevan.system.ELog;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the statistics events stored by the old backstage manager (its statistics tasks) to the
 * statistics batch in one request, and deletes them once the server answers with code 0. Tasks
 * whose batch fails stay for the next run.
 */
public class StatisticsTask implements Runnable {

	@Override
	public void run() {
		List<BackstageTask> tasks = BackstageTask.finds(BackstageTask.TYPE_STATISTICS, App.DB);
		if (tasks.isEmpty()) {
			return;
		}
		String[] ids = new String[tasks.size()];
		JSONArray events = new JSONArray();
		try {
			for (int i = 0; i < ids.length; i++) {
				ids[i] = tasks.get(i).getId();
				// Each task holds the array of one builder's events.
				JSONArray taskEvents = new JSONArray(tasks.get(i).getContent());
				for (int j = 0; j < taskEvents.length(); j++) {
					events.put(taskEvents.get(j));
				}
			}
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("data", events.toString());
			params.put("async", "0");
			RequestWrapper wrapper = HTTP.buildRequest("https://service.example/" + StatisticsBackstageExecutor.REQ_STATISTICS,
					Method.POST, HTTP.addCommonParams(params, Method.POST), HTTP.createBaseHeaders());
			Response resp = App.http.newCall(wrapper.request).execute();
			if (resp.isSuccessful() && new JSONObject(resp.body().string()).getInt("code") == 0) {
				BackstageTask.delete(ids, App.DB);
			} else if (!resp.isSuccessful()) {
				resp.body().close();
			}
		} catch (Exception e) {
			ELog.e(e);
			e.printStackTrace();
		}
	}
}
