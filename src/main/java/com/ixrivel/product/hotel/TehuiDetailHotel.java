/*
 * Holds a titled list of hotels, with the JSON "bi" value kept as clickType. Hotels come from the
 * "data" array. In a Parcel they are written as a count followed by each Hotel parcelable, and
 * read back in that order.
 */
package com.ixrivel.product.hotel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("NullableProblems")
public class TehuiDetailHotel implements Parcelable {
    public String title;
    public Hotel[] data;
    public String clickType;

    /**
     * A missing "data" array gives an empty array, so data is never null after this constructor.
     * getJSONObject throws JSONException if an element is not an object.
     */
    public TehuiDetailHotel(JSONObject json) throws JSONException {
        title = json.optString("title");
        clickType = json.optString("bi");
        JSONArray hotels = json.optJSONArray("data");
        if (hotels != null) {
            data = new Hotel[hotels.length()];
            for (int i = 0; i < data.length; i++) {
                data[i] = new Hotel(hotels.getJSONObject(i));
            }
        } else {
            data = new Hotel[0];
        }
    }

    /**
     * This reads the title, the click type, the count and then each hotel, mirroring
     * writeToParcel.
     */
    public TehuiDetailHotel(Parcel in) {
        title = in.readString();
        clickType = in.readString();
        data = new Hotel[in.readInt()];
        for (int i = 0; i < data.length; i++) {
            data[i] = in.readParcelable(Hotel.class.getClassLoader());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(clickType);
        // A null array is written as count 0, so it comes back as an empty array.
        int length = data == null ? 0 : data.length;
        dest.writeInt(length);
        for (int i = 0; i < length; i++) {
            dest.writeParcelable(data[i], flags);
        }
    }

    public static final Creator<TehuiDetailHotel> CREATOR = new Creator<TehuiDetailHotel>() {
        public TehuiDetailHotel[] newArray(int size) {
            return new TehuiDetailHotel[size];
        }

        public TehuiDetailHotel createFromParcel(Parcel source) {
            return new TehuiDetailHotel(source);
        }
    };
}
