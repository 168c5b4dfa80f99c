/*
 * Reads a title and a list of Product objects from JSON and passes them through a Parcel. Each
 * product is written and rebuilt with its own Parcelable code.
 */
package com.ixrivel.travel.product;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A titled group of products, such as the most popular ones or the choices of a destination.
 */
public class Products implements Parcelable {

	public static final Parcelable.Creator<Products> CREATOR = new Parcelable.Creator<Products>() {

		@Override
		public Products[] newArray(int size) {
			return new Products[size];
		}

		@Override
		public Products createFromParcel(Parcel source) {
			return new Products(source);
		}
	};

	protected String title;
	protected final ArrayList<Product> data = new ArrayList<Product>();

	public Products(JSONObject json) throws JSONException {
		title = json.optString("title");
		// A missing or non-array "data" leaves the list empty. An element that is not an object
		// throws JSONException.
		JSONArray array = json.optJSONArray("data");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				data.add(new Product(array.getJSONObject(i)));
			}
		}
	}

	protected Products(Parcel in) {
		title = in.readString();
		// Fills the existing final list rather than assigning a new one.
		in.readTypedList(data, Product.CREATOR);
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns the live list, so changes made through it change this group.
	 */
	public ArrayList<Product> getData() {
		return data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeTypedList(data);
	}
}
