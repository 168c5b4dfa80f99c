/*
 * Reads one place of a day from JSON, its name and its array of topics, and carries it through a
 * Parcel. The parcel writes the name, then the topic count or -1, then each topic, and the Parcel
 * constructor reads them back in that same order. A null items array therefore comes back null,
 * and an empty one comes back empty.
 */
package com.ixrivel.travel.journey.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.recommend.topic.RecommendTopicData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The guides ("topics") to read about one place of a day: the place's name and its topics.
 */
public class JourneyDepthStrategy implements Parcelable {

    public String name;
    /**
     * Holds one entry per topic, in the JSON order, or null as set out in the constructors.
     */
    public RecommendTopicData[] items;

    /**
     * Leaves name and items null.
     */
    public JourneyDepthStrategy() {
    }

    /**
     * A place of a day's "places": its "name" and its "topics". items stays null without topics.
     */
    public JourneyDepthStrategy(JSONObject json) throws JSONException {
        name = json.optString("name");
        JSONArray topics = json.optJSONArray("topics");
        if (topics != null) {
            items = new RecommendTopicData[topics.length()];
            for (int i = 0; i < topics.length(); i++) {
                // getJSONObject throws JSONException for an entry that is not an object, so one
                // bad topic fails the whole place.
                items[i] = new RecommendTopicData(topics.getJSONObject(i));
            }
        }
    }

    protected JourneyDepthStrategy(Parcel in) {
        name = in.readString();
        int length = in.readInt();
        // A count of -1 leaves items null, while a count of 0 gives an empty array.
        if (length >= 0) {
            items = new RecommendTopicData[length];
            for (int i = 0; i < length; i++) {
                // Each topic is read with RecommendTopicData's class loader, to match the
                // writeParcelable call in writeToParcel.
                items[i] = in.readParcelable(RecommendTopicData.class.getClassLoader());
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // -1 stands for no items.
        dest.writeInt(items == null ? -1 : items.length);
        if (items != null) {
            for (RecommendTopicData item : items) {
                dest.writeParcelable(item, flags);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JourneyDepthStrategy> CREATOR = new Creator<JourneyDepthStrategy>() {
        @Override
        public JourneyDepthStrategy createFromParcel(Parcel in) {
            return new JourneyDepthStrategy(in);
        }

        @Override
        public JourneyDepthStrategy[] newArray(int size) {
            return new JourneyDepthStrategy[size];
        }
    };
}
