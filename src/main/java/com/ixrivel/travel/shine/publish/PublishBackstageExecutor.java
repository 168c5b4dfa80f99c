/*
 * Runs a post publish in the background as an ordered list of requests: an optional first request
 * that creates the post, then one upload request per image. submitBackstageTask builds that list
 * and the task variables (progress counters, image count, share choice, the post as JSON in
 * extras), saves the task and announces it; the executor then works through the list. onSuccessed
 * copies the server's post id and per-image item ids into variables keyed by request index for the
 * later uploads, and after each upload saves progress and dispatches a progress event.
 * onTaskCompleted saves and deletes the task and broadcasts the finished post, while a connection
 * error parks the worker on a two-party barrier that pause can release.
 */
package com.ixrivel.travel.shine.publish;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.ixrivel.travel.App;
import com.ixrivel.travel.backstage.IxrivelBackstageExecutor;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.shine.Shine;
import com.ixrivel.travel.shine.ShinePicture;
import com.ixrivel.travel.shine.event.ShineEvent;
import com.ixrivel.travel.shine.publish.imagefilter.ImageItem;
import com.ixrivel.travel.shine.regard.RegardTabListViewOld;

import elmevan.backstage.BackstageExecutor;
import elmevan.backstage.BackstageRequest;
import elmevan.backstage.BackstageTask;
import elmevan.system.BaseApplication;
import elmevan.util.ImageTools;
import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishBackstageExecutor extends IxrivelBackstageExecutor {

	/**
	 * Prefix of publish task ids, of the post-creating request id and of relational ids.
	 */
	public static final String ID_PREFIX_PUBLISH_TASK = "Shine";

	private static final String ID_PREFIX_REQUEST_PUBLISH = ID_PREFIX_PUBLISH_TASK;

	/**
	 * Prefix of every upload request id; request kinds are told apart with startsWith on these two
	 * distinct prefixes.
	 */
	private static final String ID_PREFIX_REQUEST_UPLOAD = "Upload";

	/**
	 * Task variable holding the index of the last request that succeeded.
	 */
	public static final String KEY_REQUEST_PROGRESS = "__request_progress";

	/**
	 * Task variable holding the zero-based image position of the last finished upload.
	 */
	public static final String KEY_PROGRESS = "__progress";

	/**
	 * Task variable holding the image count, used to find where the upload requests begin in the
	 * list.
	 */
	public static final String KEY_TOTAL = "__total";

	/**
	 * Written at submit time and read at completion to build the share bundle for listeners.
	 */
	public static final String KEY_SHARE_CHANNEL = "__task_share";

	public static final String KEY_SHARE_PICTURE_PATH = "__task_share_pic_path";

	/**
	 * Static so other code can see, without this executor, that a task was moved out of the
	 * execute range.
	 */
	public static boolean hasOutOfExecuteRangeTask = false;

	private final long CONNECTION_ERROR_RETRY_INTERVAL = TimeUnit.SECONDS.toMillis(5L);

	/**
	 * Two parties: a worker waiting in onTaskConnectionError and a caller of pause; when both
	 * arrive the barrier trips and both go on at once.
	 */
	private final CyclicBarrier barrierConnectionError = new CyclicBarrier(2);

	public PublishBackstageExecutor(OkHttpClient http, Context context) {
		// Hands the base executor a 30 second value, time-based retry mode and a 15 minute value.
		super(http, TimeUnit.SECONDS.toMillis(30L), BackstageExecutor.RetryMode.TIME, TimeUnit.MINUTES.toMillis(15L), context);
	}

	@Override
	protected void preProcessBackstageRequest(BackstageRequest req, int index, int total) {
		// With nobody signed in, or a task owned by another user, the request is left untouched,
		// so base processing and placeholder replacement run only for the owner.
		if (App.SELF == null)
			return;
		// It's another user's task.
		if (App.SELF.getId() != task.userId)
			return;
		super.preProcessBackstageRequest(req, index, total);

		// process common request parameters
		if (req.params != null) {
			HTTP.replaceVariableParams(req.params);
		}
	}

	@Override
	protected String getBackstageRequestItemKey(BackstageRequest req, String name, int index, int total) {
		// Only upload requests get a per-item variable key, built from the prefix, the field name
		// and the request index; the publish request gets null.
		if (req.id.startsWith(ID_PREFIX_REQUEST_UPLOAD))
			return BackstageTask.getVariableKey(ID_PREFIX_REQUEST_UPLOAD, name, index);
		return null;
	}

	@Override
	protected int onSuccessed(Response resp, BackstageRequest req, Object data, int index, int total) {
		// Stays 0 unless a failure path replaces it with the result of onFailure.
		int action = 0;
		if (req.id.startsWith(ID_PREFIX_PUBLISH_TASK) && data != null && data instanceof JSONObject) {
			JSONObject json = (JSONObject) data;
			try {
				int id = Tools.getInt(json, "picId");

				JSONArray itemIds = json.optJSONArray("ids");
				int length = itemIds == null ? 0 : itemIds.length();
				// The item ids belong to the last length requests. Example: one publish request
				// plus 3 uploads gives total 4, length 3, base 1, so the ids go to request indices
				// 1, 2 and 3.
				int base = total - length;
				for (int i = 0; i < length; ++i) {
					String key = BackstageTask.getVariableKey(ID_PREFIX_REQUEST_UPLOAD, "picId", base + i);
					if (!TextUtils.isEmpty(key))
						task.variables.put(key, String.valueOf(id));

					// A non-numeric id throws and falls to onFailure below; item ids of 0 or less
					// are not stored.
					int itemId = Integer.parseInt(itemIds.getString(i));
					key = BackstageTask.getVariableKey(ID_PREFIX_REQUEST_UPLOAD, "itemId", base + i);
					if (!TextUtils.isEmpty(key) && itemId > 0)
						task.variables.put(key, String.valueOf(itemId));
				}

				req.state = 2;

				// Save task related id.
				task.relationalId = BackstageTask.generateId(ID_PREFIX_PUBLISH_TASK, String.valueOf(id));
				task.variables.put(KEY_PROGRESS, "0");
				task.variables.put(KEY_REQUEST_PROGRESS, String.valueOf(index));
				BackstageTask.saveIfExist(task, db);

				// Notify UI
				ShinePublishProgressEvent event = new ShinePublishProgressEvent(9,
						0, index, task);
				BaseApplication.dispatchEvent(event);
			} catch (Exception e) {
				// Any parse error turns the success into a failure whose action is returned.
				action = onFailure(resp, req, e, index, total);
				e.printStackTrace();
			}
		} else if (req.id.startsWith(ID_PREFIX_REQUEST_UPLOAD) && data != null && data instanceof JSONObject) {
			JSONObject json = (JSONObject) data;
			try {
				boolean flag = Tools.getBoolean(json, "flag");
				if (flag) {
					// The last request's detail replaces extras, so onTaskCompleted builds the
					// post from the server's reply instead of the local JSON.
					if (index == total - 1)
						task.extras = json.getString("detail");

					req.state = 2;

					// Update progress.
					int length = Integer.parseInt(task.variables.get(KEY_TOTAL));
					int base = total - length;
					// Example: total 4, length 3 gives base 1, and the upload at index 3 gives
					// item 2; with no publish request base is 0 and item equals index.
					int item = index - base;
					if (item < 0)
						item = 0;
					task.variables.put(KEY_PROGRESS, String.valueOf(item));
					task.variables.put(KEY_REQUEST_PROGRESS, String.valueOf(index));
					BackstageTask.saveOnlyVariablesIfExist(task, db);

					// Notify UI
					ShinePublishProgressEvent event = new ShinePublishProgressEvent(
							9, item, index, task);
					BaseApplication.dispatchEvent(event);
				} else {
					// A false flag counts as a failure with no exception.
					action = onFailure(resp, req, null, index, total);
				}
			} catch (Exception e) {
				action = onFailure(resp, req, e, index, total);
				e.printStackTrace();
			}
		}
		return action;
	}

	@Override
	protected void onTaskCompleted() {
		try {
			this.task.state = 3;
			BackstageTask.saveIfExist(task, db);

			// Notify UI
			ShinePublishProgressEvent eventProgress = new ShinePublishProgressEvent(
					10, 0, 0, task);
			BaseApplication.dispatchEvent(eventProgress);

			// Waits one second on the calling thread between the completion event and deleting the
			// stored task.
			TimeUnit.SECONDS.sleep(1L);

			BackstageTask.deleteByTaskId(task.id, db);

			// Notify Shine list
			Bundle bundle = null;
			String shareChannel = task.variables.get(KEY_SHARE_CHANNEL);
			// The bundle is built only when a share channel was chosen; otherwise null is sent.
			if (!TextUtils.isEmpty(shareChannel)) {
				bundle = new Bundle();
				bundle.putString(KEY_SHARE_CHANNEL, shareChannel);
				bundle.putString(KEY_SHARE_PICTURE_PATH, task.variables.get(KEY_SHARE_PICTURE_PATH));
			}
			RegardTabListViewOld.isReload = true;
			// Parses extras; if that throws, the catch below runs after the task was already
			// deleted, and the shine event is not sent.
			Shine shine = new Shine(NBSJSONObjectInstrumentation.init(task.extras));
			ShineEvent shineEvent = new ShineEvent(10, bundle, 7, shine);
			BaseApplication.dispatchEvent(shineEvent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onTaskFailed() {
		// Counts the failed run before the base retry logic runs.
		++this.task.executeCount;
		onTaskFailedRetry();
	}

	@Override
	protected void onTaskConnectionError() {
		// Saves first so the task is stored before the worker blocks.
		BackstageTask.saveIfExist(task, db);
		try {
			// Blocks up to 5 seconds; a pause arriving in that time releases it early, while
			// timeout or interruption breaks the barrier and reset makes it usable again.
			barrierConnectionError.await(CONNECTION_ERROR_RETRY_INTERVAL, TimeUnit.MILLISECONDS);
		} catch (InterruptedException | TimeoutException | BrokenBarrierException e) {
			barrierConnectionError.reset();
		} finally {
			// Runs however the wait ended, updating the stored state of every task of this
			// executor class.
			BackstageTask.updateAllState(getClass().getName(), 4, 0, db);
		}
	}

	@Override
	protected void pause(String taskId) {
		super.pause(taskId);
		try {
			// Arrives with a 1 ms timeout: if a worker waits in onTaskConnectionError both pass at
			// once; if not, it times out and reset clears the barrier.
			barrierConnectionError.await(1L, TimeUnit.MILLISECONDS);
		} catch (InterruptedException | TimeoutException | BrokenBarrierException e) {
			barrierConnectionError.reset();
		}
	}

	@Override
	protected void outOfExecuteRange() {
		// Saves the task with state 2, raises the static flag and notifies listeners.
		task.state = 2;
		BackstageTask.saveIfExist(task, db);

		hasOutOfExecuteRangeTask = true;
		ShineEvent event = new ShineEvent(4, 7, null);
		BaseApplication.dispatchEvent(event);
	}

	@Override
	protected int onTokenInvalid(Response resp, BackstageRequest req) {
		// Sets the executor state and returns action 1 without calling onFailure.
		this.state = 3;
		return 1;
	}

	/**
	 * Needs a signed-in App.SELF, and when postId is non-zero itemIds needs an entry for each
	 * image. The task id is the prefix plus createAt, so two submits with equal createAt share an
	 * id.
	 */
	public static BackstageTask submitBackstageTask(PublishData data, int[] itemIds) throws Exception {
		final int userId = App.SELF.getId();
		String id = ID_PREFIX_PUBLISH_TASK + data.createAt;
		BackstageTask task = new BackstageTask(id, PublishBackstageExecutor.class.getName(),
				5, userId);
		task.relationalId = generateRelationalId(data.postId, data.createAt / 1000L);

		final Shine shine = data.toShine(App.SELF);
		shine.isUploading = true;

		int length;
		List<BackstageRequest> requests;
		// A new post (postId 0) puts the creating request first, shifting uploads by one; an
		// existing post has no creating request, so its picId and item ids are written now for
		// upload indices 0 to length-1.
		if (data.postId == 0) {
			final int start = 1;
			length = data.images.size();
			requests = new ArrayList<BackstageRequest>(start + length);
			requests.add(new BackstageRequest(ID_PREFIX_REQUEST_PUBLISH, PublishData.publish(App.SELF.getToken(), data)));
		} else {
			length = data.images.size();
			requests = new ArrayList<BackstageRequest>(length);
			for (int i = 0; i < length; ++i) {
				String key = BackstageTask.getVariableKey(ID_PREFIX_REQUEST_UPLOAD, "picId", i);
				if (!TextUtils.isEmpty(key))
					task.variables.put(key, String.valueOf(data.postId));

				int itemId = itemIds[i];
				key = BackstageTask.getVariableKey(ID_PREFIX_REQUEST_UPLOAD, "itemId", i);
				if (!TextUtils.isEmpty(key) && itemId > 0)
					task.variables.put(key, String.valueOf(itemId));
			}
		}

		String sharePicPath = null;
		for (int i = 0; i < length; ++i) {
			ImageItem imageItem = data.images.get(i);
			// Uploads carry 0 for picId and itemId; the ids are kept in task variables under keys
			// built from the same prefix, name and index.
			requests.add(new BackstageRequest(ID_PREFIX_REQUEST_UPLOAD, PublishData.upload(App.SELF.getToken(), 0, 0,
					imageItem.filteredPath)));
			BitmapFactory.Options options = ImageTools.getImageSizeAppliedRoate(imageItem.filteredPath);
			// Covers are paired by index, so toShine must have made one cover per image.
			ShinePicture shinePic = shine.covers.get(i);
			shinePic.srcWidth = options.outWidth;
			shinePic.srcHeight = options.outHeight;
			// The first image's path becomes the share picture.
			if (sharePicPath == null)
				sharePicPath = imageItem.filteredPath;
		}

		task.variables.put(KEY_PROGRESS, "0");
		task.variables.put(KEY_REQUEST_PROGRESS, "0");
		task.variables.put(KEY_TOTAL, String.valueOf(data.images.size()));
		// Only one share channel is stored, checked in this order.
		if (data.isShareQq) {
			task.variables.put(KEY_SHARE_CHANNEL, "qq_zone");
			task.variables.put(KEY_SHARE_PICTURE_PATH, sharePicPath);
		} else if (data.isShareWeixin) {
			task.variables.put(KEY_SHARE_CHANNEL, "wx_friend");
			task.variables.put(KEY_SHARE_PICTURE_PATH, sharePicPath);
		} else if (data.isShareWeibo) {
			task.variables.put(KEY_SHARE_CHANNEL, "weibo");
			task.variables.put(KEY_SHARE_PICTURE_PATH, sharePicPath);
		}

		JSONObject json = shine.toJSONObject();
		task.extras = json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(json) : json.toString();
		// The requests are encoded into the task before it is saved.
		task.encode(requests);
		BackstageTask.save(task, App.backstage.db);

		ShineEvent shineEvent = new ShineEvent(9, 7, null);
		BaseApplication.dispatchEvent(shineEvent);

		return task;
	}

	public static String generateRelationalId(int id, long time) {
		// A positive id gives the prefix and id as two parts; otherwise the time is appended to
		// the prefix, so id 0 and time 1700 give generateId("Shine1700").
		return id > 0 ? BackstageTask.generateId(ID_PREFIX_PUBLISH_TASK, String.valueOf(id))
				: BackstageTask.generateId(ID_PREFIX_PUBLISH_TASK + time);
	}
}
