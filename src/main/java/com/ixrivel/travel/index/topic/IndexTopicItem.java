/*
 * Holds one topic card's data, built from a JSON object plus its list position, and carries it
 * between components as a Parcelable. The Parcel constructor and writeToParcel must keep the same
 * field order, and the CREATOR rebuilds instances through that constructor.
 */
package com.ixrivel.travel.index.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.model.BaseUser;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexTopicItem implements Parcelable {

    /**
     * Android looks up this static field by name to unparcel the class; both methods return
     * IndexTopicItem even though the declared type argument is Parcelable.
     */
    public final static Parcelable.Creator<Parcelable> CREATOR = new Creator<Parcelable>() {

        @Override
        public IndexTopicItem[] newArray(int size) {
            return new IndexTopicItem[size];
        }

        @Override
        public IndexTopicItem createFromParcel(Parcel source) {
            return new IndexTopicItem(source);
        }
    };

    protected final int id;
    protected final int views;
    protected final String tag;
    protected final String url;
    protected final String chineseName;
    protected final String englishName;
    protected final String description;
    protected final String coverUrl;
    protected BaseUser author;
    /**
     * Position supplied by the caller at construction; TopicItemView sends it with the click
     * statistics.
     */
    protected final int index;

    public IndexTopicItem(JSONObject json, int index) throws JSONException {
        id = Tools.getInt(json, "id");
        // optString gives an empty string rather than null when a key is absent, so the text
        // fields filled from JSON are never null.
        chineseName = json.optString("title");
        englishName = json.optString("titleEn");
        description = json.optString("description");
        coverUrl = json.optString("pic");
        tag = json.optString("tag");
        url = json.optString("url");
        views = Tools.getInt(json, "view");
        JSONObject jsonTemp = json.optJSONObject("author");
        // optJSONObject returns null when "author" is missing or not an object, which leaves
        // author null.
        author = jsonTemp == null ? null : new BaseUser(jsonTemp);
        this.index = index;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(chineseName);
        dest.writeString(englishName);
        dest.writeString(description);
        dest.writeString(coverUrl);
        dest.writeString(tag);
        dest.writeString(url);
        dest.writeInt(views);
        // A null author is written as a null marker and read back as null by the matching
        // readParcelable.
        dest.writeParcelable(author, flags);
        dest.writeInt(index);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reordering either side shifts
     * every later value.
     */
    protected IndexTopicItem(Parcel in) {
        id = in.readInt();
        chineseName = in.readString();
        englishName = in.readString();
        description = in.readString();
        coverUrl = in.readString();
        tag = in.readString();
        url = in.readString();
        views = in.readInt();
        author = in.readParcelable(BaseUser.class.getClassLoader());
        index = in.readInt();
    }
}
