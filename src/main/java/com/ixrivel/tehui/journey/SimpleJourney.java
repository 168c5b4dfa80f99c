/*
 * Holds one journey deal parsed from a JSON object and moves instances between components as a
 * Parcelable. Arrays of deals are stored and reloaded as raw JSON text in the app's database
 * cache. The JSON constructor maps server keys onto fields, and getCache re-parses a cached array
 * through that same constructor. writeToParcel and the Parcel constructor copy every field in one
 * fixed order.
 */
package com.ixrivel.tehui.journey;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.ixrivel.travel.App;

import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.util.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleJourney implements Parcelable {

    /**
     * Values of the type field. JourneyItemView.onClick maps 2 to detail type 2, and 0 or 1 to
     * detail type 1.
     */
    public static final int TYPE_TEHUI_DETAIL_FIRST = 0;
    public static final int TYPE_TEHUI_DETAIL_SECOND = 1;
    public static final int TYPE_PRODUCT_DETAIL = 2;
    public String title;
    public String titleApp;
    public String coverUrl;
    public String spot;
    public String fromCity;
    public String toCity;
    public String travelType;
    public String dataProvideEnglish;
    public String dataProvideChinese;
    /**
     * daysValue keeps the display text from daysShow, while days holds the numeric count.
     */
    public String daysValue;
    public int days;
    public int hotelStar;
    public boolean lowest;
    public boolean popular;
    public int price;
    public int marketPrice;
    public int surplus;
    public String lineId;
    public int productType;
    public int rank;
    public boolean hot;
    public boolean direct;
    public int type;

    public SimpleJourney() {
    }

    /**
     * Stores the raw JSON text under cacheName, stamped with the current time in whole seconds;
     * getCache reads it back by the same name.
     */
    public static void updateCache(String cacheName, String data) {
        Cache cache = new Cache(cacheName, data, System.currentTimeMillis() / 1000);
        Cache.insert(cache, App.DB);
    }

    /**
     * Several fields come from differently named keys: title from titleDescribe, spot from title,
     * coverUrl from thumbPath, surplus from bit and rank from rn. optString returns an empty
     * string for a missing key, so no string field is null after this constructor.
     */
    public SimpleJourney(JSONObject obj) throws JSONException {
        lineId = obj.optString("lineId");
        productType = Tools.getInt(obj, "productType");
        title = obj.optString("titleDescribe");
        titleApp=obj.optString("titleApp");
        coverUrl = obj.optString("thumbPath");
        spot = obj.optString("title");
        fromCity = obj.optString("fromCity");
        toCity = obj.optString("toCity");
        travelType = obj.optString("travelType");
        dataProvideEnglish = obj.optString("dataFrom");
        dataProvideChinese = obj.optString("dataFromName");
        days = Tools.getInt(obj, "days");
        daysValue = obj.optString("daysShow");
        // hotelStar is parsed only when the value is all ASCII digits; for example, "4" gives 4.
        // An empty, absent or non-numeric value such as "4.5" leaves it at 0.
        String string = obj.optString("hotelStar");
        if (string.matches("^[0-9]+$"))
            hotelStar = TextUtils.isEmpty(string) ? 0 : Integer.parseInt(string);
        lowest=Tools.getBoolean(obj, "lowline");
        popular=Tools.getBoolean(obj, "popular");
        price=Tools.getInt(obj, "price");
        // marketPrice stays 0 when basePrice is absent.
        if(obj.has("basePrice"))
            marketPrice=Tools.getInt(obj, "basePrice");
        surplus=Tools.getInt(obj, "bit");
        string = obj.optString("rn");
        // An absent or empty rn gives rank 1. A non-numeric rn makes Integer.parseInt throw
        // NumberFormatException, which is not a JSONException and escapes this constructor
        // unchecked.
        rank=TextUtils.isEmpty(string) ? 1 : Integer.parseInt(string);
        hot=Tools.getBoolean(obj, "hot");
        direct=Tools.getBoolean(obj, "isDirect");
        type=Tools.getInt(obj, "type");
    }

    /**
     * Returns null when nothing is cached under the name, or when any element fails to parse, in
     * which case the partial list is discarded. An empty cached array gives an empty list.
     */
    public static ArrayList<SimpleJourney> getCache(String cacheName) {
        ArrayList<SimpleJourney> results = null;
        Cache cache = Cache.findById(cacheName, App.DB);
        if (cache != null) {
            try {
                JSONArray array = NBSJSONArrayInstrumentation.init(cache.getContent());
                int length = array.length();
                JSONObject obj = null;
                results = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    // getJSONObject throws for an element that is not an object. That exception,
                    // like a constructor failure, is caught below and turns the result into null.
                    obj = array.getJSONObject(i);
                    results.add(new SimpleJourney(obj));
                }
            } catch (Exception e) {
                ELog.e(e);
                e.printStackTrace();
                results = null;
            }
        }
        return results;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly.
        // Booleans are written as the ints 1 or 0.
        dest.writeString(title);
        dest.writeString(titleApp);
        dest.writeString(coverUrl);
        dest.writeString(spot);
        dest.writeString(fromCity);
        dest.writeString(toCity);
        dest.writeString(travelType);
        dest.writeString(dataProvideEnglish);
        dest.writeString(dataProvideChinese);
        dest.writeString(daysValue);
        dest.writeInt(days);
        dest.writeInt(hotelStar);
        dest.writeInt(lowest?1:0);
        dest.writeInt(popular?1:0);
        dest.writeInt(price);
        dest.writeInt(marketPrice);
        dest.writeInt(surplus);
        dest.writeString(lineId);
        dest.writeInt(productType);
        dest.writeInt(rank);
        dest.writeInt(hot?1:0);
        dest.writeInt(direct?1:0);
        dest.writeInt(type);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them; any flag value other than 1
     * reads back as false.
     */
    protected SimpleJourney(Parcel in) {
        title = in.readString();
        titleApp=in.readString();
        coverUrl = in.readString();
        spot = in.readString();
        fromCity = in.readString();
        toCity = in.readString();
        travelType = in.readString();
        dataProvideEnglish = in.readString();
        dataProvideChinese = in.readString();
        daysValue=in.readString();
        days=in.readInt();
        hotelStar=in.readInt();
        lowest=in.readInt()==1;
        popular=in.readInt()==1;
        price=in.readInt();
        marketPrice=in.readInt();
        surplus=in.readInt();
        lineId=in.readString();
        productType=in.readInt();
        rank=in.readInt();
        hot=in.readInt()==1;
        direct=in.readInt()==1;
        type=in.readInt();
    }

    /**
     * Android uses this CREATOR to rebuild single instances and arrays when unparcelling.
     */
    public static final Parcelable.Creator<SimpleJourney> CREATOR = new Parcelable.Creator<SimpleJourney>() {
        @Override
        public SimpleJourney createFromParcel(Parcel in) {
            return new SimpleJourney(in);
        }

        @Override
        public SimpleJourney[] newArray(int size) {
            return new SimpleJourney[size];
        }
    };
}
