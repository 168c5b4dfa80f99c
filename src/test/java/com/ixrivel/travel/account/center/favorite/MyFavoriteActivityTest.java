package com.ixrivel.travel.account.center.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.server.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 74: My favourites lists what the member favourited on a POI page and a deal page. */
@RunWith(RobolectricTestRunner.class)
public class MyFavoriteActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @Test
    public void listsThePoiAndTheDealFavourited() throws Exception {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.register(runner, server, "收藏家" + System.nanoTime() % 10000, "secret88");
        // The requests the POI page (FunctionModule) and the deal page (NewProductDetailActivity) send.
        App.http.newCall(HTTP.addFavorite("1001", "yp_poi", App.SELF.getToken()).request).execute();
        App.http.newCall(HTTP.addFavorite("5001", "new_product", App.SELF.getToken()).request).execute();

        MyFavoriteActivity favorites = (MyFavoriteActivity) runner.open(new Intent(AppRunner.app(), MyFavoriteActivity.class));
        assertTrue(runner.waitFor(() -> favorites.adapter.getCount() == 2, 10000));
        // Newest first; each card is a screen high, so the first is the one shown.
        assertEquals("东京5日自由行 含往返机票+酒店", favorites.adapter.get(0).title);
        assertEquals("浅草寺", favorites.adapter.get(1).title);
        assertTrue(AppRunner.visibleTexts(favorites).contains("东京5日自由行 含往返机票+酒店"));
    }
}
