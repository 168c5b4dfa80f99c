/*
 * Event object wrapping one string id, set by the constructor.
 */
package com.ixrivel.travel.util.eventbus;

/**
 * id_qingyouji 有变化
 */
public class QingyoujiModifiedEvent {
    public QingyoujiModifiedEvent(String id) {
        this.id = id;
    }

    /**
     * 上一个 id_qingyouji
     */
    public String id;
}
