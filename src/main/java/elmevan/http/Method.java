/*
 * HTTP verbs used by RequestParams.
 */
package elmevan.http;

public enum Method {

	GET,
	POST,
	;

	/**
	 * Every ordinal other than POST's, including out-of-range ones like -1 or 7, maps to GET.
	 */
	public static Method getInstance(int ordinal) {
		return ordinal == POST.ordinal() ? POST : GET;
	}
}
