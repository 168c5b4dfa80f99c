/*
 * Builds a Topic subtype from a server JSON object and carries it across Android parcels. The JSON
 * constructor maps server keys onto the inherited Topic fields, plus three extra flags and
 * optional share data. writeToParcel and the private Parcel constructor add those extras after the
 * Topic fields. CREATOR rebuilds instances through that Parcel constructor.
 */
package com.ixrivel.travel.shine.topic.list;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.shine.Topic;

import elmevan.platform.ShareData;
import elmevan.util.Tools;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QingyoujiInfo extends Topic {

    /**
     * Final, so each constructor must assign it exactly once.
     */
    public final boolean isPrivate;
    public final boolean isAddable;
    public boolean isRegarded;

    public ShareData share;

    /**
     * The first picPath entry is read with getString, which throws JSONException rather than
     * falling back to a default.
     */
    public QingyoujiInfo(JSONObject json) throws JSONException {
        super();

        id = Tools.getInt(json, "id");
        name = json.optString("value");
        description = json.optString("description");
        JSONArray jArray = json.optJSONArray("picPath");
        // A missing or non-array picPath gives length 0 and a null cover. Only the first entry is
        // used, e.g. ["a.jpg","b.jpg"] gives "a.jpg".
        int jLength = jArray == null ? 0 : jArray.length();
        coverUrl = jLength > 0 ? jArray.getString(0) : null;
        picturesTotal = Tools.getInt(json, "picCount");
        viewsTotal = Tools.getInt(json, "views");
        favoursTotal = Tools.getInt(json, "chancount");

        isPrivate = Tools.getBoolean(json, "isPrivate");
        isAddable = Tools.getBoolean(json, "enableUpload");
        isFavorite = Tools.getBoolean(json, "isFavorite");
        isOfficial = Tools.getBoolean(json, "isofficial");
        isQuality = Tools.getBoolean(json, "isbest");
        isRegarded = Tools.getBoolean(json, "isFollow");

        // The server value is in seconds and is converted to milliseconds, e.g. 1500000000 becomes
        // 1500000000000. A non-positive result leaves createAt as Topic set it.
        long createJson = Tools.getLong(json, "createTime") * 1000;
        if (createJson > 0) {
            createAt = new Date(createJson);
        }

        int creatorId = Tools.getInt(json, "memberId");
        String nickName = json.optString("nickName");
        String author = json.optString("avatar");
        String creatorRole = json.optString("role");
        // A creator is built only with a positive id and a non-empty nickname. The avatar can
        // still be "", since optString returns an empty string for a missing key.
        if (creatorId > 0 && !TextUtils.isEmpty(nickName)) {
            creator = new BaseUser(creatorId, nickName, author, null, BaseUser.json2role(creatorRole));
        }

        // share stays null when the object has no share entry. The server keys desc and pic map to
        // content and imageUrl.
        JSONObject jShareData = json.optJSONObject("share");
        if (jShareData != null) {
            share = new ShareData();
            share.title = jShareData.optString("title");
            share.url = jShareData.optString("url");
            share.content = jShareData.optString("desc");
            share.imageUrl = jShareData.optString("pic");
        }
    }

    /**
     * Reads must follow the exact order writeToParcel writes: Topic fields, then three ints, then
     * share.
     */
    private QingyoujiInfo(Parcel in) {
        super(in);

        isPrivate = in.readInt() == 1;
        isAddable = in.readInt() == 1;
        isRegarded = in.readInt() == 1;
        share = in.readParcelable(ShareData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Booleans are written as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(isPrivate ? 1 : 0);
        dest.writeInt(isAddable ? 1 : 0);
        dest.writeInt(isRegarded ? 1 : 0);

        dest.writeParcelable(share, flags);
    }

    public static final Parcelable.Creator<QingyoujiInfo> CREATOR = new Parcelable.Creator<QingyoujiInfo>() {

        @Override
        public QingyoujiInfo createFromParcel(Parcel in) {
            return new QingyoujiInfo(in);
        }

        @Override
        public QingyoujiInfo[] newArray(int size) {
            return new QingyoujiInfo[size];
        }
    };
}
