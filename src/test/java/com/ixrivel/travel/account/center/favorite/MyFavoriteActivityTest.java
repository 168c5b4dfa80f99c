/*
 * Each of the three tests registers a fresh member against a local backend. The first favourites a
 * POI page and a deal page through their own buttons, checks each on the server, and then reads
 * the favourites list, its order and its card labels. The second adds eleven POI favourites
 * straight over HTTP and checks that the page requested while offline still arrives once the
 * network is back. The third opens the list for a city and expects only that city's favourite.
 * footer fakes reaching the list's end, and isFavorite asks the server directly.
 */
package com.ixrivel.travel.account.center.favorite;

import static elmevan.system.PhoneInfoTest.setNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.ixrivel.newproduct.NewProductDetailActivity;
import com.ixrivel.tehui.DealSteps;
import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.poi.detail.PoiDetailActivity;
import com.ixrivel.travel.server.BackendServer;

import elmevan.widget.TitleBar;

import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My favourites lists what the member favourited on a POI page and on a deal page. */
@RunWith(RobolectricTestRunner.class)
public class MyFavoriteActivityTest {

    /**
     * Kept from startServer because each test passes it to AccountSteps.register.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @Test
    public void listsThePoiAndTheDealFavourited() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        // The nanoTime remainder gives a suffix from 0 to 9999, so repeated runs rarely clash on
        // the nickname.
        AccountSteps.register(runner, server, "收藏家" + System.nanoTime() % 10000, "secret88");

        final PoiDetailActivity poi = (PoiDetailActivity) runner.open(new Intent(AppRunner.app(), PoiDetailActivity.class)
                .putExtra("id", 1001).putExtra("type", 1));
        // Waits until the POI page has loaded its data before its favourite button is clicked.
        assertTrue(runner.waitFor(() -> poi.data != null, 10000));
        poi.findViewById(R.id.favorite).performClick();
        // Checked on the server rather than on the screen, so the favourite request must actually
        // have completed.
        assertTrue(runner.waitFor(() -> isFavorite("1001", "yppoi"), 10000));

        NewProductDetailActivity deal = (NewProductDetailActivity) runner.open(new Intent(AppRunner.app(), NewProductDetailActivity.class)
                .putExtra("id", "5001").putExtra("type", NewProductDetailActivity.TYPE_PRODUCT));
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(deal).contains("东京5日自由行 含往返机票+酒店"), 10000));
        // The favourite star is the title bar's image besides back and share.
        TitleBar bar = (TitleBar) deal.findViewById(R.id.title_bar);
        // Clicks every ImageView child of the bar other than the left and right images; if the bar
        // held more than one such image, each would be clicked.
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof ImageView && child != bar.getLeftImageView() && child != bar.getRightImageView()) {
                child.performClick();
            }
        }
        // The deal is checked with type "new_product", while the POI above used "yppoi".
        assertTrue(runner.waitFor(() -> isFavorite("5001", "new_product"), 10000));

        final MyFavoriteActivity favorites = (MyFavoriteActivity) runner.open(new Intent(AppRunner.app(), MyFavoriteActivity.class));
        // Exactly the two favourites added above are expected, with the deal first as the newer
        // one.
        assertTrue(runner.waitFor(() -> favorites.adapter.getCount() == 2, 10000));
        // Newest first; each card is a screen high, so the first is the one shown.
        assertEquals("东京5日自由行 含往返机票+酒店", favorites.adapter.get(0).title);
        assertEquals("浅草寺", favorites.adapter.get(1).title);
        assertTrue(AppRunner.visibleTexts(favorites).contains("东京5日自由行 含往返机票+酒店"));
        // Scrolled down to the POI's card, its kind reads as a word, as the deal's does.
        List<String> texts = DealSteps.scrollTexts(runner, favorites, favorites.lst);
        assertTrue(texts.toString(), texts.contains("浅草寺") && texts.contains("地点") && texts.contains("特惠"));
    }

    /** Eleven favourites: the second page, asked for by the footer while offline, still comes once online again. */
    @Test
    public void aSecondPageAskedForOfflineComesOnceOnline() throws Exception {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.register(runner, server, "收藏多" + System.nanoTime() % 10000, "secret88");
        // Ids 1001 to 1011 inclusive make 11 favourites, one more than the 10 the first page
        // holds, so exactly one is left for the second page. Each response body is closed to
        // release the call.
        for (int id = 1001; id <= 1011; id++) {
            App.http.newCall(HTTP.addFavorite(String.valueOf(id), "yppoi", App.SELF.getToken()).request).execute().body().close();
        }
        final MyFavoriteActivity favorites = (MyFavoriteActivity) runner.open(new Intent(AppRunner.app(), MyFavoriteActivity.class));
        // The first page is expected to stop at 10 items.
        assertTrue(runner.waitFor(() -> favorites.adapter.getCount() == 10, 10000));
        ConnectivityManager connectivity = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the footer's request for the next page is refused by the app with
        // its offline toast.
        setNetwork(connectivity, null);
        try {
            // Each poll scrolls to the footer again, because one attempt may run before the screen
            // has settled.
            assertTrue(runner.waitFor(() -> {
                footer(favorites);
                return "网络不可用，请检查网络设置".equals(AccountSteps.lastToast());
            }, 10000));
        } finally {
            // Restored in finally, so a failed assertion cannot leave later tests without a
            // network.
            setNetwork(connectivity, network);
        }
        // The footer is triggered on every poll until the eleventh item arrives, which shows the
        // page refused offline can still be fetched.
        assertTrue(runner.waitFor(() -> {
            footer(favorites);
            return favorites.adapter.getCount() == 11;
        }, 10000));
    }

    /** Opened for one city, the list holds that city's favourites only. */
    @Test
    public void openedForACityListsThatCitysFavouritesOnly() throws Exception {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.register(runner, server, "收藏城" + System.nanoTime() % 10000, "secret88");
        // Two POI favourites are added, and only one of them is expected to belong to city 102.
        for (String id : new String[] {"1001", "1005"}) {
            App.http.newCall(HTTP.addFavorite(id, "yppoi", App.SELF.getToken()).request).execute().body().close();
        }
        final MyFavoriteActivity favorites = (MyFavoriteActivity) runner.open(new Intent(AppRunner.app(), MyFavoriteActivity.class)
                .putExtra("cityId", 102));
        assertTrue(runner.waitFor(() -> favorites.adapter.getCount() > 0, 10000));
        // The test first waits for any item, then requires exactly one, so a list that also held
        // the other city's favourite would fail.
        assertEquals(1, favorites.adapter.getCount());
        assertEquals("清水寺", favorites.adapter.get(0).title);
    }

    /** Scrolled to the footer and let go, as a finger leaves the list at its end. */
    private static void footer(MyFavoriteActivity favorites) {
        // Selecting the last position brings the footer into view; the idle scroll state is then
        // delivered directly, as when a finger lets go.
        favorites.lst.setSelection(favorites.lst.getCount() - 1);
        favorites.lst.onScrollStateChanged(favorites.lst, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** What the server holds, asked as the pages ask it. */
    private static boolean isFavorite(String id, String type) {
        try {
            JSONObject state = new JSONObject(App.http.newCall(HTTP.isFavorite(id, type, App.SELF.getToken()).request)
                    .execute().body().string());
            // Only the string "1" in data.isFavorite counts as favourited. Any failure to call or
            // parse is rethrown unchecked so that it can leave the waitFor lambdas.
            return "1".equals(state.getJSONObject("data").getString("isFavorite"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
