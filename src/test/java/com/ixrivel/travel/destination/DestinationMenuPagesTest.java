package com.ixrivel.travel.destination;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.account.center.favorite.MyFavoriteActivity;
import com.ixrivel.travel.product.TravelProductActivity;
import com.ixrivel.travel.server.BackendServer;
import com.ixrivel.travel.summary.SummaryWebActivity;
import com.ixrivel.travel.widget.PopupMenuView;

import java.io.IOException;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From a destination page's menus: a country's impression and visa pages, a summary
 * page shared and kept as a favourite, the travel products.
 */
@RunWith(RobolectricTestRunner.class)
public class DestinationMenuPagesTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    /** Japan's visa page as the destination page's menu opens it, once the server's share info has added "share" to its menu. */
    private static PopupMenuView openSummary(AppRunner runner) {
        final SummaryWebActivity page = (SummaryWebActivity) runner.open(new Intent(AppRunner.app(), SummaryWebActivity.class)
                .putExtra("id", 1).putExtra("title", "签证").putExtra("url", server.getUrl() + "/web/visa/1"));
        final PopupMenuView menu = (PopupMenuView) page.findViewById(R.id.popup_menu);
        assertTrue(runner.waitFor(() -> names(menu).contains(page.getString(R.string.share)), 10000));
        return menu;
    }

    private static String names(PopupMenuView menu) {
        StringBuilder names = new StringBuilder();
        for (PopupMenuView.MenuItem item : menu.getMenuItems()) {
            names.append(item.getName()).append(',');
        }
        return names.toString();
    }

    /** The text of the web page a menu (or cell) of a screen opens; back to that screen. */
    public static String menuPage(AppRunner runner, Activity country, String menu) throws IOException {
        AccountSteps.withText(country, menu).performClick();
        Activity page = runner.follow(5000);
        final WebView web = (WebView) page.findViewById(R.id.browser);
        assertTrue(runner.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 5000));
        String text = AppRunner.pageText(web);
        page.finish();
        runner.dropFinished();
        return text;
    }

    @Test
    public void impressionAndVisaMenusShowTheCountrysPages() throws IOException {
        AppRunner runner = new AppRunner();
        final Activity country = runner.open(new Intent(AppRunner.app(), DestinationActivity.class)
                .putExtra("country_id", 1).putExtra("city_id", 0));
        assertTrue(runner.waitFor(() -> AppRunner.shows(country, "日本印象", "签证"), 10000));
        String impression = menuPage(runner, country, "日本印象");
        assertTrue(impression, impression.contains("樱花、温泉与寿司") && impression.contains("京都"));
        String visa = menuPage(runner, country, "签证");
        assertTrue(visa, visa.contains("中国公民前往日本需办理签证"));
    }

    @Test
    public void summaryPageIsKeptAsFavourite() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.register(runner, server, "签证控" + System.nanoTime() % 10000, "secret88");
        final PopupMenuView menu = openSummary(runner);
        // The page asked the server whether it is a favourite already: its answer comes first.
        assertTrue(runner.awaitRequests(10000));
        AppRunner.step();
        List<PopupMenuView.MenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            if ("收藏".contentEquals(items.get(i).getName())) {
                ((ListView) menu.findViewById(R.id.menu)).performItemClick(null, i, i);
            }
        }
        assertTrue(names(menu), runner.waitFor(() -> names(menu).contains("已收藏"), 10000));

        // Opened again, the page asks the server, which holds the favourite.
        final PopupMenuView again = openSummary(runner);
        assertTrue(names(again), runner.waitFor(() -> names(again).contains("已收藏"), 10000));

        // My favourites shows it as the place it is of.
        final Activity favorites = runner.open(new Intent(AppRunner.app(), MyFavoriteActivity.class));
        assertTrue(AppRunner.visibleTexts(favorites).toString(),
                runner.waitFor(() -> AppRunner.visibleTexts(favorites).contains("日本"), 10000));
    }

    @Test
    public void travelProductsOfACity() {
        AppRunner runner = new AppRunner();
        final Activity products = runner.open(new Intent(AppRunner.app(), TravelProductActivity.class)
                .putExtra("country_id", 1).putExtra("city_id", 101).putExtra("title", "东京"));
        assertTrue(AppRunner.visibleTexts(products).toString(), runner.waitFor(
                () -> AppRunner.visibleTexts(products).toString().contains("东京5日自由行"), 10000));
        assertTrue(!AppRunner.visibleTexts(products).toString().contains("曼谷"));
    }
}
