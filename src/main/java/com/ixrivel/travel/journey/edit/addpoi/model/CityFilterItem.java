/*
 * A city choice in the POI filter that also carries its country, a multi-flag and the POI type
 * filters that belong to it. It travels between components as a Parcelable. The parcel constructor
 * must read fields in exactly the order writeToParcel writes them: superclass fields, country id,
 * country name, the flag as 1 or 0, then the filter count followed by each filter. Any mismatch
 * shifts every later field.
 */
package com.ixrivel.travel.journey.edit.addpoi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrivel.travel.poi.list.PoiTypeFilter;
import com.ixrivel.travel.poi.list.filter.PoiFilterItem;

import java.util.ArrayList;

/**
 * 城市条件
 */

public class CityFilterItem extends PoiFilterItem {
    public int countryId;
    public String countryName;
    public boolean isMulti;
    /**
     * The field constructor leaves this list empty. Only the parcel constructor fills it.
     */
    public ArrayList<PoiTypeFilter> poiTypeFilters = new ArrayList<PoiTypeFilter>();


    public CityFilterItem(String id, String text, boolean isSelected, int fromType,
                          int countryId, String countryName, boolean isMulti) {
        // The fields inherited from PoiFilterItem are assigned directly here instead of through a
        // superclass constructor.
        this.id = id;
        this.text = text;
        this.isSelected = isSelected;
        this.fromType = fromType;
        this.countryId = countryId;
        this.countryName = countryName;
        this.isMulti = isMulti;
    }

    public CityFilterItem(Parcel in) {
        super(in);
        countryId = in.readInt();
        countryName = in.readString();
        isMulti = in.readInt() == 1;

        // The count written before the filters tells how many readParcelable calls follow.
        int length = in.readInt();
        poiTypeFilters.clear();
        for (int i = 0; i < length; i++) {
            poiTypeFilters.add((PoiTypeFilter) in.readParcelable(PoiTypeFilter.class.getClassLoader()));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(countryId);
        dest.writeString(countryName);
        dest.writeInt(isMulti ? 1 : 0);

        dest.writeInt(poiTypeFilters.size());
        for (int i = 0; i < poiTypeFilters.size(); i++) {
            dest.writeParcelable(poiTypeFilters.get(i), flags);
        }
    }

    @Override
    public String getText() {
        // With isMulti set and a country name present, the country is appended in full-width
        // parentheses, for example text "A" with country "B" gives "A（B）". Otherwise the
        // superclass text is used.
        if (isMulti && !TextUtils.isEmpty(countryName))
            return text + "（" + countryName + "）";
        else
            return super.getText();
    }

    /**
     * Android uses this creator to rebuild items, and arrays of items, from a parcel.
     */
    public static final Parcelable.Creator<CityFilterItem> CREATOR = new Parcelable.Creator<CityFilterItem>() {

        @Override
        public CityFilterItem createFromParcel(Parcel source) {
            return new CityFilterItem(source);
        }

        @Override
        public CityFilterItem[] newArray(int size) {
            return new CityFilterItem[size];
        }
    };
}
