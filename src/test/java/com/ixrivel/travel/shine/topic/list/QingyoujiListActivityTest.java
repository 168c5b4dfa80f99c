package com.ixrivel.travel.shine.topic.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.shine.Shine;
import com.ixrivel.travel.shine.publish.PublishPostActivity;
import com.ixrivel.travel.shine.publish.PublishPostActivityTest;
import com.ixrivel.travel.shine.publish.imagefilter.ImageItem;
import com.ixrivel.travel.shine.topic.create.CreateTopicActivity;
import com.ixrivel.travel.shine.topic.select.TopicItem;

import java.util.ArrayList;

import elmevan.widget.TitleBar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A topic's page counts its pictures; the travel-notes page shows its topic and lists the posts under it. */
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
        // A finger draws the header up to its tabs: 最热 and 最新 stand apart, neither over the other.
        AppRunner.dragUp(list, 300);
        TextView[] tabs = ((QingyoujiListActivity) notes).moduleTabs.tabs;
        Rect hot = new Rect(), latest = new Rect();
        assertTrue(tabs[0].getGlobalVisibleRect(hot) && tabs[1].getGlobalVisibleRect(latest) && !Rect.intersects(hot, latest));
        assertEquals("no empty picture-count button in the header", View.GONE, notes.findViewById(R.id.count).getVisibility());
        // A finger on share opens the share panel over a layer that dims the page.
        AppRunner.tap(notes.findViewById(R.id.title_bar).findViewById(R.id.share));
        View layer = notes.findViewById(R.id.layer_share);
        assertTrue(runner.waitFor(() -> layer.isShown(), 5000));
        assertNotEquals(AppRunner.ground((View) layer.getParent()), AppRunner.ground(layer));
    }

    /** Links whose id is no number open the travel-notes and topic pages instead of crashing them. */
    @Test
    public void linksWithALetteredIdOpenTheTopicPages() {
        AppRunner runner = new AppRunner();
        Uri link = Uri.parse("youputrip://topic?id=abc");
        Activity notes = runner.open(new Intent(Intent.ACTION_VIEW, link, AppRunner.app(), QingyoujiListActivity.class));
        Activity topic = runner.open(new Intent(Intent.ACTION_VIEW, link, AppRunner.app(), ShineTopicsActivity.class));
        assertTrue(notes != null && topic != null);
    }

    /** 轻游记 shows one tab bar, the list's own: one 最新, and a finger on it switches the list. */
    @Test
    public void oneTabBarSwitchesTheList() {
        AppRunner runner = new AppRunner();
        final Activity notes = runner.open(new Intent(AppRunner.app(), QingyoujiListActivity.class).putExtra("id", 6001));
        final ListView list = (ListView) notes.findViewById(R.id.list);
        assertTrue(runner.waitFor(() -> lists(list.getAdapter(), "清水舞台上的春樱。"), 10000));
        AppRunner.dragUp(list, 300);
        ArrayList<View> latest = new ArrayList<View>();
        notes.getWindow().getDecorView().findViewsWithText(latest, "最新", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(AppRunner.visibleTexts(notes).toString(), 1, latest.size());
        ListAdapter hot = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        AppRunner.tap(latest.get(0));
        assertNotSame(hot, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter());
    }

    /** The topic page's white title lies on its cover, which scrolls under the bar, not on the light screen. */
    @Test
    public void topicPageShowsItsTitleOnTheCover() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        // As ShineTopicsActivity.start(context, 6001) asks.
        final Activity topic = runner.open(new Intent(AppRunner.app(), ShineTopicsActivity.class).putExtra("id", 6001));
        final View title = ((TitleBar) topic.findViewById(R.id.title_bar)).getTitleView();
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(topic).contains("樱花季的日本")
                && AppRunner.drawnWithin(title, topic.findViewById(R.id.cover)), 10000));
        // Drawn up by a finger to its end, the list shows its last row clear of the 拍照 button.
        ListView list = (ListView) topic.findViewById(R.id.list);
        assertTrue(runner.waitFor(() -> lists(list.getAdapter(), "浅草寺的雷门，人山人海也挡不住的热闹。"), 10000));
        for (int i = 0; i < 20 && list.canScrollVertically(1); i++) AppRunner.dragUp(list, 400);
        Rect camera = new Rect(), last = new Rect();
        assertTrue(topic.findViewById(R.id.camera).getGlobalVisibleRect(camera) && list.getChildAt(list.getChildCount() - 1).getGlobalVisibleRect(last) && !Rect.intersects(camera, last));
    }

    /** The topic page, made again from its saved state as when the phone is turned, shows its topic again. */
    @Test
    public void aTurnedTopicPageShowsItsTopicAgain() {
        AppRunner runner = new AppRunner();
        ActivityController<ShineTopicsActivity> topic = Robolectric.buildActivity(ShineTopicsActivity.class,
                new Intent(AppRunner.app(), ShineTopicsActivity.class).putExtra("id", 6001)).setup();
        assertTrue(runner.waitFor(() -> AppRunner.shows(topic.get(), "樱花季的日本"), 10000));
        runner.awaitRequests(10000);
        Activity turned = topic.recreate().get();
        assertTrue(AppRunner.visibleTexts(turned).toString(), AppRunner.shows(turned, "樱花季的日本"));
        topic.pause().stop().destroy();
    }

    @Test
    public void topicPageCountsThePicturesOfItsPosts() throws Exception {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        // a new topic, which opens on its page once created
        Activity create = runner.open(new Intent(AppRunner.app(), CreateTopicActivity.class));
        String title = "岚山竹林" + System.nanoTime() % 1000;
        ((EditText) create.findViewById(R.id.title)).setText(title);
        AccountSteps.withText(create, create.getString(R.string.submit)).performClick();
        final int id = runner.follow(10000).getIntent().getIntExtra("id", 0);

        // one post of two pictures under it
        ArrayList<ImageItem> images = PublishPostActivityTest.picture("bamboo1.jpg");
        images.addAll(PublishPostActivityTest.picture("bamboo2.jpg"));
        Activity publish = runner.open(new Intent(AppRunner.app(), PublishPostActivity.class)
                .putExtra("type", PublishPostActivity.RESULT_TYPE_TOPIC).putExtra("result", new TopicItem(id, title, false))
                .putParcelableArrayListExtra("source_file", images));
        ((EditText) publish.findViewById(R.id.content)).setText("竹林小径");
        AppRunner.tap(AccountSteps.withText(publish, publish.getString(R.string.submit)));
        final String token = App.SELF.getToken();
        assertTrue(PublishPostActivityTest.awaitPost(runner, () -> HTTP.obtainShineTopics(token, id, 1, true, new int[]{0, 0}), "竹林小径"));

        final Activity page = runner.open(new Intent(AppRunner.app(), ShineTopicsActivity.class).putExtra("id", id));
        assertTrue(AppRunner.visibleTexts(page).toString(), runner.waitFor(() -> AppRunner.shows(page, title, "2张图片"), 10000));
        // what the page's opening set off (it tells other screens a notification was read) ends in this test
        runner.settle(500, 5000);
    }
}
