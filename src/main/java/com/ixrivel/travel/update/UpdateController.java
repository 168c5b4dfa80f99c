/*
 * Checks for an app update over HTTP and, when the server reports a newer versionCode, shows a
 * dialog that cannot be dismissed by back or outside taps. When the installed version is below
 * minVersionCode the update is forced: the dialog stays open during the download, and its other
 * button closes the host activity. Pressing update starts one UpdateTask at a time and registers a
 * receiver for its progress broadcasts, which update the button text. onDestroy must be called to
 * unregister that receiver.
 */
package com.ixrivel.travel.update;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.util.BaseHttpUtil;
import com.ixrivel.travel.util.ToastUtil;

import elmevan.http.RequestParams;
import elmevan.system.ELog;
import elmevan.widget.dialog.ConfirmMoreContentDialog;

import java.util.HashMap;
import java.util.Map;

public class UpdateController extends BaseHttpUtil<UpdateBean> implements View.OnClickListener {

    private final Activity activity;
    private UpdateBean updateBean;
    private ConfirmMoreContentDialog dialog;
    private boolean forceUpdate;
    private Button btnCancel;
    private Button btnUpdate;
    private UpdateController.CheckCallBack checkCallBack;

    public UpdateController(Activity host) {
        super(host);
        activity = host;
        // Clears the inherited showToast flag; results and failures reach the user only through
        // checkCallBack.
        showToast = false;
    }

    public void obtainData() {
        ELog.d(" check update");
        super.obtainData(new HashMap<String, Object>());
    }

    @Override
    protected void callback(UpdateBean updateBean, Exception e) {
        // A failed request or an empty result ends here, and the user is told only when a callback
        // is set.
        if (e != null || updateBean == null) {
            ELog.d("check update fail. " + e);
            if (checkCallBack != null) {
                checkCallBack.toast(activity.getString(R.string.tip_check_update_fail));
            }
            return;
        }
        this.updateBean = updateBean;
        // For example, with VERSION_CODE 10, versionCode 12 and minVersionCode 11, this goes to
        // the else branch and forceUpdate is true; with minVersionCode 9 it is false.
        if (App.VERSION_CODE >= updateBean.versionCode) {
            ELog.d("已经是最新版本");
            if (checkCallBack != null) {
                checkCallBack.toast(activity.getString(R.string.tip_check_update_new));
            }
        } else {
            forceUpdate = App.VERSION_CODE < updateBean.minVersionCode;
            dialog = new ConfirmMoreContentDialog(activity);
            dialog.getTitle().setVisibility(View.VISIBLE);
            dialog.setCancelable(false);
            dialog.getTitle().setText("检测到新版本可更新");
            dialog.getContent().setText("版本号：" + updateBean.versionName + "\n更新说明：\n"
                    + updateBean.remark);
            btnUpdate = dialog.getOk();
            btnUpdate.setOnClickListener(this);
            btnUpdate.setText("立即更新");
            btnCancel = dialog.getCancel();
            btnCancel.setOnClickListener(this);
            btnCancel.setText(forceUpdate ? "退出游谱" : "下次再说");
            Activity currActivity = App.getAliveActivity(null);
            // The dialog is shown only while the host is the alive activity and not finishing, so
            // a result that arrives after the host has left shows nothing.
            if (currActivity != null && currActivity == activity && !activity.isFinishing()) {
                dialog.show();
            }
        }
    }

    @Override
    protected RequestParams buildRequest(Map<String, Object> params) {
        int preonline = 0;
        return HTTP.checkUpdate(preonline);
    }

    @Override
    protected UpdateBean parse(String data) throws Exception {
        return new Gson().fromJson(data, UpdateBean.class);
    }

    @Override
    public void onClick(View view) {
        if (view == btnUpdate) {
            startDownload(updateBean.url);
            ToastUtil.show("开始下载");
            // In a forced update the dialog stays open and the update button is disabled, leaving
            // the user to wait or leave.
            if (!forceUpdate) {
                dialog.dismiss();
            } else {
                btnUpdate.setEnabled(false);
                btnUpdate.setText("正在下载");
                btnCancel.setText("退出程序");
            }
        } else if (view == btnCancel) {
            // Cancel dismisses an optional update, but for a forced one it finishes the host
            // activity.
            if (!forceUpdate) {
                dialog.dismiss();
            } else {
                exitApp();
            }
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UpdateTask.BROADCAST_UPLOAD_APK)) {
                // Broadcasts are ignored unless this controller's dialog is showing.
                if (dialog == null || !dialog.isShowing()) {
                    return;
                }
                int percent = intent.getIntExtra("percent", 0);
                // UpdateTask sends -1 on failure; the button is enabled again so the download can
                // be retried.
                if (percent < 0) {
                    ToastUtil.show(R.string.err_download);
                    btnUpdate.setEnabled(true);
                    btnUpdate.setText("立即更新");
                } else if (percent < 100) {
                    btnUpdate.setText("下载" + percent + "%");
                } else {
                    btnUpdate.setText("正在安装");
                }
            }
        }
    };

    private void startDownload(String url) {
        App app = App.getApp();
        // A task that is still running is left alone and no second receiver is registered; a
        // finished thread fails isAlive and is replaced.
        if (app.updateApkTask == null || !app.updateApkTask.isAlive()) {
            App.broadcast.registerReceiver(receiver,
                    new IntentFilter(UpdateTask.BROADCAST_UPLOAD_APK));
            app.updateApkTask = new UpdateTask(updateBean);
            app.updateApkTask.start();
        }
    }

    private void exitApp() {
        activity.finish();
    }

    public void onDestroy() {
        // Pairs with the registration in startDownload.
        App.broadcast.unregisterReceiver(receiver);
    }

    public void setCheckCallBack(UpdateController.CheckCallBack checkCallBack) {
        this.checkCallBack = checkCallBack;
    }

    public interface CheckCallBack {
        void toast(String text);

    }
}
