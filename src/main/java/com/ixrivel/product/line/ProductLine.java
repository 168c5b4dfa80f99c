/*
 * Holds a route product record: id, cover image, title, view count, author details and country. It
 * is parsed from JSON or restored from a Parcel. The Parcel order is id, title, coverUrl, scanNum,
 * memberId, memberName, memberAvatar, memberRole, countryId. That differs from the order the JSON
 * is read, and both writeToParcel and the Parcel constructor must keep it.
 */
package com.ixrivel.product.line;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线路产品数据类
 */
@SuppressWarnings("NullableProblems")
public class ProductLine implements Parcelable {
    protected String id;
    protected String title;
    protected String coverUrl;

    protected int memberId;
    protected String memberName;
    protected String memberAvatar;
    protected String memberRole;

    /**
     * This is the view count, shown by the list row only when it is above zero.
     */
    protected int scanNum;      // 浏览量

    public int countryId;

    /**
     * The JSON keys differ from the field names: "pic" fills coverUrl, "viewCount" fills scanNum,
     * "memberIcon" fills memberAvatar and "roleName" fills memberRole. optString yields an empty
     * string for any missing key.
     */
    public ProductLine(JSONObject json) throws JSONException {
        id = json.optString("id");
        coverUrl = json.optString("pic");
        title = json.optString("title");
        scanNum = Tools.getInt(json, "viewCount");

        memberId = Tools.getInt(json, "memberId");
        memberName = json.optString("memberName");
        memberAvatar = json.optString("memberIcon");
        memberRole = json.optString("roleName");

        countryId = Tools.getInt(json, "countryId");
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering one side alone
     * shifts every later value.
     */
    public ProductLine(Parcel in) {
        id = in.readString();
        title = in.readString();
        coverUrl = in.readString();
        scanNum = in.readInt();
        memberId = in.readInt();
        memberName = in.readString();
        memberAvatar = in.readString();
        memberRole = in.readString();
        countryId = in.readInt();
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
        dest.writeInt(countryId);
    }

    /**
     * The creator builds ProductLine instances through the Parcel constructor; the platform finds
     * it by the field name CREATOR.
     */
    public static final Parcelable.Creator<Parcelable> CREATOR = new Parcelable.Creator<Parcelable>() {
        public ProductLine createFromParcel(Parcel in) {
            return new ProductLine(in);
        }

        public ProductLine[] newArray(int size) {
            return new ProductLine[size];
        }
    };
}
