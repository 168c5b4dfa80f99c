/*
 * Robolectric tests of the custom-request form, driven as a newly registered member with a located
 * phone. @Before registers the member, caches the deal filters, waits for a location, opens the
 * mall tab and follows "定制" to the form, leaving it in the form field. Tests then pick
 * destination, budget or days through picker activities and submit. They check what the form and
 * MyCustomActivity show, and ask the server directly through customs() how many custom requests it
 * holds. The server is started once and shared, so member names are varied per run.
 */
package com.ixrivel.tehui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.filter.SingleSelectorActivity;
import com.ixrivel.tehui.DealSteps;
import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.account.center.MyTehuiActivity;
import com.ixrivel.travel.data.condition.ObtainCommonParamsTask;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.server.BackendServer;

import elmevan.system.BaseFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A custom request is made from the mall, listed under my customs, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class MakeCustomFragmentTest {

    private static BackendServer server;
    private AppRunner runner;
    private Activity form;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    /** A member opens the custom form from the mall tab's title bar. */
    @Before
    public void openTheFormFromTheMall() {
        runner = new AppRunner();
        // Clearing SELF signs out any member left by an earlier test, so register makes the member
        // this test uses.
        App.SELF = null;
        // nanoTime modulo 10000 gives a suffix from 0 to 9999, so names on the shared server
        // rarely clash between tests.
        AccountSteps.register(runner, server, "定制" + System.nanoTime() % 10000, "custom88");
        DealSteps.loadFilters(runner);
        // The phone has located itself (Beijing), the form's default departure city; App.init starts
        // the location where the permission is granted at install.
        App.startLocation();
        // The form takes its default departure from this location, so it must exist before
        // MainActivity opens.
        assertTrue(runner.waitFor(() -> App.getLocation() != null, 10000));
        MainActivity main = (MainActivity) runner.open(new Intent(AppRunner.app(), MainActivity.class));
        main.findViewById(R.id.mall).performClick();
        runner.settle(500, 10000);
        AccountSteps.withText(main, "定制").performClick();
        form = runner.follow(5000);
        // runner.path is the message, so a wrong screen shows the route the taps took.
        assertTrue(runner.path.toString(), form instanceof FragmentWrapperActivity);
    }

    /** The destination picker: Thailand, then its city Bangkok. */
    private void pickBangkok() {
        form.findViewById(R.id.container_destination).performClick();
        Activity picker = runner.follow(5000);
        AccountSteps.withText(picker, "泰国").performClick();
        // The step lets the picker fill Thailand's city list before "曼谷" is looked up.
        AppRunner.step();
        AccountSteps.withText(picker, "曼谷").performClick();
        runner.dropFinished();
    }

    @Test
    public void customIsMadeListedAndDeleted() throws Exception {
        pickBangkok();
        AccountSteps.withText(form, "曼谷");

        form.findViewById(R.id.custom).performClick();
        // A longer wait than the pickers get, since the submit goes through the server before
        // MyCustomActivity opens.
        Activity mine = runner.follow(10000);
        assertTrue(runner.path.toString(), mine instanceof MyCustomActivity);
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(mine).contains("曼谷芭提雅6日游 全程四星"), 10000));
        // The member was registered fresh in @Before, so exactly one stored custom means this
        // submit made it.
        assertEquals(1, customs().length());

        // My customs lists it; its delete button, confirmed, removes it.
        Activity list = runner.open(new Intent(AppRunner.app(), MyTehuiActivity.class));
        // Built from the destination string, a full-width colon and the city, the text a row of my
        // customs shows for this custom.
        String row = list.getString(R.string.destination) + "：曼谷";
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(list).contains(row), 10000));
        list.findViewById(R.id.delete).performClick();
        // The delete only goes through once the latest dialog's ok is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(runner.waitFor(() -> !AppRunner.visibleTexts(list).contains(row), 10000));
        assertEquals(0, customs().length());
    }

    @Test
    public void signedOutSubmitLeavesNoLoadingOnTheForm() {
        pickBangkok();
        // Signed out meanwhile: the submit asks for a sign-in, and the form is not left loading.
        App.SELF = null;
        form.findViewById(R.id.custom).performClick();
        runner.settle(300, 2000);
        // The form's fragment sits in R.id.container; a loading indicator still shown there would
        // mean the sign-in prompt left it stuck.
        assertFalse(((BaseFragment) form.getFragmentManager().findFragmentById(R.id.container)).isShownLoading());
    }

    @Test
    public void formWithoutDestinationOrBudgetIsRefused() throws Exception {
        // Nothing has been chosen, so the submit must show the none-option toast, keep the form
        // open and store nothing.
        form.findViewById(R.id.custom).performClick();
        runner.settle(300, 2000);
        assertEquals(form.getString(R.string.err_custom_none_option_tip), AccountSteps.lastToast());
        assertTrue(!form.isFinishing());
        assertEquals(0, customs().length());
    }

    @Test
    public void daysBudgetNumberAndCompanionsOpenTheirChoicesAfterTheStart() {
        // The app started as a phone starts it: the splash loads the base data, the form's choices too.
        MainActivity main = (MainActivity) runner.startToHome();
        main.findViewById(R.id.mall).performClick();
        runner.settle(500, 10000);
        AccountSteps.withText(main, "定制").performClick();
        final Activity started = runner.follow(5000);
        int[] rows = {R.id.container_travel_days, R.id.container_budget, R.id.container_travel_number, R.id.container_travel_with};
        String[] choices = {"4-6天", "3000-6000元", "第一次去", "情侣"};
        for (int i = 0; i < rows.length; i++) {
            final int row = rows[i];
            // A one-element array, because the lambda below can only assign through an effectively
            // final reference.
            Activity[] picker = new Activity[1];
            // Each poll taps the row again and waits briefly for a picker, since the row may open
            // nothing until its options have loaded.
            assertTrue(choices[i], runner.waitFor(() -> {
                started.findViewById(row).performClick();
                return (picker[0] = runner.follow(500)) != null;
            }, 10000));
            assertTrue(picker[0] instanceof SingleSelectorActivity);
            AccountSteps.withText(picker[0], choices[i]).performClick();
            runner.dropFinished();
            // The chosen value must read on the form once the picker has closed.
            assertTrue(choices[i], AppRunner.visibleTexts(started).contains(choices[i]));
        }
    }

    @Test
    public void budgetAndDaysOnlyRequestsTabIsLabelledWithItsBudget() {
        // The option lists the splash loads (ObtainCommonParamsTask).
        new ObtainCommonParamsTask().start();
        // Waits for "cond_price" so the budget and days pickers have options before they are
        // tapped.
        assertTrue(runner.waitFor(() -> DefaultItemData.getCache("cond_price") != null, 10000));
        int[] rows = {R.id.container_budget, R.id.container_travel_days};
        String[] choices = {"3000-6000元", "4-6天"};
        for (int i = 0; i < rows.length; i++) {
            form.findViewById(rows[i]).performClick();
            Activity picker = runner.follow(5000);
            AccountSteps.withText(picker, choices[i]).performClick();
            runner.dropFinished();
        }
        form.findViewById(R.id.custom).performClick();
        Activity mine = runner.follow(10000);
        assertTrue(runner.path.toString(), mine instanceof MyCustomActivity);
        ViewGroup tabs = (ViewGroup) mine.findViewById(R.id.tab_container);
        assertTrue(runner.waitFor(() -> tabs.getChildCount() > 0, 10000));
        // With only budget and days chosen, the first tab is labelled with the budget.
        assertEquals("3000-6000元", ((TextView) tabs.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    /** The member's custom requests, as the server holds them (getMyTehui, as MyTehuiActivity asks). */
    private static org.json.JSONArray customs() throws Exception {
        // A synchronous call with the current member's token; the reply body is parsed as JSON and
        // its "data" array returned, so SELF must be signed in when this is called.
        return new JSONObject(App.http.newCall(HTTP.getMyTehui(App.SELF.getToken()).request).execute()
                .body().string()).getJSONArray("data");
    }
}
