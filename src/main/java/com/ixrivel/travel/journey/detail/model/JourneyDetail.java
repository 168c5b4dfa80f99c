/*
 * Builds a journey from one JSON object. It reads plain fields, an optional designer, the cities,
 * and the days, and it hands each day to JourneyLine together with the journey id and the display
 * flags. It then keeps the first country id, the current and future weather, and the share data.
 * Server times come in seconds and are stored as milliseconds. Missing arrays give empty arrays,
 * never null, so callers can loop over cities and lines without checks.
 */
package com.ixrivel.travel.journey.detail.model;

import android.text.TextUtils;

import com.ixrivel.travel.account.center.journey.MyJourneyItem;
import com.ixrivel.travel.data.Weather;

import elmevan.platform.ShareData;
import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A journey as the journey page shows it, online or from its downloaded package: cover, designer,
 * the cities in order, each day with its POIs, the weather of the first city and the dates and
 * cities of the trip. Relative picture paths of a package are joined to offlineDirPath.
 */
public class JourneyDetail {

    /**
     * Each JourneyLine also receives this id.
     */
    public final String id;
    public final String title;
    public final String coverUrl;
    public final String describle;
    public final int days;
    public final int pois;
    public final JourneyDesiger designer;
    public final City[] cities;
    public final JourneyLine[] lines;
    /**
     * This flag is read before "lineDays" because every JourneyLine is given it.
     */
    public final boolean isMultiCountry;
    public final int countryId;
    public final String countryName;
    public final String language;
    public final String mapUrl;
    public final Weather currentWeather;
    public final List<Weather> futureWeather = new ArrayList<Weather>();
    /** The server time of the weather, in milliseconds. */
    public final long timestamp;
    /** Milliseconds; 0 when not set. */
    public long startDate;
    public String startCityId;
    public String backCityId;
    /**
     * Stays null when the JSON has no "share" object.
     */
    public ShareData share;
    public boolean isFavorite;
    public boolean isAllowOrder;
    public boolean isShowPrice;
    public int totalPrice;

    /**
     * One city of the journey, with the colour its days are drawn in.
     */
    public class City {
        public final int cityId;
        public final String chineseName;
        public final String coverUrl;
        public final int color;
        public final int stayDays;

        City(JSONObject json, String offlineDirPath) throws JSONException {
            cityId = Tools.getInt(json, "placeId");
            chineseName = json.optString("placeName");
            String url = json.optString("pic");
            coverUrl = !Tools.isHttp(url) && !TextUtils.isEmpty(offlineDirPath) ? offlineDirPath + url : url;
            // No colour gives opaque black; eight digits are parsed as long before the int cast.
            String colorText = json.optString("color");
            // The alpha byte is always forced to ff. For example, "80ff8800" becomes 0xffff8800,
            // the same colour as "ff8800". Text that is not hex throws NumberFormatException out
            // of the constructor.
            color = TextUtils.isEmpty(colorText) ? 0xff000000 : (int) Long.parseLong(colorText, 16) | 0xff000000;
            stayDays = Tools.getInt(json, "days");
        }
    }

    /**
     * When offlineDirPath is null or empty, picture paths are kept as given. isOfflineMode,
     * showSpotView and picSuffix are passed unchanged to every day.
     */
    public JourneyDetail(JSONObject json, String offlineDirPath, boolean isOfflineMode, boolean showSpotView, String picSuffix)
            throws JSONException {
        id = json.optString("id");
        title = json.optString("title");
        String url = json.optString("linePic");
        // When Tools.isHttp rejects the path and a directory is given, the two are joined. For
        // example, "img/a.jpg" with "/sd/j/" becomes "/sd/j/img/a.jpg".
        coverUrl = !Tools.isHttp(url) && !TextUtils.isEmpty(offlineDirPath) ? offlineDirPath + url : url;
        describle = json.optString("productOverview");
        days = Tools.getInt(json, "days");
        pois = Tools.getInt(json, "poiNums");
        JSONObject node = json.optJSONObject("memberInfo");
        designer = node == null ? null : new JourneyDesiger(node, offlineDirPath);
        isMultiCountry = Tools.getBoolean(json, "isMulti");

        JSONArray array = json.optJSONArray("cityLine");
        // A missing array gives a length of 0, so the array is empty rather than null.
        int length = array == null ? 0 : array.length();
        cities = new City[length];
        for (int i = 0; i < length; i++) {
            cities[i] = new City(array.getJSONObject(i), offlineDirPath);
        }
        array = json.optJSONArray("lineDays");
        length = array == null ? 0 : array.length();
        lines = new JourneyLine[length];
        for (int i = 0; i < length; i++) {
            lines[i] = new JourneyLine(array.getJSONObject(i), id, offlineDirPath, isOfflineMode, showSpotView, isMultiCountry, picSuffix);
        }

        array = json.optJSONArray("countryIds");
        // Only the first entry is kept, parsed from its string form. The value is 0 when the array
        // is absent or empty.
        countryId = array == null || array.length() == 0 ? 0 : Integer.parseInt(array.getString(0));
        countryName = json.optString("countryName");
        language = json.optString("language");
        mapUrl = json.optString("mapUrl");
        node = json.optJSONObject("weather");
        // With no "weather" object, or no "current" inside it, this is null. When "weather" is
        // absent, futureWeather also stays empty.
        currentWeather = node == null || node.optJSONObject("current") == null ? null : new Weather(node.getJSONObject("current"));
        array = node == null ? null : node.optJSONArray("future");
        length = array == null ? 0 : array.length();
        for (int i = 0; i < length; i++) {
            futureWeather.add(new Weather(array.getJSONObject(i)));
        }
        // Seconds are turned into milliseconds with long arithmetic, so large times do not
        // overflow an int. For example, 1500000000 becomes 1500000000000.
        timestamp = Tools.getLong(json, "timestamp") * 1000L;
        startDate = Tools.getLong(json, "departureTime") * 1000L;
        startCityId = json.optString("departureCityId");
        backCityId = json.optString("backCityId");
        node = json.optJSONObject("share");
        if (node != null) {
            share = new ShareData();
            share.title = node.optString("title");
            share.url = node.optString("url");
            share.content = node.optString("desc");
            share.imageUrl = node.optString("pic");
        }
        isFavorite = Tools.getBoolean(json, "isFavorite");
        isAllowOrder = Tools.getBoolean(json, "isRecommendGoods");
        isShowPrice = Tools.getBoolean(json, "showPrice");
        totalPrice = Tools.getInt(json, "totalPrice");
    }

    /**
     * The journey as the list of downloaded journeys keeps it.
     */
    public MyJourneyItem getMyJourneyData() {
        // countryId is reduced to a flag: 1 when positive, otherwise 0. The number of cities is
        // passed as a count. A startDate of 0 gives the Date of the epoch.
        return new MyJourneyItem(id, title, coverUrl, countryId > 0 ? 1 : 0, cities.length, pois, new Date(startDate), startCityId, backCityId);
    }
}
