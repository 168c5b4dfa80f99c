package elmevan.delegate.listener;

import android.widget.AbsListView;

/**
 * Scroll listener that passes every event on to the delegate it wraps, so listeners can be
 * chained. The delegate may be null.
 */
public class OnScrollListenerDelegate {

	protected final OnScrollListenerDelegate delegate;

	public OnScrollListenerDelegate(final OnScrollListenerDelegate delegate) {
		this.delegate = delegate;
	}

	public void onScrollStateChanged(AbsListView alv, int scrollState) {
		if (delegate != null) {
			delegate.onScrollStateChanged(alv, scrollState);
		}
	}

	/**
	 * @param dy distance scrolled since the last call
	 */
	public void onScroll(int dy) {
		if (delegate != null) {
			delegate.onScroll(dy);
		}
	}
}
