package com.ixrivel.travel.webbrowser;

import elmevan.widget.BaseWebView;

class WebBrowserTopicActivity$1 implements Runnable {
	final WebBrowserTopicActivity activity;
	
	WebBrowserTopicActivity$1(WebBrowserTopicActivity webBrowserTopicActivity) {
		activity = webBrowserTopicActivity;
	}

	@Override
	public void run() {
		// Cookies are set before loadUrl so that the very first page request already carries them.
		BaseWebView.setCookies(activity, activity.url, null);
		activity.web.loadUrl(activity.url);
	}

}
