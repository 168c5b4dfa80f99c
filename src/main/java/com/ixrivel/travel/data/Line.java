/*
 * Holds a route summary in which the designer is flattened into id, nickname and avatar fields
 * instead of a nested object. It is built from a JSON object or from a Parcel, and every field is
 * public and mutable.
 */
package com.ixrivel.travel.data;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class Line implements Parcelable {

    public String id;
    public String title;
    public String spot;
    public String coverUrl;
    public int rank;
    public int designerId;
    public String designerNickname;
    public String designerAvatarUrl;

    /**
     * The layout is four strings, two ints, then two strings, and the Parcel constructor reads
     * them in exactly this sequence, so the two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(spot);
        dest.writeString(coverUrl);
        dest.writeInt(rank);
        dest.writeInt(designerId);
        dest.writeString(designerNickname);
        dest.writeString(designerAvatarUrl);
    }

    protected Line(Parcel in) {
        id = in.readString();
        title = in.readString();
        spot = in.readString();
        coverUrl = in.readString();
        rank = in.readInt();
        designerId = in.readInt();
        designerNickname = in.readString();
        designerAvatarUrl = in.readString();
    }

    public static final Parcelable.Creator<Line> CREATOR = new Parcelable.Creator<Line>() {

        @Override
        public Line createFromParcel(Parcel in) {
            return new Line(in);
        }

        @Override
        public Line[] newArray(int size) {
            return new Line[size];
        }

    };

    /**
     * Missing string keys become empty strings through optString. The rank key is the capitalised
     * "Rank", the cover comes from "picPath", and the designer avatar comes from "memberPic".
     */
    public Line(JSONObject json) throws JSONException {
        id = json.optString("id");
        title = json.optString("title");
        spot = json.optString("spot");
        coverUrl = json.optString("picPath");
        rank = Tools.getInt(json, "Rank");
        designerId = Tools.getInt(json, "memberId");
        designerNickname = json.optString("nickName");
        designerAvatarUrl = json.optString("memberPic");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSpot() {
        return spot;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getDesignerId() {
        return designerId;
    }

    public String getDesignerNickname() {
        return designerNickname;
    }

    public String getDesignerAvatarUrl() {
        return designerAvatarUrl;
    }
}
