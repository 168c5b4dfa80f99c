/*
 * Holds one POI offered for a journey day, built from a JSON row, from a Parcel, or field by field
 * through the setters. The JSON constructor maps server keys to fields, for example ranking to
 * rank, reminder to suggestion, desc to recommend and tagName to tags, and keeps only the first
 * product. writeToParcel and the Parcel constructor must list the fields in the same order, so
 * that the bean can pass between activities as an extra or in a parcelable list. The
 * PoiBeanInterface getters expose the id, names, position, type, rank, city and favour state.
 */
package com.ixrivel.travel.journey.edit.addpoi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrivel.travel.journey.edit.model.PoiBeanInterface;
import com.ixrivel.travel.util.StringUtil;

import elmevan.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A POI offered for adding to a journey day, from the POI list search (obtainPoiList) or built
 * from a POI list row. Numbers the map needs (lat, lng, type, city) are kept as text.
 */
public class PoiAddBean implements PoiBeanInterface, Parcelable {

    private int id;
    private String cnName;
    private String enName;
    private String picPath;
    private String lat;
    private String lng;
    private String typeId;
    private String typeName;
    private String rank;
    private String distance;
    private String cityId;
    private String cityCnName;
    private boolean _isFavor;
    /**
     * Travels in the parcel with the other fields, so a POI keeps its selected state across
     * screens.
     */
    private boolean selected;
    /**
     * The day this POI is already in, or null when it is in no day yet.
     */
    private String _addToDay;

    /**
     * positive, suggestion, recommend, isUtmostRecommend, tags and product are public, are set by
     * the JSON and Parcel constructors, and are parceled after _addToDay.
     */
    public int positive;
    public String suggestion;
    public String recommend;
    public boolean isUtmostRecommend;
    public String[] tags;
    public Product product;

    public PoiAddBean() {
    }

    /**
     * Reads one row of the POI list: the same keys as the POI list screen reads.
     */
    public PoiAddBean(JSONObject data) throws JSONException {
        this.id = Tools.getInt(data, "id");
        // optString gives "" for a missing key, so these text fields are never null after this
        // constructor.
        this.cnName = data.optString("cnName");
        this.enName = data.optString("enName");
        this.picPath = data.optString("picPath");
        this.lat = data.optString("lat");
        this.lng = data.optString("lng");
        this.typeId = data.optString("typeId");
        this.typeName = data.optString("typeName");
        this.rank = data.optString("ranking");
        this.distance = data.optString("distance");
        this.cityId = data.optString("cityId");
        this.cityCnName = data.optString("cityCnName");
        this._isFavor = Tools.getBoolean(data, "isFavorite");
        String positive = data.optString("positive");
        // positive may come as a percentage: "85%" gives 85, and a missing or empty value gives 0.
        // Other text that is not a whole number throws NumberFormatException.
        this.positive = TextUtils.isEmpty(positive) ? 0 : Integer.parseInt(positive.replace("%", ""));
        this.suggestion = data.optString("reminder");
        this.recommend = data.optString("desc");
        this.isUtmostRecommend = Tools.getBoolean(data, "isRecommend");
        JSONArray array = data.optJSONArray("tagName");
        // tags stays null when tagName is absent; an entry that is not text is converted to text
        // by optString.
        if (array != null) {
            tags = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                tags[i] = array.optString(i);
            }
        }
        array = data.optJSONArray("products");
        // Only the first product is kept, and an empty or absent array leaves product null.
        if (array != null && array.length() > 0) {
            product = new Product(array.getJSONObject(0));
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side alone
     * shifts every later field.
     */
    protected PoiAddBean(Parcel in) {
        id = in.readInt();
        cnName = in.readString();
        enName = in.readString();
        picPath = in.readString();
        lat = in.readString();
        lng = in.readString();
        typeId = in.readString();
        typeName = in.readString();
        rank = in.readString();
        distance = in.readString();
        cityId = in.readString();
        cityCnName = in.readString();
        // Booleans come back from the ints 1 and 0 written for them.
        _isFavor = in.readInt() == 1;
        selected = in.readInt() == 1;
        _addToDay = in.readString();
        positive = in.readInt();
        suggestion = in.readString();
        recommend = in.readString();
        isUtmostRecommend = in.readInt() == 1;
        // createStringArray returns null when writeStringArray was given null, so a POI without
        // tags keeps tags null.
        tags = in.createStringArray();
        // A 1 or 0 marker comes before the product, so a null product is read back as null without
        // reading its three fields.
        if (in.readInt() == 1) {
            product = new Product(in);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(cnName);
        dest.writeString(enName);
        dest.writeString(picPath);
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeString(typeId);
        dest.writeString(typeName);
        dest.writeString(rank);
        dest.writeString(distance);
        dest.writeString(cityId);
        dest.writeString(cityCnName);
        dest.writeInt(_isFavor ? 1 : 0);
        dest.writeInt(selected ? 1 : 0);
        dest.writeString(_addToDay);
        dest.writeInt(positive);
        dest.writeString(suggestion);
        dest.writeString(recommend);
        dest.writeInt(isUtmostRecommend ? 1 : 0);
        dest.writeStringArray(tags);
        // Writes the marker that the Parcel constructor checks before it builds a Product.
        dest.writeInt(product == null ? 0 : 1);
        if (product != null) {
            product.writeToParcel(dest);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PoiAddBean> CREATOR = new Parcelable.Creator<PoiAddBean>() {

        @Override
        public PoiAddBean createFromParcel(Parcel in) {
            return new PoiAddBean(in);
        }

        @Override
        public PoiAddBean[] newArray(int size) {
            return new PoiAddBean[size];
        }
    };

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getCnName() {
        return cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    @Override
    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    @Override
    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    @Override
    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * The type id, as the map reads it.
     */
    @Override
    public String getPoiType() {
        // Returns typeId, the same value as getTypeId.
        return typeId;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    @Override
    public String rank() {
        return rank;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    @Override
    public int getCityId() {
        // cityId is kept as text and parsed by StringUtil.parseInt on each call.
        return StringUtil.parseInt(cityId);
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityCnName() {
        return cityCnName;
    }

    public void setCityCnName(String cityCnName) {
        this.cityCnName = cityCnName;
    }

    @Override
    public boolean is_isFavor() {
        return _isFavor;
    }

    public void set_isFavor(boolean _isFavor) {
        this._isFavor = _isFavor;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void set_addToDay(String _addToDay) {
        this._addToDay = _addToDay;
    }

    @Override
    public int getPositive() {
        return positive;
    }

    @Override
    public String suggestion() {
        return suggestion;
    }

    /**
     * The first product sold at this POI: the product row of the list opens it.
     */
    public static class Product {

        public final String id;
        public final String name;
        public final int price;

        /**
         * productId maps to id and title to name.
         */
        Product(JSONObject data) throws JSONException {
            this.id = data.optString("productId");
            this.name = data.optString("title");
            this.price = Tools.getInt(data, "price");
        }

        /**
         * Reads id, name and price in the order writeToParcel writes them.
         */
        Product(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            this.price = in.readInt();
        }

        void writeToParcel(Parcel dest) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeInt(price);
        }
    }
}
