/*
 * OkHttp callback for calls whose result is ignored: failures are dropped, and every delivered
 * response has its body closed unread so its connection is released.
 */
package com.ixrivel.travel.http;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class DefaultHttpResponse implements Callback{

	@Override
	public void onFailure(Request req, IOException e) {
	}
	
	@Override
	public void onResponse(Response resp) throws IOException {
		resp.body().close();
	}
}
