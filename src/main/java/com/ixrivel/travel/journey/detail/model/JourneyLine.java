/*
 * Models one line of a journey, built either from a server JSON object or from a Parcel, with its
 * cities, ordered POIs, optional spot entries, depth-strategy entries and inter-city traffic. The
 * JSON constructor parses every section, appends a placeholder hotel when the POI list does not
 * end in a hotel, and then calls getPois to flatten everything into the shared source list. That
 * list is filled once and reused, so it reflects the fields as they were on the first call that
 * found pois non-empty. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.ixrivel.travel.journey.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.data.PoiType;
import com.ixrivel.travel.journey.detail.SpotInfo;

import elmevan.util.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyLine implements Parcelable {
    
    
    public int id;
    public int days;
    public long startDate;
    public City[] cities;
    public String tipTitle;
    public String tip;
    public String notice;
    public String remark;
    public String recommendPlayTime;
    public String recommendPlayTip;
    public int color;
    public ArrayList<JourneyPoi> pois = new ArrayList<>();
    public SpotInfo[] spots;
    private boolean showSpotView;
    public boolean isMultiCountry; //是否是多目的地
    public JourneyInterCityTraffic traffic;
    public String offlineDirPath;
    public boolean isOfflineMode;
    /**
     * Flattened display list filled by getPois; it is not written to the Parcel, so it is rebuilt
     * on first use after unparceling.
     */
    public final ArrayList<Parcelable> source = new ArrayList<>();
    public boolean isSelected;
    public final ArrayList<JourneyDepthStrategy> strategys = new ArrayList<>();  //旅程深度攻略
    
    
    /**
     * Starts with id 0 and empty collections; cities, spots and traffic stay null.
     */
    public JourneyLine(int days) {
        id = 0;
        this.days = days;
    }

    /**
     * 
     * @param json JSONObject
     * @param offlineDirPath 离线资源路径
     * @param isOffline 离线模式下不加载旅游攻略
     * @param isMultiCountry 是否多目的地
     * @throws JSONException
     */
    public JourneyLine(JSONObject json,
            String editId,
            String offlineDirPath,
            boolean isOffline,
            boolean showSpotView,
            boolean isMultiCountry,
            String childSpotJoint) throws JSONException {
        
        // Tools.getInt and Tools.getLong read numeric fields; the remaining text fields use
        // optString, which yields an empty string when the key is absent.
        id = Tools.getInt(json, "id");
        days = Tools.getInt(json, "days");
        tipTitle = json.optString("tipTitle");
        // Newlines are stripped so the tip renders as a single run of text.
        tip = json.optString("tips").replaceAll("\n", "");
        // org.json's get throws JSONException when "notes" is missing, so the key must be present;
        // a non-string value leaves notice null.
        if (json.get("notes") instanceof String) {
            notice = json.optString("notes").replaceAll("\n", "");
        }
        remark = json.optString("remark");
        recommendPlayTime = json.optString("playTime");
        recommendPlayTip = json.optString("playTip");
        // Parses a hex RGB string and forces full alpha, e.g. "FF8800" becomes 0xFFFF8800; an
        // empty or malformed color throws NumberFormatException.
        color = Integer.parseInt(json.optString("color"), 16) | 0xFF000000;
        // The server value is in seconds and is scaled to milliseconds, e.g. 1500 becomes
        // 1,500,000.
        startDate = Tools.getLong(json, "travelTime") * 1000L;
        
        JSONArray places = json.optJSONArray("places"); 
        int length = places == null ? 0 : places.length();
        cities = new City[length];
        for (int i = 0; i < length; ++i) {
            cities[i] = new City(places.getJSONObject(i));
        }

        JSONArray pois_data = json.optJSONArray("pois");
        length = pois_data == null ? 0 : pois_data.length();
        this.pois.clear();
        // Each POI gets the edit id as its line id and is flagged start or last by its index, so
        // with one POI it is both.
        for (int i = 0; i < length; ++i) {
            this.pois.add(
                    new JourneyPoi(pois_data.optJSONObject(i), editId, i == 0, i == length - 1, offlineDirPath)
            );
        }

        // Example: pois [museum, park] start with park as last; park is not a hotel, so its isLast
        // is cleared and a placeholder hotel with NONE_ARRANGE_HOTEL_ID becomes the new last
        // entry.
        if (this.pois.size() > 0) {
            JourneyPoi lastPoi = this.pois.get(this.pois.size() - 1);
            if (!lastPoi.isHotel) {
                lastPoi.isLast = false;

                //最后一个不是酒店时，补一个未安排的占位酒店
                JourneyPoi poi = new JourneyPoi();
                poi.id = JourneyPoi.NONE_ARRANGE_HOTEL_ID;
                poi.poiType = PoiType.HOTEL;
                poi.isHotel = true;
                poi.isLast = true;
                this.pois.add(poi);
            }
        }

        //旅游攻略
        if (!isOffline) {
            // Strategies are read from the same "places" array as the cities; entries without
            // items are dropped, and none are loaded in offline mode.
            JSONArray jsonStr = json.optJSONArray("places");
            length = jsonStr == null ? 0 : jsonStr.length();
            for (int i = 0; i < length; ++i) {
                JourneyDepthStrategy strategy = new JourneyDepthStrategy(jsonStr.optJSONObject(i));
                if (strategy.items != null && strategy.items.length > 0) {
                    strategys.add(strategy);
                }
            }
        }

        // When the spot view is off, spots stays null, which getPois and writeToParcel both
        // handle.
        if (showSpotView) {
            JSONArray spots_str = json.optJSONArray("spotInfoList");
            length = spots_str == null ? 0 : spots_str.length();
            this.spots = new SpotInfo[length];
            for (int j = 0; j < length; j++) {
                spots[j] = new SpotInfo(spots_str.optJSONObject(j), offlineDirPath, childSpotJoint);
            }
        } else {
            spots = null;
        }
        // Traffic is set only for a non-empty object, so traffic can remain null; get again
        // requires the key to exist.
        if (json.get("cityTraffic") instanceof JSONObject) {
            JSONObject tmpJson = json.optJSONObject("cityTraffic");
            if (tmpJson.length() > 0) {
                traffic = new JourneyInterCityTraffic(tmpJson);
            }
        }
        // These flags must be assigned before getPois, which reads offlineDirPath, isOfflineMode
        // and showSpotView while building source.
        this.showSpotView = showSpotView;
        this.isMultiCountry = isMultiCountry;
        this.offlineDirPath = offlineDirPath;
        this.isOfflineMode = isOffline;
        getPois();
    }

    protected JourneyLine(Parcel in) {
        id = in.readInt();
        days = in.readInt();
        tipTitle = in.readString();
        tip = in.readString();
        notice = in.readString();
        remark = in.readString();
        recommendPlayTime = in.readString();
        recommendPlayTip = in.readString();
        color = in.readInt();
        startDate = in.readLong();
        // Each count was written just before its items, so it sizes the array or loop; a null
        // array written as count 0 comes back as an empty array.
        int length = in.readInt();
        cities = new City[length];
        for (int i = 0; i < length; i++) {
            cities[i] = new City(in);
        }

        length = in.readInt();
        pois.clear();
        for (int i = 0; i < length; i++) {
            pois.add(in.<JourneyPoi>readParcelable(JourneyPoi.class.getClassLoader()));
        }

        length = in.readInt();
        spots = new SpotInfo[length];
        for (int i = 0; i < length; i++) {
            spots[i] = in.readParcelable(SpotInfo.class.getClassLoader());
        }

        // Booleans travel as ints, 1 meaning true.
        showSpotView = in.readInt() == 1;
        isMultiCountry = in.readInt() == 1;
        offlineDirPath = in.readString();
        isOfflineMode = in.readInt() == 1;
        isSelected = in.readInt() == 1;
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
        dest.writeString(notice);
        dest.writeString(remark);
        dest.writeString(recommendPlayTime);
        dest.writeString(recommendPlayTip);
        dest.writeInt(color);
        dest.writeLong(startDate);
        // A null cities array is written as count 0 and its loop is skipped.
        dest.writeInt(cities == null ? 0 : cities.length);
        for (int i = 0; cities != null && i < cities.length; i++) {
            cities[i].writeToParcel(dest);
        }
        dest.writeInt(pois.size());
        for (int i = 0; i < pois.size(); i++) {
            dest.writeParcelable(pois.get(i), flags);
        }
        dest.writeInt(spots == null ? 0 : spots.length);
        if (spots != null) {
            for (int i = 0; i < spots.length; i++) {
                dest.writeParcelable(spots[i], flags);
            }
        }
        dest.writeInt(showSpotView ? 1 : 0);
        dest.writeInt(isMultiCountry ? 1 : 0);
        dest.writeString(offlineDirPath);
        dest.writeInt(isOfflineMode ? 1 : 0);
        dest.writeInt(isSelected ? 1 : 0);
    }

    /**
     * Builds source only while it is empty and pois is not, then returns the same list. Each POI
     * is wrapped in a JourneyChild paired with the next POI, the last one paired with null; spots
     * follow when the spot view is on, then strategies, then traffic. Example: pois [A, B, hotel]
     * yield children (A,B), (B,hotel), (hotel,null).
     */
    public ArrayList<Parcelable> getPois() {
        if (source.isEmpty() && !pois.isEmpty()) {
            int len = pois.size();
            for (int i = 0; i < len; i++) {
                JourneyPoi current = pois.get(i);
                JourneyPoi future = null;
                if (i + 1 < len) {
                    future = pois.get(i + 1);
                }
                source.add(new JourneyChild(current, future, offlineDirPath, isOfflineMode));
            }
            if (spots != null && showSpotView) {
                for (int i = 0; i < spots.length; i++) {
                    source.add(spots[i]);
                }
            }
            // 加入旅游攻略
            if (strategys.size() > 0) {
                for (int i = 0; i < strategys.size(); i++) {
                    source.add(strategys.get(i));
                }
            }
            if (traffic != null) {
                source.add(traffic);
            }
        }
        return source;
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

    public
    class City {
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
}
