/*
 * Holds the filter model for one POI category: its type id, name, color, selection flag, and lists
 * of sort options, tag filters, hotel sub-filters and POIs. It is built either from server JSON or
 * from a Parcel. writeToParcel writes the fields in exactly the order the Parcel constructor reads
 * them, so the two must change together. The filter panel reads it through getId, getText and the
 * selection methods, and PoiSearchBuildRequestParams reads the selected tag and sort to build
 * queries.
 */
package com.ixrivel.travel.poi.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.journey.edit.addpoi.model.PoiAddBean;
import com.ixrivel.travel.poi.list.filter.PoiFilterItem;
import com.ixrivel.travel.poi.list.filter.PoiListFilterPanelView;
import com.ixrivel.travel.poi.list.filter.hotel.PoiHotelFilter;

import elmevan.util.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiTypeFilter implements PoiListFilterPanelView.IFilterDataPrivider {
    public static final String SORT_DISTANCE = "distance";
    public static final String SORT_RANK = "rank";

    /**
     * Category id. It is compared with PoiType values, for example to enable the hotel filters,
     * and is returned by getId().
     */
    public int poiType;
    public boolean isSelected;
    public String poiName;
    public final ArrayList<PoiFilterItem> childs = new ArrayList<PoiFilterItem>();
    public final ArrayList<PoiFilterItem> sorts = new ArrayList<PoiFilterItem>();
    /**
     * Hotel sub-filters from subFilter. Request building expects index 0 to hold star and price
     * and index 1 to hold facilities.
     */
    public final ArrayList<PoiHotelFilter> extras = new ArrayList<PoiHotelFilter>();
    /**
     * Filled only from a Parcel; the JSON constructor leaves it empty.
     */
    public final ArrayList<PoiAddBean> pois = new ArrayList<PoiAddBean>();
    public int color;

    /**
     * Reads the layout written by writeToParcel. First come the type, name, color and selection as
     * 1 or 0. Then each list follows as a count and that many parcelables, in the order sorts,
     * childs, extras, pois.
     */
    public PoiTypeFilter(Parcel source) {
        poiType = source.readInt();
        poiName = source.readString();
        color = source.readInt();
        isSelected = source.readInt() == 1;

        int size = source.readInt();
        sorts.clear();
        for (int i = 0; i < size; i++) {
            sorts.add((PoiFilterItem) source.readParcelable(PoiFilterItem.class.getClassLoader()));
        }

        int tagsize = source.readInt();
        childs.clear();
        for (int i = 0; i < tagsize; i++) {
            childs.add((PoiFilterItem) source.readParcelable(PoiFilterItem.class.getClassLoader()));
        }

        int hotelfilersize = source.readInt();
        extras.clear();
        for (int i = 0; i < hotelfilersize; i++) {
            extras.add((PoiHotelFilter) source.readParcelable(PoiHotelFilter.class.getClassLoader()));
        }
        
        int poisize = source.readInt();
        pois.clear();
        for (int i = 0; i < poisize; i++) {
            pois.add((PoiAddBean) source.readParcelable(PoiAddBean.class.getClassLoader()));
        }
    }

    /**
     * Missing sort, tagFilters or subFilter arrays leave the matching list empty, and isSelected
     * starts false.
     */
    public PoiTypeFilter(JSONObject source) throws JSONException {
        poiType = Tools.getInt(source, "id");
        poiName = source.optString("name");
        // bgColor is read as hex, and OR-ing 0xbf000000 sets the alpha byte. For example, "ff8800"
        // becomes 0xbfff8800.
        color = Integer.parseInt(source.optString("bgColor"), 16) | 0xbf000000;

        JSONArray sortArr = source.optJSONArray("sort");
        if (sortArr != null && sortArr.length() > 0) {
            int size = sortArr.length();
            sorts.clear();
            for (int i = 0; i < size; i++) {
                sorts.add(new PoiFilterItem(sortArr.optJSONObject(i), 2));
            }
        }

        JSONArray tagarr = source.optJSONArray("tagFilters");
        if (tagarr != null && tagarr.length() > 0) {
            int tagssize = tagarr.length();
            childs.clear();
            for (int i = 0; i < tagssize; i++) {
                childs.add(new PoiFilterItem(tagarr.optJSONObject(i), 1));
            }

            // A leading tag with id "0" starts selected. A freshly parsed filter therefore has a
            // default tag, and the request builder sends no tagids for it.
            if (childs.size() > 0) {
                PoiFilterItem allItem = childs.get(0);

                if ("0".equals(allItem.id)) {
                    allItem.isSelected = true;
                }
            }
        }

        JSONArray subfilterarr = source.optJSONArray("subFilter");
        if (subfilterarr != null && subfilterarr.length() > 0) {
            int size = subfilterarr.length();
            extras.clear();
            for (int i = 0; i < size; i++) {
                PoiHotelFilter filter = new PoiHotelFilter(subfilterarr.optJSONObject(i), 3);
                extras.add(filter);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(poiType);
        dest.writeString(poiName);
        dest.writeInt(color);
        dest.writeInt(isSelected ? 1 : 0);

        // Each list is written as its size followed by its items, matching the reads in the Parcel
        // constructor.
        int sortsize = sorts == null ? 0 : sorts.size();
        dest.writeInt(sortsize);
        if (sorts != null) {
            for (int i = 0; i < sorts.size(); i++) {
                dest.writeParcelable(sorts.get(i), flags);
            }
        }

        int tagsize = childs == null ? 0 : childs.size();
        dest.writeInt(tagsize);
        if (childs != null) {
            for (int i = 0; i < childs.size(); i++) {
                dest.writeParcelable(childs.get(i), flags);
            }
        }

        int hotelsize = extras == null ? 0 : extras.size();
        dest.writeInt(hotelsize);
        if (extras != null) {
            for (int i = 0; i < extras.size(); i++) {
                dest.writeParcelable(extras.get(i), flags);
            }
        }
        
        int poisize = pois == null ? 0 : pois.size();
        dest.writeInt(poisize);
        if (pois != null) {
            for (int i = 0; i < pois.size(); i++) {
                dest.writeParcelable(pois.get(i), flags);
            }
        }
    }

    /**
     * Used by Parcel to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<PoiTypeFilter> CREATOR = new Parcelable.Creator<PoiTypeFilter>() {

        @Override
        public PoiTypeFilter[] newArray(int size) {
            return new PoiTypeFilter[size];
        }

        @Override
        public PoiTypeFilter createFromParcel(Parcel source) {
            return new PoiTypeFilter(source);
        }
    };

    /**
     * Scans every tag and returns the last one marked selected, or null when none is. The scan
     * does not stop at the first match.
     */
    public PoiFilterItem getChildSelected() {
        PoiFilterItem pItem = null;
        if (childs == null || childs.size() == 0) {
            return pItem;
        } else {
            for (int i = 0; i < childs.size(); i++) {
                PoiFilterItem item = childs.get(i);
                if (item.isSelected()) {
                    pItem = item;
                }
            }
        }
        return pItem;
    }

    /**
     * Runs the same scan over sorts. A null result means the request builder sends no sort key.
     */
    public PoiFilterItem getSortSelected() {
        PoiFilterItem pItem = null;
        if (sorts == null || sorts.size() == 0) {
            return pItem;
        } else {
            for (int i = 0; i < sorts.size(); i++) {
                PoiFilterItem item = sorts.get(i);
                if (item.isSelected()) {
                    pItem = item;
                }
            }
        }
        return pItem;
    }

    /**
     * To the filter panel, the category's id is the type id boxed as an Integer and its label is
     * poiName.
     */
    @Override
    public Object getId() {
        return poiType;
    }

    @Override
    public String getText() {
        return poiName;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Changes only this category's flag; tag and sort selections are left untouched.
     */
    @Override
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
