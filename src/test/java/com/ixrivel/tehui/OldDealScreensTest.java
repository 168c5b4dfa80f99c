/*
 * Robolectric tests that open the deal journey, deal home, start-time picker and product filter
 * screens against one server started for the whole class. They check the texts each screen shows,
 * where views sit and how strongly colours contrast. Each test makes its own AppRunner. Tests that
 * need the deal filters call DealSteps.loadFilters first, so the filter conditions are cached
 * before a screen opens. openDealHome is shared by the two tests that reach the deal home, and the
 * start-time test also needs the base data that startToHome brings.
 */
package com.ixrivel.tehui;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.filter.SpecialSelectorActivity;
import com.ixrivel.tehui.home.TehuiFragmentWrapperActivity;
import com.ixrivel.tehui.home.TehuiHomeFragment;
import com.ixrivel.tehui.journey.TehuiJourneyActivity;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.product.TravelProductsFilterActivity;

import java.util.List;

import elmevan.widget.TitleBar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The old version's deal journey, deal home and product filter screens open and load. */
@RunWith(RobolectricTestRunner.class)
public class OldDealScreensTest {

    /**
     * Runs once, before any test of the class, so every test's screens take their data from the
     * same server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void dealJourneyShowsItsLineAndSeatsLeft() {
        AppRunner runner = new AppRunner();
        // The journey is chosen by the "id" extra alone; the title and seats-left texts asserted
        // below are the ones served for that id.
        Activity journey = runner.open(new Intent(AppRunner.app(), TehuiJourneyActivity.class).putExtra("id", "5002"));
        // settle returns the texts it saw, and the list is the assertion message, so a failure
        // prints what the screen actually showed.
        List<String> texts = runner.settle(1000, 10000);
        assertTrue(texts.toString(), texts.contains("京都大阪6日跟团游 赏枫季") && texts.contains("仅剩3个座位"));
        // The hotel tabs lie side by side; the chosen tab's word and the hotel's lines read at 3:1.
        TextView first = (TextView) AccountSteps.withText(journey, "第1-2晚");
        TextView stars = (TextView) AccountSteps.withText(journey, "5星级");
        // getLeft of the second tab at or past getRight of the first means the tabs do not
        // overlap; both contrast checks need a ratio of at least 3.
        assertTrue(AccountSteps.withText(journey, "第3-5晚").getLeft() >= first.getRight()
                && AppRunner.contrast(first.getCurrentTextColor(), AppRunner.ground(first)) >= 3
                && AppRunner.contrast(AppRunner.colorAt(stars, 0), AppRunner.ground(stars)) >= 3);
        // 分享 in the title bar's menu opens the share panel over a layer that dims the page.
        AppRunner.tap(((TitleBar) journey.findViewById(R.id.title_bar)).getRightImageView());
        // The share label is looked up through the string resource rather than a literal, so it
        // matches whatever the menu shows.
        AppRunner.tap(AccountSteps.withText(journey, journey.getString(R.string.share)));
        View layer = journey.findViewById(R.id.layer);
        // Polled rather than checked once, because the share panel may appear only after the tap
        // has returned.
        assertTrue(runner.waitFor(() -> layer.isShown(), 5000));
        // A dimming layer must paint a ground that differs from its parent's; equal grounds would
        // mean nothing is dimmed.
        assertNotEquals(AppRunner.ground((View) layer.getParent()), AppRunner.ground(layer));
    }

    @Test
    public void dealHomeListsTheDeals() {
        AppRunner runner = new AppRunner();
        // Filters are cached before the home opens, so the list does not depend on the splash
        // having run.
        DealSteps.loadFilters(runner);
        openDealHome(runner);
        List<String> texts = runner.settle(1000, 10000);
        assertTrue(texts.toString(), texts.contains("东京5日自由行 含往返机票+酒店"));
    }

    /**
     * Hosts TehuiHomeFragment in the wrapper activity, with the fragment's class name and a bundle
     * holding state 0 and data "0". It returns the opened activity so callers can tap its views.
     */
    private static Activity openDealHome(AppRunner runner) {
        Bundle args = new Bundle();
        args.putInt("state", 0);
        args.putString("data", "0");
        return runner.open(new Intent(AppRunner.app(), TehuiFragmentWrapperActivity.class)
                .putExtra("fragment", TehuiHomeFragment.class.getName()).putExtra("bundle", args));
    }

    @Test
    public void startTimeFilterListsTheFestivalsAfterTheStart() {
        AppRunner runner = new AppRunner();
        // The deal filters are cached from an earlier start; this start's splash asks for the base data again.
        DealSteps.loadFilters(runner);
        runner.startToHome();
        // Waiting for the "cond_order" cache makes sure startToHome's base data has arrived before
        // the start-time picker is opened.
        assertTrue(runner.waitFor(() -> DefaultItemData.getCache("cond_order") != null, 10000));
        Activity home = openDealHome(runner);
        runner.settle(500, 10000);
        AppRunner.tap(home.findViewById(R.id.container_starttime));
        Activity picker = runner.follow(5000);
        // runner.path is the message, so a wrong screen shows the route the taps took.
        assertTrue(runner.path.toString(), picker instanceof SpecialSelectorActivity);
        assertTrue(AppRunner.visibleTexts(picker).toString(), AppRunner.shows(picker, "五一", "国庆", "春节"));
    }

    @Test
    public void productFilterListsTheCountrysProducts() {
        AppRunner runner = new AppRunner();
        // The same extras (id 2, index -1, title) are reused by the rotation test below, so both
        // open the same list.
        runner.open(new Intent(AppRunner.app(), TravelProductsFilterActivity.class)
                .putExtra("id", 2).putExtra("index", -1).putExtra("title", "泰国"));
        List<String> texts = runner.settle(1000, 10000);
        assertTrue(texts.toString(), texts.contains("清迈亲子5日自由行"));

        // a finger on 目的地, then on 泰国 and on 清迈: the list holds Chiang Mai's product alone
        Activity list = runner.current();
        AppRunner.tap(list.findViewById(R.id.container_destination));
        Activity picker = runner.follow(5000);
        AppRunner.tap(AccountSteps.withText(picker, "泰国"));
        AppRunner.tap(AccountSteps.withText(picker, "清迈"));
        // Called after the picker's last tap, before the list's texts are read again.
        runner.dropFinished();
        texts = runner.settle(1000, 10000);
        assertTrue(texts.toString(), texts.contains("清迈亲子5日自由行") && !texts.contains("曼谷芭提雅6日游 全程四星"));
    }

    /** Turned, the product filter still takes a choice: a finger on 目的地 opens the picker. */
    @Test
    public void productFilterStillChoosesAfterThePhoneIsTurned() {
        AppRunner runner = new AppRunner();
        // Built through a Robolectric controller instead of runner.open so that it can be
        // recreated as a turn would; setup drives it to resumed.
        final ActivityController<TravelProductsFilterActivity> page = Robolectric.buildActivity(TravelProductsFilterActivity.class,
                new Intent(AppRunner.app(), TravelProductsFilterActivity.class).putExtra("id", 2).putExtra("index", -1)
                        .putExtra("title", "泰国")).setup();
        assertTrue(runner.waitFor(() -> page.get().findViewById(R.id.container_destination).isEnabled(), 10000));
        // The turn happens only after the destination row is enabled and the pending requests are
        // done, so the rebuilt screen starts from loaded state.
        runner.awaitRequests(10000);
        // recreate destroys and rebuilds the activity; get returns the new instance, so the tap
        // reaches the rebuilt screen.
        Activity turned = page.recreate().get();
        AppRunner.tap(turned.findViewById(R.id.container_destination));
        // Exactly one activity started, the picker; none would mean the row lost its handler on
        // recreate.
        assertTrue(runner.awaitStarted(5000).size() == 1);
        page.pause().stop().destroy();
    }
}
