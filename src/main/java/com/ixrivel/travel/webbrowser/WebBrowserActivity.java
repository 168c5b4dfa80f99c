/*
 * Opens a web page under a title bar, offering sharing only when the caller passed share data.
 * start puts the title, url, a ShareData parcel and a source type into the intent. onCreate reads
 * them into fields inherited from BaseWebBrowserActivity, passes the intent to the push handler,
 * and quits when the url is empty. The page load is posted to the web view, where LoadPageTask
 * sets cookies before calling loadUrl. The share button calls shareInit and reports the shared url
 * to WebStatistic.
 */
package com.ixrivel.travel.webbrowser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixrivel.travel.R;
import com.ixrivel.travel.push.PushMessageHandlerImpl;

import elmevan.platform.ShareData;
import elmevan.widget.BaseWebView;
import elmevan.widget.HSZTitleBar;

/**
 * In-app browser for a web page with an optional share message. The title bar shares when a
 * message was given; the page loads with the app's cookies.
 */
public class WebBrowserActivity extends BaseWebBrowserActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        shareData = intent.getParcelableExtra("share");
        fromType = intent.getStringExtra("type");
        // The push handler sees the intent before the empty-url check, so it runs even for an
        // intent that then closes the screen.
        PushMessageHandlerImpl.handlePushIntentData(getApplicationContext(), intent);

        // Without a url nothing is shown; returning here also skips all the view setup below.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        barTitle = (HSZTitleBar) findViewById(R.id.title_bar);
        barTitle.getTitleView().setText(title);
        barTitle.getLeftImageView().setOnClickListener(this);
        if (shareData != null) {
            // A share message without a title gets the app name.
            if (TextUtils.isEmpty(shareData.title)) {
                shareData.title = getString(R.string.app_name);
            }
            barTitle.getRightImageView().setVisibility(View.VISIBLE);
            barTitle.getRightImageView().setOnClickListener(this);
        } else {
            barTitle.getRightImageView().setVisibility(View.GONE);
        }

        web = (BaseWebView) findViewById(R.id.browser);
        web.setWebViewClient(getWebViewClient(this, null));
        // Posting defers the cookie setup and the load until after onCreate returns, on the web
        // view's queue.
        web.post(new LoadPageTask(this));
    }

    @Override
    public void onClick(View v) {
        if (v == barTitle.getLeftImageView()) {
            finish();
        } else if (v == barTitle.getRightImageView()) {
            shareInit();
            // shareData is non-null here, because the share button only gets this listener when
            // share data was given.
            WebStatistic.shareOnClick(getApplicationContext(), STATISTIC_VIEW, shareData.url);
        }
    }

    public static void start(Context context, String title, String url, ShareData shareData, String fromType) {
        Intent intent = new Intent(context, WebBrowserActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("share", shareData);
        intent.putExtra("type", fromType);
        context.startActivity(intent);
    }

    private static class LoadPageTask implements Runnable {

        final WebBrowserActivity activity;

        LoadPageTask(WebBrowserActivity webbrowseractivity) {
            activity = webbrowseractivity;
        }

        @Override
        public void run() {
            // Cookies for the url are set before loading, so the first request carries them.
            BaseWebView.setCookies(activity, activity.url, null);
            activity.web.loadUrl(activity.url);
        }

    }
}
