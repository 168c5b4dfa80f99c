/*
 * Event object carrying a favorite change: the item type, its numeric id and the new favorite
 * state.
 */
package com.ixrivel.travel.util.eventbus;

/**
 * 收藏状态更改事件
 */
public class FavorEvent {
    public String type; // 类型
    public int id;      // id
    public boolean isFavor;

    public FavorEvent(String type, int id, boolean isFavor) {
        this.type = type;
        this.id = id;
        this.isFavor = isFavor;
    }
}
