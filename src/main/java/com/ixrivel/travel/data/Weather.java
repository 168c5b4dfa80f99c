/*
 * Holds one day's weather: a text summary, a condition code, a timestamp and a min/max range. It
 * is filled from JSON or a Parcel, and the Parcel constructor reads fields in the same order
 * writeToParcel writes them.
 */
package com.ixrivel.travel.data;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class Weather implements Parcelable {

    /**
     * The JSON constructor never reads this, so it stays null unless assigned directly.
     */
    public String temperature;
    /**
     * min and max start at the int extremes; the JSON constructor overwrites both, while the
     * no-arg constructor keeps them.
     */
    public int min = Integer.MIN_VALUE;
    public int max = Integer.MAX_VALUE;
    public int code;
    public long timestamp;
    public String dayTxt;

    protected Weather(Parcel in) {
        temperature = in.readString();
        // max is written before min, so the read order must match.
        max = in.readInt();
        min = in.readInt();
        code = in.readInt();
        timestamp = in.readLong();
        dayTxt = in.readString();
    }
    
    public Weather(){}
    
    public Weather(JSONObject json) throws JSONException {
        dayTxt = json.optString("day_txt");
        code = Tools.getInt(json, "day_code");
        // The "date" value is scaled by 1000 into milliseconds, so 86400 becomes 86400000.
        timestamp = Tools.getLong(json, "date") * 1000;
        min = Tools.getInt(json, "min");
        max = Tools.getInt(json, "max");
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(temperature);
        dest.writeInt(max);
        dest.writeInt(min);
        dest.writeInt(code);
        dest.writeLong(timestamp);
        dest.writeString(dayTxt);
    }

    public static final Parcelable.Creator<Weather> CREATOR = new Parcelable.Creator<Weather>() {
        @Override
        public Weather createFromParcel(Parcel in) {
            return new Weather(in);
        }

        @Override
        public Weather[] newArray(int size) {
            return new Weather[size];
        }
    };
}
