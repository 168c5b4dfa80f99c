/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package com.ixrivel.travel;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.ixrivel.travel.permission.JPUSH_MESSAGE";
    }
}
