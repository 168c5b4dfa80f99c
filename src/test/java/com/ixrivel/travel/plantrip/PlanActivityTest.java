package com.ixrivel.travel.plantrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.StartApp;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.journey.JourneyDetailActivity;
import com.ixrivel.travel.journey.edit.widget.intro.IntroPanel;
import com.ixrivel.travel.plantrip.city.PlanCity;
import com.ixrivel.travel.plantrip.city.PlanCityItemView;
import com.ixrivel.travel.plantrip.country.PlanCountry;
import com.ixrivel.travel.plantrip.country.PlanCountryItemView;
import com.ixrivel.travel.plantrip.preference.PlanPreferenceItemView;
import com.ixrivel.travel.plantrip.tripbuild.PlanBuildCityItem;
import com.ixrivel.travel.util.CacheUtil;
import com.ixrivel.widget.calendar.vertical.CalendarCellView;
import com.ixrivel.widget.calendar.vertical.CalendarPickerView;

import elmevan.util.TimeUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The trip planner goes from a country through its cities, the dates and the preferences
 * to a built trip, which opens as the user's journey; it keeps at least one city.
 */
@RunWith(StartApp.NativeWhereItLoads.class)
public class PlanActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void thePlannerBuildsATripFromTheChoices() {
        AppRunner runner = new AppRunner();
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        final PlanActivity plan = toTheTrip(runner, "东京", "京都");

        // the trip: two cities; the last city left cannot be deleted
        assertTrue(runner.waitFor(() -> rows(plan).size() == 2, 10000));
        delete(rows(plan).get(1));
        assertTrue(runner.waitFor(() -> rows(plan).size() == 1, 10000));
        delete(rows(plan).get(0));
        assertEquals(plan.getString(R.string.plan_build_delete_tip), AccountSteps.lastToast());
        assertEquals(1, rows(plan).size());

        plan.findViewById(R.id.submit).performClick();
        final Activity trip = runner.follow(10000);
        assertTrue(trip instanceof JourneyDetailActivity);
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(trip).toString().contains("东京"), 10000));
    }

    /** Where native graphics load (StartApp.NativeWhereItLoads), texts take the width they take on a phone. */
    @Test
    public void eachCityRowFitsTheScreenAndASwipeUncoversDelete() throws Exception {
        AppRunner runner = new AppRunner();
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        final PlanActivity plan = toTheTrip(runner, "东京", "京都", "大阪");
        assertTrue(runner.waitFor(() -> rows(plan).size() == 3, 10000));

        // the city, its dates, -, its days and + lie on the screen; a finger on + adds a day
        View row = (View) rows(plan).get(0).getParent();
        int screen = plan.getWindow().getDecorView().getWidth();
        for (int id : new int[] {R.id.city, R.id.leave, R.id.icon_reduce, R.id.days, R.id.add}) {
            View part = row.findViewById(id);
            int[] at = new int[2];
            part.getLocationInWindow(at);
            assertTrue(part.getWidth() > 0 && at[0] >= 0 && at[0] + part.getWidth() <= screen);
        }
        TextView days = (TextView) row.findViewById(R.id.days);
        assertEquals("3天", days.getText().toString());
        AppRunner.tap(row.findViewById(R.id.add));
        assertEquals("4天", days.getText().toString());
        // the next city arrives the day after this one is left
        String left = ((TextView) row.findViewById(R.id.leave)).getText().toString().split(" \\| ")[1];
        Calendar nextDay = Calendar.getInstance();
        nextDay.setTime(App.YYYY_MM_DD_FORMAT.parse(left));
        nextDay.add(Calendar.DATE, 1);
        View next = (View) rows(plan).get(1).getParent();
        assertTrue(((TextView) next.findViewById(R.id.leave)).getText().toString()
                .startsWith(App.YYYY_MM_DD_FORMAT.format(nextDay.getTime())));

        // a finger drawn left across the row uncovers its 删除 at the screen's edge
        View delete = rows(plan).get(0);
        AppRunner.swipe(row, -delete.getWidth());
        int[] rowAt = new int[2];
        int[] deleteAt = new int[2];
        row.findViewById(R.id.container).getLocationInWindow(rowAt);
        delete.getLocationInWindow(deleteAt);
        assertTrue(rowAt[0] + row.getWidth() <= deleteAt[0] && deleteAt[0] + delete.getWidth() <= screen);
    }

    /** With no departure cities kept on the phone yet, the planner asks the server for them and picks the first. */
    @Test
    public void theRoundTripCitiesComeFromTheServerWhenNoneAreKept() {
        AppRunner runner = new AppRunner();
        CacheUtil.delete(CacheUtil.CacheType.CACHE_FROM_CITY);
        final PlanActivity plan = (PlanActivity) runner.open(new Intent(AppRunner.app(), PlanActivity.class));
        assertTrue(runner.waitFor(() -> !plan.cacheRoundtripCities.isEmpty() && plan.departCityId != 0 && plan.backCityId != 0, 10000));
    }

    /** A city of a built trip, read from the server's reply, is dated today until the dates are chained. */
    @Test
    public void aCityReadFromTheServerIsDatedToday() throws Exception {
        PlanBuildCityItem city = new PlanBuildCityItem(new JSONObject("{\"id\":101,\"dayCount\":3,\"name\":\"东京\"}"));
        long today = TimeUtils.getTodayTimestamp(System.currentTimeMillis());
        assertEquals(today, city.arrive);
        assertEquals(today, city.leave);
    }

    /** Goes through the planner, as a user, from a new plan to the built trip of these cities of Japan. */
    static PlanActivity toTheTrip(AppRunner runner, String... cities) {
        final PlanActivity plan = (PlanActivity) runner.open(new Intent(AppRunner.app(), PlanActivity.class));

        // country
        assertTrue(runner.waitFor(() -> item(plan, PlanCountryItemView.class, "日本") != null, 10000));
        item(plan, PlanCountryItemView.class, "日本").performClick();
        AppRunner.step();

        // cities, in this order, once the guide over them is tapped away
        assertTrue(runner.waitFor(() -> item(plan, PlanCityItemView.class, cities[cities.length - 1]) != null, 10000));
        for (IntroPanel guide : find(plan.getWindow().getDecorView(), IntroPanel.class)) {
            AppRunner.tap(guide);
        }
        // the search box's grey 搜索目的地 reads on its light grey
        TextView search = (TextView) AccountSteps.withText(plan, plan.getString(R.string.search_destination));
        assertTrue(AppRunner.contrast(search.getCurrentTextColor(), AppRunner.ground(search)) >= 3);
        // the black number of a step still ahead reads on its white circle
        TextView ahead = (TextView) plan.findViewById(R.id.third);
        assertTrue(AppRunner.contrast(ahead.getCurrentTextColor(), AppRunner.ground(ahead)) >= 3);
        for (String city : cities) {
            item(plan, PlanCityItemView.class, city).performClick();
        }
        assertEquals(cities.length, plan.selectedCities.size());
        plan.findViewById(R.id.next).performClick();
        AppRunner.step();

        // dates: the 10th to the 16th of next month, scrolled to
        final CalendarPickerView calendar = find(plan.getWindow().getDecorView(), CalendarPickerView.class).get(0);
        calendar.setSelection(1);
        assertTrue(runner.waitFor(() -> cell(plan, 16) != null, 5000));
        cell(plan, 10).performClick();
        cell(plan, 16).performClick();
        plan.findViewById(R.id.next).performClick();
        AppRunner.step();
        assertTrue(plan.backDate - plan.departDate == 6 * 24 * 3600 * 1000L);

        // preferences: one chosen
        assertTrue(runner.waitFor(() -> !find(plan.getWindow().getDecorView(), PlanPreferenceItemView.class).isEmpty(), 10000));
        // each preference's white name lies whole, on one line, on its picture
        for (PlanPreferenceItemView tile : find(plan.getWindow().getDecorView(), PlanPreferenceItemView.class)) {
            TextView name = (TextView) tile.findViewById(R.id.name);
            ImageView cover = (ImageView) tile.findViewById(R.id.cover);
            assertTrue(!tile.isShown() || name.getLineCount() == 1 && AppRunner.drawnWithin(name, cover));
            // the picture the server gives it is dark enough for white words (3:1)
            assertTrue(!tile.isShown() || !AppRunner.nativeGraphics() || runner.waitFor(() -> AppRunner.colorOf(cover.getDrawable()) != Color.TRANSPARENT, 10000)
                    && AppRunner.contrast(name.getCurrentTextColor(), AppRunner.colorOf(cover.getDrawable())) >= 3);
        }
        find(plan.getWindow().getDecorView(), PlanPreferenceItemView.class).get(0).performClick();
        plan.findViewById(R.id.next).performClick();
        AppRunner.step();

        return plan;
    }

    /** The item of a phase's grid showing the country or city so named, or null. */
    static <T extends View> T item(Activity activity, Class<T> type, String name) {
        for (T view : find(activity.getWindow().getDecorView(), type)) {
            Object tag = view.getTag();
            if (view.isShown() && (tag instanceof PlanCountry && name.equals(((PlanCountry) tag).chineseName)
                    || tag instanceof PlanCity && name.equals(((PlanCity) tag).chineseName))) {
                return view;
            }
        }
        return null;
    }

    /** The day of the calendar that is this day of next month. */
    public static View cell(Activity activity, int day) {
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

    /** Swipes the city's row open and taps its delete button. */
    static void delete(View button) {
        View row = (View) button.getParent();
        row.findViewById(R.id.container).setTranslationX(-row.getResources().getDimensionPixelSize(R.dimen.plan_phase_build_delete_width));
        button.performClick();
    }

    /** The delete buttons of the cities of the trip shown. */
    static List<View> rows(Activity activity) {
        List<View> shown = new ArrayList<View>();
        for (View view : find(activity.getWindow().getDecorView(), View.class)) {
            if (view.getId() == R.id.delete && ((View) view.getParent().getParent()).getVisibility() == View.VISIBLE) {
                shown.add(view);
            }
        }
        return shown;
    }

    public static <T> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(view)) {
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
