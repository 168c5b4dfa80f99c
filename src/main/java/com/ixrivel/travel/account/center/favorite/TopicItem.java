/*
 * Holds one favorite topic, built either from a server JSON entry or from a Parcel. Fields are
 * written to the parcel after the base class's fields and read back in the same order. The author
 * is a full user when "memberId" is positive, a nickname-only user when the "author" text is
 * present, and null otherwise. The creation time is stored in milliseconds, and 0 stands for no
 * date.
 */
package com.ixrivel.travel.account.center.favorite;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrivel.model.BaseUser;

import elmevan.util.Tools;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class TopicItem extends BaseFavoriteItem {
    /**
     * The creator lets Android rebuild items from a Parcel, as happens when the adapter restores
     * its saved list.
     */
    public static final Parcelable.Creator<TopicItem> CREATOR = new Parcelable.Creator<TopicItem>() {
        @Override
        public TopicItem createFromParcel(Parcel in) {
            return new TopicItem(in);
        }

        @Override
        public TopicItem[] newArray(int size) {
            return new TopicItem[size];
        }
    };
    final int id;
    final String title;
    final String pictureUrl;
    final String url;
    final BaseUser author;
    final Date createAt;

    private TopicItem(Parcel in) {
        // The base class reads its fields first, matching writeToParcel, which writes them before
        // this class's fields.
        super(in);
        id = in.readInt();
        title = in.readString();
        pictureUrl = in.readString();
        url = in.readString();
        author = in.readParcelable(BaseUser.class.getClassLoader());
        long did = in.readLong();
        // A value of 0 or less read from the parcel becomes a null date, the reverse of
        // writeToParcel writing 0 for null.
        this.createAt = did > 0 ? new Date(did) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(pictureUrl);
        dest.writeString(url);
        dest.writeParcelable(author, flags);
        dest.writeLong(createAt == null ? 0 : createAt.getTime());
    }

    TopicItem(JSONObject json) throws JSONException {
        super(Tools.getInt(json, "fid"));
        id = Tools.getInt(json, "topicId");
        title = json.optString("title");
        pictureUrl = json.optString("pic");
        url = json.optString("url");
        int authorId = Tools.getInt(json, "memberId");
        // For example, memberId 42 gives an author with id 42 plus the nickName and avatar;
        // memberId 0 with author "Sam" gives id 0, nickname "Sam" and no avatar.
        if (authorId > 0) {
            String nickname = json.optString("nickName");
            String avatarUrl = json.optString("avatar");
            author = new BaseUser();
            author.id = authorId;
            author.nickname = nickname;
            author.avatarUrl = avatarUrl;
        } else {
            String nickname = json.optString("author");
            if (!TextUtils.isEmpty(nickname)) {
                author = new BaseUser();
                author.id = 0;
                author.nickname = nickname;
            } else {
                author = null;
            }
        }
        // createTime is in seconds
        long did = Tools.getLong(json, "createTime") * 1000L;
        // For example, createTime 1500000000 becomes 1500000000000 ms; a value of 0 or less leaves
        // createAt null.
        createAt = did > 0 ? new Date(did) : null;
    }
}
