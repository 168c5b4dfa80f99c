/*
 * Stand-in for a class of the speech kit's vendor toolkit (com.ixnotec.dragon.toolkit), whose other
 * classes came with the app's sources but not this one; nothing of the vendor's is served. Written
 * from the toolkit files that call it: warnings go to the Android log, tagged with the source's class.
 */
package com.ixnotec.dragon.toolkit.oem.api;

import android.util.Log;

public class Logger {

    public static void warn(Object source, String message) {
        Log.w(source.getClass().getSimpleName(), message);
    }
}
