/*
 * Models one tab of points of interest, built from either of two JSON layouts or from a Parcel,
 * with a page counter and a list of Poi items. The two-argument constructor reads only the tab's
 * own fields, picking key names by its flag. The one-argument constructor also fills the list from
 * an "interest" array. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.ixrivel.travel.data;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiTab implements Parcelable {

    /**
     * Compared against the constructor's flag argument; any other value selects the non-offline
     * JSON layout.
     */
    public static int FLAG_FROM_OFFLINE = 1;
    
    /**
     * Starts at 1 for both JSON constructors; only the Parcel constructor restores a different
     * value.
     */
    public int page = 1;
    public int type;
    public String chineseName;
    public boolean isShow;
    public int total;
    public String tag;
    /**
     * The same list object is filled in place by the constructors and returned by getPois, so
     * changes a caller makes through getPois show up here.
     */
    public final List<Poi> pois = new ArrayList<Poi>();

    protected PoiTab(Parcel in) {
        page = in.readInt();
        type = in.readInt();
        chineseName = in.readString();
        // Booleans travel as an int, and only 1 reads back as true, matching the 1/0 written by
        // writeToParcel.
        isShow = in.readInt() == 1;
        total = in.readInt();
        tag = in.readString();
        in.readTypedList(pois, Poi.CREATOR);
    }

    public PoiTab(JSONObject json, int flag) throws JSONException{
        // The offline layout takes the name from "option", the type from "id" and the tag from
        // "type", and leaves isShow false; the other layout leaves tag null.
        if (flag == FLAG_FROM_OFFLINE){
            chineseName = json.optString("option");
            type = Tools.getInt(json, "id");
            tag = json.optString("type");
        } else {
            chineseName = json.optString("name");
            type = Tools.getInt(json, "type");
            // isShow is true only when "isLabel" is present and equals 0, so isLabel 1 or a
            // missing key gives false; getInt throws JSONException if the value is not numeric.
            isShow = json.has("isLabel") ? json.getInt("isLabel") == 0 : false;
        }
    }
    
    public PoiTab(JSONObject json) throws JSONException {
        chineseName = json.optString("typeName");
        type = Tools.getInt(json, "type");
        total = Tools.getInt(json, "total");
        // getJSONArray throws JSONException when "interest" is missing, so the constructor fails
        // instead of producing an empty tab.
        JSONArray array = json.getJSONArray("interest");
        JSONObject item;
        for (int i = 0; i < array.length(); i++) {
            item = array.getJSONObject(i);
            // Each array element becomes a Poi, built with null as its second argument.
            pois.add(new Poi(item, null));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(page);
        dest.writeInt(type);
        dest.writeString(chineseName);
        dest.writeInt(isShow ? 1 : 0);
        dest.writeInt(total);
        dest.writeString(tag);
        dest.writeTypedList(pois);
    }

    public static final Parcelable.Creator<PoiTab> CREATOR = new Parcelable.Creator<PoiTab>() {
        @Override
        public PoiTab createFromParcel(Parcel in) {
            return new PoiTab(in);
        }

        @Override
        public PoiTab[] newArray(int size) {
            return new PoiTab[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (o instanceof PoiTab) {
            final PoiTab tab = (PoiTab) o;
            // Equality compares only chineseName and type; page, total, tag and the POI list are
            // ignored.
            return tab.chineseName.equals(chineseName) && tab.type == type;
        }
        return false;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getType() {
        return type;
    }

    public String getChineseName() {
        return chineseName;
    }

    public boolean isShow() {
        return isShow;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getTag() {
        return tag;
    }

    public List<Poi> getPois() {
        return pois;
    }
}
