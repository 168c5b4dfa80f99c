/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which is not served and signs in and shares
 * through the Weibo app. It answers as a phone without Weibo would: a shared text.
 */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {

    public String text;
}
