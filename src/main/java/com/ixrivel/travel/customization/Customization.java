/*
 * Holds a set of travel customization conditions (target country, depart and back times, chosen
 * cities and travel types, and a day count) and moves them between Android Parcels and org.json
 * objects. The Parcel constructor and writeToParcel must read and write the same fields in the
 * same order. The JSON constructor and toJSONObject use the same KEY_ names. City and travel-type
 * lists are edited through id-based add, remove and lookup methods. hasCondition reports whether
 * any condition has been set.
 */
package com.ixrivel.travel.customization;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.system.model.IntStringOption;
import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Customization implements Parcelable {
	
	public static final String ACTION_TYPE = "com.ixrivel.travel.customization.Customization";
	public static final String KEY_USER_ID = "userId";
	public static final String KEY_COUNTRY_ID = "countryId";
	public static final String KEY_COUNTRY_NAME = "countryName";
	public static final String KEY_DEPART = "departDate";
	public static final String KEY_BACK = "backDate";
	public static final String KEY_CITIES = "cities";
	public static final String KEY_TRAVEL_TYPES = "travelTypes";
	public static final String KEY_DAYS = "days";

	protected int userId;
	protected int countryId;
	protected String countryName;
	/**
	 * departDate and backDate count as unset in hasCondition when they are 0 or less.
	 */
	protected long departDate;
	protected long backDate;
	/**
	 * Both lists are final, so the Parcel and JSON constructors fill them in place instead of
	 * replacing them.
	 */
	protected final List<IntStringOption> cities = new ArrayList<IntStringOption>();
	protected final List<IntStringOption> travelTypes = new ArrayList<IntStringOption>();
	protected int days;

	public Customization() {
	}

	/**
	 * The read order must mirror writeToParcel exactly: two ints, the name, two typed lists, two
	 * longs, then days. Changing one side without the other would read every later field from the
	 * wrong position.
	 */
	public Customization(Parcel source) {
		userId = source.readInt();
		countryId = source.readInt();
		countryName = source.readString();
		source.readTypedList(cities, IntStringOption.CREATOR);
		source.readTypedList(travelTypes, IntStringOption.CREATOR);
		departDate = source.readLong();
		backDate = source.readLong();
		days = source.readInt();
	}

	/**
	 * getJSONArray throws JSONException when "cities" or "travelTypes" is absent, while a missing
	 * country name becomes an empty string through optString.
	 */
	public Customization(JSONObject jsonObject) throws JSONException {
		userId = Tools.getInt(jsonObject, KEY_USER_ID);
		countryId = Tools.getInt(jsonObject, KEY_COUNTRY_ID);
		countryName = jsonObject.optString(KEY_COUNTRY_NAME);
		departDate = Tools.getLong(jsonObject, KEY_DEPART);
		backDate = Tools.getLong(jsonObject, KEY_BACK);

		// Each array element must itself be a JSON object, or getJSONObject throws.
		JSONArray jsonArray = jsonObject.getJSONArray(KEY_CITIES);
		int length = jsonArray.length();
		for (int index = 0; index < length; index++) {
			JSONObject jsonObject2 = jsonArray.getJSONObject(index);
			cities.add(new IntStringOption(jsonObject2));
		}

		jsonArray = jsonObject.getJSONArray(KEY_TRAVEL_TYPES);
		length = jsonArray.length();
		for (int index = 0; index < length; index++) {
			JSONObject jsonObject2 = jsonArray.getJSONObject(index);
			travelTypes.add(new IntStringOption(jsonObject2));
		}

		days = Tools.getInt(jsonObject, KEY_DAYS);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(userId);
		dest.writeInt(countryId);
		dest.writeString(countryName);
		dest.writeTypedList(cities);
		dest.writeTypedList(travelTypes);
		dest.writeLong(departDate);
		dest.writeLong(backDate);
		dest.writeInt(days);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * True as soon as any one of country id, cities, travel types, depart date, back date or days
	 * is set. userId and countryName are not checked, so an object holding only a country name
	 * returns false. One with only days = 3 returns true.
	 */
	public boolean hasCondition() {
		return (countryId > 0)
				|| (!cities.isEmpty())
				|| (!travelTypes.isEmpty())
				|| (departDate > 0)
				|| (backDate > 0)
				|| (days > 0);
	}
	
	public int getUserId() {
		return userId;
	}
	
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public String getCountry() {
		return countryName;
	}
	
	public void setCountry(String country) {
		this.countryName = country;
	}
	
	public int getCountryId() {
		return countryId;
	}
	
	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}
	
	public long getDepartDate() {
		return departDate;
	}
	
	public void setDepartDate(long departDate) {
		this.departDate = departDate;
	}
	
	public long getBackDate() {
		return backDate;
	}
	
	public void setBackDate(long backDate) {
		this.backDate = backDate;
	}
	
	public int getDays() {
		return days;
	}
	
	public void setDays(int days) {
		this.days = days;
	}
	
	/**
	 * The duplicate check uses List.contains, so whether an existing id with a different name is
	 * rejected depends on IntStringOption's equals.
	 */
	public void addCity(int id, String chineseName) {
		IntStringOption city = new IntStringOption(id, chineseName);
		if (!cities.contains(city))
			cities.add(city);
	}
	
	/**
	 * Scans linearly and removes the first city whose key equals id. It returns that city, or null
	 * when none matches.
	 */
	public IntStringOption removeCity(int id) {
		IntStringOption city = null;
		int count = cities.size();
		int index;
		for (index = 0; index < count; index++) {
			city = cities.get(index);
			if (city.getKey() == id)
				break;
		}
		// When nothing matched, the loop still leaves city pointing at the last element, so it
		// must be reset here. For example, with keys [5, 8] and id 9 the loop ends with index 2 ==
		// count and the method returns null.
		if (index == count)
			city = null;
		else
			cities.remove(index);
		return city;
	}
	
	public void removeAllCities() {
		cities.clear();
	}
	
	/**
	 * Returns the position of the first city with this key, or -1 when there is none.
	 */
	public int indexOfCity(int id) {
		int count = cities.size();
		int index;
		for (index = 0; index < count; index++) {
			IntStringOption city = cities.get(index);
			if (city.getKey() == id)
				break;
		}
		if (index == count)
			index = -1;
		return index;
	}
	
	/**
	 * Returns null rather than an empty array when no city is chosen, so callers must check for
	 * null. Otherwise the keys come out in list order.
	 */
	public int[] getCityIds() {
		int count = cities.size();
		int[] ids;
		if (count == 0)
			ids = null;
		else {
			ids = new int[count];
			for (int index = 0; index < count; index++) {
				ids[index] = cities.get(index).getKey();
			}
		}
		return ids;
	}
	
	/**
	 * Follows the same contains-based duplicate rule as addCity.
	 */
	public void addTravelType(int id, String chineseName) {
		IntStringOption travelType = new IntStringOption(id, chineseName);
		if (!travelTypes.contains(travelType))
			travelTypes.add(travelType);
	}
	
	/**
	 * Uses the same scan and null reset as removeCity, applied to travelTypes.
	 */
	public IntStringOption removeTravelType(int id) {
		IntStringOption travelType = null;
		int count = travelTypes.size();
		int index;
		for (index = 0; index < count; index++) {
			travelType = travelTypes.get(index);
			if (travelType.getKey() == id)
				break;
		}
		if (index == count)
			travelType = null;
		else
			travelTypes.remove(index);
		return travelType;
	}
	
	public void removeAllTravelType() {
		travelTypes.clear();
	}
	
	public int indexOfTravelType(int id) {
		int count = travelTypes.size();
		int index;
		for (index = 0; index < count; index++) {
			IntStringOption travelType = travelTypes.get(index);
			if (travelType.getKey() == id)
				break;
		}
		if (index == count)
			index = -1;
		return index;
	}
	
	public int[] getTravelTypeIds() {
		int count = travelTypes.size();
		int[] ids;
		if (count == 0)
			ids = null;
		else {
			ids = new int[count];
			for (int index = 0; index < count; index++) {
				ids[index] = travelTypes.get(index).getKey();
			}
		}
		return ids;
	}
	
	/**
	 * Writes every field under the keys the JSON constructor reads. Each list becomes an array of
	 * its options' own JSON objects in list order. An empty list still yields an empty array, so
	 * reading the result back does not fail on getJSONArray.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(KEY_USER_ID, userId);
		jsonObject.put(KEY_COUNTRY_ID, countryId);
		jsonObject.put(KEY_COUNTRY_NAME, countryName);
		jsonObject.put(KEY_DEPART, departDate);
		jsonObject.put(KEY_BACK, backDate);
		
		JSONArray jsonArray = new JSONArray();
		int count = cities.size();
		for (int index = 0; index < count; index++) {
			IntStringOption j = cities.get(index);
			JSONObject jsonObject2 = j.toJSONObject();
			jsonArray.put(jsonObject2);
		}
		jsonObject.put(KEY_CITIES, jsonArray);
		
		jsonArray = new JSONArray();
		count = travelTypes.size();
		for (int index = 0; index < count; index++) {
			IntStringOption j = travelTypes.get(index);
			JSONObject jsonObject2 = j.toJSONObject();
			jsonArray.put(jsonObject2);
		}
		jsonObject.put(KEY_TRAVEL_TYPES, jsonArray);
		
		jsonObject.put(KEY_DAYS, days);
		
		return jsonObject;
	}
	
	/**
	 * Rebuilds each instance through the Parcel constructor, which expects the layout written by
	 * writeToParcel.
	 */
	public static final Parcelable.Creator<Parcelable> CREATOR = new Parcelable.Creator<Parcelable>() {
		@Override
		public Customization createFromParcel(Parcel source) {
			return new Customization(source);
		}

		@Override
		public Customization[] newArray(int size) {
			return new Customization[size];
		}
	};
}
