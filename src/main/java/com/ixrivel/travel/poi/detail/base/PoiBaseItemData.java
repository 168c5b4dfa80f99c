/*
 * Holds one labelled info row of a point of interest: a type, a title and content text, filled
 * from JSON or a Parcel. The type is stored as a PoiBaseType resolved from its string key. Any
 * unknown key becomes null, which the views then treat as a row without an icon or special
 * handling.
 */
package com.ixrivel.travel.poi.detail.base;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiBaseItemData implements Parcelable {

    public static final Parcelable.Creator<PoiBaseItemData> CREATOR = new Parcelable.Creator<PoiBaseItemData>() {

        @Override
        public PoiBaseItemData createFromParcel(Parcel in) {
            return new PoiBaseItemData(in);
        }

        @Override
        public PoiBaseItemData[] newArray(int size) {
            return new PoiBaseItemData[size];
        }
    };

    protected PoiBaseType type;
    protected String name;
    protected String content;

    public PoiBaseItemData(JSONObject json) throws JSONException {
        // The JSON "title" field supplies the row's name.
        type = PoiBaseType.get(json.optString("type"));
        name = json.optString("title");
        content = json.optString("content");
    }

    public PoiBaseItemData(Parcel in) {
        type = PoiBaseType.get(in.readString());
        name = in.readString();
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as an empty string, which matches none of PoiBaseType's keys, so
        // it reads back as null.
        dest.writeString(type != null ? type.key() : "");
        dest.writeString(name);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
