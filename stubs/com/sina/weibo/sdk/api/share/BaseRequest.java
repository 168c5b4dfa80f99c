/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which is not served and signs in and shares
 * through the Weibo app. It answers as a phone without Weibo would: the base of a share request.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

    public String transaction;
}
