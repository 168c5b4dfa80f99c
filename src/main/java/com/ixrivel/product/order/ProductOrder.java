/*
 * Builds the order-page model for one product line from a JSON response with "info", "time",
 * "type" and optional "promotion" sections, or restores it from a Parcel. The JSON constructor
 * fills header fields from "info". From "time" it builds the common rows, the optional flight
 * block and the per-day groups. It then splits the "type" groups into one free-travel group and a
 * list of the rest. writeToParcel writes each collection as a count followed by its elements, and
 * the Parcel constructor reads them back in the same order.
 */
package com.ixrivel.product.order;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrivel.product.flight.ProductOrderFlight;
import com.ixrivel.product.order.daylist.ProductDayGroupData;
import com.ixrivel.product.order.typelist.ProductTypeGroupData;

import elmevan.util.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductOrder implements Parcelable {
    
    public static final int FLAG_COMMON = -1;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly, since fields are read back by
        // position.
        dest.writeString(lineId);
        dest.writeString(title);
        dest.writeString(coverUrl);
        dest.writeInt(days);
        dest.writeString(bookUrl);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(startWeek);
        dest.writeString(endWeek);
        dest.writeParcelable(flightData, flags);
        // A null array is written as count 0, so after a Parcel round trip it comes back as an
        // empty array rather than null.
        dest.writeInt(dayCommonData == null ? 0 : dayCommonData.length);
        if (dayCommonData != null) {
            for (ProductItemData item : dayCommonData) {
                dest.writeParcelable(item, flags);
            }
        }
        dest.writeInt(dayData == null ? 0 : dayData.length);
        if (dayData != null) {
            for (ProductDayGroupData item : dayData) {
                dest.writeParcelable(item, flags);
            }
        }
        dest.writeInt(typeData == null ? 0 : typeData.size());
        if (typeData != null) {
            for (ProductTypeGroupData item : typeData) {
                dest.writeParcelable(item, flags);
            }
        }
        // writeParcelable also accepts null, so a missing free-travel group or promotion is
        // restored as null.
        dest.writeParcelable(typeCommomData, flags);
        dest.writeParcelable(promotion, flags);
    }

    protected String lineId, title;
    protected String coverUrl;
    protected int days;
    protected String bookUrl;
    public ProductItemData[] dayCommonData;
    public ProductOrderFlight flightData;
    protected ProductDayGroupData[] dayData;
    /**
     * Starts empty so the JSON constructor can append to it and the Parcel constructor can clear
     * and refill it.
     */
    protected ArrayList<ProductTypeGroupData> typeData = new ArrayList<ProductTypeGroupData>();
    public ProductTypeGroupData typeCommomData;
    protected Promotion promotion;
    protected long startTime, endTime;
    protected String startWeek, endWeek;

    public ProductOrder(JSONObject json) throws JSONException {
        JSONObject itemJson = json.optJSONObject("info");
        lineId = itemJson.optString("lineId");
        title = itemJson.optString("title");
        coverUrl = itemJson.optString("linePic");
        days = Tools.getInt(itemJson, "days");
        bookUrl = itemJson.optString("bookUrl");
        startTime = Tools.getLong(itemJson, "fromDate");
        endTime = Tools.getLong(itemJson, "toDate");
        startWeek = itemJson.optString("fromWeek");
        endWeek = itemJson.optString("toWeek");

        itemJson = json.optJSONObject("time");
        JSONArray array = itemJson.optJSONArray("common");
        // Stays true only when there is no non-empty "common" array. It then tells the flight row
        // whether it opens its group.
        boolean isSingleGroup = true;
        if (array != null && array.length() > 0) {
            isSingleGroup = false;
            int length = array.length();
            dayCommonData =  new ProductItemData[length];
            ProductItemData itemData;
            for (int i = 0; i < length; i++) {
                itemData = new ProductItemData(array.optJSONObject(i));
                // Every common row is given isLastChild false. Row 0 therefore gets indicator 3,
                // all later rows get 1, and none is marked last.
                itemData.setIndicatorType(i == 0, false);
                dayCommonData[i] = itemData;
            }
        }

        if (itemJson.has("air")) {
            JSONObject jsonAir = itemJson.optJSONObject("air");
            // The flight block is built only when "go", "back" and "all" are all present;
            // otherwise flightData stays null.
            if (jsonAir.has("go") && jsonAir.has("back") && jsonAir.has("all")) {
                flightData = new ProductOrderFlight(itemJson.optJSONObject("air"));
                // With no common rows the flight summary row becomes the first row (3); otherwise
                // it follows them as a middle row (1).
                flightData.simpleData.setIndicatorType(isSingleGroup, false);
            }
        }

        array = itemJson.optJSONArray("days");
        if (array != null && array.length() > 0) {
            int length = array.length();
            dayData = new ProductDayGroupData[length];
            for (int i = 0; i < length; i++) {
                // The third argument is true only for the final day group; the second argument is
                // always false here.
                dayData[i] = new ProductDayGroupData(array.optJSONObject(i), false, i == array.length() - 1);
            }
        }

        array = json.optJSONArray("type");
        if (array != null && array.length() > 0) {
            int length = array.length();
            ProductTypeGroupData itemData;
            for (int i = 0; i < length; i++) {
                itemData = new ProductTypeGroupData(array.optJSONObject(i));
                // A group whose type key equals FREE_TRAVEL goes to typeCommomData; if several
                // match, the last one wins. All other groups keep their order in typeData.
                if (PoiType.FREE_TRAVEL.key().equals(itemData.type.key())) {
                    typeCommomData = itemData;
                } else {
                    typeData.add(itemData);
                }
            }
        }

        // A promotion is kept only if it has a non-empty title and at least one item. Otherwise
        // promotion stays null, and the header view then hides its promotion text.
        if (json.has("promotion")) {
            JSONObject tmpJson = json.optJSONObject("promotion");
            if (!TextUtils.isEmpty(tmpJson.optString("title"))) {
                promotion = new Promotion(tmpJson);
                if (promotion.items == null || promotion.items.length == 0) {
                    promotion = null;
                }
            }
        }
    }

    public ProductOrder(Parcel in) {
        lineId = in.readString();
        title = in.readString();
        coverUrl = in.readString();
        days = in.readInt();
        bookUrl = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        startWeek = in.readString();
        endWeek = in.readString();
        flightData = in.readParcelable(ProductOrderFlight.class.getClassLoader());
        // Each count was written just before its elements, so it sizes the array before the loop
        // reads them.
        int length = in.readInt();
        dayCommonData = new ProductItemData[length];
        for (int i = 0; i < length; i++) {
            dayCommonData[i] = in.readParcelable(ProductItemData.class.getClassLoader());
        }
        length = in.readInt();
        dayData = new ProductDayGroupData[length];
        for (int i = 0; i < length; i++) {
            dayData[i] = in.readParcelable(ProductDayGroupData.class.getClassLoader());
        }
        length = in.readInt();
        // Clears the field-initialised list before filling it from the parcel.
        typeData.clear();
        for (int i = 0; i < length; i++) {
            typeData.add((ProductTypeGroupData) in.readParcelable(ProductTypeGroupData.class.getClassLoader()));
        }
        typeCommomData = in.readParcelable(ProductTypeGroupData.class.getClassLoader());
        promotion = in.readParcelable(Promotion.class.getClassLoader());
    }

    public static final Creator<ProductOrder> CREATOR = new Creator<ProductOrder>() {
        @Override
        public ProductOrder createFromParcel(Parcel in) {
            return new ProductOrder(in);
        }

        @Override
        public ProductOrder[] newArray(int size) {
            return new ProductOrder[size];
        }
    };
}
