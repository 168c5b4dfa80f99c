/*
 * Holds one POI's detail fields, parsed from JSON or from a Parcel. The JSON constructor reads
 * each field through optString or the Tools helpers and resolves picture names against an offline
 * directory when one is given. The Parcel constructor and writeToParcel must read and write the
 * same fields in the same order, or every field after the first mismatch is misread. isFavorite
 * and shareUrl are the only fields that can change after construction; shareUrl is never read from
 * JSON, so it stays null until setShareUrl is called. The static update writes the favorite flag
 * back into cached JSON in the same "1"/"0" form the constructor reads.
 */
package com.ixrivel.travel.data;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point of interest as its detail page shows it, read from the "poiInfo" object of the detail
 * data. The keys are the KEY_ constants below.
 */
public class Place implements Parcelable {

    /**
     * Used by Android to rebuild a Place from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    /**
     * Not read by the constructor, which expects to be given the inner object; only update looks
     * this key up.
     */
    public static final String KEY_INFO = "poiInfo";
    public static final String KEY_ID = "id";
    public static final String KEY_POI_ID = "poiId";
    public static final String KEY_CN_NAME = "cnName";
    public static final String KEY_EN_NAME = "enName";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_ADDRESS_LOCAL = "localAddress";
    /**
     * lat and lng are read with Tools.getFloat, as strings ("48.8584") or numbers.
     */
    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";
    /**
     * An array of picture urls, or of file names inside the offline directory.
     */
    public static final String KEY_PICS = "picPath";
    public static final String KEY_CITY = "cityName";
    public static final String KEY_TYPE_NAME = "typeName";
    public static final String KEY_RANK = "rank";
    public static final String KEY_POI_TOTAL = "poiTotal";
    public static final String KEY_PERCENT = "percent";
    public static final String KEY_TICKET = "ticket";
    public static final String KEY_TIME = "openTime";
    public static final String KEY_TRAFFIC = "traffic";
    /**
     * Hours, as text.
     */
    public static final String KEY_TIME_CONSUMING = "playTime";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_TIPS = "tips";
    public static final String KEY_SPOT = "spot";
    /**
     * "1" or "0".
     */
    public static final String KEY_FAVORITE = "isFavorite";

    /**
     * id and poiId are read from two separate keys.
     */
    private final int id;
    private final int poiId;
    private final String chineseName;
    private final String englishName;
    private final String address;
    private final String addressLocal;
    private final float latitude;
    private final float longitude;
    /**
     * Filled in place by both constructors and handed out as the same list by getCoverUrls, so
     * changes made by a caller are seen by this object.
     */
    private final List<String> coverUrls = new ArrayList<String>();
    private final String city;
    private final String poiTypeName;
    private final int rank;
    private final int poiTotal;
    private final int percent;
    private final String ticket;
    private final String time;
    private final String traffic;
    private final String timeConsuming;
    private final String description;
    private final String tips;
    private final String spot;
    private boolean isFavorite;
    private String shareUrl;

    /**
     * offlineDirPath is null for data from the server; for offline data the picture names are
     * taken inside it.
     */
    public Place(JSONObject json, String offlineDirPath) throws JSONException {
        id = Tools.getInt(json, KEY_ID);
        poiId = Tools.getInt(json, KEY_POI_ID);
        // optString gives "" for a missing key, so the text fields are not null after JSON
        // parsing.
        chineseName = json.optString(KEY_CN_NAME);
        englishName = json.optString(KEY_EN_NAME);
        address = json.optString(KEY_ADDRESS);
        addressLocal = json.optString(KEY_ADDRESS_LOCAL);
        latitude = Tools.getFloat(json, KEY_LAT);
        longitude = Tools.getFloat(json, KEY_LNG);
        // A missing "picPath", or one that is not an array, leaves the picture list empty.
        JSONArray pics = json.optJSONArray(KEY_PICS);
        for (int i = 0, length = pics == null ? 0 : pics.length(); i < length; i++) {
            String pic = pics.getString(i);
            // With offlineDirPath "dir" and pic "a.jpg" the stored path is the absolute form of
            // "dir/a.jpg"; a name that Tools.isHttp accepts, or any name when offlineDirPath is
            // null, is kept as given.
            coverUrls.add(offlineDirPath == null || Tools.isHttp(pic) ? pic : new File(offlineDirPath, pic).getAbsolutePath());
        }
        city = json.optString(KEY_CITY);
        poiTypeName = json.optString(KEY_TYPE_NAME);
        rank = Tools.getInt(json, KEY_RANK);
        poiTotal = Tools.getInt(json, KEY_POI_TOTAL);
        percent = Tools.getInt(json, KEY_PERCENT);
        ticket = json.optString(KEY_TICKET);
        time = json.optString(KEY_TIME);
        traffic = json.optString(KEY_TRAFFIC);
        timeConsuming = json.optString(KEY_TIME_CONSUMING);
        description = json.optString(KEY_DESCRIPTION);
        tips = json.optString(KEY_TIPS);
        spot = json.optString(KEY_SPOT);
        // The flag is stored on the server as "1" or "0"; update writes it back in that same form.
        isFavorite = Tools.getBoolean(json, KEY_FAVORITE);
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected Place(Parcel in) {
        id = in.readInt();
        poiId = in.readInt();
        chineseName = in.readString();
        englishName = in.readString();
        address = in.readString();
        addressLocal = in.readString();
        latitude = in.readFloat();
        longitude = in.readFloat();
        // readStringList fills the list that the field initializer has already created, which runs
        // before this body.
        in.readStringList(coverUrls);
        city = in.readString();
        poiTypeName = in.readString();
        rank = in.readInt();
        poiTotal = in.readInt();
        percent = in.readInt();
        ticket = in.readString();
        time = in.readString();
        traffic = in.readString();
        timeConsuming = in.readString();
        description = in.readString();
        tips = in.readString();
        spot = in.readString();
        // The flag travels as an int, 1 for true.
        isFavorite = in.readInt() == 1;
        // shareUrl is read last, matching its place at the end of writeToParcel.
        shareUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(poiId);
        dest.writeString(chineseName);
        dest.writeString(englishName);
        dest.writeString(address);
        dest.writeString(addressLocal);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
        dest.writeStringList(coverUrls);
        dest.writeString(city);
        dest.writeString(poiTypeName);
        dest.writeInt(rank);
        dest.writeInt(poiTotal);
        dest.writeInt(percent);
        dest.writeString(ticket);
        dest.writeString(time);
        dest.writeString(traffic);
        dest.writeString(timeConsuming);
        dest.writeString(description);
        dest.writeString(tips);
        dest.writeString(spot);
        // Written as 1 or 0 and read back by comparing with 1.
        dest.writeInt(isFavorite ? 1 : 0);
        // May be null when no share url was set; the Parcel constructor reads it back as null.
        dest.writeString(shareUrl);
    }

    @Override
    public int describeContents() {
        // Nothing in a Place needs special parcel handling, so no content flags are reported.
        return 0;
    }

    /**
     * Writes the favorite state of place into the cached detail data (the object holding
     * "poiInfo").
     */
    public static void update(JSONObject json, Place place) throws JSONException {
        // Throws JSONException when json has no "poiInfo" object, and replaces any favorite value
        // already there.
        json.getJSONObject(KEY_INFO).put(KEY_FAVORITE, place.isFavorite ? "1" : "0");
    }

    public int getId() {
        return id;
    }

    public int getPoiId() {
        return poiId;
    }

    public String getChineseName() {
        return chineseName;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getAddress() {
        return address;
    }

    public String getAddressLocal() {
        return addressLocal;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getCoverUrls() {
        return coverUrls;
    }

    public String getCity() {
        return city;
    }

    public String getPoiTypeName() {
        return poiTypeName;
    }

    public int getRank() {
        return rank;
    }

    public int getPoiTotal() {
        return poiTotal;
    }

    public int getPercent() {
        return percent;
    }

    public String getTicket() {
        return ticket;
    }

    public String getTime() {
        return time;
    }

    public String getTraffic() {
        return traffic;
    }

    public String getTimeConsuming() {
        return timeConsuming;
    }

    public String getDescription() {
        return description;
    }

    public String getTips() {
        return tips;
    }

    public String getSpot() {
        return spot;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * Changes only this object; update must be called to change the cached JSON.
     */
    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
