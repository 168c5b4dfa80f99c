/*
 * Holds one favorited picture, built either from a server JSON object or from a Parcel. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, after the base class
 * has handled its own part, so any new field must be placed at the same point in both. location is
 * derived once, when parsing JSON, and is then carried through parcels unchanged.
 */
package com.ixrivel.travel.account.center.favorite;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrivel.model.BaseUser;

import elmevan.util.Tools;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class ShineItem extends BaseFavoriteItem {

    public static final Parcelable.Creator<ShineItem> CREATOR = new Parcelable.Creator<ShineItem>() {

        @Override
        public ShineItem createFromParcel(Parcel in) {
            return new ShineItem(in);
        }

        @Override
        public ShineItem[] newArray(int size) {
            return new ShineItem[size];
        }

    };

    final Date createAt;

    final int id, countryId, cityId, poiId;

    final BaseUser author;

    final String pictureUrl, country, city, poi, location;

    protected ShineItem(Parcel in) {
        super(in);

        id = in.readInt();

        pictureUrl = in.readString();
        countryId = in.readInt();
        country = in.readString();
        cityId = in.readInt();
        city = in.readString();
        poiId = in.readInt();
        poi = in.readString();
        location = in.readString();

        // The author is parcelled as a nested Parcelable and needs BaseUser's class loader to be
        // rebuilt.
        author = in.readParcelable(BaseUser.class.getClassLoader());
        final long time = in.readLong();
        // Zero is written for a missing date, so any non-positive time reads back as null.
        createAt = time > 0 ? new Date(time) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(id);

        dest.writeString(pictureUrl);
        dest.writeInt(countryId);
        dest.writeString(country);
        dest.writeInt(cityId);
        dest.writeString(city);
        dest.writeInt(poiId);
        dest.writeString(poi);
        dest.writeString(location);

        dest.writeParcelable(author, flags);
        dest.writeLong(createAt == null ? 0 : createAt.getTime());
    }

    ShineItem(final JSONObject json) throws JSONException {
        // The base class is given "fid", while id holds "picId".
        super(Tools.getInt(json, "fid"));

        id = Tools.getInt(json, "picId");

        pictureUrl = json.optString("pic");
        countryId = Tools.getInt(json, "countryId");
        country = json.optString("countryCnName");
        cityId = Tools.getInt(json, "cityId");
        city = json.optString("cityCnName");
        poiId = Tools.getInt(json, "poiId");
        poi = json.optString("poiCnName");
        // Picks the most specific place name: the POI if present, else the city, else the country,
        // which may itself be empty.
        if (!TextUtils.isEmpty(poi)) {
            location = poi;
        } else if (!TextUtils.isEmpty(city)) {
            location = city;
        } else {
            location = country;
        }

        author = new BaseUser(Tools.getInt(json, "memberId"),
                json.optString("nickName"), json.optString("avatar"), null, 0);
        // createTime is in seconds and Date wants milliseconds, so 1000 seconds become 1,000,000
        // ms; a zero or negative value yields no date.
        final long time = Tools.getLong(json, "createTime") * 1000;
        createAt = time > 0 ? new Date(time) : null;
    }

}
