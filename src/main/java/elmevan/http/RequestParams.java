/*
 * Holds one request's URL, verb, headers, form fields and file fields, and turns them into an
 * OkHttp Request.Builder. POST sends fields and files as a multipart form. GET encodes the fields
 * into the query string. Either way, the full URL string is logged and set as the request tag.
 */
package elmevan.http;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import elmevan.system.ELog;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;

public class RequestParams {

	public final String baseUrl;
	public final Method method;
	public final Map<String, String> headers;
	public final List<NameValuePair> params;
	public final List<NameValuePair> files;

	public RequestParams(String baseUrl, Method method, Map<String, String> headers, List<NameValuePair> params, List<NameValuePair> files) {

		this.baseUrl = baseUrl;
		this.method = method;
		this.headers = headers;
		this.params = params;
		this.files = files;
	}

	public Request.Builder toRequestBuilder() {
		Request.Builder builder = new Request.Builder();

		// headers must be non-null here; params and files may be null.
		Set<Map.Entry<String, String>> entries = headers.entrySet();
		for (Map.Entry<String, String> i : entries) {
			builder.addHeader(i.getKey(), i.getValue());
		}

		HttpUrl.Builder url;
		String urlString;

		if (Method.POST.equals(method)) {
			builder.url(baseUrl);
			// For POST the query string is built only for the tag and log; the request itself
			// still goes to the plain baseUrl.
			url = HttpUrl.parse(baseUrl).newBuilder();
			MultipartBuilder multi = new MultipartBuilder().type(MultipartBuilder.FORM);

			if (params != null) {
				for (NameValuePair i : params) {
					multi.addFormDataPart(i.getName(), i.getValue());
					url.addQueryParameter(i.getName(), i.getValue());
				}
			}

			if (files != null) {
				for (NameValuePair i : files) {
					String fileKey = i.getName();
					String filePath = i.getValue();

					multi.addFormDataPart(fileKey, filePath, RequestBody.create(MediaType.parse("image/*"), new File(filePath)));
					url.addQueryParameter(fileKey, filePath);
				}
			}

			boolean hasParts = (params != null && !params.isEmpty()) || (files != null && !files.isEmpty());
			// OkHttp cannot build a multipart body with no parts, so an empty byte body is posted
			// instead.
			builder.post(hasParts ? multi.build() : RequestBody.create(null, new byte[0]));
			urlString = url.toString();
		} else {
			url = HttpUrl.parse(baseUrl).newBuilder();
			if (params != null) {
				for (NameValuePair i : params) {
					// Null pairs, names or values are skipped rather than added as empty
					// parameters.
					if (i == null || i.getName() == null || i.getValue() == null) {
						continue;
					}

					try {
						// The value is encoded up front and added as already encoded, so "a b&c"
						// becomes "a+b%26c" in the URL.
						url.addEncodedQueryParameter(i.getName(), URLEncoder.encode(i.getValue(), "UTF-8"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			HttpUrl get = url.build();
			urlString = get.toString();
			builder.url(get);
		}

		// Tagging with the full URL lets callers find or cancel the request by that string.
		builder.tag(urlString);

		ELog.i(urlString);

		return builder;
	}
}
