package com.ixrivel.travel.webbrowser;

import elmevan.widget.BaseWebView;

class WebBrowserActivity$1 implements Runnable {

	final WebBrowserActivity activity;

	WebBrowserActivity$1(WebBrowserActivity webbrowseractivity) {
		activity = webbrowseractivity;
	}

	@Override
	public void run() {
		// Cookies for the url are set before loading, so the first request carries them.
		BaseWebView.setCookies(activity, activity.url, null);
		activity.web.loadUrl(activity.url);
	}

}
