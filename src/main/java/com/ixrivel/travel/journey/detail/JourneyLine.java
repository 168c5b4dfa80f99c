/*
 * Builds one journey route from server JSON, with its cities, ordered points of interest and, when
 * requested, spot entries, and passes it between Android components as a Parcelable. The JSON and
 * Parcel constructors fill the same fields, and writeToParcel must write them in the order the
 * Parcel constructor reads them. getPois turns the stored POIs into a display list, appending an
 * optional placeholder hotel and one entry per spot.
 */
package com.ixrivel.travel.journey.detail;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路线
 */
public class JourneyLine implements Parcelable {

    public final int id;
    public final int days;
    public final String tipTitle;
    public final String tip;
    public final String remark;
    public final String recommendPlayTime;
    public final String recommendPlayTip;
    public final int color;
    public final long startDate;
    /**
     * Never null; it is empty when the JSON has no places array.
     */
    public final City[] cities;
    public final ArrayList<JourneyPoi> pois = new ArrayList<JourneyPoi>();
    /**
     * Null when built from JSON with isShowSpotView false. The Parcel constructor always creates
     * an array, so after a round trip that null comes back as an empty array.
     */
    public final SpotInfo[] spots;
    private boolean showSpotView;
    public boolean isMultiCountry;//是否是多国游

    /**
     * Not static, so each City belongs to a JourneyLine. It is not Parcelable itself and is
     * written inline by the outer writeToParcel.
     */
    public class City {

        public String cityName;
        public String countryName;

        protected City(JSONObject json) throws JSONException {
            cityName = json.optString("name");
            countryName = json.optString("countryName");
        }


        protected void writeToParcel(Parcel dest) {
            dest.writeString(cityName);
            dest.writeString(countryName);
        }

        protected City(Parcel in) {
            cityName = in.readString();
            countryName = in.readString();
        }
    }

    public JourneyLine(JSONObject json, String lineId, String offlinePath,boolean isShowSpotView,boolean isMultiCountry)
            throws JSONException {

        id = Tools.getInt(json, "id");
        days = Tools.getInt(json, "days");
        tipTitle = json.optString("tipTitle");
        tip = json.optString("tips").replaceAll("\n", "");
        remark = json.optString("remark");
        recommendPlayTime = json.optString("playTime");
        recommendPlayTip = json.optString("playTip");
        // Forces full alpha onto a hex RGB string, e.g. "1A2B3C" gives 0xFF1A2B3C. A missing key
        // gives an empty string, and parseInt then throws NumberFormatException, not
        // JSONException.
        color = 0xFF000000 | Integer.parseInt(json.optString("color"), 16);
        // Scales the travelTime value by 1000, e.g. 1500000000 becomes 1500000000000.
        startDate = Tools.getLong(json, "travelTime") * 1000L;
        int length;
        JSONArray array;
        // A missing array counts as zero length, so the loop below runs zero times and never
        // touches the null array.
        if ((array = json.optJSONArray("places")) == null) {
            length = 0;
        } else {
            length = array.length();
        }
        cities = new City[length];
        for (int i = 0; i < length; i++) {
            cities[i] = new City(array.getJSONObject(i));
        }
        if ((array = json.optJSONArray("pois")) == null) {
            length = 0;
        } else {
            length = array.length();
        }
        pois.clear();
        for (int i = 0; i < length; i++) {
            // Only the final POI is built with isLast true; getPois may clear that flag later.
            pois.add(new JourneyPoi(array.optJSONObject(i), lineId, i == length - 1, offlinePath));
        }
        // With spots hidden, nothing is parsed and spots stays null. The null childSpotJoint means
        // SpotInfo does no suffix rewriting on pic URLs.
        if (isShowSpotView) {
            if ((array = json.optJSONArray("spotInfoList")) == null) {
                length = 0;
            } else {
                length = array.length();
            }
            spots = new SpotInfo[length];
            for (int i = 0; i < length; i++) {
                spots[i] = new SpotInfo(array.optJSONObject(i),offlinePath,null);
            }
        }else {
            spots = null;
        }
        this.showSpotView = isShowSpotView;
        this.isMultiCountry = isMultiCountry;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(days);
        dest.writeString(tipTitle);
        dest.writeString(tip);
        dest.writeString(remark);
        dest.writeString(recommendPlayTime);
        dest.writeString(recommendPlayTip);
        dest.writeInt(color);
        dest.writeLong(startDate);
        // Each collection is written as a count followed by its elements so the reader can size
        // its arrays. A null spots is written as count 0.
        dest.writeInt(cities.length);
        for (int i = 0; i < cities.length; i++) {
            cities[i].writeToParcel(dest);
        }
        dest.writeInt(pois.size());
        for (int i = 0; i < pois.size(); i++) {
            dest.writeParcelable(pois.get(i), flags);
        }
        dest.writeInt(spots == null?0:spots.length);
        if (spots != null) {
            for (int i = 0; i < spots.length; i++) {
                dest.writeParcelable(spots[i], flags);
            }
        }
        dest.writeInt(showSpotView?1:0);
        dest.writeInt(isMultiCountry?1:0);
    }

    protected JourneyLine(Parcel in) {
        id = in.readInt();
        days = in.readInt();
        tipTitle = in.readString();
        tip = in.readString();
        remark = in.readString();
        recommendPlayTime = in.readString();
        recommendPlayTip = in.readString();
        color = in.readInt();
        startDate = in.readLong();
        int length = in.readInt();
        cities = new City[length];
        for (int i = 0; i < length; i++) {
            cities[i] = new City(in);
        }
        length = in.readInt();
        pois.clear();
        for (int i = 0; i < length; i++) {
            pois.add((JourneyPoi) in.readParcelable(JourneyPoi.class.getClassLoader()));
        }
        length = in.readInt();
        spots = new SpotInfo[length];
        for (int i = 0; i < length; i++) {
            spots[i] = (SpotInfo) in.readParcelable(SpotInfo.class.getClassLoader());
        }
        showSpotView = in.readInt() == 1;
        isMultiCountry = in.readInt() == 1;
    }

    public static final Creator<JourneyLine> CREATOR = new Creator<JourneyLine>() {
        @Override
        public JourneyLine createFromParcel(Parcel in) {
            return new JourneyLine(in);
        }

        @Override
        public JourneyLine[] newArray(int size) {
            return new JourneyLine[size];
        }
    };

    /**
     * Returns a new list on each call. An empty pois gives an empty list with no placeholder and
     * no spots. If the last POI is not a hotel, that stored POI gets isLast false, which persists,
     * and a placeholder hotel marked last is appended. Spot wrappers follow only when spots exist
     * and showSpotView is set. Example: A and non-hotel B with two spots give A, B, placeholder,
     * spot, spot.
     */
    public ArrayList<JourneyPoi> getPois() {
        ArrayList<JourneyPoi> tmp = new ArrayList<>();
        if (!pois.isEmpty()) {
            JourneyPoi lastPoi = pois.get(pois.size() - 1);
            tmp.addAll(pois);
            if (!lastPoi.isHotel) {
                lastPoi.isLast = false;
                JourneyPoi noneArrangePoi = new JourneyPoi();
                noneArrangePoi.id = JourneyPoi.NONE_ARRANGE_HOTEL_ID;
                noneArrangePoi.isHotel = true;
                noneArrangePoi.isLast = true;
                tmp.add(noneArrangePoi);
            }
            if (spots != null && showSpotView) {
                for (int i = 0; i < spots.length; i++) {
                    JourneyPoi spotPoi = new JourneyPoi();
                    spotPoi.id = JourneyPoi.SPOT_LINE_ID_FLAG;
                    spotPoi.spotInfo = spots[i];
                    tmp.add(spotPoi);
                }
            }
        }
        return tmp;
    }

}
