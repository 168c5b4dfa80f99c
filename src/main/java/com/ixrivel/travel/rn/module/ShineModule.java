/*
 * Sends a follow click from JavaScript back to the current React host activity as a
 * "focusCallback" event. It also defines the parameter keys and the type values that
 * NavigatorModule's userDetail route reads, so both modules agree on these strings.
 */
package com.ixrivel.travel.rn.module;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.ixrivel.travel.rn.BaseReactActivity;

public class ShineModule extends ReactContextBaseJavaModule {
    private final static String MODULE_NAME = "ShineModule";
    /**
     * These type values are the ones NavigatorModule compares against when choosing a profile or
     * collection screen.
     */
    public static final String PARAMS_COUNTRY = "country";
    public static final String PARAMS_CITY = "city";
    public static final String PARAMS_POI = "poi";
    public static final String PARAMS_MEMBER = "member";

    /**
     * The same keys are used to read the incoming params and to write the outgoing event map.
     */
    public static final String KEY_DATA_ID = "dataId";
    public static final String KEY_TYPE = "type";

    public ShineModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void focusRnClick(ReadableMap params) {
        String id = params.getString(KEY_DATA_ID);
        String type = params.getString(KEY_TYPE);
        Activity act = getCurrentActivity();
        // With no current activity, the click is dropped.
        if (null != act) {
            // The host must be a BaseReactActivity, and its sendEvent receives the rebuilt map
            // under the name focusCallback.
            BaseReactActivity host = (BaseReactActivity) act;
            WritableMap map = Arguments.createMap();
            // String.valueOf turns a null id into the text "null".
            map.putString(KEY_DATA_ID, String.valueOf(id));
            map.putString(KEY_TYPE, type);
            host.sendEvent("focusCallback", map);
        }
    }
}
