/*
 * Holds one place of a product, built either from server JSON or from a Parcel when it is passed
 * between Android components. The Parcel constructor reads the fields in the same order that
 * writeToParcel writes them: title, description, sort, live, liveName. A field added to one of
 * them must be added to the other at the same position, or every later field is read from the
 * wrong slot.
 */
package com.ixrivel.product.place;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place of a product. As with hotels, places visited on the same day share one live value, and
 * liveName labels the first of them (sort 1).
 */
public class Place implements Parcelable {
	protected String title;
	protected String description;
	protected int sort;

	public int live;
	protected String liveName;

	public Place(JSONObject json) throws JSONException {
		title = json.optString("title");
		description = json.optString("description");
		sort = Tools.getInt(json, "sort");
		// live and liveName are read from the "sequence" and "sequenceName" keys, not from keys
		// named after the fields.
		live = Tools.getInt(json, "sequence");
		liveName = json.optString("sequenceName");
	}

	protected Place(Parcel in) {
		title = in.readString();
		description = in.readString();
		sort = in.readInt();
		live = in.readInt();
		liveName = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(description);
		dest.writeInt(sort);
		dest.writeInt(live);
		dest.writeString(liveName);
	}

	public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {

		@Override
		public Place createFromParcel(Parcel in) {
			return new Place(in);
		}

		@Override
		public Place[] newArray(int size) {
			return new Place[size];
		}
	};
}
