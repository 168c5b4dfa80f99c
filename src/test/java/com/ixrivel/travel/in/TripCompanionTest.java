package com.ixrivel.travel.in;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.journey.JourneyDetailActivity;
import com.ixrivel.travel.pre.PreTravelFragment;
import com.ixrivel.travel.server.BackendServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Before a trip the companion lists the member's trips ahead and what to read and book
 * for the first one's country; during a trip it shows today's city and the day's POIs, and steps
 * to the next day.
 */
@RunWith(RobolectricTestRunner.class)
public class TripCompanionTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @Test
    public void theTripsAheadAndTheDayOfToday() throws Exception {
        AppRunner runner = new AppRunner();
        AccountSteps.register(runner, server, "旅伴" + System.nanoTime() % 10000, "trip2016");
        // a trip that started yesterday (Tokyo, Kyoto, Osaka) and one in ten days (Paris)
        long now = System.currentTimeMillis() / 1000;
        saveTrip("京阪三日", now - 86400, "[{\"pois\":[1001,1002]},{\"pois\":[1005]},{\"pois\":[1007]}]");
        saveTrip("巴黎一日", now + 10 * 86400, "[{\"pois\":[3001]}]");

        Activity pre = open(runner, PreTravelFragment.class);
        assertTrue(runner.waitFor(() -> AppRunner.shows(pre, "京阪三日", "巴黎一日", "日本精选推荐", "东京必去的十个地方"), 10000));
        // a finger on the first trip's card opens that trip, once the screen has been drawn as the
        // phone draws its frames, till the cards have come to rest (250 ms)
        View screen = pre.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 8; i++) {
            AppRunner.step();
            screen.draw(new Canvas(frame));
        }
        AppRunner.tap(AccountSteps.withText(pre, "京阪三日"));
        assertTrue(runner.follow(5000) instanceof JourneyDetailActivity);

        // the phone has located itself: today is day 2, in Kyoto
        App.startLocation();
        assertTrue(runner.waitFor(() -> App.getLocation() != null, 10000));
        Activity in = open(runner, InTravelFragment.class);
        assertTrue(runner.waitFor(() -> AppRunner.shows(in, "欢迎来到京都"), 10000));
        // scrolled to the day's panel (again if the list was rebuilt meanwhile)
        ListView list = (ListView) in.findViewById(R.id.list);
        assertTrue(runner.waitFor(() -> {
            list.setSelection(1);
            return AppRunner.shows(in, "第2天", "清水寺");
        }, 10000));
        in.findViewById(R.id.next).performClick();
        assertTrue(runner.waitFor(() -> AppRunner.shows(in, "第3天", "大阪城"), 10000));
    }

    @Test
    public void theDayShownOutlivesLeavingAndTurningTheScreen() throws Exception {
        AppRunner runner = new AppRunner();
        AccountSteps.register(runner, server, "旅伴" + System.nanoTime() % 10000, "trip2016");
        saveTrip("京阪三日", System.currentTimeMillis() / 1000 - 86400, "[{\"pois\":[1001,1002]},{\"pois\":[1005]},{\"pois\":[1007]}]");
        App.startLocation();
        assertTrue(runner.waitFor(() -> App.getLocation() != null, 10000));
        ActivityController<FragmentWrapperActivity> screen = Robolectric.buildActivity(FragmentWrapperActivity.class,
                new Intent(AppRunner.app(), FragmentWrapperActivity.class).putExtra("fragment", InTravelFragment.class.getName())).setup();
        assertTrue(runner.waitFor(() -> AppRunner.shows(screen.get(), "欢迎来到京都"), 10000));
        InTravelFragment companion = (InTravelFragment) screen.get().getFragmentManager().findFragmentById(R.id.container);
        InTravel today = companion.getCurrentDayData();

        // the trip's entry sets the trip; day 3 is asked for, and the screen is left and come back
        // to before it takes the answer: it asks again where the phone is and shows today
        companion.setJourneyId(today.todayJourney.journeyId);
        screen.get().findViewById(R.id.next).performClick();
        for (int i = 0; i < 500 && App.http.getDispatcher().getRunningCallCount() > 0; i++) {
            Thread.sleep(10);
        }
        screen.pause().stop().restart().resume();
        assertTrue(runner.waitFor(() -> AppRunner.shows(screen.get(), "欢迎来到京都"), 10000));

        // the index's "today's trip" entry asks for day 1, and the phone is turned twice before
        // that day has come: the screen is rebuilt while it has no data for the day it shows
        companion.setConditionJourney(today.previousDayId, 1, "东京");
        screen.get().recreate();
        screen.get().recreate();
        assertTrue(runner.waitFor(() -> {
            ((ListView) screen.get().findViewById(R.id.list)).setSelection(1);
            return AppRunner.shows(screen.get(), "第1天", "浅草寺");
        }, 10000));
    }

    private static void saveTrip(String title, long departure, String days) throws Exception {
        String json = "{\"title\":\"" + title + "\",\"fromlineId\":\"4001\",\"departureTime\":" + departure + ",\"days\":" + days + "}";
        JSONObject answer = new JSONObject(App.http.newCall(HTTP.modifyJourney(App.SELF.getToken(), json, null).request)
                .execute().body().string());
        assertTrue(answer.toString(), answer.getInt("code") == 0);
    }

    private static Activity open(AppRunner runner, Class<?> fragment) {
        return runner.open(new Intent(AppRunner.app(), FragmentWrapperActivity.class).putExtra("fragment", fragment.getName()));
    }
}
