package com.ixrivel.travel.platform;

import elmevan.platform.PlatformListener;
import elmevan.platform.Weibo;

/**
 * Weibo adapter with the app's keys. App.init names this class for PlatformAdapter.Type.WEIBO,
 * and PlatformAdapter.create builds it through the listener constructor.
 */
public class WeiboImpl extends Weibo {

    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "YOUR_WEIBO_REDIRECT_URL";

    public WeiboImpl(PlatformListener listener) {
        super(listener);
    }

    @Override
    public String getAppKey() {
        return APP_KEY;
    }

    @Override
    public String getRedirectUrl() {
        return REDIRECT_URL;
    }
}
