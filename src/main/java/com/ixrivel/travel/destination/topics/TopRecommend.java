/*
 * Holds a recommendation with a title, tag, picture, link and description, built from JSON or a
 * Parcel. Unlike Item, it has no id or type, and it parses in its constructor rather than through
 * an overridable method.
 */
package com.ixrivel.travel.destination.topics;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TopRecommend implements Parcelable {

    public static final Parcelable.Creator<TopRecommend> CREATOR = new Parcelable.Creator<TopRecommend>() {
        @Override
        public TopRecommend[] newArray(int size) {
            return new TopRecommend[size];
        }

        @Override
        public TopRecommend createFromParcel(Parcel in) {
            return new TopRecommend(in);
        }
    };

    protected String title;

    protected String avatarUrl;

    protected String tag;

    protected String linkUrl;

    protected String content;

    /**
     * title, tag, pic and url are required, and getString throws JSONException if any of them is
     * missing. description is optional and becomes an empty string when absent.
     */
    public TopRecommend(JSONObject obj) throws JSONException {
        title = obj.getString("title");
        tag = obj.getString("tag");
        avatarUrl = obj.getString("pic");
        linkUrl = obj.getString("url");
        content = obj.optString("description");
    }

    /**
     * Reads in the order writeToParcel writes: title, avatarUrl, tag, linkUrl, content. This
     * differs from the order of the JSON reads.
     */
    public TopRecommend(Parcel in) {
        title = in.readString();
        avatarUrl = in.readString();
        tag = in.readString();
        linkUrl = in.readString();
        content = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(avatarUrl);
        out.writeString(tag);
        out.writeString(linkUrl);
        out.writeString(content);
    }
}
