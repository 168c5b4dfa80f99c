/*
 * Describes a leg between two POIs: a transport type string, display-ready distance and duration
 * strings, and the two POI ids, readable from JSON or a Parcel. getIconResId turns the type into a
 * drawable.
 */
package com.ixrivel.travel.journey.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.R;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneyTraffic implements Parcelable {

    private static final String TYPE_METRO = "捷运";
    private static final String TYPE_TAXI = "出租车";
    private static final String TYPE_WALK = "步行";

    public String type;
    public String distance;
    public String duration;
    public int fromPoiId;
    public int toPoiId;

    public JourneyTraffic(JSONObject json) throws JSONException {
        type = json.optString("type");
        distance = json.optString("distance");
        duration = json.optString("duration");
        fromPoiId = Tools.getInt(json, "from");
        toPoiId = Tools.getInt(json, "to");
    }

    /**
     * Compares the type with three fixed labels and returns the matching drawable id. Any other
     * type, including null, returns 0.
     */
    public int getIconResId(){
        return TYPE_METRO.equals(type)?R.drawable.icon_traffic_metro:(TYPE_TAXI.equals(type)?R.drawable.icon_traffic_taxi:(TYPE_WALK.equals(type)?R.drawable.icon_traffic_walk:0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor below.
        dest.writeString(type);
        dest.writeString(distance);
        dest.writeString(duration);
        dest.writeInt(fromPoiId);
        dest.writeInt(toPoiId);
    }

    public JourneyTraffic(Parcel in) {
        type = in.readString();
        distance = in.readString();
        duration = in.readString();
        fromPoiId = in.readInt();
        toPoiId = in.readInt();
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
