/*
 * Holds a point-of-interest type's id and name. It is filled from JSON by parse, directly or
 * through the JSON constructor, and passed between components as a Parcelable.
 */
package com.ixrivel.travel.res;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiTypeDataRes implements Parcelable {

    protected int id;
    protected String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads them.
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    public PoiTypeDataRes() {
    }

    protected PoiTypeDataRes(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    public static final Creator<PoiTypeDataRes> CREATOR = new Creator<PoiTypeDataRes>() {
        @Override
        public PoiTypeDataRes createFromParcel(Parcel source) {
            return new PoiTypeDataRes(source);
        }

        @Override
        public PoiTypeDataRes[] newArray(int size) {
            return new PoiTypeDataRes[size];
        }
    };


    public void reset() {
        this.id = 0;
        this.name = null;
    }

    public PoiTypeDataRes(JSONObject obj) throws JSONException {
        this.parse(obj);
    }

    /**
     * getInt throws JSONException when id is missing or not a number, so a record without an id is
     * rejected. A missing cnName only leaves an empty name.
     */
    public void parse(JSONObject obj) throws JSONException {
        this.id = obj.getInt("id");
        this.name = obj.optString("cnName");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
