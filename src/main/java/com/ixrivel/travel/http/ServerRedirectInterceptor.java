package com.ixrivel.travel.http;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * When the system property "ixrivel.server" is set (for example http://127.0.0.1:8089), every
 * request goes to that scheme, host and port, keeping its path and query; the host names the code
 * writes stay as written. Without the property requests pass unchanged. The property is read on
 * each request, so it may be set after the client is built. The app's web views load their pages
 * the same way (redirect).
 */
public class ServerRedirectInterceptor implements Interceptor {

    public static final String PROPERTY_SERVER = "ixrivel.server";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (System.getProperty(PROPERTY_SERVER) != null) {
            request = request.newBuilder().url(redirect(request.urlString())).build();
        }
        return chain.proceed(request);
    }

    /** An http(s) address pointed at the server when the property is set; any other address is kept. */
    public static String redirect(String url) {
        String server = System.getProperty(PROPERTY_SERVER);
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (server == null || parsed == null) {
            return url;
        }
        HttpUrl target = HttpUrl.parse(server);
        return parsed.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }
}
