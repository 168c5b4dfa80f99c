/*
 * Carries one city of a trip plan, with its id, day count, name, port flag, arrival and leave
 * times and country. An item is built empty, from a JSON object or from a Parcel. Reading from a
 * Parcel must follow the same field order as writeToParcel.
 */
package com.ixrivel.travel.plantrip.tripbuild;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.TimeUtils;
import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanBuildCityItem implements Parcelable {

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

    public int id;

    public int days;

    public String name;

    public boolean isPort;

    /**
     * Arrival and leave timestamps; both stay 0 when made with the empty constructor.
     */
    public long arrive = 0L;

    public long leave = 0L;

    public int countryId;

    public String countryName;

    public PlanBuildCityItem() {

    }

    /**
     * Reads in exactly the order writeToParcel writes; isPort travels as 1 or 0.
     */
    private PlanBuildCityItem(Parcel parcel) {
        id = parcel.readInt();
        days = parcel.readInt();
        name = parcel.readString();
        isPort = parcel.readInt() == 1 ? true : false;
        arrive = parcel.readLong();
        leave = parcel.readLong();
        countryId = parcel.readInt();
        countryName = parcel.readString();
    }

    /**
     * Missing "name" or "countryName" give empty strings through optString. arrive and leave both
     * start as the start of today.
     */
    public PlanBuildCityItem(JSONObject json) throws JSONException {
        // The day count comes from the "dayCount" key and the country id from "cid".
        id = Tools.getInt(json, "id");

        days = Tools.getInt(json, "dayCount");

        name = json.optString("name");

        isPort = Tools.getBoolean(json, "isPort");

        arrive = TimeUtils.getTodayTimestamp(System.currentTimeMillis());
        leave = arrive;

        countryId = Tools.getInt(json, "cid");
        countryName = json.optString("countryName");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(days);
        dest.writeString(name);
        dest.writeInt(isPort ? 1 : 0);
        dest.writeLong(arrive);
        dest.writeLong(leave);
        dest.writeInt(countryId);
        dest.writeString(countryName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gives only id, days and name in a JSON-like form, with the name inserted as is.
     */
    @Override
    public String toString() {
        return "{\"id\":" + id + ", \"days\":" + days + ", \"name\":\"" + name + "\"}";
    }
}
