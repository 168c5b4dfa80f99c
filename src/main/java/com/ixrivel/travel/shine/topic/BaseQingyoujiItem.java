/*
 * Holds one list item built from JSON or from a Parcel, adding a list of TopicPicture objects to
 * the Topic fields. Every access to the pictures list locks on the list itself. When parcelled,
 * the list is preceded by the class name of its first element. On reading, a creator is looked up
 * by that name, so the whole list comes back as that one class.
 */
package com.ixrivel.travel.shine.topic;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrivel.travel.shine.Topic;

import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseQingyoujiItem extends Topic {

    public static final Parcelable.Creator<BaseQingyoujiItem> CREATOR = new Parcelable.Creator<BaseQingyoujiItem>() {

        @Override
        public BaseQingyoujiItem createFromParcel(Parcel in) {
            return new BaseQingyoujiItem(in);
        }

        @Override
        public BaseQingyoujiItem[] newArray(int size) {
            return new BaseQingyoujiItem[size];
        }
    };

    public final List<TopicPicture> pictures = new ArrayList<TopicPicture>();

    public BaseQingyoujiItem() {
    }

    protected BaseQingyoujiItem(Parcel in) {
        super(in);
        // The reads must mirror writeToParcel: first a class name, then the typed list, which is
        // read only when the name is non-empty.
        synchronized (pictures) {
            String className = in.readString();
            if (!TextUtils.isEmpty(className)) {
                Parcelable.Creator<TopicPicture> creator = (Parcelable.Creator<TopicPicture>) Tools.createParcelableCreator(className);
                in.readTypedList(pictures, creator);
            }
        }
    }

    public BaseQingyoujiItem(JSONObject json) throws JSONException {
        parse(json);
    }

    /**
     * Fills only scalar fields, so the pictures list stays empty after the JSON constructor.
     */
    protected void parse(JSONObject json) throws JSONException {
        id = Tools.getInt(json, "id");
        name = json.optString("name");
        description = json.optString("desc");
        type = json.optString("type");
        // 相关用户数据
        isFavorite = Tools.getBoolean(json, "isFollow");
        isTop = Tools.getBoolean(json, "isTop");
        isOfficial = Tools.getBoolean(json, "isofficial");
        isQuality = Tools.getBoolean(json, "isbest");
        // 统计数据
        picturesTotal = Tools.getInt(json, "picCount");
        favoursTotal = Tools.getInt(json, "chanCount");
        viewsTotal = Tools.getInt(json, "views");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        synchronized (pictures) {
            // A null name marks an empty list, so the reader skips readTypedList.
            if (pictures.isEmpty()) {
                dest.writeString(null);
            } else {
                dest.writeString(pictures.get(0).getClass().getName());
                dest.writeTypedList(pictures);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TopicPicture getPicture(int index) {
        synchronized (pictures) {
            // Returns null for any index at or past the end of the list instead of throwing.
            return index < pictures.size() ? pictures.get(index) : null;
        }
    }

    public int getPicturesTotal() {
        synchronized (pictures) {
            // Counts the loaded list, which can differ from picturesTotal parsed from picCount.
            return pictures.size();
        }
    }
}
