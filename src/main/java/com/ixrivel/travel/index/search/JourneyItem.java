/*
 * Holds one journey search result, parsed from a JSON object of the search reply and carried
 * through a Parcel, with its id kept as a string.
 */
package com.ixrivel.travel.index.search;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

class JourneyItem implements Parcelable {

    String id;
    String title;
    String pictureUrl;
    boolean isFavorite;
    int citiesTotal;
    int poisTotal;

    /**
     * Field order must match writeToParcel exactly, or every later field is read from the wrong
     * slot.
     */
    JourneyItem(Parcel in) {
        id = in.readString();
        title = in.readString();
        pictureUrl = in.readString();
        isFavorite = in.readInt() == 1;
        citiesTotal = in.readInt();
        poisTotal = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(pictureUrl);
        // isFavorite is written as 1 or 0 and read back as true only for 1.
        dest.writeInt(isFavorite ? 1 : 0);
        dest.writeInt(citiesTotal);
        dest.writeInt(poisTotal);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JourneyItem> CREATOR = new Creator<JourneyItem>() {

        @Override
        public JourneyItem createFromParcel(Parcel source) {
            return new JourneyItem(source);
        }

        @Override
        public JourneyItem[] newArray(int size) {
            return new JourneyItem[size];
        }
    };

    /**
     * id, title and pic come through optString, which yields an empty string for a missing key
     * rather than throwing. The cityNum and poiNum counts are read through Tools.getInt.
     */
    JourneyItem(JSONObject jsonObj) throws JSONException {
        id = jsonObj.optString("id");
        title = jsonObj.optString("title");
        pictureUrl = jsonObj.optString("pic");
        isFavorite = Tools.getBoolean(jsonObj, "isFavorite");
        citiesTotal = Tools.getInt(jsonObj, "cityNum");
        poisTotal = Tools.getInt(jsonObj, "poiNum");
    }
}
