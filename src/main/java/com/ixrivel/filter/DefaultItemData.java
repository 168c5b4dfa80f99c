/*
 * Plain filter item made of an id, a parent id, a display text and a selected flag, built from
 * JSON, from values or from a Parcel. JSON objects may carry ids as numbers or strings and the
 * text under one of several keys, and the constructor turns these into strings. getCache rebuilds
 * a list of items from a JSON array stored under a key, and updateCache stores one. Equality and
 * hashing use id, parent id and text but not the flag.
 */
package com.ixrivel.filter;

import android.os.Parcel;

import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.ixrivel.travel.App;

import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.util.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 默认数据结构实现基类
 * 
 */
public class DefaultItemData implements IItemDataProvider {

	public static final Creator<DefaultItemData> CREATOR = new Creator<DefaultItemData>() {
		@Override
		public DefaultItemData[] newArray(int size) {
			return new DefaultItemData[size];
		}

		@Override
		public DefaultItemData createFromParcel(Parcel source) {
			return new DefaultItemData(source);
		}
	};

	protected String id;
	protected String parentId;
	protected String text;
	protected boolean isSelected;

	@Override
	public int describeContents() {
		return 0;
	}

	public DefaultItemData() {

	}

	public DefaultItemData(String id, String text) {
		this.id = id;
		this.text = text;
	}

	/**
	 * Only Integer and String ids are taken; any other type, such as a decimal number, leaves the
	 * field null. Example: {"id":12,"areaId":"3","name":"Park"} gives id "12", parent id "3" and
	 * text "Park".
	 */
	public DefaultItemData(JSONObject obj) throws JSONException {
		Object tmpId;
		if (obj.has("id")) {
			tmpId = obj.opt("id");
			if (tmpId instanceof Integer) {
				this.id = String.valueOf(Tools.getInt(obj, "id"));
			} else if (tmpId instanceof String) {
				this.id = (String) tmpId;
			}
		}

		if (obj.has("areaId")) {
			tmpId = obj.opt("areaId");
			if (tmpId instanceof Integer) {
				this.parentId = String.valueOf(Tools.getInt(obj, "areaId"));
			} else if (tmpId instanceof String) {
				this.parentId = (String) tmpId;
			}
		}

		// Text keys are tried in a fixed order, cityName before name before value, so an object
		// with both cityName and name shows the city name.
		if (obj.has("cityName")) {
			text = obj.optString("cityName");
		} else if (obj.has("name")) {
			text = obj.optString("name");
		} else if (obj.has("value")) {
			text = obj.optString("value");
		}
	}

	/**
	 * Returns null when nothing is stored under the key or the stored content cannot be read as an
	 * array of objects. One bad element fails the whole list instead of being skipped.
	 */
	public static ArrayList<DefaultItemData> getCache(String key) {
		Cache cache = Cache.findById(Cache.getCacheId(key, null), App.DB);
		if(cache != null){
			try {
				JSONArray array = NBSJSONArrayInstrumentation.init(cache.getContent());
				int size = array.length();
				ArrayList<DefaultItemData> temp = new ArrayList<DefaultItemData>(size);
				JSONObject o;
				for (int i = 0; i < size; i++) {
					o = array.getJSONObject(i);
					temp.add(new DefaultItemData(o));
				}
				return temp;
			} catch (Exception e) {
				ELog.e(e);
				e.printStackTrace();
			}
		}
		return null;
	}

	/** Stores under key the JSON array that getCache(key) reads back. */
	public static void updateCache(String key, String data) {
		Cache.insert(new Cache(Cache.getCacheId(key, null), data, System.currentTimeMillis()), App.DB);
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public String getText() {
		return this.text;
	}

	@Override
	public String getParentId() {
		return this.parentId;
	}

	@Override
	public String getDataId() {
		return this.id;
	}

	@Override
	public boolean isSelected() {
		return this.isSelected;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order id, parent id, text, flag must match the Parcel constructor below.
		dest.writeString(this.id);
		dest.writeString(this.parentId);
		dest.writeString(this.text);
		dest.writeInt(this.isSelected ? 1 : 0);
	}

	public DefaultItemData(Parcel source) {
		id = source.readString();
		parentId = source.readString();
		text = source.readString();
		isSelected = source.readInt() == 1;
	}

	/**
	 * Leaves out isSelected to match equals, so toggling the flag keeps an item equal to its
	 * unselected copy and hashed the same way.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((parentId == null) ? 0 : parentId.hashCode());
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		boolean isEqual = true;
		if (this == obj) {
			isEqual = true;
		} else if (obj == null) {
			isEqual = false;
		} else if (getClass() != obj.getClass()) {
			isEqual = false;
		} else {
			DefaultItemData other = (DefaultItemData) obj;
			if (id == null) {
				if (other.id != null) {
					return false;
				}
			} else if (!id.equals(other.id)) {
				return false;
			}

			if (parentId == null) {
				if (other.parentId != null) {
					return false;
				}
			} else if (!parentId.equals(other.parentId)) {
				return false;
			}

			if (text == null) {
				if (other.text != null) {
					return false;
				}
			} else if (!text.equals(other.text)) {
				return false;
			}
		}
		return isEqual;
	}
}
