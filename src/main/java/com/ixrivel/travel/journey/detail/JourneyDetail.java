/*
 * Holds one journey's details, built either from a server JSON object or from a Parcel. Small
 * inner classes cover the designer, the route cities and activity links, while day lines and spot
 * entries are parsed by JourneyLine and SpotInfo. In the JSON constructor, relative image paths
 * for the cover and the designer avatar get offlineDirPath put in front. Optional blocks such as
 * the designer, share, super-journey settings and book tips leave their fields at defaults when
 * absent. writeToParcel and the Parcel constructor form one sequential format, with arrays
 * prefixed by their length, so a change must be made to both together.
 */
package com.ixrivel.travel.journey.detail;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrivel.travel.account.center.journey.MyJourneyItem;
import com.ixrivel.user.UserProfile;

import elmevan.platform.ShareData;
import elmevan.util.Tools;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyDetail implements Parcelable {

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<JourneyDetail> CREATOR = new Parcelable.Creator<JourneyDetail>() {

        public JourneyDetail createFromParcel(Parcel in) {
            return new JourneyDetail(in);
        }

        public JourneyDetail[] newArray(int size) {
            return new JourneyDetail[size];
        }
    };

    public final String id;

    public String productId;

    public final String title;

    public final String coverUrl;

    public final String describle;

    public final int days;

    public final int pois;

    public boolean isFavorite;

    public boolean isRecommend;

    public boolean isAllowOrder;

    public boolean isShowPrice;

    public boolean isJourneyProduct;
    
    public boolean isWantGo;

    public int totalPrice;

    public final int countryCount;

    public Designer designer;

    public ShareData share;

    public String[] orderTips;

    /**
     * The four fields are written in the same order that the outer writeToParcel uses for its
     * placeholder values when designer is null, so any change here must be made there too.
     */
    public class Designer {

        public int id;

        public String nickname;

        public String avatarUrl;

        public int role;

        protected void writeToParcel(Parcel out) {
            out.writeInt(id);
            out.writeString(nickname);
            out.writeString(avatarUrl);
            out.writeInt(role);
        }

        protected Designer(Parcel in) {
            id = in.readInt();
            nickname = in.readString();
            avatarUrl = in.readString();
            role = in.readInt();
        }

        /**
         * role is converted from its JSON text by UserProfile.json2role. A URL that Tools.isHttp
         * rejects is joined to a non-empty offlineDirPath by plain concatenation: "a.jpg" with
         * "/data/off/" gives "/data/off/a.jpg", and no separator is added between them.
         */
        protected Designer(JSONObject jsonObject, String offlineDirPath) throws JSONException {
            id = Tools.getInt(jsonObject, "memberId");
            nickname = jsonObject.optString("nickName");
            role = UserProfile.json2role(jsonObject.optString("role"));
            String url = jsonObject.optString("avatar");
            if (!Tools.isHttp(url) && !TextUtils.isEmpty(offlineDirPath)) {
                avatarUrl = offlineDirPath + url;
            } else {
                avatarUrl = url;
            }
        }

    }

    /**
     * One stop on the journey's city route, one for each element of the cityLine array.
     */
    public class City {

        public final int cityId;

        public final String chineseName;

        public final String coverUrl;

        public final String describle;

        public final int color;

        public final int stayDays;

        public City(JSONObject jsonObject) throws JSONException {
            cityId = Tools.getInt(jsonObject, "placeId");
            chineseName = jsonObject.optString("placeName");
            coverUrl = jsonObject.optString("pic");
            describle = jsonObject.optString("desc");
            // The JSON colour is hex without alpha; the alpha is forced to opaque, so "ff8800"
            // becomes 0xffff8800. An empty value gives opaque black, and a non-hex value throws
            // NumberFormatException. An eight-digit value is parsed as long before the int cast.
            String colorText = jsonObject.optString("color");
            color = TextUtils.isEmpty(colorText) ? 0xff000000 : (int) Long.parseLong(colorText, 16) | 0xff000000;
            stayDays = Tools.getInt(jsonObject, "days");
        }

        /**
         * Writes the six values in the order the Parcel constructor reads them; the outer class
         * writes cities inline after a count, not as Parcelables.
         */
        public void writeToParcel(Parcel out) {
            out.writeInt(cityId);
            out.writeString(chineseName);
            out.writeString(coverUrl);
            out.writeString(describle);
            out.writeInt(color);
            out.writeInt(stayDays);
        }

        protected City(Parcel in) {
            cityId = in.readInt();
            chineseName = in.readString();
            coverUrl = in.readString();
            describle = in.readString();
            color = in.readInt();
            stayDays = in.readInt();
        }

    }

    public final City[] cities;

    public final JourneyLine[] lines;

    public JourneyActivityBean[] activity;

    public long startDate;

    public String startCityId;
    public String backCityId;
    
    /**
     * A title and link pair; optString returns an empty string for a missing key, so neither field
     * is null after JSON parsing.
     */
    public class JourneyActivityBean{
        public String title;
        public String url;
        
        public JourneyActivityBean(JSONObject jsonObject) throws JSONException {
            title = jsonObject.optString("title");
            url = jsonObject.optString("url");
        }
        
        public void writeToParcel(Parcel out) {
            out.writeString(title);
            out.writeString(url);
        }
        
        protected JourneyActivityBean(Parcel in) {
            title = in.readString();
            url = in.readString();
        }
    }

    public String productTitle;
    
    public SpotInfo[] spotinfos;

    /**
     * mIsRequestSpotInfos decides whether spotInfoList is parsed at all, and it is also passed on
     * to each JourneyLine. Missing arrays give zero-length cities, lines and activity arrays
     * rather than null.
     */
    public JourneyDetail(JSONObject jsonObject, String offlineDirPath, boolean mIsRequestSpotInfos) throws JSONException {
        id = jsonObject.optString("id");
        title = jsonObject.optString("title");
        String url = jsonObject.optString("linePic");
        // Tools.isHttp decides whether linePic is used as it is; any other value is treated as
        // relative and prefixed with a non-empty offlineDirPath, so "img/c.jpg" becomes
        // offlineDirPath + "img/c.jpg".
        if (!Tools.isHttp(url) && !TextUtils.isEmpty(offlineDirPath)) {
            coverUrl = offlineDirPath + url;
        } else {
            coverUrl = url;
        }
        describle = jsonObject.optString("productOverview");
        days = Tools.getInt(jsonObject, "days");
        pois = Tools.getInt(jsonObject, "poiNums");
        isFavorite = Tools.getBoolean(jsonObject, "isFavorite");
        isRecommend = Tools.getBoolean(jsonObject, "mostbeautiful");
        isAllowOrder = Tools.getBoolean(jsonObject, "isRecommendGoods");
        isShowPrice = Tools.getBoolean(jsonObject, "showPrice");
        isWantGo = Tools.getBoolean(jsonObject, "isWantGo");

        totalPrice = Tools.getInt(jsonObject, "totalPrice");
        JSONObject designerJSon = jsonObject.optJSONObject("memberInfo");

        if (designerJSon != null) {
            designer = new Designer(designerJSon, offlineDirPath);
        }

        JSONArray countryJSonArray = jsonObject.optJSONArray("countryIds");

        // Only the number of country ids is kept, and it is 0 when the key is absent.
        countryCount = countryJSonArray == null ? 0 : countryJSonArray.length();

        // isJourneyProduct and productId come only from this nested object; without it they stay
        // false and null.
        JSONObject configurationJSon = jsonObject.optJSONObject("isSuperjourney");
        if (configurationJSon != null) {
            isJourneyProduct = Tools.getBoolean(configurationJSon, "boolSuperjourney");
            productId = configurationJSon.optString("superjourneyId");
        }
        JSONObject share = jsonObject.optJSONObject("share");
        if (share != null) {
            this.share = new ShareData();
            this.share.title = share.optString("title");
            this.share.url = share.optString("url");
            this.share.content = share.optString("desc");
            this.share.imageUrl = share.optString("pic");
        }
        JSONArray cityLine = jsonObject.optJSONArray("cityLine");

        int length = cityLine == null ? 0 : cityLine.length();

        cities = new City[length];

        for (int i = 0; i < length; i++) {
            // getJSONObject throws JSONException when an element is not an object, which ends the
            // whole constructor.
            cities[i] = new City(cityLine.getJSONObject(i));
        }

        // Read once here and passed to every JourneyLine.
        boolean isMult = Tools.getBoolean(jsonObject, "isMulti");

        JSONArray lineDaysJSonArray = jsonObject.optJSONArray("lineDays");

        int mLength = lineDaysJSonArray == null ? 0 : lineDaysJSonArray.length();
        lines = new JourneyLine[mLength];

        for (int i = 0; i < mLength; i++) {
            lines[i] = new JourneyLine(lineDaysJSonArray.getJSONObject(i), id, offlineDirPath, mIsRequestSpotInfos, isMult);
        }
        
        JSONArray activityJsonArray = jsonObject.optJSONArray("activity");
        
        mLength = activityJsonArray == null ? 0 : activityJsonArray.length();
        
        activity = new JourneyActivityBean[mLength];
        
        for (int i = 0; i < mLength; i++) {
            activity[i] = new JourneyActivityBean(activityJsonArray.getJSONObject(i));
        }
        
        // departureTime is in seconds; multiplying by 1000 gives milliseconds, for example 1500
        // becomes 1500000.
        startDate = Tools.getLong(jsonObject, "departureTime") * 1000;
        startCityId = jsonObject.optString("departureCityId");
        backCityId = jsonObject.optString("backCityId");

        JSONArray spotAry = jsonObject.optJSONArray("spotInfoList");
        mLength = spotAry == null ? 0 : spotAry.length();
        // When spot infos are not requested, spotinfos stays null; after a Parcel round trip it
        // comes back as an empty array, because the writer stores a count of 0.
        if (mIsRequestSpotInfos) {
            spotinfos = new SpotInfo[mLength];
            for (int i = 0; i < mLength; i++) {
                spotinfos[i] = new SpotInfo(spotAry.optJSONObject(i), offlineDirPath, null);
            }
        }
        
        JSONObject bookTipJObj = jsonObject.optJSONObject("bookTips");
        String bookTipTile = null;
        String bookTipDesc = null;
        if(bookTipJObj != null){
            bookTipTile = bookTipJObj.optString("title");
            bookTipDesc = bookTipJObj.optString("desc");
            
        }   
        // orderTips is set only when both title and desc are non-empty, as the two-element array
        // [title, desc]; otherwise it stays null and is read back from a Parcel as an empty array.
        if (!TextUtils.isEmpty(bookTipTile) && !TextUtils.isEmpty(bookTipDesc)) {
            orderTips = new String[2];
            orderTips[0] = bookTipTile;
            orderTips[1] = bookTipDesc;
        }
        
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(productId);
        out.writeString(title);
        out.writeString(coverUrl);
        out.writeString(describle);
        out.writeInt(countryCount);

        out.writeInt(days);
        out.writeInt(pois);

        // Booleans are stored as the ints 1 or 0; the reader treats only 1 as true.
        out.writeInt(isFavorite ? 1 : 0);
        out.writeInt(isRecommend ? 1 : 0);
        out.writeInt(isAllowOrder ? 1 : 0);
        out.writeInt(isShowPrice ? 1 : 0);
        out.writeInt(isWantGo ? 1 : 0);
        out.writeInt(isJourneyProduct ? 1 : 0);
        out.writeInt(totalPrice);

        // Designer fields are written inline with no presence marker; a missing designer is
        // written as default values. The Parcel constructor always reads a Designer back.
        if (designer != null) {
            designer.writeToParcel(out);
        } else {
            out.writeInt(0);
            out.writeString(null);
            out.writeString(null);
            out.writeInt(0);
        }
        // writeParcelable also records a null share, so readParcelable gives null back for it.
        out.writeParcelable(share, flags);

        out.writeString(productTitle);
        // Each collection is preceded by its count, with null written as 0, so the reader always
        // builds an array, which is empty when nothing was stored.
        out.writeInt(cities == null ? 0 : cities.length);

        if (cities != null) {
            for (City city : cities) {
                city.writeToParcel(out);
            }
        }

        out.writeInt(lines == null ? 0 : lines.length);

        if (lines != null) {
            for (JourneyLine line : lines) {
                // Lines and spot infos are written as Parcelables, unlike cities and activities,
                // which are written inline through their own writeToParcel.
                out.writeParcelable(line, flags);
            }
        }
        out.writeInt(activity == null ? 0 : activity.length);
        
        if (activity != null) {
            for (JourneyActivityBean mActivityBean : activity) {
                mActivityBean.writeToParcel(out);
            }
        }
        
        out.writeLong(startDate);
        out.writeString(startCityId);
        out.writeString(backCityId);
        
        out.writeInt(spotinfos == null ? 0 : spotinfos.length);
        
        if (spotinfos != null) {
            for (SpotInfo soptinfo : spotinfos) {
                out.writeParcelable(soptinfo, flags);
            }
        }

        out.writeInt(orderTips == null ? 0 : orderTips.length);
        
        if (orderTips != null) {
            for (String btip : orderTips) {
                out.writeString(btip);
            }
        }
        
    }

    protected JourneyDetail(Parcel in) {
        id = in.readString();
        productId = in.readString();
        title = in.readString();
        coverUrl = in.readString();
        describle = in.readString();
        countryCount = in.readInt();

        days = in.readInt();
        pois = in.readInt();

        isFavorite = in.readInt() == 1;
        isRecommend = in.readInt() == 1;
        isAllowOrder = in.readInt() == 1;
        isShowPrice = in.readInt() == 1;
        isWantGo = in.readInt() == 1;
        isJourneyProduct = in.readInt() == 1;
        totalPrice = in.readInt();

        // Always creates a Designer, so a detail that had none before parceling comes back with id
        // 0, null strings and role 0.
        designer = new Designer(in);
        // The class loader lets readParcelable find the app's own classes; JourneyLine and
        // SpotInfo below are read the same way.
        share = in.readParcelable(ShareData.class.getClassLoader());
        productTitle = in.readString();
        int length = in.readInt();

        cities = new City[length];

        for (int i = 0; i < length; i++) {
            cities[i] = new City(in);
        }

        length = in.readInt();

        lines = new JourneyLine[length];

        for (int i = 0; i < length; i++) {
            lines[i] = in.readParcelable(JourneyLine.class.getClassLoader());
        }

        length = in.readInt();

        activity = new JourneyActivityBean[length];

        for (int i = 0; i < length; i++) {
            activity[i] = new JourneyActivityBean(in);
        }
        
        startDate = in.readLong();
        startCityId = in.readString();
        backCityId = in.readString();

        length = in.readInt();
        spotinfos = new SpotInfo[length];

        for (int i = 0; i < length; i++) {
            spotinfos[i] = in.readParcelable(SpotInfo.class.getClassLoader());
        }

        length = in.readInt();
        orderTips = new String[length];
        for (int i = 0; i < length; i++) {
            orderTips[i] = in.readString();
        }
        
    }

    /**
     * Writes only the current favourite flag into the given JSON object, as the string "1" or "0",
     * under the key the JSON constructor reads.
     */
    public static void update(JSONObject object, JourneyDetail journeyDetail) throws JSONException {
        object.put("isFavorite", journeyDetail.isFavorite ? "1" : "0");
    }
    
    /**
     * Builds the summary item; the city count is the length of the cities array, and the date
     * wraps startDate in milliseconds.
     */
    public MyJourneyItem getMyJourneyData() {
        return new MyJourneyItem(id, title, coverUrl, countryCount, cities == null ? 0 : cities.length, pois, new Date(startDate), startCityId, backCityId);
    }
    
    
}
