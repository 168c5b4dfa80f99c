package com.ixrivel.travel.user;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 78: another member's profile shows the member from the server. */
@RunWith(RobolectricTestRunner.class)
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
}
