/*
 * Holds one bottom icon-menu entry read from a JSON object and passes it between Android
 * components as a Parcelable. The JSON constructor fills the fields, and writeToParcel and the
 * private Parcel constructor must write and read them in the same order.
 */
package com.ixrivel.travel.in;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/** 底IconMenu */
public class PoiMenuItem implements Parcelable {

    int id;
    String name;
    String iconUrl;
    boolean isNeedGeo;

    PoiMenuItem(JSONObject json) throws JSONException {
        id = Tools.getInt(json, "id");
        name = json.optString("title");
        iconUrl = json.optString("pic");
        isNeedGeo = Tools.getBoolean(json, "coordinates");
    }

    private PoiMenuItem(Parcel source) {
        id = source.readInt();
        name = source.readString();
        iconUrl = source.readString();
        // The boolean travels as an int. writeToParcel stores 1 for true and 0 for false, and any
        // other value reads back as false.
        isNeedGeo = source.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(iconUrl);
        dest.writeInt(isNeedGeo ? 1 : 0);
    }

    public static final Parcelable.Creator<PoiMenuItem> CREATOR = new Parcelable.Creator<PoiMenuItem>() {
        @Override
        public PoiMenuItem createFromParcel(Parcel source) {
            return new PoiMenuItem(source);
        }

        @Override
        public PoiMenuItem[] newArray(int size) {
            return new PoiMenuItem[size];
        }
    };
}
