/*
 * CoverItem holds one cover entry and converts it between server JSON, a locally saved JSON string
 * and an Android Parcel. The JSON constructor reads server fields, and getCoverJson writes them
 * back under the same keys plus an isFromJson flag. That flag tells the constructor whether colors
 * are decimal ints it wrote itself or hex strings from the server. The Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.ixrivel.travel.first;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class CoverItem implements Parcelable {

    public String id;
    public String coverUrl;
    public String authorName;
    public String tag;
    public String location;
    public String locationId;
    public String markCoverUrl;
    public String locationType;
    public String shareUrl;
    public String date;

    public boolean isFavorited;

    public int favoriteCount;
    public int tagBgColor;
    public int tagColor;

    /**
     * Reads fields in exactly the order writeToParcel writes them, with locationType before
     * locationId, so adding or moving a field means changing both methods together.
     */
    public CoverItem(Parcel p) {
        id = p.readString();
        coverUrl = p.readString();
        authorName = p.readString();
        tag = p.readString();
        location = p.readString();
        locationType = p.readString();
        locationId = p.readString();
        markCoverUrl = p.readString();
        shareUrl = p.readString();
        date = p.readString();

        tagBgColor = p.readInt();
        tagColor = p.readInt();

        // The flag travels as an int, and any value other than 1 reads back as false.
        isFavorited = p.readInt() == 1;
        favoriteCount = p.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(id);
        p.writeString(coverUrl);
        p.writeString(authorName);
        p.writeString(tag);
        p.writeString(location);
        p.writeString(locationType);
        p.writeString(locationId);
        p.writeString(markCoverUrl);
        p.writeString(shareUrl);
        p.writeString(date);
        p.writeInt(tagBgColor);
        p.writeInt(tagColor);
        p.writeInt(isFavorited ? 1 : 0);
        p.writeInt(favoriteCount);

    }

    /**
     * Android uses this creator to rebuild items, and arrays of items, from a Parcel.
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

    /**
     * optString yields an empty string for a missing key, so absent text fields never become null
     * here.
     */
    public CoverItem(JSONObject json) throws JSONException {
        id = json.optString("id");
        coverUrl = json.optString("pic");
        authorName = json.optString("author");
        tag = json.optString("tag");
        location = json.optString("location");
        locationType = json.optString("locationType");
        locationId = json.optString("locationId");
        markCoverUrl = json.optString("picWater");
        shareUrl = json.optString("shareUrl");
        isFavorited = Tools.getBoolean(json, "liked");
        favoriteCount = Tools.getInt(json, "likeCount");
        String str = json.optString("tagBgColor");
        // Colors saved by getCoverJson are decimal ints; server colors are RGB hex without alpha
        boolean isFromJson = json.optBoolean("isFromJson");
        // Saved colors are signed decimals, so opaque white 0xffffffff comes back from "-1" as -1.
        // An empty value on this path throws NumberFormatException.
        if (isFromJson) {
            tagBgColor = Integer.parseInt(str);
        } else if (!TextUtils.isEmpty(str)) {
            // Hex "02b7f0" parses to 0x0002b7f0, and OR-ing in 0xff000000 makes it the opaque
            // 0xff02b7f0.
            tagBgColor = Integer.parseInt(str, 16);
            tagBgColor |= 0xff000000;
        } else {
            // A missing or empty server color falls back to opaque 0xff02b7f0.
            tagBgColor = 0xff02b7f0;
        }
        str = json.optString("tagColor");
        if (isFromJson) {
            tagColor = Integer.parseInt(str);
        } else if (!TextUtils.isEmpty(str)) {
            tagColor = Integer.parseInt(str, 16);
            tagColor |= 0xff000000;
        } else {
            tagColor = 0xffffffff;
        }
    }

    /**
     * Colors are stored as plain ints and isFromJson is set to true so the JSON constructor parses
     * them as decimal, not hex. The date field is not written.
     */
    public static String getCoverJson(CoverItem data) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", data.id);
        obj.put("pic", data.coverUrl);
        obj.put("author", data.authorName);
        obj.put("tag", data.tag);
        obj.put("location", data.location);
        obj.put("locationType", data.locationType);
        obj.put("locationId", data.locationId);
        obj.put("picWater", data.markCoverUrl);
        obj.put("shareUrl", data.shareUrl);
        obj.put("liked", data.isFavorited);
        obj.put("likeCount", data.favoriteCount);

        obj.put("tagBgColor", data.tagBgColor);
        obj.put("tagColor", data.tagColor);
        obj.put("isFromJson", true);
        return obj.toString();
    }

}
