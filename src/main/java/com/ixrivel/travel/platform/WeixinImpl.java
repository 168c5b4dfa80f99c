package com.ixrivel.travel.platform;

import elmevan.platform.PlatformListener;
import elmevan.platform.Weixin;

/**
 * WeChat adapter with the app's keys. App.init names this class for PlatformAdapter.Type.WEIXIN,
 * and PlatformAdapter.create builds it through the listener constructor.
 */
public class WeixinImpl extends Weixin {

    /**
     * The same app id that WXEntryActivity registers.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    public WeixinImpl(PlatformListener listener) {
        super(listener);
    }

    @Override
    public String getAppKey() {
        return APP_ID;
    }

    @Override
    public String getAppSecret() {
        return APP_SECRET;
    }
}
