/*
 * Holds one user found by search, with its nickname, avatar URL and role on top of the base id and
 * text. The JSON constructor relies on the base constructor calling the parseJson override below.
 * The Parcel path appends nickname, avatarUrl and role after the base fields, and reads them back
 * in the same order.
 */
package com.ixrivel.travel.shine.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.model.BaseUser;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user found by the shine search.
 */
public class UserSearchResult extends SearchResult {

	public static final Parcelable.Creator<UserSearchResult> CREATOR = new Parcelable.Creator<UserSearchResult>() {

		@Override
		public UserSearchResult createFromParcel(Parcel in) {
			return new UserSearchResult(in);
		}

		@Override
		public UserSearchResult[] newArray(int size) {
			return new UserSearchResult[size];
		}
	};

	public String nickname;
	public String avatarUrl;
	public int role;

	public UserSearchResult(Parcel in) {
		super(in);
		// Reads after super(in) has taken id and text, matching the order in writeToParcel.
		nickname = in.readString();
		avatarUrl = in.readString();
		role = in.readInt();
	}

	public UserSearchResult(JSONObject json) throws JSONException {
		// The fields are filled by the parseJson override, which the base constructor calls.
		super(json);
	}

	@Override
	public void parseJson(JSONObject json) throws JSONException {
		// memId becomes the base id, and description becomes the shown text. optString gives an
		// empty string when a key is missing.
		id = Tools.getInt(json, "memId");
		nickname = json.optString("nickName");
		avatarUrl = json.optString("avatarUrl");
		// The role text from the JSON is turned into an int by BaseUser.json2role.
		role = BaseUser.json2role(json.optString("role"));
		text = json.optString("description");
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(nickname);
		dest.writeString(avatarUrl);
		dest.writeInt(role);
	}
}
