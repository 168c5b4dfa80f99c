/*
 * Maps a topic JSON object onto the inherited item fields: "id" is the id, "path" the cover URL
 * and "location" the text. The parcel constructor and CREATOR leave all field handling to the
 * superclass.
 */
package com.ixrivel.travel.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.shine.topic.InfoItem;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

class TopicItem extends InfoItem {

    TopicItem(JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        id = Tools.getInt(json, "id");
        coverUrl = json.optString("path");
        text = json.optString("location");
    }

    TopicItem(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TopicItem> CREATOR = new Parcelable.Creator<TopicItem>() {
        @Override
        public TopicItem createFromParcel(Parcel in) {
            return new TopicItem(in);
        }

        @Override
        public TopicItem[] newArray(int size) {
            return new TopicItem[size];
        }
    };
}
