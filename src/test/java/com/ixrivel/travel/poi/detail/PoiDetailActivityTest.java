package com.ixrivel.travel.poi.detail;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.account.center.favorite.MyFavoriteActivity;
import com.ixrivel.travel.server.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 37: a POI's page shows its name, address and place, and can be kept in My favourites. */
@RunWith(RobolectricTestRunner.class)
public class PoiDetailActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @Test
    public void showsThePoiAndKeepsItAsFavourite() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.register(runner, server, "寻访者" + System.nanoTime() % 10000, "secret88");
        Intent intent = new Intent(AppRunner.app(), PoiDetailActivity.class).putExtra("id", 1001).putExtra("type", 1);
        final PoiDetailActivity poi = (PoiDetailActivity) runner.open(intent);
        assertTrue(runner.waitFor(() -> poi.data != null, 10000));
        String texts = AppRunner.visibleTexts(poi).toString();
        assertTrue(texts, texts.contains("浅草寺") && texts.contains("東京都台東区浅草2-3-1") && texts.contains("35.7148, 139.7967"));

        poi.findViewById(R.id.favorite).performClick();
        assertTrue(runner.waitFor(() -> poi.data.isFavorite, 10000));
        final Activity favorites = runner.open(new Intent(AppRunner.app(), MyFavoriteActivity.class));
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(favorites).contains("浅草寺"), 10000));
    }
}
