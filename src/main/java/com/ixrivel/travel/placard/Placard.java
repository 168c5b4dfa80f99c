/*
 * Holds one placard's display data and moves it between three forms: a Parcel, an incoming JSON
 * object, and the JSON string built by getCoverJson, which the JSON constructor reads back by
 * spotting the isFromJson flag. The Parcel constructor and writeToParcel must handle fields in the
 * same order.
 */
package com.ixrivel.travel.placard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class Placard implements Parcelable {

    public static final String TYPE_TOPIC = "topic";
    public static final String TYPE_ACTIVITY = "activity";

    public String id;
    public String coverUrl;
    public String url;
    public String authorName;
    public String tag;
    public String location;
    public String locationType;
    public String locationId;
    public String markCoverUrl;
    public String shareUrl;
    public String date;

    public boolean isFavorited;
    public int favoriteCount;

    public int tagBgColor, tagColor;

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must go at the same
     * position in both.
     */
    public Placard(Parcel in) {
        id = in.readString();
        coverUrl = in.readString();
        url = in.readString();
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
        // The boolean travels as an int, 1 for true and 0 for false.
        isFavorited = in.readInt() == 1;
        favoriteCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int i){
        out.writeString(id);
        out.writeString(coverUrl);
        out.writeString(url);
        out.writeString(authorName);
        out.writeString(tag);
        out.writeString(location);
        out.writeString(locationType);
        out.writeString(locationId);
        out.writeString(markCoverUrl);
        out.writeString(shareUrl);
        out.writeString(date);
        out.writeInt(tagBgColor);
        out.writeInt(tagColor);
        out.writeInt(isFavorited?1:0);
        out.writeInt(favoriteCount);
    }

    /**
     * Missing string keys come back as empty strings from optString rather than null.
     */
    public Placard(JSONObject json) throws JSONException {
        id = json.optString("id");
        coverUrl = json.optString("pic");
        url = json.optString("url");
        authorName = json.optString("author");
        tag = json.optString("tag");
        location = json.optString("location");
        JSONObject destjumpObj = json.optJSONObject("destjump");
        // A destjump object with a non-empty destId overrides the top-level locationType and
        // locationId; otherwise those top-level keys, which getCoverJson writes, are used.
        if(destjumpObj != null && !TextUtils.isEmpty(destjumpObj.optString("destId")))
        {
            locationId = destjumpObj.optString("destId");
            locationType = destjumpObj.optString("type");
        }else{
            locationType = json.optString("locationType");
            locationId = json.optString("locationId");
        }
        markCoverUrl = json.optString("picWater");
        shareUrl = json.optString("shareUrl");
        isFavorited = Tools.getBoolean(json, "liked");
        favoriteCount = Tools.getInt(json, "likeCount");
        String bgColor = json.optString("tagBgColor");
        String tagColor = json.optString("tagColor");
        boolean isFromJson = json.optBoolean("isFromJson");
        // Colors written by getCoverJson are decimal ints with isFromJson true, e.g. "-65536", and
        // are parsed as such; other input is hex without alpha, so "FF0000" becomes 0x00FF0000 |
        // 0xFF000000 = 0xFFFF0000, fully opaque; an empty value falls back to the fixed default.
        if(isFromJson)
        {
            this.tagBgColor = Integer.parseInt(bgColor);
        }else if(!TextUtils.isEmpty(bgColor))
        {
            this.tagBgColor = Integer.parseInt(bgColor, 16)|(0xFF<<24);
        }else
        {
            this.tagBgColor = 0xFF02B7F0;
        }
        // tagColor follows the same three cases as tagBgColor, with its own default.
        if(isFromJson)
        {
            this.tagColor = Integer.parseInt(tagColor);
        }else if(!TextUtils.isEmpty(tagColor)) {
            this.tagColor = Integer.parseInt(tagColor, 16) | (0xFF << 24);
        }else{
            this.tagColor = 0xFFFFFFFF;
        }
    }

    /**
     * Builds the JSON that the JSON constructor reads back: colors go out as already combined
     * ints, and isFromJson is true so they are not parsed as hex again. url and date are not
     * written, so after a round trip url is empty and date stays null.
     */
    public static String getCoverJson(Placard data) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("id",data.id);
        jsonObj.put("pic",data.coverUrl);
        jsonObj.put("author",data.authorName);
        jsonObj.put("tag",data.tag);
        jsonObj.put("location",data.location);
        jsonObj.put("locationType",data.locationType);
        jsonObj.put("locationId",data.locationId);
        jsonObj.put("picWater",data.markCoverUrl);
        jsonObj.put("shareUrl",data.shareUrl);
        jsonObj.put("liked",data.isFavorited);
        jsonObj.put("likeCount",data.favoriteCount);
        jsonObj.put("tagBgColor",data.tagBgColor);
        jsonObj.put("tagColor",data.tagColor);
        jsonObj.put("isFromJson",true);
        return NBSJSONObjectInstrumentation.toString(jsonObj);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Lets Android rebuild Placard objects and arrays from a Parcel through the Parcel
     * constructor.
     */
    public static final Creator<Placard> CREATOR = new Creator<Placard>()
    {
        @Override
        public Placard[] newArray(int size)
        {
            return new Placard[size];
        }

        @Override
        public Placard createFromParcel(Parcel source)
        {
            return new Placard(source);
        }
    };
}
