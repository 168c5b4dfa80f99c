/*
 * Holds one city of a trip plan, built from a JSON object, from a search result or from a Parcel.
 * It exposes the city through the Column, CityBeanInterface and ISearchDataProvider accessors.
 * Reading from and writing to a Parcel must keep the same field order, and equality is derived
 * from countryId and cityId alone.
 */
package com.ixrivel.travel.plantrip.city;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.plantrip.ISearchDataProvider;
import com.ixrivel.travel.plantrip.search.SearchDestination;

import elmevan.util.Tools;
import elmevan.widget.list.multicolumns.Column;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class PlanCity implements Column, CityBeanInterface, ISearchDataProvider {

	public int cityId;
	public int countryId;
	public String countryName;

	String pictureUrl;
	public String chineseName;
	public String englishName;

	public String description;
	int beenTotals;
	/**
	 * Index 0 holds travelDayStart and index 1 holds travelDayEnd. The array is final, so its two
	 * slots are filled in place by every constructor and by clone.
	 */
	final int[] playTime = new int[2];// days
	boolean isPort;
	public double lat, lng;

	public PlanCity() {
	}

	private PlanCity(Parcel in) {
		cityId = in.readInt();
		countryId = in.readInt();
		countryName = in.readString();
		pictureUrl = in.readString();
		chineseName = in.readString();
		englishName = in.readString();
		description = in.readString();
		beenTotals = in.readInt();
		// readIntArray fills the existing two-slot array and throws if the parcel holds an array
		// of a different length.
		in.readIntArray(playTime);
		isPort = in.readInt() == 1;
		lat = in.readDouble();
		lng = in.readDouble();
	}

	/**
	 * Only the id, country, name and coordinate fields are copied. pictureUrl, englishName and
	 * description stay null, beenTotals and both playTime slots stay 0, and isPort stays false.
	 */
	public PlanCity(SearchDestination dest) {
		cityId = dest.destId;
		countryId = dest.countryId;
		countryName = dest.countryName;
		chineseName = dest.destName;
		lat=dest.lat;
		lng=dest.lng;
	}

	PlanCity(JSONObject json) throws JSONException {
		cityId = Tools.getInt(json, "id");
		countryId = Tools.getInt(json, "countryId");
		countryName = json.optString("countryName");

		pictureUrl = json.optString("pic");
		// "cnName" wins when present, otherwise "name" is used. optString yields an empty string
		// for a missing key.
		if (json.has("cnName")) {
			chineseName = json.optString("cnName");
		}
		else {
			chineseName = json.optString("name");
		}
		englishName = json.optString("enName");
		description = json.optString("desc");
		beenTotals = Tools.getInt(json, "positive");
		playTime[0] = Tools.getInt(json, "travelDayStart");
		playTime[1] = Tools.getInt(json, "travelDayEnd");
		isPort = Tools.getBoolean(json, "isPort");
		lat = Tools.getDouble(json, "lat");
		lng = Tools.getDouble(json, "lng");
	}

	@Override
	protected Object clone() {

		// Builds a new instance instead of calling super.clone, and copies playTime slot by slot
		// so the copy does not share the array.
		PlanCity obj = new PlanCity();
		obj.cityId = cityId;
		obj.countryId = countryId;
		obj.countryName = countryName;

		obj.pictureUrl = pictureUrl;
		obj.chineseName = chineseName;
		obj.englishName = englishName;

		obj.description = description;
		obj.beenTotals = beenTotals;
		obj.playTime[0] = playTime[0];
		obj.playTime[1] = playTime[1];
		obj.isPort = isPort;
		obj.lat = lat;
		obj.lng = lng;

		return obj;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(cityId);
		dest.writeInt(countryId);
		dest.writeString(countryName);
		dest.writeString(pictureUrl);
		dest.writeString(chineseName);
		dest.writeString(englishName);
		dest.writeString(description);
		dest.writeInt(beenTotals);
		dest.writeIntArray(playTime);
		dest.writeInt(isPort ? 1 : 0);
		dest.writeDouble(lat);
		dest.writeDouble(lng);
	}

	public static final Parcelable.Creator<PlanCity> CREATOR = new Parcelable.Creator<PlanCity>() {
		public PlanCity createFromParcel(Parcel in) {
			return new PlanCity(in);
		}

		public PlanCity[] newArray(int size) {
			return new PlanCity[size];
		}
	};

	@Override
	public boolean equals(Object obj) {
		// Two cities are equal when their hashCode values match, that is, when countryId * 100000
		// + cityId agrees.
		return obj instanceof PlanCity && hashCode() == obj.hashCode();
	}

	@Override
	public int hashCode() {
		// For example, country 12 and city 345 give 1200345.
		return countryId * 100000 + cityId;
	}

	@Override
	public int getId() {
		return cityId;
	}

	@Override
	public String getName() {
		return chineseName;
	}

	@Override
	public String getCnName() {
		return chineseName;
	}

	@Override
	public String getPicPath() {
		return pictureUrl;
	}

	@Override
	public String getLat() {
		// Coordinates are returned as text through String.valueOf, so 31.2 becomes "31.2".
		return String.valueOf(lat);
	}

	@Override
	public String getLng() {
		return String.valueOf(lng);
	}
}
