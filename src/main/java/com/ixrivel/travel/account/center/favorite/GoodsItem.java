/*
 * Goods favorite row, built from one JSON list entry or rebuilt from a Parcel. The Parcel
 * constructor reads favoriteId, id, title, pictureUrl, originalCost and currentCost in exactly the
 * order writeToParcel writes them.
 */
package com.ixrivel.travel.account.center.favorite;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

class GoodsItem extends BaseFavoriteItem {

    int id;
    String pictureUrl, title;
    int originalCost, currentCost;

    /**
     * Needed in the subclass so that unparceling yields a GoodsItem with its extra fields, not a
     * bare BaseFavoriteItem.
     */
    public static final Parcelable.Creator<GoodsItem> CREATOR = new Parcelable.Creator<GoodsItem>() {

        @Override
        public GoodsItem createFromParcel(Parcel source) {
            return new GoodsItem(source);
        }

        @Override
        public GoodsItem[] newArray(int size) {
            return new GoodsItem[size];
        }
    };

    protected GoodsItem(Parcel source) {
        super(source);
        id = source.readInt();
        title = source.readString();
        pictureUrl = source.readString();
        originalCost = source.readInt();
        currentCost = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(pictureUrl);
        dest.writeInt(originalCost);
        dest.writeInt(currentCost);
    }

    /**
     * fid becomes favoriteId, and productId becomes the id later used to open the product detail.
     * A missing title or pic gives an empty string, since optString returns "" for absent keys.
     */
    GoodsItem(JSONObject json) throws JSONException {
        super(Tools.getInt(json, "fid"));
        this.id = Tools.getInt(json, "productId");
        this.title = json.optString("title");
        this.pictureUrl = json.optString("pic");
        this.originalCost = Tools.getInt(json, "marketPrice");
        this.currentCost = Tools.getInt(json, "price");
    }
}
