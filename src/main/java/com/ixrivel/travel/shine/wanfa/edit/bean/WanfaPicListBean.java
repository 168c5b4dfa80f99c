/*
 * Picture entry in the edit grid, with its id, image path, intro, and the names and ids of its
 * country, city and POI.
 */
package com.ixrivel.travel.shine.wanfa.edit.bean;

import android.text.TextUtils;

public class WanfaPicListBean {
    public String picId;
    public String path;
    public String countryName;
    public String countryId;
    public String cityName;
    public String cityId;
    public String poiName;
    public String poiId;
    public String intro;

    /**
     * Joins the non-empty country, city and POI names with " - ", adding a separator only after
     * earlier text. For example, a country "France", an empty city and a POI "Louvre" give "France
     * - Louvre". When all three names are empty, the result is an empty string.
     */
    public String getLocText() {
        StringBuilder builder = new StringBuilder();
        String split = " - ";
        if (!TextUtils.isEmpty(countryName)) {
            builder.append(countryName);
        }
        if (!TextUtils.isEmpty(cityName)) {
            if (builder.length() > 0) {
                builder.append(split);
            }
            builder.append(cityName);
        }
        if (!TextUtils.isEmpty(poiName)) {
            if (builder.length() > 0) {
                builder.append(split);
            }
            builder.append(poiName);
        }
        return builder.toString();
    }
}
