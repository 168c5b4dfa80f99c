/*
 * Records pre-travel screen events for statistics. Each static method builds one event with the
 * view type pre_travel and its own label, then hands it to
 * StatisticsBackstageExecutor.submitBackstageTask. Only the journey-item method carries a key,
 * value and index; the others pass empty strings and -1.
 */
package com.ixrivel.travel.pre;

import android.content.Context;

import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

public class PreTravelStatistics {
    /**
     * Shared view type for every event in this class; the label passed after it tells the events
     * apart.
     */
    private final static String VIEW_TYPE = "pre_travel";

    public static void preTravelPlan(Context context) {
        StatisticsBuilder builder = StatisticsBuilder
                .getIntstance()
                .statistics(context, VIEW_TYPE, "plan1", "", "", -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    public static void preTravelLocal(Context context) {
        StatisticsBuilder builder = StatisticsBuilder
                .getIntstance()
                .statistics(context, VIEW_TYPE, "local", "", "", -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    /**
     * The only event that carries data: the key id with the journey id and the item's list index,
     * where the other methods pass empty strings and -1.
     */
    public static void preTravelJourneyItem(Context context, String id, int index) {
        StatisticsBuilder builder = StatisticsBuilder
                .getIntstance()
                .statistics(context, VIEW_TYPE, "journey_list_item", "id", id, index);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    public static void preTravelPlanForEmptyPage(Context context) {
        StatisticsBuilder builder = StatisticsBuilder
                .getIntstance()
                .statistics(context, VIEW_TYPE, "plan2", "", "", -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    public static void preTravelPersonalPlanForEmptyPage(Context context) {
        StatisticsBuilder builder = StatisticsBuilder
                .getIntstance()
                .statistics(context, VIEW_TYPE, "plan2_personal", "", "", -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    /**
     * The two unlogin events are sent by PreTravelUnLoginView after it has started the matching
     * plan or order screen.
     */
    public static void unloginPlan(Context context) {
        StatisticsBuilder builder = StatisticsBuilder
                .getIntstance()
                .statistics(context, VIEW_TYPE, "unlogin_plan", "", "", -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    public static void unloginPlanPersonal(Context context) {
        StatisticsBuilder builder = StatisticsBuilder
                .getIntstance()
                .statistics(context, VIEW_TYPE, "unlogin_plan_personal", "", "", -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }
}
