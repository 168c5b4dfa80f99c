/*
 * One visa entry of a deal journey, built from JSON or restored from a Parcel. days and cost are
 * integers, and title and url are text. writeToParcel and the Parcel constructor share the order
 * title, days, cost, url.
 */
package com.ixrivel.tehui.journey;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The visa of a deal journey: how long it takes, what it costs and where to apply.
 */
public class Visa implements Parcelable {

	protected String title;
	protected int days;
	protected int cost;
	protected String url;

	public Visa(JSONObject json) throws JSONException {
		// A missing "title" or "url" yields an empty string through optString, never null.
		title = json.optString("title");
		days = Tools.getInt(json, "days");
		cost = Tools.getInt(json, "cost");
		url = json.optString("url");
	}

	protected Visa(Parcel in) {
		title = in.readString();
		days = in.readInt();
		cost = in.readInt();
		url = in.readString();
	}

	public String getTitle() {
		return title;
	}

	public int getDays() {
		return days;
	}

	public int getCost() {
		return cost;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeInt(days);
		dest.writeInt(cost);
		dest.writeString(url);
	}

	public static final Parcelable.Creator<Visa> CREATOR = new Parcelable.Creator<Visa>() {

		@Override
		public Visa createFromParcel(Parcel in) {
			return new Visa(in);
		}

		@Override
		public Visa[] newArray(int size) {
			return new Visa[size];
		}
	};
}
