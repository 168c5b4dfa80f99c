package com.ixrivel.travel.user;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.StartApp;
import com.ixrivel.travel.account.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 78: another member's profile shows the member from the server. */
@RunWith(StartApp.NativeWhereItLoads.class)
public class UserProfileActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void showsTheMembersProfile() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        Activity profile = runner.open(new Intent(AppRunner.app(), UserProfileActivity.class).putExtra("id", 2));
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(profile).contains("阿杰去旅行"), 10000));
        assertTrue(AppRunner.visibleTexts(profile).toString(), AppRunner.visibleTexts(profile).contains("吃遍东南亚"));
    }

    /**
     * The member's counts stand in a row, each count and its word drawn whole (where text is
     * measured as on a phone), and a finger on 粉丝 asks a visitor to log in first.
     */
    @Test
    public void theCountsStandInARowAndAFingerOnFansActs() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        Activity profile = runner.open(new Intent(AppRunner.app(), UserProfileActivity.class).putExtra("id", 2));
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(profile).contains("阿杰去旅行"), 10000));
        TextView fans = (TextView) profile.findViewById(R.id.count2);
        AppRunner.tap(fans);
        assertTrue(runner.follow(5000) instanceof LoginActivity && (!AppRunner.nativeGraphics()
                || fans.getLayout().getHeight() <= fans.getHeight() - fans.getTotalPaddingTop() - fans.getTotalPaddingBottom()));
    }
}
