/*
 * Adds a single URL, read from the url JSON key, to the base item and carries it through a Parcel
 * after the base fields.
 */
package com.ixrivel.travel.discovery.data;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicListItem extends ListBaseItem {

    public String url;


    public TopicListItem(JSONObject json, int tabIndex, int position) throws JSONException {
        super(json, tabIndex, position);
        url = json.optString("url");
    }

    public TopicListItem(Parcel source) {
        super(source);
        url = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
    }

    /**
     * Reads this class's trailing url field, which the base CREATOR would leave unread.
     */
    public static final Creator<TopicListItem> CREATOR = new Creator<TopicListItem>() {

        @Override
        public TopicListItem createFromParcel(Parcel source) {
            return new TopicListItem(source);
        }

        @Override
        public TopicListItem[] newArray(int size) {
            return new TopicListItem[size];
        }
    };
}
