/*
 * Base for location sources: it holds the location being filled in and broadcasts it when updated.
 */
package elmevan.location;

import android.content.Context;
import android.content.Intent;

import com.ixrivel.travel.App;

import elmevan.system.BaseApplication;

public abstract class HSZLocationListener {

	protected final Context context;
	protected final HSZLocation location;

	public HSZLocationListener(Context context, HSZLocation location) {
		this.context = context;
		// A null location is replaced with a new one, so getLocation never returns null.
		this.location = location == null ? new HSZLocation() : location;
	}

	public HSZLocation getLocation() {
		return location;
	}

	/**
	 * Sends the location under "data" with the update action type, which HSZLocationManager's
	 * receiver reads back.
	 */
	public void onUpdateLocation() {
		Intent intent = BaseApplication.createNotifyIntent(HSZLocationManager.ACTION_TYPE_UPDATE_LOCATION);
		intent.putExtra("data", location);
		App.broadcast.sendBroadcast(intent);
	}
}
