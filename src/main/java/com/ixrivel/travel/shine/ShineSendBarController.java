/*
 * Drives a send bar that posts comments on a shine, either at top level or as a reply. setTarget
 * picks the shine, and optionally the comment being answered, and sets the hint. send posts the
 * text and disables input. A parsed comment is dispatched as a ShineCommentEvent; a parse or
 * network error becomes a ShineEvent with the code. Every completion path re-enables input through
 * a handler message handled in handleMessage. The target can be saved to and restored from a
 * Bundle.
 */
package com.ixrivel.travel.shine;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.shine.event.ShineCommentEvent;
import com.ixrivel.travel.shine.event.ShineEvent;

import elmevan.http.RequestParams;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.widget.sendbar.SendBarController;
import elmevan.widget.sendbar.SendBarView;

import org.json.JSONObject;

public class ShineSendBarController extends SendBarController {

	private Shine data;
	private ShineComment replyComment;

	/**
	 * Keys are prefixed with the runtime class name, so a subclass writes under different keys.
	 */
	private final String KEY_DATA = getClass().getName() + ".Data";
	private final String KEY_REPLY = getClass().getName() + ".Reply";
	private final int HANDLER_UPDATE_ENABLED = 1;

	public ShineSendBarController(SendBarView host) {
		super(host);
		host.setController(this);
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(KEY_DATA, data);
		outState.putParcelable(KEY_REPLY, replyComment);
	}

	/**
	 * Expects a Bundle written by onSaveInstanceState; absent keys leave null targets.
	 */
	public void onRetainInstanceState(Bundle savedInstanceState) {
		data = savedInstanceState.getParcelable(KEY_DATA);
		replyComment = savedInstanceState.getParcelable(KEY_REPLY);
	}

	@Override
	public void send(String txt) {
		final SendBarView host = getHost();
		// Empty text, no host or no target sends nothing and leaves input enabled.
		if (!TextUtils.isEmpty(txt) && host != null && data != null) {
			final int shineId = data.id;
			int replyId, replyToId;
			// A top-level comment sends 0 for both reply fields. A reply whose author is missing
			// sends its id with author 0.
			if (replyComment == null) {
				replyId = 0;
				replyToId = 0;
			} else {
				replyId = replyComment.id;
				replyToId = replyComment.author == null ? 0 : replyComment.author.getId();
			}
			RequestParams params = HTTP.createShineComment(shineId, txt, replyId, replyToId, App.SELF.getToken());
			// When no params are built, nothing is sent and input stays enabled.
			if (params != null) {
				// Input is disabled so the same text cannot be sent twice while the request is
				// pending.
				host.setEditViewEnabled(false);
				host.setSendButtonEnabled(false);

				Request request = params.toRequestBuilder().build();
				App.http.newCall(request).enqueue(new JsonHttpResponse() {

					@Override
					protected void onComplete(Object dataObject) {
						ELog.i(dataObject.toString());
						try {
							JSONObject jsonData = (JSONObject) dataObject;
							final ShineComment newComment = new ShineComment(jsonData);

							ShineCommentEvent event = new ShineCommentEvent(7, shineId, newComment);
							BaseApplication.dispatchEvent(event);
							// Re-enabling goes through the handler, so handleMessage changes the
							// views, not this callback.
							handler.sendEmptyMessage(HANDLER_UPDATE_ENABLED);
						} catch (Exception e) {
							ELog.e(e);
							e.printStackTrace();
							Bundle args = new Bundle();
							args.putInt("code", -99999);
							ShineEvent event = new ShineEvent(-1, args, 2, null);
							BaseApplication.dispatchEvent(event);
							handler.sendEmptyMessage(HANDLER_UPDATE_ENABLED);
						}
					}

					@Override
					protected void onError(int code, String msg, Exception e) {
						ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));

						Bundle args = new Bundle();
						args.putInt("code", code);
						args.putString("error", msg);
						ShineEvent event = new ShineEvent(-1, args, 2, null);
						BaseApplication.dispatchEvent(event);
						handler.sendEmptyMessage(HANDLER_UPDATE_ENABLED);
					}
				});
			}
		}
	}

	/**
	 * Replaces the target and drops any reply; ignored when there is no host or no shine.
	 */
	public void setTarget(Shine data) {
		final SendBarView host = getHost();
		if (host != null && data != null) {
			host.setEditViewHint(R.string.add_comment);
			this.data = data;
			replyComment = null;
		}
	}

	public void setTarget(Shine data, ShineComment reply, String replyTemplate) {
		final SendBarView host = getHost();
		// Ignored unless the reply has an author other than the signed-in user. The shine itself
		// is not checked here.
		if (host != null && reply != null && reply.author != null && reply.author.getId() != App.SELF.getId()) {
			// For example, a template "Reply $1" and nickname "Ann" give the hint "Reply Ann".
			host.setEditViewHint(replyTemplate.replace("$1", reply.author.getNickname()));
			this.data = data;
			this.replyComment = reply;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		final SendBarView host = getHost();
		if (host != null) {
			if (msg.what == HANDLER_UPDATE_ENABLED) {
				host.setEditViewEnabled(true);
				host.setSendButtonEnabled(true);
			}
		}
		// Every message is reported handled, including unknown ones and ones that arrive after the
		// host is gone.
		return true;
	}
}
