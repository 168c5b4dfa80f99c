/*
 * Gives JavaScript a set of promise-based helpers for building network requests and reading login
 * state. The helpers return a fixed User-Agent header, merge the app's base headers over headers
 * the caller passes, report whether App.SELF is set, return the cached account string, pass a
 * parameter map through HTTP.addCommonParams, build a URL from a host choice and a path, and
 * report a version number. Every method settles its promise before it returns, and only
 * addCommonParams can reject. The module keeps no state of its own and reads login data from
 * App.SELF and CacheUtil on each call.
 */
package com.ixrivel.travel.rn.module;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;
import com.ixrivel.travel.App;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.rn.util.RNUtil;
import com.ixrivel.travel.util.CacheUtil;

import elmevan.http.Method;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;

public class ApiModule extends ReactContextBaseJavaModule {

    /**
     * Returned by getName; JavaScript looks up the module by this exact string.
     */
    private final static String MODULE_NAME = "ApiModule";
    /**
     * Sent to script code unchanged by getApiVersion.
     */
    private final static int API_VERSION = 1;

    public ApiModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void getHeader(Promise promise) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("User-Agent", "myself okhttp/211 youputrip/2.3.3");
        promise.resolve(writableMap);
    }

    @ReactMethod
    public void addHeader(ReadableMap headerMap, Promise promise) {
        WritableMap writableMap = Arguments.createMap();
        if (null != headerMap) {
            // Caller headers go in first, so a base header with the same key overwrites them
            // below. Example: caller {"A":"x"} with base {"A":"y"} resolves to {"A":"y"}.
            writableMap.merge(headerMap);
        }
        Map<String, String> baseHeader = HTTP.createBaseHeaders();
        for (String key : baseHeader.keySet()) {
            writableMap.putString(key, baseHeader.get(key));
        }
        promise.resolve(writableMap);
    }

    @ReactMethod
    public void isLogin(Promise promise) {
        // Login is judged only by whether App.SELF is non-null, and the promise gets a boolean.
        promise.resolve(App.SELF != null);
    }

    @ReactMethod
    public void getUserAccount(Promise promise) {
        String cacheStr = CacheUtil.getCacheData(CacheUtil.CacheType.CACHE_ID_SELF);
        // Resolves with the raw cached string only when it is non-empty. Resolves with null
        // otherwise.
        if (!TextUtils.isEmpty(cacheStr)) {
            promise.resolve(cacheStr);
        } else {
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void addCommonParams(ReadableMap params, Promise promise) {
        try {
            WritableMap writableMap = Arguments.createMap();
            // A TreeMap holds the parameters, so HTTP.addCommonParams receives them in ascending
            // key order.
            TreeMap<String, String> maps = new TreeMap<>();
            if (null != params) {
                ReadableMapKeySetIterator iter = params.keySetIterator();
                while (iter.hasNextKey()) {
                    String key = iter.nextKey();
                    // The value is read through RNUtil.readString and stored as a String, whatever
                    // type JavaScript sent.
                    maps.put(key, RNUtil.readString(params, key));
                }
            }
            // This is added after the caller's keys, so when a user is logged in it replaces any
            // loginToken the caller passed.
            if (null != App.SELF)
                maps.put("loginToken", App.SELF.getToken());
            // The parameters are processed as a GET request, and each returned pair becomes one
            // entry of the resolved map.
            List<NameValuePair> newQuery =
                    HTTP.addCommonParams(maps, Method.GET);
            for (NameValuePair i : newQuery) {
                writableMap.putString(i.getName(), i.getValue());
            }
            promise.resolve(writableMap);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getUrl(String baseUrl, String path, Promise promise) {
        // Only the exact string "mapi" picks the first host, and any other value, including null,
        // picks the second. The path is appended as it is, so "a/b" becomes the host followed by
        // "a/b".
        String url =
                ("mapi".equals(baseUrl) ? "https://mapi.travel.example/" : "https://service.travel.example/") + path;
        promise.resolve(url);
    }

    @ReactMethod
    public void getApiVersion(Promise promise) {
        promise.resolve(API_VERSION);
    }
}
