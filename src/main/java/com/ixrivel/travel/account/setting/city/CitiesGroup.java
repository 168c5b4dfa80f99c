/*
 * Holds one titled group of city items, built either from a JSON object or from a Parcel. While
 * building from JSON it marks the item whose id equals selectedId as selected. The parcel layout
 * is the title, then the item count, then each item.
 */
package com.ixrivel.travel.account.setting.city;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrivel.filter.DefaultItemData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitiesGroup implements Parcelable {
	private String title;
	private final List<DefaultItemData> cities = new ArrayList<DefaultItemData>();

	public CitiesGroup(final JSONObject json, final String selectedId) throws JSONException {
		title = json.optString("title");

		final JSONArray array = json.optJSONArray("cities");
		cities.clear();
		if(array != null) {
			for(int i = 0; i < array.length(); i++) {
				final DefaultItemData item = new DefaultItemData(array.optJSONObject(i));
				// A null or empty selectedId selects nothing; every item whose id matches is
				// selected, duplicates included.
				if (!TextUtils.isEmpty(selectedId) && item.getDataId().equals(selectedId)) {
					item.setSelected(true);
				}
				cities.add(item);
			}
		}
	}
    /**
     * Must read fields in the same order that writeToParcel writes them: title, count, items.
     */
    public CitiesGroup(Parcel in) {
		title =in.readString();
		int len = in.readInt();
		cities.clear();
		for (int i = 0; i < len; i++) {
			cities.add((DefaultItemData)in.readParcelable(DefaultItemData.class.getClassLoader()));
		}

    }

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	/**
	 * Returns the live list, so changes a caller makes show up in this group and in its parcel
	 * output.
	 */
	public List<DefaultItemData> getCities() {
		return cities;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeInt(cities.size());
		for (int i = 0; i < cities.size(); i++) {
			dest.writeParcelable(cities.get(i), flags);
		}		
	}
	public static final Creator<CitiesGroup> CREATOR = new Creator<CitiesGroup>() {

		@Override
		public CitiesGroup[] newArray(int size) {
			return new CitiesGroup[size];
		}

		@Override
		public CitiesGroup createFromParcel(Parcel source) {
			return new CitiesGroup(source);
		}

	};
}
