/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which is not served and works only by
 * handing requests to the WeChat app. It answers as a phone without WeChat would: a shared web page.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    public WXWebpageObject(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }
}
