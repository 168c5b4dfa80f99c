package com.ixrivel.tehui.custom;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.server.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My customs stand side by side as tabs; a finger on a tab shows that custom's deals. */
@RunWith(RobolectricTestRunner.class)
public class MyCustomActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @Test
    public void eachTabShowsItsOwnDeals() throws Exception {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        // A new process: no tab was chosen before (a custom just made is remembered as the last chosen).
        MyCustomActivity.LAST_CHOOSE_ID = -1;
        AccountSteps.register(runner, server, "两个定制" + System.nanoTime() % 10000, "custom88");
        // Two customs from Beijing, as the form sends them: Tokyo, then Bangkok (the newest tab comes first).
        for (String destination : new String[] {"cityId-101", "cityId-201"}) {
            App.http.newCall(HTTP.makeCustom(App.SELF.getToken(), 0, destination, 1, 0, 0, "0", "0", 0, 0, "0").request)
                    .execute().body().string();
        }
        Activity mine = runner.open(new Intent(AppRunner.app(), MyCustomActivity.class));
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(mine).contains("曼谷芭提雅6日游 全程四星"), 10000));

        // The chosen tab is underlined.
        View line = ((View) AccountSteps.withText(mine, "曼谷").getParent()).findViewById(R.id.indicator);
        assertTrue(line.isShown() && line.getHeight() >= 2
                && AppRunner.contrast(AppRunner.ground(line), AppRunner.ground((View) line.getParent())) > 2);

        AppRunner.tap(AccountSteps.withText(mine, "东京"));
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(mine).contains("东京5日自由行 含往返机票+酒店"), 10000));
        assertFalse(AppRunner.visibleTexts(mine).contains("曼谷芭提雅6日游 全程四星"));

        AppRunner.tap(AccountSteps.withText(mine, "曼谷"));
        assertTrue(AppRunner.visibleTexts(mine).toString(),
                runner.waitFor(() -> AppRunner.visibleTexts(mine).contains("曼谷芭提雅6日游 全程四星"), 10000));
    }
}
