/*
 * Tracks app notifications by an int id taken from a class name and an optional message id. It
 * keeps two static collections, a set of shown ids and a map from id to unread count, which
 * addNotification fills and the cancel and clear methods empty. Cancelling also removes the system
 * notification and broadcasts an intent so other components can react. Subclasses decode incoming
 * push messages in handleMessage.
 */
package elmevan.push;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.ixrivel.travel.App;

import elmevan.system.BaseApplication;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public abstract class PushMessageHandler {
    public static final String KEY_ACTION_TYPE_CANCEL_NOTIFICATION = "elmevan.push.CANCEL_NOTIFICATION";
    public static final String KEY_ACTION_TYPE_RECEIVE = "elmevan.push.RECEIVE";
    public static final String KEY_ACTION_TYPE_NOTIFICATION = "elmevan.push.NOTIFICATION";
    public static final String KEY_ACTION_TYPE_SPECIAL_NOTIFICATION = "elmevan.push.SPECIAL_NOTIFICATION";
    public static final String KEY_ACTION_TYPE_UPDATE = "elmevan.push.UPDATE";

    public static final String INTENT_KEY_OPEN_NOTIFICATION = "elmevan.push.OPEN_NOTIFICATION";

    /**
     * Shared by every instance and every thread. The unread map is only touched inside blocks
     * synchronized on itself.
     */
    public static final HashSet<Integer> NOTIFICATIONS = new HashSet<>();
    public static final HashMap<Integer, Integer> ALL_UNREAD_NOTIFATIONS = new HashMap<>();

    protected Context context;

    public PushMessageHandler(Context context) {
        this.context = context;
    }

    abstract public void handleMessage(String messageType, String customContentString, String notificationTitle, String msgId);

    protected String obtainTitle(int titleBase) {
        // Returns null when no context was given.
        return context != null ? context.getString(titleBase) : null;
    }

    public void cancelNotification(int notificationId) {
        // Uses the stored context, so it needs a non-null context.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }

    /**
     * An empty className gives 0. Otherwise the id is the hash of className, or of className +
     * msgId when msgId is set: "A" with "1" hashes "A1", 65 * 31 + 49 = 2064.
     */
    public static int createNotifyId(String className, String msgId) {
        int id = 0;
        if (!TextUtils.isEmpty(className)) {
            id = TextUtils.isEmpty(msgId) ? className.hashCode() : (className + msgId).hashCode();
        }
        return id;
    }

    public static void cancelNotification(Context context, String className, String msgId) {
        if (context != null) {
            int id = createNotifyId(className, msgId);
            // Removing from the set and from the map, cancelling the system notification and
            // broadcasting the id all use the same derived id.
            NOTIFICATIONS.remove(id);

            synchronized (ALL_UNREAD_NOTIFATIONS) {
                if (ALL_UNREAD_NOTIFATIONS.containsKey(id)) {
                    ALL_UNREAD_NOTIFATIONS.remove(id);
                }
            }

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(id);

            Intent intent = BaseApplication.createNotifyIntent(KEY_ACTION_TYPE_CANCEL_NOTIFICATION);
            intent.putExtra("id", id);
            App.broadcast.sendBroadcast(intent);
        }
    }

    /**
     * Clears the tracking and broadcasts the cancel action without an "id" extra. It does not call
     * NotificationManager.
     */
    public static void clearAll(Context context) {
        NOTIFICATIONS.clear();
        synchronized (ALL_UNREAD_NOTIFATIONS) {
            ALL_UNREAD_NOTIFATIONS.clear();
        }
        Intent intent = BaseApplication.createNotifyIntent(KEY_ACTION_TYPE_CANCEL_NOTIFICATION);
        App.broadcast.sendBroadcast(intent);
    }

    public static void addNotification(int id) {
        NOTIFICATIONS.add(id);

        synchronized (ALL_UNREAD_NOTIFATIONS) {
            // A new id starts at 1. Adding the same id twice leaves a count of 2.
            int count = 0;
            if (ALL_UNREAD_NOTIFATIONS.containsKey(id)) {
                count = ALL_UNREAD_NOTIFATIONS.get(id);
            }
            ALL_UNREAD_NOTIFATIONS.put(id, count + 1);
        }
    }

    /**
     * Sums every per-id count, so ids {5: 2, 9: 1} give 3.
     */
    public static int getAllUnReadNotificationCount() {
        int count = 0;
        synchronized (ALL_UNREAD_NOTIFATIONS) {
            Iterator<Map.Entry<Integer, Integer>> iterator = ALL_UNREAD_NOTIFATIONS.entrySet().iterator();
            Map.Entry<Integer, Integer> entry;
            while (iterator.hasNext()) {
                entry = iterator.next();
                count += entry.getValue();
            }
        }
        return count;
    }

    public static void openNotificationEvent(Context context, Intent data) {
        String msgId = data.getStringExtra(INTENT_KEY_OPEN_NOTIFICATION);
        // Reports the open to JPush only when the intent carries a message id.
        if (!TextUtils.isEmpty(msgId)) {
            JPushInterface.reportNotificationOpened(context, msgId);
        }
    }
}
