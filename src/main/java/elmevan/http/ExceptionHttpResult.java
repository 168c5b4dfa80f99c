package elmevan.http;

/**
 * The result of a request that failed, or that was closed before it finished (forceClose).
 */
public class ExceptionHttpResult extends HttpResult {

	private final boolean forceClose;

	public ExceptionHttpResult(boolean forceClose) {
		this.forceClose = forceClose;
	}

	public boolean isForceClose() {
		return forceClose;
	}
}
