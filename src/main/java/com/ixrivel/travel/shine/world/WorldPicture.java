/*
 * A World's picture entry, which adds an integer id, a name and a type to the path held by
 * ShinePicture. It can be built from JSON, from plain values or from a Parcel, and the Parcel
 * constructor reads the three extra fields in the same order writeToParcel writes them, after the
 * superclass part.
 */
package com.ixrivel.travel.shine.world;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.shine.ShinePicture;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class WorldPicture extends ShinePicture {

    /**
     * Required by Parcelable so that arrays and single instances can be rebuilt through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<WorldPicture> CREATOR = new Parcelable.Creator<WorldPicture>() {

        @Override
        public WorldPicture[] newArray(int size) {
            return new WorldPicture[size];
        }

        @Override
        public WorldPicture createFromParcel(Parcel source) {
            return new WorldPicture(source);
        }
    };

    protected int id;
    protected String name;
    protected String type;

    public WorldPicture(JSONObject json) throws JSONException {
        // optString does not throw when "path", "name" or "type" is absent.
        super(json.optString("path"));
        id = Tools.getInt(json, "id");
        name = json.optString("name");
        type = json.optString("type");
    }

    public WorldPicture(String path, int id, String name, String type) {
        super(path);
        this.id = id;
        this.name = name;
        this.type = type;
    }

    /**
     * Must read the superclass part first, then id, name and type, mirroring writeToParcel
     * exactly, or the fields shift.
     */
    protected WorldPicture(Parcel in) {
        super(in);
        id = in.readInt();
        name = in.readString();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(type);
    }

}
