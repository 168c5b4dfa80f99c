/*
 * Opens SummaryFragment inside FragmentWrapperActivity with a place id in its bundle, then checks
 * the grid that the server's menu fills. Country 1 and city 101 both reach a rate screen showing
 * the yen rate. The city's visa cell opens its country's visa page, and its impression cell opens
 * a web page about the city. Place 99 gets only a toast. Each cell's text is a Chinese name and an
 * English name joined by a newline, which is how the cells are found.
 */
package com.ixrivel.travel.summary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.destination.DestinationMenuPagesTest;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The place summary shows the server's menu of a country or a city as a grid; a menu opens its tool. */
@RunWith(RobolectricTestRunner.class)
public class SummaryFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test in the class; the menus, rates and pages all come from this
        // server.
        AppRunner.startServer();
    }

    /** As the country page opens it. */
    private static Activity open(AppRunner runner, int placeId) {
        // The place id travels as the "id" int inside the wrapper's "bundle" extra; the tests use
        // 1 for the country, 101 for a city and 99 for a place without a summary.
        Bundle bundle = new Bundle();
        bundle.putInt("id", placeId);
        return runner.open(new Intent(AppRunner.app(), FragmentWrapperActivity.class)
                .putExtra("fragment", SummaryFragment.class.getName()).putExtra("bundle", bundle));
    }

    @Test
    public void gridListsTheMenusAndTheRateOpens() {
        AppRunner runner = new AppRunner();
        Activity summary = open(runner, 1);
        // Waits until the server's menu has filled the grid, using one cell's text as the sign.
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(summary).contains("行前清单\nTravel list"), 10000));
        String texts = AppRunner.visibleTexts(summary).toString();
        assertTrue(texts, texts.contains("日本印象\nImpression") && texts.contains("汇率\nExchange rate"));

        AccountSteps.withText(summary, "汇率\nExchange rate").performClick();
        Activity rate = runner.follow(5000);
        TextView current = (TextView) rate.findViewById(R.id.current);
        // 20.61 is the yen rate, so the rate screen opened for Japan.
        assertTrue(runner.waitFor(() -> current.getText().toString().contains("20.61"), 10000));
    }

    @Test
    public void aCityHasItsOwnSummaryWithItsCountrysRate() {
        AppRunner runner = new AppRunner();
        Activity summary = open(runner, 101);
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(summary).contains("东京印象\nImpression"), 10000));
        AccountSteps.withText(summary, "汇率\nExchange rate").performClick();
        // The city's rate screen reaches the same 20.61 as its country's, so the city resolves to
        // its country's currency.
        TextView current = (TextView) runner.follow(5000).findViewById(R.id.current);
        assertTrue(runner.waitFor(() -> current.getText().toString().contains("20.61"), 10000));
    }

    @Test
    public void aCitysVisaCellOpensItsCountrysVisa() throws IOException {
        AppRunner runner = new AppRunner();
        Activity summary = open(runner, 101);
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(summary).contains("签证\nVisa"), 10000));
        // menuPage opens the cell and returns the page's text; the text checked is the country's
        // visa rule.
        String visa = DestinationMenuPagesTest.menuPage(runner, summary, "签证\nVisa");
        assertTrue(visa, visa.contains("中国公民前往日本需办理签证"));
    }

    @Test
    public void aFingerOnTheImpressionCellOpensTheCitysImpression() throws IOException {
        AppRunner runner = new AppRunner();
        Activity summary = open(runner, 101);
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(summary).contains("东京印象\nImpression"), 10000));
        AppRunner.tap(AccountSteps.withText(summary, "东京印象\nImpression"));
        Activity impression = runner.follow(5000);
        // The message is the runner's path of opened screens, which shows where the tap led if it
        // was not the impression page.
        assertTrue(runner.path.toString(), impression instanceof ImpressWebActivity);
        final WebView web = (WebView) impression.findViewById(R.id.browser);
        // The page text is read only after the WebView has been given a URL, which happens after
        // the screen opens.
        assertTrue(runner.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 5000));
        String page = AppRunner.pageText(web);
        assertTrue(page, page.contains("潮流与传统并存") && page.contains("浅草寺"));
    }

    @Test
    public void placeWithoutSummarySaysSo() {
        AppRunner runner = new AppRunner();
        open(runner, 99);
        // With no summary for 99, the toast is the only sign, so the test waits on it rather than
        // on the grid.
        assertTrue(runner.waitFor(() -> "暂无该地概况".equals(AccountSteps.lastToast()), 10000));
    }
}
