/*
 * Holds a point of interest's base details (three names, two addresses, phone, coordinates and a
 * list of labelled info items), built either from a JSON object or from a Parcel. writeToParcel
 * and the Parcel constructor must keep the same order: six strings, two floats, an item count,
 * then each item as a Parcelable. The fields are protected so that views in the same package, such
 * as PoiBaseMessageView, can read them directly.
 */
package com.ixrivel.travel.poi.detail.base;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiBaseData implements Parcelable {

    public static final Parcelable.Creator<PoiBaseData> CREATOR = new Parcelable.Creator<PoiBaseData>() {

        @Override
        public PoiBaseData createFromParcel(Parcel in) {
            return new PoiBaseData(in);
        }

        @Override
        public PoiBaseData[] newArray(int size) {
            return new PoiBaseData[size];
        }
    };

    protected String chineseName;
    protected String englishName;
    protected String address;
    protected String localName;
    protected String localAddress;
    protected String phone;
    public float lat;
    public float lng;
    /**
     * Created at declaration, so both constructors can add to it and it is never null.
     */
    protected ArrayList<PoiBaseItemData> items = new ArrayList<PoiBaseItemData>();

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Note that address comes
     * before localName here, unlike in the JSON constructor.
     */
    public PoiBaseData(Parcel in) {
        chineseName = in.readString();
        englishName = in.readString();
        address = in.readString();
        localName = in.readString();
        localAddress = in.readString();
        phone = in.readString();

        lat = in.readFloat();
        lng = in.readFloat();

        // The count written by writeToParcel tells how many items follow. Each item is read with
        // PoiBaseItemData's class loader.
        int length = in.readInt();
        items.clear();
        for (int i = 0; i < length; i++) {
            items.add((PoiBaseItemData) in.readParcelable(PoiBaseItemData.class.getClassLoader()));
        }
    }

    /**
     * optString returns an empty string for a missing key, so the string fields are empty rather
     * than null after JSON parsing.
     */
    public PoiBaseData(JSONObject json) throws JSONException {
        chineseName = json.optString("cnName");
        englishName = json.optString("enName");
        localName = json.optString("localName");
        address = json.optString("address");
        localAddress = json.optString("localAddress");
        phone = json.optString("phone");
        lat = Tools.getFloat(json, "lat");
        lng = Tools.getFloat(json, "lng");
        // If the "info" array is absent or empty, items stays empty. Otherwise each element
        // becomes one item, in array order.
        JSONArray array = json.optJSONArray("info");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                items.add(new PoiBaseItemData(array.optJSONObject(i)));
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chineseName);
        dest.writeString(englishName);
        dest.writeString(address);
        dest.writeString(localName);
        dest.writeString(localAddress);
        dest.writeString(phone);

        dest.writeFloat(lat);
        dest.writeFloat(lng);

        // The size is written first so the reader knows how many Parcelables to read back.
        dest.writeInt(items.size());
        for (int i = 0; i < items.size(); i++) {
            dest.writeParcelable(items.get(i), flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
