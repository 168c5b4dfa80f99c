/*
 * Holds one goods search result, built from a JSON object of the search reply and able to travel
 * in a Parcel. GoodsAdapter and GoodsItemView read its fields directly.
 */
package com.ixrivel.travel.index.search;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

class GoodsItem implements Parcelable {

    int id;
    int productType;
    String title;
    String pictureUrl;
    boolean isFavorite;
    int originalCost;
    int currentCost;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one without the other
     * shifts every later field.
     */
    GoodsItem(Parcel in) {
        id = in.readInt();
        productType = in.readInt();
        title = in.readString();
        pictureUrl = in.readString();
        isFavorite = in.readInt() == 1;
        originalCost = in.readInt();
        currentCost = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(productType);
        dest.writeString(title);
        dest.writeString(pictureUrl);
        // The boolean travels as an int, 1 for true and 0 for false, because the Parcel
        // constructor tests for 1.
        dest.writeInt(isFavorite ? 1 : 0);
        dest.writeInt(originalCost);
        dest.writeInt(currentCost);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GoodsItem> CREATOR = new Creator<GoodsItem>() {

        @Override
        public GoodsItem createFromParcel(Parcel source) {
            return new GoodsItem(source);
        }

        @Override
        public GoodsItem[] newArray(int size) {
            return new GoodsItem[size];
        }
    };

    /**
     * optString gives an empty string for a missing title or thumbPath, so a missing key leaves
     * these fields non-null. The numbers and the favorite flag come through the Tools helpers.
     */
    GoodsItem(JSONObject jn) throws JSONException {
        id = Tools.getInt(jn, "lineId");
        productType = Tools.getInt(jn, "travelTypeId");
        title = jn.optString("title");
        pictureUrl = jn.optString("thumbPath");
        isFavorite = Tools.getBoolean(jn, "isFavorite");
        originalCost = Tools.getInt(jn, "basePrice");
        currentCost = Tools.getInt(jn, "price");
    }

}
