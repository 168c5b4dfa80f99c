/*
 * Shows a summary page for a destination id in a WebView and lets the user share it through a
 * bottom share panel. On a fresh start the id, title and URL come from the launching Intent, and
 * share details are fetched from the server. After recreation they come from the saved bundle,
 * including the WebView's last URL. Sharing first makes sure the cover image is in the image
 * loader's disk cache, downloading it when needed. It then hands title, text, link and local image
 * path to ShareController and shows the panel. Layout, creation and restore steps are protected
 * hooks a subclass can override.
 */
package com.ixrivel.travel.summary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.widget.SharePanelView;

import elmevan.platform.ShareData;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.BaseWebView;
import elmevan.widget.TitleBar;
import elmevan.widget.layer.BottomLayerView;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class ImpressWebActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Drives the share flow. Its receiver is registered at the end of onCreate and unregistered in
     * onDestroy, so the two calls must stay paired.
     */
    private ShareController controllerShare;

    protected TitleBar barTitle;
    protected ImageView btnAction;
    private SharePanelView viewSharePanel;
    protected BottomLayerView viewLayer;

    protected WebView web;

    protected int id;
    protected String title;
    /**
     * Page to load. It is saved as the WebView's current URL, so after recreation it may differ
     * from the one in the Intent.
     */
    protected String url;
    /**
     * Filled in by obtainShareInfo only when the server returns a cover URL; otherwise its fields
     * stay as the new ShareData left them, and share() proceeds with those.
     */
    protected ShareData shareData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        initLoading();
        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);
        btnAction = barTitle.getRightImageView();
        btnAction.setOnClickListener(this);

        viewLayer = (BottomLayerView) findViewById(R.id.layer);
        initSharePanel();

        int iconSize = getResources().getDimensionPixelSize(R.dimen.title_icon_size);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        titleParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_medium);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleParams.addRule(RelativeLayout.LEFT_OF, R.id.favorite);

        web = (WebView) findViewById(R.id.browser);

        if (Build.VERSION.SDK_INT >= 19) {
            web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            web.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        web.setWebViewClient(new NBSWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A page whose URL contains "closeWindow=1" closes the activity instead of
                // loading. Every other page shows the loading indicator until onPageFinished
                // dismisses it.
                if (url.contains("closeWindow=1")) {
                    finish();
                } else {
                    showLoading();
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dismissLoading();
                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same WebView, with cookies set for the target URL
                // first; returning true keeps the WebView from handing the URL elsewhere.
                BaseWebView.setCookies(ImpressWebActivity.this, url, null);
                view.loadUrl(url);
                return true;
            }
        });

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // On a fresh start, the extras written by start() are read here; a missing "id"
            // defaults to 0.
            id = intent.getIntExtra("id", 0);
            title = intent.getStringExtra("title");
            url = intent.getStringExtra("url");
            shareData = new ShareData();

            onInitializeByCreate();
        } else {
            // shareData comes back from the bundle, so share info is not fetched again.
            id = savedInstanceState.getInt("id");
            title = savedInstanceState.getString("title");
            url = savedInstanceState.getString("url");
            shareData = savedInstanceState.getParcelable("share");
            onInitializeByRestore(savedInstanceState);
        }

        barTitle.getTitleView().setText(title);
        // Cookies are set for the URL before the first load so the page request carries them.
        BaseWebView.setCookies(this, url, null);
        web.loadUrl(url);

        controllerShare.registerReceiver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("id", id);
        outState.putString("title", title);
        // Saves the URL currently shown, not the launch URL, so recreation reopens the page the
        // user navigated to.
        outState.putString("url", web.getUrl());
        outState.putParcelable("share", shareData);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        controllerShare.unregisterReceiver();
        super.onDestroy();
    }

    /**
     * A subclass may change the layout, but it must still provide the title_bar, layer and browser
     * views, because onCreate looks them up.
     */
    protected int getLayoutResId() {
        return R.layout.summary_impress_web;
    }

    /**
     * Runs only on a fresh start, before the first page load is issued.
     */
    protected void onInitializeByCreate() {
        obtainShareInfo();
    }

    /**
     * Hook for subclasses to read extra state from the bundle; this class has nothing more to
     * restore.
     */
    protected void onInitializeByRestore(Bundle savedInstanceState) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        controllerShare.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        controllerShare.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible share layer, unless isPlaying() reports true. In that case,
        // or when the layer is hidden, default back handling runs.
        if (viewLayer.getVisibility() == View.VISIBLE && !viewLayer.isPlaying()) {
            hideLayer(viewLayer);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == barTitle.getLeftImageView()) {
            finish();
        } else if (v == btnAction) {
            share();
        }
    }

    /**
     * Called by share() when the cover is not in the disk cache. On failure or cancel, the image
     * URL is cleared and share() runs again, which then shares without an image. On success, the
     * cached file path becomes the share image. Every path dismisses the loading indicator.
     */
    private void downloadCoverImageAndShare() {
        showLoading();
        ImageLoader.getInstance().loadImage(shareData.imageUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                dismissLoading();
                shareData.imageUrl = null;
                share();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                dismissLoading();
                shareData.imageUrl = null;
                share();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                DiskCache cache = ImageLoader.getInstance().getDiskCache();
                File cacheFile = cache.get(imageUri);
                // If the file is not on disk yet, the bitmap is saved to the cache before its path
                // is passed on. If the save fails, an error toast is shown and sharing stops.
                if (cacheFile.exists()) {
                    dismissLoading();
                    shareData.imagePath = cacheFile.getAbsolutePath();
                    shareData.imagePaths.clear();
                    shareData.imagePaths.add(shareData.imagePath);
                    share();
                } else {
                    try {
                        boolean isSuccess = cache.save(imageUri, loadedImage);
                        if (isSuccess) {
                            shareData.imagePath = cacheFile.getAbsolutePath();
                            shareData.imagePaths.clear();
                            shareData.imagePaths.add(shareData.imagePath);
                            share();
                        } else {
                            showToast(R.string.err_save_file, Toast.LENGTH_SHORT);
                        }
                    } catch (IOException e) {
                        showToast(R.string.err_save_file, Toast.LENGTH_SHORT);
                        MobclickAgent.reportError(getApplicationContext(), e.getMessage());
                        e.printStackTrace();
                    } finally {
                        dismissLoading();
                    }
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only what == 0, with message text in obj, is acted on; any other message is consumed
        // without effect.
        if (msg.what == 0) {
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        }
        return true;
    }

    /**
     * Connects the controller, the panel and the bottom layer. This must run before
     * registerReceiver in onCreate and before any share(), as both use controllerShare.
     */
    private void initSharePanel() {
        controllerShare = new ShareController(this);
        viewSharePanel = new SharePanelView(this);
        viewSharePanel.setController(controllerShare);
        viewSharePanel.setLayerView(viewLayer);

        viewLayer.setTargetView(viewSharePanel);
    }

    protected void share() {
        // If a cover URL is set but its file is not cached yet, the image is downloaded first and
        // this call returns; the download callback calls share() again.
        if (!TextUtils.isEmpty(shareData.imageUrl)) {
            File imgFile = ImageLoader.getInstance().getDiskCache().get(shareData.imageUrl);
            if (!imgFile.exists()) {
                downloadCoverImageAndShare();
                return;
            }
        }
        String imagePath = null;
        // At this point any cover URL has a cached file, because the check above returned
        // otherwise. So imagePath is the local cache file, or null when there is no cover URL.
        if (!TextUtils.isEmpty(shareData.imageUrl)) {
            File imgFile = ImageLoader.getInstance().getDiskCache().get(shareData.imageUrl);
            if (imgFile.exists()) {
                imagePath = imgFile.getAbsolutePath();
            } else {
                imagePath = shareData.imageUrl;
            }
        }
        String title = shareData.title;
        String content = shareData.content;

        String url = shareData.url;

        // Tags the share with the source "summary_impression" and this page's id.
        controllerShare.setFrom("summary_impression", String.valueOf(id), null);
        controllerShare.addWeiboData(title, content, url, imagePath);
        // The QQ session entry gets an empty description; the other four targets get the content
        // text.
        controllerShare.addQQSessionData(title, "", url, imagePath, 0);
        controllerShare.addQZoneData(title, content, url, imagePath, 0);
        controllerShare.addWeixinSessionData(title, content, url, imagePath, 0);
        controllerShare.addWeixinCircleData(title, content, url, imagePath, 0);
        showLayer(viewLayer);
    }

    /**
     * Fetches the title, content and cover URL for sharing. The values are copied into shareData
     * only when a cover URL is present; empty content falls back to the title, and the link is the
     * activity's url field when the callback runs. The raw JSON is cached under a
     * "summaryshareinfo" key for this id, stamped with the current time.
     */
    protected void obtainShareInfo() {
        showLoading();
        req = HTTP.getSummaryShareInfo(id, true);
        App.http.newCall(req.request).enqueue(new JsonHttpResponse() {
            @Override
            protected void onComplete(Object jsonData) {
                ELog.i(jsonData.toString());

                try {
                    JSONObject json = (JSONObject) jsonData;
                    String title = json.optString("title");
                    String content = json.optString("content");
                    String imageUrl = json.optString("coverUrl");
                    if (TextUtils.isEmpty(imageUrl)) {
                        ELog.e("Image url is empty Id:" + id);
                    } else {
                        shareData.title = title;
                        shareData.content = TextUtils.isEmpty(content) ? title : content;
                        shareData.imageUrl = imageUrl;
                        shareData.url = url;
                        Cache cache = new Cache(Cache.getCacheId("summaryshareinfo", null, String.valueOf(id)), jsonData.toString(), System.currentTimeMillis());
                        Cache.insert(cache, App.DB);
                    }
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                }
            }

            @Override
            protected void onError(int code, String msg, Exception e) {
                ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + ((e == null) ? null : e.getMessage()));
                req = null;
            }
        });
    }

    /**
     * Opens the impression page (isImpress) or another summary page of a destination.
     */
    public static void start(Context context, int id, String title, String url, boolean isImpress) {
        // The extras use the same keys that onCreate reads on a fresh start.
        Intent intent = new Intent(context, isImpress ? ImpressWebActivity.class : SummaryWebActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
