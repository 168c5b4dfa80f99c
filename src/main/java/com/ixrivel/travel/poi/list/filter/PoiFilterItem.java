/*
 * Holds one filter option: an id, a display label, a selected flag and which kind of filter list
 * it came from. A filter panel reads and toggles it through the provider interface, and it is
 * written to and rebuilt from a Parcel so it can pass between Android components. It can be built
 * from values, from a JSON object, or from a Parcel.
 */
package com.ixrivel.travel.poi.list.filter;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiFilterItem implements PoiListFilterPanelView.IFilterDataPrivider {

    /**
     * 默认不限的筛选项的id用0
     */
    public static final String TYPE_UNLIMIT = "0";

    /**
     * 筛选项来源类型 - 子类型
     */
    public static final int FROM_TYPE_CHILD_FILTER = 1;
    /**
     * 筛选项来源类型 - 排序
     */
    public static final int FROM_TYPE_SORT = 2;
    /**
     * 筛选项来源类型 - 酒店设施
     */
    public static final int FROM_TYPE_HOTEL_FACILITIES = 3;
    /**
     * 筛选项来源类型 - 城市切换
     */
    public static final int FROM_TYPE_CITY = 4;

    public String id;

    public String text;

    public boolean isSelected;

    /**
     * 筛选项来源类型
     */
    public int fromType;

    /**
     * Leaves id and text null and fromType at 0, which matches none of the FROM_TYPE constants.
     */
    public PoiFilterItem() {
    }

    public PoiFilterItem(String id, String text, boolean isSelected, int fromType) {
        this.id = id;
        this.text = text;
        this.isSelected = isSelected;
        this.fromType = fromType;
    }

    /**
     * Prefers the "id" key and falls back to "type", so {"type":"5","name":"Spa"} gives id "5" and
     * text "Spa"; optString yields "" for absent keys, and isSelected starts false.
     */
    public PoiFilterItem(JSONObject poiTypeData, int fromType) throws JSONException {
        this.fromType = fromType;
        if (poiTypeData.has("id")) {
            id = poiTypeData.optString("id");
        } else {
            id = poiTypeData.optString("type");
        }

        text = poiTypeData.optString("name");
    }

    public static final Parcelable.Creator<PoiFilterItem> CREATOR = new Parcelable.Creator<PoiFilterItem>() {
        @Override
        public PoiFilterItem[] newArray(int size) {
            return new PoiFilterItem[size];
        }

        @Override
        public PoiFilterItem createFromParcel(Parcel source) {
            return new PoiFilterItem(source);
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them (id, text, selected as 1 or 0,
     * fromType); changing either side alone misaligns every later value.
     */
    public PoiFilterItem(Parcel source) {
        id = source.readString();
        text = source.readString();
        isSelected = source.readInt() == 1;
        fromType = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        dest.writeInt(isSelected ? 1 : 0);
        dest.writeInt(fromType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Object getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
