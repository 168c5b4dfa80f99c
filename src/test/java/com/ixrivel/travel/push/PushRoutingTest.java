package com.ixrivel.travel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.ixrivel.tehui.push.PushMessageActivity;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.account.center.message.MessageActivity;
import com.ixrivel.travel.destination.detail.DestinationActivity;
import com.ixrivel.travel.journey.JourneyDetailActivity;
import com.ixrivel.travel.rn.OrderActivity;
import com.ixrivel.travel.server.BackendServer;
import com.ixrivel.travel.shine.topic.list.QingyoujiListActivity;
import com.ixrivel.travel.webbrowser.WebBrowserActivity;
import com.ixrivel.travel.webbrowser.WebBrowserTopicActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 88: a push of each routing type, handed to the JPush receiver as JPush delivers it, posts a
 * notification whose tap opens the screen of its type; opening it reports the push's tag.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRoutingTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    /** Type, id, the screen the notification opens, whether to open it here. */
    private static final Object[][] ROUTES = {
            {1, "7001", MessageActivity.class, true},
            {2, "7001", MessageActivity.class, false},
            {3, "1", PushMessageActivity.class, true},
            {4, "5001", OrderActivity.class, false},
            {5, "", MessageActivity.class, false},
            {6, "1", QingyoujiListActivity.class, false},
            {7, "{server}/pic/topic.png", WebBrowserTopicActivity.class, true},
            {8, "{server}/pic/activity.png", WebBrowserActivity.class, true},
            {9, "1", DestinationActivity.class, false},
            {10, "4001", JourneyDetailActivity.class, true},
            {11, "", MainActivity.class, false},
            {12, "", MessageActivity.class, false},
            {14, "", MainActivity.class, true},
            {16, "4001", MainActivity.class, false},
            {17, "", OrderActivity.class, false},
    };

    @Test
    public void eachTypeOpensItsScreen() {
        AppRunner runner = new AppRunner();
        for (Object[] route : ROUTES) {
            int type = (Integer) route[0];
            Notification notification = deliver(runner, type, ((String) route[1]).replace("{server}", server.getUrl()));
            Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
            Intent target = intents[intents.length - 1];
            assertEquals("type " + type, ((Class<?>) route[2]).getName(), target.getComponent().getClassName());
            if ((Boolean) route[3]) {
                Activity screen = runner.open(target);
                assertTrue(screen.getClass() == route[2] && !screen.isFinishing());
            }
        }
        // Opening the pushes with a tag reported them: 101, 103, 107, 108, 110 and 114.
        assertTrue(runner.waitFor(() -> tagReported(108) && tagReported(103), 10000));

        // The pushed deal lines are listed.
        runner.finishAll();
        Activity lines = runner.open(shadowOf(deliver(runner, 3, "1").contentIntent).getSavedIntents()[1]);
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(lines).toString().contains("东京5日自由行"), 10000));

        // Type 13 is taken silently.
        send(13, "");
        AppRunner.step();
        assertTrue(posted(13) == null);
    }

    /** Job 89: a message of the XG push, as XG delivers it, is routed the same way. */
    @Test
    public void xgMessageIsRoutedToo() {
        AppRunner runner = new AppRunner();
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(AppRunner.app().getPackageName())
                .putExtra("title", "推送 80").putExtra("content", "信鸽推送")
                .putExtra("custom_content", "{\"t\":8,\"id\":\"" + server.getUrl() + "/pic/xg.png\"}");
        AppRunner.app().sendBroadcast(intent);
        assertTrue(runner.waitFor(() -> posted(80) != null, 5000));
        Intent[] intents = shadowOf(posted(80).contentIntent).getSavedIntents();
        assertEquals(WebBrowserActivity.class.getName(), intents[intents.length - 1].getComponent().getClassName());
    }

    private static Notification deliver(AppRunner runner, int type, String id) {
        send(type, id);
        assertTrue("type " + type, runner.waitFor(() -> posted(type) != null, 5000));
        return posted(type);
    }

    /** The notification shown for the push of this type, or null. */
    private static Notification posted(int type) {
        NotificationManager manager = (NotificationManager) AppRunner.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (("推送 " + type).equals(String.valueOf(notification.tickerText))) {
                return notification;
            }
        }
        return null;
    }

    /** The broadcast JPush sends the app when a custom message arrives. */
    private static void send(int type, String id) {
        JsonObject data = new JsonObject();
        data.addProperty("t", type);
        data.addProperty("id", id);
        data.addProperty("i", 100 + type);
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(AppRunner.app().getPackageName())
                .addCategory(AppRunner.app().getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, "推送 " + type)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "推送内容 " + type)
                .putExtra(JPushInterface.EXTRA_EXTRA, data.toString())
                .putExtra(JPushInterface.EXTRA_MSG_ID, "msg" + System.nanoTime());
        AppRunner.app().sendBroadcast(intent);
    }

    private static boolean tagReported(int tag) {
        for (JsonObject row : server.getRows("pushCallbacks")) {
            if (row.get("pushTag").getAsInt() == tag) {
                return true;
            }
        }
        return false;
    }
}
