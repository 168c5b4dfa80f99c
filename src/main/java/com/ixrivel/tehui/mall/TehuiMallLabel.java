/*
 * Holds one category label of the mall header (numeric id, display name, icon url and list
 * position), built from JSON or restored from a Parcel.
 */
package com.ixrivel.tehui.mall;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class TehuiMallLabel implements Parcelable {
    
    protected int id;
    
    protected String name; 
    
    protected String coverUrl;
    
    protected int index;
    
    public static final Parcelable.Creator<TehuiMallLabel> CREATOR = new Creator<TehuiMallLabel>() {
        
        @Override
        public TehuiMallLabel createFromParcel(Parcel source) {
            return new TehuiMallLabel(source);
        }
        
        @Override
        public TehuiMallLabel[] newArray(int size) {
            return new TehuiMallLabel[size];
        }
    };

    /**
     * Field order must match writeToParcel exactly: id, name, coverUrl, index.
     */
    public TehuiMallLabel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        coverUrl = in.readString();
        index = in.readInt();
    }

    /**
     * The "pic" key supplies the icon url. name and coverUrl become empty strings when missing.
     * index is the caller's list position, sent with click statistics.
     */
    public TehuiMallLabel(JSONObject json, int index) throws JSONException {
        id = Tools.getInt(json, "id");
        name = json.optString("name");
        coverUrl = json.optString("pic");
        this.index = index;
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

}
