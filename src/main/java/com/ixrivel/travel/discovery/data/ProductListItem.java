/*
 * Adds a URL, a price and a market price to the base item, parsed from JSON or from a Parcel.
 */
package com.ixrivel.travel.discovery.data;

import android.os.Parcel;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListItem extends ListBaseItem {

    public String url;
    /**
     * price
     */
    public int price;
    /**
     * marketPrice
     */
    public int marketPrice;

    public ProductListItem(JSONObject json, int tabIndex, int position) throws JSONException {
        super(json, tabIndex, position);
        url = json.optString("url");
        price = Tools.getInt(json, "price");
        marketPrice = Tools.getInt(json, "marketPrice");
    }

    /**
     * Reads the base fields first, then url, price and marketPrice, matching writeToParcel's
     * order.
     */
    public ProductListItem(Parcel source) {
        super(source);
        url = source.readString();
        price = source.readInt();
        marketPrice = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeInt(price);
        dest.writeInt(marketPrice);
    }

    /**
     * Parcels written by this class must be read through this creator so the trailing fields are
     * consumed.
     */
    public static final Creator<ProductListItem> CREATOR = new Creator<ProductListItem>() {

        @Override
        public ProductListItem createFromParcel(Parcel source) {
            return new ProductListItem(source);
        }

        @Override
        public ProductListItem[] newArray(int size) {
            return new ProductListItem[size];
        }
    };
}
