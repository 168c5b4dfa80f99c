/*
 * Stand-in for the device-id library that ships with the Alipay SDK (com.ta.utdid2), which is not
 * served. The app uses only its string test.
 */
package com.ta.utdid2.android.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
