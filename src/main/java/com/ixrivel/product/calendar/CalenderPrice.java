/*
 * Holds one calendar price entry (an id, a time and a price), read from JSON and carried across a
 * Parcel.
 */
package com.ixrivel.product.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class CalenderPrice implements Parcelable {
    protected int id;
    /**
     * Milliseconds, converted from the seconds value in the JSON.
     */
    protected long time;
    protected int price;

    public CalenderPrice(JSONObject json) throws JSONException {
        id = Tools.getInt(json, "id");
        // Seconds become milliseconds, so a JSON value of 1,500 is stored as 1,500,000.
        time = Tools.getLong(json, "time") * 1000L;
        price = Tools.getInt(json, "price");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: id, then time, then price.
        dest.writeInt(id);
        dest.writeLong(time);
        dest.writeInt(price);
    }

    public static final Parcelable.Creator<CalenderPrice> CREATOR = new Parcelable.Creator<CalenderPrice>() {
        @Override
        public CalenderPrice[] newArray(int size) {
            return new CalenderPrice[size];
        }

        @Override
        public CalenderPrice createFromParcel(Parcel source) {
            return new CalenderPrice(source);
        }
    };

    public CalenderPrice(Parcel in) {
        id = in.readInt();
        time = in.readLong();
        price = in.readInt();
    }
}
