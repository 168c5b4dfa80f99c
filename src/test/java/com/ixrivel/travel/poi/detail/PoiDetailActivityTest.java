package com.ixrivel.travel.poi.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.account.center.favorite.MyFavoriteActivity;
import com.ixrivel.travel.nearby.NearPoiActivity;
import com.ixrivel.travel.nearby.NearPoiActivityTest;
import com.ixrivel.travel.poi.InterestItemView;
import com.ixrivel.travel.server.BackendServer;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 37: a POI's page shows its name, address and place, and can be kept in My favourites. Job 41:
 * from it, an installed map app is opened with the route from the phone to the POI.
 */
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

    @After
    public void tearDown() {
        NearPoiActivityTest.standBackHome();
    }

    private static View first(View view, Class<? extends View> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void routesToThePoiInAnInstalledMapApp() {
        NearPoiActivityTest.standInTokyo();
        // A phone with one of the map apps that the server names.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.autonavi.minimap";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(AppRunner.app().getPackageManager()).installPackage(maps);
        AppRunner runner = new AppRunner();
        // On Android 6+ the nearby screen is what starts the location; its nearest POI is opened.
        final Activity near = runner.open(new Intent(AppRunner.app(), NearPoiActivity.class));
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(near).toString().contains("浅草寺")
                && !App.EXTERNAL_MAPS.isEmpty(), 10000));
        first(near.getWindow().getDecorView(), InterestItemView.class).performClick();
        final PoiDetailActivity poi = (PoiDetailActivity) runner.follow(5000);
        assertTrue(runner.waitFor(() -> poi.data != null, 10000));

        // The picker offers the map apps the phone has.
        poi.findViewById(R.id.navigation).performClick();
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(poi).contains("高德地图"), 5000));
        assertTrue(!AppRunner.visibleTexts(poi).contains("百度地图"));
        AppRunner.tap(AccountSteps.withText(poi, "高德地图"));
        List<Intent> started = runner.awaitStarted(5000);
        assertEquals(1, started.size());
        assertEquals("com.autonavi.minimap", started.get(0).getPackage());
        String route = started.get(0).getDataString();
        // From the phone, as the other screens route (issue 30), to the POI.
        assertTrue(route, route.contains("slat=35.711") && route.contains("dlat=35.714") && route.contains("dname=浅草寺"));
    }
}
