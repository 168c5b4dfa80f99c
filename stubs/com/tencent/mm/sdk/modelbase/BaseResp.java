/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which is not served and works only by
 * handing requests to the WeChat app. It answers as a phone without WeChat would: the base of the answers WeChat would send back.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;

    public String errStr;
}
