/*
 * Event object carrying a follow or unfollow change: the target type, its numeric id and the new
 * state.
 */
package com.ixrivel.travel.util.eventbus;

public class RegardEvent {
    public String type; // 关注类型
    public int id;      // 关注id
    public boolean isRegard; // 是关注还是取消关注

    public RegardEvent(String type, int id, boolean isRegard) {
        this.type = type;
        this.id = id;
        this.isRegard = isRegard;
    }
}
