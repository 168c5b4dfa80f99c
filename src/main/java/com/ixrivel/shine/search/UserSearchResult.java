/*
 * Holds one user search hit: the member id as id, the nickname as text, and the avatar URL. It is
 * built from JSON or from a Parcel, and it writes the avatar URL after the superclass fields.
 */
package com.ixrivel.shine.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.shine.search.SearchResult;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSearchResult extends SearchResult {

	public static final Parcelable.Creator<UserSearchResult> CREATOR = new Parcelable.Creator<UserSearchResult>() {

		@Override
		public UserSearchResult createFromParcel(Parcel in)
		{
			return new UserSearchResult(in);
		}

		@Override
		public UserSearchResult[] newArray(int size)
		{
			return new UserSearchResult[size];
		}
	};

	protected String avatarUrl;

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeString(avatarUrl);
	}

	public UserSearchResult(Parcel in)
	{
		super(in);
		// Must be read in the same place writeToParcel writes it, after the superclass fields, or
		// the values shift.
		avatarUrl = in.readString();
	}

	public UserSearchResult(JSONObject json) throws JSONException
	{
		super(json);
	}

	@Override
	public void parseJson(JSONObject json) throws JSONException
	{
		// optString yields an empty string for a missing nickName or avatarUrl, so neither field
		// becomes null from JSON.
		id = Tools.getInt(json, "memId");
		text = json.optString("nickName");
		avatarUrl = json.optString("avatarUrl");
	}

	public String getAvatarUrl()
	{
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl)
	{
		this.avatarUrl = avatarUrl;
	}
}
