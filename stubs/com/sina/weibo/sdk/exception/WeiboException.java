/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which is not served and signs in and shares
 * through the Weibo app. It answers as a phone without Weibo would: the SDK's error type.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
