/*
 * Holds one dish's text fields, read from a JSON object, and carries them across a Parcel. The
 * Parcel constructor and writeToParcel use the same fixed field order (name, localName, coverUrl,
 * material, price), so a field added or moved in one must be matched in the other. DishesItemView
 * reads these protected fields directly to fill a row.
 */
package com.ixrivel.travel.poi.detail.dishes;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class DishesData implements Parcelable {

    protected String name;

    protected String localName;

    protected String coverUrl;

    protected String material;

    protected String price;

    /**
     * optString returns an empty string for a missing key, so every field is non-null after this
     * constructor. The JSON key "pic" feeds coverUrl.
     */
    public DishesData(JSONObject json) throws JSONException {
        this.name = json.optString("name");
        this.localName = json.optString("localName");
        this.coverUrl = json.optString("pic");
        this.material = json.optString("material");
        this.price = json.optString("price");
    }

    /**
     * Reads strings in exactly the order writeToParcel writes them; any mismatch silently swaps
     * field values.
     */
    public DishesData(Parcel parcel) {
        name = parcel.readString();
        localName = parcel.readString();
        coverUrl = parcel.readString();
        material = parcel.readString();
        price = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(localName);
        dest.writeString(coverUrl);
        dest.writeString(material);
        dest.writeString(price);
    }

    /**
     * Rebuilds instances through the Parcel constructor when the platform unparcels this type.
     */
    public static final Parcelable.Creator<Parcelable> CREATOR
            = new Parcelable.Creator<Parcelable>() {

        @Override
        public DishesData createFromParcel(Parcel in) {
            return new DishesData(in);
        }

        public DishesData[] newArray(int size) {
            return new DishesData[size];
        }
    };

}
