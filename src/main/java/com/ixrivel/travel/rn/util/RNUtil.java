/*
 * Bridges app code and React Native: readString turns one entry of a JS map into text, and initRn
 * prepares the update controller and then builds the app-wide ReactInstanceManager from the bundle
 * on disk.
 */
package com.ixrivel.travel.rn.util;

import com.facebook.react.LifecycleState;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.shell.MainReactPackage;
import com.ixrivel.travel.App;
import com.ixrivel.travel.rn.RnUpdateController;
import com.ixrivel.travel.rn.module.AppReactPackage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RNUtil {

    /**
     * Matches a dot and one or more zeros at the very end of a printed double, so 3.0 becomes 3
     * while 2.5 is kept.
     */
    private static Pattern INT_PATTERN = Pattern.compile("(\\.0+)$");

    /**
     * 以字符串形式读取值，整数去掉末尾的".0"
     *
     * @param obj
     * @param key
     * @return
     */
    public static String readString(ReadableMap obj, String key) {
        ReadableType type = obj.getType(key);

        String string;
        switch (type) {
            case Boolean:
                string = obj.getBoolean(key) + "";
                break;
            case Number:
                // JS numbers arrive as doubles; values printed in exponent form, such as 1.0E10,
                // do not end in .0 and stay unchanged.
                string = obj.getDouble(key) + "";
                Matcher m = INT_PATTERN.matcher(string);
                if (m.find()) {
                    string = m.replaceAll("");
                }
                break;
            case String:
                string = obj.getString(key);
                break;
            // Null, map and array entries all read as an empty string.
            default:
                string = "";
        }
        return string;
    }

    public static void initRn() {
        final RnUpdateController rc;
        rc = new RnUpdateController(null);
        // The controller is set up and asked to check for updates before the builder reads
        // getRnDir for the bundle path.
        rc.initRn();
        rc.checkUpdate();

        // Developer support is off, so JS loads from the bundle file in that directory; the
        // manager is stored on the App singleton.
        App.getApp().reactInstanceManager = ReactInstanceManager.builder()
                .setApplication(App.getApp())
                .setJSBundleFile(RnUpdateController.getRnDir() + "/index.android.bundle")
                .setJSMainModuleName("index.android")
                .addPackage(new MainReactPackage())
                .addPackage(new AppReactPackage())
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build();

    }
}
