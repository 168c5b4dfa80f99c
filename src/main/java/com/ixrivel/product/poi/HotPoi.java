package com.ixrivel.product.poi;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A hot place near a product's destination: a cover and a name, opening the place on a tap.
 * index is its position in the group it came in.
 */
public class HotPoi implements Parcelable {

    public int id;
    public String name;
    public String coverUrl;
    public int index;

    public HotPoi(JSONObject json, int index) throws JSONException {
        id = Tools.getInt(json, "id");
        name = json.optString("name");
        coverUrl = json.optString("pic");
        this.index = index;
    }

    protected HotPoi(Parcel in) {
        id = in.readInt();
        name = in.readString();
        coverUrl = in.readString();
        index = in.readInt();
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
        dest.writeInt(index);
    }

    public static final Parcelable.Creator<HotPoi> CREATOR = new Parcelable.Creator<HotPoi>() {

        @Override
        public HotPoi createFromParcel(Parcel in) {
            return new HotPoi(in);
        }

        @Override
        public HotPoi[] newArray(int size) {
            return new HotPoi[size];
        }
    };
}
