/*
 * Shows a web page for one discovery tab inside a scroll view and connects the page to the app.
 * init builds the scroll view, a vertical container and a BaseWebView, then sets a WebViewClient
 * and registers a JavaScript bridge. startRequest later posts loading of tagItem.url with its
 * cookies and marks the tab as loaded, which isEmpty reports. Each client handler first checks
 * that the hosting context is a BaseActivity that is not finishing, and falls back to default
 * handling otherwise. Links are routed by URL: closeWindow=1 finishes the activity, tel: and
 * youputrip: go to other activities, and the rest load in place after cookies are set.
 */
package com.ixrivel.travel.discovery;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.discovery.tag.TagItem;
import com.ixrivel.travel.webbrowser.IJavaScript;

import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.widget.BaseWebView;
import elmevan.widget.HSZScrollView;

import java.util.ArrayList;

public class WebTabView extends DiscoverBaseView {

    private HSZScrollView scrollView;

    protected BaseWebView web;

    /**
     * Tab whose url startRequest loads; it must be assigned before that posted task runs.
     */
    public TagItem tagItem;

    /**
     * Set only once the posted load has run; isEmpty returns its negation.
     */
    boolean hasLoadUrl = false;

    public WebTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public WebTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WebTabView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        Resources res = getResources();
        // Null when the view is not hosted by a BaseActivity.
        BaseActivity activity = context instanceof BaseActivity ? (BaseActivity) context : null;
        scrollView = new HSZScrollView(context);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        addView(scrollView, -1, -2);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(container);

        web = new BaseWebView(context);
        web.setWebViewClient(getWebViewClient(App.getAliveActivity(activity), null));
        // Exposed to page scripts as window.android; only methods marked @JavascriptInterface are
        // callable from the page.
        web.addJavascriptInterface(new JavaScriptInterfaceImpl(), "android");
        web.setPadding(0, res.getDimensionPixelSize(R.dimen.padding_super), 0, 0);
        container.addView(web, -1, -2);
    }

    /**
     * activity and extraCookies are used only when setting cookies before an in-place load in
     * shouldOverrideUrlLoading; the other handlers look up the activity from the view's context
     * each time.
     */
    protected WebViewClient getWebViewClient(final BaseActivity activity, final ArrayList<String> extraCookies) {
        return new NBSWebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                BaseActivity activities = getContext()instanceof BaseActivity ? (BaseActivity) getContext() : null;
                if(activities==null||activities.isFinishing()){
                    super.onPageStarted(view, url, favicon);
                    return;
                }
                // closeWindow=1 finishes the hosting activity. On this branch and on the tel: and
                // youputrip: branches, super is not called.
                if (url.contains("closeWindow=1")) {
                    activities.finish();
                }else if (url.startsWith("tel:")) {//拨打电话
                    // Stops the page load and hands the tel: URI to the dialer.
                    view.stopLoading();
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_DIAL,uri);
                    activities.startActivity(intent);
                }else if (url.startsWith("youputrip:")){
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        activities.startActivity(intent);
                    } catch (Exception e) {
                        MobclickAgent.reportError(activities.getApplicationContext(), e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                BaseActivity activities = getContext()instanceof BaseActivity ? (BaseActivity) getContext() : null;
                if(activities==null||activities.isFinishing()){
                    super.onPageFinished(view, url);
                    return;
                }
                // Tells listeners through BaseApplication that a page finished loading; the event
                // arguments are fixed.
                DiscoverEvent event = new DiscoverEvent(6, 2);
                BaseApplication.dispatchEvent(event);
                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                BaseActivity activities = getContext()instanceof BaseActivity ? (BaseActivity) getContext() : null;
                // Once the activity is gone, resource callbacks no longer reach the base client.
                if(activities==null||activities.isFinishing()){
                    return;
                }
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                BaseActivity activities = getContext()instanceof BaseActivity ? (BaseActivity) getContext() : null;
                if(activities==null||activities.isFinishing()){
                    // Returning false lets the WebView handle the URL itself when no live activity
                    // hosts it.
                    return false;
                }
                // After finishing, control falls through to the final return false.
                if (url.contains("closeWindow=1")) {
                    activities.finish();
                }else if (url.startsWith("tel:")) {//拨打电话
                    // Stops the page load before opening the dialer. A failure to start it is
                    // reported, not thrown.
                    view.stopLoading();
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_DIAL,uri);
                        activities.startActivity(intent);
                    } catch (Exception e) {
                        MobclickAgent.reportError(activities.getApplicationContext(), e.getMessage());
                        e.printStackTrace();
                    }
                    return true;
                }else if (url.startsWith("youputrip:")){
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        activities.startActivity(intent);
                    } catch (Exception e) {
                        MobclickAgent.reportError(activities.getApplicationContext(), e.getMessage());
                        e.printStackTrace();
                    }
                    // The custom and tel schemes return true, so the WebView does not try to load them.
                    return true;
                } else {
                    // Cookies are set for the target URL before loading it in place. Returning
                    // true keeps the WebView from also loading it by default.
                    BaseWebView.setCookies(activity, url, extraCookies);
                    if (view instanceof BaseWebView) {
                        ((BaseWebView) view).loadUrl(url);
                        return true;
                    }
                }
                // Reached for closeWindow=1 URLs and when the view is not a BaseWebView, so the
                // WebView loads the URL itself.
                return false;

            }
        };
    }

    private class JavaScriptInterfaceImpl implements IJavaScript {

        @Override
        @JavascriptInterface
        public void nativeShare(final String shareTitle, final String content, final String shareUrl, final String imgUrl) {

        }

        @Override
        @JavascriptInterface
        public void nativeChildChannel(final String chiidChannel) {
            // Empty or null channel strings from the page are ignored.
            if (!TextUtils.isEmpty(chiidChannel)) {
                App.setChildChannel(chiidChannel);
            }
        }

        @Override
        @JavascriptInterface
        public void nativeTopicData(String shareTopicId, String isTopicFavorite) {

        }

        @Override
        public void shareClick() {
        }
    }

    @Override
    public void startRequest(Object... args) {

        // startRequest does nothing unless a live BaseActivity hosts the view.
        final BaseActivity activity = getContext()instanceof BaseActivity ? (BaseActivity) getContext() : null;
        if(activity==null||activity.isFinishing()){
            return;
        }
        // The load runs later on the UI thread through the view's message queue, after this call
        // returns.
        web.post(new Runnable() {

            @Override
            public void run() {
                BaseWebView.setCookies(activity, tagItem.url, null);
                web.loadUrl(tagItem.url);
                // Set only after loadUrl is issued, so isEmpty stays true until the posted task
                // has run.
                hasLoadUrl = true;
            }
        });
    }

    @Override
    public void cancelRequest(Object... args) {

    }

    @Override
    public void toTop() {

    }

    @Override
    public boolean isEmpty() {
        return !hasLoadUrl;
    }
}
