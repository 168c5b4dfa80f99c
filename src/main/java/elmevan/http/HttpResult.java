package elmevan.http;

/**
 * What a request brought back, handed to AbstractHttpResponse.onEvent. A failed request brings an
 * ExceptionHttpResult instead.
 */
public class HttpResult {
}
