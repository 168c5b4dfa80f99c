/*
 * Holds one HTTP request description (url, method, params, headers and an optional single upload
 * file) together with a built OkHttp Request. It can be turned into a BackstageRequest tagged with
 * an id, or into a JSONObject that createInstance can later parse back. createInstance rebuilds
 * the parameters from that JSON and, when the stored user id matches the logged-in user, swaps in
 * the current login token. It then recomputes "sign" and hands everything to HTTP.buildRequest to
 * produce a new wrapper.
 */
package com.ixrivel.travel.http;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;

import elmevan.backstage.BackstageRequest;
import elmevan.http.Method;
import elmevan.http.RequestParams;
import elmevan.system.ELog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestWrapper extends RequestParams {

	private static final String KEY_URL = "url";

	private static final String KEY_METHOD = "method";

	private static final String KEY_PARAMS = "params";

	private static final String KEY_HEADERS = "headers";

	private static final String KEY_USER_ID = "uid";

	private static final String KEY_FILE = "file";

	private static final String KEY_FILE_KEY = "key";

	private static final String KEY_FILE_PATH = "path";

	public final String url;

	private final Map<String, String> headers;

	public final Method method;

	private final List<NameValuePair> params;

	public final String fileKey;

	public final String filePath;

	public Request request;

	public RequestWrapper(Request.Builder request, String url, Method method, List<NameValuePair> params) {
		this(request, url, method, params, null, null, null);
	}

	public RequestWrapper(Request.Builder request, String url, Method method, List<NameValuePair> params, Map<String, String> headers) {
		this(request, url, method, params, headers, null, null);
	}

	public RequestWrapper(Request.Builder request, String url, Method method, List<NameValuePair> params, Map<String, String> headers, String fileKey, String filePath) {
		// The parent gets a one-entry file list whenever filePath is non-null, with no check on
		// fileKey; toBackstageRequest and toJSONObject instead require both to be non-empty.
		super(url, method, headers, params, filePath == null ? null : Collections.<NameValuePair>singletonList(new BasicNameValuePair(fileKey, filePath)));
		request.tag(url);
		// Because the parameter is declared as Request.Builder, any non-null builder passes the
		// instanceof test, so the request is built through NBSOkHttp2Instrumentation.build.
		this.request = !(request instanceof Request.Builder) ? request.build() : NBSOkHttp2Instrumentation.build(request);
		this.url = url;
		this.method = method;
		this.params = params;
		this.headers = headers;
		this.fileKey = fileKey;
		this.filePath = filePath;
	}

	public BackstageRequest toBackstageRequest(String id) {
		List<NameValuePair> files;
		if (TextUtils.isEmpty(fileKey) || TextUtils.isEmpty(filePath)) {
			files = new ArrayList<NameValuePair>(0);
		} else {
			files = new ArrayList<NameValuePair>(1);
			files.add(new BasicNameValuePair(fileKey, filePath));
		}
		// Receives this wrapper's own headers field, which is null when one of the shorter
		// constructors was used.
		HTTP.removeBaseHeaders(headers);
		return new BackstageRequest(id, url, method, headers, params, files);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject root = new JSONObject();
		root.put(KEY_URL, url);
		// Stores the enum ordinal, which createInstance maps back with Method.getInstance, so
		// reordering Method constants changes how already-stored JSON is read.
		root.put(KEY_METHOD, method.ordinal());
		// A value of 0 means no user was logged in; createInstance compares this id with the
		// current user to decide whether to replace loginToken.
		root.put(KEY_USER_ID, App.SELF == null ? 0 : App.SELF.getId());

		JSONObject jsonParams = new JSONObject();
		if (params != null) {
			for (NameValuePair i : params) {
				// JSONObject.put overwrites an earlier value under the same name, so if parameter
				// names repeat, only the last value is kept.
				jsonParams.put(i.getName(), i.getValue());
			}
		}
		root.put(KEY_PARAMS, jsonParams);

		if (headers != null) {
			JSONObject jsonHeaders = new JSONObject(headers);
			root.put(KEY_HEADERS, jsonHeaders);
		}

		// The file object is written only when both key and path are non-empty, matching the rule
		// used in toBackstageRequest.
		if (!TextUtils.isEmpty(fileKey) && !TextUtils.isEmpty(filePath)) {
			JSONObject jsonFile = new JSONObject();
			jsonFile.put(KEY_FILE_KEY, fileKey);
			jsonFile.put(KEY_FILE_PATH, filePath);
			root.put(KEY_FILE, jsonFile);
		}

		return root;
	}

	public static RequestWrapper createInstance(String jsonString) {
		try {
			// A missing method or params entry makes getInt or getJSONObject throw and the method
			// returns null, whereas url, uid, file and headers fall back to defaults when absent.
			JSONObject root = NBSJSONObjectInstrumentation.init(jsonString);
			String url = root.optString(KEY_URL);

			Method method = Method.getInstance(root.getInt(KEY_METHOD));
			int uid = root.optInt(KEY_USER_ID, 0);

			JSONObject jsonParams = root.getJSONObject(KEY_PARAMS);
			// TreeMap keeps the keys sorted, so the sign is computed over the parameters in key
			// order and the pairs are emitted in that same order.
			TreeMap<String, String> params = new TreeMap<String, String>();
			for (Iterator<?> i = jsonParams.keys(); i.hasNext();) {
				String key = i.next().toString();
				// A stored sign is discarded because the token may be replaced below; a fresh sign
				// is computed after the loop.
				if ("sign".equals(key)) {
					continue;
				}
				if ("loginToken".equals(key)) {
					int id = App.SELF == null ? 0 : App.SELF.getId();
					// the same user is still logged in: send the current token
					if (App.SELF != null && id == uid) {
						params.put(key, App.SELF.getToken());
						continue;
					}
				}
				params.put(key, jsonParams.getString(key));
			}
			// The sign is computed over every other parameter before the sign entry itself is
			// added.
			params.put("sign", HTTP.createRequestSign(params));

			LinkedList<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
			for (Map.Entry<String, String> i : params.entrySet()) {
				nameValuePairs.add(new BasicNameValuePair(i.getKey(), i.getValue()));
			}

			NameValuePair fileParam = null;
			JSONObject jsonFile = root.optJSONObject(KEY_FILE);
			if (jsonFile != null) {
				String fileKey = jsonFile.optString(KEY_FILE_KEY);
				String filePath = jsonFile.optString(KEY_FILE_PATH);
				// optString gives an empty string for a missing key or path, so a file object that
				// is present always yields a file parameter.
				fileParam = new BasicNameValuePair(fileKey, filePath);
			}

			HashMap<String, String> headers = null;
			JSONObject jsonHeaders = root.optJSONObject(KEY_HEADERS);
			if (jsonHeaders != null) {
				int length = jsonHeaders.length();
				headers = new HashMap<String, String>(length);
				for (Iterator<?> i = jsonHeaders.keys(); i.hasNext();) {
					String key = i.next().toString();
					headers.put(key, jsonHeaders.getString(key));
				}
			}

			return HTTP.buildRequest(url, method, nameValuePairs, headers, fileParam);
		} catch (Exception e) {
			ELog.e(e);
			e.printStackTrace();
		}

		// Any parse or build failure is logged and ends here, so callers must handle a null
		// result.
		return null;
	}
}
