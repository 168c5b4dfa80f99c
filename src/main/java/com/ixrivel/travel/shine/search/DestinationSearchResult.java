/*
 * Holds one destination returned by search, a city or a point of interest, and moves it between
 * JSON, a Parcel and a copy. updateFromJSONObject reads the fields and then calls buildText to
 * derive the inherited display text. The setters do not rebuild text, so text only stays in step
 * when parsing goes through updateFromJSONObject. writeToParcel and the Parcel constructor must
 * keep the same field order after the superclass part.
 */
package com.ixrivel.travel.shine.search;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class DestinationSearchResult extends SearchResult {

	/**
	 * Lets Android rebuild instances from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<DestinationSearchResult> CREATOR = new Parcelable.Creator<DestinationSearchResult>() {

		@Override
		public DestinationSearchResult createFromParcel(Parcel in) {
			return new DestinationSearchResult(in);
		}

		@Override
		public DestinationSearchResult[] newArray(int size) {
			return new DestinationSearchResult[size];
		}
	};

	/** 城市类型－系统 */
	public static final int CITY_TYPE_SYSTEM = 1;
	/** 城市类型－用户 */
	public static final int CITY_TYPE_USER = 2;

	/** 地点类型 city, poi */
	public String type;
	/** 地点中文名 */
	public String chineseName;
	/** 地点英文名 */
	public String englishName;
	/** 国家ID，0表示没有关联国家 */
	public int countryId;
	/** 国家中文名 */
	public String country;
	/** 城市ID，0表示没有关联城市 */
	public int cityId;
	/** 城市中文名 */
	public String city;
	/**
	 * 城市类型，如果城市类型是系统，该属性=1；如果城市类型是用户，该属性=2
	 */
	public int cityType;
	/** latitude 纬度 */
	public double latitude;
	/** longitude 经度 */
	public double longitude;

	public DestinationSearchResult() {

	}

	/**
	 * Only id and type are set and text is not built. clone starts from this constructor and then
	 * copies the remaining fields.
	 */
	public DestinationSearchResult(int id, String type) {
		this.id = id;
		this.type = type;
	}

	/**
	 * Sets only the coordinates and does not build text.
	 */
	public DestinationSearchResult(double lat, double lng) {
		latitude = lat;
		longitude = lng;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(type);
		dest.writeString(chineseName);
		dest.writeString(englishName);
		dest.writeInt(countryId);
		dest.writeString(country);
		dest.writeInt(cityId);
		dest.writeString(city);
		dest.writeInt(cityType);

		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public DestinationSearchResult(Parcel in) {
		super(in);
		type = in.readString();
		chineseName = in.readString();
		englishName = in.readString();
		countryId = in.readInt();
		country = in.readString();
		cityId = in.readInt();
		city = in.readString();
		cityType = in.readInt();

		latitude = in.readDouble();
		longitude = in.readDouble();
	}

	/**
	 * Coordinates are read here and not in updateFromJSONObject, so parseJson leaves latitude and
	 * longitude unchanged.
	 */
	public DestinationSearchResult(JSONObject json) throws JSONException {
		updateFromJSONObject(json);
		latitude = Tools.getDouble(json, "lat");
		longitude = Tools.getDouble(json, "lng");
	}

	public void updateFromJSONObject(JSONObject json) throws JSONException {
		id = Tools.getInt(json, "id");
		type = json.optString("type");

		chineseName = json.optString("cnName");
		englishName = json.optString("enName");
		countryId = Tools.getInt(json, "countryId");
		country = json.optString("countryCnName");
		cityId = Tools.getInt(json, "cityId");
		city = json.optString("cityCnName");
		cityType = Tools.getInt(json, "cityType");

		// A cityType of 0 is replaced by CITY_TYPE_SYSTEM, so parsing through this method never
		// leaves it at 0.
		if (cityType == 0) {
			cityType = CITY_TYPE_SYSTEM;
		}

		buildText();
	}

	/**
	 * Joins the country, then the city, then, for poi only, the Chinese name or the English name
	 * as a fallback, using " - " as the separator. Any part whose id is not positive or whose name
	 * is empty is skipped. For example, country France, city Paris and poi Louvre gives "France -
	 * Paris - Louvre", while a city entry with only a country gives just "France".
	 */
	public void buildText() {
		StringBuilder sb = new StringBuilder();
		String dot = " - ";

		if (countryId > 0 && !TextUtils.isEmpty(country)) {
			sb.append(dot).append(country);
		}

		if (cityId > 0 && !TextUtils.isEmpty(city)) {
			sb.append(dot).append(city);
		}

		if ("poi".equals(type)) {
			if (!TextUtils.isEmpty(chineseName)) {
				sb.append(dot).append(chineseName);
			} else if (!TextUtils.isEmpty(englishName)) {
				sb.append(dot).append(englishName);
			}
		}

		// Each part was prefixed with the separator, so this removes the leading one. An empty
		// builder is left alone, giving text an empty string.
		if (sb.length() > 0) {
			sb.delete(0, dot.length());
		}

		this.text = sb.toString();
	}

	/**
	 * Uses the same keys that updateFromJSONObject reads, plus lat and lng for the JSON
	 * constructor, so the output can be passed back into that constructor.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = new JSONObject();

		json.put("id", id);
		json.put("type", type);
		json.put("cnName", chineseName);
		json.put("enName", englishName);
		json.put("countryId", countryId);
		json.put("countryCnName", country);
		json.put("cityId", cityId);
		json.put("cityCnName", city);
		json.put("cityType", cityType);

		json.put("lat", latitude);
		json.put("lng", longitude);

		return json;
	}

	@Override
	public DestinationSearchResult clone() {
		DestinationSearchResult obj = new DestinationSearchResult(id, type);
		obj.chineseName = chineseName;
		obj.englishName = englishName;
		obj.countryId = countryId;
		obj.country = country;
		obj.cityId = cityId;
		obj.city = city;
		obj.cityType = cityType;
		obj.latitude = latitude;
		obj.longitude = longitude;
		obj.text = text;
		return obj;
	}

	/**
	 * A value of exactly 0 on either axis counts as unset, so both must be non-zero. For example,
	 * (0, 12.5) returns false.
	 */
	public boolean isValidGeo() {
		return !(latitude == 0 || longitude == 0);
	}

	@Override
	public void parseJson(JSONObject json) throws JSONException {
		updateFromJSONObject(json);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getChineseName() {
		return chineseName;
	}

	public void setChineseName(String chineseName) {
		this.chineseName = chineseName;
	}

	public String getEnglishName() {
		return englishName;
	}

	public int getCountryId() {
		return countryId;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getCityType() {
		return cityType;
	}

	public void setCityType(int cityType) {
		this.cityType = cityType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

}
