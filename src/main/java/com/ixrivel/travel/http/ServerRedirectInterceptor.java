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
 * each request, so it may be set after the client is built.
 */
public class ServerRedirectInterceptor implements Interceptor {

    public static final String PROPERTY_SERVER = "ixrivel.server";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String server = System.getProperty(PROPERTY_SERVER);
        if (server != null) {
            HttpUrl target = HttpUrl.parse(server);
            HttpUrl url = request.httpUrl().newBuilder()
                    .scheme(target.scheme())
                    .host(target.host())
                    .port(target.port())
                    .build();
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }
}
