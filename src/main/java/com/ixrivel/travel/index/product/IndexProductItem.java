/*
 * Holds one recommended product read from a JSON object and carries it between components as a
 * Parcelable. The constructor copies each string key with optString, so a missing key gives an
 * empty string rather than an error, and it keeps the caller's list position in index.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.ixrivel.travel.index.product;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexProductItem implements Parcelable {

	/**
	 * Values of the "type" key that ProductItemView checks to choose which detail screen a tap
	 * opens.
	 */
	public static final String TYPE_TRAVEL = "line", TYPE_FRAGMENT = "store";

	protected final String id, title, price, coverUrl, tag, type;

	protected final int index;

	public IndexProductItem(JSONObject json, int index) throws JSONException {
		this.id = json.optString("id");
		this.title = json.optString("title");
		this.price = json.optString("price");
		this.coverUrl = json.optString("pic");
		this.tag = json.optString("tag");
		this.type = json.optString("type");
		this.index = index;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.title);
		dest.writeString(this.price);
		dest.writeString(this.coverUrl);
		dest.writeString(this.tag);
		dest.writeString(this.type);
		dest.writeInt(this.index);
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them; reordering either side
	 * shifts every later value.
	 */
	protected IndexProductItem(Parcel in) {
		id = in.readString();
		title = in.readString();
		price = in.readString();
		coverUrl = in.readString();
		tag = in.readString();
		type = in.readString();
		index = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Parcelable> CREATOR = new Creator<Parcelable>() {
		@Override
		public IndexProductItem[] newArray(int size) {
			return new IndexProductItem[size];
		}

		@Override
		public IndexProductItem createFromParcel(Parcel in) {
			return new IndexProductItem(in);
		}
	};

}
