/*
 * A comment record that can be built from JSON or carried through a Parcel. The JSON constructor
 * fills only the nickname, avatar, content, source and time, so the id, topic and picture fields
 * keep their defaults. writeToParcel and the Parcel constructor must handle the fields in the same
 * order; a change to one has to be mirrored in the other.
 */
package com.ixrivel.travel.poi.detail.comment;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiComment implements Parcelable {

	public int authorId;

	public long time;

	public String avatarUrl;

	public String nickName;

	public String qingyoujiId;

	public String qingyoujiName;

	public String content;

	public String[] pictures;

	public String sourceFrom;// 评论来源

	public PoiComment() {

	}

	public PoiComment(JSONObject json) throws JSONException {
		this.nickName = json.optString("nickName");
		this.avatarUrl = json.optString("avatar");
		this.content = json.optString("content");
		this.sourceFrom = json.optString("source");
		// Converts seconds to milliseconds, e.g. 1500000000 becomes 1500000000000.
		this.time = Tools.getLong(json, "time") * 1000;
	}

	public PoiComment(Parcel in) {
		authorId = in.readInt();
		nickName = in.readString();
		avatarUrl = in.readString();
		content = in.readString();
		qingyoujiId = in.readString();
		qingyoujiName = in.readString();
		pictures = in.createStringArray();
		sourceFrom = in.readString();
		time = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(authorId);
		dest.writeString(nickName);
		dest.writeString(avatarUrl);
		dest.writeString(content);
		dest.writeString(qingyoujiId);
		dest.writeString(qingyoujiName);
		dest.writeStringArray(pictures);
		dest.writeString(sourceFrom);
		dest.writeLong(time);
	}

	/**
	 * Declared as a Creator of Parcelable, but both methods produce PoiComment objects.
	 */
	public static final Parcelable.Creator<Parcelable> CREATOR = new Parcelable.Creator<Parcelable>() {

		public PoiComment createFromParcel(Parcel in) {
			return new PoiComment(in);
		}

		public PoiComment[] newArray(int size) {
			return new PoiComment[size];
		}

	};
}
