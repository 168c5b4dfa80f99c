/*
 * Runnable that writes cookies for the activity's url, including its extra cookies, and then loads
 * that url. The cookies must be set first so the request carries them.
 */
package com.ixrivel.travel.webbrowser;

import elmevan.widget.BaseWebView;

class LoadUrlTask implements Runnable {

    final WebBrowserOrderActivity activity;

    LoadUrlTask(WebBrowserOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BaseWebView.setCookies(activity, activity.url, activity.extraCookies);
        activity.web.loadUrl(activity.url);
    }
}
