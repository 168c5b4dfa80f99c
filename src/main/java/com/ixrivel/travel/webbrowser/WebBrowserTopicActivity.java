/*
 * Opens a topic page whose script can set up and trigger sharing. start packs the title, url,
 * topic id and source type. onCreate reads them, passes the intent to the push handler, closes on
 * an empty url, and registers JavaScriptInterfaceImpl as "android" before posting LoadPageTask.
 * The page calls nativeShare to store a ShareData and reveal the share button. The button tap and
 * the script's shareClick both end in shareClick, which does nothing until shareData exists;
 * otherwise it calls shareInit and submits a share statistic carrying the topic id.
 * nativeChildChannel stores a channel on App.
 */
package com.ixrivel.travel.webbrowser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.push.PushMessageHandlerImpl;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.platform.ShareData;
import elmevan.widget.BaseWebView;
import elmevan.widget.HSZTitleBar;

/**
 * In-app browser for a topic page. The page hands its share message to the app through the
 * script bridge "android" (IJavaScript); the title bar shares once it has.
 */
public class WebBrowserTopicActivity extends BaseWebBrowserActivity implements View.OnClickListener {

    /**
     * Sent with each share statistic; null when the intent had no "id".
     */
    protected String topicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        topicId = intent.getStringExtra("id");
        fromType = intent.getStringExtra("type");
        // As in WebBrowserActivity, the push handler runs before the empty-url check.
        PushMessageHandlerImpl.handlePushIntentData(getApplicationContext(), intent);

        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        barTitle = (HSZTitleBar) findViewById(R.id.title_bar);
        barTitle.getTitleView().setText(title);
        barTitle.getLeftImageView().setOnClickListener(this);
        // The listener is set now, although the button stays hidden until nativeShare shows it.
        barTitle.getRightImageView().setOnClickListener(this);
        // Hidden until the page has given a share message.
        barTitle.getRightImageView().setVisibility(View.GONE);

        web = (BaseWebView) findViewById(R.id.browser);
        web.setWebViewClient(getWebViewClient(this, null));
        // The bridge is added before the load is posted, so the first page can already call it.
        web.addJavascriptInterface(new JavaScriptInterfaceImpl(), "android");
        web.post(new LoadPageTask(this));
    }

    @Override
    public void onClick(View v) {
        if (v == barTitle.getLeftImageView()) {
            finish();
        } else if (v == barTitle.getRightImageView()) {
            shareClick();
        }
    }

    private void shareClick() {
        // The script may call shareClick before nativeShare has supplied a message, and such calls
        // are dropped here.
        if (shareData == null) {
            return;
        }
        shareInit();
        // The statistic is built with the "share" action and the topic id, then sent by the
        // background executor.
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(getApplicationContext(), STATISTIC_VIEW,
                "share", "topicId", topicId, StatisticsBuilder.INDEX_EMPTY);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    /**
     * Script calls arrive off the main thread, so each one is handed to the web view's thread.
     */
    private class JavaScriptInterfaceImpl implements IJavaScript {

        @Override
        @JavascriptInterface
        public void shareClick() {
            web.post(new Runnable() {
                @Override
                public void run() {
                    // Calls that reach the queue after the activity began finishing are dropped.
                    if (!isFinishing()) {
                        WebBrowserTopicActivity.this.shareClick();
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void nativeShare(final String shareUrl, final String shareTitle, final String shareIcon,
                                final String shareDetail) {
            web.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    ShareData data = new ShareData();
                    data.url = shareUrl;
                    // An empty or null title falls back to the app name, as in WebBrowserActivity.
                    data.title = TextUtils.isEmpty(shareTitle) ? getString(R.string.app_name) : shareTitle;
                    data.content = shareDetail;
                    data.imageUrl = shareIcon;
                    // Assigned on the main thread through web.post, the same thread on which
                    // shareClick reads it.
                    shareData = data;
                    barTitle.getRightImageView().setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void nativeChildChannel(String childChannel) {
            // Empty or null channels are ignored. Unlike the other script calls, this one runs on
            // the calling thread without being posted.
            if (!TextUtils.isEmpty(childChannel)) {
                App.setChildChannel(childChannel);
            }
        }

        @Override
        @JavascriptInterface
        public void nativeTopicData(String type, String id) {

        }
    }

    public static void start(Context context, String title, String url, String topicId, String fromType) {
        Intent intent = new Intent(context, WebBrowserTopicActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("id", topicId);
        intent.putExtra("type", fromType);
        context.startActivity(intent);
    }

    private static class LoadPageTask implements Runnable {
        final WebBrowserTopicActivity activity;

        LoadPageTask(WebBrowserTopicActivity webBrowserTopicActivity) {
            activity = webBrowserTopicActivity;
        }

        @Override
        public void run() {
            // Cookies are set before loadUrl so that the very first page request already carries them.
            BaseWebView.setCookies(activity, activity.url, null);
            activity.web.loadUrl(activity.url);
        }

    }
}
