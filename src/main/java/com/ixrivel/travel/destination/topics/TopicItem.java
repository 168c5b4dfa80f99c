/*
 * Holds a topic entry whose cover and page may come from an offline directory. parse joins
 * relative paths onto that directory and keeps http links as they are. ItemView shows the title
 * text, tag and author, and opens the page in a browser with the description as share text.
 */
package com.ixrivel.travel.destination.topics;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.model.BaseUser;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicItem extends Item {

    public static final Parcelable.Creator<TopicItem> CREATOR = new Parcelable.Creator<TopicItem>() {
        @Override
        public TopicItem[] newArray(int i) {
            return new TopicItem[i];
        }

        @Override
        public TopicItem createFromParcel(Parcel parcel) {
            return new TopicItem(parcel);
        }
    };

	String describle;
	String content;
	String tag;
	String url;
	BaseUser user;

	public TopicItem(Parcel in) {
		super(in);
        describle = in.readString();
        content = in.readString();
        tag = in.readString();
        url = in.readString();
        user = in.readParcelable(BaseUser.class.getClassLoader());
	}

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(describle);
        parcel.writeString(content);
        parcel.writeString(tag);
        parcel.writeString(url);
        parcel.writeParcelable(user, i);
    }

	/**
	 * Goes through the two-argument parse with no directory, so the cover and link are used as
	 * given.
	 */
	public TopicItem(JSONObject obj) throws JSONException {
		super(obj, null);
	}

	public TopicItem(JSONObject obj, String dir) throws JSONException {
		super(obj, dir);
	}

	@Override
	public void parse(JSONObject obj, String offlineDirPath) throws JSONException {
		// The base two-argument parse sets only id and type, so coverUrl is filled in below.
		super.parse(obj, offlineDirPath);
		describle = obj.optString("description");
		content = obj.optString("title");
		tag = obj.optString("tag");
		if (obj.has("author")) {
			user = new BaseUser(obj.getJSONObject("author"));
		}
		String cover = obj.optString("pic");
		if (offlineDirPath != null && !Tools.isHttp(cover)) {
			cover = offlineDirPath + cover;
		}
		coverUrl = cover;

		String url = obj.optString("url");
		// Relative page links get the same directory prefix, so ItemView opens them as local
		// files.
		if (offlineDirPath != null && !Tools.isHttp(url)) {
			url = offlineDirPath + url;
		}
		this.url = url;
	}

	public String getDescrible() {
		return describle;
	}

	public String getContent() {
		return content;
	}
	
	public String getTag() {
		return tag;
	}

	public String getUrl() {
		return url;
	}
	
	public BaseUser getUser() {
		return user;
	}
}
