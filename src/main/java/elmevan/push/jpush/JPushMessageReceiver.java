/*
 * Connects the app to the push SDK. Static helpers switch on debug mode and start the SDK, and set
 * the account alias or set it to an empty string; the alias results only go to the log. As a
 * receiver it logs new registration ids. It turns custom messages into a local notify intent built
 * by BaseApplication.createNotifyIntent. register has no body.
 */
package elmevan.push.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ixrivel.travel.App;

import elmevan.system.BaseApplication;
import elmevan.system.ELog;

import java.util.Set;

/**
 * 自定义接收器
 */
public class JPushMessageReceiver extends BroadcastReceiver {

    public static void init(Context context, boolean isDebug) {
        JPushInterface.setDebugMode(isDebug);
        JPushInterface.init(context);
    }

    public static void register() {
    }


    /**
     * Sets the account as the push alias. The callback only logs the response code and alias, so a
     * failed bind is neither retried nor reported to the caller.
     */
    public static void bindAccount(Context context, String account) {
        JPushInterface.setAlias(context, account, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                ELog.i("Response:" + responseCode + " Alias:" + alias);
            }
        });
    }

    /**
     * Passes an empty string in place of an account. As with bindAccount, the result reaches only
     * the log.
     */
    public static void unbindAccount(Context context) {
        JPushInterface.setAlias(context, "", new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                ELog.i("Response:" + responseCode + " Alias:" + alias);
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only the registration and custom-message actions are handled. Any other action is logged
        // and then ignored.
        String action = intent.getAction();
        ELog.i("Action:" + action);
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) { //注册成功
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The variable named title holds the registration id here.
                String title = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                ELog.i("Title:" + title);
            }
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) { //接收消息
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String title = bundle.getString(JPushInterface.EXTRA_TITLE);
                String data = bundle.getString(JPushInterface.EXTRA_EXTRA);
                String content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                // Every field is read with getString and may be null. The empty checks below
                // decide which ones are forwarded.
                String id = bundle.getString(JPushInterface.EXTRA_MSG_ID);
                ELog.i("Title:" + title + " Message:" + content + " Data:" + data + " Id:" + id);
                // Messages without extra data are dropped. The rest go in-app through the local
                // broadcast as action type "elmevan.push.RECEIVE". Id and data are always put
                // on the intent; title and content only when non-empty.
                if (!TextUtils.isEmpty(data)) {
                    // The intent carries ACTION_NOTIFCATION, the action BaseApplication registers
                    // its local receiver for.
                    Intent push = BaseApplication.createNotifyIntent("elmevan.push.RECEIVE");
                    push.putExtra("id", id);
                    if (!TextUtils.isEmpty(title)) {
                        push.putExtra("title", title);
                    }
                    if (!TextUtils.isEmpty(content)) {
                        push.putExtra("content", content);
                    }
                    push.putExtra("data", data);
                    App.broadcast.sendBroadcast(push);
                }
            }
        }

    }
}
