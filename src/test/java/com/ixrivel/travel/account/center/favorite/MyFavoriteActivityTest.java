package com.ixrivel.travel.account.center.favorite;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.server.BackendServer;

import java.util.List;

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

        Activity favorites = runner.open(new Intent(AppRunner.app(), MyFavoriteActivity.class));
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(favorites).contains("浅草寺"), 10000));
        List<String> texts = AppRunner.visibleTexts(favorites);
        assertTrue(texts.toString(), texts.contains("东京5日自由行 含往返机票+酒店"));
    }
}
