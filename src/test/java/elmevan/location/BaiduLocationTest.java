package elmevan.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.publish.PublishPostActivity;

import elmevan.location.debug.DebugLocationManager;
import elmevan.system.BaseApplication;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A screen that needs the phone's place starts the location; the fix the location service
 * reports (here by the Baidu stand-in: the Kiyomizu temple), or the debug source asks the server
 * for, reaches the screen, which names the place the server finds there.
 */
@RunWith(RobolectricTestRunner.class)
public class BaiduLocationTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void publishScreenNamesThePlaceThePhoneIsAt() {
        System.setProperty("baidu.location.latitude", "34.9949");
        System.setProperty("baidu.location.longitude", "135.785");
        try {
            AppRunner runner = new AppRunner();
            Activity publish = runner.open(new Intent(AppRunner.app(), PublishPostActivity.class));
            TextView place = (TextView) publish.findViewById(R.id.location);
            assertTrue(place.getText().toString(), runner.waitFor(() -> place.getText().toString().contains("清水寺"), 10000));
            assertEquals(34.9949, App.getLocation().getLatitude(), 1e-6);
        } finally {
            System.clearProperty("baidu.location.latitude");
            System.clearProperty("baidu.location.longitude");
        }
    }

    /** With the debug source as the phone's location, the place is the one the server sets for it (Tokyo Tower). */
    @Test
    public void debugSourceTakesThePlaceFromTheServer() throws Exception {
        Field manager = BaseApplication.class.getDeclaredField("locationManager");
        manager.setAccessible(true);
        manager.set(null, new DebugLocationManager(AppRunner.app()));
        AppRunner runner = new AppRunner();
        Activity publish = runner.open(new Intent(AppRunner.app(), PublishPostActivity.class));
        TextView place = (TextView) publish.findViewById(R.id.location);
        assertTrue(place.getText().toString(), runner.waitFor(() -> place.getText().toString().contains("东京塔"), 10000));
        assertEquals(139.7454, App.getLocation().getLongitude(), 1e-6);
    }
}
