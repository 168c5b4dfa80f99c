/*
 * Runs Robolectric tests against a local server that is started once per class. The first test
 * signs in as one member and sends a message to a second member from the chat screen. It then
 * signs in as the recipient and checks their unread count and their conversation list. The second
 * test fills the cache with member cards and restarts the chat controller to check that startup
 * trims them. The order of sign-ins matters, because the unread count read each time belongs to
 * whichever member is signed in.
 */
package com.ixrivel.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.account.center.message.MessageActivity;

import elmevan.system.db.Cache;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A message sent to another member shows in the chat, raises that member's unread
 * count, and is listed in their conversations.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void messageShowsInTheChatAndReachesTheOtherMember() {
        AppRunner runner = new AppRunner();
        // App.SELF is cleared so that no member from an earlier test is still signed in when the
        // first login runs.
        App.SELF = null;
        // The other member has used the chat on this phone before.
        AccountSteps.login(runner, "13800000002", "abc12345");
        AccountSteps.logout(runner);

        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        Activity chat = runner.open(ChatActivity.createOpenIntent(AppRunner.app(), "member2", "阿杰去旅行", null));
        ((EditText) chat.findViewById(R.id.input)).setText("明天东京见");
        chat.findViewById(R.id.send).performClick();
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(chat).contains("明天东京见"), 5000));
        // The sender's own count is still 0, because a message they sent is not unread for them.
        assertEquals(0, EMController.getUnreadMessagesCount());
        chat.finish();
        runner.dropFinished();
        AccountSteps.logout(runner);

        AccountSteps.login(runner, "13800000002", "abc12345");
        // The recipient's count is exactly 1, for the single message just sent.
        assertEquals(1, EMController.getUnreadMessagesCount());
        Activity messages = runner.open(MessageActivity.getStartIntent(AppRunner.app(), MessageActivity.FRAGMENT_MESSAGE));
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(messages).contains("旅行者小明"), 10000));
        List<String> texts = AppRunner.visibleTexts(messages);
        // Both the message text and "1" must be among the visible texts; on failure the whole list
        // is printed.
        assertTrue(texts.toString(), texts.contains("明天东京见") && texts.contains("1"));
    }

    @Test
    public void startTrimsTheKeptMemberCards() {
        AppRunner runner = new AppRunner();
        // The phone has kept the cards of 201 chat members, more than the 200 it holds.
        long now = System.currentTimeMillis();
        // The timestamps step back one second per card, so member0 is the newest card and
        // member200 the oldest.
        for (int i = 0; i < 201; i++) {
            Cache.insert(new Cache(Cache.getCacheId("simple_userinfo", null, "member" + i), "{}", now - i * 1000L), App.DB);
        }
        // Destroying and recreating the controller reruns its startup, which is where the trim
        // takes place.
        App.EASEMOB.onDestroy();
        App.EASEMOB.onCreate((App) AppRunner.app());
        // The count is polled for up to 5 s instead of being checked once.
        assertTrue(runner.waitFor(() -> Cache.getCountByPrefixId("simple_userinfo", App.DB) <= 200, 5000));
    }
}
