package com.ixrivel.travel.shine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.shine.regard.RegardTabListViewOld;

import elmevan.widget.layer.BottomLayerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The Shine tab lists the topics with their pictures, and the posts of the members followed;
 * a post shared to WeChat from its share panel is drawn as a picture, and a phone without WeChat says so.
 */
@RunWith(RobolectricTestRunner.class)
public class ShineIndexFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    /** The first list inside view, or null. */
    private static AbsListView list(View view) {
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AbsListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the tab of the members followed; returns its list of posts. */
    private static View followed(Activity main) {
        main.findViewById(R.id.world).performClick();
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.pager);
        View regard = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof RegardTabListViewOld) {
                regard = pager.getChildAt(i);
            }
        }
        return regard;
    }

    private static boolean lists(ListAdapter posts, String content) {
        for (int i = 0; i < posts.getCount(); i++) {
            Object item = posts.getItem(i);
            if (item instanceof Shine && content.equals(((Shine) item).content)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listsTheSeedTopicsAndTheFollowedMembersPosts() {
        AppRunner runner = new AppRunner();
        ShineSteps.login(runner);
        final Activity main = runner.open(new Intent(AppRunner.app(), MainActivity.class)
                .putExtra("fragment", MainActivity.FRAGMENT_SHINE));
        assertTrue(AppRunner.visibleTexts(main).toString(),
                runner.waitFor(() -> AppRunner.visibleTexts(main).contains("樱花季的日本"), 10000));
        // 推荐用户's "+ 关注" is a border on the row's own ground, finger-sized.
        final ListView feed = (ListView) list(main.findViewById(R.id.pager));
        assertTrue(AppRunner.visibleTexts(main).toString(), runner.waitFor(() -> {
            feed.setSelection(1);
            return AppRunner.shows(main, "+ 关注");
        }, 10000));
        View follow = AccountSteps.withText(main, "+ 关注");
        assertEquals(AppRunner.ground((View) follow.getParent()), AppRunner.ground(follow));
        assertTrue(AppRunner.fingerSized(follow));
        final AbsListView posts = list(followed(main));
        // Member 1 follows members 2 and 3, who posted 7003 and 7004.
        assertTrue(runner.waitFor(() -> lists(posts.getAdapter(), "卧佛寺旁的芒果糯米饭。")
                && lists(posts.getAdapter(), "铁塔整点闪灯的那一刻。"), 10000));
    }

    @Test
    public void aPostSharedToWeixinIsAnsweredNotInstalled() {
        AppRunner runner = new AppRunner();
        ShineSteps.login(runner);
        // Granted when the phone asked for storage, where the share picture is written.
        Shadows.shadowOf(AppRunner.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final Activity main = runner.open(new Intent(AppRunner.app(), MainActivity.class)
                .putExtra("fragment", MainActivity.FRAGMENT_SHINE));
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(main).contains("樱花季的日本"), 10000));
        View posts = followed(main);
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(main).contains("铁塔整点闪灯的那一刻。"), 10000));
        runner.settle(500, 5000);
        posts.findViewById(R.id.share).performClick();
        final View weixin = AccountSteps.withText(main, "微信");
        assertTrue(runner.waitFor(() -> weixin.isShown(), 5000));
        // The layer under the panel dims the feed.
        View layer = weixin;
        while (!(layer instanceof BottomLayerView)) {
            layer = (View) layer.getParent();
        }
        assertTrue(Color.alpha(((ColorDrawable) layer.getBackground()).getColor()) > 0);
        weixin.performClick();
        assertTrue(runner.waitFor(() -> main.getString(R.string.err_none_installed_weixin).equals(AccountSteps.lastToast()), 10000));

        // Opened again, the panel lies over the feed, which keeps its height, and a finger on 取消 closes it.
        posts.findViewById(R.id.share).performClick();
        assertTrue(runner.waitFor(() -> weixin.isShown(), 5000));
        runner.settle(300, 3000);
        assertTrue(main.findViewById(R.id.pager).getHeight() > 0);
        AppRunner.tap(AccountSteps.withText(main, "取消"));
        assertTrue(runner.waitFor(() -> !weixin.isShown(), 5000));
    }

    /** A member who follows nobody is shown the recommended users; 返回 and 跳过 take a finger, and 跳过 closes the page. */
    @Test
    public void recommendedUsersBackAndSkipTakeAFinger() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "newbie@example.com", "hello123");
        // Granted when the phone asked for storage, as the tab asks on opening.
        Shadows.shadowOf(AppRunner.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        runner.open(new Intent(AppRunner.app(), MainActivity.class).putExtra("fragment", MainActivity.FRAGMENT_SHINE))
                .findViewById(R.id.world).performClick();
        final Activity users = runner.follow(5000);
        assertTrue(runner.waitFor(() -> AppRunner.shows(users, "旅行者小明"), 10000));
        assertTrue(AppRunner.fingerSized(users.findViewById(R.id.back), users.findViewById(R.id.skip)));
        AppRunner.tap(users.findViewById(R.id.skip));
        assertTrue(users.isFinishing());
    }

    /** A comment sent from a post of the feed shows in the post's comment preview. */
    @Test
    public void commentSentShowsUnderThePost() {
        AppRunner runner = new AppRunner();
        ShineSteps.login(runner);
        final Activity main = runner.open(new Intent(AppRunner.app(), MainActivity.class)
                .putExtra("fragment", MainActivity.FRAGMENT_SHINE));
        assertTrue(runner.waitFor(() -> AppRunner.shows(main, "樱花季的日本"), 10000));
        main.findViewById(R.id.world).performClick();
        // Member 3's post, which has a comment already.
        assertTrue(runner.waitFor(() -> AppRunner.shows(main, "铁塔整点闪灯的那一刻。"), 10000));
        View post = (View) AccountSteps.withText(main, "铁塔整点闪灯的那一刻。").getParent();
        while (!(post instanceof ShineIndexItemView)) {
            post = (View) post.getParent();
        }
        post.findViewById(R.id.comment).performClick();
        runner.settle(300, 3000);
        // 添加评论... lies on the bar's own ground, which hides the post behind it.
        EditText input = (EditText) main.findViewById(R.id.input);
        View bar = (View) input.getParent();
        assertTrue(bar.getBackground() != null && bar.getBackground().getOpacity() == PixelFormat.OPAQUE);
        String text = "夜里的铁塔" + System.nanoTime() % 1000;
        input.setText(text);
        main.findViewById(R.id.send).performClick();
        assertTrue(runner.waitFor(() -> AppRunner.shows(main, "旅行者小明：" + text), 10000));
        assertEquals(main.getString(R.string.create_comment_success), AccountSteps.lastToast());
    }
}
