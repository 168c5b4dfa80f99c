package elmevan.http;

/**
 * A request on its way; close stops it.
 */
public interface HttpRequest {

	void close();
}
