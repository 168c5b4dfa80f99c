/*
 * Holds one destination route entry. The JSON constructor fills the cover, title, view count and
 * author fields from a server object. The Parcel constructor and writeToParcel let the entry pass
 * between Android components. The list item view in the same package reads its protected fields
 * directly when binding.
 */
package com.ixrivel.travel.destination.detail.line;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class DestinationLineData implements Parcelable {

    protected String id;
    protected String coverUrl;
    protected String title;
    protected int scanNum;

    protected int memberId;
    protected String memberName;
    protected String memberAvatar;
    protected String memberRole;

    /**
     * Missing string keys become empty strings through optString, and the two int fields go
     * through Tools.getInt. The keys differ from the field names: "pic" fills coverUrl and
     * "memberIcon" fills memberAvatar.
     */
    public DestinationLineData(JSONObject json) throws JSONException {
        id = json.optString("id");
        coverUrl = json.optString("pic");
        title = json.optString("title");
        scanNum = Tools.getInt(json, "viewCount");
        memberId = Tools.getInt(json, "memberId");
        memberName = json.optString("memberName");
        memberAvatar = json.optString("memberIcon");
        memberRole = json.optString("roleName");
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, with title before coverUrl,
     * unlike the JSON order. Changing one side without the other scrambles the fields.
     */
    public DestinationLineData(Parcel in) {
        id = in.readString();
        title = in.readString();
        coverUrl = in.readString();
        scanNum = in.readInt();
        memberId = in.readInt();
        memberName = in.readString();
        memberAvatar = in.readString();
        memberRole = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(coverUrl);
        dest.writeInt(scanNum);
        dest.writeInt(memberId);
        dest.writeString(memberName);
        dest.writeString(memberAvatar);
        dest.writeString(memberRole);
    }

    public static final Parcelable.Creator<Parcelable> CREATOR = new Parcelable.Creator<Parcelable>() {

        @Override
        public DestinationLineData createFromParcel(Parcel in) {
            return new DestinationLineData(in);
        }

        @Override
        public DestinationLineData[] newArray(int size) {
            return new DestinationLineData[size];
        }
    };
}
