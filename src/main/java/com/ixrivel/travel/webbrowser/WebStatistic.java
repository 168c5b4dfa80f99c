/*
 * Builds web-page analytics events and submits them in the background. Both methods pass the view
 * type, a fixed action and key ("favorite"/"topicId" or "share"/"url"), the given value and an
 * index of -1. They then hand the builder to StatisticsBackstageExecutor.
 */
package com.ixrivel.travel.webbrowser;

import android.content.Context;

import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

public class WebStatistic {

    /**
     * 专题收藏
     *
     * @param viewType 专题类型
     * @param topicId  专题id
     */
    public static void webTopicFavorite(Context context, String viewType, String topicId) {
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context, viewType, "favorite", "topicId", topicId, -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    /**
     * web分享统计
     *
     * @param viewType 专题类型
     * @param shareUrl 分享的url
     */
    public static void shareOnClick(Context context, String viewType, String shareUrl) {
        StatisticsBuilder builder =  StatisticsBuilder.getIntstance().statistics(context, viewType, "share", "url", shareUrl, -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

}
