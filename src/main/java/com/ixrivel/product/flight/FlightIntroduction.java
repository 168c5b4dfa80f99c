/*
 * A title and content pair for one flight note, read from JSON or from a Parcel. It does not
 * implement Parcelable, and writeToParcel and the Parcel constructor share the title-then-content
 * order.
 */
package com.ixrivel.product.flight;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class FlightIntroduction {
	public String title;
	public String content;

	public FlightIntroduction() {

	}

	public FlightIntroduction(JSONObject json) throws JSONException {
		title = json.optString("title");
		content = json.optString("content");
	}

	// 序列化 2
	public void writeToParcel(Parcel dest) {
		dest.writeString(title);
		dest.writeString(content);
	}

	// 序列化 4
	protected FlightIntroduction(Parcel in) {
		title = in.readString();
		content = in.readString();
	}
}
