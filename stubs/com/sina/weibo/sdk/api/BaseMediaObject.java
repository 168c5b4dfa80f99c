/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which is not served and signs in and shares
 * through the Weibo app. It answers as a phone without Weibo would: the fields the shared objects have in common.
 */
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {

    public String identify;

    public String title;

    public String actionUrl;
}
