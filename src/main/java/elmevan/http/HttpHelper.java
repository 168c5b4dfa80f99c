package elmevan.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpHelper {

	/**
	 * Appends name=value, the value URL-encoded as UTF-8 (null as empty), joined with '&' unless
	 * the text is empty or ends in '?'. For example, "a=1" with b and "x y" gives "a=1&b=x+y".
	 */
	public static void addParma(StringBuilder url, String name, String value) {
		int length = url.length();
		if (length > 0 && url.charAt(length - 1) != '?') {
			url.append('&');
		}
		try {
			url.append(name).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A client whose connect and read timeouts are both timeout milliseconds.
	 */
	public static HttpClient createHttpClient(int timeout) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		return new DefaultHttpClient(params);
	}
}
