/*
 * Holds one ranked entry linked to a POI: Chinese and English titles, a rank number, a
 * description, a share link and a cover image location. It can be built empty, from a Parcel, or
 * from JSON. The JSON constructor can prefix the cover path with a folder path.
 */
package com.ixrivel.travel.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class Top implements Parcelable {
    public String chineseTitle;
    public String englishTitle;
    public String coverUrl;
    /**
     * The rank value, read from the "top" key.
     */
    public int top;
    public String description;
    public int poiId;
    public String poiName;
    public String shareUrl;

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly.
        dest.writeString(this.chineseTitle);
        dest.writeString(this.englishTitle);
        dest.writeString(this.coverUrl);
        dest.writeInt(this.top);
        dest.writeString(this.description);
        dest.writeInt(this.poiId);
        dest.writeString(this.poiName);
        dest.writeString(this.shareUrl);
    }

    /**
     * Leaves every field null or 0 for the caller to assign.
     */
    public Top() {
    }

    protected Top(Parcel in) {
        this.chineseTitle = in.readString();
        this.englishTitle = in.readString();
        this.coverUrl = in.readString();
        this.top = in.readInt();
        this.description = in.readString();
        this.poiId = in.readInt();
        this.poiName = in.readString();
        this.shareUrl = in.readString();
    }

    public static final Parcelable.Creator<Top> CREATOR = new Parcelable.Creator<Top>() {
        @Override
        public Top createFromParcel(Parcel source) {
            return new Top(source);
        }

        @Override
        public Top[] newArray(int size) {
            return new Top[size];
        }
    };

    public Top(JSONObject json, String folderPath) throws JSONException {
        chineseTitle = json.optString("cnName");
        englishTitle = json.optString("enName");
        // This value is replaced by the folderPath logic below.
        coverUrl = json.optString("pic");
        top = Tools.getInt(json, "top");
        description = json.optString("des");
        poiId = Tools.getInt(json, "poiId");
        poiName = json.optString("poiName");
        shareUrl = json.optString("shareUrl");
        // optString returns "" for a missing key, so a non-empty folderPath with no "pic" leaves
        // coverUrl equal to folderPath alone.
        String tmp = json.optString("pic");
        // A null or empty folderPath keeps "pic" unchanged; otherwise the two strings are joined
        // with no separator added. For example, "/files/" and "a.jpg" give "/files/a.jpg", so
        // folderPath must carry its own trailing separator.
        if (TextUtils.isEmpty(folderPath)) {
            coverUrl = tmp;
        } else {
            coverUrl = folderPath + tmp;
        }
    }

    public String getChineseTitle() {
        return chineseTitle;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getTop() {
        return top;
    }

    public String getDescription() {
        return description;
    }

    public int getPoiId() {
        return poiId;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
