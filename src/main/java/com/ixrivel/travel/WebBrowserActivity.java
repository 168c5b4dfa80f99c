/*
 * Shows a URL in an in-app WebView, with an optional title bar and a share panel. onCreate reads
 * the title, URL, fullscreen flag, share data, source type and extra cookie strings from the
 * launching Intent (as filled by start) or from the saved bundle, which onSaveInstanceState writes
 * under the same keys; with an empty URL it closes at once. The WebViewClient sets the cookies
 * before every load, shows a loading indicator while pages load, and handles close, dial and
 * custom-scheme URLs. Tapping the right title image makes sure the share image is in the image
 * loader's disk cache, then fills the ShareController for each platform and slides up the bottom
 * share layer.
 */
package com.ixrivel.travel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.push.PushMessageHandlerImpl;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.widget.SharePanelView;

import elmevan.platform.ShareData;
import elmevan.system.BaseActivity;
import elmevan.widget.BaseWebView;
import elmevan.widget.HSZTitleBar;
import elmevan.widget.layer.BottomLayerView;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class WebBrowserActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The left image closes the activity; the right image opens sharing and is hidden when there
     * is no share data.
     */
    protected HSZTitleBar barTitle;

    protected String title;
    protected String url;
    /**
     * Decided before setContentView, because requestWindowFeature is only accepted before content
     * is set.
     */
    protected boolean isFullScreen;
    protected ShareData shareData;
    /**
     * Passed unchanged to ShareController.setFrom as the source type.
     */
    protected String fromType;

    protected BaseWebView web;

    private ShareController controllerShare;
    private BottomLayerView layerShare;
    private SharePanelView viewSharePanel;

    /**
     * View name used both for the share statistics event and for ShareController.setFrom.
     */
    private final String STATISTIC_VIEW = "web";

    /**
     * Cookie strings given to BaseWebView.setCookies before the first load and before every
     * followed link; saved and restored under the key "bundle".
     */
    protected ArrayList<String> extraCookies = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First launch takes the Intent extra (default false); recreation takes the saved bundle.
        isFullScreen = savedInstanceState == null ? getIntent().getBooleanExtra("fullscreen", false)
                : savedInstanceState.getBoolean("fullscreen");
        if (isFullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.web);
        // initSharePanel runs before the URL check, so controllerShare exists even when the
        // activity finishes right away.
        initLoading();
        initSharePanel();

        if (savedInstanceState == null) {
            final Intent intent = getIntent();

            title = intent.getStringExtra("title");
            url = intent.getStringExtra("url");
            shareData = intent.getParcelableExtra("share");
            fromType = intent.getStringExtra("type");
            // The list is replaced only by a non-empty list; null or empty input leaves it empty
            // as initialized.
            ArrayList<String> tmpCookies = intent.getStringArrayListExtra("bundle");
            if (tmpCookies != null && tmpCookies.size() > 0) {
                extraCookies.clear();
                extraCookies.addAll(tmpCookies);
            }

            // Runs only on first creation, so a recreated activity does not hand the same push
            // intent over again.
            PushMessageHandlerImpl.handlePushIntentData(getApplicationContext(), intent);

        } else {

            title = savedInstanceState.getString("title");
            url = savedInstanceState.getString("url");
            shareData = savedInstanceState.getParcelable("share");
            fromType = savedInstanceState.getString("type");
            ArrayList<String> tmpCookies = savedInstanceState.getStringArrayList("bundle");
            if (tmpCookies != null && tmpCookies.size() > 0) {
                extraCookies.clear();
                extraCookies.addAll(tmpCookies);
            }
        }

        // Without a URL nothing is shown: the activity finishes and skips all view setup,
        // including registerReceiver.
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            if (isFullScreen) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            barTitle = (HSZTitleBar) findViewById(R.id.title_bar);
            barTitle.getTitleView().setEllipsize(TextUtils.TruncateAt.END);
            // Titles are cut to 12 characters by the length filter.
            barTitle.getTitleView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            barTitle.getLeftImageView().setOnClickListener(this);

            web = (BaseWebView) findViewById(R.id.browser);
            web.setWebViewClient(getWebViewClient());
            // Cookies and loading are deferred through post to the view's message queue instead of
            // running inside onCreate.
            web.post(new Runnable() {
                public void run() {
                    BaseWebView.setCookies(WebBrowserActivity.this, url, extraCookies);
                    web.loadUrl(url);
                }
            });

            // The whole bar, share button included, is hidden in fullscreen or when the title is
            // empty.
            if (!isFullScreen && !TextUtils.isEmpty(title)) {
                barTitle.getTitleView().setText(title);
            } else {
                barTitle.setVisibility(View.GONE);
            }

            if (shareData != null) {
                // A missing share title falls back to the app name.
                if (TextUtils.isEmpty(shareData.title)) {
                    shareData.title = getString(R.string.app_name);
                }
                barTitle.getRightImageView().setVisibility(View.VISIBLE);
                barTitle.getRightImageView().setOnClickListener(this);
            } else {
                barTitle.getRightImageView().setVisibility(View.GONE);
            }

            // Registered only on the valid-URL path; onDestroy unregisters it, null-checking the
            // controller.
            controllerShare.registerReceiver();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("title", title);
        // Saves the WebView's current URL, not the launch URL, so a recreated activity reopens the
        // page the user had navigated to.
        outState.putString("url", web.getUrl());
        outState.putBoolean("fullscreen", isFullScreen);
        outState.putParcelable("share", shareData);
        outState.putString("type", fromType);
        outState.putStringArrayList("bundle", extraCookies);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        if (controllerShare != null) {
            controllerShare.unregisterReceiver();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        if (v == barTitle.getLeftImageView()) {
            finish();
        } else if (v == barTitle.getRightImageView()) {
            // Statistics are logged only when share data exists; the right image is hidden
            // otherwise.
            shareInit();
            if (this.shareData != null) {
                StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(
                        getApplicationContext(), STATISTIC_VIEW, "share", "", "", -1);
                StatisticsBackstageExecutor.submitBackstageTask(builder);
            }
        }
    }

    /**
     * Protected so subclasses can supply another client; onCreate installs whatever this returns.
     */
    protected WebViewClient getWebViewClient() {
        return new NBSWebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Callbacks arriving after the activity is destroyed are ignored.
                if (isDestroyed) {
                    return;
                }

                if (url.contains("closeWindow=1")) {
                    finish();
                } else if (url.startsWith("tel:")) {
                    view.stopLoading();
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                } else if (url.startsWith("youputrip:")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        MobclickAgent.reportError(getApplicationContext(), e.getMessage());
                        e.printStackTrace();
                    }
                    finish();
                } else {
                    showLoading();
                    super.onPageStarted(view, url, favicon);
                }
            }

            public void onPageFinished(WebView view, String url) {
                if (isDestroyed) {
                    return;
                }

                // Hides the indicator shown in onPageStarted.
                dismissLoading();
                super.onPageFinished(view, url);

            }

            public void onLoadResource(WebView view, String url) {
                if (isDestroyed) {
                    return;
                }
                super.onLoadResource(view, url);
            }

            // Every navigation is reloaded through loadUrl after its cookies are set, and true
            // tells the WebView not to load it itself; after destruction false leaves loading to
            // the WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isDestroyed) {
                    return false;
                }

                BaseWebView.setCookies(WebBrowserActivity.this, url, extraCookies);

                if (view instanceof BaseWebView) {

                    ((BaseWebView) view).loadUrl(url);
                }

                return true;
            }
        };
    }

    /**
     * With an image URL whose file is already cached, imagePath and a one-entry imagePaths point
     * at that file before sharing; an uncached image is downloaded first; with no image URL
     * sharing starts directly.
     */
    private void shareInit() {
        if ((this.shareData != null) && (!TextUtils.isEmpty(this.shareData.imageUrl))) {
            File imageFile = ImageLoader.getInstance().getDiskCache().get(this.shareData.imageUrl);
            if (!imageFile.exists()) {
                downloadCoverImageAndShare();
                return;
            }
            DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
            this.shareData.imagePath = diskCache.get(this.shareData.imageUrl).getAbsolutePath();

            this.shareData.imagePaths.clear();
            this.shareData.imagePaths.add(this.shareData.imagePath);
        }
        share();
    }

    /**
     * Shows loading while the image downloads; failure, cancellation and success each end in
     * share(), and only the start callback does nothing.
     */
    private void downloadCoverImageAndShare() {
        showLoading();
        ImageLoader.getInstance().loadImage(this.shareData.imageUrl, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                dismissLoading();
                // Clearing the URL makes share() pass a null image path, so sharing goes ahead
                // without an image.
                WebBrowserActivity.this.shareData.imageUrl = null;
                share();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                dismissLoading();
                WebBrowserActivity.this.shareData.imageUrl = null;
                share();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                dismissLoading();

                DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
                WebBrowserActivity.this.shareData.imagePath = diskCache.get(imageUri).getAbsolutePath();

                WebBrowserActivity.this.shareData.imagePaths.clear();
                WebBrowserActivity.this.shareData.imagePaths.add(WebBrowserActivity.this.shareData.imagePath);
                // Timestamp is set only on this download path, not when the image was already
                // cached.
                WebBrowserActivity.this.shareData.timestamp = System.currentTimeMillis();
                share();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A visible share layer that is not animating is closed first; during its animation back
        // falls through to the default handling.
        if ((this.layerShare.getVisibility() == View.VISIBLE) && (!this.layerShare.isPlaying())) {
            hideLayer(this.layerShare);
            return;
        }

        super.onBackPressed();
    }

    /**
     * Builds the share overlay: a hidden full-screen bottom layer added over the content, wrapping
     * a panel that holds the controller and a reference back to the layer.
     */
    private void initSharePanel() {
        this.controllerShare = new ShareController(this);
        this.viewSharePanel = new SharePanelView(this);
        this.viewSharePanel.setController(this.controllerShare);

        this.layerShare = new BottomLayerView(this);

        this.layerShare.setBackgroundResource(R.color.transparent_black_50p);
        this.layerShare.setPlayAnimation(true);
        this.layerShare.setVisibility(View.GONE);
        this.layerShare.setTargetView(this.viewSharePanel);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(this.layerShare, params);

        this.viewSharePanel.setLayerView(this.layerShare);
    }

    /**
     * Image path is the cached file when it exists, otherwise the raw URL, and null when there is
     * no image URL.
     */
    private void share() {
        String imagePath = null;
        if (!TextUtils.isEmpty(this.shareData.imageUrl)) {
            DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
            File imgFile = diskCache.get(this.shareData.imageUrl);
            if (imgFile.exists()) {
                imagePath = imgFile.getAbsolutePath();
            } else {
                imagePath = this.shareData.imageUrl;
            }
        }

        String title = this.shareData.title;

        String content = this.shareData.content;
        String url = this.shareData.url;

        String weiboMsg = getResources().getString(R.string.share_template_share_sina);
        // The Weibo text fills "$1" in the template with the content, or with an empty string when
        // content is null.
        weiboMsg = weiboMsg.replace("$1", content == null ? "" : content);

        this.controllerShare.setFrom(STATISTIC_VIEW, null, fromType);
        this.controllerShare.addWeiboData(title, weiboMsg, url, imagePath);

        // Every platform receives the same title, content, URL and image path.
        this.controllerShare.addQQSessionData(title, content, url, imagePath, 1);
        this.controllerShare.addQZoneData(title, content, url, imagePath, 1);

        this.controllerShare.addWeixinSessionData(title, content, url, imagePath, 0);
        this.controllerShare.addWeixinCircleData(title, content, url, imagePath, 0);

        // The panel opens only after all platform data is set.
        showLayer(this.layerShare);
    }

    /**
     * Overload that launches without extra cookies.
     */
    public static void start(Context context, String title, String url, boolean isFullScreen, ShareData shareData,
                             String fromType) {
        start(context, title, url, isFullScreen, shareData, fromType, null);
    }

    /**
     * Extra keys must match those read in onCreate; a null cookie list is allowed and leaves the
     * activity's list empty.
     */
    public static void start(Context context, String title, String url, boolean isFullScreen, ShareData shareData,
                             String fromType, ArrayList<String> extraCookies) {
        Intent intent = new Intent(context, WebBrowserActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("fullscreen", isFullScreen);
        intent.putExtra("share", shareData);
        intent.putExtra("type", fromType);
        intent.putStringArrayListExtra("bundle", extraCookies);

        context.startActivity(intent);
    }
}
