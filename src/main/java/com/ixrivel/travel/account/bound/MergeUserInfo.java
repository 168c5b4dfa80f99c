/*
 * Extends the base user with a description and three counters, filled either from a JSON object or
 * from a Parcel. The Parcel constructor reads its fields after the base class's own fields, in the
 * same order that writeToParcel writes them, so the two methods must change together.
 */
package com.ixrivel.travel.account.bound;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.model.BaseUser;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class MergeUserInfo extends BaseUser {

	public static final Creator<MergeUserInfo> CREATOR = new Creator<MergeUserInfo>() {
		@Override
		public MergeUserInfo createFromParcel(Parcel in) {
			return new MergeUserInfo(in);
		}

		public MergeUserInfo[] newArray(int size) {
			return new MergeUserInfo[size];
		}
	};
	protected String describle;
	protected int shines;
	protected int fans;
	protected int regards;

	/**
	 * Missing string keys come back from optString as empty strings rather than null. The three
	 * counters are read through Tools.getInt.
	 */
	public MergeUserInfo(JSONObject obj) throws JSONException {
		super();
		this.nickname = obj.optString("nickName");
		this.avatarUrl = obj.optString("picPath");
		// The raw role string goes through json2role from the base class.
		this.role = json2role(obj.optString("role"));
		this.describle = obj.optString("qualification");
		this.shines = Tools.getInt(obj, "shineCount");
		this.fans = Tools.getInt(obj, "followedCount");
		this.regards = Tools.getInt(obj, "followCount");
	}

	public MergeUserInfo(Parcel in) {
		super(in);
		this.describle = in.readString();
		this.shines = in.readInt();
		this.fans = in.readInt();
		this.regards = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(describle);
		dest.writeInt(shines);
		dest.writeInt(fans);
		dest.writeInt(regards);
	}

	@Override
	public String toString() {
		return "MergeUserInfo [describle=" + describle + ", shines=" + shines + ", fans=" + fans + ", regards="
				+ regards + "]";
	}

}
