/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which is not served and signs in and shares
 * through the QQ app. It answers as a phone without QQ would: the error a share answers with.
 */
package com.tencent.tauth;

public class UiError {

    public String errorMessage;

    public String errorDetail;

    public UiError(String errorMessage, String errorDetail) {
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
