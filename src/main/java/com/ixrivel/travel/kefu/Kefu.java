/*
 * Holds one customer-service contact for the IM chat: the service account id, display name, avatar
 * URL and an optional skill-group id. It can be built from a server JSON object, from a React
 * Native ReadableMap, or from a Parcel. Being Parcelable lets KefuController save it in a Bundle
 * across activity recreation. The JSON and map sources use the same keys: "imService", "nickName",
 * "avatar" and "group".
 */
package com.ixrivel.travel.kefu;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.react.bridge.ReadableMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Kefu implements Parcelable {

    public String nickName;
    public String avatarUrl;
    public String imServiceId;
    public String imSkillGroupId;


    public Kefu(JSONObject jsonObject) throws JSONException {
        // optString gives an empty string rather than null when a key is missing, so these fields
        // are never null on this path.
        imServiceId = jsonObject.optString("imService");
        nickName = jsonObject.optString("nickName");
        avatarUrl = jsonObject.optString("avatar");
        imSkillGroupId = jsonObject.optString("group");
    }

    public Kefu(ReadableMap readableMap) throws JSONException {
        // Uses the same keys as the JSON constructor, so both sources must agree on the field
        // names.
        imServiceId = readableMap.getString("imService");
        nickName = readableMap.getString("nickName");
        avatarUrl = readableMap.getString("avatar");
        imSkillGroupId = readableMap.getString("group");
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Kefu(Parcel): service id, nickname, avatar,
        // then group. Reordering only one side swaps fields on restore.
        dest.writeString(imServiceId);
        dest.writeString(nickName);
        dest.writeString(avatarUrl);
        dest.writeString(imSkillGroupId);
    }

    protected Kefu(Parcel in) {
        imServiceId = in.readString();
        nickName = in.readString();
        avatarUrl = in.readString();
        imSkillGroupId = in.readString();
    }

    /**
     * Parcelable needs this CREATOR so Bundle.getParcelable can rebuild the contact.
     */
    public static final Parcelable.Creator<Kefu> CREATOR = new Parcelable.Creator<Kefu>() {
        @Override
        public Kefu createFromParcel(Parcel source) {
            return new Kefu(source);
        }

        @Override
        public Kefu[] newArray(int size) {
            return new Kefu[size];
        }
    };

}
