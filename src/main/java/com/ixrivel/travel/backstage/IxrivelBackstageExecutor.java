/*
 * Runs queued background requests, adding app-specific handling before each attempt and after each
 * response. Before an attempt, the first loginToken parameter is refreshed from App.SELF when the
 * task belongs to the signed-in user, and base headers are added. A response is parsed as JSON and
 * dispatched on its code field to a handler. Success sets request.state to 2 and returns 0. Every
 * other handler sets the executor's state to 3 or 4 and returns 1. The login and register handlers
 * also clear the cached user and open a screen through context.
 */
package com.ixrivel.travel.backstage;

import android.content.Context;
import android.content.Intent;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.ixrivel.travel.App;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.account.register.RegisterFirstActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.util.CacheUtil;

import elmevan.backstage.BackstageExecutor;
import elmevan.backstage.BackstageRequest;
import elmevan.system.ELog;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class IxrivelBackstageExecutor
		extends BackstageExecutor{
	
	protected Context context;
	
	public IxrivelBackstageExecutor(
			OkHttpClient thread,
			long interval,
			RetryMode retryMode,
			long outOfExecuteRange,
			Context context) {
		// The first interval reuses the regular interval.
		super(thread, interval, interval, retryMode, outOfExecuteRange);
		this.context = context;
	}

	public IxrivelBackstageExecutor(
			OkHttpClient thread,
			long intervalForFirst,
			long interval,
			RetryMode retryMode,
			long outOfExecuteRange,
			Context context) {
		super(thread, intervalForFirst, interval, retryMode, outOfExecuteRange);
		this.context = context;
	}
	
	@Override
	protected void preProcessBackstageRequest(BackstageRequest request, int failureCount, int failureTotal) {
		super.preProcessBackstageRequest(request, failureCount, failureTotal);
		
		List<NameValuePair> params = request.params;
		int paramsCount = (params == null) ? 0 : params.size();
		for (int i = 0; i < paramsCount; i++) {
			NameValuePair param = params.get(i);
			// The loop stops at the first loginToken parameter, whether or not its value is
			// replaced.
			if(!"loginToken".equals(param.getName())){
				continue;
			}
			
			// The token is only swapped when the task's positive userId equals the signed-in
			// user's id, so a task queued for another account keeps its old token.
			if (task.userId > 0
					&& App.SELF != null 
					&& App.SELF.getId() == task.userId) {
				params.set(i, new BasicNameValuePair(param.getName(), App.SELF.getToken()));
				// HTTP.replaceVariableParams is run over the list after the token has been
				// swapped.
				HTTP.replaceVariableParams(params);
			}
			break;
		}
		HTTP.addBaseHeaders(request.headers);
	}

	@Override
	protected int onResponse(Response response, BackstageRequest request, int failureCount, int failureTotal) {
		
		// A missing response or a non-2xx status never reaches JSON parsing.
		if (response == null || !response.isSuccessful()) {
			return onFailure(response, request, null, failureCount, failureTotal);
		}
		
		int result;
		
		try {
			String resultString = response.body().string();
			ELog.i("Result:" + resultString);
			
			JSONObject json = new JSONObject(resultString);
			// optInt returns 0 when the key is absent, so a body with no code field is treated as
			// success.
			int code = json.optInt("code");
			if(code == 0){
				result = onSuccessed(response, request, json.opt("data"), failureCount, failureTotal);
			}else if(code == 10){
				result = onTokenInvalid(response, request);
			}else if(code == 10020){
				result = gotoLogin(response, request);
			}else if(code == 10010){
				result = gotoRegister(response, request);
			}else{
				result = onFailure(response, request, null, failureCount, failureTotal);
			}
		} catch (Exception e) {
			// Errors while reading the body or parsing JSON count as a failure.
			result = onFailure(response, request, null, failureCount, failureTotal);
		}
		
		return result;
	}
	
	protected int onSuccessed(Response response, BackstageRequest request, Object dataObject, int failureCount, int failureTotal) {
		request.state = 2;
		return 0;
	}

	protected int onFailure(Response response, BackstageRequest request, Exception e, int failureCount, int failureTotal) {
		// State 3 means HTTP succeeded but the body was rejected, and state 4 means the transport
		// itself failed.
		state = (response != null && response.isSuccessful()) 
				? 3 : 4;
		return 1;
	}
	
	protected int onTokenInvalid(Response response, BackstageRequest request) {
		state = 3;
		return 1;
	}
	
	protected int gotoLogin(Response response, BackstageRequest request) {
		state = 3;
		// The cached self record and App.SELF are cleared before the login screen opens, so the
		// app restarts without a user. gotoRegister follows the same order.
		CacheUtil.delete(CacheUtil.CacheType.CACHE_ID_SELF);
		App.SELF = null;
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
		return 1;		
	}
	
	protected int gotoRegister(Response response, BackstageRequest request) {
		state = 3;
		CacheUtil.delete(CacheUtil.CacheType.CACHE_ID_SELF);
		App.SELF = null;
		Intent intent = new Intent(context, RegisterFirstActivity.class);
		context.startActivity(intent);
		return 1;	
	}
}
