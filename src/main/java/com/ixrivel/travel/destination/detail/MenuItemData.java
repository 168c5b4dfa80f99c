package com.ixrivel.travel.destination.detail;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a destination page's menus: a guide or know-before-you-go page (opened by its url),
 * a POI or product type (by its id), or a tip of the city's message bar (by its type).
 */
public class MenuItemData implements Parcelable {

    public int id;
    public String type;
    public String title;
    public String content;
    public String imgUrl;
    public String url;

    public MenuItemData(JSONObject json) throws JSONException {
        id = Tools.getInt(json, "id");
        type = json.optString("type");
        title = json.optString("title");
        content = json.optString("content");
        imgUrl = json.optString("picture");
        url = json.optString("url");
    }

    /**
     * Field order must match writeToParcel.
     */
    protected MenuItemData(Parcel source) {
        id = source.readInt();
        type = source.readString();
        title = source.readString();
        content = source.readString();
        imgUrl = source.readString();
        url = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(imgUrl);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MenuItemData> CREATOR = new Parcelable.Creator<MenuItemData>() {

        @Override
        public MenuItemData createFromParcel(Parcel source) {
            return new MenuItemData(source);
        }

        @Override
        public MenuItemData[] newArray(int size) {
            return new MenuItemData[size];
        }
    };
}
