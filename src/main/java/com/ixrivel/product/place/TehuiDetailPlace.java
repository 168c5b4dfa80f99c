/*
 * Holds a titled group of Place entries, built from JSON or rebuilt from a Parcel. The JSON
 * constructor reads title, the bi string and a data array. writeToParcel and the Parcel
 * constructor must keep the same field order: title, clickType, the count, then each Place.
 */
package com.ixrivel.product.place;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TehuiDetailPlace implements Parcelable {

    public String title;
    public String clickType;
    public Place[] data;

    public TehuiDetailPlace(JSONObject obj) throws JSONException {
        title = obj.optString("title");
        clickType = obj.optString("bi");
        JSONArray array = obj.optJSONArray("data");
        // A missing or non-array data key yields an empty array rather than null. getJSONObject
        // throws JSONException if an element is not an object.
        if (array != null) {
            int length = array.length();
            data = new Place[length];
            for (int i = 0; i < length; i++) {
                data[i] = new Place(array.getJSONObject(i));
            }
        } else {
            data = new Place[0];
        }

    }

    public TehuiDetailPlace(Parcel in) {
        title = in.readString();
        clickType = in.readString();
        int length = in.readInt();
        data = new Place[length];
        for (int i = 0; i < length; i++) {
            data[i] = in.readParcelable(Place.class.getClassLoader());
        }
    }

    public static final Parcelable.Creator<TehuiDetailPlace> CREATOR = new Parcelable.Creator<TehuiDetailPlace>() {

        public TehuiDetailPlace[] newArray(int size) {
            return new TehuiDetailPlace[size];
        }

        @Override
        public TehuiDetailPlace createFromParcel(Parcel source) {
            return new TehuiDetailPlace(source);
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
        // A null data is written as count 0, so the reading side always gets a non-null, possibly
        // empty, array.
        int length = data == null ? 0 : data.length;
        dest.writeInt(length);
        for (int i = 0; i < length; i++) {
            dest.writeParcelable(data[i], flags);
        }
    }
}
