/*
 * An Item for an activity entry with a title, content text and a link, built from JSON or restored
 * from a Parcel. When a link is present, parse adds a fixed query parameter to it.
 */
package com.ixrivel.travel.home;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ActivityItem extends Item {
    
    /**
     * Rebuilds instances through the Parcel constructor so this subtype survives saved state.
     */
    public static final Parcelable.Creator<ActivityItem> CREATOR = new Parcelable.Creator<ActivityItem>() {
        @Override
        public ActivityItem[] newArray(int size) {
            return new ActivityItem[size];
        }
        
        @Override
        public ActivityItem createFromParcel(Parcel source) {
            return new ActivityItem(source);
        }
    };

    String title;
    String content;
    String url;
    
    /**
     * Reads after the superclass's fields in the same order writeToParcel writes them. The two
     * must change together.
     */
    public ActivityItem(Parcel in) {
        super(in);
        title = in.readString();
        content = in.readString();
        url = in.readString();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(url);
    }
    
    public ActivityItem(JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        super.parse(json);
        title = json.optString("title");
        content = json.optString("content");
        url = json.optString("url");
        if (!TextUtils.isEmpty(url)) {
            // The suffix starts with '&', so it is joined onto the url's existing text as another
            // parameter. An empty url is left empty.
            url += "&isShowBack=1";
        }
    }
    
}
