/*
 * Adds a link URL, a price and a market price to the base item, read from JSON or from a Parcel.
 */
package com.ixrivel.travel.discovery.data;

import android.os.Parcel;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class LineListItem extends ListBaseItem {

    public String url;

    public int price;

    public int marketPrice;

    public LineListItem(JSONObject json, int tabIndex, int position)
            throws JSONException {
        super(json, tabIndex, position);
        url = json.optString("url");
        price = Tools.getInt(json, "price");
        marketPrice = Tools.getInt(json, "marketPrice");
    }

    /**
     * Reads the base fields first, then url, price and marketPrice, mirroring writeToParcel.
     */
    public LineListItem(Parcel source) {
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
     * Needed so parcels written by this class are read with this constructor rather than the base
     * one.
     */
    public static final Creator<LineListItem> CREATOR = new Creator<LineListItem>() {

        @Override
        public LineListItem createFromParcel(Parcel source) {
            return new LineListItem(source);
        }

        @Override
        public LineListItem[] newArray(int size) {
            return new LineListItem[size];
        }
    };
}
