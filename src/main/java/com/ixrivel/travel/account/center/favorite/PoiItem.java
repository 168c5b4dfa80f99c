/*
 * Holds one favorited point of interest, built either from a server JSON object or from a Parcel.
 * writeToParcel writes the fields after the base class's own fields, in exactly the order the
 * Parcel constructor reads them back. CREATOR is the Parcelable entry point that calls that
 * constructor.
 */
package com.ixrivel.travel.account.center.favorite;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrivel.travel.data.PoiType;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

class PoiItem extends BaseFavoriteItem {

    String title;
    String pictureUrl;
    String ranking;
    String countryName;
    String cityName;
    int poiId;
    String poiName;
    PoiType poiType;

    /**
     * The read order must match writeToParcel field for field. The type travels as its int code
     * and is rebuilt with PoiType.create.
     */
    protected PoiItem(Parcel in) {
        super(in);
        title = in.readString();
        pictureUrl = in.readString();
        ranking = in.readString();
        countryName = in.readString();
        cityName = in.readString();
        poiId = in.readInt();
        poiName = in.readString();
        poiType = PoiType.create(in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(pictureUrl);
        dest.writeString(ranking);
        dest.writeString(countryName);
        dest.writeString(cityName);
        dest.writeInt(poiId);
        dest.writeString(poiName);
        // Requires poiType to be set; it is written as its int code.
        dest.writeInt(poiType.getType());
    }

    /**
     * "fid" goes to the base class. optString returns "" for missing keys, so these strings are
     * never null. The English name is used only when "name" is empty, and title copies the final
     * poiName. Example: {"name":"","enName":"Louvre"} gives a poiName and title of "Louvre".
     */
    PoiItem(JSONObject jsonObject) throws JSONException {
        super(Tools.getInt(jsonObject, "fid"));
        pictureUrl = jsonObject.optString("pic");
        ranking = jsonObject.optString("ranking");
        countryName = jsonObject.optString("countryName");
        cityName = jsonObject.optString("cityName");
        poiId = Tools.getInt(jsonObject, "poiId");
        poiName = jsonObject.optString("name");
        if (TextUtils.isEmpty(poiName)) {
            poiName = jsonObject.optString("enName");
        }
        poiType = PoiType.create(Tools.getInt(jsonObject, "poiType"));
        this.title = poiName;
    }

    public static final Parcelable.Creator<PoiItem> CREATOR = new Parcelable.Creator<PoiItem>() {

        @Override
        public PoiItem createFromParcel(Parcel in) {
            return new PoiItem(in);
        }

        @Override
        public PoiItem[] newArray(int size) {
            return new PoiItem[size];
        }
    };

}
