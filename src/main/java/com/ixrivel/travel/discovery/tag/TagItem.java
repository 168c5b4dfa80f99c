package com.ixrivel.travel.discovery.tag;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One tab of the discovery page. Its type decides the page: "index" (the home list) and "tag"
 * (the list of one tag) are lists, "h5" is the web page at url, "shtopic" and "shfollow" are the
 * shine tabs. position is the tab's index among the known tabs.
 */
public class TagItem implements Parcelable {

    public int id;
    public String name;
    public String type;
    public String url;
    public int position;

    public TagItem(JSONObject json, int position) {
        id = json.optInt("id");
        name = json.optString("name");
        type = json.optString("type");
        url = json.optString("url");
        this.position = position;
    }

    protected TagItem(Parcel source) {
        id = source.readInt();
        name = source.readString();
        type = source.readString();
        url = source.readString();
        position = source.readInt();
    }

    /**
     * Whether the discovery page has a page for this type; others are left out of the tabs.
     */
    public boolean isKnownType() {
        return "index".equals(type) || "tag".equals(type) || "h5".equals(type) || "shtopic".equals(type)
                || "shfollow".equals(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeInt(position);
    }

    public static final Parcelable.Creator<TagItem> CREATOR = new Parcelable.Creator<TagItem>() {

        @Override
        public TagItem createFromParcel(Parcel source) {
            return new TagItem(source);
        }

        @Override
        public TagItem[] newArray(int size) {
            return new TagItem[size];
        }
    };
}
