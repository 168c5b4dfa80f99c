/*
 * Holds one point of interest for the map-area list and carries it between components in two ways:
 * it is built from a server JSON object, and it is written to and read back from a Parcel. The
 * parcel constructor reads fields in exactly the order writeToParcel writes them, so the two must
 * change together.
 */
package com.ixrivel.travel.ambitus;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrivel.travel.data.PoiType;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

class Ambitus implements Parcelable {

    /**
     * POI ID
     */
    int poiId;

    /**
     * POI Name
     */
    String poiName;

    /**
     * POI Picture URL
     */
    String pictureUrl;

    /**
     * 是否添加到心愿单
     */
    boolean isFavorite;

    /**
     * 推荐标签
     */
    String ranking;

    /**
     * Star count
     */
    int star;

    /**
     * 距离
     */
    String distance;

    /**
     * Poi type
     */
    PoiType poiType;


    /**
     * Reads in writeToParcel's order: id, type code, name, picture, favorite flag, ranking, star,
     * distance. A mismatch here shifts every later field.
     */
    private Ambitus(Parcel in) {
        poiId = in.readInt();
        poiType = PoiType.create(in.readInt());
        poiName = in.readString();
        pictureUrl = in.readString();
        isFavorite = in.readInt() == 1;
        ranking = in.readString();
        star = in.readInt();
        distance = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(poiId);
        dest.writeInt(poiType.getType());
        dest.writeString(poiName);
        dest.writeString(pictureUrl);
        // The favorite flag travels as an int, 1 for true and 0 for false, and is turned back into
        // a boolean by comparing with 1.
        dest.writeInt(isFavorite ? 1 : 0);
        dest.writeString(ranking);
        dest.writeInt(star);
        dest.writeString(distance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Ambitus> CREATOR = new Parcelable.Creator<Ambitus>() {
        @Override
        public Ambitus createFromParcel(Parcel in) {
            return new Ambitus(in);
        }

        @Override
        public Ambitus[] newArray(int size) {
            return new Ambitus[size];
        }
    };

    /**
     * 解析
     *
     * @param json json
     * @throws JSONException
     */
    protected Ambitus(JSONObject json) throws JSONException {
        poiId = Tools.getInt(json, "id");
        // Takes the Chinese name and falls back to the English name when cnName is missing or
        // empty, since optString gives an empty string for a missing key.
        poiName = json.optString("cnName");
        if (TextUtils.isEmpty(poiName)) {
            poiName = json.optString("enName");
        }
        poiType = PoiType.create(Tools.getInt(json, "typeId"));
        pictureUrl = json.optString("picPath");
        isFavorite = Tools.getBoolean(json, "isFavorite");
        ranking = json.optString("ranking");
        star = Tools.getInt(json, "positiveStar");
        distance = json.optString("distance");
    }

}
