/*
 * A topic tag that extends MenuItem with a description, an image count and a url. It can be built
 * from JSON, where topicId and title override the inherited id and name, and it round-trips
 * through a Parcel. The static helpers keep a list of recently used topics as a JSON array in the
 * cache under one key. updateCacheData moves a topic to the front, deleteOneTopic removes a topic
 * by id, and both write the result back through getCacheJsonArray, which keeps at most
 * MAX_CACHE_TOPIC_SIZE entries.
 */
package com.ixrivel.travel.shine.topic.select;

import android.os.Parcel;
import android.os.Parcelable;

import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.model.MenuItem;
import com.ixrivel.travel.util.CacheUtil;

import elmevan.system.ELog;
import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题标签
 *
 */
public class TopicItem extends MenuItem {

    public static final int MAX_CACHE_TOPIC_SIZE = 10; //缓存10个

	protected String describle;//描述
	protected int imageCount;

	protected String url;

	/**
	 * A paged list of topics that is tagged with the TopicItem class name and restored from a
	 * Parcel through its own CREATOR.
	 */
	public static class SearchDataWrapper extends ListDataWrapper<TopicItem> {

		public SearchDataWrapper(int page, int nextPage, int total, boolean isClear, List<TopicItem> dataSource) {
			super(TopicItem.class.getName(), page, nextPage, total, isClear, dataSource);
		}

		public SearchDataWrapper(int page, int nextPage, int total, boolean isClear) {
			super(TopicItem.class.getName(), page, nextPage, total, isClear);
		}

		public SearchDataWrapper(Parcel in) {
			super(in);
		}

		public static final Parcelable.Creator<SearchDataWrapper> CREATOR = new Parcelable.Creator<SearchDataWrapper>() {
			@Override
			public SearchDataWrapper createFromParcel(Parcel in) {
				return new SearchDataWrapper(in);
			}

			@Override
			public SearchDataWrapper[] newArray(int size) {
				return new SearchDataWrapper[size];
			}
		};
	}
	
	public TopicItem() {
		super();
	}
	
	public TopicItem(int id, String value, boolean selected) {
		super(id, value, selected);
	}

	public TopicItem(int id, String value, boolean selected, String url) {
		super(id, value, selected);
		this.url = url;
	}

	public TopicItem(JSONObject json) throws JSONException {
		super(json);
		if(json.has("topicId")) {
			id = Tools.getInt(json, "topicId");
		}
		if(json.has("title")) {
			name = json.optString("title");
		}
		if(json.has("description")) {
			// When there is no description key the description comes from info, which is the key
			// getCacheJsonArray writes, so cached entries keep their text.
			describle = json.optString("description");
		} else {
			describle = json.optString("info");
		}
		imageCount = Tools.getInt(json, "picCount");
	}

	/**
	 * Reads the fields in the same order that writeToParcel writes them: the parent's data first,
	 * then the description, the image count and the url.
	 */
	public TopicItem(Parcel in) {
		super(in);
		describle = in.readString();
		imageCount = in.readInt();
		url = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(describle);
		dest.writeInt(imageCount);
		dest.writeString(url);
	}

	public static final Parcelable.Creator<TopicItem> CREATOR = new Parcelable.Creator<TopicItem>() {
		@Override
		public TopicItem createFromParcel(Parcel in) {
			return new TopicItem(in);
		}

		@Override
		public TopicItem[] newArray(int size) {
			return new TopicItem[size];
		}
	};

	/**
	 * 获取缓存
	 */
	public static String getCacheJsonArray(List<TopicItem> hcis) {
		try {
			// A null or empty list gives null rather than an empty array.
			if (hcis == null || hcis.size() == 0)
				return null;
			int size = 0;
			// Only the first entries are kept; a list of 14 is written as its first 10.
			if (hcis.size() < MAX_CACHE_TOPIC_SIZE) {
				size = hcis.size();
			} else {
				size = MAX_CACHE_TOPIC_SIZE;
			}
			JSONArray array = new JSONArray();
			for(int i = 0 ; i < size; i++){
				JSONObject json = new JSONObject();
				TopicItem item = hcis.get(i);
				json.put("id", item.getId());
				json.put("value", item.getName());
				json.put("info", item.getDescrible());
				json.put("picCount", item.getImageCount());
				array.put(json);
			}
			return array.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 删除缓存
	 */
	public static void deleteOneTopic(int id) {
		// Ids of zero or below leave the cache untouched.
		if (id > 0) {
			List<TopicItem> tcis = new ArrayList<TopicItem>();
			String cacheJson = CacheUtil.getCacheData(CacheUtil.CacheType.CACHE_ID_LEAST_USERD_SHINE_WANFA);
			if (cacheJson != null) {
				try {
					JSONArray array = NBSJSONArrayInstrumentation.init(cacheJson);
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						TopicItem footprintNodes = new TopicItem(jsonObject);
						if (footprintNodes.id != id) {
							JSONObject json = array.getJSONObject(i);
							tcis.add(new TopicItem(json));
						}
					}
					// When removing the topic leaves nothing, the cache key is deleted instead of
					// storing an empty result.
					if (tcis.size() == 0) {
						CacheUtil.delete(CacheUtil.CacheType.CACHE_ID_LEAST_USERD_SHINE_WANFA);
					} else {
						String cachaStr = getCacheJsonArray(tcis);
						CacheUtil.insert(CacheUtil.CacheType.CACHE_ID_LEAST_USERD_SHINE_WANFA, cachaStr);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ELog.e(e);
				}
			}
		}
	}

	public static void updateCacheData(int id, String name) {
		TopicItem dataInsert = new TopicItem();
		dataInsert.setId(id);
		dataInsert.setName(name);
		List<TopicItem> topicList = new ArrayList<TopicItem>();
		String cacheJson = CacheUtil.getCacheData(CacheUtil.CacheType.CACHE_ID_LEAST_USERD_SHINE_WANFA);
		// A cache that cannot be parsed is logged, and the new topic is then written as if the
		// cache were empty.
		if (cacheJson != null) {
			try {
				JSONArray array = NBSJSONArrayInstrumentation.init(cacheJson);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					TopicItem topic = new TopicItem(jsonObject);
					topicList.add(topic);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ELog.e(e);
			}
		}
		if (dataInsert.getId() != 0) {
			for (int i = 0; i < topicList.size(); i++) {
				if (topicList.get(i).getId() == (dataInsert.getId())) {
					topicList.remove(i);
				}
			}
			// The topic goes to the front, so the most recently used topic comes first and the
			// oldest falls off once the list passes 10.
			topicList.add(0, dataInsert);
		}
		String cachaStr = getCacheJsonArray(topicList);
		CacheUtil.insert(CacheUtil.CacheType.CACHE_ID_LEAST_USERD_SHINE_WANFA, cachaStr);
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
