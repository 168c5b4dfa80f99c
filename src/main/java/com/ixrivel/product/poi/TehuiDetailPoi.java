/*
 * Holds a titled group of HotPoi entries, built from JSON or rebuilt from a Parcel. The JSON
 * constructor reads title, the bi string and a data array. The Parcel constructor reads back
 * exactly what writeToParcel writes, in the same order: title, clickType, the count, then each
 * HotPoi.
 */
package com.ixrivel.product.poi;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TehuiDetailPoi implements Parcelable {

    public String title;
    public String clickType;
    public HotPoi[] data;

    public TehuiDetailPoi(JSONObject obj) throws JSONException {
        title = obj.optString("title");
        clickType = obj.optString("bi");
        JSONArray array = obj.optJSONArray("data");
        // A missing or non-array data key yields an empty array instead of null. getJSONObject
        // throws JSONException for an element that is not an object.
        if (array != null) {
            int length = array.length();
            data = new HotPoi[length];
            for (int i = 0; i < length; i++) {
                // Each HotPoi also receives its index in the array, so entry 0 gets 0 and entry 1
                // gets 1.
                data[i] = new HotPoi(array.getJSONObject(i), i);
            }
        } else {
            data = new HotPoi[0];
        }

    }

    public TehuiDetailPoi(Parcel in) {
        title = in.readString();
        clickType = in.readString();
        int length = in.readInt();
        data = new HotPoi[length];
        for (int i = 0; i < length; i++) {
            data[i] = in.readParcelable(HotPoi.class.getClassLoader());
        }
    }

    public static final Parcelable.Creator<TehuiDetailPoi> CREATOR = new Parcelable.Creator<TehuiDetailPoi>() {

        public TehuiDetailPoi[] newArray(int size) {
            return new TehuiDetailPoi[size];
        }

        @Override
        public TehuiDetailPoi createFromParcel(Parcel source) {
            return new TehuiDetailPoi(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(clickType);
        // A null data is written as count 0, so the Parcel constructor always builds a non-null,
        // possibly empty, array.
        int length = data == null ? 0 : data.length;
        dest.writeInt(length);
        for (int i = 0; i < length; i++) {
            dest.writeParcelable(data[i], flags);
        }
    }
}
