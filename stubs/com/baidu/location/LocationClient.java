/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which is not served and needs the
 * device's radios and the vendor's positioning service. It reports one fixed place, read from
 * system properties (defaults: central Beijing), to the registered BDLocationListeners on the main
 * thread, once after start() and once after each requestLocation() while started.
 *
 *   baidu.location.latitude, baidu.location.longitude, baidu.location.altitude,
 *   baidu.location.address, baidu.location.province, baidu.location.city, baidu.location.cityCode
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = readFix();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(deliver);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    /** 0 when a fix is on its way, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(deliver);
        return 0;
    }

    private BDLocation readFix() {
        boolean address = option.isNeedAddress;
        return new BDLocation(
                Double.parseDouble(System.getProperty("baidu.location.latitude", "39.9087")),
                Double.parseDouble(System.getProperty("baidu.location.longitude", "116.3975")),
                Double.parseDouble(System.getProperty("baidu.location.altitude", "44.0")),
                0f,
                address ? System.getProperty("baidu.location.address", "北京市东城区东长安街") : null,
                address ? System.getProperty("baidu.location.province", "北京市") : null,
                address ? System.getProperty("baidu.location.city", "北京市") : null,
                address ? System.getProperty("baidu.location.cityCode", "131") : null);
    }
}
