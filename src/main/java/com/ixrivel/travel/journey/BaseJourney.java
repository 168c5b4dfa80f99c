/*
 * Holds the list form of a journey, parsed from JSON or rebuilt from a Parcel, with final fields
 * and plain getters. writeToParcel and the Parcel constructor must keep the same order: three
 * strings, two ints, then the tag array. Each constructor always assigns tags an array.
 */
package com.ixrivel.travel.journey;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The short form of a journey shown in lists: id, title, cover, days, POI count and tags. tags is
 * never null.
 */
public class BaseJourney implements Parcelable {

    /**
     * The id is a string here, read with optString, while days and pois go through Tools.getInt.
     */
    public final String id;
    public final String title;
    public final String coverUrl;
    public final int days;
    public final int pois;
    public final String[] tags;

    public BaseJourney(JSONObject json) throws JSONException {
        id = json.optString("id");
        title = json.optString("title");
        coverUrl = json.optString("pic");
        days = Tools.getInt(json, "days");
        // The JSON key for pois is "poiCount".
        pois = Tools.getInt(json, "poiCount");
        JSONArray array = json.optJSONArray("tags");
        // A missing or non-array "tags" gives length 0, so tags becomes an empty array, not null,
        // and callers can loop over it without a check.
        int length = array == null ? 0 : array.length();
        tags = new String[length];
        for (int i = 0; i < length; i++) {
            // optString turns a non-string element into its string form.
            tags[i] = array.optString(i);
        }
    }

    protected BaseJourney(Parcel in) {
        id = in.readString();
        title = in.readString();
        coverUrl = in.readString();
        days = in.readInt();
        pois = in.readInt();
        // createStringArray reads back exactly what writeStringArray wrote, so the tag count and
        // order survive the Parcel.
        tags = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(coverUrl);
        dest.writeInt(days);
        dest.writeInt(pois);
        dest.writeStringArray(tags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BaseJourney> CREATOR = new Parcelable.Creator<BaseJourney>() {

        @Override
        public BaseJourney createFromParcel(Parcel in) {
            return new BaseJourney(in);
        }

        @Override
        public BaseJourney[] newArray(int size) {
            return new BaseJourney[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getDays() {
        return days;
    }

    public int getPois() {
        return pois;
    }

    public String[] getTags() {
        return tags;
    }
}
