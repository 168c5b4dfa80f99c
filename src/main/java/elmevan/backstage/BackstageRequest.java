/*
 * Adds an id and a per-request state to request parameters, so a request can be stored as JSON
 * inside a task and turned back into an OkHttp request. The JSON constructor reads the same keys
 * that toJSONObject writes, and the method is stored by its ordinal. toRequestBuilder sends POST
 * as a multipart form carrying params and files, and any other method with the params as a query
 * string.
 */
package elmevan.backstage;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import elmevan.http.Method;
import elmevan.http.RequestParams;
import elmevan.system.ELog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackstageRequest extends RequestParams {

    /**
     * These are the key names in stored JSON. Changing a required one makes requests stored
     * earlier throw when read.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_STATE = "state";
    public static final String KEY_BASE_URL = "url";
    public static final String KEY_METHOD = "method";
    public static final String KEY_HEADERS = "headers";
    public static final String KEY_PARAMS = "params";
    public static final String KEY_FILES = "files";
    public static final String KEY_FILE_NAME = "name";
    public static final String KEY_FILE_PATH = "path";

    public static final int STATE_READY = 0;
    /**
     * The executor skips requests in this state on later runs.
     */
    public static final int STATE_SUCCESSED = 2;

    public int state;
    public final String id;

    public BackstageRequest (String id, RequestParams rp) {
        super(rp.baseUrl, rp.method, rp.headers, rp.params, rp.files);
        this.state = STATE_READY;
        this.id = id;
    }

    public BackstageRequest (String id,
                             String baseUrl,
                             Method method,
                             Map<String, String> headers,
                             List<NameValuePair> params,
                             List<NameValuePair> files) {
        super(baseUrl, method, headers, params, files);
        this.state = STATE_READY;
        this.id = id;
    }

    /**
     * url, method, id and state are required and throw JSONException if missing. headers, params
     * and files are optional and stay null when absent.
     */
    public BackstageRequest (JSONObject json) throws JSONException {
        super(json.getString(KEY_BASE_URL),
              Method.getInstance(json.getInt(KEY_METHOD)),
              getHeaders(json),
              getParams(json),
              getFiles(json));

        this.id = json.getString(KEY_ID);
        this.state = json.getInt(KEY_STATE);
    }

    private static Map<String, String> getHeaders (JSONObject json) throws JSONException {
        Map<String, String> result = null;

        // has() lets a missing key become null rather than an empty map, which matches
        // toJSONObject leaving null fields out.
        if (json.has(KEY_HEADERS)) {
            JSONObject headers = json.getJSONObject(KEY_HEADERS);
            result = new HashMap<>(headers.length());
            Iterator<String> iterator = headers.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                result.put(key, headers.getString(key));
            }
        }
        return result;
    }

    private static List<NameValuePair> getParams (JSONObject json) throws JSONException {
        List<NameValuePair> result = null;

        if (json.has(KEY_PARAMS)) {
            JSONObject params = json.getJSONObject(KEY_PARAMS);
            result = new ArrayList<>(params.length());
            Iterator<String> iterator = params.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                result.add(new BasicNameValuePair(key, params.getString(key)));
            }
        }
        return result;
    }

    private static List<NameValuePair> getFiles (JSONObject json) throws JSONException {
        List<NameValuePair> result = null;

        // Files are stored as an array of name/path objects, so repeated field names survive the
        // round trip.
        if (json.has(KEY_FILES)) {
            JSONArray files = json.getJSONArray(KEY_FILES);
            int count = files.length();
            result = new ArrayList<>(count);

            for (int i=0;i<count;++i) {
                JSONObject item = files.getJSONObject(i);
                result.add(new BasicNameValuePair(
                            item.getString(KEY_FILE_NAME),
                            item.getString(KEY_FILE_PATH)));
            }
        }
        return result;
    }

    public JSONObject toJSONObject () throws JSONException {
        JSONObject json = new JSONObject();

        json.put(KEY_ID, id);
        json.put(KEY_STATE, state);
        json.put(KEY_BASE_URL, baseUrl);
        // The ordinal is read back through Method.getInstance, so reordering Method's constants
        // changes what stored values mean.
        json.put(KEY_METHOD, method.ordinal());

        if (headers != null) {
            json.put(KEY_HEADERS, new JSONObject(headers));
        }

        // put replaces an existing name, so two params with the same name keep only the last
        // value.
        if (params != null) {
            JSONObject jsonParams = new JSONObject();
            for (NameValuePair pair : params) {
                jsonParams.put(pair.getName(), pair.getValue());
            }
            json.put(KEY_PARAMS, jsonParams);
        }

        if (files != null) {
            JSONArray jsonFiles = new JSONArray();
            for (NameValuePair pair : files) {
                JSONObject item = new JSONObject();
                item.put(KEY_FILE_NAME, pair.getName());
                item.put(KEY_FILE_PATH, pair.getValue());
                jsonFiles.put(item);
            }
            json.put(KEY_FILES, jsonFiles);
        }

        return json;
    }

    @Override
    public Request.Builder toRequestBuilder () {
        Request.Builder result = new Request.Builder();

        // Using baseUrl as the tag lets the executor cancel the call; requests with the same
        // baseUrl share a tag.
        result.tag(baseUrl);
        if (headers != null) {
            Set<Map.Entry<String, String>> entrys = headers.entrySet();
            for (Map.Entry<String, String> entry : entrys) result.addHeader(entry.getKey(), entry.getValue());
        }

        if (Method.POST.equals(method)) {
            // POST goes to baseUrl with no query string; params travel as form parts.
            result.url(baseUrl);
            StringBuilder debugResult = new StringBuilder(baseUrl);
            MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
            if (params != null) {
                for (NameValuePair param : params) {
                    builder.addFormDataPart(param.getName(), param.getValue());
                }
            }
            if (files != null) {
                for (NameValuePair file : files) {
                    String key = file.getName();
                    String value = file.getValue();
                    builder.addFormDataPart(key, value,
                            RequestBody.create(MediaType.parse("image/*"), new File(value)));
                    ELog.i("Upload:" + key + " " + value);
                }
            }

            // OkHttp's MultipartBuilder refuses to build with no parts, so a POST with no params
            // or files sends an empty body instead.
            boolean hasParts = (params != null && !params.isEmpty()) || (files != null && !files.isEmpty());
            result.post(hasParts ? builder.build() : RequestBody.create(null, new byte[0]));
            ELog.i(debugResult.toString());
        } else {
            // HttpUrl.parse returns null for a URL that is not well-formed http or https, so
            // baseUrl must be one on this path.
            HttpUrl.Builder url = HttpUrl.parse(baseUrl).newBuilder();
            if (params != null) {
                for (NameValuePair param : params) {
                    url.addQueryParameter(param.getName(), param.getValue());
                }
            }
            // No method is set on this path, so the builder keeps its default, GET, for every
            // method other than POST.
            result.url(url.build());
        }

        return result;
    }
}
