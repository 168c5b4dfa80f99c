package com.ixrivel.travel.poi.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.poi.list.filter.hotel.HotelFacilitiesPenleView;

import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The POIs of a city by type, page after page to the end, and by another type. */
@RunWith(RobolectricTestRunner.class)
public class PoiListMainActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void listsByTypeAndPagesToTheEnd() {
        AppRunner runner = new AppRunner();
        android.content.Intent intent = new android.content.Intent(AppRunner.app(), PoiListMainActivity.class)
                .putExtra("type", "interestList").putExtra("city_id", 101).putExtra("id", 10);
        final PoiListMainActivity activity = (PoiListMainActivity) runner.open(intent);
        assertTrue(runner.waitFor(() -> activity.findViewById(R.id.list) != null, 10000));
        final ListView list = (ListView) activity.findViewById(R.id.list);
        final HSZAbstractListViewAdapter<?> adapter = (HSZAbstractListViewAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(runner.waitFor(() -> adapter.getCount() == 10, 10000));
        assertEquals(2, adapter.nextPage);

        // Scrolling to the footer, and letting go, loads the last page.
        assertTrue(runner.waitFor(() -> {
            list.setSelection(list.getCount() - 1);
            ((HSZSimpleListView<?>) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            return adapter.nextPage == -1;
        }, 10000));
        assertTrue(names(adapter).toString(), adapter.getCount() > 10 && names(adapter).contains("秋叶原"));

        // Another type from the type filter: its POIs replace the rows. The type panel opens over
        // the list, which keeps its place.
        int[] before = new int[2], open = new int[2];
        list.getLocationInWindow(before);
        AppRunner.tap(AccountSteps.withText(activity, "景点"));
        list.getLocationInWindow(open);
        assertEquals(before[1], open[1]);
        AccountSteps.withText(activity, "美食").performClick();
        assertTrue(names(adapter).toString(), runner.waitFor(
                () -> names(adapter).equals(Arrays.asList("筑地场外市场", "一兰拉面 新宿店")), 10000));
    }

    /** A finger on 星级价格 and on 酒店设施 opens each panel, and what is chosen there filters the hotels. */
    @Test
    public void hotelsByStarAndFacility() {
        AppRunner runner = new AppRunner();
        final PoiListMainActivity activity = (PoiListMainActivity) runner.open(new android.content.Intent(AppRunner.app(),
                PoiListMainActivity.class).putExtra("type", "interestList").putExtra("city_id", 101).putExtra("id", 10));
        assertTrue(runner.waitFor(() -> activity.findViewById(R.id.list) != null, 10000));
        final HSZAbstractListViewAdapter<?> adapter = (HSZAbstractListViewAdapter<?>) ((HeaderViewListAdapter)
                ((ListView) activity.findViewById(R.id.list)).getAdapter()).getWrappedAdapter();
        assertTrue(runner.waitFor(() -> adapter.getCount() > 0, 10000));
        AppRunner.tap(AccountSteps.withText(activity, "景点"));
        // The type panel's chips are white: the chosen 景点 reads teal on its chip, 美食 black on its own.
        TextView food = (TextView) AccountSteps.withText(activity, "美食");
        TextView chosen = (TextView) ((ViewGroup) food.getParent()).getChildAt(0);
        assertTrue(chosen.getText().toString(), chosen.getCurrentTextColor() == activity.getColor(R.color.main)
                && AppRunner.contrast(chosen.getCurrentTextColor(), AppRunner.ground(chosen)) > 2
                && AppRunner.contrast(food.getCurrentTextColor(), AppRunner.ground(food)) >= 3);
        AppRunner.tap(AccountSteps.withText(activity, "酒店"));
        assertTrue(runner.waitFor(() -> names(adapter).equals(Arrays.asList("东京帝国酒店")), 10000));
        AppRunner.tap(AccountSteps.withText(activity, "星级价格"));
        // 清除 first: the price bar tells its range only when drawn, which legacy graphics never do.
        AppRunner.tap(AccountSteps.withText(activity, "清除"));
        AppRunner.tap(AccountSteps.withText(activity, "三星"));
        AppRunner.tap(AccountSteps.withText(activity, "确定"));
        runner.settle(500, 10000);   // the list reloaded, the panel slid away
        assertTrue(names(adapter).toString(), adapter.getCount() == 0);
        AppRunner.tap(AccountSteps.withText(activity, "星级价格"));
        AppRunner.tap(AccountSteps.withText(activity, "五星"));
        // The chosen 五星 reads on a ground of its own; 四星 and 不限 read grey on white.
        TextView five = (TextView) AccountSteps.withText(activity, "五星"), four = (TextView) AccountSteps.withText(activity, "四星");
        TextView unlimited = (TextView) AccountSteps.withText(activity, "不限");
        assertTrue(AppRunner.contrast(five.getCurrentTextColor(), AppRunner.ground(five)) >= 3
                && AppRunner.contrast(four.getCurrentTextColor(), AppRunner.ground(four)) >= 3
                && AppRunner.contrast(unlimited.getCurrentTextColor(), AppRunner.ground(unlimited)) >= 3
                && AppRunner.contrast(AppRunner.ground(five), AppRunner.ground(four)) >= 3);
        AppRunner.tap(AccountSteps.withText(activity, "确定"));
        runner.settle(500, 10000);
        assertEquals(Arrays.asList("东京帝国酒店"), names(adapter));
        AppRunner.tap(AccountSteps.withText(activity, "酒店设施"));
        View parking = AccountSteps.withText(activity, "停车场");
        AppRunner.tap(parking);
        while (!(parking instanceof HotelFacilitiesPenleView)) {
            parking = (View) parking.getParent();
        }
        AppRunner.tap(parking.findViewById(R.id.ok));
        assertTrue(names(adapter).toString(), runner.waitFor(() -> adapter.getCount() == 0, 10000));
    }

    /**
     * The names in the list's rows. The screen shows only a row or two of them (how many depends on
     * whether their cover pictures are loaded yet), so the rows are read from the list's adapter.
     */
    private static List<String> names(HSZAbstractListViewAdapter<?> adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((PoiListItem) adapter.getItem(i)).firstName);
        }
        return names;
    }
}
