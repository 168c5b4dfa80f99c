/*
 * Base activity for in-app web pages. It owns the WebView lifecycle calls, a share panel shown as
 * a bottom overlay, and URL handling. Initial loads and in-page navigations go through the same
 * checks. A URL containing closeWindow=1 finishes the activity, tel: opens the dialer, and
 * youputrip: is sent to the system as a view intent. Any other URL gets cookies written before it
 * loads. The flags isFirstLoad and isPageStartLoad are shared between the page callbacks. They
 * decide whether a youputrip: link is launched from onPageStarted or from
 * shouldOverrideUrlLoading. Sharing starts with shareInit, which may download the cover image
 * first, and then share fills every channel and shows the panel.
 */
package com.ixrivel.travel.webbrowser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.travel.R;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.widget.SharePanelView;

import elmevan.platform.ShareData;
import elmevan.system.BaseActivity;
import elmevan.widget.BaseWebView;
import elmevan.widget.HSZTitleBar;
import elmevan.widget.layer.BottomLayerView;

import java.io.File;
import java.util.ArrayList;

public class BaseWebBrowserActivity extends BaseActivity {
    /**
     * Passed to the share controller as the source view in share().
     */
    protected final String STATISTIC_VIEW = "web";
    /* controls */
    protected HSZTitleBar barTitle;
    /**
     * Null-checked before use in onPause, onResume and onBackPressed.
     */
    protected BaseWebView web;
    private SharePanelView viewSharePanel;
    private BottomLayerView layerShare;
    /* share */
    private ShareController controllerShare;
    /* internal */
    protected String url, title, fromType;
    /**
     * isFirstLoad is true until a page finishes or the first youputrip: link is launched.
     * isPageStartLoad becomes true once onPageStarted has launched such a link, and after that
     * shouldOverrideUrlLoading no longer launches one.
     */
    private boolean isFirstLoad, isPageStartLoad;
    /* share data */
    protected ShareData shareData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the share layer is added with addContentView, which places
        // that layer on top of this content.
        setContentView(R.layout.web);
        initLoading();
        //初始化分享
        initSharePanel();
        // Registers the controller's receiver; onDestroy unregisters it, so the two calls stay
        // paired.
        controllerShare.registerReceiver();
        // Set after setup, so the first youputrip: link seen by onPageStarted is launched.
        isFirstLoad = true;
    }

    @Override
    protected void onPause() {
        if (web != null) {
            // Forwards the pause so the WebView pauses together with the activity; onResume
            // mirrors this.
            web.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (web != null) {
            web.onResume();
        }
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        if (controllerShare != null) {
            // Mirrors the registerReceiver call in onCreate.
            controllerShare.unregisterReceiver();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (controllerShare != null) {
            // Every result is forwarded to the share controller.
            controllerShare.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // An open share panel is closed first. While its animation is playing, the press falls
        // through to the web history or to finishing.
        if (layerShare.getVisibility() == View.VISIBLE && !layerShare.isPlaying()) {
            hideLayer(layerShare);
            return;
        }
        // Back then steps through the WebView history before leaving the activity.
        if (web != null && web.canGoBack()) {
            web.goBack();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Screens the initial URL before the WebView sees it. closeWindow=1 finishes, tel: opens the
     * dialer, youputrip: opens the link and finishes. Anything else is loaded with cookies.
     */
    protected void firstLoadUrl(final Context context, final String url) {
        // The check matches anywhere in the URL. For example, "a/b?closeWindow=1" finishes the
        // activity without loading anything.
        if (url.contains("closeWindow=1")) {
            finish();
        } else if (url.startsWith("tel:")) {
            // Only SecurityException is caught here. It is reported to the analytics agent, and
            // the activity stays open.
            try{
                Uri uri = Uri.parse(url) ;
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }catch(SecurityException e){
                MobclickAgent.reportError(getApplicationContext(), e.getMessage());
                e.printStackTrace();
            }
        } else if (url.startsWith("youputrip:")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception exception) {
                MobclickAgent.reportError(getApplicationContext(), exception.getMessage());
                exception.printStackTrace();
            }
            // Finishes whether or not the intent could be started.
            finish();
        } else {
            // Posted to the view's queue, so the cookies are written before loadUrl and the first
            // request carries them. No extra cookies are passed here.
            web.post(new Runnable() {
                @Override
                public void run() {
                    BaseWebView.setCookies(context, url, null);
                    web.loadUrl(url);
                }
            });
        }
    }

    /**
     * Returns the client that applies the same URL rules during navigation. The extraCookies are
     * added only for URLs loaded through shouldOverrideUrlLoading, with activity as the cookie
     * context.
     */
    protected WebViewClient getWebViewClient(final BaseActivity activity, final ArrayList<String> extraCookies) {
        return new NBSWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Once the activity is finishing, only the base behavior runs, and the URL rules
                // and loading UI are skipped.
                if (isFinishing()) {
                    super.onPageStarted(view, url, favicon);
                    return;
                }
                if (url.contains("closeWindow=1")) {
                    finish();
                } else if (url.startsWith("tel:")) {
                    // Stops the WebView from loading the tel: URL as a page before the dialer
                    // opens.
                    view.stopLoading();
                    try{
                        Uri uri = Uri.parse(url) ;
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);
                    }catch(SecurityException e){
                        MobclickAgent.reportError(getApplicationContext(), e.getMessage());
                        e.printStackTrace();
                    }
                } else if (url.startsWith("youputrip:")) {
                    // Only a youputrip: link seen before the first page finishes is launched here,
                    // and then the activity finishes. Later ones neither load nor show the
                    // spinner.
                    if (isFirstLoad) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception exception) {
                            MobclickAgent.reportError(getApplicationContext(), exception.getMessage());
                            exception.printStackTrace();
                        }
                        finish();
                        // Marks the link as handled, so shouldOverrideUrlLoading does not launch
                        // it again.
                        isPageStartLoad = true;
                        isFirstLoad = false;
                    }
                } else {
                    // The spinner is shown for ordinary pages, and onPageFinished dismisses it.
                    showLoading();
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (isFinishing()) {
                    super.onPageFinished(view, url);
                    return;
                }
                // After any page finishes, onPageStarted no longer launches youputrip: links.
                isFirstLoad = false;
                dismissLoading();
                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Resource loads are passed on only while the activity is alive.
                if (!isFinishing()) {
                    super.onLoadResource(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isFinishing()) {
                    // Returning false lets the WebView handle the URL itself.
                    return false;
                }
                if (url.contains("closeWindow=1")) {
                    finish();
                } else if (url.startsWith("tel:")) {
                    view.stopLoading();
                    try{
                        Uri uri = Uri.parse(url) ;
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);
                    }catch(Exception e){
                        MobclickAgent.reportError(getApplicationContext(), e.getMessage());
                        e.printStackTrace();
                    }
                    // Returning true keeps the WebView from loading the tel: URL.
                    return true;
                } else if (url.startsWith("youputrip:")) {
                    // Launched only if onPageStarted has not already launched a youputrip: link.
                    // True is returned either way, so the WebView never loads it.
                    if (!isPageStartLoad) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            MobclickAgent.reportError(getApplicationContext(), e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    return true;
                } else {
                    // The cookies, including the extra ones, are written before the explicit
                    // loadUrl. Returning true keeps the WebView from loading the same URL a second
                    // time. If the view is not a BaseWebView, false lets it load the URL itself
                    // with the cookies already set.
                    BaseWebView.setCookies(activity, url, extraCookies);
                    if (view instanceof BaseWebView) {
                        ((BaseWebView) view).loadUrl(url);
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * 初始化分享
     */
    private void initSharePanel() {
        // The controller is created first because the panel view is linked to it.
        controllerShare = new ShareController(this);
        viewSharePanel = new SharePanelView(this);
        viewSharePanel.setController(controllerShare);
        layerShare = new BottomLayerView(this);
        // The layer is a full-screen overlay with a half-transparent black background, hidden
        // until showLayer. The panel view is its target, and the panel is linked back to the
        // layer.
        layerShare.setBackgroundResource(R.color.transparent_black_50p);
        layerShare.setPlayAnimation(true);
        layerShare.setVisibility(View.GONE);
        layerShare.setTargetView(viewSharePanel);
        // Added with addContentView, so it sits above the web layout and fills the screen.
        addContentView(layerShare, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewSharePanel.setLayerView(layerShare);
    }

    /**
     * 分享数据
     */
    protected void share() {
        // Prefers the disk-cached file path for the image and falls back to the remote URL when no
        // file exists. The image stays null when imageUrl is empty.
        String image = null;
        if (!TextUtils.isEmpty(shareData.imageUrl)) {
            File cacheFile = ImageLoader.getInstance().getDiskCache().get(shareData.imageUrl);
            if (cacheFile.exists()) {
                image = cacheFile.getAbsolutePath();
            } else {
                image = shareData.imageUrl;
            }
        }

        String title = shareData.title;
        String content = shareData.content;
        String url = shareData.url;
        String sinaContent = getResources().getString(R.string.share_template_share_sina);
        // The content fills the "$1" placeholder in the template, with null content becoming an
        // empty string. Only the Weibo data uses this text.
        sinaContent = sinaContent.replace("$1", content == null ? "" : content);

        // 统计结构体添加分享的来源信息
        controllerShare.setFrom(STATISTIC_VIEW, url, fromType);
        // Weibo alone gets the template text; the other four channels get the plain content with
        // the same title, url and image.
        controllerShare.addWeiboData(title, sinaContent, url, image);
        controllerShare.addQQSessionData(title, content, url, image, 0);
        controllerShare.addQZoneData(title, content, url, image, 0);
        controllerShare.addWeixinSessionData(title, content, url, image, 0);
        controllerShare.addWeixinCircleData(title, content, url, image, 0);
        // show
        showLayer(layerShare);
    }

    /**
     * 分享信息初始化
     */
    protected void shareInit() {
        // When an image URL is set but not yet on disk, the download takes over and calls share()
        // itself, so the return skips the direct call. Otherwise the cached path becomes the
        // single entry in imagePaths. With an empty imageUrl, share() runs at once.
        if (shareData != null && !TextUtils.isEmpty(shareData.imageUrl)) {
            File file = ImageLoader.getInstance().getDiskCache().get(shareData.imageUrl);
            if (!file.exists()) {
                downloadCoverImageAndShare();
                return;
            }
            DiskCache cache = ImageLoader.getInstance().getDiskCache();
            shareData.imagePath = cache.get(shareData.imageUrl).getAbsolutePath();
            shareData.imagePaths.clear();
            shareData.imagePaths.add(shareData.imagePath);
        }
        share();
    }

    /**
     * 加载分享图
     */
    protected void downloadCoverImageAndShare() {
        // The spinner stays up until one of the callbacks dismisses it.
        showLoading();
        ImageLoader.getInstance().loadImage(shareData.imageUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                dismissLoading();
                // On failure or cancel the image URL is cleared, so share() sends no image instead
                // of a link that could not be fetched.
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
                dismissLoading();
                DiskCache cache = ImageLoader.getInstance().getDiskCache();
                // Stores the cached file path as the only image path and a fresh timestamp before
                // sharing.
                shareData.imagePath = cache.get(imageUri).getAbsolutePath();
                shareData.imagePaths.clear();
                shareData.imagePaths.add(shareData.imagePath);
                shareData.timestamp = System.currentTimeMillis();
                share();
            }
        });
    }
}
