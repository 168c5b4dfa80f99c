/*
 * Holds one topic search result, read from a search response's JSON or rebuilt from a Parcel
 * written by writeToParcel. Both constructors fill the same five fields, and CREATOR rebuilds
 * items and arrays of them from a Parcel.
 */
package com.ixrivel.travel.index.search;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Topic (article) search result: its title, picture, author name and the page it opens.
 */
class TopicItem implements Parcelable {

	int id;
	String title;
	String pictureUrl;
	/**
	 * Filled from the JSON key "author", not "name".
	 */
	String name;
	String url;

	TopicItem(JSONObject o) throws JSONException {
		id = Tools.getInt(o, "id");
		title = o.optString("title");
		// The picture address comes from the key "pic"; like the other string fields it becomes an
		// empty string, not null, when the key is missing.
		pictureUrl = o.optString("pic");
		name = o.optString("author");
		url = o.optString("url");
	}

	/**
	 * Fields are read in the same order writeToParcel writes them.
	 */
	TopicItem(Parcel source) {
		id = source.readInt();
		title = source.readString();
		pictureUrl = source.readString();
		name = source.readString();
		url = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(pictureUrl);
		dest.writeString(name);
		dest.writeString(url);
	}

	/**
	 * Android uses this to rebuild items from a Parcel and to size arrays of them; it must stay
	 * public static and named CREATOR.
	 */
	public static final Parcelable.Creator<TopicItem> CREATOR = new Parcelable.Creator<TopicItem>() {
		@Override
		public TopicItem createFromParcel(Parcel source) {
			return new TopicItem(source);
		}

		@Override
		public TopicItem[] newArray(int size) {
			return new TopicItem[size];
		}
	};
}
