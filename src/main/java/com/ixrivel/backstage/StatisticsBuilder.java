package com.ixrivel.backstage;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.ixrivel.travel.App;

import elmevan.system.ELog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one analytics event at a time as a JSON object. Every event method replaces the held
 * event by calling init, so only the most recent one is kept. Each method returns this, so calls
 * can be chained into toJsonString. It is a travel StatisticsBuilder, so its events go wherever
 * the main version's do.
 */
public class StatisticsBuilder extends com.ixrivel.travel.statistics.StatisticsBuilder {
	
	/**
	 * Index sent when an event has no list position.
	 */
	public static final int INDEX_EMPTY = -1;
	
	/**
	 * These are strings for the "type" argument of homeRecommendation, which prefixes them with
	 * "recommendation_", e.g. "journey" becomes "recommendation_journey".
	 */
	public static final String HOME_RECOMMENDATION_JOURNEY = "journey";
	public static final String HOME_RECOMMENDATION_TOPIC = "topic";
	public static final String HOME_RECOMMENDATION_ACTIVITY = "activity";
	public static final String HOME_RECOMMENDATION_BAOKUAN = "baokuan";
	
	/**
	 * These are strings for the "from" argument of share. They become the data "name" key, and the
	 * shared item's id becomes the "value".
	 */
	public static final String SHARE_FROM_HOME_HEADER = "home_header";
	public static final String SHARE_FROM_TEHUI_DETAIL = "tehui_detail";
	public static final String SHARE_FROM_JOURNEY_DETAIL = "journey_detail";
	public static final String SHARE_FROM_POI_DETAIL = "poi_detail";
	public static final String SHARE_FROM_SUMMARY_IMPRESSION = "summary_impression";
	public static final String SHARE_FROM_SUMMARY_ITEM = "summary_item";
	public static final String SHARE_FROM_TOPX = "topx";
	
	public static final String SHARE_FROM_SHINE_HOME_ITEM = "shine_home_item";
	public static final String SHARE_FROM_SHINE_DETAIL = "shine_detail";
	
	/**
	 * These are strings for the "channel" argument of share, which prefixes them, e.g. "weibo"
	 * becomes "channel_weibo".
	 */
	public static final String SHARE_CHANNEL_WEIBO = "weibo";
	public static final String SHARE_CHANNEL_WX_CIRCLE = "wx_circle";
	public static final String SHARE_CHANNEL_WX_CONTACTS = "wx_contacts";
	public static final String SHARE_CHANNEL_QQ_ZONE = "qq_zone";
	public static final String SHARE_CHANNEL_QQ_CONTACTS = "qq_contacts";
	
	public static final String CUSTOM_JOURNEY_SELECT_CITIES = "cities";
	public static final String CUSTOM_JOURNEY_SELECT_POIS = "pois";
	public static final String CUSTOM_JOURNEY_SELECT_WITH_WHOM = "with_whom";
	public static final String CUSTOM_JOURNEY_SELECT_TIMES = "times";
	public static final String CUSTOM_JOURNEY_SELECT_PREFERENCE = "preference";
	
	public static final String CUSTOM_JOURNEY_ACTION_NEXT = "next";
	public static final String CUSTOM_JOURNEY_ACTION_OK = "ok";
	
	public static final String USER_CENTER_ITEM_JOURNEY = "journey";
	public static final String USER_CENTER_ITEM_TEHUI = "tehui";
	public static final String USER_CENTER_ITEM_SHINE = "shine";
	public static final String USER_CENTER_ITEM_FAVORITE = "favorite";
	public static final String USER_CENTER_ITEM_COUPONS = "coupons";
	public static final String USER_CENTER_ITEM_DOWNLOAD = "download";
	public static final String USER_CENTER_ITEM_SETTING = "setting";
	public static final String USER_CENTER_ITEM_MESSAGE = "msg";
	public static final String USER_CENTER_ITEM_TRAVEL_LIST = "travel_list";
	
	public static final String HOME_NAVIGATION_USER_CENTER = "self";
	public static final String HOME_NAVIGATION_TEHUI = "tehui";
	public static final String HOME_NAVIGATION_HOME = "home";
	public static final String HOME_NAVIGATION_SHINE = "shine";
	public static final String HOME_NAVIGATION_DESTINATION = "dest";
	
	public static final String SHINE_TAB_WORLD = "world";
	public static final String SHINE_TAB_SQUARE = "square";
	public static final String SHINE_TAB_DYNAMIC = "dynamic";
	
	public static final String JOURNEY_MAP_MEMO = "memo";
	public static final String JOURNEY_MAP_DETAIL = "detail";
	public static final String JOURNEY_MAP_PREV_LINK = "prev_link";
	public static final String JOURNEY_MAP_NEXT_LINK = "next_link";
	public static final String JOURNEY_MAP_NAVIGATION = "navigation";
	public static final String JOURNEY_MAP_NEXT_BUTTON = "next_btn";
	
	public static final String NEAR_MODE_LIST = "list";
	public static final String NEAR_MODE_MAP = "map";
	
	private final String KEY_TYPE = "type";
	private final String KEY_NAME = "name";
	private final String KEY_VALUE = "value";
	private final String KEY_INDEX = "index";
	
	/**
	 * This is null until an event method succeeds, and again after reset.
	 */
	private JSONObject root;
	
	/**
	 * Throws NullPointerException if no event has been built, or after reset.
	 */
	public String toJsonString() {
		return root.toString();
	}
	
	/**
	 * Clears the held event so a later toJsonString call cannot send it twice.
	 */
	public StatisticsBuilder reset() {
		root = null;
		return this;
	}
	
	/**
	 * Replaces the held event completely. Fields from an earlier event never carry over.
	 */
	private void init(int mid, String viewType, String identity, Object data) throws JSONException {
		root = new JSONObject();
		root.put("mid", mid);
		root.put("ip", "127.0.0.1");
		// Seconds, not milliseconds. For example, 1700000000123 ms becomes 1700000000.
		root.put("time", System.currentTimeMillis()/1000);
		// Every view type gets the "a2." prefix, so "home" is sent as "a2.home".
		root.put("viewType", "a2." + viewType);
		root.put("identity", identity);
		// The payload is stored as a JSON string inside the event, not as a nested object. A
		// receiver must parse it a second time.
		root.put("data", data.toString());
		
		// Logs every event in full at error level.
		ELog.e("root = " + root.toString());
	}
	
	/**
	 * Used for events that carry no id. Name and value are empty strings, and the index is
	 * INDEX_EMPTY (-1).
	 */
	private JSONObject createEmptyData(String type) throws JSONException {
		JSONObject data = new JSONObject();
		data.put(KEY_TYPE, type);
		data.put(KEY_NAME, "");
		data.put(KEY_VALUE, "");
		data.put(KEY_INDEX, INDEX_EMPTY);
		return data;
	}
	
	/**
	 * Name and value are either single items or two JSONArrays of the same length. Entries in the
	 * two arrays pair up by position. With org.json, a null type, name or value removes that key
	 * instead of storing null.
	 */
	public JSONObject createNameValuePairData(String type, Object name, Object value, int index) throws JSONException {
		JSONObject data = new JSONObject();
		data.put(KEY_TYPE, type);
		data.put(KEY_NAME, name);
		data.put(KEY_VALUE, value);
		data.put(KEY_INDEX, index);
		return data;
	}
	
	/**
	 * This is the generic form. viewType, type, name, value and index are written exactly as
	 * given, apart from the "a2." prefix on viewType.
	 */
	public StatisticsBuilder statistics(Context context, String viewType, String type, Object name, Object value, int index) {
		try {
			JSONObject data = createNameValuePairData(type, name, value, index);
			// Uses mid 0 when App.SELF is null, so an event can still be built without it. The
			// identity is the device id from App.PHONE.
			init(App.SELF == null ? 0 : App.SELF.getId(), viewType, App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder homeNear(Context context) {
		try {
			JSONObject data = createEmptyData("near");
			init(App.SELF == null ? 0 : App.SELF.getId(), "home", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder homeSearch(Context context) {
		try {
			JSONObject data = createEmptyData("search");
			init(App.SELF == null ? 0 : App.SELF.getId(), "home", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder homeLocation(Context context) {
		try {
			JSONObject data = createEmptyData("location");
			init(App.SELF == null ? 0 : App.SELF.getId(), "home", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder homeShare(Context context, String id) {
		try {
			JSONObject data = createNameValuePairData("share", "id", id, StatisticsBuilder.INDEX_EMPTY);
			init(App.SELF == null ? 0 : App.SELF.getId(), "home", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder homeRecommendation(Context context, String type, String id, int index) {
		try {
			// The type combines the prefix and the argument, e.g. "recommendation_topic". The list
			// position is sent as the index.
			JSONObject data = createNameValuePairData("recommendation_" + type, "id", id, index);
			init(App.SELF == null ? 0 : App.SELF.getId(), "home", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder homeNagvigationBar(Context context, String type) {
		try {
			// For example, "self" is sent as type "navigation_bar_self". The same prefix pattern
			// is used by nearMode ("mode_"), userCenterItem ("item_") and shineTab ("tab_").
			JSONObject data = createEmptyData("navigation_bar_" + type);
			init(App.SELF == null ? 0 : App.SELF.getId(), "home", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder nearMode(Context context, String mode) {
		try {
			JSONObject data = createEmptyData("mode_" + mode);
			init(App.SELF == null ? 0 : App.SELF.getId(), "near", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder nearSearch(Context context) {
		try {
			JSONObject data = createEmptyData("search");
			init(App.SELF == null ? 0 : App.SELF.getId(), "near", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder destinationItem(Context context, int id, int index) {
		try {
			// Here id is an int, while most other "id" values in this class are strings. It is put
			// into the JSON as a number.
			JSONObject data = createNameValuePairData("item", "id", id, index);
			init(App.SELF == null ? 0 : App.SELF.getId(), "destination", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder userCenterItem(Context context, String type) {
		try {
			JSONObject data = createEmptyData("item_" + type);
			init(App.SELF == null ? 0 : App.SELF.getId(), "user_center", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder tehuiDetailShare(Context context, String id) {
		try {
			JSONObject data = createNameValuePairData("share", "id", id, StatisticsBuilder.INDEX_EMPTY);
			init(App.SELF == null ? 0 : App.SELF.getId(), "tehui_detail", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder journeyDetailConsulting(Context context, String id, int designerId) {
		try {
			// Paired arrays: names[0]="id" goes with values[0]=id, and names[1]="designer_id" goes
			// with values[1]=designerId. Adding or reordering an entry in one array requires the
			// same change in the other.
			JSONArray names = new JSONArray();
			names.put("id");
			names.put("designer_id");
			JSONArray values = new JSONArray();
			values.put(id);
			values.put(designerId);
			JSONObject data = createNameValuePairData("consulting", names, values, StatisticsBuilder.INDEX_EMPTY);
			init(App.SELF == null ? 0 : App.SELF.getId(), "journey_detail", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder journeyDetailShare(Context context, String id) {
		try {
			JSONObject data = createNameValuePairData("share", "id", id, StatisticsBuilder.INDEX_EMPTY);
			init(App.SELF == null ? 0 : App.SELF.getId(), "journey_detail", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder journeyDetailViewAll(Context context, String id) {
		try {
			JSONObject data = createNameValuePairData("view_all", "id", id, StatisticsBuilder.INDEX_EMPTY);
			init(App.SELF == null ? 0 : App.SELF.getId(), "journey_detail", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	/**
	 * The day's route id is paired with the journey id, as in journeyDetailConsulting, and the
	 * day's position is sent as the index.
	 */
	public StatisticsBuilder journeyDetailMap(Context context, String id, int routeId, int index) {
		try {
			JSONArray names = new JSONArray();
			names.put("id");
			names.put("route_id");
			JSONArray values = new JSONArray();
			values.put(id);
			values.put(routeId);
			JSONObject data = createNameValuePairData("map", names, values, index);
			init(App.SELF == null ? 0 : App.SELF.getId(), "journey_detail", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder poiDetailAddress(Context context) {
		try {
			final JSONObject data = createEmptyData("address");
			init(App.SELF == null ? 0 : App.SELF.getId(), "poi_detail", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder poiDetailMap(Context context) {
		try {
			final JSONObject data = createEmptyData("map");
			init(App.SELF == null ? 0 : App.SELF.getId(), "poi_detail", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder poiDetailShare(Context context, int id) {
		try {
			JSONObject data = createNameValuePairData("share", "id", id, StatisticsBuilder.INDEX_EMPTY);
			init(App.SELF == null ? 0 : App.SELF.getId(), "poi_detail", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder preCustomJourneyDo(Context context, int id) {
		try {
			// The key here is "dest_id", not "id", even though the parameter is named id.
			JSONObject data = createNameValuePairData("do", "dest_id", id, INDEX_EMPTY);
			init(App.SELF == null ? 0 : App.SELF.getId(), "pre_custom_journey", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder preCustomJourneyHeaderDesigner(Context context, int destId, int designerId) {
		try {
			JSONArray names = new JSONArray();
			names.put("dest_id");
			names.put("designer_id");
			JSONArray values = new JSONArray();
			values.put(destId);
			values.put(designerId);
			JSONObject data = createNameValuePairData("header_designer", names, values, INDEX_EMPTY);
			init(App.SELF == null ? 0 : App.SELF.getId(), "pre_custom_journey", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	/**
	 * Three-way pairing by position: dest_id, journey_id and designer_id. The index is the item's
	 * list position.
	 */
	public StatisticsBuilder preCustomJourneyItemDesigner(Context context,
			int destId, String journeyId, int designerId, int index) {
		try {
			JSONArray names = new JSONArray();
			names.put("dest_id");
			names.put("journey_id");
			names.put("designer_id");
			JSONArray values = new JSONArray();
			values.put(destId);
			values.put(journeyId);
			values.put(designerId);
			JSONObject data = createNameValuePairData("item_designer", names, values, index);
			init(App.SELF == null ? 0 : App.SELF.getId(), "pre_custom_journey", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder preCustomJourneyItem(Context context, int destId, String journeyId, int index) {
		try {
			JSONArray names = new JSONArray();
			names.put("dest_id");
			names.put("journey_id");
			JSONArray values = new JSONArray();
			values.put(destId);
			values.put(journeyId);
			JSONObject data = createNameValuePairData("item", names, values, index);
			init(App.SELF == null ? 0 : App.SELF.getId(), "pre_custom_journey", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder customJourneyDestination(Context context, String id) {
		try {
			final JSONObject data = createNameValuePairData("dest", "dest_id", id, INDEX_EMPTY);
			init(App.SELF == null ? 0 : App.SELF.getId(), "custom_journey", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	/**
	 * The type is written as given, with no prefix. The selection is identified by destination id
	 * plus select id, paired by position.
	 */
	public StatisticsBuilder customJourneySelect(Context context, String type, int destId, String selectId) {
		try {
			JSONArray names = new JSONArray();
			names.put("dest_id");
			names.put("select_id");
			JSONArray values = new JSONArray();
			values.put(destId);
			values.put(selectId);
			JSONObject data = createNameValuePairData(type, names, values, INDEX_EMPTY);
			init(App.SELF == null ? 0 : App.SELF.getId(), "custom_journey", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	/**
	 * The type is written as given, with no prefix, e.g. "next" or "ok". The value is the
	 * destination id, sent as a number.
	 */
	public StatisticsBuilder customJourneyAction(Context context, String type, int destId) {
		try {
			JSONObject data = createNameValuePairData(type, "dest_id", destId, INDEX_EMPTY);
			init(App.SELF == null ? 0 : App.SELF.getId(), "custom_journey", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder customJourneyResultItem(Context context, String id, int index) {
		try {
			JSONObject data = createNameValuePairData("result_item", "id", id, index);
			init(App.SELF == null ? 0 : App.SELF.getId(), "custom_journey_result", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder customJourneyResultItemDesigner(Context context, int destId, String id, int designerId, int index) {
		try {
			// The names and values arrays hold only id and designer_id. destId is not written into
			// this payload.
			JSONArray names = new JSONArray();
			names.put("id");
			names.put("designer_id");
			JSONArray values = new JSONArray();
			values.put(id);
			values.put(designerId);
			JSONObject data = createNameValuePairData("result_item_designer", names, values, index);
			init(App.SELF == null ? 0 : App.SELF.getId(), "custom_journey_result", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder shineTab(Context context, String type) {
		try {
			JSONObject data = createEmptyData("tab_" + type);
			init(App.SELF == null ? 0 : App.SELF.getId(), "shine_home", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder shineAdd(Context context) {
		try {
			JSONObject data = createEmptyData("add");
			init(App.SELF == null ? 0 : App.SELF.getId(), "shine_home", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder shinePublishLocation(Context context) {
		try {
			JSONObject data = createEmptyData("location");
			init(App.SELF == null ? 0 : App.SELF.getId(), "shine_publish", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder share(Context context, String channel, String from, String fromId) {
		try {
			// The name key holds the source string passed as "from", and the value holds that
			// source's id. The index is always INDEX_EMPTY.
			JSONObject data = createNameValuePairData("channel_" + channel, from, fromId, INDEX_EMPTY);
			init(App.SELF == null ? 0 : App.SELF.getId(), "share", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder journeyMapPoi(Context context, String line_id, String poi_id) {
		try {
			JSONArray names = new JSONArray();
			names.put("line_id");
			names.put("poi_id");
			JSONArray values = new JSONArray();
			values.put(line_id);
			values.put(poi_id);
			JSONObject data = createNameValuePairData("poi", names, values, INDEX_EMPTY);
			init(App.SELF == null ? 0 : App.SELF.getId(), "journey_map", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
	
	public StatisticsBuilder journeyMapAction(Context context, String type, String id) {
		try {
			// The type is written as given, e.g. "memo" or "next_btn". The id is sent under the
			// "line_id" key.
			JSONObject data = createNameValuePairData(type, "line_id", id, INDEX_EMPTY);
			init(App.SELF == null ? 0 : App.SELF.getId(), "journey_map", App.PHONE.getDeviceId(), data);
		} catch (JSONException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		return this;
	}
}
