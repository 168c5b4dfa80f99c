package com.ixrivel.travel.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.widget.calendar.vertical.CalendarCellView;
import com.ixrivel.widget.calendar.vertical.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 50: the older trip planner takes a country's cities and the dates, then asks for the preferences.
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
        find(plan.getWindow().getDecorView(), CalendarPickerView.class).get(0).setSelection(1);
        assertTrue(runner.waitFor(() -> cell(plan, 12) != null, 5000));
        cell(plan, 10).performClick();
        cell(plan, 12).performClick();
        plan.btnAction.performClick();
        AppRunner.step();
        assertTrue(plan.backDate - plan.departDate == 2 * 24 * 3600 * 1000L);
        assertEquals(1, plan.selectedCities.size());
        assertEquals(102, plan.selectedCities.get(0).cityId);
        assertTrue(plan.getFragmentManager().findFragmentById(R.id.container) instanceof PreferencePhaseFragment);
    }

    /** The calendar's cell of this day of next month. */
    private static View cell(Activity activity, int day) {
        Calendar target = Calendar.getInstance();
        target.add(Calendar.MONTH, 1);
        target.set(Calendar.DAY_OF_MONTH, day);
        Calendar date = Calendar.getInstance();
        for (CalendarCellView cell : find(activity.getWindow().getDecorView(), CalendarCellView.class)) {
            if (cell.getDate() != null) {
                date.setTime(cell.getDate());
                if (date.get(Calendar.YEAR) == target.get(Calendar.YEAR) && date.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR)) {
                    return cell;
                }
            }
        }
        return null;
    }

    private static <T> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
