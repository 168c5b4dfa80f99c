/*
 * Stand-in for the Baidu mobile statistics SDK (com.baidu.mobstat), which is not served and reports
 * to the vendor's collector, a service that cannot be reached here. It records nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
