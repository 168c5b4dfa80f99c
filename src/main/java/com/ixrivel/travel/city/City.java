/*
 * Holds one city row, built from a JSON object or read back from a Parcel. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.ixrivel.travel.city;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class City implements Parcelable {

	public final int id;
	public final String chineseName;
	public final String englishName;
	public final String coverUrl;
	public final String tag;
	public final String description;
	public final int rate;
	public final boolean isHot;
	public final String[] pois;

	/**
	 * Missing text fields come out through optString, which gives an empty string.
	 */
	public City(JSONObject json) throws JSONException {
		id = Tools.getInt(json, "id");
		chineseName = json.optString("name");
		englishName = json.optString("enName");
		coverUrl = json.optString("pic");
		tag = json.optString("dayTag");
		description = json.optString("description");
		rate = Tools.getInt(json, "positive");
		isHot = Tools.getBoolean(json, "isHot");

		// pois is null when "hotPoi" is absent.
		JSONArray array = json.optJSONArray("hotPoi");
		if (array != null) {
			int length = array.length();
			pois = new String[length];
			for (int i = 0; i < length; i++) {
				pois[i] = array.getString(i);
			}
		} else {
			pois = null;
		}
	}

	protected City(Parcel in) {
		id = in.readInt();
		chineseName = in.readString();
		englishName = in.readString();
		coverUrl = in.readString();
		tag = in.readString();
		description = in.readString();
		rate = in.readInt();
		// isHot travels as an int, 1 for true and 0 for false.
		isHot = in.readInt() == 1;

		int length = in.readInt();
		pois = new String[length];
		for (int i = 0; i < length; i++) {
			pois[i] = in.readString();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(chineseName);
		dest.writeString(englishName);
		dest.writeString(coverUrl);
		dest.writeString(tag);
		dest.writeString(description);
		dest.writeInt(rate);
		dest.writeInt(isHot ? 1 : 0);

		// A null pois is written as length 0, so it comes back as an empty array rather than null.
		int length = pois == null ? 0 : pois.length;
		dest.writeInt(length);
		for (int i = 0; i < length; i++) {
			dest.writeString(pois[i]);
		}
	}

	public static final Creator<City> CREATOR = new Creator<City>() {
		@Override
		public City createFromParcel(Parcel in) {
			return new City(in);
		}

		@Override
		public City[] newArray(int size) {
			return new City[size];
		}
	};

}
