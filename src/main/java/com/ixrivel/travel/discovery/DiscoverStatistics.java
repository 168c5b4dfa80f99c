/*
 * Static helpers that report discovery interactions. Each builds a name/value JSON payload through
 * StatisticsBuilder, adds the tab index and sends it as a "discovery" StatisticsObject via
 * StatisticsUtil. A JSONException is printed and swallowed, so the event is simply not sent.
 */
package com.ixrivel.travel.discovery;

import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.statistics.StatisticsBuilder.Discovery;
import com.ixrivel.travel.statistics.StatisticsBuilder.StatisticsObject;
import com.ixrivel.travel.util.StatisticsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverStatistics {
    /**
     * Event name used for destination item reports.
     */
    public static final String TYPE_DESTINATION = "whither_whither";

    public static void discoveryDestItem(int tab, int id, int position){
        try {
            // Sends "id" as the key and the item id as its value, with the position.
            JSONObject json = StatisticsBuilder.getIntstance().createNameValuePairData(TYPE_DESTINATION,"id", id, position);
            json.put("tab", tab);
            StatisticsObject object = new StatisticsObject("discovery", json);
            StatisticsUtil.statistics(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void discoveryListItem(int tab, String type, String id, int position) {
        try {
            // The feed item type is sent as the key and the id as its value.
            JSONObject json = StatisticsBuilder.getIntstance().createNameValuePairData(Discovery.feeds.name(),type, id, position);
            json.put("tab", tab);
            StatisticsObject object = new StatisticsObject("discovery", json);
            StatisticsUtil.statistics(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void discoveryListItemLocation(int tab, String id1, int id2) {
        try {
            // id1 goes in the key slot and id2 in the value slot, with -1 as the position.
            JSONObject json = StatisticsBuilder.getIntstance().createNameValuePairData(Discovery.recommend_whither.name(),id1, id2, -1);
            json.put("tab", tab);
            StatisticsObject object = new StatisticsObject("discovery", json);
            StatisticsUtil.statistics(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
