/*
 * Registers a fresh member, opens the checklist for country id 1, ticks two items of the first
 * group and submits. It then reopens the same intent and counts the selected items in the reloaded
 * data. Only those two titles may be selected, and there must be exactly two. Along the way it
 * checks that the submit button's colours read as off before any tick and change once items are
 * ticked.
 */
package com.ixrivel.travel.account.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.data.TravelListGroup;
import com.ixrivel.travel.server.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The travel checklist of a country keeps the items ticked. */
@RunWith(RobolectricTestRunner.class)
public class TravelListActivityTest {

    /**
     * Kept from startServer because AccountSteps.register takes the server as an argument.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @Test
    public void checklistKeepsItsTicks() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        // The nanoTime remainder gives a nickname suffix from 0 to 9999, e.g. 12345678 % 10000 =
        // 5678, so repeated runs rarely reuse a name.
        AccountSteps.register(runner, server, "清单控" + System.nanoTime() % 10000, "secret88");
        Intent japan = new Intent(AppRunner.app(), TravelListActivity.class).putExtra("id", 1);

        final TravelListActivity list = (TravelListActivity) runner.open(japan);
        // Country 1 is expected to load three groups, and the wait ends once the activity's data
        // holds them.
        assertTrue(runner.waitFor(() -> list.data.size() == 3, 10000));
        // Until an item is ticked, 提交 is off: its word reads, on a ground unlike that of the on button.
        Button submit = (Button) list.findViewById(R.id.submit);
        // Both colours are sampled before any tick, so they describe the off state for the
        // contrast check that follows.
        int offWord = submit.getCurrentTextColor(), off = AppRunner.ground(submit);
        // The user opens the group "证件" and ticks two of its items.
        list.list.expandGroup(0);
        // Group 0 is expanded and the test waits for 签证 to be visible, so the item rows exist
        // before their parents are clicked.
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(list).contains("签证"), 5000));
        ((View) AccountSteps.withText(list, "护照").getParent()).performClick();
        ((View) AccountSteps.withText(list, "签证").getParent()).performClick();
        // The off text must have a contrast of at least 3 on its ground, and the ground after
        // ticking must differ from the off ground by a contrast above 2.
        assertTrue(AppRunner.contrast(offWord, off) >= 3 && AppRunner.contrast(off, AppRunner.ground(submit)) > 2);
        submit.performClick();
        assertTrue(runner.waitFor(() -> list.getString(R.string.save_success).equals(AccountSteps.lastToast()), 10000));
        // Finished and dropped from the runner, so the checks below read a second, newly opened
        // instance instead of the one that was ticked.
        list.finish();
        runner.dropFinished();

        TravelListActivity again = (TravelListActivity) runner.open(japan);
        assertTrue(runner.waitFor(() -> again.data.size() == 3, 10000));
        // Counts the selected items across all groups, and each one counted must be one of the two
        // titles ticked above.
        int ticked = 0;
        for (TravelListGroup group : again.data) {
            for (TravelListGroup.Item item : group.getItems()) {
                if (item.isSelected()) {
                    ticked++;
                    assertTrue(item.getTitle(), "护照".equals(item.getTitle()) || "签证".equals(item.getTitle()));
                }
            }
        }
        assertEquals(2, ticked);
    }
}
