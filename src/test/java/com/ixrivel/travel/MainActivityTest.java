package com.ixrivel.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;

import com.ixrivel.tehui.mall.TehuiMallFragment;
import com.ixrivel.travel.account.center.UserCenterFragment;
import com.ixrivel.travel.destination.DestinationsFragment;
import com.ixrivel.travel.index.IndexFragment;
import com.ixrivel.travel.rn.module.NavigatorModule;
import com.ixrivel.travel.shine.ShineIndexFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the main screen hosts the five tabs and switches them from its tab bar and its intents. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    private static Fragment shown(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void tabBarSwitchesTheFiveTabs() {
        AppRunner runner = new AppRunner();
        MainActivity main = (MainActivity) runner.open(new Intent(AppRunner.app(), MainActivity.class));
        AppRunner.step();
        assertTrue(shown(main) instanceof IndexFragment);
        int[] tabs = {R.id.shine, R.id.destination, R.id.mall, R.id.user, R.id.home};
        Class<?>[] fragments = {ShineIndexFragment.class, DestinationsFragment.class, TehuiMallFragment.class,
                UserCenterFragment.class, IndexFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            AppRunner.step();
            assertSame(fragments[i], shown(main).getClass());
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }
    }

    @Test
    public void fragmentExtraOpensThatTab() {
        Intent intent = new Intent(AppRunner.app(), MainActivity.class)
                .putExtra("fragment", MainActivity.FRAGMENT_DESTINATION);
        MainActivity main = (MainActivity) new AppRunner().open(intent);
        AppRunner.step();
        assertTrue(shown(main) instanceof DestinationsFragment);
        assertEquals(MainActivity.FRAGMENT_DESTINATION, main.currentFragment);
    }

    @Test
    public void startBringsTheMainScreenBackOnATab() {
        AppRunner runner = new AppRunner();
        MainActivity main = (MainActivity) runner.open(new Intent(AppRunner.app(), MainActivity.class));
        AppRunner.step();
        // The React bridge's "mail" route calls MainActivity.start(activity, 2, null, false).
        App.getApp().reactInstanceManager.getCurrentReactContext().getNativeModule(NavigatorModule.class)
                .route("mail", null);
        assertSame(main, runner.follow(5000));
        assertEquals(2, main.currentFragment);
        assertTrue(shown(main) instanceof DestinationsFragment);
    }
}
