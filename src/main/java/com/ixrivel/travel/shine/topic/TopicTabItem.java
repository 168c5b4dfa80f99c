/*
 * Extends a topic for use in a list tab, adding a list of pictures and a follow flag, and is built
 * either from a JSON object or from a Parcel. The JSON constructor maps server keys onto inherited
 * fields, creates a creator only when memberId is positive, and parses each element of "list" as a
 * TopicPicture. For parceling, the class name of the first picture is written before the typed
 * list, or null when the list is empty, and the Parcel constructor reads that name back to obtain
 * the creator that restores the list.
 */
package com.ixrivel.travel.shine.topic;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.shine.Topic;

import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicTabItem extends Topic {

    public static final Parcelable.Creator<TopicTabItem> CREATOR = new Parcelable.Creator<TopicTabItem>() {

        @Override
        public TopicTabItem createFromParcel(Parcel in) {
            return new TopicTabItem(in);
        }

        @Override
        public TopicTabItem[] newArray(int size) {
            return new TopicTabItem[size];
        }

    };

    public final List<TopicPicture> pictures = new ArrayList<TopicPicture>();

    public boolean isRegarded;

    protected TopicTabItem(Parcel in) {
        super(in);
        synchronized (pictures) {
            // A null or empty class name means no list was written, so pictures stays empty.
            String className = in.readString();
            if (!TextUtils.isEmpty(className)) {
                Parcelable.Creator<TopicPicture> creator = (Parcelable.Creator<TopicPicture>) Tools.createParcelableCreator(className);
                in.readTypedList(pictures, creator);
            }
        }
    }

    public TopicTabItem(JSONObject json) throws JSONException {
        id = Tools.getInt(json, "id");
        name = json.optString("name");
        description = json.optString("desc");
        type = json.optString("type");
        isRegarded = Tools.getBoolean(json, "isFollow");
        isTop = Tools.getBoolean(json, "isTop");
        isOfficial = Tools.getBoolean(json, "isofficial");
        isQuality = Tools.getBoolean(json, "isbest");
        picturesTotal = Tools.getInt(json, "picCount");
        favoursTotal = Tools.getInt(json, "chanCount");
        viewsTotal = Tools.getInt(json, "views");

        int creatorId = Tools.getInt(json, "memberId");
        String creatorName = json.optString("nickName");
        String creatorAvatarUrl = json.optString("avatar");
        if (creatorId > 0)
            creator = new BaseUser(creatorId, creatorName, creatorAvatarUrl, null, 0);

        JSONArray array = json.optJSONArray("list");
        // A missing "list" array gives zero pictures instead of an error; an element that is not
        // an object makes getJSONObject throw JSONException.
        int length = (array == null) ? 0 : array.length();
        for (int i = 0; i < length; i++)
            pictures.add(new TopicPicture(array.getJSONObject(i)));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        synchronized (pictures) {
            // The null marker tells the Parcel constructor to skip readTypedList; the write order
            // of super fields, then the class name, then the list must match the read order.
            if (pictures.isEmpty())
                dest.writeString(null);
            else {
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
            // An index past the end returns null instead of throwing; a negative index still
            // throws from List.get.
            return (index < pictures.size()) ? pictures.get(index) : null;
        }
    }

    /**
     * This is the size of the parsed list, not the picCount value, and TopicListItemView uses it
     * to decide how many thumbnails to show.
     */
    public int getPicturesTotal() {
        synchronized (pictures) {
            return pictures.size();
        }
    }

}
