/*
 * Holds one product-group entry parsed from the server's JSON and passes it between screens as a
 * Parcelable. Its kind comes from the caller, not from the JSON, and every field is fixed once
 * built.
 */
package com.ixrivel.travel.destination.model;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The deal ("tehui", type 0) or the travel product (type 1) of the destination page's product
 * group.
 */
public class Product implements Parcelable {

	public final int id;

	public final int type;

	public final String title;

	public final String description;

	public final int price;

	/**
	 * The destination whose deals a type 0 item lists.
	 */
	public final String destinationId;

	/**
	 * Field order must match writeToParcel.
	 */
	private Product(Parcel source) {
		id = source.readInt();
		type = source.readInt();
		title = source.readString();
		description = source.readString();
		price = source.readInt();
		destinationId = source.readString();
	}

	/**
	 * type is stored as given; nothing here checks that it is 0 or 1.
	 */
	public Product(JSONObject object, int type) throws JSONException {
		this.type = type;
		id = Tools.getInt(object, "id");
		// optString gives an empty string rather than null for a missing key, so title,
		// description and destinationId are not null after JSON parsing.
		title = object.optString("title");
		description = object.optString("description");
		price = Tools.getInt(object, "price");
		destinationId = object.optString("destinationId");
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order id, type, title, description, price, destinationId is the order
		// Product(Parcel) reads back; adding a field means changing both in step.
		dest.writeInt(id);
		dest.writeInt(type);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeInt(price);
		dest.writeString(destinationId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {

		@Override
		public Product createFromParcel(Parcel source) {
			return new Product(source);
		}

		@Override
		public Product[] newArray(int size) {
			return new Product[size];
		}

	};

}
