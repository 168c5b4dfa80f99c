/*
 * Holds one point of interest in a journey (id, name, coordinates, city and position index) and
 * converts it to and from a Parcel and server JSON. Only index can change after construction.
 * equals and hashCode use id alone, so two entries with the same id but a different index compare
 * as equal.
 */
package com.ixrivel.travel.journey.edit;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPoi implements Parcelable {

	public final int id;
	public final String name;
	public final double latitude;
	public final double longitude;
	public int index;
	public final int cityId;
	public final String cityName;

	/**
	 * Reads fields in the exact order writeToParcel writes them, with cityId and cityName before
	 * index; changing either order alone corrupts every field after the change.
	 */
	protected EditPoi(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
		this.cityId = in.readInt();
		this.cityName = in.readString();
		this.index = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.longitude);
		dest.writeInt(this.cityId);
		dest.writeString(this.cityName);
		dest.writeInt(this.index);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<EditPoi> CREATOR = new Creator<EditPoi>() {
		@Override
		public EditPoi createFromParcel(Parcel in) {
			return new EditPoi(in);
		}

		@Override
		public EditPoi[] newArray(int size) {
			return new EditPoi[size];
		}
	};
	
	@Override
	public EditPoi clone() {
		return new EditPoi(this.id, this.name, this.latitude, this.longitude, this.cityId, this.cityName, this.index);
	}
	
	public EditPoi(int id, String name, double latitude, double longitude, int cityId, String cityName, int index) {
		this.id = id;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.cityId = cityId;
		this.cityName = cityName;
		this.index = index;
	}
	
	/**
	 * index is not part of the JSON; the caller supplies it, for example the item's position in a
	 * list. optString gives an empty string when a name key is missing.
	 */
	public EditPoi(JSONObject json, int index) throws JSONException {
		this.id = Tools.getInt(json, "poiId");
		this.name = json.optString("cnName");
		this.latitude = Tools.getDouble(json, "lat");
		this.longitude = Tools.getDouble(json, "lng");
		this.cityId = Tools.getInt(json, "cityId");
		this.cityName = json.optString("cityName");
		this.index = index;
	}
	
	/**
	 * Writes the same keys the JSON constructor reads, but leaves out index.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("poiId", id);
		json.put("cnName", name);
		json.put("lat", latitude);
		json.put("lng", longitude);
		json.put("cityId", cityId);
		json.put("cityName", cityName);
		return json;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean same = false;
		if (o instanceof EditPoi){
			EditPoi  t = (EditPoi) o;
			if (t.id == id) same = true;
		}
		return same;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
