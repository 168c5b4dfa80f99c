package com.ixrivel.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.TextUtils;

import com.ixrivel.travel.first.FirstActivity;
import com.ixrivel.travel.res.DataResFactory;
import com.ixrivel.travel.util.CacheUtil;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash waits 2.5 s and for its four preloads, then opens the daily cover. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void splashPreloadsThenOpensTheCover() {
        AppRunner runner = new AppRunner();
        final long unset = 1234567890123L;
        App.SERVER_TIME_OFFSET = unset;
        long begin = System.currentTimeMillis();
        runner.launch();
        List<Intent> started = runner.awaitStarted(10000);
        assertTrue(System.currentTimeMillis() - begin >= 2500);
        assertEquals(1, started.size());
        assertEquals(FirstActivity.class.getName(), started.get(0).getComponent().getClassName());
        // A first run: the cover is told to open the guide next.
        assertTrue(started.get(0).getBooleanExtra("param1", false));
        assertEquals(App.VERSION, Config.getGuideVersion());
        assertTrue(runner.current().isFinishing());

        assertTrue("server time, filter params, cities params and resources arrive", runner.waitFor(() ->
                App.SERVER_TIME_OFFSET != unset && Math.abs(App.SERVER_TIME_OFFSET) < 60000
                        && !TextUtils.isEmpty(CacheUtil.getCacheData(CacheUtil.CacheType.CACHE_FILTER_CONDITION))
                        && !TextUtils.isEmpty(CacheUtil.getCacheData(CacheUtil.CacheType.CACHE_FROM_CITY_NEW))
                        && DataResFactory.isReady(), 10000));
    }
}
