package com.ixrivel.travel.first.guide;

import static elmevan.system.PhoneInfoTest.setNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.widget.calendar.vertical.CalendarCellView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The preference guide shows on the first run and not on the next, and sets the home feed. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void guideShowsOnce() {
        AppRunner firstRun = new AppRunner();
        App.SELF = null;
        assertTrue(firstRun.startToHome() instanceof MainActivity);
        assertTrue(firstRun.path.toString(), firstRun.path.contains("GuideCollectActivity"));
        firstRun.finishAll();

        AppRunner nextRun = new AppRunner();
        assertTrue(nextRun.startToHome() instanceof MainActivity);
        assertFalse(nextRun.path.toString(), nextRun.path.contains("GuideCollectActivity"));
    }

    /** Opened without a network, the guide says so and is not left under its loading layer. */
    @Test
    public void openedOfflineTheGuideIsNotLeftCovered() {
        AppRunner runner = new AppRunner();
        ConnectivityManager connectivity = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        setNetwork(connectivity, null);
        try {
            GuideCollectActivity guide = (GuideCollectActivity) runner.open(new Intent(AppRunner.app(), GuideCollectActivity.class));
            runner.settle(500, 5000);
            assertFalse(guide.isShownLoading());
        } finally {
            setNetwork(connectivity, network);
        }
    }

    @Test
    public void chosenCountryAndCityShapeTheHomeFeed() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        Activity guide = openGuide(runner);
        chooseJapanAndTokyo(runner, guide);

        // The dates: a range of two days picked on the calendar comes back to the guide.
        guide.findViewById(R.id.container_step2).performClick();
        Activity calendar = runner.follow(5000);
        assertTrue(calendar instanceof SelectCalenderActivity);
        List<CalendarCellView> days = new ArrayList<CalendarCellView>();
        futureDays(calendar.getWindow().getDecorView(), days);
        days.get(1).performClick();
        days.get(12).performClick();
        assertTrue(guide == runner.dropFinished());
        String start = new SimpleDateFormat("MM月dd日", Locale.CHINA).format(days.get(1).getDate());
        TextView startView = (TextView) guide.findViewById(R.id.start);
        assertTrue(startView.getText().toString().contains(start));
        // 出发 above the date reads on the guide.
        assertTrue(AppRunner.contrast(AppRunner.colorAt(startView, 0), AppRunner.ground(startView)) >= 3);
        assertHomeShowsJapan(runner, guide);
    }

    /** A signed-in member's choice is kept as theirs: the home feed reads it under their id. */
    @Test
    public void aMembersChoiceShapesTheirHomeFeed() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "newbie@example.com", "hello123");
        Activity guide = openGuide(runner);
        chooseJapanAndTokyo(runner, guide);
        assertHomeShowsJapan(runner, guide);
    }

    /** As the cover stacks them: the main screen, with the guide on top. */
    private static Activity openGuide(AppRunner runner) {
        AppRunner.app().startActivities(new Intent[] {
                new Intent(AppRunner.app(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                new Intent(AppRunner.app(), GuideCollectActivity.class) });
        Activity guide = runner.follow(5000);
        runner.settle(500, 10000);
        return guide;
    }

    private static void chooseJapanAndTokyo(AppRunner runner, Activity guide) {
        guide.findViewById(R.id.container_step1).performClick();
        Activity destinations = runner.follow(5000);
        assertTrue(destinations instanceof DestinationSelectActivity);
        runner.settle(300, 5000);
        // Position 0 is "no destination"; 1 is the first country of the seed data, Japan.
        destinations.findViewById(R.id.gridview).findViewWithTag(1).performClick();

        Activity cities = runner.follow(5000);
        assertTrue(cities instanceof CitiesSelectActivity);
        List<String> texts = runner.settle(500, 10000);
        assertTrue(texts.toString(), texts.contains("东京"));
        ListView list = (ListView) cities.findViewById(R.id.list);
        // 建议游玩…, the description and 热门景点 read on the row's dimmed ground.
        TextView tag = (TextView) list.getChildAt(0).findViewById(R.id.tag), poi = (TextView) list.getChildAt(0).findViewById(R.id.poi);
        assertTrue(AppRunner.contrast(tag.getCurrentTextColor(), AppRunner.ground(tag)) >= 3
                && AppRunner.contrast(poi.getCurrentTextColor(), AppRunner.ground(poi)) >= 3);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRunner.step();
        // The chosen 东京's mark is told apart from the white one of 京都, not chosen, by brightness.
        assertTrue(AppRunner.contrast(mark(list.getChildAt(0)), mark(list.getChildAt(1))) >= 3);
        cities.findViewById(R.id.confirm).performClick();

        assertTrue(guide == runner.follow(5000));
        assertEquals("日本", ((TextView) guide.findViewById(R.id.txt_step1)).getText().toString());
    }

    /** Confirms the guide; the main screen beneath shows the feed of Japan and Tokyo. */
    private static void assertHomeShowsJapan(AppRunner runner, Activity guide) {
        guide.findViewById(R.id.confirm).performClick();
        final Activity main = runner.dropFinished();
        assertTrue(main instanceof MainActivity);
        assertTrue(AppRunner.visibleTexts(main).toString(),
                runner.waitFor(() -> AppRunner.visibleTexts(main).contains("日本"), 10000));
        List<String> texts = AppRunner.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("东京京都大阪7日经典行程"));
        assertFalse(texts.toString(), texts.contains("曼谷清迈8日慢游"));
        // The line is in Japan and takes in Tokyo: a whole match, in the app's own words.
        assertTrue(texts.toString(), texts.contains("规划师：规划师Lily\n匹配度100%"));
    }

    /** The colour of a city row's chosen/unchosen mark. */
    private static int mark(View row) {
        return AppRunner.colorOf(((ImageView) row.findViewById(R.id.selected_must)).getDrawable());
    }

    /** The calendar's day cells after now, in view order. */
    private static void futureDays(View view, List<CalendarCellView> days) {
        if (view instanceof CalendarCellView) {
            Date date = ((CalendarCellView) view).getDate();
            if (date != null && date.getTime() > System.currentTimeMillis()) {
                days.add((CalendarCellView) view);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                futureDays(((ViewGroup) view).getChildAt(i), days);
            }
        }
    }
}
