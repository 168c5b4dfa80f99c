/*
 * Holds one destination read from the JSON keys "id", "cnName", "type", "pic" and "isnew", plus a
 * list position and tab index given by the caller, and copies it through a Parcel or back into
 * JSON.
 */
package com.ixrivel.travel.discovery.dest;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class DestItem implements Parcelable {
	public int id, position;
	public String name, coverUrl, type;
	public int tabIndex;
    public boolean isNew;
    public DestItem(JSONObject json,int pos,int tabIndex) throws JSONException {
        id = Tools.getInt(json, "id");
        name = json.optString("cnName");
        type = json.optString("type");
		coverUrl = json.optString("pic");
		isNew =Tools.getBoolean(json,"isnew");
		position = pos;
		this.tabIndex=tabIndex;
    }
    /**
     * Field order here must match writeToParcel; isNew travels as a single byte, nonzero meaning
     * true.
     */
    public DestItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        type = in.readString();
		coverUrl = in.readString();
		position = in.readInt();
		tabIndex = in.readInt();
		isNew = in.readByte() != 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(type);
		dest.writeString(coverUrl);
		dest.writeInt(position);
		dest.writeInt(tabIndex);
		dest.writeByte((byte) (isNew ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

	public static final Parcelable.Creator<DestItem> CREATOR = new Parcelable.Creator<DestItem>() {
		@Override
		public DestItem createFromParcel(Parcel in) {
			return new DestItem(in);
		}

		@Override
		public DestItem[] newArray(int size) {
			return new DestItem[size];
		}
	};

	/**
	 * Writes back only the five JSON-sourced fields under the same keys the constructor reads, so
	 * position and tabIndex must be supplied again when rebuilding; returns null if a put throws.
	 */
	public JSONObject data2Json() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("id", id);
			json.put("cnName", name);
			json.put("type", type);
			json.put("pic", coverUrl);
			json.put("isnew", isNew);
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;

	}
}
