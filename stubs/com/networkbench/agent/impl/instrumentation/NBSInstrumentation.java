/*
 * Stand-in for the Tingyun APM agent (com.networkbench), which a build tool wove into the app's
 * sources and which is not served anywhere. APM needs its vendor's collector, so this records
 * nothing: each wrapper makes the connection call it wraps.
 */
package com.networkbench.agent.impl.instrumentation;

import java.io.IOException;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class NBSInstrumentation {

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }

    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        return client.execute(request);
    }
}
