/*
 * Holds one journey summary read from a JSON object and passes it between Android components as a
 * Parcelable. The JSON constructor maps keys such as "days", "pic" and "cityCount" onto fields.
 * writeToParcel and the Parcel constructor must list the fields in the same order and with the
 * same types, because a Parcel is read back by position.
 */
package com.ixrivel.travel.pre;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class PreTravelJourney implements Parcelable {

	public String id;
	public int countryId;
	public int day;
	public String title;
	public String pictureUrl;
	public int citiesTotal;
	public int poisTotal;
	public int countdownTotal;
	public long updateTime;
	public long departureTime;
	public String recommendTitle;
	public boolean isOffline;

	PreTravelJourney(JSONObject json) throws JSONException {
		// optString returns an empty string, not null, when the key is missing.
		id = json.optString("id");
		countryId = Tools.getInt(json, "countryId");
		day = Tools.getInt(json, "days");
		title = json.optString("title");
		pictureUrl = json.optString("pic");
		citiesTotal = Tools.getInt(json, "cityCount");
		poisTotal = Tools.getInt(json, "poiCount");
		countdownTotal = Tools.getInt(json, "countdown");
		updateTime = Tools.getLong(json, "updateTime");
		departureTime = Tools.getLong(json, "departureTime");
		recommendTitle = json.optString("recommendTitle");
		// The JSON carries no offline flag, so the field starts false; only the parcel constructor
		// restores a stored value.
		isOffline = false;
	}
	
	private PreTravelJourney(Parcel in) {
		id = in.readString();
		countryId = in.readInt();
		day = in.readInt();
		title = in.readString();
		pictureUrl = in.readString();
		citiesTotal = in.readInt();
		poisTotal = in.readInt();
		countdownTotal = in.readInt();
		updateTime = in.readLong();
		departureTime = in.readLong();
		recommendTitle = in.readString();
		// The boolean travels as an int, 1 for true, matching writeToParcel.
		isOffline = in.readInt() == 1;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel contains no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeInt(countryId);
		dest.writeInt(day);
		dest.writeString(title);
		dest.writeString(pictureUrl);
		dest.writeInt(citiesTotal);
		dest.writeInt(poisTotal);
		dest.writeInt(countdownTotal);
		dest.writeLong(updateTime);
		dest.writeLong(departureTime);
		dest.writeString(recommendTitle);
		dest.writeInt(isOffline ? 1 : 0);
	}

	/**
	 * The framework finds this public static final field named CREATOR by reflection when it
	 * rebuilds the object from a Parcel.
	 */
	public static final Parcelable.Creator<PreTravelJourney> CREATOR = new Parcelable.Creator<PreTravelJourney>() {
		@Override
		public PreTravelJourney createFromParcel(Parcel in) {
			return new PreTravelJourney(in);
		}

		@Override
		public PreTravelJourney[] newArray(int size) {
			return new PreTravelJourney[size];
		}
	};
}
