/*
 * Robolectric tests of the two search screens against the test server, started once per class.
 * Each test types a keyword into R.id.input and submits it: by the editor's search action on
 * FullSearchActivity, or by the search button on SearchActivity. It then polls the visible texts
 * until the results or the empty state appear. The journeys helper opens the full search on its
 * second tab and searches 东京, for the tests that go on from there. One test recreates the activity
 * through a Robolectric controller to check which fragment stays shown.
 */
package com.ixrivel.travel.destination;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.index.search.FullSearchActivity;
import com.ixrivel.travel.index.search.SearchTabsFragment;
import com.ixrivel.travel.search.SearchActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The keyword search and the full search find a city by its name, and show when
 * nothing matches; the full search's journeys count their cities and places.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void findsTheCityAndSaysWhenNothingMatches() {
        AppRunner runner = new AppRunner();
        final FullSearchActivity search = (FullSearchActivity) runner.open(new Intent(AppRunner.app(), FullSearchActivity.class));
        // The hot countries come first.
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(search).contains("日本"), 10000));

        EditText input = (EditText) search.findViewById(R.id.input);
        input.setText("京都");
        // The editor's search action submits the keyword as the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The result rows, besides the search box, name the city.
        assertTrue(AppRunner.visibleTexts(search).toString(), runner.waitFor(
                () -> AppRunner.visibleTexts(search).stream().filter(t -> t.contains("京都")).count() > 1, 10000));

        // A keyword with no match must bring up the message that quotes it back.
        input.setText("xyzzy");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppRunner.visibleTexts(search).toString(),
                runner.waitFor(() -> AppRunner.visibleTexts(search).toString().contains("没有找到与“xyzzy”相关的目的地"), 10000));
    }

    @Test
    public void journeysTabCountsTheCitiesAndPlaces() {
        AppRunner runner = new AppRunner();
        final FullSearchActivity search = journeysSearchedForTokyo(runner);
        // The row's title and both counts must be shown; on failure, the message lists what was on
        // screen.
        boolean shown = runner.waitFor(() -> AppRunner.shows(search, "东京京都大阪7日经典行程", "3个城市", "6个地点"), 10000);
        assertTrue(AppRunner.visibleTexts(search).toString(), shown);
        // The tip stands beside the picture, in the row's height, where it can be read.
        runner.settle(300, 3000);
        // The tip is a single view whose text joins both counts with three spaces. A height above
        // 0 after settling shows that it was laid out.
        View tip = AccountSteps.withText(search, "3个城市   6个地点");
        assertTrue("tip height " + tip.getHeight(), tip.getHeight() > 0);
    }

    /** The search opened on its journeys tab, as FullSearchActivity.start(activity, SearchTabsFragment.TAB_JOURNEY) opens it, and 东京 searched. */
    private static FullSearchActivity journeysSearchedForTokyo(AppRunner runner) {
        // Index 1 opens the journeys tab. Waiting for 日本 first means the recommendations have
        // loaded before 东京 is searched.
        final FullSearchActivity search = (FullSearchActivity) runner.open(new Intent(AppRunner.app(), FullSearchActivity.class)
                .putExtra("index", 1));
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(search).contains("日本"), 10000));
        EditText input = (EditText) search.findViewById(R.id.input);
        input.setText("东京");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    /** A second keyword reaches the tabs seen under the first: back on the journeys, they are the second's. */
    @Test
    public void aSecondKeywordReachesTheTabsAlreadySeen() {
        AppRunner runner = new AppRunner();
        final FullSearchActivity search = journeysSearchedForTokyo(runner);
        EditText input = (EditText) search.findViewById(R.id.input);
        assertTrue(runner.waitFor(() -> AppRunner.shows(search, "东京京都大阪7日经典行程"), 10000));

        // the destinations tab, searched under 东京 as it is opened
        AppRunner.tap(AccountSteps.withText(search, "目的地"));
        // Opening 目的地 after the 东京 search shows 日本/东京. Then 曼谷 is searched on this tab, and on
        // going back to 行程 the Bangkok journey must show with the Tokyo one gone.
        assertTrue(runner.waitFor(() -> AppRunner.shows(search, "日本/东京"), 10000));
        input.setText("曼谷");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(runner.waitFor(() -> AppRunner.shows(search, "泰国/曼谷"), 10000));
        AppRunner.tap(AccountSteps.withText(search, "行程"));
        assertTrue(AppRunner.visibleTexts(search).toString(), runner.waitFor(
                () -> AppRunner.shows(search, "曼谷清迈8日慢游") && !AppRunner.shows(search, "东京京都大阪7日经典行程"), 10000));
    }

    /** Turned after a search, the screen shows the results alone, and back still goes to the recommendations. */
    @Test
    public void turnedAfterASearchTheResultsStandAlone() {
        AppRunner runner = new AppRunner();
        // Built through a controller rather than the runner, so that recreate can rebuild it as a
        // rotation does. setup brings it up to the resumed state.
        ActivityController<FullSearchActivity> controller = Robolectric.buildActivity(FullSearchActivity.class,
                new Intent(AppRunner.app(), FullSearchActivity.class)).setup();
        final FullSearchActivity search = controller.get();
        EditText input = (EditText) search.findViewById(R.id.input);
        input.setText("京都");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // More than one text must contain 京都, since the search box holds it too.
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(search).stream().filter(t -> t.contains("京都")).count() > 1, 10000));

        FullSearchActivity turned = controller.recreate().get();
        List<Fragment> shown = new ArrayList<Fragment>();
        // Only visible fragments are counted, and exactly one must remain: the SearchTabsFragment.
        for (Fragment fragment : turned.getFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                shown.add(fragment);
            }
        }
        assertTrue(shown.toString(), shown.size() == 1 && shown.get(0) instanceof SearchTabsFragment);
        // Back must leave the screen open rather than finish it.
        turned.onBackPressed();
        assertFalse(turned.isFinishing());
        // The controller's activity is torn down by hand, since it was not opened through the
        // runner.
        controller.pause().stop().destroy();
    }

    @Test
    public void keywordSearchFindsTheCity() {
        AppRunner runner = new AppRunner();
        final SearchActivity search = (SearchActivity) runner.open(new Intent(AppRunner.app(), SearchActivity.class));
        EditText input = (EditText) search.findViewById(R.id.input);
        input.setText("京都");
        // This screen submits through its search button rather than the editor action.
        search.findViewById(R.id.search).performClick();
        assertTrue(AppRunner.visibleTexts(search).toString(), runner.waitFor(
                () -> AppRunner.visibleTexts(search).stream().filter(t -> t.contains("京都")).count() > 1, 10000));

        input.setText("xyzzy");
        search.findViewById(R.id.search).performClick();
        // When nothing matches, this screen shows its R.id.empty view instead of a message text.
        assertTrue(runner.waitFor(() -> search.findViewById(R.id.empty).isShown(), 10000));
    }
}
