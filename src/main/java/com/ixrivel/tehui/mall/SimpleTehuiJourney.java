/*
 * Holds the fields of one journey list entry. It is read either from a JSON object or from a
 * Parcel, and written back to a Parcel so it can pass between components.
 */
package com.ixrivel.tehui.mall;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class SimpleTehuiJourney implements Parcelable {

    protected String id;
    protected String title;
    protected String coverUrl;
    protected String countryName;
    protected String labelName;
    protected int price;
    protected int originalPrice;
    protected int type;

    /**
     * JSON keys map to differently named fields, such as "thumbPath" to coverUrl, "toCity" to
     * countryName and "basePrice" to originalPrice. optString yields an empty string for a missing
     * key.
     */
    public SimpleTehuiJourney(JSONObject json) throws JSONException {
        id = json.optString("lineId");
        title = json.optString("title");
        coverUrl=json.optString("thumbPath");
        countryName = json.optString("toCity");
        labelName = json.optString("travelType");
        price = Tools.getInt(json, "price");
        originalPrice=Tools.getInt(json, "basePrice");
        type=Tools.getInt(json, "type");
    }

    /**
     * Must read in exactly the order writeToParcel writes: five strings, then price, originalPrice
     * and type.
     */
    public SimpleTehuiJourney(Parcel in) {
        id = in.readString();
        title = in.readString();
        coverUrl = in.readString();
        countryName = in.readString();
        labelName = in.readString();
        price = in.readInt();
        originalPrice=in.readInt();
        type=in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(coverUrl);
        dest.writeString(countryName);
        dest.writeString(labelName);
        dest.writeInt(price);
        dest.writeInt(originalPrice);
        dest.writeInt(type);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel through the
     * Parcel constructor.
     */
    public static final Creator<SimpleTehuiJourney> CREATOR = new Creator<SimpleTehuiJourney>() {

        @Override
        public SimpleTehuiJourney[] newArray(int size) {
            return new SimpleTehuiJourney[size];
        }

        @Override
        public SimpleTehuiJourney createFromParcel(Parcel in) {
            return new SimpleTehuiJourney(in);
        }
    };

}
