/*
 * Holds a promoted activity entry on top of Item's fields: a title, content and a link, read from
 * JSON or a Parcel. ItemView opens the link as a web page and passes the title and content as
 * share data.
 */
package com.ixrivel.travel.destination.topics;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ActivityItem extends Item {

    public static final Parcelable.Creator<ActivityItem> CREATOR = new Parcelable.Creator<ActivityItem>() {
        @Override
        public ActivityItem[] newArray(int size) {
            return new ActivityItem[size];
        }

        @Override
        public ActivityItem createFromParcel(Parcel parcel) {
            return new ActivityItem(parcel);
        }
    };

    String title;
    String content;
    String url;

    /**
     * Reads its three fields after Item's fields, in the same order that writeToParcel writes
     * them.
     */
    public ActivityItem(Parcel in) {
        super(in);
        title = in.readString();
        content = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(url);
    }

	/**
	 * Item's constructor calls the overridden parse below, so the fields are filled even though
	 * this body is empty.
	 */
	public ActivityItem(JSONObject obj) throws JSONException {
		super(obj);
	}
	
	@Override
	public void parse(JSONObject obj) throws JSONException {
		super.parse(obj);
        title = obj.optString("title");
        content = obj.optString("content");
		url = obj.optString("url");
        // Empty links stay empty so that no bare parameter is added. A link ending in ?a=1 becomes
        // ?a=1&isShowBack=1.
        if(!TextUtils.isEmpty(url)){
            url = url + "&isShowBack=1";
        }
	}
}
