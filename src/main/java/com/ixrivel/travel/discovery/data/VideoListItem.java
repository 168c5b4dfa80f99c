package com.ixrivel.travel.discovery.data;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A topic shown as a video (showtype 4): the topic with the video's length.
 */
public class VideoListItem extends TopicListItem {

    public String videoLenght;

    public VideoListItem(JSONObject json, int tabIndex, int position) throws JSONException {
        super(json, tabIndex, position);
        videoLenght = json.optString("videoLength");
    }

    /**
     * videoLenght is read last, after the topic's fields, matching writeToParcel.
     */
    public VideoListItem(Parcel source) {
        super(source);
        videoLenght = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(videoLenght);
    }

    public static final Creator<VideoListItem> CREATOR = new Creator<VideoListItem>() {

        @Override
        public VideoListItem createFromParcel(Parcel source) {
            return new VideoListItem(source);
        }

        @Override
        public VideoListItem[] newArray(int size) {
            return new VideoListItem[size];
        }
    };
}
