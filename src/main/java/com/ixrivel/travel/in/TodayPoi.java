/*
 * Holds one itinerary stop parsed from JSON: names, route text, picture, linked product, a marker
 * colour and coordinates. It is Parcelable, and the Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them.
 */
package com.ixrivel.travel.in;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/** 出行Poi */
class TodayPoi implements Parcelable {

    int id;
    String chineseName;
    String englishName;
    String traffic;
    String pictureUrl;
    int productId;
    int typeColor;
    float latitude;
    float longitude;

    TodayPoi(JSONObject json) throws JSONException {
        id = Tools.getInt(json, "poiId");
        chineseName = json.optString("cnName");
        englishName = json.optString("enName");
        traffic = json.optString("route");
        pictureUrl = json.optString("pic");
        productId = Tools.getInt(json, "productId");
        // typeColor is a hex string without alpha; for example, "FF8800" parses to 0xFF8800
        // (16746496). An empty or malformed value, or one above 7FFFFFFF such as "FFFFFFFF",
        // throws NumberFormatException and falls back to 0.
        try {
            typeColor = Integer.parseInt(json.optString("typeColor"), 16);
        } catch (NumberFormatException e) {
            typeColor = 0;
        }
        // TodayPoiItemView treats zero for both coordinates as having no location, and a productId
        // of 0 as having no ticket.
        latitude = Tools.getFloat(json, "lat");
        longitude = Tools.getFloat(json, "lng");
    }

    private TodayPoi(Parcel source) {
        id = source.readInt();
        chineseName = source.readString();
        englishName = source.readString();
        traffic = source.readString();
        pictureUrl = source.readString();
        productId = source.readInt();
        typeColor = source.readInt();
        latitude = source.readFloat();
        longitude = source.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(chineseName);
        dest.writeString(englishName);
        dest.writeString(traffic);
        dest.writeString(pictureUrl);
        dest.writeInt(productId);
        dest.writeInt(typeColor);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
    }

    public static final Parcelable.Creator<TodayPoi> CREATOR = new Parcelable.Creator<TodayPoi>() {

        @Override
        public TodayPoi createFromParcel(Parcel source) {
            return new TodayPoi(source);
        }

        @Override
        public TodayPoi[] newArray(int size) {
            return new TodayPoi[size];
        }
    };
}
