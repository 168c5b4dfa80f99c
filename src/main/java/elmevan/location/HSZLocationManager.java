/*
 * Coordinates one location request. requestLocation marks the request as in progress and calls the
 * subclass's registerListener. Once registerReceiver has run, an update broadcast clears the
 * in-progress flag and stores the broadcast location. If that location is non-null, it is
 * dispatched as a TYPE_UPDATE HSZLocationEvent and the listener is unregistered, so each request
 * yields one update. Static helpers check whether the GPS provider is enabled and open the system
 * location settings.
 */
package elmevan.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.provider.Settings;

import com.ixrivel.travel.App;

import elmevan.event.HSZEventManager;
import elmevan.system.BaseApplication;

public abstract class HSZLocationManager {

	public static final String ACTION_TYPE_UPDATE_LOCATION = "elmevan.location.UPDATE";

	protected Context context;
	protected boolean isObtaining;
	protected boolean isRegisterReceiver;

	protected HSZLocation location;
	protected HSZLocationListener listener;

	/**
	 * The receiver gets every intent with this action; the action_type extra picks out location
	 * updates.
	 */
	protected final IntentFilter locationIntentFliter = new IntentFilter("elmevan.system.BaseApplication.Notifcation");
	protected final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String actionType = intent.getStringExtra("action_type");
			if (actionType != null) {

				if (ACTION_TYPE_UPDATE_LOCATION.equals(actionType)) {
					// The flag is cleared even when the data extra is missing, though the listener
					// stays registered in that case.
					isObtaining = false;

					location = intent.getParcelableExtra("data");

					if (location != null) {
						BaseApplication.dispatchEvent(new HSZLocationEvent(HSZEventManager.HSZEvent.TYPE_UPDATE, location));
						unregisterListener();
					}
				}
			}
		}
	};

	public HSZLocationManager(Context context) {
		this.context = context;
	}

	protected void registerReceiver() {
		App.broadcast.registerReceiver(receiver, locationIntentFliter);
		isRegisterReceiver = true;
	}

	protected void unregisterReceiver() {
		// The flag makes repeat calls, or calls before registering, do nothing.
		if (isRegisterReceiver) {
			App.broadcast.unregisterReceiver(receiver);
			isRegisterReceiver = false;
		}
	}

	public HSZLocation getLocation() {
		return location;
	}

	public boolean isObtaining() {
		return isObtaining;
	}

	public void requestLocation() {
		isObtaining = true;
		registerListener();
	}

	public static boolean isGpsAvailable(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// Only the GPS provider is checked; network-based location is not considered.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static void openGpsSetting(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		context.startActivity(intent);
	}

	public abstract void registerListener();

	public abstract void unregisterListener();
}
