/*
 * Holds a host from onCreate until onDestroy clears it; the view and state hooks have empty
 * bodies.
 */
package elmevan.system;

import android.os.Bundle;

public class Module<H> {

	protected H	host;

	public void onCreate(H host) {
		this.host = host;
	}

	public void onCreateView(Bundle savedInstanceState) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroyView() {

	}

	public void onDestroy() {
		host = null;
	}
}
