/*
 * Stand-in for the XG push SDK (com.tencent.android.tpush): a push service whose servers cannot be
 * reached here. Registration answers at once: the app's XGPushBaseReceiver gets a successful
 * registration result (with the account given, if any) through the FEEDBACK broadcast, sent to the
 * app's own package. No message arrives unless a run broadcasts ACTION_PUSH_MESSAGE itself.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class XGPushManager {

    public static void registerPush(Context context, XGIOperateCallback callback) {
        register(context, null);
    }

    public static void registerPush(Context context, String account) {
        register(context, account);
    }

    private static void register(Context context, String account) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, XGPushBaseReceiver.FEEDBACK_REGISTER);
        intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
        intent.putExtra(XGPushBaseReceiver.EXTRA_ACCOUNT, account);
        intent.putExtra(XGPushBaseReceiver.EXTRA_DEVICE_ID,
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        context.sendBroadcast(intent);
    }
}
