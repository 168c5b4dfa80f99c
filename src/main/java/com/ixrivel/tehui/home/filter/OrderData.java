/*
 * One sort order of the deal list, parsed from JSON on top of the fields DefaultItemData reads,
 * and restorable from a Parcel or from the local cache. Both the Parcel constructor and
 * writeToParcel handle the superclass part first and then type and order, so the subclass fields
 * always follow the parent's in the parcel.
 */
package com.ixrivel.tehui.home.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.travel.App;

import elmevan.system.ELog;
import elmevan.system.db.Cache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sort order of the deal list: what to sort by (type) and in which direction (order).
 */
public class OrderData extends DefaultItemData {

	protected String type;
	protected String order;

	public static final Parcelable.Creator<OrderData> CREATOR = new Parcelable.Creator<OrderData>() {

		@Override
		public OrderData createFromParcel(Parcel source) {
			return new OrderData(source);
		}

		@Override
		public OrderData[] newArray(int size) {
			return new OrderData[size];
		}
	};

	public OrderData(JSONObject json) throws JSONException {
		super(json);
		type = json.optString("type");
		order = json.optString("order");
	}

	protected OrderData(Parcel in) {
		super(in);
		type = in.readString();
		order = in.readString();
	}

	/**
	 * The orders cached under key, or null when nothing is cached or it does not parse.
	 */
	public static ArrayList<OrderData> getCaches(String key) {
		// Finds the cache row whose id Cache.getCacheId builds from key and null. A missing row
		// falls through to the null return.
		Cache cache = Cache.findById(Cache.getCacheId(key, null), App.DB);
		if (cache != null) {
			try {
				// The cached content must be a JSON array of order objects. If any element fails
				// to parse, the catch discards the whole list and the method returns null rather
				// than the items read so far.
				JSONArray array = NBSJSONArrayInstrumentation.init(cache.getContent());
				int size = array.length();
				ArrayList<OrderData> temp = new ArrayList<OrderData>(size);
				for (int i = 0; i < size; i++) {
					temp.add(new OrderData(array.getJSONObject(i)));
				}
				return temp;
			} catch (Exception e) {
				ELog.e(e);
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass writes first, matching the Parcel constructor, which reads its part
		// through super(in) before type and order.
		super.writeToParcel(dest, flags);
		dest.writeString(type);
		dest.writeString(order);
	}

	public String getType() {
		return type;
	}

	public String getOrder() {
		return order;
	}
}
