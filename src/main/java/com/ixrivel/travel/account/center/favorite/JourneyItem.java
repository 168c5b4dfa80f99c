/*
 * Journey favorite row, built from one JSON list entry or from a Parcel. Both Parcel paths handle
 * favoriteId first, then id, title, pictureUrl, cities and pois, and that order must stay the same
 * in both.
 */
package com.ixrivel.travel.account.center.favorite;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

class JourneyItem extends BaseFavoriteItem {

    String id, pictureUrl, title;
    int cities, pois;

    /**
     * A CREATOR of its own makes unparceling return a JourneyItem with all its fields.
     */
    public static final Parcelable.Creator<JourneyItem> CREATOR = new Parcelable.Creator<JourneyItem>() {

        @Override
        public JourneyItem createFromParcel(Parcel source) {
            return new JourneyItem(source);
        }

        @Override
        public JourneyItem[] newArray(int size) {
            return new JourneyItem[size];
        }
    };

    protected JourneyItem(Parcel source) {
        super(source);
        id = source.readString();
        title = source.readString();
        pictureUrl = source.readString();
        cities = source.readInt();
        pois = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(pictureUrl);
        dest.writeInt(cities);
        dest.writeInt(pois);
    }

    /**
     * lineId is kept as a string. A missing lineId, title or pic yields an empty string through
     * optString, while fid, cityCount and poiCount go through Tools.getInt.
     */
    JourneyItem(JSONObject json) throws JSONException {
        super(Tools.getInt(json, "fid"));
        this.id = json.optString("lineId");
        this.title = json.optString("title");
        this.pictureUrl = json.optString("pic");
        this.cities = Tools.getInt(json, "cityCount");
        this.pois = Tools.getInt(json, "poiCount");
    }
}
