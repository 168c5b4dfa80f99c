/*
 * One entry in the search results, built from a server JSON object, from a local PlaceDataRes, or
 * from a typed keyword, and passed between components as a Parcelable. The type field decides
 * which name getTitle returns and which icon ResultItemView shows; isSuggestion and keyword decide
 * whether the row has a subtitle and delete button.
 */
package com.ixrivel.travel.search;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrivel.travel.res.PlaceDataRes;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult implements Parcelable{

    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {

        @Override
        public SearchResult createFromParcel(Parcel source) {
            return new SearchResult(source);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };

    protected final String type;
    protected final String description;
    protected final String keyword;
    protected final boolean isSuggestion;

    protected final int countryId;
    protected final String country;

    protected final int cityId;
    protected final String city;

    protected final int poiId;
    protected final String poi;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other garbles every field after the change.
     */
    protected SearchResult(Parcel in) {
        isSuggestion = in.readInt() == 1;
        type = in.readString();
        description = in.readString();
        keyword = in.readString();
        countryId = in.readInt();
        country = in.readString();
        cityId = in.readInt();
        city = in.readString();
        poiId = in.readInt();
        poi = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isSuggestion ? 1 : 0);
        dest.writeString(type);
        dest.writeString(description);
        dest.writeString(keyword);
        dest.writeInt(countryId);
        dest.writeString(country);
        dest.writeInt(cityId);
        dest.writeString(city);
        dest.writeInt(poiId);
        dest.writeString(poi);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * optString gives an empty string for absent keys, which the isEmpty checks below treat as
     * missing.
     */
    protected SearchResult(JSONObject json, boolean isSuggestion) throws JSONException {
        this.isSuggestion = isSuggestion;
        keyword = null;
        type = json.optString("type");
        countryId = Tools.getInt(json, "countryId");
        country = json.optString("countryCnName");
        cityId = Tools.getInt(json, "cityId");
        city = json.optString("cityCnName");
        poiId = Tools.getInt(json, "id");
        poi = json.optString("cnName");
        // The description joins poi, city and country with dashes, most specific first: a poi A in
        // city B, country C gives A-B-C; a city gives B-C; a country gives C.
        StringBuilder builder = new StringBuilder();
        if ("poi".equals(type)) {
            if (!TextUtils.isEmpty(poi)) {
                builder.append(poi).append('-');
            }
        }
        if ("poi".equals(type) || "city".equals(type)) {
            if (!TextUtils.isEmpty(city)) {
                builder.append(city).append('-');
            }
        }
        if (!TextUtils.isEmpty(country)) {
            builder.append(country).append('-');
        }
        // Drops the trailing dash; when nothing was appended the description is null, so the row
        // hides its subtitle.
        if (builder.length() > 0) {
            builder.delete(builder.length() - 1, builder.length());
            this.description = builder.toString();
        } else {
            this.description = null;
        }
    }

    protected SearchResult(PlaceDataRes res) {
        final int level = res.getLevel();
        // Level 1 is treated as a city with its parent id as the country id; every other level
        // becomes a country.
        if (level == 1) {
            type = "city";
            cityId = res.getId();
            city = res.getName();

            countryId = res.getParentId();
            country = null;
        } else {
            type = "country";
            cityId = 0;
            city = null;

            countryId = res.getId();
            country = res.getName();
        }
        poiId = 0;
        poi = null;
        description = null;
        keyword = null;
        isSuggestion = true;
    }

    /**
     * A keyword-only entry: type is null, so getTitle returns the keyword, and a non-empty keyword
     * shows the delete button.
     */
    protected SearchResult(String keyword) {
        this.keyword = keyword;
        isSuggestion = false;

        type = null;
        description = null;
        countryId = 0;
        country = null;

        cityId = 0;
        city = null;

        poiId = 0;
        poi = null;
    }

    /**
     * Returns the name matching type, falling back to keyword for any other type, which is null
     * except for keyword-built entries.
     */
    String getTitle() {
        String title;
        if ("poi".equals(type)) {
            title = poi;
        } else if ("city".equals(type)) {
            title = city;
        } else if ("country".equals(type)) {
            title = country;
        } else {
            title = keyword;
        }
        return title;
    }
}
