/*
 * Robolectric tests of FirstActivity, the daily cover opened from home, against the test server
 * kept in a static field by startServer. The screen's texts and clicks are checked against the
 * server's stored rows. likesOnServer counts a cover's like rows, text reads one field of a row,
 * and sharePanel finds the share panel in the view tree once it is shown.
 */
package com.ixrivel.travel.first;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.destination.DestinationActivity;
import com.ixrivel.travel.server.BackendServer;
import com.ixrivel.travel.widget.SharePanelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The daily cover shows the server's cover, can be favourited and shared, and opens its place. */
@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    /**
     * Set by startServer so that the tests and likesOnServer can read the server's covers and
     * likes rows.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @Test
    public void coverIsShownFavouritedAndShared() {
        AppRunner runner = new AppRunner();
        final FirstActivity first = (FirstActivity) runner.open(new Intent(AppRunner.app(), FirstActivity.class)
                .putExtra("type", FirstActivity.FROM_TYPE_HOME));
        final TextView name = (TextView) first.findViewById(R.id.name);
        // The name text fills once the cover has loaded, and the location must be filled as well.
        assertTrue(runner.waitFor(() -> name.getText().length() > 0, 10000));
        assertTrue(((TextView) first.findViewById(R.id.location)).getText().length() > 0);

        // The server counts the likes of this cover as the screen does, after each tap.
        String coverId = null;
        // The cover whose author equals the shown name gives coverId. If several covers match, the
        // last one wins; with no match, coverId stays null.
        for (JsonObject cover : server.getRows("covers")) {
            coverId = name.getText().toString().equals(text(cover, "author")) ? text(cover, "id") : coverId;
        }
        TextView favorite = (TextView) first.findViewById(R.id.favorite);
        // The count shown is parsed as a number. One click adds 1, both on screen and, once the
        // server has it, in the likes rows. A second click brings it back to count.
        int count = Integer.parseInt(favorite.getText().toString());
        favorite.performClick();
        assertEquals(String.valueOf(count + 1), favorite.getText().toString());
        assertTrue(runner.waitFor(likesOnServer(coverId, count + 1), 5000));
        favorite.performClick();
        assertEquals(String.valueOf(count), favorite.getText().toString());
        assertTrue(runner.waitFor(likesOnServer(coverId, count), 5000));

        // The marked cover is fetched from the server, then the share panel opens; a phone
        // without WeChat says so.
        first.findViewById(R.id.share).performClick();
        assertTrue(runner.waitFor(() -> sharePanel(first.getWindow().getDecorView()) != null, 10000));
        SharePanelView panel = sharePanel(first.getWindow().getDecorView());
        String location = ((TextView) first.findViewById(R.id.location)).getText().toString();
        // The WeChat session title must contain the shown location. With no WeChat on the test
        // phone, tapping it gives the toast 未安装微信客户端.
        assertTrue(panel.getController().getWeixinSessionData().title.contains(location));
        panel.getWeixinSessionView().performClick();
        assertEquals("未安装微信客户端", AccountSteps.lastToast());
    }

    /** A new phone's first cover is the seed's first, taken in 京都: its place opens the city's page. */
    @Test
    public void coversPlaceOpensItsCity() {
        AppRunner runner = new AppRunner();
        final FirstActivity first = (FirstActivity) runner.open(new Intent(AppRunner.app(), FirstActivity.class)
                .putExtra("type", FirstActivity.FROM_TYPE_HOME));
        final TextView location = (TextView) first.findViewById(R.id.location);
        // The seed's first cover is taken in 京都, so the location reads 京都. Clicking it opens
        // DestinationActivity with city_id 102.
        assertTrue(runner.waitFor(() -> "京都".contentEquals(location.getText()), 10000));
        location.performClick();
        Activity city = runner.follow(5000);
        assertTrue(city instanceof DestinationActivity);
        assertEquals(102, city.getIntent().getIntExtra("city_id", 0));
        assertTrue(runner.waitFor(() -> AppRunner.shows(city, "京都", "清水寺"), 10000));
    }

    /**
     * Counts the likes rows of type cover whose dataId equals coverId. The condition holds only
     * when that count equals count exactly.
     */
    private static AppRunner.Condition likesOnServer(final String coverId, final int count) {
        return () -> {
            int likes = 0;
            for (JsonObject like : server.getRows("likes")) {
                likes += "cover".equals(text(like, "type")) && coverId.equals(text(like, "dataId")) ? 1 : 0;
            }
            return likes == count;
        };
    }

    private static String text(JsonObject row, String key) {
        // Returns null for a missing key, which equals() on the other side treats as no match.
        return row.has(key) ? row.get(key).getAsString() : null;
    }

    /** The share panel on the screen, once shown; else null. */
    private static SharePanelView sharePanel(View view) {
        if (view instanceof SharePanelView) {
            // A hidden panel gives null without its children being searched. Otherwise the walk
            // returns the first shown panel it finds depth-first.
            return view.isShown() ? (SharePanelView) view : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SharePanelView panel = sharePanel(group.getChildAt(i));
                if (panel != null) {
                    return panel;
                }
            }
        }
        return null;
    }
}
