/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which is not served and works only by
 * handing requests to the WeChat app. It answers as a phone without WeChat would: the API object of WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
