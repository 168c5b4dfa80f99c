/*
 * A topic search result that adds a title and a picture count to the shared search-result fields.
 * It is built from JSON or restored from a Parcel.
 */
package com.ixrivel.travel.shine.search;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicSearchResult extends SearchResult {

	public static final Parcelable.Creator<TopicSearchResult> CREATOR = new Parcelable.Creator<TopicSearchResult>() {

		@Override
		public TopicSearchResult createFromParcel(Parcel in) {
			return new TopicSearchResult(in);
		}

		@Override
		public TopicSearchResult[] newArray(int size) {
			return new TopicSearchResult[size];
		}
	};

	/** 标题 */
	public String title;
	/** 图片个数 */
	public int picturesTotal;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written after the superclass part, in the same order the Parcel constructor reads them
		// back.
		super.writeToParcel(dest, flags);
		dest.writeString(title);
		dest.writeInt(picturesTotal);
	}

	public TopicSearchResult(Parcel in) {
		super(in);
		title = in.readString();
		picturesTotal = in.readInt();
	}

	public TopicSearchResult(JSONObject json) throws JSONException {
		// The topic's info string goes into the inherited text field, which TopicItemView shows as
		// the subtitle.
		id = Tools.getInt(json, "topicId");
		text = json.optString("info");
		title = json.optString("title");
		picturesTotal = Tools.getInt(json, "picCount");
	}
}
