/*
 * Holds one hotel filter group: a name, a price range, a star level and a list of selectable
 * PoiFilterItem children. It is built from JSON or rebuilt from a Parcel, and getSelectedIds joins
 * the ids of the selected children into a comma-separated string.
 */
package com.ixrivel.travel.poi.list.filter.hotel;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.poi.list.filter.PoiFilterItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiHotelFilter implements Parcelable {

    public String name;

    public static final int PRICE_UNLIMIT = -1;
    public static final int LOW_PRICE = 0;

    public int priceLow = 0;
    /**
     * PRICE_UNLIMIT means no upper bound. Together with priceLow 0 it forms the unrestricted
     * range, which PriceSelectView draws with no highlighted marks.
     */
    public int priceHigh = PRICE_UNLIMIT;
    public int hotelStar;

    public ArrayList<PoiFilterItem> childs = new ArrayList<PoiFilterItem>();

    /**
     * Reads fields in exactly the order writeToParcel writes them: name, three ints, the child
     * count, then that many children. Changing one side without the other corrupts every later
     * field.
     */
    public PoiHotelFilter(Parcel in) {
        name = in.readString();
        priceLow = in.readInt();
        priceHigh = in.readInt();
        hotelStar = in.readInt();

        int length = in.readInt();
        childs.clear();
        for (int i = 0; i < length; i++) {
            childs.add((PoiFilterItem) in.readParcelable(PoiFilterItem.class.getClassLoader()));
        }
    }

    /**
     * Only the name and the children come from JSON; the prices and star keep their defaults of 0,
     * PRICE_UNLIMIT and 0.
     */
    public PoiHotelFilter(JSONObject json, int fromType) throws JSONException {
        name = json.optString("type");


        JSONArray array = json.optJSONArray("filters");
        if (array != null && array.length() > 0) {
            int length = array.length();

            childs.clear();
            for (int i = 0; i < length; i++) {
                childs.add(new PoiFilterItem(array.optJSONObject(i), fromType));
            }

            if (childs.size() > 0) {
                PoiFilterItem item = childs.get(0);

                // A leading child with id "0" starts selected, which matches what the facilities
                // clean button restores.
                if ("0".equals(item.id)) {
                    item.isSelected = true;
                }
            }
        }
    }

    public String getSelectedIds() {
        // Returns null both when there are no children and when none is selected, and skips null
        // entries. For ids "0", "3" and "5" with the last two selected, the builder holds "3,5,"
        // and cutting the trailing comma gives "3,5".
        if (childs.size() == 0) {
            return null;
        }
        String ids = null;
        PoiFilterItem item;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < childs.size(); i++) {
            item = childs.get(i);
            if (item == null) {
                continue;
            }
            if (item.isSelected) {
                builder.append(item.id).append(",");
            }
        }
        if (builder.length() > 0) {
            ids = builder.substring(0, (builder.length() - 1));
        }
        return ids;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(priceLow);
        dest.writeInt(priceHigh);
        dest.writeInt(hotelStar);

        // A null list is written as a count of 0 with no children, which the reading constructor
        // turns into an empty list.
        int length = childs == null ? 0 : childs.size();

        dest.writeInt(length);

        if (childs != null) {
            for (int i = 0; i < childs.size(); i++) {
                dest.writeParcelable(childs.get(i), flags);
            }
        }
    }

    public static final Creator<PoiHotelFilter> CREATOR = new Creator<PoiHotelFilter>() {

        @Override
        public PoiHotelFilter[] newArray(int size) {
            return new PoiHotelFilter[size];
        }

        @Override
        public PoiHotelFilter createFromParcel(Parcel source) {
            return new PoiHotelFilter(source);
        }
    };
}
