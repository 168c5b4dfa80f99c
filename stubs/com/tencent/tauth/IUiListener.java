/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which is not served and signs in and shares
 * through the QQ app. It answers as a phone without QQ would: the listener the app implements.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
