/*
 * Models a comment on a post that is parsed from JSON and carried between components as a Parcel,
 * and deletes a comment through an asynchronous server call. The Parcel constructor reads fields
 * in exactly the order writeToParcel writes them, and time travels as epoch milliseconds. delete
 * enqueues its request on App.http and returns at once, and the broadcast comes later from the
 * response callback.
 */
package com.ixrivel.shine.post;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.App;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.Tools;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment on a post, optionally a reply to another user.
 */
public class Comment implements Parcelable {

	public static final Creator<Comment> CREATOR = new Creator<Comment>() {

		@Override
		public Comment createFromParcel(Parcel source) {
			return new Comment(source);
		}

		@Override
		public Comment[] newArray(int size) {
			return new Comment[size];
		}
	};

	protected int id;
	protected String content;
	protected Date time;
	protected int authorId;
	protected String name;
	protected String avatarUrl;
	protected int replyAuthorId;
	protected String replyAuthorName;

	public Comment(JSONObject json) throws JSONException {
		id = Tools.getInt(json, "id");
		content = json.optString("content");
		// The server sends seconds.
		time = new Date(json.has("createTimes") ? Tools.getLong(json, "createTimes") * 1000l : System.currentTimeMillis());
		authorId = Tools.getInt(json, "memId");
		name = json.optString("memName");
		avatarUrl = json.optString("memImg");
		replyAuthorId = Tools.getInt(json, "reMemId");
		// replyAuthorName is the empty string when "reMemName" is absent, because optString
		// returns "" for missing keys.
		replyAuthorName = json.optString("reMemName");
	}

	private Comment(Parcel in) {
		id = in.readInt();
		content = in.readString();
		time = new Date(in.readLong());
		authorId = in.readInt();
		name = in.readString();
		avatarUrl = in.readString();
		replyAuthorId = in.readInt();
		replyAuthorName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(content);
		// time is non-null here because both constructors always assign it.
		dest.writeLong(time.getTime());
		dest.writeInt(authorId);
		dest.writeString(name);
		dest.writeString(avatarUrl);
		dest.writeInt(replyAuthorId);
		dest.writeString(replyAuthorName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getId() {
		return id;
	}

	public int getAuthorId() {
		return authorId;
	}

	public String getName() {
		return name;
	}

	/**
	 * Deletes a comment and broadcasts "com.ixrivel.shine.post.Comment.success" with its id once
	 * the server answers. Errors produce no broadcast.
	 */
	public static void delete(BaseActivity host, final int id, String authToken) {
		RequestParams request = HTTP.deleteShineComment(authToken, id);
		// When HTTP yields no request, nothing is sent and no broadcast follows.
		if (request != null) {
			App.http.newCall(request.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {

				@Override
				protected void onComplete(Object dataObject) {
					ELog.i(dataObject.toString());
					Intent notify = App.createNotifyIntent("com.ixrivel.shine.post.Comment.success");
					// id is final so the callback can capture it, and receivers identify the
					// deleted comment by this "data" extra.
					notify.putExtra("data", id);
					App.broadcast.sendBroadcast(notify);
				}

				@Override
				protected void onError(int errno, String errmsg, Exception e) {
				}
			});
		}
	}
}
