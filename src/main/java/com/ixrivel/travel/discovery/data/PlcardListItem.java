/*
 * Adds a like count, a description and an explanatory text to the base item, read from JSON or
 * from a Parcel.
 */
package com.ixrivel.travel.discovery.data;

import android.os.Parcel;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class PlcardListItem extends ListBaseItem {

    /**
     * 点赞数
     */
    public int favoriteCount;
    /**
     * 描述
     */
    public String describle;
    /**
     * 说明
     */
    public String explain;

    public PlcardListItem(JSONObject json, int tabIndex, int position) throws JSONException {
        super(json, tabIndex, position);
        // The like count comes from the likeCount key and the description from desc, not from keys
        // matching the field names.
        favoriteCount = Tools.getInt(json, "likeCount");
        describle = json.optString("desc");
        explain = json.optString("explain");
    }

    /**
     * Reads the three extra fields after the base ones, in writeToParcel's order.
     */
    public PlcardListItem(Parcel source) {
        super(source);
        favoriteCount = source.readInt();
        describle = source.readString();
        explain = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(favoriteCount);
        dest.writeString(describle);
        dest.writeString(explain);
    }

    /**
     * Lets parcels from this class restore the extra fields that the base CREATOR would leave
     * unread.
     */
    public static final Creator<PlcardListItem> CREATOR = new Creator<PlcardListItem>() {

        @Override
        public PlcardListItem createFromParcel(Parcel source) {
            return new PlcardListItem(source);
        }

        @Override
        public PlcardListItem[] newArray(int size) {
            return new PlcardListItem[size];
        }
    };
}
