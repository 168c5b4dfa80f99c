package com.ixrivel.travel.shine.topic.list;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixrivel.travel.AppRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: the travel-notes page shows its topic and the posts under it. */
@RunWith(RobolectricTestRunner.class)
public class QingyoujiListActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void showsTheTopicAndItsPosts() {
        AppRunner runner = new AppRunner();
        QingyoujiListActivity.start(AppRunner.app(), 6001);
        final Activity notes = runner.follow(5000);
        assertTrue(notes instanceof QingyoujiListActivity);
        assertTrue(AppRunner.visibleTexts(notes).toString(), runner.waitFor(() ->
                AppRunner.visibleTexts(notes).contains("樱花季的日本")
                        && AppRunner.visibleTexts(notes).contains("浅草寺的雷门，人山人海也挡不住的热闹。"), 10000));
    }
}
