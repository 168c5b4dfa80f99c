package com.ixrivel.travel.customization;

import elmevan.system.HSZEventListener;

/**
 * 旅行景点列表的 每种item都要实现的接口
 */
public interface ITravelPlanItemView  {
    /**
     * 设置点击事件的控制器，同一界面上的所有item都共用一个控制器
     * @param clickResponse 点击事件的控制器
     */
    void setClickResponse(HSZEventListener clickResponse);
    
    /**
     * 更新景点信息
     * @param params
     */
    void update(Object... params);
}
