/*
 * Holds a host through a soft reference, so the controller does not keep it reachable; getHost
 * returns null once it is cleared.
 */
package elmevan.system;

import java.lang.ref.SoftReference;

public class Controller<H> {

	protected SoftReference<H>	hostReference;

	public Controller(H host) {
		hostReference = new SoftReference<H>(host);
	}

	public H getHost() {
		return hostReference == null ? null : hostReference.get();
	}

	public void setHost(H host) {
		hostReference = new SoftReference<H>(host);
	}

}
