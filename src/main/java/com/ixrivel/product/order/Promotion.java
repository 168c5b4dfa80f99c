/*
 * Promotion made of a title and a list of title/content items, built from the JSON "title" and
 * "all" fields or restored from a Parcel. The items are not Parcelable themselves. Promotion
 * writes a count and then each item's two strings, and the Parcel constructor reads them back in
 * that order.
 */
package com.ixrivel.product.order;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Promotion implements Parcelable {

    protected String title;
    /**
     * Stays null when the JSON "all" array is missing or empty. After a Parcel round trip,
     * however, a null list becomes an empty array.
     */
    protected PromotionItem[] items;

    public Promotion(JSONObject json) throws JSONException {
        title = json.optString("title");

        JSONArray array = json.optJSONArray("all");
        if (array != null && array.length() > 0) {
            items = new PromotionItem[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = new PromotionItem(array.optJSONObject(i));
            }
        }
    }

    public Promotion(Parcel in) {
        title = in.readString();
        // The item count comes first and sizes the array; each item then reads its own title and
        // content.
        int lenght = in.readInt();
        items = new PromotionItem[lenght];
        for (int i = 0; i < lenght; i++) {
            items[i] = new PromotionItem(in);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(title);
        // A null item list is written as count 0, matching what the Parcel constructor expects.
        dest.writeInt(items == null ? 0 : items.length);
        if (items != null) {
            for (PromotionItem item : items) {
                item.writeToParcel(dest);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This is a non-static inner class, so each item is tied to an enclosing Promotion instance.
     * It is written and read only through Promotion's own Parcel methods.
     */
    public class PromotionItem {

        public String title;
        public String content;

        public PromotionItem(JSONObject json) throws JSONException {
            title = json.optString("title");
            content = json.optString("content");
        }

        public void writeToParcel(Parcel dest) {
            dest.writeString(title);
            dest.writeString(content);
        }

        protected PromotionItem(Parcel in) {
            title = in.readString();
            content = in.readString();
        }
    }

    public static final Creator<Promotion> CREATOR = new Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel in) {
            return new Promotion(in);
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };
}
