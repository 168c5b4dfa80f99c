/*
 * A picture entry that adds an id, name and type to the URL kept by ShinePicture, built from JSON,
 * from explicit values or from a Parcel.
 */
package com.ixrivel.travel.shine.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.shine.ShinePicture;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicPicture extends ShinePicture {

    public static final Parcelable.Creator<TopicPicture> CREATOR = new Parcelable.Creator<TopicPicture>() {
        public TopicPicture[] newArray(int size) {
            return new TopicPicture[size];
        }

        public TopicPicture createFromParcel(Parcel source) {
            return new TopicPicture(source);
        }
    };

    protected int id;
    protected String name, type;

    public TopicPicture(JSONObject json) throws JSONException {
        // The JSON path field becomes the picture URL passed to the superclass.
        super(json.optString("path"));
        id = Tools.getInt(json, "id");
        name = json.optString("name");
        type = json.optString("type");
    }

    public TopicPicture(String url, int id, String name, String type) {
        super(url);
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public TopicPicture(Parcel in) {
        super(in);
        // Fields are read after the superclass state, in the same order writeToParcel writes them.
        id = in.readInt();
        name = in.readString();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Any change to this order needs the same change in the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(type);
    }
}
