/*
 * Models a city shown in a destination list, with hot points of interest and a cover image
 * location, built from JSON or from a Parcel. The JSON constructor reads the scalar fields and the
 * hotPoi array, then turns pic into coverUrl, keeping it unchanged when it is http and otherwise
 * prefixing it with the path argument. Parcelling writes and reads the fields in one fixed order,
 * followed by a count and that many SimplePoiItem entries.
 */
package com.ixrivel.travel.destination;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class City implements Parcelable {

    public static final Creator<City> CREATOR = new Creator<City>() {

        @Override
        public City createFromParcel(final Parcel source) {
            return new City(source);
        }

        @Override
        public City[] newArray(final int size) {
            return new City[size];
        }
    };
    /**
     * Every field except chineseName and coverUrl is final and set once by one of the two
     * constructors.
     */
    public final int id;
    public final String englishName;
    public final int countryId;
    public final String tag;
    public final SimplePoiItem[] pois;
    public String chineseName;
    public String coverUrl;
    public final String description;
    public final boolean isHot;
    public final int rate;

    /**
     * The read order must match writeToParcel exactly: id, chineseName, englishName, countryId,
     * coverUrl, tag, description, rate, isHot, then the count of pois and the items themselves.
     */
    protected City(final Parcel in) {
        id = in.readInt();
        chineseName = in.readString();
        englishName = in.readString();
        countryId = in.readInt();
        coverUrl = in.readString();
        tag = in.readString();
        description = in.readString();
        rate = in.readInt();
        // The boolean travels as the int 1 or 0.
        isHot = in.readInt() == 1;
        int length = in.readInt();
        // A null pois array is written with count 0, so after a round trip through a Parcel it
        // comes back as an empty array rather than null.
        pois = new SimplePoiItem[length];
        for (int i = 0; i < length; ++i) {
            pois[i] = in.<SimplePoiItem> readParcelable(SimplePoiItem.class.getClassLoader());
        }
    }

    public City(final JSONObject json, final String path) throws JSONException {
        id = Tools.getInt(json, "id");
        chineseName = json.optString("name");
        englishName = json.optString("enName");
        countryId = Tools.getInt(json, "countryId");
        tag = json.optString("dayTag");
        description = json.optString("description");
        rate = Tools.getInt(json, "positive");
        isHot = Tools.getBoolean(json, "isHot");

        // Without a hotPoi array, pois is null, not empty.
        final JSONArray array = json.optJSONArray("hotPoi");
        if (array == null) {
            pois = null;
        } else {
            final int length = array.length();
            pois = new SimplePoiItem[length];
            for (int i = 0; i < length; ++i) {
                pois[i] = new SimplePoiItem(array.getJSONObject(i));
            }
        }
        final String pic = json.optString("pic");
        if (Tools.isHttp(pic)) {
            coverUrl = pic;
        } else {
            // The path is joined without a separator, so a path of "base/" and a pic of "a.jpg"
            // give "base/a.jpg"; the path must carry its own trailing separator.
            coverUrl = path + pic;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(id);
        dest.writeString(chineseName);
        dest.writeString(englishName);
        dest.writeInt(countryId);
        dest.writeString(coverUrl);
        dest.writeString(tag);
        dest.writeString(description);
        dest.writeInt(rate);
        dest.writeInt(isHot ? 1 : 0);
        // A null pois array is written as count 0.
        final int length = pois == null ? 0 : pois.length;
        dest.writeInt(length);
        for (int i = 0; i < length; ++i) {
            dest.writeParcelable(pois[i], flags);
        }
    }

    /**
     * A point of interest reduced to an id and a name, parcelled in that order.
     */
    public static class SimplePoiItem implements Parcelable {

        public static final Creator<SimplePoiItem> CREATOR = new Creator<SimplePoiItem>() {

            @Override
            public SimplePoiItem createFromParcel(final Parcel in) {
                return new SimplePoiItem(in);
            }

            @Override
            public SimplePoiItem[] newArray(final int size) {
                return new SimplePoiItem[size];
            }
        };
        public final int id;
        public final String name;

        protected SimplePoiItem(final Parcel in) {
            id = in.readInt();
            name = in.readString();
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeInt(id);
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        protected SimplePoiItem(final JSONObject json) throws JSONException {
            id = Tools.getInt(json, "id");
            name = json.optString("name");
        }
    }
}
