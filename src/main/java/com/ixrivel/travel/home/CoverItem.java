/*
 * An Item for the home cover with its author, tag, location, image and share links, and tag
 * colours. It can be parsed from JSON or restored from a Parcel. Colours arrive as RGB hex strings
 * and are made fully opaque, with fixed defaults when absent.
 */
package com.ixrivel.travel.home;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class CoverItem extends Item {
    
    /**
     * Rebuilds instances through the Parcel constructor so this subtype survives saved state.
     */
    public static final Parcelable.Creator<CoverItem> CREATOR = new Parcelable.Creator<CoverItem>() {
        @Override
        public CoverItem[] newArray(int size) {
            return new CoverItem[size];
        }
        
        @Override
        public CoverItem createFromParcel(Parcel source) {
            return new CoverItem(source);
        }
    };
    
    String authorName;
    String tag;
    String location;
    String locationType;
    String locationId;
    String markCoverUrl;
    String shareUrl;
    /**
     * parse in this class does not set date; only the Parcel constructor does.
     */
    String date;
    int tagBgColor;
    int tagColor;
    
    /**
     * Reads after the superclass's fields in the same order writeToParcel writes them, strings
     * first and then the two colours. The two must change together.
     */
    public CoverItem(Parcel in) {
        super(in);
        authorName = in.readString();
        tag = in.readString();
        location = in.readString();
        locationType = in.readString();
        locationId = in.readString();
        markCoverUrl = in.readString();
        shareUrl = in.readString();
        date = in.readString();
        tagBgColor = in.readInt();
        tagColor = in.readInt();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(authorName);
        dest.writeString(tag);
        dest.writeString(location);
        dest.writeString(locationType);
        dest.writeString(locationId);
        dest.writeString(markCoverUrl);
        dest.writeString(shareUrl);
        dest.writeString(date);
        dest.writeInt(tagBgColor);
        dest.writeInt(tagColor);
    }
    
    public CoverItem(JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        super.parse(json);
        authorName = json.optString("author");
        tag = json.optString("tag");
        location = json.optString("location");
        locationType = json.optString("locationType");
        locationId = json.optString("locationId");
        // The "picWater" image url is also the key HomeHeaderView uses to find the cached image
        // file.
        markCoverUrl = json.optString("picWater");
        shareUrl = json.optString("shareUrl");
        // colors come as hex RGB without alpha
        String color = json.optString("tagBgColor");
        if (!TextUtils.isEmpty(color)) {
            // ORing in 0xFF000000 makes the colour opaque: "02B7F0" gives 0xFF02B7F0. A string
            // that is not valid hex makes parseInt throw NumberFormatException.
            tagBgColor = 0xFF000000 | Integer.parseInt(color, 16);
        } else {
            // Used when no background colour is given.
            tagBgColor = 0xFF02B7F0;
        }
        color = json.optString("tagColor");
        if (!TextUtils.isEmpty(color)) {
            tagColor = 0xFF000000 | Integer.parseInt(color, 16);
        } else {
            // Used when no text colour is given: opaque white.
            tagColor = 0xFFFFFFFF;
        }
    }

}
