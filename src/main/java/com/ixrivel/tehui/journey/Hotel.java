/*
 * One hotel of a deal journey, built from JSON or restored from a Parcel. star and days are
 * integers, and the rest is text as the server sends it. writeToParcel and the Parcel constructor
 * both use the order chineseName, englishName, star, live, days, area, around, and a change to one
 * needs the same change to the other.
 */
package com.ixrivel.tehui.journey;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A hotel of a deal journey: its names and stars, the nights it covers (live, e.g. "第1-2晚"),
 * how many days, its area and what is around it.
 */
public class Hotel implements Parcelable {

	protected String chineseName;
	protected String englishName;
	protected int star;
	protected String live;
	protected int days;
	protected String area;
	protected String around;

	public Hotel(JSONObject json) throws JSONException {
		// The JSON keys "cnName" and "enName" fill chineseName and englishName, and the other keys
		// match the field names.
		chineseName = json.optString("cnName");
		englishName = json.optString("enName");
		star = Tools.getInt(json, "star");
		// live is kept as the server's text and is never parsed into night numbers, and days is
		// read as a separate number.
		live = json.optString("live");
		days = Tools.getInt(json, "days");
		area = json.optString("area");
		around = json.optString("around");
	}

	protected Hotel(Parcel in) {
		chineseName = in.readString();
		englishName = in.readString();
		star = in.readInt();
		live = in.readString();
		days = in.readInt();
		area = in.readString();
		around = in.readString();
	}

	public String getChineseName() {
		return chineseName;
	}

	public String getEnglishName() {
		return englishName;
	}

	public int getStar() {
		return star;
	}

	public String getLive() {
		return live;
	}

	public int getDays() {
		return days;
	}

	public String getArea() {
		return area;
	}

	public String getAround() {
		return around;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor field for field, with ints and strings in
		// the same slots.
		dest.writeString(chineseName);
		dest.writeString(englishName);
		dest.writeInt(star);
		dest.writeString(live);
		dest.writeInt(days);
		dest.writeString(area);
		dest.writeString(around);
	}

	public static final Parcelable.Creator<Hotel> CREATOR = new Parcelable.Creator<Hotel>() {

		@Override
		public Hotel createFromParcel(Parcel in) {
			return new Hotel(in);
		}

		@Override
		public Hotel[] newArray(int size) {
			return new Hotel[size];
		}
	};
}
