package com.ixrivel.travel.poi;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.poi.detail.base.AskingWayActivity;
import com.ixrivel.travel.poi.detail.dishes.DishesListActivity;
import com.ixrivel.travel.poi.detail.hotel.HotelRoomPictureListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 32, 37 and 38: POIs by interest, a restaurant's dishes and a hotel's rooms, the older POI page. */
@RunWith(RobolectricTestRunner.class)
public class PoiPagesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    private static void shows(Intent intent, String... texts) {
        AppRunner runner = new AppRunner();
        final Activity activity = runner.open(intent);
        assertTrue(AppRunner.visibleTexts(activity).toString(), runner.waitFor(() -> {
            String shown = AppRunner.visibleTexts(activity).toString();
            for (String text : texts) {
                if (!shown.contains(text)) {
                    return false;
                }
            }
            return true;
        }, 10000));
    }

    @Test
    public void poisByInterest() {
        shows(new Intent(AppRunner.app(), InterestActivity.class).putExtra("city_id", 101), "浅草寺");
    }

    @Test
    public void olderPoiPage() {
        shows(new Intent(AppRunner.app(), PlaceActivity.class).putExtra("id", 1001), "浅草寺", "東京都台東区浅草2-3-1");
    }

    @Test
    public void dishesRoomsAndTheWay() {
        shows(new Intent(AppRunner.app(), DishesListActivity.class).putExtra("id", 1017).putExtra("title", "推荐菜"), "天然豚骨拉面", "替玉");
        shows(new Intent(AppRunner.app(), HotelRoomPictureListActivity.class).putExtra("id", 1018), "豪华大床房", "豪华双床房");
        shows(new Intent(AppRunner.app(), AskingWayActivity.class).putExtra("param1", "一兰拉面 新宿店")
                .putExtra("param3", "一蘭 新宿中央東口店"), "一蘭 新宿中央東口店");
    }
}
