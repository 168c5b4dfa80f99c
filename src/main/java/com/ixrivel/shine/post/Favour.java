/*
 * One user who favoured a post, built from values at hand, from the JSON keys "id", "name" and
 * "memImg", or from a Parcel. writeToParcel and the Parcel constructor share the order id,
 * nickname, avatarUrl, and that order must stay aligned between the two.
 */
package com.ixrivel.shine.post;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One user who favoured a post, as listed under "ch" of a post.
 */
public class Favour implements Parcelable {

	public static final Creator<Favour> CREATOR = new Creator<Favour>() {

		@Override
		public Favour createFromParcel(Parcel source) {
			return new Favour(source);
		}

		@Override
		public Favour[] newArray(int size) {
			return new Favour[size];
		}
	};

	public int id;
	public String nickname;
	public String avatarUrl;

	/**
	 * Builds a favour directly from values without any JSON. The arguments are stored as given.
	 */
	public Favour(int id, String nickname, String avatarUrl) {
		this.id = id;
		this.nickname = nickname;
		this.avatarUrl = avatarUrl;
	}

	public Favour(JSONObject json) throws JSONException {
		id = Tools.getInt(json, "id");
		nickname = json.optString("name");
		avatarUrl = json.optString("memImg");
	}

	private Favour(Parcel in) {
		id = in.readInt();
		nickname = in.readString();
		avatarUrl = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(nickname);
		dest.writeString(avatarUrl);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getId() {
		return id;
	}
}
