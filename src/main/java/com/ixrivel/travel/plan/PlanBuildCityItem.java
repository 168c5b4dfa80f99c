/*
 * Parcelable record of one city in a trip being built: id, day count, name, and arrive and leave
 * calendars. The JSON and no-arg constructors set both calendars through
 * TimeUtils.getTodayTimestamp. The parcel constructor restores their stored millisecond values.
 */
package com.ixrivel.travel.plan;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.TimeUtils;
import elmevan.util.Tools;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

class PlanBuildCityItem implements Parcelable {

    public static final Creator<PlanBuildCityItem> CREATOR = new Creator<PlanBuildCityItem>() {
        @Override
        public PlanBuildCityItem createFromParcel(Parcel parcel) {
            return new PlanBuildCityItem(parcel);
        }

        @Override
        public PlanBuildCityItem[] newArray(int size) {
            return new PlanBuildCityItem[size];
        }
    };

    int id, days;
    String name;

    /**
     * Final, so these calendar objects are never replaced. Their values move as millisecond
     * timestamps, as the parcel methods show.
     */
    final Calendar arrive = Calendar.getInstance();
    final Calendar leave = Calendar.getInstance();

    PlanBuildCityItem() {
        TimeUtils.getTodayTimestamp(arrive);
        TimeUtils.getTodayTimestamp(leave);
    }

    private PlanBuildCityItem(Parcel parcel) {
        id = parcel.readInt();
        days = parcel.readInt();
        name = parcel.readString();
        arrive.setTimeInMillis(parcel.readLong());
        leave.setTimeInMillis(parcel.readLong());
    }

    /**
     * Only id, dayCount and name are read from the JSON. arrive and leave start from
     * TimeUtils.getTodayTimestamp, as in a new item.
     */
    PlanBuildCityItem(JSONObject json) throws JSONException {
        id = Tools.getInt(json, "id");
        days = Tools.getInt(json, "dayCount");
        name = json.optString("name");

        TimeUtils.getTodayTimestamp(arrive);
        TimeUtils.getTodayTimestamp(leave);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order must match the parcel constructor: id, days, name, arrive millis, leave
        // millis.
        parcel.writeInt(id);
        parcel.writeInt(days);
        parcel.writeString(name);
        parcel.writeLong(arrive.getTimeInMillis());
        parcel.writeLong(leave.getTimeInMillis());
    }

    @Override
    public String toString() {
        // JSON-like text with id, days and name only; the dates are left out.
        return "{\"id\":" + id + ", \"days\":" + days + ", \"name\":\"" + name + "\"}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
