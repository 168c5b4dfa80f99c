/*
 * Holds seven strings about one leg between cities, read from JSON and carried through a Parcel.
 * writeToParcel and the Parcel constructor must list the fields in the same order. A field added
 * to one of them has to be added at the same place in the other, or every later string shifts.
 */
package com.ixrivel.travel.journey.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * How a day goes on from one city to the next: the means (type and its name), how long it takes
 * and what it costs.
 */
public class JourneyInterCityTraffic implements Parcelable {

    public final String type;
    public final String typeName;
    public final String duration;
    public final String price;
    public final String currency;
    public final String fromCityName;
    public final String toCityName;

    /**
     * optString gives "" for a missing key, so none of these fields are null after JSON parsing.
     */
    public JourneyInterCityTraffic(JSONObject json) {
        type = json.optString("type");
        typeName = json.optString("typeName");
        duration = json.optString("duration");
        price = json.optString("price");
        currency = json.optString("currency");
        fromCityName = json.optString("fromCityName");
        toCityName = json.optString("toCityName");
    }

    /**
     * The read order matches the write order in writeToParcel exactly.
     */
    protected JourneyInterCityTraffic(Parcel in) {
        type = in.readString();
        typeName = in.readString();
        duration = in.readString();
        price = in.readString();
        currency = in.readString();
        fromCityName = in.readString();
        toCityName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(typeName);
        dest.writeString(duration);
        dest.writeString(price);
        dest.writeString(currency);
        dest.writeString(fromCityName);
        dest.writeString(toCityName);
    }

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel uses this to rebuild instances and arrays of them when unparcelling.
     */
    public static final Creator<JourneyInterCityTraffic> CREATOR = new Creator<JourneyInterCityTraffic>() {
        @Override
        public JourneyInterCityTraffic createFromParcel(Parcel in) {
            return new JourneyInterCityTraffic(in);
        }

        @Override
        public JourneyInterCityTraffic[] newArray(int size) {
            return new JourneyInterCityTraffic[size];
        }
    };
}
