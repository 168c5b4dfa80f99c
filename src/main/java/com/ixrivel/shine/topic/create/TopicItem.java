/*
 * Models a topic on top of MenuItem, adding a description and an image count. It can be restored
 * from a Parcel or built from server or cache JSON. Static helpers keep a most-recently-used list,
 * stored as a JSON string through Config. updateCacheData parses the stored list, moves the chosen
 * topic to the front and re-serialises it through getCacheJsonArray, which truncates it to the
 * requested size.
 */
package com.ixrivel.shine.topic.create;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.model.MenuItem;
import com.ixrivel.travel.Config;

import elmevan.system.ELog;
import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicItem extends MenuItem {
	/**
	 * 本地最近使用了的话题的最大数量
	 */
	public static final int MAX_CACHE_TOPIC_SIZE = 3;

	protected String describle;
	protected int imageCount;

	public TopicItem() {

	}

	public TopicItem(int id, String value, boolean selected) {
		super(id, value, selected);
	}

	/**
	 * Fields must be read in the same order writeToParcel writes them: superclass data first, then
	 * describle, then imageCount.
	 */
	public TopicItem(Parcel in) {
		super(in);
		describle = in.readString();
		imageCount = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(describle);
		dest.writeInt(imageCount);
	}

	public static final Parcelable.Creator<TopicItem> CREATOR = new Parcelable.Creator<TopicItem>() {
		public TopicItem createFromParcel(Parcel in) {
			return new TopicItem(in);
		}

		public TopicItem[] newArray(int size) {
			return new TopicItem[size];
		}
	};

	public TopicItem(JSONObject json) throws JSONException {
		super(json);
		// When a "title" key is present, it replaces the name.
		if (json.has("title")) {
			name = json.optString("title");
		}
		// "description" wins over "info"; entries written by getCacheJsonArray carry "info", so
		// cached topics get their description from that branch.
		if (json.has("description")) {
			describle = json.optString("description");
		} else {
			describle = json.optString("info");
		}
		imageCount = Tools.getInt(json, "picCount");
	}

	/**
	 * Returns null for a null or empty list. Otherwise it returns at most cacheSize entries from
	 * the front: five items with cacheSize 3 keep the first three. A JSONException also yields
	 * null.
	 */
	public static String getCacheJsonArray(List<TopicItem> cacheDatas, int cacheSize) {
		String ret = null;
		if (cacheDatas != null && cacheDatas.size() != 0) {
			try {
				int size = cacheDatas.size() >= cacheSize ? cacheSize : cacheDatas
						.size();
				JSONArray array = new JSONArray();
				for (int i = 0; i < size; i++) {
					JSONObject json = new JSONObject();
					TopicItem item = cacheDatas.get(i);
					json.put("id", item.getId());
					json.put("value", item.getName());
					json.put("info", item.getDescrible());
					json.put("picCount", item.getImageCount());
					array.put(json);
				}
				ret = array.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * The inserted entry has only an id and name; its description stays null and its image count 0
	 * until the cache is rebuilt from fuller data.
	 */
	public static void updateCacheData(int id, String name, int cacheSize) {
		TopicItem dataInsert = new TopicItem();
		dataInsert.setId(id);
		dataInsert.setName(name);
		List<TopicItem> list = new ArrayList<TopicItem>();
		String cache = Config.getLatelyUsedTopics();
		// With no stored cache the list starts empty; a parse failure keeps whatever entries were
		// read before the error.
		if (cache != null) {
			JSONArray array;
			try {
				array = new JSONArray(cache);
				for (int i = 0; i < array.length(); i++) {
					list.add(new TopicItem(array.getJSONObject(i)));
				}
			} catch (Exception e) {
				e.printStackTrace();
				ELog.e(e);
			}
		}
		// An id of 0 is never inserted, but the existing list is still re-saved and truncated.
		if (dataInsert.getId() != 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId() == dataInsert.getId()) {
					list.remove(i);
				}
			}
			// Putting the topic at index 0 keeps the list newest-first, so truncation drops the
			// oldest entries.
			list.add(0, dataInsert);
		}
		String cachaStr = getCacheJsonArray(list, cacheSize);
		ELog.e("cacheStr = " + cachaStr);
		// The stored value may be null when the list ends up empty.
		Config.setLatelyUsedTopics(cachaStr);
	}

	public String getDescrible() {
		return describle;
	}

	public void setDescrible(String describle) {
		this.describle = describle;
	}

	public int getImageCount() {
		return imageCount;
	}

	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}

}
