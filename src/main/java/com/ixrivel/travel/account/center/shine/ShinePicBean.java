/*
 * One posted picture; path is shown as a thumbnail, and id opens its post.
 */
package com.ixrivel.travel.account.center.shine;

public class ShinePicBean {
    public String id;
    public String path;
    public String createtime;
    public String countryId;
}
