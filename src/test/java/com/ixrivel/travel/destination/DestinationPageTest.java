/*
 * Opens country and city destination pages from the shared test server and checks their menus,
 * POIs and guide entries, following taps into the screens they start. The runner
 * StartApp.NativeWhereItLoads is used so that one layout check can measure text natively; that
 * check is skipped when native graphics are off. The helper open builds the page intent and waits
 * for a marker text. After every test, tearDown moves the phone's location back with
 * NearPoiActivityTest.standBackHome, undoing the move to Tokyo that the local-page test makes
 * first.
 */
package com.ixrivel.travel.destination;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.StartApp;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.destination.index.city.IndexCityFragment;
import com.ixrivel.travel.destination.widget.TwoLineTextView;
import com.ixrivel.travel.nearby.NearPoiActivity;
import com.ixrivel.travel.nearby.NearPoiActivityTest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A country's and a city's destination pages, with their POIs and their guide
 * menu; the page of the city the phone is in.
 */
@RunWith(StartApp.NativeWhereItLoads.class)
public class DestinationPageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    /**
     * A city id of 0 asks for the country page, and any other city id asks for that city's page.
     * The caller's expected text is a substring to wait for. The activity is returned so the
     * caller can read its other texts right after.
     */
    private static Activity open(AppRunner runner, Class<?> page, int countryId, int cityId, final String expected) {
        Intent intent = new Intent(AppRunner.app(), page).putExtra("country_id", countryId).putExtra("city_id", cityId);
        final Activity activity = runner.open(intent);
        assertTrue(AppRunner.visibleTexts(activity).toString(),
                runner.waitFor(() -> AppRunner.visibleTexts(activity).toString().contains(expected), 10000));
        return activity;
    }

    @Test
    public void countryPageShowsItsMenus() {
        AppRunner runner = new AppRunner();
        Activity country = open(runner, DestinationActivity.class, 1, 0, "景点");
        String texts = AppRunner.visibleTexts(country).toString();
        assertTrue(texts, texts.contains("日本") && texts.contains("城市") && texts.contains("美食"));
        // Not VISIBLE passes whether recommend1 is INVISIBLE or GONE on a country page.
        assertNotEquals(View.VISIBLE, country.findViewById(R.id.recommend1).getVisibility());
    }

    @Test
    public void guideMenuHasTheChecklistTranslationAndRate() {
        AppRunner runner = new AppRunner();
        Activity country = open(runner, DestinationActivity.class, 2, 0, "泰国印象");
        String texts = AppRunner.visibleTexts(country).toString();
        assertTrue(texts, texts.contains("行前清单") && texts.contains("翻译") && texts.contains("汇率"));
        AccountSteps.withText(country, "汇率").performClick();
        // follow(5000) hands over the screen the tap started. Its current view must come to
        // contain 4.53 once the rate has loaded.
        final TextView current = (TextView) runner.follow(5000).findViewById(R.id.current);
        assertTrue(runner.waitFor(() -> current.getText().toString().contains("4.53"), 10000));
    }

    @Test
    public void citiesOfTheCountryTakeTheScreenEachRowOpenedByAFinger() {
        AppRunner runner = new AppRunner();
        Activity country = open(runner, DestinationActivity.class, 1, 0, "城市");
        // The content is dragged up by 300 before the 城市 entry is tapped through AppRunner.tap, so
        // the tap is aimed at where the entry lies after the drag.
        AppRunner.dragUp(country.findViewById(android.R.id.content), 300);
        AppRunner.tap(AccountSteps.withText(country, "城市"));
        final Activity cities = runner.follow(5000);
        assertTrue(AppRunner.visibleTexts(cities).toString(), runner.waitFor(() -> AppRunner.shows(cities, "京都"), 10000));
        // A finger on the middle of the 东京 row, the list's first, opens 东京.
        AppRunner.tap(((android.view.ViewGroup) cities.findViewById(R.id.list)).getChildAt(0));
        final Activity tokyo = runner.follow(5000);
        assertTrue(runner.waitFor(() -> AppRunner.shows(tokyo, "浅草寺"), 10000));
    }

    @Test
    public void cityPageRecommendsItsPois() {
        AppRunner runner = new AppRunner();
        Activity city = open(runner, DestinationActivity.class, 1, 101, "浅草寺");
        String texts = AppRunner.visibleTexts(city).toString();
        assertTrue(texts, texts.contains("东京") && texts.contains("东京塔"));
        // The reason's second line, 建议游玩3-5天, is drawn whole inside its box, where text is measured
        // as on a phone (native graphics; StartApp.NativeWhereItLoads).
        TextView reason = ((TwoLineTextView) city.findViewById(R.id.recommend3)).getSecondLineTextView();
        // The box is the reason's direct parent, and its bottom padding is excluded from the room
        // allowed. For example, with a box 120 high and a bottom padding of 10, the reason's
        // bottom must be at most 110.
        View box = (View) reason.getParent();
        // && binds tighter than ||, so without native graphics the whole check is true at once.
        // With native graphics, the view must be at least as tall as its laid-out text, so no line
        // is cut, and it must end inside the box.
        assertTrue(!AppRunner.nativeGraphics() || reason.getHeight() >= reason.getLayout().getHeight()
                && reason.getBottom() <= box.getHeight() - box.getPaddingBottom());
    }

    @Test
    public void newCountryPageShowsPoiTypesAndCities() {
        AppRunner runner = new AppRunner();
        // Named in full because this is the detail package's DestinationActivity, a different
        // class from the one of the same name in this package.
        Activity country = open(runner, com.ixrivel.travel.destination.detail.DestinationActivity.class, 1, 0, "京都");
        String texts = AppRunner.visibleTexts(country).toString();
        assertTrue(texts, texts.contains("日本") && texts.contains("景点"));
    }

    /**
     * Runs after each test, failing ones included, so no later test inherits a moved location.
     */
    @After
    public void tearDown() {
        NearPoiActivityTest.standBackHome();
    }

    @Test
    public void localPageIsTheCityThePhoneIsIn() {
        // The location is moved before the runner is built and before anything is opened.
        NearPoiActivityTest.standInTokyo();
        AppRunner runner = new AppRunner();
        // On Android 6+ the nearby screen is what starts the location.
        runner.open(new Intent(AppRunner.app(), NearPoiActivity.class));
        // The local page is opened only once App.getLocation() is non-null, so it has a place to
        // look up.
        assertTrue(runner.waitFor(() -> App.getLocation() != null, 10000));
        // FragmentWrapperActivity receives the fragment to host as its class name in the
        // "fragment" extra.
        final Activity local = runner.open(new Intent(AppRunner.app(), FragmentWrapperActivity.class)
                .putExtra("fragment", IndexCityFragment.class.getName()));
        // Here contains is called on the collection itself, so one visible text must equal "Tokyo"
        // exactly. Elsewhere toString().contains only asks for a substring of all the texts
        // joined.
        assertTrue(AppRunner.visibleTexts(local).toString(),
                runner.waitFor(() -> AppRunner.visibleTexts(local).contains("Tokyo"), 10000));
    }
}
