/*
 * Opens POI screens against the test server, which is started once per class, and checks what they
 * show. Most tests go through shows, which opens an intent and waits up to ten seconds for its
 * texts, then hands back the activity for further checks. The tag test finds the first list by a
 * depth-first walk of the views and reads its rows from the adapter behind the header wrapper. The
 * offline test takes the active network away while the page is set up and puts it back before the
 * page is made again.
 */
package com.ixrivel.travel.poi;

import static elmevan.system.PhoneInfoTest.setNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.data.Poi;
import com.ixrivel.travel.destination.DestinationActivity;
import com.ixrivel.travel.poi.custom.AddPoiActivity;
import com.ixrivel.travel.poi.detail.base.AskingWayActivity;
import com.ixrivel.travel.poi.detail.dishes.DishesListActivity;
import com.ixrivel.travel.poi.detail.hotel.HotelRoomPictureListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** POIs by interest and by tag, a restaurant's dishes and a hotel's rooms, the older POI page; the add-POI page. */
@RunWith(RobolectricTestRunner.class)
public class PoiPagesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    /**
     * Each check of the wait tests every text against one reading of the screen, so it succeeds
     * only when all of them show together. With no texts given, it succeeds at the first check.
     */
    private static Activity shows(Intent intent, String... texts) {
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
        return activity;
    }

    @Test
    public void poisByInterest() {
        shows(new Intent(AppRunner.app(), InterestActivity.class).putExtra("city_id", 101), "浅草寺");
    }

    /**
     * Depth-first and in child order: a ListView is returned as soon as it is met, without looking
     * inside it, and the first hit among the children wins. A view that is neither a ListView nor
     * holds one gives null.
     */
    private static ListView list(View view) {
        for (int i = 0; view instanceof ViewGroup && !(view instanceof ListView) && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    @Test
    public void poisOfATagFromTheCountryMenu() {
        AppRunner runner = new AppRunner();
        // Country 1 with city 0 opens the country's own destination page, whose menu carries the
        // tag 公园与庭园.
        final Activity country = runner.open(new Intent(AppRunner.app(), DestinationActivity.class)
                .putExtra("country_id", 1).putExtra("city_id", 0));
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(country).contains("公园与庭园"), 10000));
        AccountSteps.withText(country, "公园与庭园").performClick();
        final Activity tag = runner.follow(5000);
        assertTrue(String.valueOf(tag), tag instanceof PoiTagListActivity);
        // The rows past the first may lie below the screen: the names are read from the list's adapter.
        final ListAdapter rows = ((HeaderViewListAdapter) list(tag.getWindow().getDecorView()).getAdapter()).getWrappedAdapter();
        final List<String> names = new ArrayList<String>();
        // The rows come from the server after the page opens, so the count is waited for before
        // the adapter is read; reading it at once could find it empty.
        assertTrue(runner.waitFor(() -> rows.getCount() > 0, 10000));
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(((Poi) rows.getItem(i)).chineseName);
        }
        // The names are compared in the order the adapter holds them, so a change in the server's
        // order fails this test.
        assertEquals(Arrays.asList("上野公园", "新宿御苑", "皇居东御苑"), names);
        String texts = AppRunner.visibleTexts(tag).toString();
        assertTrue(texts, texts.contains("公园与庭园") && texts.contains("上野公园"));
    }

    /** 返回, 确定 and 删除 on the add-POI page take a finger; a finger on 删除 clears the name. */
    @Test
    public void addPoiControlsTakeAFinger() {
        // param1 puts 街角咖啡 in the name field first, so the empty text after the tap shows that 删除
        // cleared it.
        Activity add = new AppRunner().open(new Intent(AppRunner.app(), AddPoiActivity.class).putExtra("param1", "街角咖啡"));
        assertTrue(AppRunner.fingerSized(add.findViewById(R.id.back), add.findViewById(R.id.ok), add.findViewById(R.id.delete)));
        AppRunner.tap(add.findViewById(R.id.delete));
        assertEquals("", ((EditText) add.findViewById(R.id.input1)).getText().toString());
    }

    @Test
    public void olderPoiPage() {
        Activity place = shows(new Intent(AppRunner.app(), PlaceActivity.class).putExtra("id", 1001), "浅草寺", "東京都台東区浅草2-3-1");
        assertTrue(AppRunner.visibleTexts(place).toString(), AppRunner.visibleTexts(place).contains("建议游玩1-2小时"));   // 小时 once
    }

    /** Opened offline, then online and turned: the page is made again without its POI and loads it. */
    @Test
    public void olderPoiPageTurnedBeforeItsPoiCame() {
        AppRunner runner = new AppRunner();
        ConnectivityManager connectivity = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network while the page is set up, the first page has no POI; the saved
        // network info is put back before recreate so that the new page can fetch it.
        setNetwork(connectivity, null);
        ActivityController<PlaceActivity> page = Robolectric.buildActivity(PlaceActivity.class,
                new Intent(AppRunner.app(), PlaceActivity.class).putExtra("id", 1001)).setup();
        setNetwork(connectivity, network);
        // recreate makes a new activity instance, and get returns that new one rather than the
        // page first built.
        final Activity turned = page.recreate().get();
        assertTrue(AppRunner.visibleTexts(turned).toString(), runner.waitFor(
                () -> AppRunner.shows(turned, "浅草寺", "東京都台東区浅草2-3-1"), 10000));
        // The controller's activity is taken through pause, stop and destroy so that it does not
        // outlive the test.
        page.pause().stop().destroy();
    }

    @Test
    public void dishesRoomsAndTheWay() {
        shows(new Intent(AppRunner.app(), DishesListActivity.class).putExtra("id", 1017).putExtra("title", "推荐菜"), "天然豚骨拉面", "替玉");
        shows(new Intent(AppRunner.app(), HotelRoomPictureListActivity.class).putExtra("id", 1018), "豪华大床房", "豪华双床房");
        // param3 is the name the page is expected to show.
        shows(new Intent(AppRunner.app(), AskingWayActivity.class).putExtra("param1", "一兰拉面 新宿店")
                .putExtra("param3", "一蘭 新宿中央東口店"), "一蘭 新宿中央東口店");
    }
}
