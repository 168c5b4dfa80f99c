/*
 * Represents a city with its country id, numeric id, Chinese and English names and two URLs, built
 * from JSON or an Android Parcel and written back to either. The two JSON constructors differ only
 * in where the country id comes from: a value supplied by the caller, or the object's "cid" field.
 * createJSONObject writes the keys the one-argument constructor reads. CityListDataWrapper carries
 * paged lists of these cities through ListDataWrapper under this class's name.
 */
package com.ixrivel.travel.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.data.ListDataWrapper;

import elmevan.util.Tools;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class City implements Parcelable {

	public static final String TYPE = "city";

	/**
	 * Fixes the element type to City and passes City's class name to the superclass. Its CREATOR
	 * lets the wrapper be recreated from a Parcel.
	 */
	public static class CityListDataWrapper extends ListDataWrapper<City> {

		public CityListDataWrapper(int page, int nextPage,
				int total, boolean isClear, List<City> dataSource) {
			super(City.class.getName(), page, nextPage, total, isClear, dataSource);
		}

		public CityListDataWrapper(int page, int nextPage,
				int total, boolean isClear) {
			super(City.class.getName(), page, nextPage, total, isClear);
		}

		public CityListDataWrapper(Parcel source) {
			super(source);
		}
		
		public static final Parcelable.Creator<CityListDataWrapper> CREATOR = new Parcelable.Creator<CityListDataWrapper>() {

			@Override
			public CityListDataWrapper createFromParcel(Parcel source) {
				return new CityListDataWrapper(source);
			}

			@Override
			public CityListDataWrapper[] newArray(int size) {
				return new CityListDataWrapper[size];
			}
		};
		
	}

	protected int countryId;
	protected int id;
	protected String chineseName;
	protected String englishName;
	protected String coverUrl;
	protected String tehuiUrl;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The six values go out in the same order the Parcel constructor reads them back; reordering
	 * either side shifts every later field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(countryId);
		dest.writeInt(id);
		dest.writeString(chineseName);
		dest.writeString(englishName);
		dest.writeString(coverUrl);
		dest.writeString(tehuiUrl);
	}

	/**
	 * Protected, so outside code obtains instances from a Parcel through CREATOR, which lives in
	 * this class and can reach it.
	 */
	protected City(Parcel source) {
		countryId = source.readInt();
		id = source.readInt();
		chineseName = source.readString();
		englishName = source.readString();
		coverUrl = source.readString();
		tehuiUrl = source.readString();
	}

	/**
	 * The country id comes from cid, and any "cid" inside jsonObject is ignored.
	 */
	public City(JSONObject jsonObject, int cid) throws JSONException {
		countryId = cid;
		id = Tools.getInt(jsonObject, "id");
		chineseName = jsonObject.optString("cnName");
		englishName = jsonObject.optString("enName");
		coverUrl = jsonObject.optString("picPath");
		tehuiUrl = jsonObject.optString("tehuiUrl");
	}
	
	public City(JSONObject jsonObject) throws JSONException {
		// optInt yields 0 when "cid" is missing or not numeric, so the country id silently
		// defaults to 0.
		countryId = jsonObject.optInt("cid");
		id = Tools.getInt(jsonObject, "id");
		chineseName = jsonObject.optString("cnName");
		englishName = jsonObject.optString("enName");
		coverUrl = jsonObject.optString("picPath");
		tehuiUrl = jsonObject.optString("tehuiUrl");
	}
	
	/**
	 * Elements follow the collection's iteration order. An empty collection gives an empty array.
	 */
	public static JSONArray createJSONArray(Collection<City> cityCollection) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		for (City city : cityCollection) {
			jsonArray.put(createJSONObject(city));
		}
		return jsonArray;
	}
	
	/**
	 * "id" is written as a string while "cid" stays an int. Both are under the key names the
	 * one-argument constructor reads.
	 */
	public static JSONObject createJSONObject(City city) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("cid", city.countryId);
		jsonObject.put("id", String.valueOf(city.id));
		jsonObject.put("cnName", city.chineseName);
		jsonObject.put("enName", city.englishName);
		jsonObject.put("picPath", city.coverUrl);
		jsonObject.put("tehuiUrl", city.tehuiUrl);
		return jsonObject;
	}

	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
		@Override
		public City createFromParcel(Parcel source) {
			return new City(source);
		}

		@Override
		public City[] newArray(int size) {
			return new City[size];
		}
	};

	public int getCountryId() {
		return countryId;
	}

	public int getId() {
		return id;
	}

	public String getChineseName() {
		return chineseName;
	}

	public String getEnglishName() {
		return englishName;
	}

	public String getCoverUrl() {
		return coverUrl;
	}
}
