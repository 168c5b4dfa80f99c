/*
 * Listener for the debug manager that keeps the base onUpdateLocation behaviour unchanged.
 */
package elmevan.location.debug;

import android.content.Context;

import elmevan.location.HSZLocation;
import elmevan.location.HSZLocationListener;

public class DebugLocationListener extends HSZLocationListener {

	public DebugLocationListener(Context context, HSZLocation location) {
		super(context, location);
	}
	
	@Override
	public void onUpdateLocation() {
		super.onUpdateLocation();
	}

}
