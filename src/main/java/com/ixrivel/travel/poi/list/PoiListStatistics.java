/*
 * Reports user actions on the POI list and map to the statistics service. Each public method maps
 * the caller's request source to a page name, builds one event with a fixed action name and an
 * optional id key/value pair, and hands it to StatisticsBackstageExecutor for submission. The
 * methods share no state and can be called in any order.
 */
package com.ixrivel.travel.poi.list;

import android.content.Context;

import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

public class PoiListStatistics {
    // 一级定义：前去来源，产生POI列表的点击（动作）的最直接页面占位名称
    private static final String VIEW_TYPE_POI_LIST = "place_poi";
    private static final String VIEW_TYPE_AMBITUS = "poidetail_poi";
    private static final String VIEW_TYPE_MODIFY_JOURNEY = "linemodify_poi";
    private static final String VIEW_TYPE_IN_TRAVEL = "traveling_poi";
    
    /**
     * Maps "interestList" to place_poi, "poiinfo" to poidetail_poi, "traveling" to traveling_poi
     * and "modifyLine" to linemodify_poi. Any other value, including null, yields null, which is
     * passed on unchanged as the view type.
     */
    private static String getViewType(String requestFromType) {
        return "interestList".equals(requestFromType) ? VIEW_TYPE_POI_LIST :
               "poiinfo".equals(requestFromType) ? VIEW_TYPE_AMBITUS :
               "traveling".equals(requestFromType) ? VIEW_TYPE_IN_TRAVEL:
               "modifyLine".equals(requestFromType) ? VIEW_TYPE_MODIFY_JOURNEY : null;
    }
    
    
    /**
     * Title bar events send empty strings for the key and value because no item is involved. Every
     * event in this class passes -1 as the last argument.
     */
    public static void onTitleBarMapClick(Context context,String requestFromType){
        String viewType = getViewType(requestFromType);
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context, viewType,
            "map", "", "", -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }
    
    public static void onTitleBarListClick(Context context,String requestFromType){
        String viewType = getViewType(requestFromType);
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context, viewType,
            "poi_list", "", "", -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }
    
    public static void onTitleBarSearchClick(Context context,String requestFromType){
        String viewType = getViewType(requestFromType);
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context, viewType,
            "search", "", "", -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }
    
    /**
     * Item events attach the POI id under the poiId key.
     */
    public static void onPoiListItemClick(Context context, String requestFromType,String poiId){
        String viewType = getViewType(requestFromType);
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context, viewType,
            "poi_list_item", "poiId", poiId, -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }
    
    /**
     * Called from PoiListItemView when the promoted product area is tapped, with the product id
     * attached under productId.
     */
    public static void onPoiListItemProductClick(Context context, String requestFromType,String productId){
        String viewType = getViewType(requestFromType);
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context, viewType,
            "poi_list_item_product", "productId", productId, -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }
    
    /**
     * A marker tap and a marker detail tap are separate events, map_marker and map_item, both
     * keyed by poiId.
     */
    public static void onMapItemClick(Context context, String requestFromType,String poiId){
        String viewType = getViewType(requestFromType);
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context, viewType,
            "map_marker", "poiId", poiId, -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }
    
    public static void onMapItemDetailClick(Context context, String requestFromType,String PoiId){
        String viewType = getViewType(requestFromType);
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context, viewType,
            "map_item", "poiId", PoiId, -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }
}
