/*
 * Models a point of interest that is either parsed from JSON, where several fields accept
 * alternative keys, or rebuilt from a Parcel. writeToParcel and Poi(Parcel) share one fixed field
 * order that ends with the tag count and the tags. PoiListDataWrapper binds the generic
 * ListDataWrapper to Poi and supplies the CREATOR that a Parcelable subclass needs.
 */
package com.ixrivel.travel.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.data.ListDataWrapper;

import elmevan.util.Tools;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Poi implements Parcelable {

    public static final String TYPE = "poi";

    public final int id;
    public final String chineseName;
    public final String englishName;
    public final String label;
    public final String address;
    public final int rank;
    public final int positive;
    public final float latitude;
    public final float longitude;
    public final String coverUrl;
    public final String distance;
    public final String description;
    public final String ticket;
    public final String ticketLabel;
    public final String playDuration;
    public final String playDurationLabel;
    public final String businessHours;
    public final String businessHoursLabel;
    public final String traffic;
    public final String trafficLabel;
    public final String[] tags;

    /**
     * Each write must match the read at the same position in Poi(Parcel); reordering either side
     * corrupts every value that follows.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(chineseName);
        dest.writeString(englishName);
        dest.writeString(label);
        dest.writeString(address);
        dest.writeInt(rank);
        dest.writeInt(positive);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
        dest.writeString(coverUrl);
        dest.writeString(distance);
        dest.writeString(description);
        dest.writeString(ticket);
        dest.writeString(ticketLabel);
        dest.writeString(playDuration);
        dest.writeString(playDurationLabel);
        dest.writeString(businessHours);
        dest.writeString(businessHoursLabel);
        dest.writeString(traffic);
        dest.writeString(trafficLabel);
        // A null tags array is written as a count of 0. The reader turns a count of 0 back into
        // null, so both an empty array and null come back as null.
        dest.writeInt(tags == null ? 0 : tags.length);
        if (tags != null) {
            for (int i = 0 ; i < tags.length ; i++) {
                dest.writeString(tags[i]);
            }
        }
    }

    protected Poi(Parcel in) {
        id = in.readInt();
        chineseName = in.readString();
        englishName = in.readString();
        label = in.readString();
        address = in.readString();
        rank = in.readInt();
        positive = in.readInt();
        latitude = in.readFloat();
        longitude = in.readFloat();
        coverUrl = in.readString();
        distance = in.readString();
        description = in.readString();
        ticket = in.readString();
        ticketLabel = in.readString();
        playDuration = in.readString();
        playDurationLabel = in.readString();
        businessHours = in.readString();
        businessHoursLabel = in.readString();
        traffic = in.readString();
        trafficLabel = in.readString();
        int len = in.readInt();
        if (len > 0) {
            tags = new String[len];
            for (int i = 0 ; i < tags.length ; i++) {
                tags[i] = in.readString();
            }
        } else {
            tags = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Poi> CREATOR = new Parcelable.Creator<Poi>() {

        @Override
        public Poi createFromParcel(Parcel in) {
            return new Poi(in);
        }

        @Override
        public Poi[] newArray(int size) {
            return new Poi[size];
        }

    };

    /**
     * offlineDirPath is used only to resolve a cover path that is not HTTP.
     */
    public Poi(JSONObject json, String offlineDirPath) throws JSONException {
        // Prefers "poiId" and falls back to "id" only when "poiId" is absent.
        id = json.has("poiId") ? Tools.getInt(json, "poiId") : Tools.getInt(json, "id");
        chineseName = json.optString("cnName");
        englishName = json.optString("enName");
        label = json.optString("typeName");
        address = json.optString("address");
        // Every percent sign is stripped before parsing, so "85%" gives 85. A value that is still
        // not an integer throws NumberFormatException, and a missing key gives 0.
        positive = json.has("positive") ? Integer.parseInt(json.getString("positive").replace("%","")) :  0;
        distance = json.optString("distance");
        // Prefers "description" and uses "desc" only when "description" is absent.
        description = json.has("description") ? json.optString("description") : json.optString("desc");
        latitude = Tools.getFloat(json, "lat");
        longitude = Tools.getFloat(json, "lng");
        ticket = json.optString("ticket");
        ticketLabel = json.optString("label_ticket");
        playDuration = json.optString("playTime");
        playDurationLabel = json.optString("label_playTime");
        businessHours = json.optString("openTime");
        businessHoursLabel = json.optString("label_openTime");
        traffic = json.optString("traffic");
        trafficLabel = json.optString("label_traffic");
        // The rank lookup falls through "rank", then "ranking", then 0, because the final field
        // must be assigned on every path.
        if (json.has("rank")){
            rank = Tools.getInt(json, "rank");
        }else if(json.has("ranking")){
            rank = Tools.getInt(json, "ranking");
        }else{
            rank = 0;
        }
        // If "tagName" is present but is not an array, getJSONArray throws JSONException; an
        // absent key leaves tags null.
        if (json.has("tagName")){
            JSONArray array = json.getJSONArray("tagName");
            tags = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                tags[i] = array.optString(i);
            }
        }else{
            tags = null;
        }
        // HTTP paths pass through unchanged. Anything else is appended to offlineDirPath with no
        // separator added, so "img/a.jpg" with "/sd/trip/" becomes "/sd/trip/img/a.jpg".
        String tmp = json.optString("picPath");
        coverUrl = Tools.isHttp(tmp) ? tmp : offlineDirPath + tmp;
    }

    public static class PoiListDataWrapper extends ListDataWrapper<Poi> {

        public static final Parcelable.Creator<PoiListDataWrapper> CREATOR
                = new Parcelable.Creator<PoiListDataWrapper>() {

            @Override
            public PoiListDataWrapper createFromParcel(Parcel in) {
                return new PoiListDataWrapper(in);
            }

            @Override
            public PoiListDataWrapper[] newArray(int size) {
                return new PoiListDataWrapper[size];
            }

        };

        /**
         * Passes Poi's class name to ListDataWrapper together with the paging values and the list.
         */
        public PoiListDataWrapper(int page, int nextPage, int total, boolean isClear, List<Poi> dataSource) {
            super(Poi.class.getName(), page, nextPage, total, isClear, dataSource);
        }

        public PoiListDataWrapper(int page, int nextPage, int total, boolean isClear) {
            super(Poi.class.getName(), page, nextPage, total, isClear);
        }

        /**
         * Used by CREATOR; all reading from the Parcel happens in ListDataWrapper.
         */
        public PoiListDataWrapper(Parcel in) {
            super(in);
        }
    }
}
