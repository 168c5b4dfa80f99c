/*
 * Stand-in for the Tingyun APM agent (com.networkbench), which a build tool wove into the app's
 * sources and which is not served anywhere. APM needs its vendor's collector, so this records
 * nothing: each wrapper makes the OkHttp 2 call it wraps.
 */
package com.networkbench.agent.impl.instrumentation.okhttp2;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

public class NBSOkHttp2Instrumentation {

    public static Request build(Request.Builder builder) {
        return builder.build();
    }

    public static Call newCall(OkHttpClient client, Request request) {
        return client.newCall(request);
    }
}
