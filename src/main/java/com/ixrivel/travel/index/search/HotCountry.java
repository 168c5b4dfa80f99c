/*
 * Holds one hot-search country read from JSON and passes it between Android components as a
 * Parcelable, writing the id and then the name, and reading them back in that same order.
 */
package com.ixrivel.travel.index.search;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A country of the hot searches: its id and name.
 */
class HotCountry implements Parcelable {

	int id;
	String name;

	HotCountry(JSONObject o) throws JSONException {
		id = Tools.getInt(o, "id");
		// optString yields an empty string, not null, when "name" is absent.
		name = o.optString("name");
	}

	HotCountry(Parcel source) {
		// The fields must be read in the order writeToParcel writes them, id before name, or the
		// values are misread.
		id = source.readInt();
		name = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<HotCountry> CREATOR = new Parcelable.Creator<HotCountry>() {
		@Override
		public HotCountry createFromParcel(Parcel source) {
			return new HotCountry(source);
		}

		@Override
		public HotCountry[] newArray(int size) {
			return new HotCountry[size];
		}
	};
}
