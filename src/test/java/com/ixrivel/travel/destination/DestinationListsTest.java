/*
 * Opens the destination section's list screens against the shared test server and checks that the
 * expected names show up. The helper shows opens an intent in a fresh AppRunner and waits until
 * every given text is on screen. One test first writes a kept cities list into the cache and
 * checks that it does not leak into another country. Another test rebuilds TopicsActivity to check
 * that its title survives.
 */
package com.ixrivel.travel.destination;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.common.TopicListActivity;

import elmevan.system.db.Cache;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The cities of a country, its topics, its top experiences, a group's whole list. */
@RunWith(RobolectricTestRunner.class)
public class DestinationListsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    /**
     * Every expected text must be a substring of the joined visible texts at the same moment. The
     * condition returns false at the first missing one, so with "东京" and "京都" the wait goes on
     * until both are present. With no texts it passes at once.
     */
    private static void shows(Intent intent, String... texts) {
        AppRunner runner = new AppRunner();
        final Activity activity = runner.open(intent);
        // The failure message is computed before waitFor runs, so a failing assert reports the
        // texts seen right after open, not those at the end of the wait.
        assertTrue(AppRunner.visibleTexts(activity).toString(), runner.waitFor(() -> {
            String shown = AppRunner.visibleTexts(activity).toString();
            for (String text : texts) {
                if (!shown.contains(text)) {
                    return false;
                }
            }
            return true;
        }, 10000));
    }

    @Test
    public void citiesOfACountry() {
        shows(new Intent(AppRunner.app(), CitiesActivity.class).putExtra("id", 1), "东京", "京都");
    }

    /** A cities list kept on the phone for one country is not shown for another. */
    @Test
    public void citiesOfACountryAreNotAnotherCountrysKeptList() {
        // The runner is built and thrown away; shows makes its own.
        new AppRunner();
        // The kept row's id comes from "citys" and App.SELF with no country in it. It holds one
        // page (nextPage -1) listing 东京 alone. Country 2's screen must still show 曼谷 and 清迈, so it
        // must not take this row as its own list.
        Cache.insert(new Cache(Cache.getCacheId("citys", App.SELF),
                "{\"nextPage\":-1,\"list\":[{\"id\":101,\"name\":\"东京\",\"hotPoi\":[]}]}", System.currentTimeMillis()), App.DB);
        shows(new Intent(AppRunner.app(), CitiesActivity.class).putExtra("id", 2), "曼谷", "清迈");
    }

    @Test
    public void topicsOfACity() {
        shows(new Intent(AppRunner.app(), com.ixrivel.travel.destination.topics.TopicsActivity.class)
                .putExtra("country_id", 1).putExtra("city_id", 101).putExtra("title", "东京"), "东京必去的十个地方");
    }

    @Test
    public void topicsOfACityKeepTheirTitleWhenThePhoneTurns() {
        Intent intent = new Intent(AppRunner.app(), com.ixrivel.travel.destination.topics.TopicsActivity.class)
                .putExtra("country_id", 1).putExtra("city_id", 101).putExtra("title", "东京");
        // setup() drives the activity through creation to resumed directly, outside
        // AppRunner.open, so the controller can rebuild it afterwards.
        ActivityController<com.ixrivel.travel.destination.topics.TopicsActivity> controller =
                Robolectric.buildActivity(com.ixrivel.travel.destination.topics.TopicsActivity.class, intent).setup();
        new AppRunner().awaitRequests(10000);
        // recreate() tears the activity down and builds it again as a turn of the phone does, and
        // get() returns the new instance, whose title view must still read the "title" extra.
        Activity turned = controller.recreate().get();
        assertTrue("东京".contentEquals(((TextView) turned.findViewById(R.id.title)).getText()));
        // The controller's activity is paused, stopped and destroyed before the test ends.
        controller.pause().stop().destroy();
    }

    @Test
    public void topExperiencesOfACountry() {
        shows(new Intent(AppRunner.app(), TopxActivity.class).putExtra("country_id", 1), "浅草寺");
    }

    @Test
    public void journeysOfACountry() {
        // param1 carries the string "countryId" next to id 1 and type "line". The "title" extra
        // "推荐行程" is itself one of the texts that must appear.
        shows(new Intent(AppRunner.app(), TopicListActivity.class).putExtra("id", 1).putExtra("param1", "countryId")
                .putExtra("type", "line").putExtra("title", "推荐行程"), "推荐行程", "东京京都大阪7日经典行程");
    }
}
