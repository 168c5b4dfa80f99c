package com.ixrivel.travel.first.guide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the preference guide shows on the first run and not on the next. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void guideShowsOnce() {
        AppRunner firstRun = new AppRunner();
        assertTrue(firstRun.startToHome() instanceof MainActivity);
        assertTrue(firstRun.path.toString(), firstRun.path.contains("GuideCollectActivity"));
        firstRun.finishAll();

        AppRunner nextRun = new AppRunner();
        assertTrue(nextRun.startToHome() instanceof MainActivity);
        assertFalse(nextRun.path.toString(), nextRun.path.contains("GuideCollectActivity"));
    }
}
