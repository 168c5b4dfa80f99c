/*
 * Holds one favour entry, a user's id, nickname and avatar URL, all final after construction. It
 * is built from values, from a server JSON object, or from a Parcel; writeToParcel and the Parcel
 * constructor use the same id, nickname, avatar order.
 */
package com.ixrivel.travel.shine;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *心甜数据信息
 */
public final class ShineFavour implements Parcelable{

    /** 创建 */
    public static final Parcelable.Creator<ShineFavour> CREATOR = new Parcelable.Creator<ShineFavour>() {

        @Override
        public ShineFavour createFromParcel(Parcel source) {
            // Rebuilds through the protected Parcel constructor, which reads in write order.
            return new ShineFavour(source);
        }

        @Override
        public ShineFavour[] newArray(int size) {
            return new ShineFavour[size];
        }

    };

    public final int id;
    public final String nickname;
    public final String avatarUrl;

    /**
     * 构造器
     *
     * @param id
     * @param nickname
     * @param avatarUrl
     */
    public ShineFavour(int id, String nickname, String avatarUrl) {
        this.id = id;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
    }

    protected ShineFavour(Parcel in) {
        // Reads must follow writeToParcel's order: the int, then the two strings.
        id = in.readInt();
        nickname = in.readString();
        avatarUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(id);
        dest.writeString(nickname);
        dest.writeString(avatarUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 构造
     *
     * @param json
     * @throws JSONException
     */
    public ShineFavour(JSONObject json) throws JSONException {
        id = Tools.getInt(json, "id");
        // nickname comes from the name key and avatarUrl from memImg; optString gives an empty
        // string when a key is missing.
        nickname = json.optString("name");
        avatarUrl = json.optString("memImg");
    }

    /**
     * 获取Id
     *
     * @return
     */
    public int getId() {
        return id;
    }

    /**
     * 获取nickName
     *
     * @return
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * 获取avatar
     *
     * @return
     */
    public String getAvatarUrl() {
        return avatarUrl;
    }

}
