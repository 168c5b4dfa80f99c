/*
 * Holds one point of interest on a route, parsed from server JSON or restored from a Parcel, with
 * optional traffic details and an optional SpotInfo. The JSON constructor fills the map, display
 * and hotel fields. The no-argument constructor leaves every field at its default;
 * JourneyLine.getPois uses it for synthetic entries and sets their id to one of the two sentinel
 * constants. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.ixrivel.travel.journey.detail;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐地点
 */
public class JourneyPoi implements Parcelable {

    /**
     * Id given to the placeholder hotel that JourneyLine.getPois appends when a route does not end
     * at a hotel.
     */
    public static final int NONE_ARRANGE_HOTEL_ID = -100;
    /**
     * Id given to entries that only wrap a SpotInfo rather than a real place.
     */
    public static final int SPOT_LINE_ID_FLAG = -9999;

    public int id;
    public String lineId;
    public double lat;
    public double lng;
    public String chineseName;
    public String englishName;
    public String coverUrl;
    /** 以英文中文的形式返回 */
    public String ranking;
    public String route;
    public int color;
    public boolean isLast;
    public String routeUrl;
    public int poiType;
    public int positiveStar;//正美值
    public boolean isHotel;
    public int hotelStar;
    public int price;
    public JourneyTraffic traffic;

    /**
     * Never set by the JSON constructor; only synthetic spot entries fill it.
     */
    public SpotInfo spotInfo;

    public JourneyPoi() {

    }

    public JourneyPoi(JSONObject json, String lineId, boolean isLast, String offlinePath) throws JSONException {

        /*
         * "poiId": 98,
         "poiType": 1,
         "lat": 43.639315,
         "lng": -79.381584,
         "cnName": "加拿大国家电视塔",
         "enName": "Canada National Tower",
         "pic": "/data2/image/product/245//20150819173446_3191.jpg",
         "ranking": "世界建筑第9名",
         "route": "Canada National Tower",
         "googleUrl": "Canada National Tower"
         "positiveStar": 10,
         "isHotel": false,
         "star": 0,
         "price": 0,
         */

        id = Tools.getInt(json, "poiId");
        poiType = Tools.getInt(json, "poiType");
        lat = Tools.getDouble(json, "lat");
        lng = Tools.getDouble(json, "lng");
        chineseName = json.optString("cnName");
        englishName = json.optString("enName");
        String tmpCoverUrl = json.optString("pic");
        // Absolute http URLs and empty offline paths keep the pic value unchanged. Otherwise it is
        // joined to the offline directory, e.g. "/files/offline" and "/img/a.jpg" give
        // "/files/offline/img/a.jpg".
        if (Tools.isHttp(tmpCoverUrl) || TextUtils.isEmpty(offlinePath)) {
            coverUrl = tmpCoverUrl;
        } else {
            coverUrl = offlinePath + tmpCoverUrl;
        }
        ranking = json.optString("ranking");
        route = json.optString("route");
        String colorStr = json.optString("typeColor");
        // Without typeColor the color stays 0, which is fully transparent. With it, alpha is
        // forced to FF as in JourneyLine.
        if (!TextUtils.isEmpty(colorStr)){
            color = 0xFF000000 | Integer.parseInt(colorStr, 16);
        }
        routeUrl = json.optString("googleUrl");
        positiveStar = Tools.getInt(json, "positiveStar");
        isHotel = Tools.getBoolean(json, "isHotel");
        hotelStar = Tools.getInt(json, "star");
        price = Tools.getInt(json, "price");
        JSONObject tmpJson = json.optJSONObject("traffic");
        // An absent or empty traffic object leaves traffic null, and the Parcel code then writes
        // and reads a null value.
        if (tmpJson != null && tmpJson.length() > 0){
            traffic = new JourneyTraffic(tmpJson);
        }
        this.isLast = isLast;
        this.lineId = lineId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lineId);
        dest.writeInt(id);
        dest.writeInt(poiType);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(chineseName);
        dest.writeString(englishName);
        dest.writeString(coverUrl);
        dest.writeString(ranking);
        dest.writeString(route);
        dest.writeInt(color);
        dest.writeInt(isLast?1:0);
        dest.writeString(routeUrl);
        dest.writeInt(positiveStar);
        dest.writeInt(isHotel?1:0);
        dest.writeInt(hotelStar);
        dest.writeInt(price);
        // writeParcelable and writeValue both accept null, so synthetic entries without a spot or
        // traffic still round-trip.
        dest.writeParcelable(spotInfo, flags);
        dest.writeValue(traffic);
    }

    public JourneyPoi(Parcel in) {
        lineId = in.readString();
        id = in.readInt();
        poiType = in.readInt();
        lat = in.readDouble();
        lng = in.readDouble();
        chineseName = in.readString();
        englishName = in.readString();
        coverUrl = in.readString();
        ranking = in.readString();
        route = in.readString();
        color = in.readInt();
        isLast = in.readInt() == 1;
        routeUrl = in.readString();
        positiveStar = in.readInt();
        isHotel = in.readInt() == 1;
        hotelStar = in.readInt();
        price = in.readInt();
        spotInfo = in.readParcelable(SpotInfo.class.getClassLoader());
        traffic = (JourneyTraffic) in.readValue(JourneyTraffic.class.getClassLoader());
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
}
