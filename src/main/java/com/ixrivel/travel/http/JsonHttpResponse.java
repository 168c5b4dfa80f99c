/*
 * OkHttp callback that reads a JSON envelope with "code", "data" and "msg". Code 0 hands "data" to
 * onComplete; 10010 and 10020 clear the cached self user and open the login or registration screen
 * from the current activity; any other code goes to onError with "msg". Transport and parse
 * failures go to onError as -99998 when they look like a cancel and -99999 otherwise. init must
 * run first to load the error strings, and handle and handleArray apply the same code rules to an
 * already parsed object.
 */
package com.ixrivel.travel.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.account.register.RegisterFirstActivity;
import com.ixrivel.travel.util.CacheUtil;

import elmevan.system.ELog;

import java.io.IOException;
import java.net.SocketException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonHttpResponse implements Callback{

	/**
	 * Both stay null until init runs, so onError would get a null message before that.
	 */
	private static String ERR_CONNECTION;
	private static String ERR_EXCEPTION;
	
	public JsonHttpResponse() {
	}

	/**
	 * The context is not kept: the jumps for 10010 and 10020 start from the current activity.
	 */
	public JsonHttpResponse(Context context) {
	}

	protected abstract void onComplete(Object data);
	protected abstract void onError(int code, String msg, Exception exception);
	
	public static void init(Context context){
		ERR_CONNECTION = context.getString(R.string.err_connection);
		ERR_EXCEPTION = context.getString(R.string.err_exception);
	}
	
	@Override
	public void onResponse(Response resp) throws IOException {
		if(resp!=null&&resp.isSuccessful()){
			try {
				String result = resp.body().string();
				JSONObject json = NBSJSONObjectInstrumentation.init(result);
				int code = json.getInt("code");
				// For 10010 and 10020 neither onComplete nor onError is called, so the subclass
				// gets no callback.
				if(code==0){
					onComplete(
						json.get("data")	
					);
				}else if(code==10010){
					// token invalid: clear the cached user and ask for login
					CacheUtil.delete(CacheUtil.CacheType.CACHE_ID_SELF);
					App.SELF = null;
					Activity host = App.ACTIVITIES.getCurrent();
					if(host!=null)
						host.startActivity(new Intent(host, LoginActivity.class));
				}else if(code==10020){
					CacheUtil.delete(CacheUtil.CacheType.CACHE_ID_SELF);
					App.SELF = null;
					Activity host = App.ACTIVITIES.getCurrent();
					if(host!=null)
						host.startActivity(new Intent(host, RegisterFirstActivity.class));
				}else{
					// optString yields an empty string when "msg" is absent.
					onError(code, json.optString("msg"), null);	
				}
			} catch (Exception e) {
				ELog.e(e);
				e.printStackTrace();
				if(isCancel(e)){
					onError(-99998, null, e);
				}else{
					onError(-99999, ERR_EXCEPTION, null);
				}
			}
		}else{
			// Non-2xx responses are never read, so the finally closes the body even if onError
			// throws.
			try {
				onError(-99999, ERR_CONNECTION, null);
			} finally {
				if(resp!=null)
					resp.body().close();
			}
		}
	}

	@Override
	public void onFailure(Request req, IOException e) {
		if(e!=null)
			e.printStackTrace();
		// A null exception is not a cancel and is reported as -99999.
		if(isCancel(e)){
			onError(-99998, null, e);
		}else{
			onError(-99999, ERR_CONNECTION, e);
		}
	}
	
	private boolean isCancel(Exception e){
		boolean isCancel = false;
		if (null != e) {
			// Any SocketException counts as a cancel, not only one caused by cancelling the call.
			if (e instanceof SocketException) {
				isCancel = true;
			} else if ("Canceled".equals(e.getMessage())) {
				isCancel = true;
			}
		}
		return isCancel;
	}
	
	protected void onJumpOut(){}
	
	public static String getExceptionCode(Exception e){
		// SocketException is an IOException, so it is tested first: a socket error gives "1002",
		// another IOException "1003", anything else "1001".
		return e instanceof SocketException ? "1002" : (e instanceof IOException ? "1003" : "1001");
	}
	
	/**
	 * Returns null for any non-zero code; getJSONObject throws if "data" is not an object.
	 */
	public static JSONObject handle(Context context, JSONObject json) throws JSONException{
		JSONObject data = null;
		int code = json.getInt("code");
		if(code==0){
			data = json.getJSONObject("data");
		}else if(code==10010){
			CacheUtil.delete(CacheUtil.CacheType.CACHE_ID_SELF);
			App.SELF = null;
			context.startActivity(new Intent(context, LoginActivity.class));
		}else if(code==10020){
			CacheUtil.delete(CacheUtil.CacheType.CACHE_ID_SELF);
			App.SELF = null;
			context.startActivity(new Intent(context, RegisterFirstActivity.class));
		}
		return data;
	}
	
	/**
	 * Same rules as handle, but "data" must be an array.
	 */
	public static JSONArray handleArray(Context context, JSONObject json) throws JSONException{
		JSONArray data = null;
		int code = json.getInt("code");
		if(code==0){
			data = json.getJSONArray("data");
		}else if(code==10010){
			CacheUtil.delete(CacheUtil.CacheType.CACHE_ID_SELF);
			App.SELF = null;
			context.startActivity(new Intent(context, LoginActivity.class));
		}else if(code==10020){
            CacheUtil.delete(CacheUtil.CacheType.CACHE_ID_SELF);
            App.SELF = null;
			context.startActivity(new Intent(context, RegisterFirstActivity.class));
		}
		return data;
	}
}
