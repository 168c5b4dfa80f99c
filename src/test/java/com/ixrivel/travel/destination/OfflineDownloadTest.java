/*
 * Checks city 101's offline package on DestinationActivity (country 1). The download panel must
 * describe the package once the server has answered, and again after the activity is rebuilt.
 * Pressing download, after confirming the mobile-data prompt if it shows, must start
 * DownloadService. Run by hand, the service must leave a completed Offline row and an unpacked
 * 101/101.json under App.DOWNLOAD_PATH. The helper find searches the view tree for a view of a
 * given class.
 */
package com.ixrivel.travel.destination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.download.DownloadPanelView;
import com.ixrivel.travel.destination.download.DownloadService;
import com.ixrivel.travel.destination.download.NoWifiConfirmPanelView;
import com.ixrivel.travel.destination.download.Offline;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/** A city's offline package is downloaded, unpacked and recorded. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    /**
     * The search is depth-first and pre-order. It returns the view itself if it matches, else the
     * first match among its children in index order, else null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void thePackageIsStillOfferedAfterThePhoneIsTurned() {
        AppRunner runner = new AppRunner();
        final ActivityController<DestinationActivity> page = Robolectric.buildActivity(DestinationActivity.class,
                new Intent(AppRunner.app(), DestinationActivity.class).putExtra("country_id", 1).putExtra("city_id", 101)).setup();
        // A non-empty explain text is taken as the sign that the server has described the package.
        assertTrue(runner.waitFor(() -> find(page.get().getWindow().getDecorView(), DownloadPanelView.class).getExplainView().length() > 0, 10000));

        // turned, the page is made again from its saved state and asks about the package again
        page.recreate();
        // After recreate, page.get() is a new activity, so the panel is looked up again in its
        // decor. The earlier panel belonged to the destroyed instance.
        final DownloadPanelView panel = find(page.get().getWindow().getDecorView(), DownloadPanelView.class);
        assertTrue(runner.waitFor(() -> panel.getExplainView().length() > 0, 10000));
    }

    @Test
    public void downloadsAndRecordsTheCityPackage() {
        // A phone with room to spare.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        AppRunner runner = new AppRunner();
        final DestinationActivity city = (DestinationActivity) runner.open(new Intent(AppRunner.app(), DestinationActivity.class)
                .putExtra("country_id", 1).putExtra("city_id", 101));
        View decor = city.getWindow().getDecorView();
        // The button says "download" from the start, but it acts once the server has told the page
        // about the package (obtainOfflinesVersion), which the panel then describes.
        final DownloadPanelView panel = find(decor, DownloadPanelView.class);
        assertTrue(runner.waitFor(() -> panel.getExplainView().length() > 0, 10000));
        View download = city.findViewById(R.id.download);
        // Before any press, the download view must be visible and read 下载.
        assertTrue(download.getVisibility() == View.VISIBLE && "下载".contentEquals(((android.widget.TextView) download).getText()));

        // Two presses are needed: the page's download view, then the panel's own download button.
        download.performClick();
        panel.getDownloadButton().performClick();
        AppRunner.step();
        // Over mobile data the page asks first.
        NoWifiConfirmPanelView noWifi = find(decor, NoWifiConfirmPanelView.class);
        // The confirm panel only shows over mobile data; either way the test goes on.
        if (noWifi.isShown()) {
            noWifi.getOkButton().performClick();
        }
        // getNextStartedService returns the next startService intent that was recorded.
        // Robolectric does not run the service on its own, so it is built and started by hand
        // next.
        Intent started = shadowOf(AppRunner.app()).getNextStartedService();
        assertNotNull(started);
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());

        // onStartCommand receives flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        // The row is found by the union id made from country 1 and city 101, and its state must
        // reach STATE_COMPLATE within a bound of 15000.
        assertTrue(runner.waitFor(() -> {
            Offline task = Offline.find(Offline.getUnionId(1, 101), App.DB);
            return task != null && task.state == Offline.STATE_COMPLATE;
        }, 15000));
        // The unpacked file is named after the city id, inside a folder of the same name.
        assertTrue(new File(App.DOWNLOAD_PATH, "101/101.json").isFile());
    }
}
