/*
 * Holds one selectable preference tag, read from a server JSON object or restored from a Parcel,
 * plus a selection flag that the UI toggles.
 */
package com.ixrivel.travel.plantrip.preference;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;
import elmevan.widget.list.multicolumns.Column;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class PlanPreference implements Column {

	public int id;

	public String name;

	public String defaultImgUrl;

	public String selectedImgUrl;

	/**
	 * This flag is not read from JSON, so parsed tags start unselected; it decides which image URL
	 * the item view shows.
	 */
	public boolean isSelected;

	/**
	 * Missing tagName, uspic or pic keys become empty strings through optString.
	 */
	public PlanPreference(JSONObject json) throws JSONException {
		this.id = Tools.getInt(json, "id");
		this.name = json.optString("tagName");
		this.defaultImgUrl = json.optString("uspic");
		this.selectedImgUrl = json.optString("pic");
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them; changing one side without
	 * the other corrupts every field after it.
	 */
	public PlanPreference(Parcel parcel) {
		this.id = parcel.readInt();
		this.name = parcel.readString();
		this.defaultImgUrl = parcel.readString();
		this.selectedImgUrl = parcel.readString();
		this.isSelected = parcel.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(defaultImgUrl);
		dest.writeString(selectedImgUrl);
		dest.writeInt(this.isSelected ? 1 : 0);
	}

	public static final Parcelable.Creator<PlanPreference> CREATOR = new Parcelable.Creator<PlanPreference>() {

		@Override
		public PlanPreference createFromParcel(Parcel source) {
			return new PlanPreference(source);
		}

		@Override
		public PlanPreference[] newArray(int size) {
			return new PlanPreference[size];
		}
	};
}
