/*
 * Static entry points for analytics events. Each overload gets a StatisticsBuilder from the shared
 * builder instance and hands it to StatisticsBackstageExecutor to be submitted in the background.
 * The shorter type-based overloads fill in defaults and delegate, so every type-based call ends in
 * the four-argument form.
 */
package com.ixrivel.travel.util;

import com.ixrivel.travel.App;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

public class StatisticsUtil {

    /**
     * 公共统计
     *
     * @param statisticsType StatisticsBuilder.StatisticsType
     */
    public static void statistics(StatisticsBuilder.StatisticsType statisticsType) {
        // Empty item type and description are passed on, so the chain ends as (type, "", "", -1).
        statistics(statisticsType, "", "");
    }

    /**
     * 简单点击事件
     */
    public static void statistics(StatisticsBuilder.StatisticsType statisticsType, String itemType,
            String itemDesc) {
        // Passes -1 as the item index, the same default WebStatistic uses.
        statistics(statisticsType, itemType, itemDesc, -1);
    }

    /**
     * 公共统计
     */
    public static void statistics(StatisticsBuilder.StatisticsType statisticsType, String itemType,
            String itemDesc, int itemIndex) {
        // Uses the application context from App, so callers need no context of their own.
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().simpleStatisticsBuilder(App.getApp(),
                statisticsType, itemType, itemDesc, itemIndex);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    /**
     * 公共统计结构体,传入统计信息
     */
    public static void statistics(StatisticsBuilder.StatisticsObject statisticsObject) {
        // This overload takes every field from statisticsObject instead of separate arguments, and
        // passes no context.
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().simpleStatisticsBuilder(statisticsObject);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    /**
     * 公共统计入口
     */
    public static void statistics(String viewTag, String itemId, String itemTag, String itemType, int ItemIndex,
            String itemUrl) {
        // This overload also carries a view tag, item id and URL, all passed through unchanged.
        StatisticsBuilder builder = StatisticsBuilder.getIntstance()
                .simpleStatisticsBuilder(App.getApp(), viewTag, itemId, itemTag, itemType, ItemIndex, itemUrl);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }
}
