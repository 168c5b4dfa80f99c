/*
 * Adds a favorite count, a most-favorited picture URL and a list of other picture URLs to the base
 * item. The JSON constructor also fills the base pic from mostChanPic when pic is empty.
 */
package com.ixrivel.travel.discovery.data;

import android.os.Parcel;
import android.text.TextUtils;

import elmevan.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QingyoujiListItem extends ListBaseItem {
    /**
     * chanCount
     */
    public int favoriteCount;
    /**
     * mostChanPic
     */
    public String mostFavoritePicUrl;
    /**
     * pics
     */
    public String[] otherPicUrls;


    public QingyoujiListItem(JSONObject json, int tabIndex, int position)
            throws JSONException {
        super(json, tabIndex, position);
        favoriteCount = Tools.getInt(json, "chanCount");
        mostFavoritePicUrl = json.optString("mostChanPic");
        JSONArray array = json.optJSONArray("pics");
        // A missing or empty pics array leaves otherPicUrls null rather than a zero-length array.
        if (array != null && array.length() > 0) {
            otherPicUrls = new String[array.length()];
            for (int i = 0; i < array.length(); ++i) {
                otherPicUrls[i] = array.optString(i);
            }
        }
        // This fallback runs after super has set pic. For example, pic "" and mostChanPic "x" give
        // pic "x"; otherwise pic keeps its own value.
        if (TextUtils.isEmpty(pic)) {
            pic = json.optString("mostChanPic");
        }
    }

    public QingyoujiListItem(Parcel source) {
        super(source);
        favoriteCount = source.readInt();
        mostFavoritePicUrl = source.readString();
        // createStringArray returns null when writeStringArray wrote a null array, so an absent
        // list stays null after parceling.
        otherPicUrls = source.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(favoriteCount);
        dest.writeString(mostFavoritePicUrl);
        dest.writeStringArray(otherPicUrls);
    }

    public static final Creator<QingyoujiListItem> CREATOR = new Creator<QingyoujiListItem>() {

        @Override
        public QingyoujiListItem createFromParcel(Parcel source) {
            return new QingyoujiListItem(source);
        }

        @Override
        public QingyoujiListItem[] newArray(int size) {
            return new QingyoujiListItem[size];
        }
    };
}
