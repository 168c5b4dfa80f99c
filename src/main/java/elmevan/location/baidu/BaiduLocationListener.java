/*
 * Copies each fix from the Baidu location SDK into the location object held by the base listener,
 * logs every field, and then calls onUpdateLocation.
 */
package elmevan.location.baidu;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import elmevan.location.HSZLocation;
import elmevan.location.HSZLocationListener;
import elmevan.system.ELog;

public class BaiduLocationListener extends HSZLocationListener implements BDLocationListener {

	public BaiduLocationListener(Context context, HSZLocation location) {
		super(context, location);
	}

	@Override
	public void onReceiveLocation(BDLocation loc) {
		// A fix is skipped only when latitude, longitude and altitude all equal Double.MIN_VALUE;
		// the stored location is then left untouched and nothing is notified. If any one of the
		// three differs, the fix is copied.
		if (loc.getLatitude() == Double.MIN_VALUE && loc.getLongitude() == Double.MIN_VALUE && loc.getAltitude() == Double.MIN_VALUE)
			return;

		location.setLatitude(loc.getLatitude());
		location.setLongitude(loc.getLongitude());
		location.setAltitude(loc.getAltitude());
		location.setSpeed(loc.getSpeed());
		location.setAddress(loc.getAddrStr());
		location.setProvince(loc.getProvince());
		location.setCity(loc.getCity());
		location.setCityCode(loc.getCityCode());
		
		ELog.w("Latitude:" + location.getLatitude() + " Longitude:" + location.getLongitude() + "\n" + "Altiude:" + location.getAltitude() + " Speed:"
				+ location.getSpeed() + "\n" + "Province:" + location.getProvince() + " City:" + location.getCity()+ "/"+ location.getCityCode() + "\n" + "Address:"
				+ location.getAddress());

		// This runs only after all eight fields are set, so whatever onUpdateLocation does sees a
		// complete fix from this callback.
		onUpdateLocation();
	}

}
