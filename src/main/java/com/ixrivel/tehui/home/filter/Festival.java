/*
 * A parcelable filter option that adds a kind (all, festival or month) and a short value to
 * DefaultItemData. getCache rebuilds the option list from the cached JSON: the "all" entry first,
 * then each festival, then each month, in cached order, and it records the festival count. An
 * empty cache or any failure yields null instead of a partial list.
 */
package com.ixrivel.tehui.home.filter;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.travel.util.CacheUtil;

import elmevan.system.ELog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Festival extends DefaultItemData {
    public static final int TYPE_ALL = 1;
    public static final int TYPE_FESTIVAL = 2;
    public static final int TYPE_MONTH = 3;
    /**
     * Set by getCache to the festival count, and -1 until a parse reaches the festival array.
     * Because "all" comes first, festivals occupy indexes 1 to FESTIVAL_LENGTH. For example, 4
     * festivals fill indexes 1 to 4, and months start at 5.
     */
    public static int FESTIVAL_LENGTH = -1;
    protected int type;
    protected String shortVaule;
    public static  ArrayList<Festival> getCache(){
        String cacheStr = CacheUtil.getCacheData(CacheUtil.CacheType.CACHE_KEY_FESTIVAL, true);
        ArrayList<Festival> list;
        if (TextUtils.isEmpty(cacheStr)) {
            list = null;
        } else {
            try {
                // getJSONObject and getJSONArray throw on a missing "all", "festival" or "month"
                // key, which sends control to the catch that returns null.
                JSONObject obj = NBSJSONObjectInstrumentation.init(cacheStr);
                list = new ArrayList<Festival>();
                JSONObject allJson = obj.getJSONObject("all");

                Festival all = new Festival(TYPE_ALL, allJson);
                list.add(all);

                JSONArray array = obj.getJSONArray("festival");
                // This is assigned before the month array is read. It can therefore keep a new
                // count even when a later step fails and null is returned.
                FESTIVAL_LENGTH = array.length();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject festivalJson = array.getJSONObject(i);

                    Festival festival = new Festival(TYPE_FESTIVAL, festivalJson);
                    list.add(festival);
                }

                array = obj.getJSONArray("month");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject monthJson = array.getJSONObject(i);

                    Festival month = new Festival(TYPE_MONTH, monthJson);
                    list.add(month);
                }

            } catch (Exception e) {
                ELog.e(e);
                e.printStackTrace();
                list = null;
            }
        }
        return list;
    }
    public static final Parcelable.Creator<Festival> CREATOR = new Parcelable.Creator<Festival>() {

        @Override
        public Festival createFromParcel(Parcel source) {
            return new Festival(source);
        }

        @Override
        public Festival[] newArray(int size) {
            return new Festival[size];
        }
    };

    /**
     * The kind comes from the caller, not from the JSON. optString gives an empty string when
     * shortValue is absent.
     */
    public Festival(int type, JSONObject json) throws NumberFormatException, JSONException{
        super(json);
        this.type = type;
        shortVaule =json.optString("shortValue");
    }

    /**
     * Fields are read in the order writeToParcel writes them: parent fields, then type, then the
     * short value. Changing one side without the other corrupts unparcelling.
     */
    protected Festival(Parcel in) {
        super(in);
        type = in.readInt();
        shortVaule = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(type);
        dest.writeString(shortVaule);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getShortVaule() {
        return shortVaule;
    }

    public void setShortVaule(String shortVaule) {
        this.shortVaule = shortVaule;
    }
}
