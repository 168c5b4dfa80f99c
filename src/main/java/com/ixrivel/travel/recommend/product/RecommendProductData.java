/*
 * Holds one recommended product's id, title, cover URL and two whole-number prices, read either
 * from a JSON object or from a Parcel. writeToParcel and the Parcel constructor must keep the same
 * order (id, title, coverUrl, price, marketPrice) for a parcelled copy to read back correctly.
 */
package com.ixrivel.travel.recommend.product;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendProductData implements Parcelable {

    public String id;

    protected String title;

    protected String coverUrl;

    public int price;

    public int marketPrice;

    public RecommendProductData(JSONObject json) throws JSONException {
        // When the productId key is present it wins over id, even if its value is empty. A key
        // missing from the JSON gives optString's empty string, not null.
        if (json.has("productId")) {
            id = json.optString("productId");
        } else {
            id = json.optString("id");
        }
        title = json.optString("title");
        coverUrl = json.optString("pic");
        price = Tools.getInt(json, "price");
        marketPrice = Tools.getInt(json, "basePrice");
    }

    public RecommendProductData(Parcel in) {
        id = in.readString();
        title = in.readString();
        coverUrl = in.readString();
        price = in.readInt();
        marketPrice = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(coverUrl);
        dest.writeInt(price);
        dest.writeInt(marketPrice);
    }

    public static final Creator<Parcelable> CREATOR = new Creator<Parcelable>() {
        @Override
        public RecommendProductData createFromParcel(Parcel source) {
            return new RecommendProductData(source);
        }

        @Override
        public RecommendProductData[] newArray(int size) {
            return new RecommendProductData[size];
        }
    };

}
