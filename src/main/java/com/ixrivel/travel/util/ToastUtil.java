/*
 * Shows toasts through HSZToast. The show overloads use App's application context, so they need no
 * activity. The ypShow overloads use the caller's context both to look up the string and to show
 * the toast.
 */
package com.ixrivel.travel.util;

import android.content.Context;
import android.widget.Toast;

import com.ixrivel.travel.App;

import elmevan.widget.HSZToast;

public class ToastUtil {

    public static void show(int resourceId) {
        String info = App.getApp().getString(resourceId);
        show(info);
    }

    public static void show(String info) {
        // Defaults to Toast.LENGTH_SHORT, the same default ypShow uses.
        show(info, Toast.LENGTH_SHORT);
    }

    public static void show(String info, int duration) {
        HSZToast.makeText(App.getApp().getApplicationContext(), info, duration).show();
    }

    public static void ypShow(Context context, int resourceId) {
        String info = context.getResources().getString(resourceId);
        ypShow(context, info);
    }

    public static void ypShow(Context context, String info) {
        ypShow(context, info, Toast.LENGTH_SHORT);
    }

    public static void ypShow(Context context, String info, int duration) {
        HSZToast.makeText(context, info, duration).show();
    }
}
