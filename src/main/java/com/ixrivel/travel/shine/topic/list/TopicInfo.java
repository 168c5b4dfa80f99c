/*
 * Topic details parsed from a server JSON object, adding privacy, upload permission, follow state
 * and share data to the Topic fields. The same fields travel between screens as a Parcelable.
 */
package com.ixrivel.travel.shine.topic.list;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.shine.Topic;

import elmevan.platform.ShareData;
import elmevan.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TopicInfo extends Topic {

    public final boolean isPrivate;

    public final boolean isAddable;

    public boolean isRegarded;

    public ShareData share;

    public TopicInfo(JSONObject data) throws JSONException {
        id = Tools.getInt(data, "id");
        name = data.optString("value");
        description = data.optString("description");

        final JSONArray paths = data.optJSONArray("picPath");
        // A missing or empty picPath array leaves coverUrl null; otherwise the first path is the
        // cover.
        final int size = null == paths ? 0 : paths.length();
        coverUrl = size > 0 ? paths.getString(0) : null;
        picturesTotal = Tools.getInt(data, "picCount");

        isPrivate = Tools.getBoolean(data, "isPrivate");
        isAddable = Tools.getBoolean(data, "enableUpload");

        int creator_id = Tools.getInt(data, "memberId");
        String creator_nickname = data.optString("nickName");
        String creator_avatar_url = data.optString("avatar");
        // A creator is built only from a positive id and a non-empty nickname; otherwise creator
        // is not assigned here.
        if(creator_id > 0 && !TextUtils.isEmpty(creator_nickname)) {
            creator = new BaseUser(creator_id, creator_nickname, creator_avatar_url, null, 0);
        }

        JSONObject shareJson = data.optJSONObject("share");
        // share stays null when the reply has no share object; each of its fields falls back to
        // optString's empty string when absent.
        if(shareJson != null) {
            share = new ShareData();
            share.title = shareJson.optString("title");
            share.url = shareJson.optString("url");
            share.content = shareJson.optString("desc");
            share.imageUrl = shareJson.optString("pic");
        }

        isRegarded = Tools.getBoolean(data, "isFollow");
    }

    /**
     * Reads in exactly the order writeToParcel writes: superclass fields, then isPrivate,
     * isAddable, share and isRegarded, with booleans stored as 1 or 0.
     */
    private TopicInfo(Parcel source) {
        super(source);
        isPrivate = source.readInt() == 1;
        isAddable = source.readInt() == 1;
        share = source.readParcelable(ShareData.class.getClassLoader());
        isRegarded = source.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(isPrivate ? 1 : 0);
        dest.writeInt(isAddable ? 1 : 0);
        dest.writeParcelable(share, flags);
        dest.writeInt(isRegarded ? 1 : 0);
    }

    /**
     * Required by Parcelable to rebuild instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator<TopicInfo> CREATOR = new Parcelable.Creator<TopicInfo>() {
        @Override
        public TopicInfo createFromParcel(Parcel source) {
            return new TopicInfo(source);
        }

        @Override
        public TopicInfo[] newArray(int size) {
            return new TopicInfo[size];
        }
    };
}
