/*
 * Holds the shared part of a search result, an int id and a display text, and can pass through a
 * Parcel. The JSON constructor delegates to parseJson, which does nothing here, so subclasses
 * override it to fill the fields. Subclasses also extend writeToParcel and the Parcel constructor,
 * adding their own fields after id and text.
 */
package com.ixrivel.travel.shine.search;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the shine search results (destinations, topics, users): an id and the text shown.
 */
public abstract class SearchResult implements Parcelable {

	public int id;
	public String text;

	public SearchResult() {
	}

	/**
	 * Reads id and then text, the same order that writeToParcel writes them.
	 */
	public SearchResult(Parcel in) {
		id = in.readInt();
		text = in.readString();
	}

	public SearchResult(JSONObject json) throws JSONException {
		// Calls the overridable parseJson while the object is still being built, so a subclass's
		// field initializers would run afterwards and overwrite whatever parseJson set.
		parseJson(json);
	}

	public void parseJson(JSONObject json) throws JSONException {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(text);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}
}
