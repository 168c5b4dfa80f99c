package com.ixrivel.travel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2 and 6: the start path ends on the home tab, which shows the seed data's feed. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void startEndsOnHomeShowingSeedItems() {
        AppRunner runner = new AppRunner();
        final Activity home = runner.startToHome();
        assertTrue(runner.path.toString(), home instanceof MainActivity);
        // A journey of the seed data, in the feed obtainIndex builds.
        assertTrue(AppRunner.visibleTexts(home).toString(),
                runner.waitFor(() -> AppRunner.visibleTexts(home).contains("东京京都大阪7日经典行程"), 10000));
        List<String> texts = AppRunner.visibleTexts(home);
        assertTrue(texts.toString(), texts.contains("为你推荐的行程"));
    }
}
