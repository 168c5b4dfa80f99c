/*
 * Reports analytics events for lines, points of interest and shares. Each call sends the given id
 * under the key "event_id", with the fixed value 10000 attached.
 */
package com.ixrivel.travel;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class Analyze {

	public static final String LINE_EVENT_ID = "travel_line";
	public static final String POI_EVENT_ID = "travel_poi";

	public static final String SHARE_EVENT_ID = "share";

	public static void line(Context context, String id) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("event_id", id);
		// The event name selects the category; the id distinguishes items within it.
		MobclickAgent.onEventValue(context, LINE_EVENT_ID, map, 10000);
	}

	public static void poi(Context context, String id) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("event_id", id);
		MobclickAgent.onEventValue(context, POI_EVENT_ID, map, 10000);
	}

	public static void share(Context context, String id) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("event_id", id);
		MobclickAgent.onEventValue(context, SHARE_EVENT_ID, map, 10000);
	}
}
