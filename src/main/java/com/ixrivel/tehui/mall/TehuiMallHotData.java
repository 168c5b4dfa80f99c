/*
 * Holds one promotional image entry of the mall header (image url, target link, title and position
 * in the list), read from JSON or restored from a Parcel.
 */
package com.ixrivel.tehui.mall;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TehuiMallHotData implements Parcelable {
    
    protected String coverUrl;
    protected String url;
    protected String title;
    protected int index;
    
    /**
     * Missing keys become empty strings through optString; index is the caller's list position and
     * is later sent with click statistics.
     */
    public TehuiMallHotData(JSONObject json, int index) throws JSONException {
        coverUrl = json.optString("pic");
        url = json.optString("url");
        title = json.optString("title");
        this.index = index;
    }

    /**
     * Reads fields in the order writeToParcel writes them (coverUrl, url, title, index); a change
     * to one side needs the same change to the other.
     */
    public TehuiMallHotData(Parcel in) {
        coverUrl = in.readString();
        url = in.readString();
        title = in.readString();
        index = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(coverUrl);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeInt(index);
    }

    public static final Parcelable.Creator<TehuiMallHotData> CREATOR = new Creator<TehuiMallHotData>() {
        
        @Override
        public TehuiMallHotData[] newArray(int size) {
            return new TehuiMallHotData[size];
        }
        
        @Override
        public TehuiMallHotData createFromParcel(Parcel source) {
            return new TehuiMallHotData(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
