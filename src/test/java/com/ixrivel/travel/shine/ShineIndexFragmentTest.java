package com.ixrivel.travel.shine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.shine.regard.RegardTabListViewOld;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: the Shine tab lists the topics with their pictures, and the posts of the members followed. */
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
        main.findViewById(R.id.world).performClick();
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.pager);
        View regard = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof RegardTabListViewOld) {
                regard = pager.getChildAt(i);
            }
        }
        final AbsListView posts = list(regard);
        // Member 1 follows members 2 and 3, who posted 7003 and 7004.
        assertTrue(runner.waitFor(() -> lists(posts.getAdapter(), "卧佛寺旁的芒果糯米饭。")
                && lists(posts.getAdapter(), "铁塔整点闪灯的那一刻。"), 10000));
    }

    /** Job 10: a comment sent from a post of the feed shows in the post's comment preview. */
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
        String text = "夜里的铁塔" + System.nanoTime() % 1000;
        ((EditText) main.findViewById(R.id.input)).setText(text);
        main.findViewById(R.id.send).performClick();
        assertTrue(runner.waitFor(() -> AppRunner.shows(main, "旅行者小明：" + text), 10000));
        assertEquals(main.getString(R.string.create_comment_success), AccountSteps.lastToast());
    }
}
