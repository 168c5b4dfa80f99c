/*
 * Holds the fields shared by every discovery list item, parsed from a JSON object or restored from
 * a Parcel. The JSON constructor fills the plain fields first, then derives location from the
 * country, city and POI names. It then builds the destination-jump and creator data from nested
 * objects. writeToParcel and the Parcel constructor must keep the same field order. Subclasses
 * append their own fields after calling super, so each subclass needs its own matching CREATOR.
 */
package com.ixrivel.travel.discovery.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrivel.model.BaseUser;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class ListBaseItem implements IDiscoverDataProvider, Parcelable {
    public static final String TYPE_TOPIC = "topic";//话题/本地达人
    /**
     * 最晒话题
     */
    public static final String TYPE_SHINE_TOPIC = "shTopic";
    public static final String TYPE_LINE = "line";//线路
    public static final String TYPE_PLCARD = "indexImg";//拍立得
    public static final String TYPE_PRODUCT = "product";//产品
    /**
     * 卡片，仅仅显示文字。没有背景图
     */
    public static final int SHOW_TYPE_ONLY_TEXT = 1;
    /**
     * 卡片显示大背景图
     */
    public static final int SHOW_TYPE_BIG_IMAGE = 2;
    /**
     * 卡片显示小背景
     */
    public static final int SHOW_TYPE_SMALL_IMAGE = 3;
    public static final int SHOW_TYPE_VIDEO = 4;//视频
    /**
     * Restores a plain ListBaseItem. A parcel written by a subclass must be read with that
     * subclass's CREATOR, since its extra fields follow the base ones.
     */
    public static final Parcelable.Creator<ListBaseItem> CREATOR = new Parcelable.Creator<ListBaseItem>() {

        public ListBaseItem createFromParcel(Parcel in) {
            return new ListBaseItem(in);
        }

        public ListBaseItem[] newArray(int size) {
            return new ListBaseItem[size];
        }
    };
    /**
     * type
     */
    public String type;
    /**
     * showtype
     */
    public int showType;
    /**
     * id
     */
    public String id;
    /**
     * title
     */
    public String title;
    /**
     * pic
     */
    public String pic;
    /**
     * views
     */
    public int views;
    /**
     * comments
     */
    public int comments;
    /**
     * author
     */
    public String authorName;
    /**
     * memberInfo
     */
    public BaseUser creator;
    /**
     * poiId
     */
    public String poiId;
    /**
     * poiName
     */
    public String poiName;
    /**
     * countryId
     */
    public int countryId;
    /**
     * countryName
     */
    public String countryName;
    /**
     * cityId
     */
    public int cityId;
    /**
     * cityName
     */
    public String cityName;
    /**
     * location
     */
    public String location;
    /**
     * destjump destId
     */
    public String destJumpId;
    /**
     * destjump type
     */
    public String destJumpType;
    /**
     * uiposition
     */
    public int position;
    /**
     * tab
     */
    public int tabIndex;
    /**
     * @param json
     * @param tabIndex
     * @param position
     * @throws JSONException
     */
    public ListBaseItem(JSONObject json, int tabIndex, int position) throws JSONException {
        // tabIndex and position come from the caller, not the JSON. optString returns an empty
        // string for a missing key, so the string fields it sets here are not null.
        this.tabIndex = tabIndex;
        this.position = position;
        type = json.optString("type");
        showType = Tools.getInt(json, "showtype");
        id = json.optString("id");
        title = json.optString("title");
        pic = json.optString("pic");
        views = Tools.getInt(json, "views");
        comments = Tools.getInt(json, "comments");
        authorName = json.optString("author");
        poiId = json.optString("poiId");
        poiName = json.optString("poiName");
        countryId = Tools.getInt(json, "countryId");
        countryName = json.optString("countryName");
        cityId = Tools.getInt(json, "cityId");
        cityName = json.optString("cityName");
        // Must run after countryName, cityName and poiName are assigned, since getLocation reads
        // them.
        location = getLocation(" - ");
        JSONObject tmp = json.optJSONObject("destjump");
        // Both destId and type must be present; otherwise destJumpId and destJumpType stay null.
        if (tmp != null && tmp.has("destId") && tmp.has("type")) {
            destJumpId = tmp.optString("destId");
            destJumpType = tmp.optString("type");
        }
        tmp = json.optJSONObject("memberInfo");
        // Without memberInfo or its memberId key, creator stays null even when author is set.
        if (tmp != null && tmp.has("memberId")) {
            int userId = Tools.getInt(tmp, "memberId");
            // A positive memberId builds a full user. Otherwise a non-empty author name becomes a
            // user with id 0.
            if (userId > 0) {
                creator = new BaseUser(userId, tmp.optString("nickName"), tmp.optString("avatar"), null, 0);
            } else {
                String author = json.optString("author");
                if (!TextUtils.isEmpty(author)) {
                    creator = new BaseUser(0, author, null, null, 0);
                }
            }
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one without the other
     * misreads every later field.
     */
    public ListBaseItem(Parcel source) {
        type = source.readString();
        showType = source.readInt();
        id = source.readString();
        title = source.readString();
        pic = source.readString();
        views = source.readInt();
        comments = source.readInt();
        authorName = source.readString();
        // Unmarshals with BaseUser's class loader; a null creator written by writeParcelable comes
        // back as null.
        creator = source.readParcelable(BaseUser.class.getClassLoader());
        poiId = source.readString();
        poiName = source.readString();
        countryId = source.readInt();
        countryName = source.readString();
        cityId = source.readInt();
        cityName = source.readString();
        location = source.readString();
        destJumpId = source.readString();
        destJumpType = source.readString();
        tabIndex = source.readInt();
        position = source.readInt();
    }

    /**
     * Joins the non-empty country, city and POI names with concatSymbol. For example, country A,
     * an empty city and POI B with " - " give "A - B"; if all are empty the result is "".
     */
    public String getLocation(String concatSymbol) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(countryName)) {// 国家名不空
            builder.append(countryName);
        }
        if (!TextUtils.isEmpty(cityName)) {// 城市名不空
            if (builder.length() > 0) {
                builder.append(concatSymbol);
            }
            builder.append(cityName);
        }
        if (!TextUtils.isEmpty(poiName)) {// Poi名不空
            if (builder.length() > 0) {
                builder.append(concatSymbol);
            }
            builder.append(poiName);
        }
        return builder.toString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeInt(showType);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(pic);
        dest.writeInt(views);
        dest.writeInt(comments);
        dest.writeString(authorName);
        // creator may be null; flags are passed on to BaseUser.
        dest.writeParcelable(creator, flags);
        dest.writeString(poiId);
        dest.writeString(poiName);
        dest.writeInt(countryId);
        dest.writeString(countryName);
        dest.writeInt(cityId);
        dest.writeString(cityName);
        dest.writeString(location);
        dest.writeString(destJumpId);
        dest.writeString(destJumpType);
        dest.writeInt(tabIndex);
        dest.writeInt(position);
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public int getShowType() {
        return showType;
    }

}
