/*
 * Holds one city entry of a destination country, built from a JSON object or restored from a
 * Parcel so it can be passed between Android components.
 */
package com.ixrivel.travel.destination.detail.city;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class DestinationCityData implements Parcelable {

    public int countryId;

    public int cityId;
    public String name;
    public String coverUrl;

    public DestinationCityData(JSONObject json, int countryId) throws JSONException {

        // The country id comes from the caller, not from the JSON. optString gives an empty string
        // when cnName or picPath is missing.
        this.countryId = countryId;

        cityId = Tools.getInt(json, "cityId");
        name = json.optString("cnName");
        coverUrl = json.optString("picPath");

    }

    public DestinationCityData(Parcel parcel) {
        // Reads fields in the order writeToParcel writes them: countryId, cityId, name, coverUrl.
        // Changing one order without the other corrupts the restored values.
        countryId = parcel.readInt();
        cityId = parcel.readInt();
        name = parcel.readString();
        coverUrl = parcel.readString();
    }

    public static final Creator<Parcelable> CREATOR = new Creator<Parcelable>() {

        @Override
        public DestinationCityData createFromParcel(Parcel in) {
            return new DestinationCityData(in);
        }

        @Override
        public DestinationCityData[] newArray(int size) {
            return new DestinationCityData[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(countryId);
        dest.writeInt(cityId);
        dest.writeString(name);
        dest.writeString(coverUrl);
    }

}
