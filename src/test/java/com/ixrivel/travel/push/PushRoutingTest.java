package com.ixrivel.travel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.ixrivel.tehui.push.PushMessageActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.account.AccountSteps;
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
 * A push of each routing type, handed to the JPush receiver as JPush delivers it, posts a
 * notification; tapping it opens the screen of its type, which loads the item the push names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRoutingTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    /**
     * Type, "id" of the push (seed data), the screen the tap opens, what it then shows (for the
     * React Native screens, which draw nothing here: the launch options they start with); for the
     * home screen, the tab shown.
     */
    private static final Object[][] ROUTES = {
            {1, "7001", MessageActivity.class, "早上去人少一些。"},
            {2, "7001", MessageActivity.class, "恭喜你升级到LV2"},
            {3, "1", PushMessageActivity.class, "东京5日自由行 含往返机票+酒店"},
            {4, "5001", OrderActivity.class, "component=productDetail, id=5001"},
            {5, "", MessageActivity.class, "系统消息"},
            {6, "6001", QingyoujiListActivity.class, "樱花季的日本"},
            {7, "{server}/pic/topic.png", WebBrowserTopicActivity.class, "推送 7"},
            {8, "{server}/pic/activity.png", WebBrowserActivity.class, "推送 8"},
            {9, "1", DestinationActivity.class, "热门城市"},
            {10, "4001", JourneyDetailActivity.class, "东京京都大阪7日经典行程"},
            {11, "", MainActivity.class, "为你推荐的行程", MainActivity.FRAGMENT_HOME},
            {12, "", MessageActivity.class, "恭喜你升级到LV2"},
            {14, "", MainActivity.class, "热门产品", MainActivity.FRAGMENT_TEHUI},
            {17, "", OrderActivity.class, "component=couponList"},
    };

    @Test
    public void eachTypeOpensItsScreen() throws Exception {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "13800000002", "abc12345");
        for (Object[] route : ROUTES) {
            int type = (Integer) route[0];
            String expected = (String) route[3];
            runner.finishAll();
            final Activity screen = tap(runner, deliver(runner, type, ((String) route[1]).replace("{server}", server.getUrl())));
            assertEquals("type " + type, route[2], screen.getClass());
            assertTrue("type " + type + ": " + AppRunner.visibleTexts(screen), runner.waitFor(() -> screen instanceof OrderActivity
                    ? screen.getIntent().getExtras().toString().contains(expected)
                    : AppRunner.visibleTexts(screen).contains(expected), 10000));
            if (route.length > 4) {
                assertEquals(route[4], ((MainActivity) screen).currentFragment);
            }
        }
        // Under the messages of type 12 the home screen on tab 3, where back leads.
        runner.finishAll();
        tap(runner, deliver(runner, 12, "")).onBackPressed();
        assertEquals(MainActivity.FRAGMENT_TEHUI, ((MainActivity) runner.dropFinished()).currentFragment);
        // The screens that read the tag reported the opening.
        assertTrue(runner.waitFor(() -> tagReported(103) && tagReported(106) && tagReported(107) && tagReported(108)
                && tagReported(109) && tagReported(110), 10000));

        // Type 16 (in a trip) names page 5 of the home screen, with the trip; this version's home
        // screen has five tabs (0-4) and no such page.
        Intent[] trip = shadowOf(deliver(runner, 16, "4001").contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), trip[0].getComponent().getClassName());
        assertEquals(5, trip[0].getIntExtra("fragment", 0));
        assertEquals(4001, trip[0].getIntExtra("id", 0));

        // Type 13 is taken silently.
        send(13, "");
        AppRunner.step();
        assertTrue(posted(13) == null);
        runner.finishAll();
    }

    /** A message of the XG push, as XG delivers it, is routed the same way. */
    @Test
    public void xgMessageIsRoutedToo() throws Exception {
        AppRunner runner = new AppRunner();
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(AppRunner.app().getPackageName())
                .putExtra("title", "推送 80").putExtra("content", "信鸽推送")
                .putExtra("custom_content", "{\"t\":10,\"id\":\"4001\"}");
        AppRunner.app().sendBroadcast(intent);
        assertTrue(runner.waitFor(() -> posted(80) != null, 5000));
        Activity screen = tap(runner, posted(80));
        assertTrue(screen instanceof JourneyDetailActivity);
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(screen).contains("东京京都大阪7日经典行程"), 10000));
    }

    private static Notification deliver(AppRunner runner, int type, String id) {
        send(type, id);
        assertTrue("type " + type, runner.waitFor(() -> posted(type) != null, 5000));
        return posted(type);
    }

    /** The user taps the notification: its intents are started, the last one on top. */
    private static Activity tap(AppRunner runner, Notification notification) throws PendingIntent.CanceledException {
        notification.contentIntent.send();
        return runner.follow(5000);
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
