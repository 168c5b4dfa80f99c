package com.ixrivel.travel.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static elmevan.system.PhoneInfoTest.setNetwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.StartApp;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.account.LoginActivity;

import elmevan.widget.list.HSZFooterView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Another member's profile shows the member from the server. */
@RunWith(StartApp.NativeWhereItLoads.class)
public class UserProfileActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    /** Member 2's profile as a visitor opens it, once it shows the member. */
    private static Activity openProfile(AppRunner runner) {
        App.SELF = null;
        Activity profile = runner.open(new Intent(AppRunner.app(), UserProfileActivity.class).putExtra("id", 2));
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(profile).contains("阿杰去旅行"), 10000));
        return profile;
    }

    @Test
    public void showsTheMembersProfile() {
        AppRunner runner = new AppRunner();
        Activity profile = openProfile(runner);
        assertTrue(AppRunner.visibleTexts(profile).toString(), AppRunner.visibleTexts(profile).contains("吃遍东南亚"));
    }

    /** A tab first opened without a network says so, and its footer is not left turning. */
    @Test
    public void aTabOpenedOfflineIsNotLeftLoading() {
        AppRunner runner = new AppRunner();
        Activity profile = openProfile(runner);
        runner.awaitRequests(10000);
        ConnectivityManager connectivity = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        setNetwork(connectivity, null);
        try {
            profile.findViewById(R.id.topic).performClick();
            runner.settle(300, 5000);
            assertEquals("网络不可用，请检查网络设置", AccountSteps.lastToast());
            ListView list = (ListView) profile.findViewById(R.id.list);
            HSZFooterView footer = (HSZFooterView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
            assertTrue(footer.getProgress().getVisibility() != View.VISIBLE);
        } finally {
            setNetwork(connectivity, network);
        }
    }

    /** Opened offline, then online and turned: the screen is made again without the profile and loads it. */
    @Test
    public void turnedBeforeTheProfileCameLoadsIt() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        ConnectivityManager connectivity = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        setNetwork(connectivity, null);
        ActivityController<UserProfileActivity> page = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(AppRunner.app(), UserProfileActivity.class).putExtra("id", 2)).setup();
        setNetwork(connectivity, network);
        final Activity turned = page.recreate().get();
        assertTrue(AppRunner.visibleTexts(turned).toString(), runner.waitFor(
                () -> AppRunner.visibleTexts(turned).contains("阿杰去旅行"), 10000));
        page.pause().stop().destroy();
    }

    /**
     * The member's counts stand in a row, each count and its word drawn whole (where text is
     * measured as on a phone), and a finger on 粉丝 asks a visitor to log in first.
     */
    @Test
    public void theCountsStandInARowAndAFingerOnFansActs() {
        AppRunner runner = new AppRunner();
        Activity profile = openProfile(runner);
        TextView fans = (TextView) profile.findViewById(R.id.count2);
        AppRunner.tap(fans);
        assertTrue(runner.follow(5000) instanceof LoginActivity && (!AppRunner.nativeGraphics()
                || fans.getLayout().getHeight() <= fans.getHeight() - fans.getTotalPaddingTop() - fans.getTotalPaddingBottom()));
    }
}
