/*
 * Holds one product icon-menu entry built from a JSON object plus an id supplied by the caller,
 * and passes it between Android components as a Parcelable. Fields are written and read in one
 * fixed order, so changing one side without the other would shift every later field.
 */
package com.ixrivel.travel.in;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/** 底IconMenu */
public class ProductMenuItem implements Parcelable {

    int id;
    String name;
    String iconUrl;
    String type;
    String jumpTehuiId;

    /**
     * jumpTehuiId comes from the caller rather than from the item's JSON. Missing string keys
     * become empty strings through optString.
     */
    ProductMenuItem(JSONObject json, String jumpTehuiId) throws JSONException {
        id = Tools.getInt(json, "id");
        name = json.optString("option");
        iconUrl = json.optString("icon");
        type = json.optString("type");
        this.jumpTehuiId = jumpTehuiId;
    }

    private ProductMenuItem(Parcel source) {
        id = source.readInt();
        name = source.readString();
        iconUrl = source.readString();
        type = source.readString();
        jumpTehuiId = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(iconUrl);
        dest.writeString(type);
        dest.writeString(jumpTehuiId);
    }

    public static final Parcelable.Creator<ProductMenuItem> CREATOR = new Parcelable.Creator<ProductMenuItem>() {

        @Override
        public ProductMenuItem createFromParcel(Parcel source) {
            return new ProductMenuItem(source);
        }

        @Override
        public ProductMenuItem[] newArray(int size) {
            return new ProductMenuItem[size];
        }
    };
}
