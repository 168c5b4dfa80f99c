/*
 * Holds the four strings needed to chat with a service agent. They are read from a JSON reply and
 * carried between components as a Parcelable. writeToParcel and the Parcel constructor handle the
 * fields in the same fixed order, and the two must stay in step whenever a field is added or
 * moved.
 */
package com.ixrivel.travel.journey.kefu;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系客服所使用的模型
 * {@link JourneyKefuController}
 * <p/>
 * Data Format
 * {
 * "imService": ...,
 * "nickName": ...,
 * "avatar": ...,
 * "group": ...
 * }
 */
public class Kefu implements Parcelable {

    public static final Creator<Kefu> CREATOR = new Creator<Kefu>() {

        @Override
        public Kefu createFromParcel(Parcel in) {
            return new Kefu(in);
        }

        @Override
        public Kefu[] newArray(int size) {
            return new Kefu[size];
        }

    };

    public String imServiceId;  // 客服的IM地址
    public String nickName;     //昵称 用于ChatActivity使用
    public String avatarUrl;    //头像 用于ChatActivity使用
    public String imSkillGroupId; // 技能组

    public Kefu(JSONObject json) throws JSONException {
        // optString yields an empty string rather than null for a missing key, so an instance
        // built from JSON has no null fields.
        imServiceId = json.optString("imService");
        nickName = json.optString("nickName");
        avatarUrl = json.optString("avatar");
        imSkillGroupId = json.optString("group"); //JSON 为group

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imServiceId);
        dest.writeString(nickName);
        dest.writeString(avatarUrl);
        dest.writeString(imSkillGroupId);
    }

    protected Kefu(Parcel in) {
        this.imServiceId = in.readString();
        this.nickName = in.readString();
        this.avatarUrl = in.readString();
        this.imSkillGroupId = in.readString();
    }

}
