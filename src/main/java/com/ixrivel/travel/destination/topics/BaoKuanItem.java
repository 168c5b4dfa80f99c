/*
 * Holds a priced product entry with a title, which it stores as content, and a tag, built from
 * JSON or a Parcel on top of Item's fields. ItemView shows its price and opens a product detail
 * screen when it is clicked.
 */
package com.ixrivel.travel.destination.topics;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

class BaoKuanItem extends Item {

    public static final Parcelable.Creator<BaoKuanItem> CREATOR = new Parcelable.Creator<BaoKuanItem>(){
        @Override
        public BaoKuanItem[] newArray(int size) {
            return new BaoKuanItem[size];
        }

        @Override
        public BaoKuanItem createFromParcel(Parcel parcel) {
            return new BaoKuanItem(parcel);
        }
    };

    int price;
    String content;
    String tag;

    /**
     * Reads price, content and tag after Item's fields, in the same order that writeToParcel
     * writes them.
     */
    public BaoKuanItem(Parcel in) {
        super(in);
        price = in.readInt();
        content = in.readString();
        tag = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(price);
        parcel.writeString(content);
        parcel.writeString(tag);
    }

	public BaoKuanItem(JSONObject obj) throws JSONException {
		super(obj);
	}
	
	@Override
	public void parse(JSONObject obj) throws JSONException {
		super.parse(obj);
		// A price of 0 makes ItemView hide the price line.
		price = Tools.getInt(obj, "price");
		content = obj.optString("title");
        tag = obj.optString("tag");
	}
}
