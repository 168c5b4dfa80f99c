/*
 * Checks under Robolectric that the application created from the manifest ran its whole init: the
 * shared statics, the emoticon converter, the background executors and the React native modules
 * are in place. It also checks that a second init restores the signed-in member. The backend
 * replacement is started before the application exists, so its HTTP client points there.
 */
package com.ixrivel.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.http.HttpRetryBackstageExecutor;
import com.ixrivel.travel.rn.module.ApiModule;
import com.ixrivel.travel.rn.module.NavigatorModule;
import com.ixrivel.travel.rn.module.PayModule;
import com.ixrivel.travel.rn.module.ShineModule;
import com.ixrivel.travel.rn.module.StatisticsModule;
import com.ixrivel.travel.shine.publish.PublishBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;

import com.facebook.react.bridge.ReactContext;

import elmevan.backstage.BackstageManager;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App.init runs whole when the system creates the application from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class AppInitTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void initSetsUpEveryPart() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.getApp());
        assertNotNull(App.DB);
        assertNotNull(App.DEFAULT_TYPEFACE);
        assertNotNull(App.BOLD_TYPEFACE);
        assertFalse(App.SMALLBIAOQING.getEntries().isEmpty());
        assertEquals("[smile]", App.SMALLBIAOQING.convert(app, "[smile]", 10).toString());

        // BackstageManager keeps its registered executors in a private field, read here by
        // reflection; the keys are the executors' class names.
        Field field = BackstageManager.class.getDeclaredField("executors");
        field.setAccessible(true);
        Map<?, ?> executors = (Map<?, ?>) field.get(App.backstage);
        assertTrue(executors.containsKey(StatisticsBackstageExecutor.class.getName()));
        assertTrue(executors.containsKey(HttpRetryBackstageExecutor.class.getName()));
        assertTrue(executors.containsKey(PublishBackstageExecutor.class.getName()));

        // The React context must already exist after init; if it were null, the next line would
        // fail with a NullPointerException rather than an assertion.
        ReactContext react = app.reactInstanceManager.getCurrentReactContext();
        assertNotNull(react.getNativeModule(ApiModule.class));
        assertNotNull(react.getNativeModule(NavigatorModule.class));
        assertNotNull(react.getNativeModule(PayModule.class));
        assertNotNull(react.getNativeModule(ShineModule.class));
        assertNotNull(react.getNativeModule(StatisticsModule.class));
    }

    /** A member who signed in is signed in again when the app next starts. */
    @Test
    public void theNextStartRestoresTheSignedInMember() {
        AccountSteps.login(new AppRunner(), "newbie@example.com", "hello123");
        // Clearing SELF before calling init again means the member seen afterwards can only come
        // from what init restores; 4 is the id expected for the account signed in above.
        App.SELF = null;
        ((App) RuntimeEnvironment.getApplication()).init();
        assertEquals(4, App.SELF.getId());
    }
}
