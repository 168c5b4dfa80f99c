/*
 * Holds only public string constants, grouped by name prefix, for the values passed to statistics
 * events; it adds no methods or state to the travel StatisticsBuilder it extends. Every field is a
 * static final String with a literal value, so Java inlines each one into the classes that use it,
 * and a changed value reaches them only after they are recompiled.
 */
package com.ixrivel.backstage;

/**
 * The old version's names for the values its event methods take. The event methods themselves
 * now live in the travel StatisticsBuilder, which this class extends, so events built here are
 * the main version's and go wherever its events go.
 */
public class StatisticsBuilder extends com.ixrivel.travel.statistics.StatisticsBuilder {
	
	/**
	 * Values need only differ within one group: "journey" here is also USER_CENTER_ITEM_JOURNEY,
	 * so a recorded value on its own does not show which group it came from.
	 */
	public static final String HOME_RECOMMENDATION_JOURNEY = "journey";
	public static final String HOME_RECOMMENDATION_TOPIC = "topic";
	public static final String HOME_RECOMMENDATION_ACTIVITY = "activity";
	public static final String HOME_RECOMMENDATION_BAOKUAN = "baokuan";
	
	/**
	 * SHARE_FROM_* values form one group and SHARE_CHANNEL_* values another, so one share can
	 * carry a value from each.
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
	
	public static final String SHARE_CHANNEL_WEIBO = "weibo";
	public static final String SHARE_CHANNEL_WX_CIRCLE = "wx_circle";
	public static final String SHARE_CHANNEL_WX_CONTACTS = "wx_contacts";
	public static final String SHARE_CHANNEL_QQ_ZONE = "qq_zone";
	public static final String SHARE_CHANNEL_QQ_CONTACTS = "qq_contacts";
	
	/**
	 * CUSTOM_JOURNEY_SELECT_* and CUSTOM_JOURNEY_ACTION_* are separate groups with no shared
	 * values.
	 */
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
	/**
	 * The recorded value is "msg", not the constant's name; renaming a constant leaves recorded
	 * data unchanged, while editing the literal changes it.
	 */
	public static final String USER_CENTER_ITEM_MESSAGE = "msg";
	public static final String USER_CENTER_ITEM_TRAVEL_LIST = "travel_list";
	
	/**
	 * The user-center entry records "self", and "tehui" and "shine" repeat USER_CENTER_ITEM
	 * values.
	 */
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
	
	/**
	 * Only two values exist for this choice, "list" or "map".
	 */
	public static final String NEAR_MODE_LIST = "list";
	public static final String NEAR_MODE_MAP = "map";
}
