/*
 * Static helpers that record plan-flow user actions as statistics events. Every method asks the
 * StatisticsBuilder singleton for one event made of the page's viewType, an action name, an
 * optional key and value, and -1. It then submits that event to StatisticsBackstageExecutor as a
 * background task. Actions with no payload pass empty strings for the key and value. Array
 * arguments are copied into a JSONArray in their given order, so an empty array sends [] and a
 * null array throws before anything is submitted.
 */
package com.ixrivel.travel.plantrip;

import android.content.Context;

import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import org.json.JSONArray;

public class PlanStatistics {

    /**
     * Called from PhaseFragment.onBackPressed only when the fragment has a non-empty viewType.
     */
    public static void planBack(Context context, String viewType) {
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context, viewType, "back", "", "", -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    public static void planSkip(Context context, String viewType) {

        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context, viewType, "skip", "", "", -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    public static void planSearch(Context context, String viewType) {
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context, viewType, "search", "", "", -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    /**
     * The caller-supplied button becomes the action name itself; the search text goes under the
     * key searchText.
     */
    public static void planSearchDetail(Context context, String viewType, String button, String keyWord) {
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context, viewType, button, "searchText", keyWord, -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    public static void planCountrySelect(Context context, String viewType, int id) {
        // The country id is sent as an int under the key id, the same shape
        // planCityMapSelectMarker uses for a city.
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context, viewType, "result_item", "id", id, -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    public static void planCitySwitchToMap(Context context, String viewType) {
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context, viewType, "map", "", "", -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    /**
     * Example: cityIds {3, 8} is sent as [3,8] under the key ids with action list_next.
     * planCityMapSelect sends the same shape as map_next.
     */
    public static void planCityListSelect(Context context, String viewType, int[] cityIds) {
        JSONArray array = new JSONArray();
        for (int id : cityIds) {
            array.put(id);
        }
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context, viewType, "list_next", "ids", array, -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    public static void planCityListSkip(Context context, String viewType) {
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context, viewType, "list_jump", "", "", -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    public static void planCityMapSelect(Context context, String viewType, int[] cityIds) {
        JSONArray array = new JSONArray();
        for (int id : cityIds) {
            array.put(id);
        }
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context, viewType, "map_next", "ids", array, -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    public static void planCityMapSkip(Context context, String viewType) {
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context, viewType, "map_jump", "", "", -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    public static void planCitySwitchToList(Context context, String viewType) {
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context, viewType, "list", "", "", -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    public static void planCityMapSelectMarker(Context context, String viewType, int cityId) {
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context, viewType, "map_city_select", "id", cityId, -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    /**
     * Shares the action next with planPreferenceNextStey; the key, timestamp here and ids there,
     * tells the two apart. Values stay long inside the JSONArray.
     */
    public static void planDateNextStey(Context context, String viewType, long[] timestamp) {
        JSONArray array = new JSONArray();
        for (long id : timestamp) {
            array.put(id);
        }
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context, viewType, "next", "timestamp", array, -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    public static void planPreferenceNextStey(Context context, String viewType, int[] optionIds) {
        JSONArray array = new JSONArray();
        for (int id : optionIds) {
            array.put(id);
        }
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context, viewType, "next", "ids", array, -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    /**
     * The new stay length goes as an int under the key days with action stay.
     */
    public static void planChangeDays(Context context, String viewType, int days) {
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context, viewType, "stay", "days", days, -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    public static void planFinish(Context context, String viewType) {
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context, viewType, "finish", "", "", -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

}
