/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which is not served and works only by
 * handing requests to the WeChat app. It answers as a phone without WeChat would: a shared picture.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public String imagePath;
}
