package com.ixrivel.travel.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.data.Poi;
import com.ixrivel.travel.search.SearchActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The POIs near where the phone is, nearest first, as a list or on the map page. */
@RunWith(RobolectricTestRunner.class)
public class NearPoiActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    /** Puts the phone, as the location stand-in reports it, by the gate of Senso-ji in Tokyo. */
    public static void standInTokyo() {
        System.setProperty("baidu.location.latitude", "35.7110");
        System.setProperty("baidu.location.longitude", "139.7963");
    }

    /** The stand-in's own place again, for the tests that follow. */
    public static void standBackHome() {
        System.clearProperty("baidu.location.latitude");
        System.clearProperty("baidu.location.longitude");
    }

    @After
    public void tearDown() {
        standBackHome();
    }

    @Test
    public void listsTheSeedPoisNearThePhone() {
        standInTokyo();
        AppRunner runner = new AppRunner();
        final NearPoiActivity near = (NearPoiActivity) runner.open(new Intent(AppRunner.app(), NearPoiActivity.class));
        // The screen starts the location itself and lists what is near once it arrives.
        assertTrue(AppRunner.visibleTexts(near).toString(),
                runner.waitFor(() -> AppRunner.visibleTexts(near).toString().contains("浅草寺"), 10000));
        // The place's grey English name reads on its card, white as its picture is named.
        TextView title = (TextView) AccountSteps.withText(near, "浅草寺 Senso-ji");
        assertTrue(AppRunner.contrast(AppRunner.colorAt(title, 4), AppRunner.ground(title)) >= 3);
        NearListFragment list = (NearListFragment) near.getFragmentManager().findFragmentById(R.id.container);
        List<String> names = new ArrayList<String>();
        for (Poi poi : list.getListData()) {
            names.add(poi.chineseName + " " + poi.distance);
        }
        assertEquals(names.toString(), "浅草寺 424m", names.get(0));
        assertTrue(names.toString(), names.get(1).startsWith("东京晴空塔") && !names.toString().contains("清水寺"));
    }

    /** The title bar's search entry shows its word, which reads on it; a finger on it opens the search. */
    @Test
    public void searchEntryShowsItsWord() {
        AppRunner runner = new AppRunner();
        NearPoiActivity near = (NearPoiActivity) runner.open(new Intent(AppRunner.app(), NearPoiActivity.class));
        TextView search = (TextView) AccountSteps.withText(near, "搜索");
        assertTrue(AppRunner.contrast(search.getCurrentTextColor(), AppRunner.ground(search)) >= 3);
        AppRunner.tap(search);
        assertTrue(runner.follow(5000) instanceof SearchActivity);
    }

    /** The nearby screen, the phone in Tokyo, switched by the title bar's list/map switch to its map. */
    private static NearPoiActivity inMapMode(AppRunner runner) {
        standInTokyo();
        final NearPoiActivity near = (NearPoiActivity) runner.open(new Intent(AppRunner.app(), NearPoiActivity.class));
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(near).toString().contains("浅草寺"), 10000));
        AppRunner.tap(near.findViewById(R.id.right_tag));
        runner.settle(300, 5000);
        return near;
    }

    /** In map mode the map stays when the location comes again, as another screen may ask for it. */
    @Test
    public void mapStaysWhenTheLocationComesAgain() {
        AppRunner runner = new AppRunner();
        NearPoiActivity near = inMapMode(runner);
        assertTrue(near.getFragmentManager().findFragmentById(R.id.container) instanceof NearMapFragment);

        App.startLocation();
        assertTrue(runner.waitFor(() -> !App.isObtainLocation(), 5000));
        runner.settle(300, 5000);
        assertTrue(near.getFragmentManager().findFragmentById(R.id.container) instanceof NearMapFragment);
    }

    /** The map mode's page, of the host the code names, is the server's: the places near the phone. */
    @Test
    public void mapShowsThePlacesNearThePhone() throws Exception {
        AppRunner runner = new AppRunner();
        NearPoiActivity near = inMapMode(runner);
        WebView web = (WebView) near.getFragmentManager().findFragmentById(R.id.container).getView();
        assertTrue(runner.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 5000));
        String page = AppRunner.pageText(web);
        assertTrue(page, page.startsWith("周边地点 周边地点 浅草寺 424m 东京晴空塔"));
    }
}
