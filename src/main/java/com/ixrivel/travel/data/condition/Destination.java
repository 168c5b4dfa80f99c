/*
 * Models a travel destination that carries its own list of child destination items, built from
 * JSON, from a Parcel, or from the cached destination list. The JSON constructor first lets the
 * parent read the common fields. It then fills the item chooser in one of two key layouts, chosen
 * by isFromTravel, with either a single "unlimited" entry or the entries of cityList or value.
 * updateCache stores the raw JSON array string, and getCache parses it back through the non-travel
 * layout. Parcelling writes the parent fields first and the chooser last, and reading follows the
 * same order.
 */
package com.ixrivel.travel.data.condition;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.ixrivel.travel.util.CacheUtil;

import elmevan.system.ELog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 目的地 */
public class Destination extends DestinationItem {

    /** 不限 */
    public static final String UNLIMITED_ID = "areaId-0";
    public static final String UNLIMITED_TYPE = "areaId";

    public static final Parcelable.Creator<Destination> CREATOR = new Parcelable.Creator<Destination>() {

        @Override
        public Destination createFromParcel(final Parcel source) {
            return new Destination(source);
        }

        @Override
        public Destination[] newArray(final int size) {
            return new Destination[size];
        }
    };
    /**
     * Created eagerly so the JSON constructor can append children straight away; the Parcel
     * constructor replaces it with the parcelled chooser.
     */
    protected DestinationItemSingleChoose item = new DestinationItemSingleChoose();

    protected Destination(final Parcel in) {
        super(in);
        // Must come after super(in) because writeToParcel writes the chooser after the parent
        // fields.
        item = in.readParcelable(DestinationItemSingleChoose.class.getClassLoader());
    }

    /**
     * @param json
     *            目的地JSONObject
     * @param isFromTravel
     *            原始数据来源
     * @throws JSONException
     */
    public Destination(final JSONObject json, final boolean isFromTravel) throws JSONException {
        super(json);
        // The travel layout uses cnName, id and mainType, overwriting whatever super(json) read
        // into text, id and type.
        if (isFromTravel) {
            text = json.optString("cnName");
            id = json.optString("id");
            type = json.optString("mainType");

            // An id of "0" marks the no-limit choice; its only child is a copy of itself, with its
            // own id also used as parentId.
            if ("0".equals(id)) {// 无限制
                item.getListData().add(new DestinationItem(id, id, text, englishName, type, pinyin));
            } else if (TextUtils.isEmpty(id)) {
                final JSONArray array = json.optJSONArray("cityList");
                for (int i = 0, c = array.length(); i < c; ++i) {
                    item.getListData().add(new DestinationItem(array.getJSONObject(i), id));
                }
            } else {
                final JSONArray array = json.optJSONArray("cityList");
                // Runs i from 1 to c and reads index i - 1, so it visits the same elements as a
                // 0-based loop; for c = 3 it reads 0, 1 and 2.
                for (int i = 1, c = array.length(); i < c + 1; ++i) {
                    item.getListData().add(new DestinationItem(array.getJSONObject(i - 1), id));
                }
            }
        } else {
            // Here id and type are replaced only when the keys exist; otherwise the values from
            // super(json) stay.
            if (json.has("mainId")) {
                id = json.optString("mainId");
            }
            if (json.has("mainType")) {
                type = json.optString("mainType");
            }
            // Both the type "areaId" and the id "areaId-0" must match before this counts as the
            // no-limit choice.
            if (UNLIMITED_TYPE.equals(type) && UNLIMITED_ID.equals(id)) {// 无限制
                item.getListData().add(new DestinationItem(id, id, text, englishName, type, pinyin));
            } else if (TextUtils.isEmpty(id)) {
                // Children come from cityList when that key exists, otherwise from value.
                final JSONArray array = json.has("cityList") ? json.optJSONArray("cityList") : json.optJSONArray("value");
                for (int i = 0, c = array.length(); i < c; ++i) {
                    item.getListData().add(new DestinationItem(array.getJSONObject(i), id));
                }
            } else {
                final JSONArray array = json.has("cityList") ? json.optJSONArray("cityList") : json.optJSONArray("value");
                final int c = array.length();
                // Unlike the travel branch, the destination itself is added as the first child
                // before its cities, so three cities give four entries, with the whole destination
                // at index 0.
                item.getListData().add(new DestinationItem(id, id, text, englishName, type, pinyin));
                for (int i = 1; i < c + 1; ++i) {
                    item.getListData().add(new DestinationItem(array.getJSONObject(i - 1), id));
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DestinationItemSingleChoose getItem() {
        return item;
    }

    public void setItem(final DestinationItemSingleChoose item) {
        this.item = item;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        // Must stay after the parent fields to match the order read in the Parcel constructor.
        dest.writeParcelable(item, flags);
    }

    /** Stores the destinations JSON array that getCache reads back. */
    public static void updateCache(final String data) {
        CacheUtil.insert(CacheUtil.CacheType.CACHE_KEY_DESTINATION, data);
    }

    public static ArrayList<Destination> getCache() {
        final String cache = CacheUtil.getCacheData(CacheUtil.CacheType.CACHE_KEY_DESTINATION, true);

        // Stays null when the cache is empty, so callers get null rather than an empty list.
        ArrayList<Destination> result = null;
        if (!TextUtils.isEmpty(cache)) {
            try {
                // Parses the cached string into a JSONArray of destination objects.
                final JSONArray array = NBSJSONArrayInstrumentation.init(cache);
                final int length = array.length();
                result = new ArrayList<Destination>(length);
                for (int index = 0; index < length; ++index) {
                    final JSONObject json = array.getJSONObject(index);
                    // Cached entries are always read with the non-travel key layout, using mainId,
                    // mainType and cityList or value.
                    final Destination data = new Destination(json, false);
                    result.add(data);
                }
            } catch (final Exception e) {
                ELog.e(e);
                e.printStackTrace();
                result = null;
            }
        }
        return result;
    }
}
