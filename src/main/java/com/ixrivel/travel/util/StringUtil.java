package com.ixrivel.travel.util;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * Text that is null or not a whole number gives 0.
     */
    public static int parseInt(String text) {
        return parseInt(text, 0);
    }

    /**
     * Text that is null or not a whole number gives defaultValue.
     */
    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
