/*
 * Checks map markers. CitiesMapActivity, given country id 1, must end up with exactly three
 * markers, the first being 东京 at fixed coordinates within 1e-6. MapActivity, given a latitude and
 * longitude as float extras param1 and param2, must put a Marker at that point as the first
 * overlay of its MapView, within 1e-4.
 */
package com.ixrivel.travel.destination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.map.MapActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.RobolectricTestRunner;

/** The cities of a country on a map, and a POI's place on a map. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void citiesMapMarksEachCity() {
        AppRunner runner = new AppRunner();
        final CitiesMapActivity map = (CitiesMapActivity) runner.open(
                new Intent(AppRunner.app(), CitiesMapActivity.class).putExtra("id", 1));
        // The count is awaited because the markers depend on the server's answer; exactly three,
        // no more.
        assertTrue(runner.waitFor(() -> map.getMarkers().size() == 3, 10000));
        // The test relies on 东京 being the first entry of getMarkers().
        Marker tokyo = map.getMarkers().get(0);
        assertEquals("东京", tokyo.getTitle());
        assertEquals(35.6895, tokyo.getPosition().getLatitude(), 1e-6);
        assertEquals(139.6917, tokyo.getPosition().getLongitude(), 1e-6);
    }

    @Test
    public void placeMapMarksThePoi() {
        AppRunner runner = new AppRunner();
        // The coordinates are passed as floats.
        MapActivity map = (MapActivity) runner.open(new Intent(AppRunner.app(), MapActivity.class)
                .putExtra("param1", 35.7148f).putExtra("param2", 139.7967f));
        // No wait here: the marker must already be the MapView's first overlay when open returns.
        Marker marker = (Marker) ((MapView) map.findViewById(R.id.map)).getOverlays().get(0);
        // The tolerance is 1e-4 because a float near 139.7967 is spaced about 1.5e-5 apart, so the
        // stored value can be off by up to about 7.6e-6. That exceeds 1e-6 but fits well within
        // 1e-4.
        assertEquals(35.7148, marker.getPosition().getLatitude(), 1e-4);
        assertEquals(139.7967, marker.getPosition().getLongitude(), 1e-4);
    }
}
