/*
 * Holds a location: coordinates at construction, and city and country names, ids and display text
 * after parse. It is Parcelable; writeToParcel and the Parcel constructor handle the fields in one
 * fixed order.
 */
package com.ixrivel.shine.post.publish;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最简单的地址赋值表示
 */
class Address implements Parcelable {

	protected double latitude;
	protected double longitude;

	protected String city;
	protected int cityId;

	protected String country;
	protected int countryId;

	protected String text;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(city);
		dest.writeInt(cityId);
		dest.writeString(country);
		dest.writeInt(countryId);
		dest.writeString(text);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one order without the
	 * other corrupts every later field.
	 */
	protected Address(Parcel in) {
		latitude = in.readDouble();
		longitude = in.readDouble();
		city = in.readString();
		cityId = in.readInt();
		country = in.readString();
		countryId = in.readInt();
		text = in.readString();
	}

	public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
		@Override
		public Address createFromParcel(Parcel in) {
			return new Address(in);
		}

		@Override
		public Address[] newArray(int size) {
			return new Address[size];
		}
	};

	/**
	 * Only the coordinates are set; names stay null and ids 0 until parse runs.
	 */
	Address(double lat, double lng) {
		latitude = lat;
		longitude = lng;
	}

	void parse(JSONObject json) throws JSONException {
		city = json.optString("cityName");
		cityId = Tools.getInt(json, "cityId");
		country = json.optString("countryName");
		countryId = Tools.getInt(json, "countryId");
		// Only parts with a positive id are joined. With both ids positive text is "country -
		// city", with only cityId it is the city alone, and with neither it is empty.
		final StringBuilder builder = new StringBuilder();
		if (countryId > 0) {
			builder.append(country);
		}
		if (cityId > 0) {
			if (builder.length() > 0) {
				builder.append(" - ");
			}
			builder.append(city);
		}
		text = builder.toString();
	}

	/**
	 * True when either id is positive, the same condition under which parse puts something into
	 * text.
	 */
	public boolean isVaild() {
		return countryId > 0 || cityId > 0;
	}
}
