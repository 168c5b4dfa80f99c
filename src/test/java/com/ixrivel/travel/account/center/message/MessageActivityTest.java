package com.ixrivel.travel.account.center.message;

import static elmevan.system.PhoneInfoTest.setNetwork;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrivel.im.ChatActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.StartApp;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.user.UserProfileActivity;

import elmevan.system.BaseFragment;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The message centre lists the member's notifications and the comments addressed to them. */
@RunWith(StartApp.NativeWhereItLoads.class)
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

    /** Opened offline, the notifications and then the comment notices say so and leave their loading layer. */
    @Test
    public void openedOfflineTheListsDoNotStayLoading() {
        AppRunner runner = new AppRunner();
        ConnectivityManager connectivity = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        setNetwork(connectivity, null);
        try {
            Activity messages = runner.open(MessageActivity.getStartIntent(AppRunner.app(), MessageActivity.FRAGMENT_NOTIFY));
            runner.settle(500, 5000);
            assertFalse(((BaseFragment) messages.getFragmentManager().findFragmentById(R.id.container)).isShownLoading());
            messages.findViewById(R.id.comment).performClick();
            runner.settle(500, 5000);
            assertFalse(((BaseFragment) messages.getFragmentManager().findFragmentById(R.id.container)).isShownLoading());
        } finally {
            setNetwork(connectivity, network);
        }
    }

    /** A finger on 返回 goes back, and beside it a finger on the 通知 tab still picks that tab. */
    @Test
    public void aFingerOnBackGoesBackAndOnTheTabPicksIt() {
        AppRunner runner = new AppRunner();
        Activity messages = runner.open(MessageActivity.getStartIntent(AppRunner.app(), MessageActivity.FRAGMENT_COMMENT));
        TextView notify = (TextView) messages.findViewById(R.id.notify);
        TextView comment = (TextView) messages.findViewById(R.id.comment);
        AppRunner.tap(notify);
        AppRunner.tap(messages.findViewById(R.id.left_tag));
        assertTrue(notify.getCurrentTextColor() != comment.getCurrentTextColor() && messages.isFinishing());
    }

    /** A notification's avatar has a real size, and a finger on it opens the sender's profile. */
    @Test
    public void aFingerOnANotificationsAvatarOpensTheSendersProfile() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        Activity messages = runner.open(MessageActivity.getStartIntent(AppRunner.app(), MessageActivity.FRAGMENT_NOTIFY));
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(messages).contains("赞了你的图片"), 10000));
        runner.settle(1000, 10000);
        View avatar = ((View) AccountSteps.withText(messages, "赞了你的图片").getParent()).findViewById(R.id.avator);
        AppRunner.tap(avatar);
        Activity profile = runner.follow(5000);
        assertTrue(avatar.getHeight() >= messages.getResources().getDimensionPixelSize(R.dimen.avatar_size_micro)
                && profile instanceof UserProfileActivity && profile.getIntent().getIntExtra("id", 0) == 3);
    }

    /** Two chat messages wait for a member; at their login each arrives and the list counts 2 unread. */
    @Test
    public void messagesWaitingAtLoginArriveUnread() {
        AppRunner runner = new AppRunner();
        if (App.SELF != null) {
            // The app started with the member of the last run signed in, also to the chat.
            runner.waitFor(() -> App.EASEMOB.isLogin(), 5000);
            AccountSteps.logout(runner);
        }
        // Member 2 has used the chat on this phone before.
        AccountSteps.login(runner, "13800000002", "abc12345");
        AccountSteps.logout(runner);
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        Activity chat = runner.open(ChatActivity.createOpenIntent(AppRunner.app(), "member2", "阿杰去旅行", null));
        for (String text : new String[] {"明天见", "记得带护照"}) {
            ((EditText) chat.findViewById(R.id.input)).setText(text);
            chat.findViewById(R.id.send).performClick();
        }
        chat.finish();
        runner.dropFinished();
        AccountSteps.logout(runner);

        AccountSteps.login(runner, "13800000002", "abc12345");
        Activity messages = runner.open(MessageActivity.getStartIntent(AppRunner.app(), MessageActivity.FRAGMENT_NOTIFY));
        TextView tab = (TextView) AccountSteps.withText(messages, "私信");
        tab.performClick();
        // The chosen tab's word reads on the page.
        assertTrue(AppRunner.contrast(tab.getCurrentTextColor(), AppRunner.ground(tab)) >= 3);
        assertTrue(AppRunner.visibleTexts(messages).toString(), runner.waitFor(
                () -> AppRunner.visibleTexts(messages).containsAll(Arrays.asList("旅行者小明", "记得带护照", "2")), 10000));
    }
}
