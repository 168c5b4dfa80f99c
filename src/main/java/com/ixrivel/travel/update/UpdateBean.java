/*
 * Update details that UpdateController parses from JSON with Gson by field name.
 */
package com.ixrivel.travel.update;

public class UpdateBean {

    public int minVersionCode;
    public int versionCode;
    public String md5;
    public String remark;
    public String versionName;
    public String url;

}
