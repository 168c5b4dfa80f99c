/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which is not served and needs the
 * device's radios and the vendor's positioning service. One fix, as LocationClient reports it.
 */
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final double altitude;
    private final float speed;
    private final String addrStr;
    private final String province;
    private final String city;
    private final String cityCode;

    BDLocation(double latitude, double longitude, double altitude, float speed, String addrStr,
            String province, String city, String cityCode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.speed = speed;
        this.addrStr = addrStr;
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getSpeed() {
        return speed;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
