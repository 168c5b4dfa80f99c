/*
 * Builds the model behind a destination detail page from a JSON object and carries it between
 * Android components as a Parcelable. The JSON constructor reads names and cover image, menu
 * entries (know-before-you-go, guides, POI and product types, tips), an ordered list of section
 * groups, a timestamp and weather. The Parcel constructor and writeToParcel move the same fields
 * through a Parcel in one fixed order. Which sections appear, and in what order, depends on
 * whether cityId is zero, which the code treats as a country page rather than a city page.
 */
package com.ixrivel.travel.destination.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.data.Weather;

import elmevan.platform.ShareData;
import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DestinationData implements Parcelable {

    public int countryId;
    public int cityId;

    public String tehuiId;
    public int tehuiTripType;

    public String chineseName;
    public String englishName;
    public String coverUrl;
    public int picNum;
    protected String authorName;
    protected String topxTitle;
    protected String topxUrl;
    /**
     * Left null by the JSON constructor when poiTypes is absent or empty; after a Parcel round
     * trip it is a zero-length array instead, because the reader always allocates from the written
     * count.
     */
    public MenuItemData[] poiTypes;
    /**
     * 目的地页面下的各个分类列表。
     */
    public final ArrayList<DestinationGroupData> items = new ArrayList<DestinationGroupData>();
    /**
     * Set to 1000 times timeInfo.timestamp, so 1500 becomes 1500000; stays 0 when timeInfo or its
     * timestamp key is missing.
     */
    public long timestamp;
    public String language;
    public Weather currentWeather;
    public final List<Weather> futureWeather = new ArrayList<Weather>();

    public ShareData share;
    /**
     * general and visa are the first and second entries of knowDest.list; visa stays null when
     * that list has one entry, and both stay null when it is empty or absent.
     */
    public MenuItemData general;
    public MenuItemData visa;
    public MenuItemData productTypes[];
    /**
     * Like poiTypes, null after JSON parsing when guide.list is empty or missing, but a
     * zero-length array after unparcelling.
     */
    protected MenuItemData guides[];
    /**
     * 城市里面的travel tips info list,
     */
    public ArrayList<MenuItemData> tips = new ArrayList<MenuItemData>();

    /**
     * Steps run in a fixed order because later ones read fields set earlier: isCountry needs
     * cityId and currentWeather copies timestamp. A JSONException thrown by a nested constructor
     * or by the nextFewDays loop propagates and no instance is produced.
     */
    public DestinationData(JSONObject dataObject) throws JSONException {
        //基本数据
        countryId = Tools.getInt(dataObject, "countryId");
        cityId = Tools.getInt(dataObject, "cityId");
        // optString returns an empty string for an absent key, so these String fields are non-null
        // after JSON parsing.
        tehuiId = dataObject.optString("jumptehui");
        tehuiTripType = Tools.getInt(dataObject, "tripType");
        chineseName = dataObject.optString("cnName");
        englishName = dataObject.optString("enName");
        coverUrl = dataObject.optString("picture");
        picNum = Tools.getInt(dataObject, "picNum");
        authorName = dataObject.optString("picOwner");
        // topx is optional; topxTitle and topxUrl stay null when it is missing.
        JSONObject topObject = dataObject.optJSONObject("topx");
        if (topObject != null) {
            topxTitle = topObject.optString("title");
            topxUrl = topObject.optString("picture");
        }

        // Whatever optJSONObject returns is passed on, including null when there is no share key.
        share = new ShareData(dataObject.optJSONObject("share"));
        //knowDest：general和visa
        JSONObject jsonNode = dataObject.optJSONObject("knowDest");
        if (jsonNode != null) {
            JSONArray items = jsonNode.optJSONArray("list");
            if (items != null && items.length() > 0) {
                general = new MenuItemData(items.optJSONObject(0));
                if (items.length() >= 2) {
                    visa = new MenuItemData(items.optJSONObject(1));
                }
            }
        }
        //Travel tips guide
        jsonNode = dataObject.optJSONObject("guide");
        if (jsonNode != null) {
            final JSONArray itemArray = jsonNode.optJSONArray("list");
            if (itemArray != null && itemArray.length() > 0) {
                final int length = itemArray.length();
                guides = new MenuItemData[length];
                for (int i = 0; i < length; i++) {
                    guides[i] = new MenuItemData(itemArray.optJSONObject(i));
                }
            }
        }
        //poi
        JSONArray items = dataObject.optJSONArray("poiTypes");
        if (items != null && items.length() > 0) {
            int length = items.length();
            poiTypes = new MenuItemData[length];
            for (int i = 0; i < length; i++) {
                poiTypes[i] = new MenuItemData(items.optJSONObject(i));
            }
        }
        //productTypes 目的地产品分类
        items = dataObject.optJSONArray("productTypes");
        if (items != null && items.length() > 0) {
            int length = items.length();
            productTypes = new MenuItemData[length];
            for (int i = 0; i < length; i++) {
                productTypes[i] = new MenuItemData(items.optJSONObject(i));
            }
        }
        //Travel tips
        tips.clear();
        jsonNode = dataObject.optJSONObject("tips");
        if (jsonNode != null) {
            items = jsonNode.optJSONArray("list");
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    tips.add(new MenuItemData(items.optJSONObject(i)));
                }
            }
        }

        //解析下面多个分类列表
        jsonNode = dataObject.optJSONObject(DestinationType.HOT_CITY.key());
        if (jsonNode != null && (items = jsonNode.optJSONArray("list")) != null && items.length() > 0) {
            DestinationGroupData hostCityData = new DestinationGroupData(jsonNode, DestinationType.HOT_CITY, countryId);
            this.items.add(hostCityData);
        }
        // A zero cityId marks a country page; it relaxes the LINE check and decides whether
        // PRODUCT goes before or after SHINE.
        boolean isCountry = (cityId == 0);
        jsonNode = dataObject.optJSONObject(DestinationType.JOURNEY_PRODUCT.key());
        if (jsonNode != null && (items = jsonNode.optJSONArray("list")) != null && items.length() > 0) {
            DestinationGroupData journeyProductData = new DestinationGroupData(jsonNode, DestinationType.JOURNEY_PRODUCT, countryId);
            this.items.add(journeyProductData);
        }

        jsonNode = dataObject.optJSONObject(DestinationType.LINE.key());
        if (jsonNode != null) {
            // On a country page the LINE group is added whenever the node exists, even with an
            // empty or missing list, so that group can hold no entries.
            if (isCountry) {
                //国家页面里面的线路
                DestinationGroupData routeData = new DestinationGroupData(jsonNode, DestinationType.LINE, countryId);
                this.items.add(routeData);
            } else {
                items = jsonNode.optJSONArray("list");
                if (items != null && items.length() > 0) {
                    DestinationGroupData routeData = new DestinationGroupData(jsonNode, DestinationType.LINE, countryId);
                    this.items.add(routeData);
                }
            }
        }
        //主题
        jsonNode = dataObject.optJSONObject(DestinationType.TOPIC.key());
        if (jsonNode != null && (items = jsonNode.optJSONArray("list")) != null && items.length() > 0) {
            DestinationGroupData topicData = new DestinationGroupData(jsonNode, DestinationType.TOPIC, countryId);
            this.items.add(topicData);
        }
        //国家页面的产品推荐
        if (isCountry) {
            jsonNode = dataObject.optJSONObject(DestinationType.PRODUCT.key());
            if (jsonNode != null && (items = jsonNode.optJSONArray("list")) != null && items.length() > 0) {
                DestinationGroupData productData = new DestinationGroupData(jsonNode, DestinationType.PRODUCT, countryId);
                this.items.add(productData);
            }
        }
        jsonNode = dataObject.optJSONObject(DestinationType.SHINE.key());
        if (jsonNode != null && (items = jsonNode.optJSONArray("list")) != null && items.length() > 0) {
            DestinationGroupData shineData = new DestinationGroupData(jsonNode, DestinationType.SHINE, countryId);
            this.items.add(shineData);
        }
        //城市页面的产品推荐
        if (!isCountry) {
            jsonNode = dataObject.optJSONObject(DestinationType.PRODUCT.key());
            if (jsonNode != null && (items = jsonNode.optJSONArray("list")) != null && items.length() > 0) {
                DestinationGroupData productData = new DestinationGroupData(jsonNode, DestinationType.PRODUCT, countryId);
                this.items.add(productData);
            }
        }
        language = dataObject.optString("language");
        jsonNode = dataObject.optJSONObject("timeInfo");
        if (jsonNode != null && jsonNode.has("timestamp")) {
            // Must run before weatherInfo is parsed, since currentWeather copies this value. The
            // 1000L literal makes the multiplication long arithmetic, so a large value does not
            // overflow int.
            timestamp = 1000L * Tools.getLong(jsonNode, "timestamp");
        }
        //当前的weather
        jsonNode = dataObject.optJSONObject("weatherInfo");
        if (jsonNode != null) {
            // currentWeather stays null when weatherInfo is absent.
            currentWeather = new Weather();
            currentWeather.temperature = jsonNode.optString("temp");
            currentWeather.code = Tools.getInt(jsonNode, "iconCode");
            currentWeather.dayTxt = jsonNode.optString("weather");
            currentWeather.timestamp = timestamp;
            // These weather tips are appended to the same tips list, after the entries from
            // tips.list.
            final JSONArray itemArray = jsonNode.optJSONArray("tips");
            if (itemArray != null && itemArray.length() > 0) {
                final int length = itemArray.length();
                for (int i = 0; i < length; i++) {
                    tips.add(new MenuItemData(itemArray.optJSONObject(i)));
                }
            }
        }
        // A missing array leaves futureWeather empty; getJSONObject throws JSONException if an
        // entry is not an object, which aborts the whole constructor.
        JSONArray array = dataObject.optJSONArray("nextFewDays");
        int size = array == null ? 0 : array.length();
        for (int i = 0; i < size; i++) {
            JSONObject itemObject = array.getJSONObject(i);
            Weather futureWeatherItem = new Weather(itemObject);
            futureWeather.add(futureWeatherItem);
        }
    }

    public static final int FLAG_MAX = 3;

    /**
     * Parcel uses this to rebuild instances through the Parcel constructor and to size arrays of
     * them.
     */
    public static final Creator<DestinationData> CREATOR = new Creator<DestinationData>() {

        @Override
        public DestinationData[] newArray(final int size) {
            return new DestinationData[size];
        }

        @Override
        public DestinationData createFromParcel(final Parcel source) {
            return new DestinationData(source);
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes; moving or adding a field on one side only
     * shifts every later value. Each array is preceded by a count, so poiTypes, guides and
     * productTypes always come back non-null.
     */
    public DestinationData(final Parcel parcel) {
        countryId = parcel.readInt();
        cityId = parcel.readInt();
        tehuiId = parcel.readString();
        tehuiTripType = parcel.readInt();
        chineseName = parcel.readString();
        englishName = parcel.readString();
        coverUrl = parcel.readString();
        picNum = parcel.readInt();
        authorName = parcel.readString();
        topxTitle = parcel.readString();
        topxUrl = parcel.readString();
        // Nested parcelables need a class loader that can see their classes; null values written
        // by writeParcelable come back as null here.
        general = parcel.readParcelable(MenuItemData.class.getClassLoader());
        visa = parcel.readParcelable(MenuItemData.class.getClassLoader());
        share = parcel.readParcelable(ShareData.class.getClassLoader());
        int length = parcel.readInt();
        poiTypes = new MenuItemData[length];
        for (int i = 0; i < length; i++) {
            poiTypes[i] = parcel.readParcelable(MenuItemData.class.getClassLoader());
        }
        length = parcel.readInt();
        guides = new MenuItemData[length];
        for (int i = 0; i < length; i++) {
            guides[i] = parcel.readParcelable(MenuItemData.class.getClassLoader());
        }
        length = parcel.readInt();
        tips.clear();
        for (int i = 0; i < length; i++) {
            tips.add(parcel.<MenuItemData>readParcelable(MenuItemData.class.getClassLoader()));
        }
        length = parcel.readInt();
        items.clear();
        for (int i = 0; i < length; i++) {
            items.add(parcel.<DestinationGroupData>readParcelable(DestinationGroupData.class.getClassLoader()));
        }
        length = parcel.readInt();
        productTypes = new MenuItemData[length];
        for (int i = 0; i < length; i++) {
            productTypes[i] = parcel.readParcelable(MenuItemData.class.getClassLoader());
        }
        language = parcel.readString();
        timestamp = parcel.readLong();
        currentWeather = parcel.readParcelable(Weather.class.getClassLoader());
        length = parcel.readInt();
        futureWeather.clear();
        for (int i = 0; i < length; i++) {
            futureWeather.add(parcel.<Weather>readParcelable(Weather.class.getClassLoader()));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each array or list is written as a count followed by its elements; a null array writes count
     * 0, which the reader turns into an empty array.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(countryId);
        dest.writeInt(cityId);
        dest.writeString(tehuiId);
        dest.writeInt(tehuiTripType);
        dest.writeString(chineseName);
        dest.writeString(englishName);
        dest.writeString(coverUrl);
        dest.writeInt(picNum);
        dest.writeString(authorName);
        dest.writeString(topxTitle);
        dest.writeString(topxUrl);
        dest.writeParcelable(general, flags);
        dest.writeParcelable(visa, flags);
        dest.writeParcelable(share, flags);
        dest.writeInt(poiTypes == null ? 0 : poiTypes.length);
        if (poiTypes != null) {
            for (MenuItemData i : poiTypes) {
                dest.writeParcelable(i, flags);
            }
        }
        dest.writeInt(guides == null ? 0 : guides.length);
        if (guides != null) {
            for (MenuItemData i : guides) {
                dest.writeParcelable(i, flags);
            }
        }
        dest.writeInt(tips == null ? 0 : tips.size());
        if (tips != null) {
            for (MenuItemData i : tips) {
                dest.writeParcelable(i, flags);
            }
        }
        dest.writeInt(items.size());
        if (items != null) {
            for (DestinationGroupData i : items) {
                dest.writeParcelable(i, flags);
            }
        }
        dest.writeInt(productTypes == null ? 0 : productTypes.length);
        if (productTypes != null) {
            for (MenuItemData i : productTypes) {
                dest.writeParcelable(i, flags);
            }
        }
        dest.writeString(language);
        dest.writeLong(timestamp);
        // writeParcelable accepts null, so a page without weatherInfo round-trips with
        // currentWeather still null.
        dest.writeParcelable(currentWeather, flags);
        dest.writeInt(futureWeather.size());
        for (int i = 0; i < futureWeather.size(); i++) {
            dest.writeParcelable(futureWeather.get(i), flags);
        }
    }

}
