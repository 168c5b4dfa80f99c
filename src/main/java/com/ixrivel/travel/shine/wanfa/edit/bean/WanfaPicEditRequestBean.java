/*
 * Request fields for editing one picture: id, cover flag, intro and country, city and POI ids.
 */
package com.ixrivel.travel.shine.wanfa.edit.bean;

public class WanfaPicEditRequestBean {
    public String picId;
    public String iscover;
    public String intro;
    public String countryId;
    public String cityId;
    public String cityType;
    public String poiId;
}
