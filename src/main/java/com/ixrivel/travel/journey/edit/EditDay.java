/*
 * EditDay is one day of a trip: its POIs in visit order, the distinct cities those POIs lie in,
 * and its positive country ids. Loading from JSON derives the city list from the POIs, and
 * toJSONObject does not write cities, so they are rebuilt on each load. Parcel reading and writing
 * mirror each other field by field, and clone deep-copies the POIs and cities.
 */
package com.ixrivel.travel.journey.edit;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import elmevan.util.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditDay implements Parcelable {
	
	public static final Parcelable.Creator<EditDay> CREATOR = new Parcelable.Creator<EditDay>() {

		@Override
		public EditDay[] newArray(int size) {
			return new EditDay[size];
		}

		@Override
		public EditDay createFromParcel(Parcel source) {
			return new EditDay(source);
		}
		
	};
	
	public final ArrayList<EditPoi> pois = new ArrayList<EditPoi>();
	public final ArrayList<EditCity> cities = new ArrayList<EditCity>(3);
	public final ArrayList<Integer> countries = new ArrayList<Integer>();
	
	/**
	 * Zero-based day number; JSON stores it plus one under "days".
	 */
	public int index;

	/**
	 * Used by clone, which fills the three lists itself.
	 */
	private EditDay(int index) {
		this.index = index;
	}
	
	public EditDay(int index, ArrayList<EditCity> cities, ArrayList<Integer> countries) {
		this.index = index;
		
		this.cities.addAll(cities);
		this.countries.addAll(countries);
	}
	
	protected EditDay(Parcel source) {
		index = source.readInt();
		source.readTypedList(pois, EditPoi.CREATOR);
		source.readTypedList(cities, EditCity.CREATOR);
		int length = source.readInt();
		for (int i = 0; i < length; i++)
			countries.add(Integer.valueOf(source.readInt()));
	}
	
	public EditDay(JSONObject json) throws JSONException {
		// "days" in the JSON is 1-based, so a value of 2 gives index 1.
		index = Tools.getInt(json, "days") - 1;
		JSONArray array = json.optJSONArray("pois");
		int length = (array == null ? 0 : array.length());
		for (int i = 0; i < length; i++) {
			EditPoi poi = new EditPoi(array.getJSONObject(i), i);
			pois.add(poi);
			// A city is added only when no earlier POI had the same cityId, which keeps first-seen
			// order: POIs in cities 5, 7, 5 give cities [5, 7].
			boolean found = false;
			for (EditCity otherCity : cities) {
				if (otherCity.id == poi.cityId) {
					found = true;
					break;
				}
			}
			if (!found)
				cities.add(new EditCity(poi.cityId, poi.cityName));
		}
		array = json.getJSONArray("countryId");
		length = (array == null ? 0 : array.length());
		for (int i = 0; i < length; i++) {
			String s = array.getString(i);
			// Empty strings become 0 and are dropped along with other non-positive ids, so ["3",
			// "", "0", "12"] gives [3, 12]; a non-numeric string throws NumberFormatException.
			int countryId = (TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s));
			if (countryId > 0)
				countries.add(Integer.valueOf(countryId));
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(index);
		dest.writeTypedList(pois);
		dest.writeTypedList(cities);
		int length = countries.size();
		// The count is written first so the reader knows how many ints follow.
		dest.writeInt(length);
		for (int i = 0; i < length; i++)
			dest.writeInt(countries.get(i).intValue());
	}
	
	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("days", index + 1);
		JSONArray array = new JSONArray();
		for (EditPoi poi : pois)
			array.put(poi.toJSONObject());
		json.put("pois", array);
		array = new JSONArray();
		for (Integer id : countries)
			array.put(id);
		json.put("countryId", array);
		return json;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof EditDay) {
			EditDay d = (EditDay) o;
			// All four fields must match, with each list compared element by element in order.
			return d.index == index && d.cities.equals(cities) && d.countries.equals(countries) && d.pois.equals(pois);
		}
		return false;
	}

	@Override
	public EditDay clone() {
		EditDay d = new EditDay(index);
		for (EditPoi poi : pois)
			d.pois.add(poi.clone());
		for (EditCity city : cities)
			d.cities.add(city.clone());
		for (Integer country : countries)
			d.countries.add(country);
		return d;
	}

}
