package com.ixrivel.travel.in;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One tip of the day's marquee: its text, and what a tap opens by type ("activity": data is the
 * page address; "poi": data is the POI type id of the list to open).
 */
public class Tip implements Parcelable {

    public final String title;
    public final String type;
    public final String data;

    public Tip(JSONObject json) {
        title = json.optString("title");
        type = json.optString("type");
        data = json.optString("data");
    }

    protected Tip(Parcel in) {
        title = in.readString();
        type = in.readString();
        data = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Tip> CREATOR = new Parcelable.Creator<Tip>() {

        @Override
        public Tip createFromParcel(Parcel in) {
            return new Tip(in);
        }

        @Override
        public Tip[] newArray(int size) {
            return new Tip[size];
        }
    };
}
