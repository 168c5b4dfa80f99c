/*
 * Simple user record that also carries a numeric role; it is built from JSON or restored from a
 * Parcel.
 */
package com.ixrivel.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Fans extends SimpleUserInfo {

	public static final Parcelable.Creator<Fans> CREATOR = new Parcelable.Creator<Fans>() {

		@Override
		public Fans createFromParcel(Parcel in) {
			return new Fans(in);
		}

		@Override
		public Fans[] newArray(int size) {
			return new Fans[size];
		}

	};

	protected int role;

	public Fans(Parcel in) {
		super(in);
		// The role is read after super's fields, in the order writeToParcel writes them; changing
		// one order without the other shifts every value.
		role = in.readInt();
	}

	public Fans(JSONObject json) throws JSONException {
		super(json);
		// optString gives an empty string when role is absent, and json2role then maps that
		// string.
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

}
