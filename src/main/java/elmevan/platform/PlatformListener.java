/*
 * Callback for the outcome of a platform operation: completion, failure with a detail object, or
 * cancellation.
 */
package elmevan.platform;

public interface PlatformListener{
	public void onComplete();
	public void onFailed(Object obj);
	public void onCancel();
}
