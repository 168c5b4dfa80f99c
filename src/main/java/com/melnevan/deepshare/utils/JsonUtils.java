/*
 * Small JSON helpers: one copies an object with special characters in its string values escaped,
 * and one parses text and returns an empty object instead of failing.
 */
package com.melnevan.deepshare.utils;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static long lastTime = 0;
    /**
     * The three shared arrays stay null until this runs, and calling it again swaps in new empty
     * arrays.
     */
    public static void init() {
        listB = new JSONArray();
        listC = new JSONArray();
        listD = new JSONArray();
    }
    public static JSONArray listB;
    public static JSONArray listC;
    public static JSONArray listD;

    /**
     * Non-string values are copied unchanged, and a null source gives an empty object. Example: a
     * string value holding a line break comes out with a backslash and n in its place, and each
     * double quote gains a backslash before it.
     */
    public static JSONObject copyEscaped(JSONObject source) {
        JSONObject n = new JSONObject();
        if (source == null) {
            return n;
        }
        Iterator<String> it = source.keys();
        String key;
        while (it.hasNext()) {
            key = (String) it.next();
            try {
                if (source.has(key) && source.get(key).getClass().equals(String.class)) {
                    n.put(key, source.getString(key).replace("\n", "\\n").replace("\r", "\\r").replace("\"", "\\\""));
                } else if (source.has(key)) {
                    n.put(key, source.get(key));
                }
            } catch (JSONException e) {
                // keys that cannot be copied are skipped
            }
        }
        return n;
    }

    public static JSONObject parseJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return new JSONObject();
        }
        try {
            return NBSJSONObjectInstrumentation.init(json);
        } catch (JSONException e) {
            // On a parse failure the input bytes are converted by ByteUtils and parsed once more.
            // If that also fails, the error is logged and an empty object is returned.
            try {
                return NBSJSONObjectInstrumentation.init(new String(ByteUtils.convert(json.getBytes(), 2)));
            } catch (JSONException e1) {
                Logger.debug("Util", Logger.getStackTrace(e1));
                return new JSONObject();
            }
        }
    }
}
