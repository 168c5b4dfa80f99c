/*
 * Base for activities that host a React Native view and can show a share panel over it. onCreate
 * builds a RelativeLayout holding a full-size ReactRootView and registers for app events;
 * onDestroy unregisters. A login event is forwarded to the JavaScript side as LOGIN_DONE. A
 * HANDLER_SHOW_SHARE_PANEL message carrying a ReadableMap starts the share path: handleMessage
 * builds ShareData and the panel is created on first use. shareInit then makes sure the cover
 * image is on disk, downloading it if needed, and share fills the ShareController for each
 * platform and shows the layer.
 */
package com.ixrivel.travel.rn;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginLogoutEvent;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.widget.SharePanelView;

import elmevan.event.HSZEventManager;
import elmevan.platform.ShareData;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.widget.layer.BottomLayerView;

import java.io.File;

public abstract class BaseReactActivity extends BaseActivity
        implements DefaultHardwareBackBtnHandler, HSZEventManager.HSZEventHandler {

    /**
     * Message code that handleMessage checks for. The message's obj must be a ReadableMap holding
     * the share fields.
     */
    public static final int HANDLER_SHOW_SHARE_PANEL = 2;

    public RelativeLayout root;

    public ReactRootView reactRootView;


    private BottomLayerView viewShareLayer;
    private SharePanelView viewSharePanel;
    private ShareController controllerShare;

    private ViewGroup resetRootView;//分享面板的父容器,未设置时使用root

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new RelativeLayout(this);

        reactRootView = new ReactRootView(this);
        // -1 is MATCH_PARENT for both width and height, so the React view fills the root.
        root.addView(reactRootView, -1, -1);

        setContentView(root);
        // Registration here is undone in onDestroy, so the activity stops receiving events once it
        // is destroyed.
        BaseApplication.addEventHandler(this);
        initLoading();
    }

    @Override
    public boolean handle(HSZEventManager.HSZEvent event) {
        // Only a login (isLogin true) is forwarded; logouts and all other events are ignored. The
        // method returns true for every event.
        if (event instanceof LoginLogoutEvent) {
            LoginLogoutEvent eventLoginLogout = (LoginLogoutEvent) event;
            if (eventLoginLogout.isLogin) {
                this.sendEvent(RNEvent.LOGIN_DONE, "succ");
            }
        }
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            //显示分享页面
            case HANDLER_SHOW_SHARE_PANEL: {
                ReadableMap data = (ReadableMap) msg.obj;
                if (data != null) {

                    // An empty or "0" productId ends the message without sharing.
                    String id = data.getString("productId");
                    if (TextUtils.isEmpty(id) || "0".equals(id)) {
                        return true;
                    }
                    String sharedType = data.getString("viewType");
                    // Shares started from this message always pass lineinfo as their source name.
                    String fromName = "lineinfo";

                    final ShareData shareData = new ShareData();
                    shareData.title = data.getString("title");
                    shareData.content = data.getString("desc");
                    shareData.imageUrl = data.getString("pic");
                    shareData.url = data.getString("url");

                    // The panel is built on the first share request and reused afterwards.
                    if (viewShareLayer == null) {
                        initSharePanel();
                    }
                    this.shareInit(this, shareData, sharedType, id, fromName);
                }
            }
            return true;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        BaseApplication.removeEventHandler(this);
        super.onDestroy();
    }

    public void resetRootView(ViewGroup rootView) {
        resetRootView = rootView;
    }

    /**
     * Creates the dimmed bottom layer and adds it to the view set through resetRootView, or to
     * root if none was set. Then it wires the SharePanelView to its controller and layer. Set
     * resetRootView before the first share, because the layer is added only once.
     */
    private void initSharePanel() {
        viewShareLayer = new BottomLayerView(this);
        viewShareLayer.setBackgroundColor(getResources().getColor(R.color.transparent_black_50p));
        if (resetRootView != null) {
            resetRootView.addView(viewShareLayer, -1, -1);
        } else {
            root.addView(viewShareLayer, -1, -1);
        }

        controllerShare = new ShareController(this);

        viewSharePanel = new SharePanelView(this);
        viewSharePanel.setController(controllerShare);
        viewSharePanel.setLayerView(viewShareLayer);

        viewShareLayer.setTargetView(viewSharePanel);
    }

    private void shareInit(final BaseActivity activity, final ShareData data, final String sharedType, final String id, final String fromName) {
        if (null == data || TextUtils.isEmpty(id)) {
            return;
        }
        // Without an image URL the share goes ahead at once, with no image file.
        final String imageUrl = data.imageUrl;
        if (TextUtils.isEmpty(imageUrl)) {
            share(activity, data, sharedType, id, fromName);
            return;
        }
        DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
        File file = diskCache.get(data.imageUrl);
        // If the cover is not in the image loader's disk cache, it is downloaded first and the
        // share continues from the download callback.
        if (!file.exists()) {
            downloadCoverImageAndShare(activity, data, sharedType, id, fromName);
            return;
        }
        DiskCache diskCacheReady = ImageLoader.getInstance().getDiskCache();
        File fileNew = diskCacheReady.get(imageUrl);
        // The cached file becomes both imagePath and the only entry in imagePaths.
        data.imagePath = fileNew.getAbsolutePath();
        data.imagePaths.clear();
        data.imagePaths.add(data.imagePath);
        share(activity, data, sharedType, id, fromName);
    }

    /**
     * Requires initSharePanel to have run, because it uses controllerShare and viewShareLayer.
     * When the image file is cached, its local path replaces the remote URL. The same title,
     * content, link and image are then loaded into each platform and the layer is shown.
     */
    private void share(BaseActivity activity, final ShareData data, String sharedType, String id, String fromName) {
        if (null == data || TextUtils.isEmpty(id)) {
            return;
        }
        String imageUrl = data.imageUrl;
        DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
        File file = diskCache.get(imageUrl);
        String title = data.title;
        String content = data.content;
        String url = data.url;
        if (file.exists()) {
            imageUrl = file.getAbsolutePath();
        }
        controllerShare.setFrom(sharedType, id, fromName);
        controllerShare.addWeiboData(title, content, url, imageUrl);
        controllerShare.addQQSessionData(title, content, url, imageUrl, 0);
        controllerShare.addQZoneData(title, content, url, imageUrl, 0);
        controllerShare.addWeixinSessionData(title, content, url, imageUrl, 0);
        controllerShare.addWeixinCircleData(title, content, url, imageUrl, 0);
        activity.showLayer(viewShareLayer);
    }

    /**
     * Shows the loading indicator while the cover downloads, and every outcome dismisses it.
     * Failure and cancellation still share, without a local image. Success records the cached file
     * path and a fresh timestamp before sharing.
     */
    protected void downloadCoverImageAndShare(final BaseActivity activity, final ShareData data, final String sharedType, final String id, final String fromName) {
        showLoading();
        ImageLoader.getInstance().loadImage(data.imageUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                dismissLoading();
                share(activity, data, sharedType, id, fromName);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                dismissLoading();
                share(activity, data, sharedType, id, fromName);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                dismissLoading();
                DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
                File file = diskCache.get(imageUri);
                data.imagePath = file.getAbsolutePath();
                data.imagePaths.clear();
                data.imagePaths.add(data.imagePath);
                data.timestamp = System.currentTimeMillis();
                share(activity, data, sharedType, id, fromName);
            }
        });
    }

}
