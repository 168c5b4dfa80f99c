/*
 * Holds one titled group of destinations, built from a JSON object with a "title" string and a
 * "list" array or from a Parcel, and written back to a Parcel so it can pass between Android
 * components. The needFold flag starts true for JSON-built groups and travels through the Parcel,
 * so a group the view has already expanded stays expanded after restoring.
 */
package com.ixrivel.travel.discovery.dest;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DestGroupItem implements Parcelable {
	public String title;
	public boolean needFold = true;
	public ArrayList<DestItem> dests = new ArrayList<DestItem>();

	/**
	 * Each entry of "list" becomes a DestItem in array order; with isNeedPosition the item records
	 * its index in the list, otherwise -1. A missing or empty array leaves dests empty.
	 */
	public DestGroupItem(JSONObject json, boolean isNeedPosition, int tabIndex) throws JSONException {
		title = json.optString("title");
		JSONArray array = json.optJSONArray("list");
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				dests.add(new DestItem(array.optJSONObject(i), isNeedPosition ? i : -1, tabIndex));
			}
		}
	}

	/**
	 * Reads in exactly the order writeToParcel writes: title, fold flag as 1 or 0, item count,
	 * then each item.
	 */
	public DestGroupItem(Parcel in) {
		title = in.readString();
		needFold = in.readInt() == 1 ? true : false;
		int length = in.readInt();
		dests.clear();
		for (int i = 0; i < length; i++) {
			dests.add((DestItem) in.readParcelable(DestItem.class.getClassLoader()));
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeInt(needFold ? 1 : 0);
		dest.writeInt(dests.size());
		for (DestItem i : dests)
			dest.writeParcelable(i, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<DestGroupItem> CREATOR = new Parcelable.Creator<DestGroupItem>() {
		@Override
		public DestGroupItem createFromParcel(Parcel in) {
			return new DestGroupItem(in);
		}

		@Override
		public DestGroupItem[] newArray(int size) {
			return new DestGroupItem[size];
		}
	};
}
