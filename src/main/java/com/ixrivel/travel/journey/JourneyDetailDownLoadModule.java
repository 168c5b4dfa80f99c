/*
 * Manages offline download for the journey shown by JourneyDetailActivity. It restores a
 * JourneyDownloadTask from App.DB, and when the task's folder exists and the network is down it
 * builds the journey from the local lineInfo.json instead. Online, it asks the server for package
 * info, creates or replaces the task, and starts or pauses it through DownloadService. The button
 * ring and icon are redrawn from the task state, whether the change comes from a click or a
 * DownloadProgressEvent. downloadTask and isOfflineMode are shared by all these paths. onCreate
 * must run before any redraw, because it builds drawableDownload and the colours.
 */
package com.ixrivel.travel.journey;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.center.journey.MyJourneyItem;
import com.ixrivel.travel.download.DownloadProgressEvent;
import com.ixrivel.travel.download.DownloadService;
import com.ixrivel.travel.download.DownloadTask;
import com.ixrivel.travel.download.JourneyDownloadTask;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.journey.detail.model.JourneyDetail;

import elmevan.drawable.CircleProgressDrawable;
import elmevan.event.HSZEventManager;
import elmevan.http.RequestParams;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.util.FileTools;
import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;
import elmevan.util.ViewTools;
import elmevan.widget.dialog.ConfirmDialog;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * journey 离线下载模块
 *
 */
public class JourneyDetailDownLoadModule extends elmevan.system.Module<JourneyDetailActivity> implements Handler.Callback {

    /**
     * The task is reloaded from the database only outside offline mode. In offline mode the
     * current task is left in place, because its targetDir is what getOfflineDirPath returns.
     */
    protected void onReStoreView() {
        if (!isOfflineMode) {
            downloadTask = JourneyDownloadTask.find(host.id, App.DB);
        }
    }

    /**
     * setBackground needs API 16, so older devices use the deprecated setter. The first draw
     * passes a null task, which shows the not-yet-downloaded look.
     */
    protected void initDownloadView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            host.btnDownload.setBackground(drawableDownload);
        } else {
            host.btnDownload.setBackgroundDrawable(drawableDownload);
        }
        updateDownload(null, host.isBeyondBoundary);
    }

    /**
     * Does nothing in offline mode. A null task shows the full ring in the light or dark normal
     * colour, and the button is visible only to the journey author. A task picks its look from its
     * state code. For example, state 1 at 37 percent draws a 37 percent ring with no icon and the
     * label "37%".
     */
    protected void updateDownload(DownloadTask downloadTask, boolean isBeyondBoundary) {
        if (!isOfflineMode) {
            if (downloadTask == null) {
                drawableDownload.setProgressBackgroundColor(isBeyondBoundary ? colorDownloadNormalDark : colorDownloadNormalLight);
                drawableDownload.setProgress(100);
                host.btnDownload.setImageResource(isBeyondBoundary ? R.drawable.icon_download_dark : R.drawable.icon_download_light);
                ViewTools.setViewVisibility(host.btnDownload, host.isJourneyAuthor() ? View.VISIBLE : View.GONE);
                ViewTools.setViewVisibility(host.txtPrecent, View.GONE);
            } else {
                int iconResid;
                switch (downloadTask.state) {
                    // 暂停
                    case 2:
                    case 4:
                        iconResid = R.drawable.icon_download_pause;
                        drawableDownload.setProgressBackgroundColor(colorDownloadProgressBackground);
                        drawableDownload.setProgress(downloadTask.computeProgressPrecent());
                        host.btnDownload.setImageResource(iconResid);
                        ViewTools.setViewVisibility(host.btnDownload, View.VISIBLE);
                        ViewTools.setViewVisibility(host.txtPrecent, View.GONE);
                        break;
                    // 完成
                    case 3:
                        iconResid = isBeyondBoundary ? R.drawable.icon_download_finish_dark : R.drawable.icon_download_finish_light;
                        drawableDownload.setProgressBackgroundColor(isBeyondBoundary ? colorDownloadNormalDark : colorDownloadNormalLight);
                        drawableDownload.setProgress(100);
                        host.btnDownload.setImageResource(iconResid);
                        ViewTools.setViewVisibility(host.btnDownload, View.VISIBLE);
                        ViewTools.setViewVisibility(host.txtPrecent, View.GONE);
                        break;
                    // 下载中
                    case 1:
                        drawableDownload.setProgressBackgroundColor(colorDownloadProgressBackground);
                        drawableDownload.setProgress(downloadTask.computeProgressPrecent());
                        // The icon is cleared so the percentage label is the only content inside
                        // the ring.
                        host.btnDownload.setImageBitmap(null);
                        ViewTools.setViewVisibility(host.btnDownload, View.VISIBLE);
                        // The label reads the value back from the drawable, so it shows exactly
                        // what the ring was just set to.
                        host.txtPrecent.setText(drawableDownload.getProgress() + "%");
                        ViewTools.setViewVisibility(host.txtPrecent, View.VISIBLE);
                        break;
                    // 等待
                    case 0:
                        iconResid = isBeyondBoundary ? R.drawable.icon_download_wait_dark : R.drawable.icon_download_wait_light;
                        drawableDownload.setProgressBackgroundColor(isBeyondBoundary ? colorDownloadNormalDark : colorDownloadNormalLight);
                        drawableDownload.setProgress(100);
                        host.btnDownload.setImageResource(iconResid);
                        ViewTools.setViewVisibility(host.btnDownload, View.VISIBLE);
                        ViewTools.setViewVisibility(host.txtPrecent, View.GONE);
                        break;
                    // Any other state, such as the -1 that download() treats as startable, shows
                    // the plain download icon over a full ring.
                    default:
                        iconResid = isBeyondBoundary ? R.drawable.icon_download_dark : R.drawable.icon_download_light;
                        drawableDownload.setProgressBackgroundColor(isBeyondBoundary ? colorDownloadNormalDark : colorDownloadNormalLight);
                        drawableDownload.setProgress(100);
                        host.btnDownload.setImageResource(iconResid);
                        ViewTools.setViewVisibility(host.btnDownload, View.VISIBLE);
                        ViewTools.setViewVisibility(host.txtPrecent, View.GONE);
                        break;
                }
            }
        }
    }

    // 离线管理
    /** Download是否支持离线模式 */
    protected boolean isOfflineMode;
    /**
     * Null until a stored record is found or server info arrives. The click listener, handle() and
     * the Handler callback read and replace it.
     */
    protected JourneyDownloadTask downloadTask;

    /**
     * Without a signed-in user, offline mode and the task are both cleared. A stored task that
     * reports itself invalid is deleted from the database. A valid one lets initOfflineModule
     * decide the mode. If a user is signed in but no task is stored, isOfflineMode keeps its
     * earlier value, for example the one restored in onCreateView.
     */
    protected void initOffline() {
        if (App.SELF == null) {
            isOfflineMode = false;
            downloadTask = null;
        } else {
            downloadTask = JourneyDownloadTask.find(host.id, App.DB);
            if (downloadTask != null) {
                if (downloadTask.isInvalid()) {
                    JourneyDownloadTask.delete(host.id, App.DB);
                    isOfflineMode = false;
                    downloadTask = null;
                } else {
                    initOfflineModule(downloadTask.targetDir);
                }
            }
        }

        // The offline data is read from lineInfo.json inside the task's target folder.
        if (isOfflineMode) {
            File offlineFile = new File(getOfflineDirPath(), "lineInfo.json");
            // 本地存储中获取dataJson
            initOffLine(offlineFile.getAbsolutePath());
        }
    }

    /**
     * 初始化离线模块．
     */
    protected void initOfflineModule(File dirOffline) {
        // Offline mode requires the folder to exist and isSupport to agree, and isSupport also
        // requires the network to be unavailable.
        if (dirOffline.exists()) {
            isOfflineMode = isSupport(dirOffline);
        } else {
            isOfflineMode = false;
        }
    }

    /**
     * Returns null unless both offline mode and a task are present. JourneyDetail receives this
     * value as its local base path.
     */
    protected String getOfflineDirPath() {
        if (isOfflineMode && downloadTask != null) {
            return downloadTask.targetDir.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Only the flag is cleared; the task record and the downloaded files stay.
     */
    protected void cancelOfflineMode() {
        isOfflineMode = false;
    }

    /** 离线目录存在且无网络时支持离线模式 */
    protected boolean isSupport(File dirOffline) {
        return dirOffline != null && dirOffline.exists() && !App.PHONE.isNetworkAvailable();
    }

    /**
     * Unlike isSupport, this ignores network state and only checks that a valid task has an
     * existing folder.
     */
    protected boolean hasOfflineDir() {
        return downloadTask != null
                && !downloadTask.isInvalid()
                && downloadTask.targetDir != null
                && downloadTask.targetDir.exists();
    }

    /**
     * 初始化离线文件．
     *
     */
    private void initOffLine(String filePath) {
        // The stored file is read, parsed and unwrapped through JsonHttpResponse.handle as if it
        // were a server reply. The result becomes host.journey, and host.update() then redraws the
        // page. Any failure, such as a missing file or bad JSON, is reported to analytics and
        // turns offline mode off.
        try {
            String data = FileTools.readString(filePath);
            JSONObject jsonData = NBSJSONObjectInstrumentation.init(data);
            JSONObject dataJson = JsonHttpResponse.handle(host.getApplicationContext(), jsonData);
            ELog.i(dataJson instanceof JSONObject ? NBSJSONObjectInstrumentation.toString((JSONObject)dataJson) : dataJson.toString());
            // The suffix starts with the screen width in pixels, so a 1080 px wide screen gives
            // "1080w_1c_1e_1o".
            String picSuffix = host.getResources().getDisplayMetrics().widthPixels + "w_1c_1e_1o";
            host.journey = new JourneyDetail(dataJson, getOfflineDirPath(), isOfflineMode, host.showSpotView, picSuffix);
            host.update();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(host.getApplicationContext(), e);
            cancelOfflineMode();
        }
    }

    public JourneyDetailDownLoadModule() {
    }

    @Override
    public void onCreate(JourneyDetailActivity host) {
        // Resolves the four colours and builds the progress ring with the stroke width from
        // resources. updateDownload depends on all of these.
        super.onCreate(host);
        Resources resource = host.getResources();
        colorDownloadProgress = ResourcesCompat.getColor(resource,R.color.main,null);
        colorDownloadProgressBackground = ResourcesCompat.getColor(resource,R.color.grey_lv2,null);
        colorDownloadNormalLight = ResourcesCompat.getColor(resource,R.color.white,null);
        colorDownloadNormalDark = ResourcesCompat.getColor(resource,R.color.grey_lv0,null);
        drawableDownload = new CircleProgressDrawable(resource.getDimensionPixelSize(R.dimen.journey_detail_download_icon_stroke_width),
                colorDownloadProgress, colorDownloadProgressBackground);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        // Restores the flag that onSaveInstanceState stores under the same key.
        isOfflineMode = savedInstanceState.getBoolean("param5");
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("param5",isOfflineMode);
    }

    // 下载
    /** 开始下载消息 */
    private final int HANDLER_START_DOWNLOAD = 4;
    /** 下载进度条颜色 */
    private int colorDownloadProgress;
    /** 下载进度条背景颜色 */
    private int colorDownloadProgressBackground;
    /** 下载按钮浅色 */
    private int colorDownloadNormalLight;
    /** 下载按钮深色 */
    private int colorDownloadNormalDark;
    /** 下载图标Drawable */
    protected CircleProgressDrawable drawableDownload;
    /**
     * Constructed with this module as callback, so handleMessage receives its messages on the
     * Looper of the thread that creates the module.
     */
    private final Handler handler = new Handler(this);
    /** 非WIFI网络提示下载Dialog */
    private ConfirmDialog dialogDownloadConfirm;
    /**
     * With no task yet, a click fetches package info and asks for the download to start once it
     * arrives. Otherwise the click goes to the host's download().
     */
    protected final View.OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View view) {
            if (view == host.btnDownload) {
                if (downloadTask == null) {
                    obtianOfflineInfo(true);
                } else {
                    host.download();
                }
            }
        }

    };

    /**
     * OK and Cancel share this listener. Only OK starts the download, and either one dismisses the
     * dialog.
     */
    private final View.OnClickListener onDownloadConfirmDialogClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View view) {
            if (dialogDownloadConfirm != null) {
                if (view == dialogDownloadConfirm.getOk()) {
                    startDownload();
                }
                dialogDownloadConfirm.dismiss();
            }
        }

    };

    /**
     * Requires a non-null downloadTask. States -1, 2 and 4 start a download: directly on Wi-Fi,
     * after confirmation on mobile data, and with an error toast when there is no network. States
     * 0 and 1 pause. State 3 and any unlisted state do nothing.
     */
    protected void download() {
        switch (downloadTask.state) {
            case -1:
            case 2:
            case 4:
                if (App.PHONE.isWifi()) {
                    startDownload();
                } else if (App.PHONE.isMobile()) {
                    showDownloadConfirmDialog();
                } else {
                    host.showToast(R.string.err_network, 0);
                }
                break;
            case 0:
            case 1:
                pauseDownload();
                break;
            case 3:
                break;
        }
    }

    /**
     * addRule replaces the map button's single LEFT_OF anchor, placing it beside the download
     * button or the share button. requestLayout then applies the change.
     */
    protected void setDownloadable(boolean downloadable) {
        if (downloadable) {
            ((RelativeLayout.LayoutParams) host.btnMap.getLayoutParams()).addRule(RelativeLayout.LEFT_OF,
                    R.id.download);

            host.btnMap.requestLayout();
            updateDownload(downloadTask, host.isBeyondBoundary);
        } else {
            ((RelativeLayout.LayoutParams) host.btnMap.getLayoutParams()).addRule(RelativeLayout.LEFT_OF,
                    R.id.share);
            host.btnMap.requestLayout();
            ViewTools.setViewVisibility(host.btnDownload, View.GONE);
            ViewTools.setViewVisibility(host.txtPrecent, View.GONE);
        }
    }

    private void showDownloadConfirmDialog() {
        // The dialog is built once and reused on later shows.
        if (dialogDownloadConfirm == null) {
            dialogDownloadConfirm = new ConfirmDialog(host);
            dialogDownloadConfirm.getContent().setText(R.string.download_no_wifi_tip);
            dialogDownloadConfirm.getOk().setText(R.string.download_no_wifi_ok);
            dialogDownloadConfirm.getOk().setOnClickListener(onDownloadConfirmDialogClickListener);
            dialogDownloadConfirm.getCancel().setText(R.string.download_no_wifi_cancel);
            dialogDownloadConfirm.getCancel().setOnClickListener(onDownloadConfirmDialogClickListener);
        }
        dialogDownloadConfirm.show();
    }

    private void hideDownloadConfirmDialog() {
        if (dialogDownloadConfirm != null) {
            dialogDownloadConfirm.dismiss();
        }
    }

    private void startDownload() {
        // The button is redrawn as waiting before the whole task is saved and handed to
        // DownloadService.
        downloadTask.state = downloadTask.targetState = 0;
        updateDownload(downloadTask, host.isBeyondBoundary);
        JourneyDownloadTask.update(downloadTask, App.DB);
        DownloadService.executeDownloadTask(host,downloadTask);
    }

    private void pauseDownload() {
        // Only the id and the new state are saved here. The service still receives the full task,
        // with its targetState set to 2.
        downloadTask.state = downloadTask.targetState = 2;
        updateDownload(downloadTask, host.isBeyondBoundary);
        JourneyDownloadTask.update(downloadTask.id,downloadTask.state,App.DB);
        DownloadService.executeDownloadTask(host,downloadTask);
    }

    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * Does nothing without a network or when no request can be built. The reply supplies size,
     * hash, updateTime and downurl. The aux data comes from host.journey, so a null journey throws
     * and is only logged. A new task is adopted if none exists or if the version changed. With the
     * same version, the existing task is kept and the new one is discarded.
     */
    protected void obtianOfflineInfo(final boolean isStarDownLoad) {

        if (App.PHONE.isNetworkAvailable()) {
            RequestParams params = HTTP.obtianOfflineInfo(
                    host.id,
                    App.SELF == null ? null : App.SELF.getToken()
            );
            if (params != null ) {
                App.http.newCall(params.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {

                    @Override
                    protected void onComplete(Object dataJson) {
                        ELog.i(dataJson.toString());
                        try {
                            JSONObject jsonObject = (JSONObject) dataJson;
                            long size = Tools.getLong(jsonObject, "size");
                            String signature = jsonObject.optString("hash");
                            String version = jsonObject.optString("updateTime");
                            String remoteUrl = jsonObject.optString("downurl");
                            String aux = MyJourneyItem.dataToJson(host.journey.getMyJourneyData());
                            JourneyDownloadTask newDownloadTask = new JourneyDownloadTask(
                                    host.id,
                                    remoteUrl,
                                    version,
                                    signature,
                                    size,
                                    App.SELF == null ? 0 : App.SELF.getId(),
                                    aux
                            );

                            if (downloadTask == null) {
                                downloadTask = newDownloadTask;
                                // View changes go through the handler, so they run on the
                                // handler's thread, not inside the HTTP callback.
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        setDownloadable(true);
                                        updateDownload(downloadTask, host.isBeyondBoundary);
                                    }

                                });
                            } else if (!downloadTask.version.equals(newDownloadTask.version)) {
                                ELog.d("Version changed from " + downloadTask.version + " to " + newDownloadTask.version);
                                // The old record and its files are removed before the new task,
                                // which has no saved state yet, takes over.
                                JourneyDownloadTask.delete(host.id, App.DB);
                                if (downloadTask.targetDir.exists()) {
                                    FileTools.deleteAllFiles(downloadTask.targetDir);
                                }
                                downloadTask = newDownloadTask;
                                // Type 8 tells other listeners the task was replaced. This
                                // module's own handle() ignores it, because the event carries the
                                // very object it now holds.
                                BaseApplication.dispatchEvent(new DownloadProgressEvent(8,newDownloadTask));
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        setDownloadable(true);
                                        updateDownload(downloadTask, host.isBeyondBoundary);
                                    }

                                });
                            }
                            // The start message is sent even when the version did not change. The
                            // existing task then goes through the same state switch in download().
                            if (isStarDownLoad) {
                                handler.sendEmptyMessage(HANDLER_START_DOWNLOAD);
                            }
                        } catch (Exception e) {
                            ELog.e(e);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onError(int errorCode, String errorMessage, Exception exception) {
                        ELog.e("Error:" + errorCode + " Msg:" + errorMessage + " Exception:"
                                + (exception == null ? null : exception.getMessage()));
                    }

                });
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets the Handler run its own handleMessage too, which by default does
        // nothing.
        if (msg.what == HANDLER_START_DOWNLOAD) {
            if(downloadTask != null){
                host.download();
            }
        }
        return false;
    }

    /**
     * Only JourneyDownloadTask events whose id matches this journey are handled.
     */
    protected void handle(HSZEventManager.HSZEvent event) {
        if (event instanceof DownloadProgressEvent) {
            DownloadProgressEvent downloadProgressEvent = (DownloadProgressEvent) event;
            if (downloadProgressEvent.task instanceof JourneyDownloadTask) {
                JourneyDownloadTask journeyDownloadTask = (JourneyDownloadTask)downloadProgressEvent.task;
                if (journeyDownloadTask.id.equals(host.id)) {
                    // 8: 下载任务被替换
                    if(downloadProgressEvent.type == 8){
                        // A type 8 event carrying a different object means the task was replaced
                        // elsewhere. The local task is dropped and the button hidden, and for the
                        // author the info is fetched again without starting a download.
                        if(downloadProgressEvent.task != downloadTask){
                            downloadTask = null;
                            setDownloadable(false);
                            if (host.isJourneyAuthor()) {
                                obtianOfflineInfo(false);
                            }
                        }
                    }else{
                        // On progress events with no local task, the task is adopted from the
                        // event's clone(). Otherwise only state and progress are copied, so the
                        // local object keeps the identity that the type 8 check compares.
                        if(downloadTask == null){
                            downloadTask = journeyDownloadTask.clone();
                        }else{
                            downloadTask.state = journeyDownloadTask.state;
                            downloadTask.progress = journeyDownloadTask.progress;
                        }
                        updateDownload(downloadTask,host.isBeyondBoundary);
                    }
                }
            }

        }
    }
}
