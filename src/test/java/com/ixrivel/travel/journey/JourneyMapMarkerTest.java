package com.ixrivel.travel.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.StartApp;
import com.ixrivel.travel.journey.detail.dmap.JourneyDetailMapActivity;
import com.ixrivel.travel.journey.edit.MapController;
import com.ixrivel.travel.journey.edit.model.PoiBeanInterface;
import com.ixrivel.travel.map.JourneyMapActivity;
import com.ixrivel.travel.util.StringUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Issue 45: the numbers on the journey maps' markers, drawn as on a phone (native graphics), where
 * the app paints them into the marker's picture.
 */
@RunWith(StartApp.NativeWhereItLoads.class)
public class JourneyMapMarkerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    /** The map's markers once it shows them. */
    private static List<Marker> markers(AppRunner runner, MapView map) {
        List<Marker> markers = new ArrayList<>();
        assertTrue(runner.waitFor(() -> {
            markers.clear();
            for (Overlay overlay : map.getOverlays()) {
                if (overlay instanceof Marker) {
                    markers.add((Marker) overlay);
                }
            }
            return markers.size() >= 2;
        }, 10000));
        return markers;
    }

    /** The picture a marker shows (osmdroid 5.6.5 keeps it in a field, with no getter). */
    private static Bitmap icon(Marker marker) throws Exception {
        Field icon = Marker.class.getDeclaredField("mIcon");
        icon.setAccessible(true);
        return ((BitmapDrawable) icon.get(marker)).getBitmap();
    }

    @Test
    public void theNewerMapsMarkersShowTheirWholeNumberReadably() throws Exception {
        AppRunner runner = new AppRunner();
        Activity page = runner.open(new Intent(AppRunner.app(), JourneyDetailMapActivity.class).putExtra("id", "4001"));
        for (Marker marker : markers(runner, (MapView) page.findViewById(R.id.map))) {
            PoiBeanInterface poi = (PoiBeanInterface) marker.getRelatedObject();
            int number = poi.is_isFavor() ? page.getResources().getColor(R.color.poi_favor)
                    : MapController.getPoiColor(StringUtil.parseInt(poi.getPoiType(), -1), page.getResources());
            Bitmap icon = icon(marker);
            Rect digits = null;
            for (int y = 0; y < icon.getHeight(); y++) {
                for (int x = 0; x < icon.getWidth(); x++) {
                    if (icon.getPixel(x, y) == number) {
                        if (digits == null) {
                            digits = new Rect(x, y, x, y);
                        }
                        digits.union(x, y);
                    }
                }
            }
            assertNotNull(digits);
            // the picture all round the number: not cut at its edge, in a colour the number reads on
            int[][] around = {{digits.centerX(), digits.top - 3}, {digits.centerX(), digits.bottom + 3},
                    {digits.left - 3, digits.centerY()}, {digits.right + 3, digits.centerY()}};
            for (int[] at : around) {
                assertTrue(poi.getCnName(), at[0] >= 0 && at[1] >= 0 && at[0] < icon.getWidth() && at[1] < icon.getHeight());
                int ground = icon.getPixel(at[0], at[1]);
                assertTrue(poi.getCnName(), Color.alpha(ground) == 255 && AppRunner.contrast(number, ground) >= 3);
            }
        }
    }

    @Test
    public void theOldMapsWhiteNumbersReadOnBothMarkerStates() throws Exception {
        AppRunner runner = new AppRunner();
        Activity map = runner.open(new Intent(AppRunner.app(), JourneyMapActivity.class).putExtra("id", "4001").putExtra("type", 0));
        Set<Integer> grounds = new HashSet<>();
        for (Marker marker : markers(runner, (MapView) map.findViewById(R.id.map))) {
            Bitmap icon = icon(marker);
            int ground = icon.getPixel(1, icon.getHeight() - 2);
            assertTrue(AppRunner.contrast(Color.WHITE, ground) >= 3);
            grounds.add(ground);
        }
        // the chosen place's marker and the others' stay told apart
        assertEquals(2, grounds.size());
    }
}
