/*
 * Models one saved favourite item, built either from a server JSON object or from a Parcel. The
 * JSON constructor maps server keys onto fields and derives the description and the millisecond
 * timestamp. writeToParcel and the Parcel constructor must keep exactly the same field order. The
 * nested FavoriteListDataWrapper carries a page of Favorites, together with paging numbers,
 * through the ListDataWrapper base so a list can be saved and restored.
 */
package com.ixrivel.travel.account.center.favorite;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrivel.data.ListDataWrapper;

import elmevan.util.Tools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class Favorite implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor, and so depends on the order used in
     * writeToParcel.
     */
    public static final Creator<Favorite> CREATOR = new Creator<Favorite>() {
        public Favorite createFromParcel(Parcel in) {
            return new Favorite(in);
        }

        public Favorite[] newArray(int size) {
            return new Favorite[size];
        }
    };

    protected int id;
    protected String type;
    protected String dataId;
    protected String title;
    protected String description;
    protected String coverUrl;
    /**
     * Creation time in milliseconds, converted from the seconds the JSON supplies.
     */
    protected long createAt;
    protected int price;
    /**
     * Set when the JSON status field equals 1. It travels through the Parcel as the int 1 or 0.
     */
    protected boolean isExpired;

    protected int authorId;
    protected String authorName;
    protected String authorAvatarUrl;

    protected int count;

    /**
     * The order of writes is the contract with the Parcel constructor. Adding or moving a field
     * here requires the same change there, or every later field is read from the wrong slot.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(dataId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(coverUrl);
        dest.writeLong(createAt);
        dest.writeInt(price);
        // Parcel has no boolean writer used here, so the flag is stored as 1 or 0 and read back by
        // comparing with 1.
        dest.writeInt(isExpired ? 1 : 0);
        dest.writeInt(authorId);
        dest.writeString(authorName);
        dest.writeString(authorAvatarUrl);
        dest.writeInt(count);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    protected Favorite(Parcel in) {
        id = in.readInt();
        type = in.readString();
        dataId = in.readString();
        title = in.readString();
        description = in.readString();
        coverUrl = in.readString();
        createAt = in.readLong();
        price = in.readInt();
        isExpired = in.readInt() == 1;
        authorId = in.readInt();
        authorName = in.readString();
        authorAvatarUrl = in.readString();
        count = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * For type sh_pic the description is built from country and city. For example, "France" and
     * "Paris" give "France - Paris", and only "Paris" gives "Paris". If both are empty the
     * description stays null. Every other type takes the description key as it is.
     */
    Favorite(JSONObject json) throws JSONException {
        id = Tools.getInt(json, "id");
        type = json.optString("type");
        dataId = json.optString("dataId");
        title = json.optString("title");
        if ("sh_pic".equals(type)) {
            String country = json.optString("countryName");
            String city = json.optString("cityName");
            if (!TextUtils.isEmpty(country)) {
                description = country;
            }
            if (!TextUtils.isEmpty(city)) {
                if (TextUtils.isEmpty(description)) {
                    description = city;
                } else {
                    description = new StringBuilder(description).append(" - ").append(city).toString();
                }
            }
        } else {
            description = json.optString("description");
        }
        coverUrl = json.optString("path");
        // The server sends seconds, so the value is multiplied by 1000 as a long. For example,
        // 1500000000 becomes 1500000000000 ms.
        createAt = Tools.getLong(json, "createTimeUnix") * 1000L;
        price = Tools.getInt(json, "price");
        isExpired = Tools.getInt(json, "status") == 1;
        authorId = Tools.getInt(json, "memberId");
        authorName = json.optString("memberName");
        authorAvatarUrl = json.optString("memberIcon");
        count = Tools.getInt(json, "count");
    }

    /**
     * Paged list wrapper for Favorites. Each constructor passes the Favorite class name to the
     * base along with page, next page, total and the clear flag. The Parcel constructor is what
     * CREATOR uses when the list is restored from saved state.
     */
    public static class FavoriteListDataWrapper extends ListDataWrapper<Favorite> {
        public static final Creator<FavoriteListDataWrapper> CREATOR = new Creator<FavoriteListDataWrapper>() {
            public FavoriteListDataWrapper createFromParcel(Parcel in) {
                return new FavoriteListDataWrapper(in);
            }

            public FavoriteListDataWrapper[] newArray(int size) {
                return new FavoriteListDataWrapper[size];
            }
        };

        public FavoriteListDataWrapper(int page, int nextPage, int total, boolean isClear, List<Favorite> dataSource) {
            super(Favorite.class.getName(), page, nextPage, total, isClear, dataSource);
        }

        public FavoriteListDataWrapper(int page, int nextPage, int total, boolean isClear) {
            super(Favorite.class.getName(), page, nextPage, total, isClear);
        }

        public FavoriteListDataWrapper(Parcel in) {
            super(in);
        }
    }
}
