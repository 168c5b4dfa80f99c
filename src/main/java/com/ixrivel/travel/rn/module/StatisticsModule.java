/*
 * Passes an analytics record from JavaScript to StatisticsUtil. It reads five string fields and an
 * integer index from the map, logs viewType and type, and hands all six values on in a single
 * call.
 */
package com.ixrivel.travel.rn.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.system.ELog;

public class StatisticsModule extends ReactContextBaseJavaModule {

    private final static String MODULE_NAME = "StatisticsModule";

    public StatisticsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void statistics(ReadableMap object) {

        String viewType = object.getString("viewType");
        String type = object.getString("type");
        String name = object.getString("name");
        String value = object.getString("value");
        String arguments = object.getString("arguments");
        // index must be sent as a number, because it is read with getInt.
        int index = object.getInt("index");

        ELog.i("viewType:" + viewType + " , type: " + type);

        // The argument order differs from the reading order: index comes before arguments.
        StatisticsUtil.statistics(viewType, type, name, value, index, arguments);
    }
}
