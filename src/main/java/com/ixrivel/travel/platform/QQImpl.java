package com.ixrivel.travel.platform;

import elmevan.platform.PlatformListener;
import elmevan.platform.QQ;

/**
 * QQ adapter with the app's id. App.init names this class for PlatformAdapter.Type.QQ, and
 * PlatformAdapter.create builds it through the listener constructor.
 */
public class QQImpl extends QQ {

    private static final String APP_ID = "YOUR_QQ_APP_ID";

    public QQImpl(PlatformListener listener) {
        super(listener);
    }

    @Override
    public String getAppKey() {
        return APP_ID;
    }
}
