package com.ixrivel.travel.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The numbers on the journey maps' markers, which the app paints into the marker's picture.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneyMapMarkerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    /** The map's markers once it shows them. */
    static List<Marker> markers(AppRunner runner, MapView map) {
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

    /** Whether a medium marker shows the picture, below the number the app paints on its upper half. */
    static boolean drawnOn(Marker marker, int picture) throws Exception {
        Bitmap icon = icon(marker), expected = BitmapFactory.decodeResource(AppRunner.app().getResources(), picture);
        boolean same = icon.getWidth() == expected.getWidth() && icon.getHeight() == expected.getHeight();
        for (int y = icon.getHeight() * 4 / 9 + 2; same && y < icon.getHeight(); y++) {
            for (int x = 0; x < icon.getWidth(); x++) {
                same &= icon.getPixel(x, y) == expected.getPixel(x, y);
            }
        }
        return same;
    }

    @Test
    public void theNewerMapsMarkersShowTheirWholeNumberReadably() throws Exception {
        AppRunner runner = new AppRunner();
        Activity page = runner.open(new Intent(AppRunner.app(), JourneyDetailMapActivity.class).putExtra("id", "4001"));
        Field field = JourneyDetailMapActivity.class.getDeclaredField("controllerMap");
        field.setAccessible(true);
        MapController<?> controller = (MapController<?>) field.get(page);
        int size = page.getResources().getDimensionPixelSize(R.dimen.journey_edit_map_index_size);
        for (Marker marker : markers(runner, (MapView) page.findViewById(R.id.map))) {
            PoiBeanInterface poi = (PoiBeanInterface) marker.getRelatedObject();
            int type = StringUtil.parseInt(poi.getPoiType(), -1);
            int number = poi.is_isFavor() ? page.getResources().getColor(R.color.poi_favor) : MapController.getPoiColor(type, page.getResources());
            Bitmap picture = BitmapFactory.decodeResource(page.getResources(), poi.is_isFavor() ? R.drawable.icon_poi_favor_medium
                    : controller.getIconResIdByPoiType(type, MapController.ICON_TYPE_MEDIUM));
            // The app draws the number centred on the picture, its baseline at 4/9 of the marker's height: the
            // picture lies all round it (not cut at its edge), in a colour the number reads on.
            Bitmap icon = icon(marker);
            int x = icon.getWidth() / 2, baseline = icon.getHeight() * 4 / 9;
            int[][] around = {{x - size / 2, baseline - size}, {x + size / 2, baseline - size}, {x - size / 2, baseline},
                    {x + size / 2, baseline}, {x, baseline - size / 2}};
            for (int[] at : around) {
                assertTrue(poi.getCnName(), at[0] >= 0 && at[1] >= 0 && at[0] < picture.getWidth() && at[1] < picture.getHeight());
                int ground = picture.getPixel(at[0], at[1]);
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

    /** The old map made again from its saved state (the phone turned) before its places came still shows them. */
    @Test
    public void theOldMapTurnedBeforeItsPlacesCameShowsThem() {
        AppRunner runner = new AppRunner();
        Bundle saved = new Bundle();
        saved.putString("id", "4001");
        Activity map = Robolectric.buildActivity(JourneyMapActivity.class,
                new Intent(AppRunner.app(), JourneyMapActivity.class).putExtra("id", "4001")).setup(saved).get();
        assertTrue(markers(runner, (MapView) map.findViewById(R.id.map)).size() >= 2);
    }
}
