/*
 * A user entry that extends SimpleUserInfo with a role code. It can be built from JSON or from a
 * Parcel and written back to a Parcel. The JSON constructor overwrites id, nickname and avatarUrl
 * from the memberId, nickName and avatar keys, and converts the role text through
 * UserProfile.json2role.
 */
package com.ixrivel.travel.shine.favours;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.user.SimpleUserInfo;
import com.ixrivel.user.UserProfile;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleFavorite extends SimpleUserInfo {
	protected int role;

	public SimpleFavorite(Parcel in) {
		super(in);

		// The role is read after the parent's fields, matching writeToParcel, which writes it
		// after the parent's. Changing the order on either side misreads the data.
		role = in.readInt();
	}

	public SimpleFavorite(JSONObject json) throws JSONException {
		super(json);

		id = Tools.getInt(json, "memberId");
		// org.json's optString returns an empty string, not null, for a missing key.
		nickname = json.optString("nickName");
		avatarUrl = json.optString("avatar");
		role = UserProfile.json2role(json.optString("role"));
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeInt(role);
	}

	@Override
	public int getRole() {
		return role;
	}

	@Override
	public void setRole(int role) {
		this.role = role;
	}

	/**
	 * Lets Parcel readers rebuild a SimpleFavorite, role included, rather than the parent type.
	 */
	public static final Parcelable.Creator<SimpleFavorite> CREATOR = new Parcelable.Creator<SimpleFavorite>() {

		@Override
		public SimpleFavorite createFromParcel(Parcel in) {
			return new SimpleFavorite(in);
		}

		@Override
		public SimpleFavorite[] newArray(int size) {
			return new SimpleFavorite[size];
		}
	};

}
