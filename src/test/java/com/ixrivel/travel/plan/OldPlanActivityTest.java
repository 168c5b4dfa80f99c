package com.ixrivel.travel.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.plantrip.PlanActivityTest;
import com.ixrivel.widget.calendar.vertical.CalendarPickerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The older trip planner takes a country's cities and the dates, then asks for the preferences.
 * (Its preferences request expects {"travelType":[...]}; the server answers the newer planner's groups.)
 */
@RunWith(RobolectricTestRunner.class)
public class OldPlanActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void theOlderPlannerTakesCitiesAndDates() {
        AppRunner runner = new AppRunner();
        final PlanActivity plan = (PlanActivity) runner.open(new Intent(AppRunner.app(), PlanActivity.class).putExtra("countryId", 1));

        // the cities of Japan: Kyoto added
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(plan).contains("京都"), 10000));
        View row = AccountSteps.withText(plan, "京都");
        while (row.findViewById(R.id.add) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.add).performClick();
        plan.btnAction.performClick();
        AppRunner.step();

        // the dates: the 10th to the 12th of next month
        PlanActivityTest.find(plan.getWindow().getDecorView(), CalendarPickerView.class).get(0).setSelection(1);
        assertTrue(runner.waitFor(() -> PlanActivityTest.cell(plan, 12) != null, 5000));
        PlanActivityTest.cell(plan, 10).performClick();
        PlanActivityTest.cell(plan, 12).performClick();
        plan.btnAction.performClick();
        AppRunner.step();
        assertTrue(plan.backDate - plan.departDate == 2 * 24 * 3600 * 1000L);
        assertEquals(1, plan.selectedCities.size());
        assertEquals(102, plan.selectedCities.get(0).cityId);
        assertTrue(plan.getFragmentManager().findFragmentById(R.id.container) instanceof PreferencePhaseFragment);
    }
}
