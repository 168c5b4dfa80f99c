/*
 * Checks that the home tab recovers from starting offline. The test saves the phone's active
 * network, then clears it through setNetwork before opening MainActivity. It expects the offline
 * toast and no recommendation heading, then restores the saved network. The home screen must then
 * load on its own, with no further user action. setNetwork is public and static, so other tests
 * can use the same offline and online switch.
 */
package elmevan.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.account.AccountSteps;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The connectivity receiver follows the phone's connection; when it comes back, the home
 * tab that could load nothing offline loads.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneInfoTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void homeLoadsWhenTheConnectionComesBack() {
        AppRunner runner = new AppRunner();
        ConnectivityManager connectivity = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the same network can be restored later, rather than building a new
        // NetworkInfo.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is how the phone reports having no connection at all.
        setNetwork(connectivity, null);
        Activity home = runner.open(new Intent(AppRunner.app(), MainActivity.class));
        assertEquals("网络不可用，请检查网络设置", AccountSteps.lastToast());
        // Offline, the home tab loads nothing, so the recommendation heading cannot appear yet.
        assertFalse(AppRunner.visibleTexts(home).contains("为你推荐的行程"));

        setNetwork(connectivity, network);
        // Polls for up to 10000 ms, because the home content arrives asynchronously after the
        // connectivity broadcast.
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(home).contains("为你推荐的行程"), 10000));
    }

    /** What the system does when the connection changes: the new state and the broadcast. */
    public static void setNetwork(ConnectivityManager connectivity, NetworkInfo network) {
        // The shadow changes what getActiveNetworkInfo returns. It is set before the broadcast, so
        // receivers that read the state on CONNECTIVITY_ACTION see the new value.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        AppRunner.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.step();
    }
}
