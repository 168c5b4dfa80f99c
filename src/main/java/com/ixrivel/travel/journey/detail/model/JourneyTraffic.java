/*
 * Describes one travel segment between two POIs, holding its mode, distance, duration and the ids
 * of both ends. It is parsed from JSON or restored from a Parcel with the same field order, and
 * getIconResId maps the mode text to a drawable.
 */
package com.ixrivel.travel.journey.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.R;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneyTraffic implements Parcelable {
    /**
     * Mode values as sent by the server; getIconResId compares type against them exactly.
     */
    private static final String TYPE_METRO = "捷运";
    private static final String TYPE_PLANE = "飞机";
    private static final String TYPE_WALK = "步行";
    private static final String TYPE_TAXI = "出租车";
    
    public String type;
    public String distance;
    public String duration;
    
    public int fromPoiId;
    public int toPoiId;
    
    /**
     * Distance and duration stay as the server's text; from and to are read as POI ids.
     */
    public JourneyTraffic(JSONObject json) throws JSONException {
        type = json.optString("type");
        distance = json.optString("distance");
        duration = json.optString("duration");
        fromPoiId = Tools.getInt(json, "from");
        toPoiId = Tools.getInt(json, "to");
    }
    
    /**
     * Returns the drawable for a known mode, or 0 when type matches none of the four constants,
     * including when it is empty.
     */
    public int getIconResId() {
        if (TYPE_METRO.equals(type)) {
            return R.drawable.icon_traffic_color_metro;
        } else if (TYPE_TAXI.equals(type)) {
            return R.drawable.icon_traffic_color_taxi;
        } else if (TYPE_WALK.equals(type)) {
            return R.drawable.icon_traffic_color_walk;
        } else if (TYPE_PLANE.equals(type)) {
            return R.drawable.icon_traffic_color_plane;
        }
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    public JourneyTraffic(Parcel in) {
        type = in.readString();
        distance = in.readString();
        duration = in.readString();
        fromPoiId = in.readInt();
        toPoiId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(distance);
        dest.writeString(duration);
        dest.writeInt(fromPoiId);
        dest.writeInt(toPoiId);
    }

    public static final Creator<JourneyTraffic> CREATOR = new Creator<JourneyTraffic>() {
        @Override
        public JourneyTraffic createFromParcel(Parcel in) {
            return new JourneyTraffic(in);
        }

        @Override
        public JourneyTraffic[] newArray(int size) {
            return new JourneyTraffic[size];
        }
    };

}
