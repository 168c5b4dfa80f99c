/*
 * Groups a titled set of preference tags, built either from a JSON object shaped like the comment
 * below or from a Parcel, and exposes the tags as rows for the expandable list.
 */
package com.ixrivel.travel.plantrip.preference;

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
 * { "title": ..., "tags": [ { "id": ..., "tagName": ..., "uspic": ..., "pic": ... }, ...... ] }
 **/
public class PlanPreferenceGroup implements Parcelable {

	public static final Parcelable.Creator<PlanPreferenceGroup> CREATOR = new Parcelable.Creator<PlanPreferenceGroup>() {
		public PlanPreferenceGroup createFromParcel(Parcel in) {
			return new PlanPreferenceGroup(in);
		}

		public PlanPreferenceGroup[] newArray(int size) {
			return new PlanPreferenceGroup[size];
		}
	};

	public String title;

	public ArrayList<PlanPreference> preferences = new ArrayList<PlanPreference>();

	/**
	 * Expects the title, then a count, then that many PlanPreference parcelables, matching
	 * writeToParcel.
	 */
	public PlanPreferenceGroup(Parcel parcel) {

		this.title = parcel.readString();
		final int count = parcel.readInt();
		preferences.clear();
		for (int i = 0; i < count; i++) {

			preferences.add((PlanPreference) parcel.readParcelable(PlanPreference.class.getClassLoader()));
		}
	}

	public PlanPreferenceGroup(JSONObject json) throws JSONException {

		this.title = json.optString("title");
		JSONArray arr = json.optJSONArray("tags");
		// With no tags array, or an empty one, the group keeps only its title and an empty
		// preference list, so the adapter shows a header with no rows.
		if (arr == null || arr.length() <= 0) {
			return;
		}

		this.preferences.clear();
		for (int i = 0; i < arr.length(); i++) {

			this.preferences.add(new PlanPreference(arr.optJSONObject(i)));// 标题的tags
		}
	}

	/**
	 * The group stores no row list; rows are built from preferences with a column count of 4,
	 * matching PlanPreferenceRowView.COLUMN_COUNT.
	 */
	public List<Row<PlanPreference>> getRowData() {
		return MultiColumnsWrapper.buildRows(4, preferences);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.title);
		dest.writeInt(this.preferences.size());
		for (int i = 0; i < this.preferences.size(); i++) {

			dest.writeParcelable(this.preferences.get(i), flags);
		}
	}
}
