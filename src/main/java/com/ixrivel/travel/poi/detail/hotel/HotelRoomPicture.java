/*
 * Holds one room-type picture, with a type id, a type name and an image URL, read from JSON and
 * carried across a Parcel in that order.
 */
package com.ixrivel.travel.poi.detail.hotel;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelRoomPicture implements Parcelable {
	protected int roomType;

	protected String name;

	protected String coverUrl;

	/**
	 * The JSON keys are "typeId" for roomType, "type" for name and "pic" for coverUrl; missing
	 * string keys become empty strings.
	 */
	public HotelRoomPicture(JSONObject json) throws JSONException {
		roomType = Tools.getInt(json, "typeId");
		name = json.optString("type");
		coverUrl = json.optString("pic");
	}

	/**
	 * Reads in the same order writeToParcel writes: int, then name, then URL.
	 */
	public HotelRoomPicture(Parcel parcel) {
		roomType = parcel.readInt();
		name = parcel.readString();
		coverUrl = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(roomType);
		dest.writeString(name);
		dest.writeString(coverUrl);
	}

	public static final Parcelable.Creator<Parcelable> CREATOR = new Parcelable.Creator<Parcelable>() {

		@Override
		public HotelRoomPicture createFromParcel(Parcel in) {
			return new HotelRoomPicture(in);
		}

		public HotelRoomPicture[] newArray(int size) {
			return new HotelRoomPicture[size];
		}
	};
}
