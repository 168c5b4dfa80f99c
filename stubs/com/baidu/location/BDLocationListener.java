/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which is not served and needs the
 * device's radios and the vendor's positioning service. See LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
