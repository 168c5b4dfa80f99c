/*
 * A region group of countries, built from JSON or from a parcel. Its countries list is laid out
 * into rows of PlanCountryRowView.COLUMN_COUNT cells for the list adapter.
 */
package com.ixrivel.travel.plantrip.country;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.widget.list.multicolumns.MultiColumnsWrapper;
import elmevan.widget.list.multicolumns.Row;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目的地列表－地区：目的地分地区
 */
public class PlanCountryGroup implements Parcelable {

	public String title;
	public boolean isSelected;
	public ArrayList<PlanCountry> countries = new ArrayList<>();

	/**
	 * Reads in the same order that writeToParcel writes: title, the selection flag as 1 or 0, the
	 * count, then each country through PlanCountry's class loader.
	 */
	public PlanCountryGroup(Parcel in) {
		title = in.readString();
		isSelected = in.readInt() == 1 ? true : false;
		int length = in.readInt();
		countries.clear();
		for (int i = 0; i < length; i++) {
			PlanCountry data = in.readParcelable(PlanCountry.class.getClassLoader());
			countries.add(data);
		}
	}

	/**
	 * A missing or empty "list" leaves countries empty, and isSelected stays false because JSON
	 * never sets it.
	 */
	public PlanCountryGroup(JSONObject json) throws JSONException {
		title = json.optString("title");
		JSONArray array = json.optJSONArray("list");
		if (array != null && array.length() > 0) {
			countries.clear();
			for (int i = 0; i < array.length(); i++) {
				countries.add(new PlanCountry(array.optJSONObject(i)));
			}
		}
	}

	/**
	 * Nothing is stored; every call passes countries to MultiColumnsWrapper.buildRows.
	 */
	public List<Row<PlanCountry>> getRowData() {
		return MultiColumnsWrapper.buildRows(PlanCountryRowView.COLUMN_COUNT, countries);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeInt(isSelected ? 1 : 0);
		dest.writeInt(countries.size());
		for (int i = 0; i < countries.size(); i++) {
			dest.writeParcelable(countries.get(i), flags);
		}
	}

	public static final Creator<PlanCountryGroup> CREATOR = new Creator<PlanCountryGroup>() {
		@Override
		public PlanCountryGroup createFromParcel(Parcel in) {
			return new PlanCountryGroup(in);
		}

		@Override
		public PlanCountryGroup[] newArray(int size) {
			return new PlanCountryGroup[size];
		}
	};
}
