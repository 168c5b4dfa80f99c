/*
 * Uploads a post's images one at a time in the background and reports the progress over local
 * broadcasts. It sends a start broadcast, then a progress broadcast before each upload, then a
 * final one carrying the overall state. The first successful upload creates the post and returns
 * its id, and later uploads attach to that id. The static data field holds the job while it runs,
 * and abort() can stop it between uploads or during one.
 */
package com.ixrivel.shine.post.publish;

import android.app.IntentService;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.squareup.okhttp.Response;
import com.ixrivel.shine.topic.create.TopicItem;
import com.ixrivel.travel.App;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;

import elmevan.system.CommonParams;
import elmevan.system.ELog;
import elmevan.util.Tools;

import org.json.JSONObject;

public class PublishService extends IntentService implements CommonParams {

	public static final String ACTION_TYPE_START = "com.ixrivel.shine.post.publish.Publish.Start";
	public static final String ACTION_TYPE_PROGRESS = "com.ixrivel.shine.post.publish.Publish.Progress";
	public static final String ACTION_TYPE_TOKEN_INVALID = "com.ixrivel.shine.post.publish.Publish.invalid";

	/**
	 * Cleared after a canceled or fully successful run. It stays set after a failure or an invalid
	 * token, so its images keep their per-image states.
	 */
	public static PublishData data;

	private final int MAX_CACHE_TOPIC_SIZE = 3;

	private RequestWrapper req;
	private boolean isAbort;

	public PublishService() {
		super("PublishService");
		IntentFilter filter=new IntentFilter();
		filter.addAction("elmevan.platform.weixin.Response");
		filter.addAction("elmevan.platform.Weibo.Response");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Sets the flag before cancelling the in-flight call by its tag. If that call then ends
	 * without success, the image is marked 7 (canceled) rather than 6 (failed).
	 */
	void abort() {
		isAbort = true;
		if (req != null && req.request != null) {
			App.http.cancel(req.request.tag());
			req = null;
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String token;
		if (App.SELF == null)
			token = null;
		else
			token = App.SELF.getToken();

		// If there is no data or no login token, the job is dropped without any broadcast.
		data = intent.getParcelableExtra("data");
		if (data == null || TextUtils.isEmpty(token))
			return;
		Intent notify = App.createNotifyIntent(ACTION_TYPE_START);
		notify.putExtra("data", data);
		App.broadcast.sendBroadcast(notify);

		boolean isFailed = false;
		boolean isCanceled = false;
		data.state = 2;
		for (int i = 0; i < data.images.size(); i++) {
			// Once an abort is seen, every image from the current index to the end is marked 7.
			// Earlier images keep their states.
			if (isAbort) {
				for (int j = i; j < data.images.size(); j++) {
					ImageItem itemData = data.images.get(j);
					itemData.state = 7;
					isCanceled = true;
				}
				break;
			} else {
				ImageItem itemData = data.images.get(i);
				// images already uploaded are skipped
				if (itemData.state == 5)
					continue;
				ELog.d("Upload:" + itemData.sourcePath);
				itemData.state = 2;
				notify = App.createNotifyIntent(ACTION_TYPE_PROGRESS);
				notify.putExtra("state", data.state);
				notify.putExtra("data", data);
				App.broadcast.sendBroadcast(notify);

				// postId stays 0 until an upload succeeds, so every attempt sends the full post
				// fields until then. For example, if image 0 fails and image 1 succeeds, image 1
				// creates the post and image 2 sends only the id and its path.
				if (data.postId == 0)
					req = HTTP.publishShinePost(token, data.postId,
							data.images.size(), data.images.get(i).sourcePath,
							data.content, data.topicId, data.topic, data.tagIds,
							data.tagNames, data.countryId, data.country,
							data.cityId, data.city, data.cityType, data.poiId,
							data.lat, data.lng);
				else
					req = HTTP.publishShinePost(token, data.postId,
							data.images.size(), data.images.get(i).sourcePath,
							null, 0, null, null, null, 0, null, 0, null, 0, 0,
							0d, 0d);
				boolean isSuccess = false;
				try {
					Response resp = App.http.newCall(req.request).execute();
					if (resp.isSuccessful()) {
						String jsonString = resp.body().string();
						ELog.i("Result:" + jsonString);
						JSONObject json = new JSONObject(jsonString);
						JSONObject jsonData = JsonHttpResponse.handle(this,
								json);
						if (jsonData != null) {
							if (data.postId == 0) {
								data.postId = Tools.getInt(jsonData, "pidId");
								data.shareUrl = jsonData
										.optString("shareUrl");
							}
							itemData.url = jsonData.optString("path");
							itemData.state = 5;

							TopicItem.updateCacheData(data.topicId,
									data.topic, MAX_CACHE_TOPIC_SIZE);

							isSuccess = true;
						} else {
							// code 10: the token is no longer valid
							if (json.getInt("code") == 10) {
								// Ends the run at once. data stays set and no final broadcast
								// follows.
								data.state = 6;
								notify = App
										.createNotifyIntent(ACTION_TYPE_TOKEN_INVALID);
								notify.putExtra("data", data);
								notify.putExtra("state", data.state);
								App.broadcast.sendBroadcast(notify);
								return;
							}
						}
					} else {
						// A non-successful reply only releases the body, so isSuccess stays false.
						resp.body().close();
					}
				} catch (Exception e) {
					ELog.e(e);
					e.printStackTrace();
				}
				
				// HTTP errors, exceptions and error codes other than 10 all end up here, and the
				// abort flag decides between state 7 and state 6.
				if(isSuccess!=true){
					if (isAbort) {
						itemData.state = 7;
						isCanceled = true;
					} else {
						ELog.e("Failed:" + itemData.sourcePath);
						itemData.state = 6;
						isFailed = true;
					}
				}
			}
		}

		notify = App.createNotifyIntent(ACTION_TYPE_PROGRESS);
		notify.putExtra("data", data);
		// Cancellation outranks failure, so a run with a failed image and an abort ends in state
		// 7.
		if (isCanceled) {
			data.state = 7;
			notify.putExtra("state", data.state);
			App.broadcast.sendBroadcast(notify);
			data = null;
		} else if (isFailed) {
			data.state = 6;
			notify.putExtra("state", data.state);
			App.broadcast.sendBroadcast(notify);
		} else {
			data.state = 5;
			notify.putExtra("state", data.state);
			App.broadcast.sendBroadcast(notify);
			data = null;
		}
	}
}
