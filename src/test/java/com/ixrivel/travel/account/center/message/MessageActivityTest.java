package com.ixrivel.travel.account.center.message;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 72: the message centre lists the member's notifications and the comments addressed to them. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void listsNotificationsAndCommentNotices() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "13800000002", "abc12345");
        Activity messages = runner.open(MessageActivity.getStartIntent(AppRunner.app(), MessageActivity.FRAGMENT_NOTIFY));
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(messages).contains("恭喜你升级到LV2"), 10000));

        messages.findViewById(R.id.comment).performClick();
        // Member 1 answered member 2's comment under member 1's post.
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(messages).contains("早上去人少一些。"), 10000));
        assertTrue(AppRunner.visibleTexts(messages).contains("旅行者小明"));
    }
}
