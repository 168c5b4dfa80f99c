/*
 * Holds one day's itinerary: a day id, a line id, a remark and the ordered list of stops parsed
 * from the "pois" array. It is Parcelable and nests each TodayPoi through TodayPoi.CREATOR, so the
 * whole day travels in one Parcel.
 */
package com.ixrivel.travel.in;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 出行按Day行程 */
class TodayJourney implements Parcelable {

    int dayId;
    String journeyId;
    String memo;
    List<TodayPoi> pois = new ArrayList<>();

    TodayJourney(JSONObject json) throws JSONException {
        dayId = Tools.getInt(json, "dayId");
        journeyId = json.optString("lineId");
        memo = json.optString("remark");
        JSONArray poisJson = json.optJSONArray("pois");
        // A missing or non-array "pois" value gives an empty list instead of failing. A non-object
        // element makes getJSONObject throw JSONException.
        int size = poisJson == null ? 0 : poisJson.length();
        for (int i = 0; i < size; i++) {
            TodayPoi poi = new TodayPoi(poisJson.getJSONObject(i));
            pois.add(poi);
        }
    }

    private TodayJourney(Parcel source) {
        dayId = source.readInt();
        journeyId = source.readString();
        memo = source.readString();
        // pois is already an empty ArrayList here, because field initializers run before the
        // constructor body, and readTypedList fills it in place.
        source.readTypedList(pois, TodayPoi.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dayId);
        dest.writeString(journeyId);
        dest.writeString(memo);
        dest.writeTypedList(pois);
    }

    public static final Parcelable.Creator<TodayJourney> CREATOR = new Parcelable.Creator<TodayJourney>() {

        @Override
        public TodayJourney createFromParcel(Parcel source) {
            return new TodayJourney(source);
        }

        @Override
        public TodayJourney[] newArray(int size) {
            return new TodayJourney[size];
        }
    };
}
