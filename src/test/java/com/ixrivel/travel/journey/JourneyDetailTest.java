package com.ixrivel.travel.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.data.condition.ObtainCommonParamsTask;
import com.ixrivel.travel.journey.detail.dmap.JourneyDetailMapActivity;
import com.ixrivel.travel.journey.detail.dmap.PoiBean;
import com.ixrivel.travel.journey.detail.model.JourneyLine;
import com.ixrivel.travel.journey.detail.widget.JourneyGuideListView;
import com.ixrivel.travel.journey.detail.setting.JourneyDetailSettingActivity;
import com.ixrivel.travel.journey.edit.EditJourneyActivity;
import com.ixrivel.travel.map.JourneyMapActivity;
import com.ixrivel.travel.map.JourneyMapNavigationView;
import com.ixrivel.travel.poi.detail.PoiDetailActivity;
import com.ixrivel.travel.server.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.RobolectricTestRunner;

/**
 * A journey opens with its days, cities and POIs, and its map shows each day's POIs;
 * the newer journey page lists each day's POIs, and its settings name the member's departure city.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneyDetailTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @Test
    public void aSeedJourneyOpensWithItsDaysAndMap() {
        AppRunner runner = new AppRunner();
        Intent intent = new Intent(AppRunner.app(), JourneyDetailActivity.class).putExtra("id", "4001").putExtra("type", 0);
        final Activity detail = runner.open(intent);
        assertTrue(AppRunner.visibleTexts(detail).toString(),
                runner.waitFor(() -> AppRunner.visibleTexts(detail).contains("东京京都大阪7日经典行程"), 10000));
        String texts = AppRunner.visibleTexts(detail).toString();
        assertTrue(texts, texts.contains("7天6晚，6个地点") && texts.contains("东京 - 京都 - 大阪"));
        // The 3 个城市 tile's grey words read on it, white as its picture is named.
        TextView cities = (TextView) AccountSteps.withText(detail, "3 个城市");
        assertTrue(AppRunner.contrast(cities.getCurrentTextColor(), AppRunner.ground(cities)) >= 3);

        detail.findViewById(R.id.look).performClick();
        final Activity map = runner.follow(5000);
        assertTrue(map instanceof JourneyMapActivity);
        assertTrue(AppRunner.visibleTexts(map).toString(),
                runner.waitFor(() -> AppRunner.visibleTexts(map).toString().contains("浅草寺"), 10000));

        // the day's panel in place, a finger on its first place opens that place's panel, whole on the screen
        // down to the intro under 门票 and 开放时间
        View screen = map.getWindow().getDecorView();
        View days = JourneyEditTest.find(screen, JourneyMapNavigationView.class).get(0);
        assertTrue(runner.drawnUntil(screen, () -> days.getAnimation() == null || days.getAnimation().hasEnded()));
        AppRunner.tap(AccountSteps.withText(map, "浅草寺"));
        String intro = "东京最古老的寺院，雷门的大灯笼是东京的象征。";
        View pager = JourneyEditTest.find(screen, ViewPager.class).get(0);
        assertTrue(runner.drawnUntil(screen, () -> AppRunner.shows(map, intro) && (pager.getAnimation() == null || pager.getAnimation().hasEnded())));
        View shown = AccountSteps.withText(map, intro);
        Rect drawn = new Rect();
        assertTrue(shown.getGlobalVisibleRect(drawn) && drawn.height() == shown.getHeight());
    }

    @Test
    public void theNewerJourneyPageScrollsToTheDaysPois() {
        AppRunner runner = new AppRunner();
        final Activity page = runner.open(new Intent(AppRunner.app(), com.ixrivel.travel.journey.detail.JourneyDetailActivity.class)
                .putExtra("id", "4001"));
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(page).contains("东京京都大阪7日经典行程"), 10000));
        ListView list = (ListView) page.findViewById(R.id.list);
        // Down the list as a finger would move it, a row at a time, to the first day's POIs.
        for (int row = 0; row < list.getCount() && !AppRunner.shows(page, "Senso-ji"); row++) {
            list.setSelection(row);
            AppRunner.step();
        }
        assertTrue(AppRunner.visibleTexts(page).toString(), AppRunner.shows(page, "浅草寺", "Senso-ji"));
    }

    /** In the newer page's list of days, a day with no cities yet still reads as its day. */
    @Test
    public void aDayWithoutCitiesStillNamesItsDayInTheDaysList() {
        JourneyGuideListView days = new JourneyGuideListView(AppRunner.app());
        JourneyLine day = new JourneyLine(2);
        day.id = 7;
        days.update(new JourneyLine[] {day}, false);
        ListView list = (ListView) days.findViewById(R.id.list);
        // the header, the cover and guide rows, then the day
        TextView row = (TextView) list.getAdapter().getView(3, null, list);
        assertEquals("第2天", row.getText().toString());
    }

    @Test
    public void theNewPageOpensItsMapAndItsOwnerTheSettings() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.register(runner, server, "旅人" + System.nanoTime() % 10000, "secret88");
        // The cities the splash caches (ObtainCommonParamsTask): the save screen offers them as departure cities.
        new ObtainCommonParamsTask().start();
        assertTrue(runner.waitFor(() -> DefaultItemData.getCache("cond_fromcity") != null, 10000));
        Activity editor = runner.open(new Intent(AppRunner.app(), EditJourneyActivity.class).putExtra("id", "4001"));
        assertTrue(runner.waitFor(() -> editor.findViewById(R.id.bottom_bar).getVisibility() == View.VISIBLE, 10000));
        editor.findViewById(R.id.ok).performClick();
        Activity save = runner.follow(5000);
        ((TextView) save.findViewById(R.id.input1)).setText("我的日本行");
        save.findViewById(R.id.input2).performClick();
        AccountSteps.withText(runner.follow(5000), "上海").performClick();
        runner.dropFinished();
        save.findViewById(R.id.ok).performClick();
        final Activity mine = runner.follow(10000);
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(mine).contains("我的日本行"), 10000));
        JourneyEditTest.clickRow(mine, "我的日本行");
        String id = runner.follow(5000).getIntent().getStringExtra("id");

        // the new page: its map shows the first day's POIs
        final Activity page = runner.open(new Intent(AppRunner.app(), com.ixrivel.travel.journey.detail.JourneyDetailActivity.class).putExtra("id", id));
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(page).contains("我的日本行"), 10000));
        page.findViewById(R.id.map).performClick();
        final Activity map = runner.follow(5000);
        assertTrue(map instanceof JourneyDetailMapActivity);
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(map).toString().contains("浅草寺"), 10000));
        // the map fills the screen above the strip of cards
        runner.settle(300, 3000);
        assertTrue(map.findViewById(R.id.map).getHeight() > map.findViewById(R.id.list).getHeight());
        map.findViewById(R.id.back).performClick();
        runner.dropFinished();

        // its owner opens the settings from the header, and from them the editor of this journey
        page.findViewById(R.id.count).performClick();
        Activity settings = runner.follow(5000);
        assertTrue(settings instanceof JourneyDetailSettingActivity);
        assertTrue(AppRunner.visibleTexts(settings).contains("我的日本行"));
        // the departure city by its name; no return city was set
        assertEquals("上海", ((TextView) settings.findViewById(R.id.depart)).getText().toString());
        assertEquals("", ((TextView) settings.findViewById(R.id.end)).getText().toString());
        settings.findViewById(R.id.edit).performClick();
        Activity again = runner.follow(5000);
        assertTrue(again instanceof EditJourneyActivity);

        // saved under a new title, it is the same journey renamed
        final Activity list = JourneyEditTest.saveAs(runner, again, "我的东京行");
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(list).contains("我的东京行"), 10000));
        assertFalse(AppRunner.visibleTexts(list).contains("我的日本行"));
    }

    /**
     * A finger on a marker where the map shows it, on its icon, which stands on its place. The
     * screen is drawn as the phone draws its frames (the map moves only then) until the map has
     * zoomed to the day's POIs and come to rest.
     */
    private static void tapMarker(AppRunner runner, MapView map, Marker marker) {
        View screen = map.getRootView();
        assertTrue(runner.drawnUntil(screen, () -> map.getZoomLevel() > 0 && map.getScroller().isFinished()));
        Point place = map.getProjection().toPixels(marker.getPosition(), null);
        Rect shown = map.getProjection().getIntrinsicScreenRect();
        int[] at = new int[2];
        map.getLocationInWindow(at);
        AppRunner.tapAt(screen, at[0] + place.x - shown.left, at[1] + place.y - shown.top - 8);
    }

    @Test
    public void aMarkerShowsItsPoiWhoseWindowOpensIt() {
        AppRunner runner = new AppRunner();
        final Activity page = runner.open(new Intent(AppRunner.app(), JourneyDetailMapActivity.class).putExtra("id", "4001"));
        final MapView map = (MapView) page.findViewById(R.id.map);
        // the day's route and markers, the marker drawn on top of the others last
        assertTrue(runner.waitFor(() -> !map.getOverlays().isEmpty(), 10000));
        Marker marker = (Marker) map.getOverlays().get(map.getOverlays().size() - 1);
        PoiBean poi = (PoiBean) marker.getRelatedObject();
        tapMarker(runner, map, marker);
        final ViewGroup window = (ViewGroup) page.findViewById(R.id.container);
        assertTrue(runner.waitFor(() -> window.getVisibility() == View.VISIBLE, 3000));
        assertEquals(poi.getCnName(), ((TextView) window.findViewById(R.id.text_poi_name)).getText().toString());

        AppRunner.tap(window.getChildAt(0));
        Activity opened = runner.follow(5000);
        assertTrue(opened instanceof PoiDetailActivity);
        assertEquals(poi.getId(), opened.getIntent().getIntExtra("id", 0));
    }
}
