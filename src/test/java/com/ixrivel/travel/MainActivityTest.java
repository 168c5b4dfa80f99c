package com.ixrivel.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import com.ixrivel.tehui.mall.TehuiMallFragment;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.account.center.UserCenterFragment;
import com.ixrivel.travel.account.setting.UserSettingActivity;
import com.ixrivel.travel.destination.DestinationsFragment;
import com.ixrivel.travel.index.IndexFragment;
import com.ixrivel.travel.rn.module.NavigatorModule;
import com.ixrivel.travel.shine.ShineIndexFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen hosts the five tabs and switches them from its tab bar and its intents. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    private static Fragment shown(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Each tab, opened from the tab bar, shows what the server holds for it (a member signed in). */
    @Test
    public void tabBarSwitchesTheFiveTabs() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "newbie@example.com", "hello123");
        final MainActivity main = (MainActivity) runner.open(new Intent(AppRunner.app(), MainActivity.class));
        // The home feed is shown before another tab is chosen: a feed that comes in while the
        // home tab is away is dropped (IndexFragment.handleMessage).
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(main).contains("东京京都大阪7日经典行程"), 10000));
        assertTrue(shown(main) instanceof IndexFragment);
        int[] tabs = {R.id.shine, R.id.destination, R.id.mall, R.id.user, R.id.home};
        Class<?>[] fragments = {ShineIndexFragment.class, DestinationsFragment.class, TehuiMallFragment.class,
                UserCenterFragment.class, IndexFragment.class};
        // A topic, a country, a trip type of the deals, the member's nickname, a journey of the feed.
        final String[] data = {"樱花季的日本", "日本\nJapan", "跟团游", "小白出发", "东京京都大阪7日经典行程"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            AppRunner.step();
            assertSame(fragments[i], shown(main).getClass());
            assertTrue(main.findViewById(tabs[i]).isSelected());
            final String text = data[i];
            assertTrue(i + " " + AppRunner.visibleTexts(main),
                    runner.waitFor(() -> AppRunner.visibleTexts(main).contains(text), 10000));
        }
        // the tabs' later pages may still be on their way: no answer may reach the next test's looper
        runner.finishAll();
    }

    /** On the user tab the avatar has a real size, and a finger on it opens the profile settings. */
    @Test
    public void aFingerOnTheUserTabsAvatarOpensTheSettings() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "newbie@example.com", "hello123");
        MainActivity main = (MainActivity) runner.open(new Intent(AppRunner.app(), MainActivity.class)
                .putExtra("fragment", MainActivity.FRAGMENT_USER));
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(main).contains("小白出发"), 10000));
        View avatar = main.findViewById(R.id.avatar);
        AppRunner.tap(avatar);
        assertTrue(avatar.getHeight() >= main.getResources().getDimensionPixelSize(R.dimen.avatar_default)
                && runner.follow(5000) instanceof UserSettingActivity);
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
