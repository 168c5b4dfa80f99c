/*
 * Holds one favorited guide entry for a list: its id, a destination id, a name and the time it was
 * favorited. It round-trips through JSON and Parcel. Equality and hashing use only id, so two
 * items with the same id match in collections even when their other fields differ.
 */
package com.ixrivel.travel.data;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFavoriteTravelListItem implements Parcelable {
	
	//攻略id
	public int id;
	//目的地id
	public int countryId;
	//攻略名称
	public String chineseName;
	//收藏时间
	public Date time;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(countryId);
		dest.writeString(chineseName);
		// time must be non-null here; both constructors always assign it, and it travels as epoch
		// milliseconds.
		dest.writeLong(time.getTime());
	}
	
	protected MyFavoriteTravelListItem(Parcel in) {
		id = in.readInt();
		countryId = in.readInt();
		chineseName = in.readString();
		time = new Date(in.readLong());
	}

	public static final Parcelable.Creator<MyFavoriteTravelListItem> CREATOR
			= new Parcelable.Creator<MyFavoriteTravelListItem>() {
		public MyFavoriteTravelListItem createFromParcel(Parcel in) {
			return new MyFavoriteTravelListItem(in);
		}

		public MyFavoriteTravelListItem[] newArray(int size) {
			return new MyFavoriteTravelListItem[size];
		}
	};

	public MyFavoriteTravelListItem(JSONObject json) throws JSONException {
		id = Tools.getInt(json, "id");
		countryId = Tools.getInt(json, "cid");
		chineseName = json.optString("cnName");
		// The JSON "time" is in seconds and is scaled to milliseconds, so a value of 90 gives a
		// Date 90000 ms after the epoch.
		time = new Date(Tools.getLong(json, "time") * 1000);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof MyFavoriteTravelListItem) {
			MyFavoriteTravelListItem target = (MyFavoriteTravelListItem)o;
			return id == target.id;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Kept consistent with equals, which compares only id.
		return id;
	}

	public int getId() {
		return id;
	}
}
