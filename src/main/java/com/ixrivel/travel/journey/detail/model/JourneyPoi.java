/*
 * Models a single stop in a journey line, parsed from a POI JSON object or restored from a Parcel.
 * The JSON constructor maps server keys onto fields, resolves the cover image against an offline
 * directory, and wraps any topic list into a JourneyDepthStrategy named after the stop.
 * JourneyLine supplies the line id and the start and last flags by position, and it also builds a
 * placeholder hotel through the empty constructor. writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.ixrivel.travel.journey.detail.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrivel.travel.data.PoiType;
import com.ixrivel.travel.recommend.topic.RecommendTopicData;

import elmevan.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyPoi implements Parcelable {
    /**
     * Id given to the placeholder hotel that JourneyLine appends when a line does not end in a
     * hotel.
     */
    public static final int NONE_ARRANGE_HOTEL_ID = -100;
    /**
     * Default for lines; neither constructor that parses data assigns it, so a value of -1 means
     * it was never set.
     */
    public static final int LINES_UNINITIALIZE = -1;

    public String lineId;
    public int id;
    public PoiType poiType;
    public double lat;
    public double lng;
    public String chineseName;
    public String englishName;
    public String coverUrl;
    public String ranking;
    public String describle;  //介绍
    public String suggestion;
    public String route;
    public int color;
    public String localName;
    public String address;
    public String localAddress;
    public String phone;
    public boolean isStart;
    public boolean isLast;
    public String routeUrl;
    public JourneyTraffic traffic;
    public JourneyDepthStrategy strategy; //旅游攻略
    public int positiveStar;
    public boolean isHotel;
    public int hotelStar;
    public int price;
    public int lines = LINES_UNINITIALIZE;
    public boolean isFullMode;
    public String trafficDescrible;
    
    /**
     * Leaves poiType null; writeToParcel calls poiType.getType(), so poiType must be set before
     * the object is parceled.
     */
    public JourneyPoi() {
        
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the type is stored as its int
     * code and rebuilt with PoiType.create.
     */
    public JourneyPoi(Parcel in) {
        lineId = in.readString();
        id = in.readInt();
        poiType = PoiType.create(in.readInt());
        lat = in.readDouble();
        lng = in.readDouble();
        chineseName = in.readString();
        englishName = in.readString();
        coverUrl = in.readString();
        ranking = in.readString();
        route = in.readString();
        isStart = in.readInt() == 1;
        isLast = in.readInt() == 1;
        routeUrl = in.readString();
        positiveStar = in.readInt();
        isHotel = in.readInt() == 1;
        hotelStar = in.readInt();
        price = in.readInt();
        describle = in.readString();
        lines = in.readInt();
        isFullMode = in.readInt() == 1;
        trafficDescrible = in.readString();
        localName = in.readString();
        address = in.readString();
        localAddress = in.readString();
        phone = in.readString();
        // Nested parcelables are read with their own class loaders so a null written for traffic
        // or strategy comes back as null.
        traffic = in.readParcelable(JourneyTraffic.class.getClassLoader());
        strategy = in.readParcelable(JourneyDepthStrategy.class.getClassLoader());
        color = in.readInt();
        suggestion = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lineId);
        dest.writeInt(id);
        dest.writeInt(poiType.getType());
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(chineseName);
        dest.writeString(englishName);
        dest.writeString(coverUrl);
        dest.writeString(ranking);
        dest.writeString(route);
        dest.writeInt(isStart ? 1 : 0);
        dest.writeInt(isLast ? 1 : 0);
        dest.writeString(routeUrl);
        dest.writeInt(positiveStar);
        dest.writeInt(isHotel ? 1 : 0);
        dest.writeInt(hotelStar);
        dest.writeInt(price);
        dest.writeString(describle);
        dest.writeInt(lines);
        dest.writeInt(isFullMode ? 1 : 0);
        dest.writeString(trafficDescrible);
        dest.writeString(localName);
        dest.writeString(address);
        dest.writeString(localAddress);
        dest.writeString(phone);
        dest.writeParcelable(traffic, flags);
        dest.writeParcelable(strategy, flags);
        dest.writeInt(color);
        dest.writeString(suggestion);
    }

    public static final Creator<JourneyPoi> CREATOR = new Creator<JourneyPoi>() {
        @Override
        public JourneyPoi createFromParcel(Parcel in) {
            return new JourneyPoi(in);
        }

        @Override
        public JourneyPoi[] newArray(int size) {
            return new JourneyPoi[size];
        }
    };

    /**
     * The parameter lineId receives JourneyLine's edit id.
     */
    public JourneyPoi(JSONObject pois_data,
                      String lineId,
                      boolean isStart,
                      boolean isLast,
                      String offlineDirPath) throws JSONException {
        id = Tools.getInt(pois_data, "poiId");
        int poiTypeId = Tools.getInt(pois_data, "poiType");
        poiType = PoiType.create(poiTypeId);

        lat = Tools.getDouble(pois_data, "lat");
        lng = Tools.getDouble(pois_data, "lng");
        chineseName = pois_data.optString("cnName");
        englishName = pois_data.optString("enName");
        // Several fields take differently named keys: suggestion from "playTime", describle from
        // "spot", trafficDescrible from "poitraffic" and routeUrl from "googleUrl".
        suggestion = pois_data.optString("playTime");

        String tmpCoverUrl = pois_data.optString("pic");
        // When the picture is not accepted by Tools.isHttp and an offline directory is given, the
        // path is joined to it, e.g. "/data/trip/" plus "img/a.jpg" gives "/data/trip/img/a.jpg";
        // otherwise the value is kept as is.
        if (!Tools.isHttp(tmpCoverUrl) && !TextUtils.isEmpty(offlineDirPath)) {
            coverUrl = offlineDirPath + tmpCoverUrl;
        } else {
            coverUrl = tmpCoverUrl;
        }
        String colorStr = pois_data.optString("typeColor");
        // An empty typeColor leaves color at 0; otherwise the hex value gets full alpha, e.g.
        // "33AA55" becomes 0xFF33AA55.
        if (!TextUtils.isEmpty(colorStr)) {
            color = Integer.parseInt(colorStr,16) | 0xff000000;
        }
        ranking = pois_data.optString("ranking");
        route = pois_data.optString("route");
        describle = pois_data.optString("spot");
        trafficDescrible = pois_data.optString("poitraffic");
        localName = pois_data.optString("localName");
        address = pois_data.optString("address");
        localAddress = pois_data.optString("localAddress");
        phone= pois_data.optString("phone");
        routeUrl = pois_data.optString("googleUrl");
        positiveStar = Tools.getInt(pois_data, "positiveStar");
        isHotel = Tools.getBoolean(pois_data, "isHotel");
        hotelStar = Tools.getInt(pois_data, "star");
        price = Tools.getInt(pois_data, "price");
        // get throws JSONException when "traffic" is absent; only a non-empty object produces a
        // JourneyTraffic.
        if (pois_data.get("traffic") instanceof JSONObject) {
            JSONObject tmpJson = pois_data.optJSONObject("traffic");
            if (tmpJson != null && tmpJson.length() > 0) {
                traffic = new JourneyTraffic(tmpJson);
            }
        }
        this.isStart = isStart;
        this.isLast = isLast;
        this.lineId = lineId;
        JSONArray topics =  pois_data.optJSONArray("topics");
        // Topics become a strategy with one RecommendTopicData per entry, named after the stop's
        // Chinese name; with no topics, strategy stays null.
        if (topics != null && topics.length() > 0) {
            strategy = new JourneyDepthStrategy();
            strategy.name = chineseName;
            strategy.items = new RecommendTopicData[topics.length()];
            for (int i = 0; i < topics.length(); i++) {
                strategy.items[i] = new RecommendTopicData(topics.optJSONObject(i));
            }
        }
    }
}
