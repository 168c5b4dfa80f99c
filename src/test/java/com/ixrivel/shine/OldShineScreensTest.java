package com.ixrivel.shine;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ixrivel.shine.detail.TopicDetailActivity;
import com.ixrivel.shine.post.PostDetailActivity;
import com.ixrivel.shine.topic.detail.InfoDetailActivity;
import com.ixrivel.travel.AppRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The old shine screens open on the server's data: a post page, a topic page (jobs 98, 100), and
 * the place page the home tab opens (job 19).
 */
@RunWith(RobolectricTestRunner.class)
public class OldShineScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    private static void shows(AppRunner runner, Intent intent, final String text) {
        final Activity screen = runner.open(intent);
        assertTrue(AppRunner.visibleTexts(screen).toString(),
                runner.waitFor(() -> AppRunner.visibleTexts(screen).contains(text), 10000));
    }

    @Test
    public void postTopicAndPlacePagesOpen() {
        AppRunner runner = new AppRunner();
        shows(runner, new Intent(AppRunner.app(), PostDetailActivity.class).putExtra("id", 7001),
                "浅草寺的雷门，人山人海也挡不住的热闹。");
        shows(runner, new Intent(AppRunner.app(), TopicDetailActivity.class).putExtra("id", 6001), "樱花季的日本");
        shows(runner, new Intent(AppRunner.app(), InfoDetailActivity.class).putExtra("id", 101).putExtra("type", "city"), "东京");
    }
}
