/*
 * Routes an HTTP result to a success, exception or force-close callback and carries a busy flag
 * for callers.
 */
package elmevan.http;

public abstract class AbstractHttpResponse {

	private boolean busy;

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public boolean isBusy() {
		return busy;
	}

	/**
	 * Checks the exception case first; a null result matches neither instanceof test and is
	 * silently ignored.
	 */
	public void onEvent(HttpResult result) {
		if (result instanceof ExceptionHttpResult) {
			ExceptionHttpResult ret = (ExceptionHttpResult) result;

			if (ret.isForceClose()) {
				onForceClose(ret);
			} else {
				onException(ret);
			}
		} else if (result instanceof HttpResult) {
			onSuccess(result);
		}
	}

	protected void onException(ExceptionHttpResult result) {

	}

	protected void onForceClose(ExceptionHttpResult result) {

	}

	protected abstract void onSuccess(HttpResult result);
}
