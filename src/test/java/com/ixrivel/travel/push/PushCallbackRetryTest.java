/*
 * Checks the order that keeps an offline push report from being lost: the connection is dropped, a
 * web screen carrying push data is opened, no server row appears, the network is put back, the
 * retry executor's work is awaited, and only then is the server polled. The server started once
 * per class is shared by the test and by reported.
 */
package com.ixrivel.travel.push;

import static elmevan.system.PhoneInfoTest.setNetwork;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.http.HttpRetryBackstageExecutor;
import com.ixrivel.travel.server.BackendServer;
import com.ixrivel.travel.webbrowser.WebBrowserActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A push opened while the phone is offline cannot report itself; the report waits in the
 * retry queue and reaches the server once the phone is online again.
 */
@RunWith(RobolectricTestRunner.class)
public class PushCallbackRetryTest {

    /**
     * Kept from startServer so reported can read the rows the app posted.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @Test
    public void reportMadeOfflineIsRetriedByTheQueue() {
        AppRunner runner = new AppRunner();
        ConnectivityManager connectivity = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved before it is cleared, so that the same network can be restored after the offline
        // open.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        setNetwork(connectivity, null);
        assertFalse(App.PHONE.isNetworkAvailable());

        Intent intent = new Intent(AppRunner.app(), WebBrowserActivity.class).putExtra("title", "活动")
                .putExtra("url", server.getUrl() + "/pic/offline.png");
        // Tag 4242 is the value reported later looks for in each row's pushTag column.
        PushMessageHandlerImpl.setPushIntentData(intent, 4242);
        runner.open(intent);
        assertFalse(reported(4242));

        setNetwork(connectivity, network);
        assertTrue(App.PHONE.isNetworkAvailable());
        // Waits on the retry executor's queue by its class name; the waitFor below still allows up
        // to 15 seconds for the row.
        App.backstage.await(HttpRetryBackstageExecutor.class.getName());
        assertTrue(runner.waitFor(() -> reported(4242), 15000));
    }

    private static boolean reported(int tag) {
        for (JsonObject row : server.getRows("pushCallbacks")) {
            if (row.get("pushTag").getAsInt() == tag) {
                return true;
            }
        }
        return false;
    }
}
