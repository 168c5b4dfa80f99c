/*
 * Holds one comment's nickname, text and time, read from the JSON keys "nickName", "content" and
 * "time" and passed between screens as a Parcelable.
 */
package com.ixrivel.model;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A visitor's comment on a place.
 */
public class Comment implements Parcelable {

	protected String nickname;
	protected String content;
	protected Date time;

	/**
	 * "time" is in seconds; for example 1700000000 becomes 1700000000000 ms.
	 */
	public Comment(JSONObject json) throws JSONException {
		nickname = json.optString("nickName");
		content = json.optString("content");
		time = new Date(Tools.getLong(json, "time") * 1000);
	}

	/**
	 * The read order must match writeToParcel: nickname, content, time.
	 */
	protected Comment(Parcel in) {
		nickname = in.readString();
		content = in.readString();
		// The time travels as epoch milliseconds and is rebuilt here into a new Date.
		time = new Date(in.readLong());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(nickname);
		dest.writeString(content);
		dest.writeLong(time.getTime());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcelable requires this static field. It rebuilds comments through the protected parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
		public Comment createFromParcel(Parcel in) {
			return new Comment(in);
		}

		public Comment[] newArray(int size) {
			return new Comment[size];
		}
	};

	public String getNickname() {
		return nickname;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Returns the stored Date itself, so a caller that changes it changes this comment's time.
	 */
	public Date getTime() {
		return time;
	}
}
