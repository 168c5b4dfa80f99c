/*
 * Read accessors a POI model offers: name, id, coordinates, city id, picture, rating, type and
 * favorite flag.
 */
package com.ixrivel.travel.journey.edit.model;

/**
 * poi的公共接口
 */
public interface PoiBeanInterface {

    String getCnName();

    int getId();

    String getLat();

    String getLng();

    int getCityId();

    String getPicPath();

    String suggestion();

    String rank();

    int getPositive();

    String getPoiType();

    boolean is_isFavor();

}
