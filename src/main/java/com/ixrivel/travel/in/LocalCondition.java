/*
 * Holds a location condition as a numeric type, an id and a city name. It can be built directly,
 * read from JSON keys "type", "id" and "name", or passed through a Parcel.
 */
package com.ixrivel.travel.in;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalCondition implements Parcelable {

	public int type;
	public int id;
	public String cityName;

	public LocalCondition(int type, int id, String cityName) {
		this.type = type;
		this.id = id;
		this.cityName = cityName;
	}

	public LocalCondition(JSONObject json) throws JSONException {
		type = Tools.getInt(json, "type");
		id = Tools.getInt(json, "id");
		// A missing name key gives an empty string, not null.
		cityName = json.optString("name");
	}

	/**
	 * Reads fields in the order writeToParcel writes them: type, id, then cityName.
	 */
	private LocalCondition(Parcel in) {
		type = in.readInt();
		id = in.readInt();
		cityName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(id);
		dest.writeString(cityName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<LocalCondition> CREATOR = new Creator<LocalCondition>() {
		@Override
		public LocalCondition createFromParcel(Parcel in) {
			return new LocalCondition(in);
		}

		@Override
		public LocalCondition[] newArray(int size) {
			return new LocalCondition[size];
		}
	};
}
