/*
 * Holds one destination photo entry parsed from server JSON. It is carried between Android
 * components as a Parcelable, and the shine item view reads its public fields when binding.
 */
package com.ixrivel.travel.destination.detail.shine;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DestinationShineData implements Parcelable {

    public int id;
    public String name;
    public String coverUrl;
    public String cityName;

    public DestinationShineData(JSONObject json) throws JSONException {
        id = Tools.getInt(json, "picId");
        // Only the first entry of the "path" array becomes the cover. When the array is missing or
        // empty, coverUrl stays null.
        JSONArray array = json.optJSONArray("path");
        if(array != null && array.length() > 0) {
        	coverUrl = json.optJSONArray("path").getString(0);
        }
        // Missing name keys become empty strings, and the item view then shows the city name
        // instead.
        name = json.optString("poiCnName");
        cityName = json.optString("cityCnName");
    }

    /**
     * Fields are read in the same order writeToParcel writes them: id, name, coverUrl, cityName.
     */
    public DestinationShineData(Parcel in) {
        id = in.readInt();
        name = in.readString();
        coverUrl = in.readString();
        cityName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(coverUrl);
        dest.writeString(cityName);
    }

    public static final Parcelable.Creator<Parcelable> CREATOR = new Parcelable.Creator<Parcelable>() {

        @Override
        public DestinationShineData createFromParcel(Parcel in) {
            return new DestinationShineData(in);
        }

        @Override
        public DestinationShineData[] newArray(int size) {
            return new DestinationShineData[size];
        }
    };
}
