/*
 * Models a travel guide entry that is built from a server JSON object or rebuilt from an Android
 * Parcel, with nested City, Line, Designer, Product and GeneralDescrible records held in arrays.
 * The JSON constructor maps server keys to fields and gives each array a length of zero when its
 * key is missing. writeToParcel writes the scalars first and then each array as a length followed
 * by its items, and the Parcel constructor reads them back in exactly that order. The nested inner
 * classes serialize themselves through their own writeToParcel methods and Parcel constructors, so
 * any change to a field list must be made on both sides. update copies the mutable favorite, like
 * and like-count state back into a JSON object.
 */
package com.ixrivel.travel.data;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.platform.ShareData;
import elmevan.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 攻略
 */
public class Journey implements Parcelable {

    /**
     * On the JSON path these are read with optString, so a missing key yields an empty string
     * rather than null; the same holds for title and spot.
     */
    protected final String id;
    protected final String title;
    protected final String spot;
    /**
     * Null when the JSON has no "share" object; writeParcelable and readParcelable carry that null
     * through the Parcel round trip.
     */
    protected ShareData share;
    protected final int minPrice;
    protected final int maxPrice;
    protected final int days;
    protected final int nights;
    protected final int pois;
    /**
     * favorite, like and likeCount have setters and are exactly the three values that update
     * writes back to JSON.
     */
    protected boolean favorite;
    protected boolean like;
    protected int likeCount;
    protected boolean tehuiPush;
    /**
     * Null when the JSON has no "memberId" object.
     */
    protected Designer designer;
    /**
     * Each array is non-null after either constructor, though it may be empty, because
     * writeToParcel reads .length without a null check.
     */
    protected final String[] with;
    protected final String[] places;
    /**
     * The elements are inner Journey.City instances, and each needs an enclosing Journey, which
     * the constructors supply implicitly through this.
     */
    protected final City[] cities;
    /**
     * Inside this class the name Line resolves to the nested Journey.Line, not to the top-level
     * com.ixrivel.travel.data.Line.
     */
    protected final Line[] lines;
    protected String[] tags;
    protected Product[] products;
    protected GeneralDescrible[] generals;

    /**
     * Nothing written here holds file descriptors, so no special-content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the wire format. The Parcel constructor reads the same fields in the same
     * sequence, so adding, removing or reordering a write without the matching read shifts every
     * later value. Booleans go out as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(spot);
        dest.writeParcelable(share, flags);
        dest.writeInt(minPrice);
        dest.writeInt(maxPrice);
        dest.writeInt(days);
        dest.writeInt(nights);
        dest.writeInt(pois);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeInt(like ? 1 : 0);
        dest.writeInt(likeCount);
        dest.writeInt(tehuiPush ? 1 : 0);
        // The designer is written inline after a presence flag, 1 when set and 0 when absent, and
        // the reader builds a Designer at this position only when the flag is 1.
        dest.writeInt(designer != null ? 1 : 0);
        if (designer != null) {
            designer.writeToParcel(dest);
        }

        // Each array is framed as its length followed by that many items, and the reader allocates
        // exactly that length, so an empty array writes only a 0.
        dest.writeInt(with.length);
        for (String item : with) {
            dest.writeString(item);
        }

        dest.writeInt(places.length);
        for (String item : places) {
            dest.writeString(item);
        }

        dest.writeInt(cities.length);
        for (City item : cities) {
            // Nested records write their fields in place with no Parcelable header, so the reader
            // must call the matching Parcel constructor at this same position.
            item.writeToParcel(dest);
        }

        dest.writeInt(lines.length);
        for (Line item : lines) {
            item.writeToParcel(dest);
        }

        dest.writeInt(tags.length);
        for (String item : tags) {
            dest.writeString(item);
        }

        dest.writeInt(products.length);
        for (Product item : products) {
            item.writeToParcel(dest);
        }

        dest.writeInt(generals.length);
        for (GeneralDescrible item : generals) {
            item.writeToParcel(dest);
        }
    }

    /**
     * Mirrors writeToParcel and reads each value in the order it was written. Nested records are
     * built as inner-class instances tied to the Journey under construction.
     */
    protected Journey(Parcel in) {
        id = in.readString();
        title = in.readString();
        spot = in.readString();
        // ShareData's class loader is needed to unmarshal the Parcelable; a null that was written
        // for a missing share comes back as null.
        share = in.readParcelable(ShareData.class.getClassLoader());
        minPrice = in.readInt();
        maxPrice = in.readInt();
        days = in.readInt();
        nights = in.readInt();
        pois = in.readInt();
        // Only 1 counts as true, which matches the 1/0 encoding used by writeToParcel.
        favorite = in.readInt() == 1;
        like = in.readInt() == 1;
        likeCount = in.readInt();
        tehuiPush = in.readInt() == 1;
        designer = in.readInt() == 1 ? new Designer(in) : null;

        // One length variable is reused for every array, so each count must be read immediately
        // before that array's items.
        int length = in.readInt();
        with = new String[length];
        for (int i = 0 ; i < length ; i++) {
            with[i] = in.readString();
        }

        length = in.readInt();
        places = new String[length];
        for (int i = 0 ; i < length ; i++) {
            places[i] = in.readString();
        }

        length = in.readInt();
        cities = new City[length];
        for (int i = 0 ; i < length ; i++) {
            cities[i] = new City(in);
        }

        length = in.readInt();
        lines = new Line[length];
        for (int i = 0 ; i < length ; i++) {
            lines[i] = new Line(in);
        }

        length = in.readInt();
        tags = new String[length];
        for (int i = 0 ; i < length ; i++) {
            tags[i] = in.readString();
        }

        length = in.readInt();
        products = new Product[length];
        for (int i = 0 ; i < length ; i++) {
            products[i] = new Product(in);
        }

        length = in.readInt();
        generals = new GeneralDescrible[length];
        for (int i = 0 ; i < length ; i++) {
            generals[i] = new GeneralDescrible(in);
        }
    }

    /**
     * Required by the Parcelable contract to rebuild a Journey from a Parcel and to create typed
     * arrays.
     */
    public static final Parcelable.Creator<Journey> CREATOR = new Parcelable.Creator<Journey>() {

        @Override
        public Journey createFromParcel(Parcel in) {
            return new Journey(in);
        }

        @Override
        public Journey[] newArray(int size) {
            return new Journey[size];
        }

    };

    /**
     * Missing string keys become empty strings, missing objects leave share or designer null, and
     * missing arrays become zero-length arrays. Every element of "placeId", "lineDay", "thLine"
     * and "kinds" must be a JSON object, because getJSONObject throws JSONException otherwise and
     * the whole Journey fails.
     */
    public Journey(JSONObject json) throws JSONException {
        id = json.optString("id");
        title = json.optString("title");
        spot = json.optString("spot");
        // The share URL is read from the top-level "shareUrl" key, not from inside "share", and is
        // used only when the "share" object exists. For example,
        // {"shareUrl":"u","share":{"title":"t"}} gives share.url "u" and share.title "t".
        String shareUrl = json.optString("shareUrl");
        JSONObject tmpJson = json.optJSONObject("share");
        if (tmpJson != null) {
            share = new ShareData();
            share.title = tmpJson.optString("title");
            share.url = shareUrl;
            share.content = tmpJson.optString("desc");
            share.imageUrl = tmpJson.optString("pic");
        }
        // The price range comes from "sPrice" and "ePrice", and the POI count comes from
        // "allPoiIds", all through Tools.getInt.
        minPrice = Tools.getInt(json, "sPrice");
        maxPrice = Tools.getInt(json, "ePrice");
        days = Tools.getInt(json, "days");
        nights = Tools.getInt(json, "nights");
        pois = Tools.getInt(json, "allPoiIds");
        favorite = Tools.getBoolean(json, "isFavorite");
        like = Tools.getBoolean(json, "isPraise");
        likeCount = Tools.getInt(json, "praise");
        // tehuiPush is read from "isRecommend" and has no setter.
        tehuiPush = Tools.getBoolean(json, "isRecommend");
        // The designer object sits under the key "memberId", and Interester then reads its own id
        // from a "memberId" key inside that object.
        tmpJson = json.optJSONObject("memberId");
        if (tmpJson != null) {
            designer = new Designer(tmpJson);
        }

        int length;
        JSONArray array = json.optJSONArray("together");
        // A missing or non-array "together" key gives length 0 and an empty array rather than
        // null; every list below follows the same pattern.
        length = array == null ? 0 : array.length();
        with = new String[length];
        for (int i = 0 ; i < length ; i++) {
            with[i] = array.optString(i);
        }

        // places holds names from "placeName" and cities holds objects from "placeId". The two
        // arrays are filled independently, so their lengths need not match.
        array = json.optJSONArray("placeName");
        length = array == null ? 0 : array.length();
        places = new String[length];
        for (int i = 0 ; i < length ; i++) {
            places[i] = array.optString(i);
        }
        array = json.optJSONArray("placeId");
        length = array == null ? 0 : array.length();
        cities = new City[length];
        for (int i = 0 ; i < length ; i++) {
            cities[i] = new City(array.getJSONObject(i));
        }

        array = json.optJSONArray("lineDay");
        length = array == null ? 0 : array.length();
        lines = new Line[length];
        for (int i = 0 ; i < length ; i++) {
            lines[i] = new Line(array.getJSONObject(i));
        }

        array = json.optJSONArray("tag");
        length = array == null ? 0 : array.length();
        tags = new String[length];
        for (int i = 0 ; i < length ; i++) {
            tags[i] = array.optString(i);
        }

        array = json.optJSONArray("thLine");
        length = array == null ? 0 : array.length();
        products = new Product[length];
        for (int i = 0 ; i < length ; i++) {
            products[i] = new Product(array.getJSONObject(i));
        }

        array = json.optJSONArray("kinds");
        length = array == null ? 0 : array.length();
        generals = new GeneralDescrible[length];
        for (int i = 0 ; i < length ; i++) {
            generals[i] = new GeneralDescrible(array.getJSONObject(i));
        }
    }

    /**
     * Writes the user-mutable state into json as strings: true becomes "1", false becomes "0", and
     * a likeCount of 12 becomes "12". The keys are the ones the JSON constructor reads, and
     * JSONObject.put replaces any values already stored under them.
     */
    public static void update(JSONObject json, Journey obj) throws JSONException {
        json.put("isFavorite", obj.favorite ? "1" : "0");
        json.put("isPraise", obj.like ? "1" : "0");
        json.put("praise", String.valueOf(obj.likeCount));
    }

    /**
     * City record with names and a cover image; its Parcel layout is three strings in declaration
     * order.
     */
    public class City {

        protected final String chineseName;
        protected final String englishName;
        protected final String coverUrl;

        public void writeToParcel(Parcel dest) {
            dest.writeString(chineseName);
            dest.writeString(englishName);
            dest.writeString(coverUrl);
        }

        protected City(Parcel in) {
            chineseName = in.readString();
            englishName = in.readString();
            coverUrl = in.readString();
        }

        /**
         * Unlike the other parsers here, this uses getString, so a missing "cnName", "enName" or
         * "picPath" throws JSONException and fails the enclosing Journey constructor.
         */
        public City(JSONObject json) throws JSONException {
            chineseName = json.getString("cnName");
            englishName = json.getString("enName");
            coverUrl = json.getString("picPath");
        }

        public String getChineseName() {
            return chineseName;
        }

        public String getEnglishName() {
            return englishName;
        }

        public String getCoverUrl() {
            return coverUrl;
        }
    }

    /**
     * Per-day route record. writeToParcel writes id, days and distance, then cities and places,
     * each as a length followed by its strings, which is the order Line(Parcel) reads.
     */
    public class Line {

        protected final int id;
        protected final int days;
        protected final String distance;
        protected final String[] cities;
        protected final String[] places;

        public void writeToParcel(Parcel dest) {
            dest.writeInt(id);
            dest.writeInt(days);
            dest.writeString(distance);

            dest.writeInt(cities.length);
            for (int i = 0 ; i < cities.length ; i++) {
                dest.writeString(cities[i]);
            }

            dest.writeInt(places.length);
            for (int i = 0 ; i < places.length ; i++) {
                dest.writeString(places[i]);
            }
        }

        protected Line(Parcel in) {
            id = in.readInt();
            days = in.readInt();
            distance = in.readString();

            int length = in.readInt();
            cities = new String[length];
            for (int i = 0 ; i < length ; i++) {
                cities[i] = in.readString();
            }

            length = in.readInt();
            places = new String[length];
            for (int i = 0 ; i < length ; i++) {
                places[i] = in.readString();
            }
        }

        public Line(JSONObject json) throws JSONException {
            id = Tools.getInt(json, "id");
            days = Tools.getInt(json, "days");
            distance = json.optString("distance");
            // City names come from "cityName" and place names from "cnName"; a missing array
            // yields an empty one, while elements are read with getString rather than optString.
            JSONArray array = json.optJSONArray("cityName");
            int length = array == null ? 0 : array.length();
            cities = new String[length];
            for (int i = 0 ; i < length ; i++) {
                cities[i] = array.getString(i);
            }

            array = json.optJSONArray("cnName");
            length = array == null ? 0 : array.length();
            places = new String[length];
            for (int i = 0 ; i < length ; i++) {
                places[i] = array.getString(i);
            }
        }

        public int getId() {
            return id;
        }

        public int getDays() {
            return days;
        }

        /**
         * Returns the internal array itself, so changes made by a caller show up in this Line.
         */
        public String[] getCities() {
            return cities;
        }

        public String[] getPlaces() {
            return places;
        }

        public String getDistance() {
            return distance;
        }
    }

    /**
     * Base member record with an id, nickname and avatar. Designer extends it, and this Parcel
     * layout of one int then two strings is written before Designer's own fields.
     */
    public class Interester {
        protected  int id;
        protected String nickname;
        protected String avatarUrl;

        protected void writeToParcel(Parcel dest) {
            dest.writeInt(id);
            dest.writeString(nickname);
            dest.writeString(avatarUrl);
        }

        protected Interester(Parcel in) {
            id = in.readInt();
            nickname = in.readString();
            avatarUrl = in.readString();
        }

        /**
         * The id comes from "memberId"; nickname and avatar become empty strings when their keys
         * are missing.
         */
        protected Interester(JSONObject json) throws JSONException {
            id = Tools.getInt(json, "memberId");
            nickname = json.optString("nickName");
            avatarUrl = json.optString("picPath");
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }
    }

    public class Designer extends Interester {

        protected String aptitude;
        protected String hobby;
        protected String introduction;

        /**
         * The superclass fields must be written first, because Designer(Parcel) calls super(in)
         * before it reads aptitude, hobby and introduction.
         */
        @Override
        protected void writeToParcel(Parcel dest) {
            super.writeToParcel(dest);
            dest.writeString(aptitude);
            dest.writeString(hobby);
            dest.writeString(introduction);
        }

        protected Designer(Parcel in) {
            super(in);
            aptitude = in.readString();
            hobby = in.readString();
            introduction = in.readString();
        }

        /**
         * super(json) fills the member fields from this same object; then "qualification" maps to
         * aptitude and "description" maps to introduction.
         */
        protected Designer(JSONObject json) throws JSONException {
            super(json);
            aptitude = json.optString("qualification");
            hobby = json.optString("hobby");
            introduction = json.optString("description");
        }

        public String getAptitude() {
            return aptitude;
        }

        public void setAptitude(String aptitude) {
            this.aptitude = aptitude;
        }

        public String getHobby() {
            return hobby;
        }

        public void setHobby(String hobby) {
            this.hobby = hobby;
        }

        public String getIntroduction() {
            return introduction;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }
    }

    /**
     * Product record whose Parcel layout is id, title, avatarUrl, price and linkUrl, in that order
     * on both sides.
     */
    public class Product {

        protected void writeToParcel(Parcel dest) {
            dest.writeInt(id);
            dest.writeString(title);
            dest.writeString(avatarUrl);
            dest.writeString(price);
            dest.writeString(linkUrl);
        }

        protected Product(Parcel in) {
            id = in.readInt();
            title = in.readString();
            avatarUrl = in.readString();
            price = in.readString();
            linkUrl = in.readString();
        }

        protected  int id;
        protected String title;
        protected String avatarUrl;
        protected String price;
        protected String linkUrl;

        /**
         * The id comes from "lineId", and price is kept as the raw string without being parsed
         * into a number.
         */
        protected Product(JSONObject json) throws JSONException {
            id = Tools.getInt(json, "lineId");
            title = json.optString("title");
            avatarUrl = json.optString("picPath");
            price = json.optString("price");
            linkUrl = json.optString("url");
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }
    }

    public class GeneralDescrible {
        protected int count;
        protected String title;
        protected String avatarUrl;

        /**
         * "num", "tip" and "icon" map to count, title and avatarUrl.
         */
        public GeneralDescrible(JSONObject obj) throws JSONException {
            count = Tools.getInt(obj, "num");
            title = obj.optString("tip");
            avatarUrl = obj.optString("icon");
        }

        public GeneralDescrible(int count, String title, String avatarUrl) {
            this.count = count;
            this.title = title;
            this.avatarUrl = avatarUrl;
        }

        protected void writeToParcel(Parcel dest) {
            dest.writeInt(count);
            dest.writeString(title);
            dest.writeString(avatarUrl);
        }

        protected GeneralDescrible(Parcel in) {
            count = in.readInt();
            title = in.readString();
            avatarUrl = in.readString();
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSpot() {
        return spot;
    }

    public ShareData getShare() {
        return share;
    }

    /**
     * Returns null when there is no share object; otherwise returns the top-level "shareUrl" value
     * captured at construction.
     */
    public String getShareUrl() {
        return share == null ? null : share.url;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public int getDays() {
        return days;
    }

    public int getNights() {
        return nights;
    }

    public int getPois() {
        return pois;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isTehuiPush() {
        return tehuiPush;
    }

    public Designer getDesigner() {
        return designer;
    }

    /**
     * The array getters return the internal arrays rather than copies, so writing into them
     * changes this Journey.
     */
    public String[] getWith() {
        return with;
    }

    public City[] getCities() {
        return cities;
    }

    public Line[] getLines() {
        return lines;
    }

    public String[] getTags() {
        return tags;
    }

    public Product[] getProducts() {
        return products;
    }

    public GeneralDescrible[] getGenerals() {
        return generals;
    }
}
