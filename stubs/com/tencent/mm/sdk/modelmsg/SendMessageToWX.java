/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which is not served and works only by
 * handing requests to the WeChat app. It answers as a phone without WeChat would: the share request.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;

        public int scene;
    }
}
