package com.ixrivel.travel.shine.topic.list;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.Shine;

import elmevan.widget.TitleBar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: the travel-notes page shows its topic and lists the posts under it. */
@RunWith(RobolectricTestRunner.class)
public class QingyoujiListActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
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
    public void showsTheTopicAndItsPosts() {
        AppRunner runner = new AppRunner();
        // As QingyoujiListActivity.start(context, 6001) asks.
        final Activity notes = runner.open(new Intent(AppRunner.app(), QingyoujiListActivity.class).putExtra("id", 6001));
        assertTrue(AppRunner.visibleTexts(notes).toString(), runner.waitFor(() ->
                AppRunner.visibleTexts(notes).contains("樱花季的日本")
                        && AppRunner.visibleTexts(notes).contains("晒出你镜头里的樱花。"), 10000));
        final ListView list = (ListView) notes.findViewById(R.id.list);
        assertTrue(runner.waitFor(() -> lists(list.getAdapter(), "浅草寺的雷门，人山人海也挡不住的热闹。")
                && lists(list.getAdapter(), "清水舞台上的春樱。"), 10000));
    }

    /** Job 16: the topic page's white title lies on its cover, which scrolls under the bar, not on the light screen. */
    @Test
    public void topicPageShowsItsTitleOnTheCover() {
        AppRunner runner = new AppRunner();
        // As ShineTopicsActivity.start(context, 6001) asks.
        final Activity topic = runner.open(new Intent(AppRunner.app(), ShineTopicsActivity.class).putExtra("id", 6001));
        final Rect cover = new Rect(), title = new Rect();
        final View titleView = ((TitleBar) topic.findViewById(R.id.title_bar)).getTitleView();
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(topic).contains("樱花季的日本")
                && topic.findViewById(R.id.cover).getGlobalVisibleRect(cover) && titleView.getGlobalVisibleRect(title)
                && cover.contains(title), 10000));
    }
}
