package com.ixrivel.travel.poi.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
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
import com.ixrivel.travel.poi.detail.base.PoiBaseData;
import com.ixrivel.travel.poi.detail.base.PoiBaseMessageView;
import com.ixrivel.travel.server.BackendServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A POI's page shows its name, address and place, and can be kept in My favourites. From
 * it, an installed map app is opened with the route from the phone to the POI. A
 * hotel opened for an order lists its rooms, and a room's 预订 gives the order that room.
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
        // From the phone, as the other screens route, to the POI.
        assertTrue(route, route.contains("slat=35.711") && route.contains("dlat=35.714") && route.contains("dname=" + Uri.encode("浅草寺")));
    }

    /** The page built again from its data shows each info row of the POI once. */
    @Test
    public void pageBuiltAgainKeepsOneRowPerInfo() {
        AppRunner runner = new AppRunner();
        Intent intent = new Intent(AppRunner.app(), PoiDetailActivity.class).putExtra("id", 1001).putExtra("type", 1);
        final PoiDetailActivity poi = (PoiDetailActivity) runner.open(intent);
        assertTrue(runner.waitFor(() -> poi.data != null, 10000));
        ViewGroup base = (ViewGroup) first(poi.getWindow().getDecorView(), PoiBaseMessageView.class);
        int children = base.getChildCount();
        poi.update(poi.data);
        assertEquals(children, base.getChildCount());
    }

    /** An info row of a kind the app does not know shows its text without an icon. */
    @Test
    public void infoOfAnUnknownKindShowsItsText() throws Exception {
        new AppRunner();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PoiBaseMessageView base = new PoiBaseMessageView(host);
        base.update(new PoiBaseData(new JSONObject("{\"cnName\":\"浅草寺\",\"info\":[{\"type\":\"parking\",\"title\":\"停车：\",\"content\":\"无\"}]}")), 1001);
        host.setContentView(base);
        assertTrue(AppRunner.visibleTexts(host).contains("停车：无"));
    }

    /** A topic or a product section keeps a gap below each of its items but the last. */
    @Test
    public void groupItemsHaveAGapBetweenThem() throws Exception {
        new AppRunner();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        int gap = host.getResources().getDimensionPixelSize(R.dimen.padding_large);
        for (PoiParamType type : new PoiParamType[]{PoiParamType.TOPIC, PoiParamType.PRODUCT}) {
            PoiGroupView group = new PoiGroupView(host);
            group.update(new PoiGroupData(new JSONObject("{\"title\":\"相关\",\"list\":[{\"id\":1},{\"id\":2}]}"), type), "", 1001, 0);
            ViewGroup items = group.findViewById(R.id.container);
            assertEquals(gap, ((ViewGroup.MarginLayoutParams) items.getChildAt(0).getLayoutParams()).bottomMargin);
            assertEquals(0, ((ViewGroup.MarginLayoutParams) items.getChildAt(1).getLayoutParams()).bottomMargin);
        }
    }

    @Test
    public void aHotelOpenedForAnOrderGivesBackTheRoomBooked() throws Exception {
        AppRunner runner = new AppRunner();
        // The order's page opens the hotel as ProductChildView does: for a result, with the stay and the order's params.
        Activity order = Robolectric.buildActivity(Activity.class).setup().get();
        long start = 1719792000000L, end = start + 2 * 24 * 3600 * 1000L;
        PoiDetailActivity.start(order, 1018, 3, start, end, "{\"key\":\"\",\"productId\":\"5002\"}", 1);
        final PoiDetailActivity poi = (PoiDetailActivity) runner.open(shadowOf(order).getNextStartedActivityForResult().intent);
        assertTrue(runner.waitFor(() -> AppRunner.shows(poi, "¥2400"), 10000));
        // Each row: the room, its people/bed/breakfast, and its price over its 预订.
        View king = (View) AccountSteps.withText(poi, "豪华大床房\n2人/大床/含早").getParent();
        View twin = (View) AccountSteps.withText(poi, "豪华双床房\n2人/双床/含早").getParent();
        assertEquals(king, AccountSteps.withText(poi, "¥2300").getParent());
        assertEquals(twin, AccountSteps.withText(poi, "¥2400").getParent());

        // A finger draws the page up to its end, where the last room's 预订 rests above the floating 收藏, and presses it.
        View book = twin.findViewById(R.id.action), scroll = poi.findViewById(R.id.scroll_container);
        AppRunner.dragUp(scroll, ((ViewGroup) scroll).getChildAt(0).getHeight() - scroll.getHeight());
        assertTrue(AppRunner.drawnWithin(book, scroll));
        AppRunner.tap(book);
        assertTrue(runner.waitFor(() -> poi.isFinishing(), 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(poi).getResultCode());
        Intent result = shadowOf(poi).getResultIntent();
        assertEquals("豪华双床房", result.getStringExtra("param4"));
        assertEquals(2400, result.getIntExtra("param5", 0));
        JSONObject params = new JSONObject(result.getStringExtra("param1"));
        assertEquals("1018-2-" + end, params.getString("key"));
        assertEquals("5002", params.getString("productId"));
    }
}
