/*
 * Plain data holder for version, download URL, MD5 and minimum app version fields.
 */
package com.ixrivel.travel.rn;

public class RnUpdateBean {

    String versionName;
    int versionCode;
    String androidUrl;
    String androidMd5;
    int minAppVersionAndroid;
}
