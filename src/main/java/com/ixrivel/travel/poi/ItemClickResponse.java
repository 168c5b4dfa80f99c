/*
 * Base for handlers that receive a clicked item's position and data.
 */
package com.ixrivel.travel.poi;

/**
 * 点击事件处理
 */
public abstract class ItemClickResponse<T> {
    protected abstract void onEvent(int position, T data);
}
