package com.ixrivel.travel.destination.model;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A country page: the destination, and the city whose interests the country's POI menus list.
 */
public class Country extends Destination {

	public final int cityId;

	/**
	 * Reads the Destination fields first, as Destination(Parcel) does, then this class's own.
	 */
	protected Country(Parcel source) {
		super(source);
		cityId = source.readInt();
	}

	public Country(JSONObject root, String offlineDirPath) throws JSONException {
		super(root, offlineDirPath);
		cityId = Tools.getInt(root.getJSONObject("info"), "cityId");
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(cityId);
	}

	public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {

		@Override
		public Country createFromParcel(Parcel source) {
			return new Country(source);
		}

		@Override
		public Country[] newArray(int size) {
			return new Country[size];
		}

	};

}
