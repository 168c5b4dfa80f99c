/*
 * Reads one product from a JSON object and carries it between components as a Parcelable. The
 * Parcel constructor reads fields in the same order writeToParcel writes them: id, title, picture
 * URL, label, price, link and content.
 */
package com.ixrivel.travel.product;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A travel product as the product lists show it: cover, title, label and price, and for the
 * gallery's topics the page it links to and the text shared with it.
 */
public class Product implements Parcelable {

	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {

		@Override
		public Product[] newArray(int size) {
			return new Product[size];
		}

		@Override
		public Product createFromParcel(Parcel source) {
			return new Product(source);
		}
	};

	protected int id;
	public String title;
	public String avatarUrl;
	protected String label;
	public String price;
	protected String linkUrl;
	protected String content;

	/**
	 * optString returns an empty string for a missing key, so only the id can make this throw.
	 */
	public Product(JSONObject json) throws JSONException {
		id = Tools.getInt(json, "id");
		title = json.optString("title");
		avatarUrl = json.optString("pic");
		label = json.optString("label");
		price = json.optString("price");
		linkUrl = json.optString("url");
		content = json.optString("content");
	}

	/**
	 * The read order must match writeToParcel exactly; a mismatch shifts every later field.
	 */
	protected Product(Parcel in) {
		id = in.readInt();
		title = in.readString();
		avatarUrl = in.readString();
		label = in.readString();
		price = in.readString();
		linkUrl = in.readString();
		content = in.readString();
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getLabel() {
		return label;
	}

	public String getPrice() {
		return price;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getContent() {
		return content;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Adding a field means adding it at the same position in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(avatarUrl);
		dest.writeString(label);
		dest.writeString(price);
		dest.writeString(linkUrl);
		dest.writeString(content);
	}
}
