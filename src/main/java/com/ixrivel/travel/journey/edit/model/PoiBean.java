/*
 * Holds one point of interest's data in mostly string fields with getters and setters, and serves
 * it to code that works through PoiBeanInterface. A few getters convert on read: getCityId parses
 * the stored city id text through StringUtil.parseInt, and getPositive turns a percentage string
 * into an int. getRank and rank() return the same field, and suggestion() gives null. Favorite
 * state lives in two separate fields, the isFavorite string and the _isFavor flag; only the flag
 * is exposed through the interface.
 */
package com.ixrivel.travel.journey.edit.model;

import android.text.TextUtils;

import com.ixrivel.travel.util.StringUtil;

public class PoiBean implements PoiBeanInterface {

    private int poiId;
    private String cnName; // 标题
    private String cityName;
    private String picPath;
    private String lat; // 纬度
    private String lng; // 经度
    private String poiType; // 类型
    private String rank; // 等级
    private String isFavorite;
    private String cityId;// 城市id
    private String positive;// 好评率
    /**
     * Set only through set_isFavor; setIsFavorite leaves it unchanged.
     */
    private boolean _isFavor = false;// 收藏状态

    @Override
    public int getId() {
        return poiId;
    }

    public int getPoiId() {
        return poiId;
    }

    public void setPoiId(int poiId) {
        this.poiId = poiId;
    }

    @Override
    public String getCnName() {
        return cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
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

    @Override
    public String getPoiType() {
        return poiType;
    }

    public void setPoiType(String poiType) {
        this.poiType = poiType;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    @Override
    public int getCityId() {
        return StringUtil.parseInt(cityId);
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    @Override
    public boolean is_isFavor() {
        return _isFavor;
    }

    public void setPositive(String positive) {
        this.positive = positive;
    }

    @Override
    public int getPositive() {
        // "85%" gives 85 and null or empty gives 0; any other non-numeric text throws
        // NumberFormatException.
        return TextUtils.isEmpty(positive) ? 0 : Integer.parseInt(positive.replace("%", ""));
    }

    @Override
    public String rank() {
        return this.rank;
    }

    @Override
    public String suggestion() {
        // Always null for this type.
        return null;
    }

    public void set_isFavor(boolean _isFavor) {
        this._isFavor = _isFavor;
    }
}
