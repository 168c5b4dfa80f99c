/*
 * Receives callbacks from the push SDK and wraps its setup calls in static helpers. init sets
 * debug mode, register does the first registration with a result callback, and bindAccount and
 * unbindAccount register again with an account or with "*". Each registration result sets the
 * shared isOnline flag. Text messages with content are passed on to the app as a broadcast
 * carrying title, content and custom data; the other callbacks only log.
 */
package elmevan.push.xg;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.ixrivel.travel.App;

import elmevan.system.BaseApplication;
import elmevan.system.ELog;

public class XGMessageReceiver extends XGPushBaseReceiver {
    /**
     * Static and shared by all receiver instances; written only in onRegisterResult and false
     * until a registration result has arrived.
     */
    private static boolean isOnline = false;

    public static boolean isOnline() {
        return isOnline;
    }

    public static void init(Context context, boolean isDebug) {
        XGPushConfig.enableDebug(context, isDebug);
    }

    public static void register(Context context, XGIOperateCallback callback) {
        XGPushManager.registerPush(context, callback);
    }

    public static void bindAccount(Context context, String account) {
        // Binding is a new registration under the given account.
        XGPushManager.registerPush(context, account);
    }

    public static void unbindAccount(Context context) {
        // "*" takes the place of an account, and onRegisterResult treats it as not online.
        XGPushManager.registerPush(context, "*");
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String title = message.getTitle();
        String content = message.getContent();
        String data = message.getCustomContent();
        ELog.i(title + "/" + content + "/" + data);

        // Messages without content are only logged. Title is added only when non-empty, while data
        // is always added, even as null.
        if (!TextUtils.isEmpty(content)) {
            Intent notify = BaseApplication.createNotifyIntent("elmevan.push.RECEIVE");
            if (!TextUtils.isEmpty(title)) {
                notify.putExtra("title", title);
            }
            if (!TextUtils.isEmpty(content)) {
                notify.putExtra("content", content);
            }
            notify.putExtra("data", data);
            App.broadcast.sendBroadcast(notify);
        }
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        ELog.i(tagName);
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        ELog.i(message.getActivityName() + "/" + message.getTitle() + "/" + message.getContent());
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult result) {
        ELog.i(result.getActivity() + "/" + result.getTitle() + "/" + result.getContent());
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        String account = message.getAccount();
        // For example, after bindAccount with "u42" the result carries "u42" and this gives true;
        // after unbindAccount it carries "*" and gives false, as does an empty account.
        isOnline = !TextUtils.isEmpty(account) && !"*".equals(account);
        ELog.i(message.getAccessId() + "/" + message.getDeviceId() + "/" + account);
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        ELog.i("Code:" + errorCode);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        ELog.i(tagName);
    }
}
