package com.ixrivel.tehui.list;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrivel.tehui.DealSteps;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A deal list shows only the deals of its trip type and destination. */
@RunWith(RobolectricTestRunner.class)
public class TehuiListActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void destinationFilterShowsOnlyItsDeals() {
        AppRunner runner = new AppRunner();
        DealSteps.loadFilters(runner);
        // As TehuiListActivity.start(context, 2, "countryId-2") opens it: Thailand, 自由行.
        Activity list = runner.open(new Intent(AppRunner.app(), TehuiListActivity.class)
                .putExtra("type", 2).putExtra("id", "countryId-2"));
        runner.settle(1000, 10000);
        List<String> texts = DealSteps.scrollTexts(runner, list, (ListView) list.findViewById(R.id.listview));
        assertTrue(texts.toString(), texts.contains("清迈亲子5日自由行"));
        assertFalse(texts.toString(), texts.contains("东京5日自由行 含往返机票+酒店"));
        assertFalse(texts.toString(), texts.contains("巴黎尼斯8日浪漫之旅"));
    }

    @Test
    public void fingerPicksCountryThenCityInDestinationFilter() {
        AppRunner runner = new AppRunner();
        DealSteps.loadFilters(runner);
        Activity list = runner.open(new Intent(AppRunner.app(), TehuiListActivity.class)
                .putExtra("type", 2).putExtra("id", "0"));
        runner.settle(1000, 10000);
        // 目的地, the bar's second cell (its name is a hint), then a country and one of its cities.
        AppRunner.tap(((ViewGroup) list.findViewById(R.id.filter_container)).getChildAt(1));
        runner.settle(500, 5000);
        // The deals list hides the panel's search bar (setSearchBarInVisible).
        View panel = (View) list.findViewById(R.id.search_container).getParent();
        assertFalse(panel.findViewById(R.id.input).isShown());
        AppRunner.tap(AccountSteps.withText(list, "泰国"));
        AppRunner.tap(AccountSteps.withText(list, "清迈"));
        runner.settle(1000, 10000);
        List<String> texts = DealSteps.scrollTexts(runner, list, (ListView) list.findViewById(R.id.listview));
        assertTrue(texts.toString(), texts.contains("清迈亲子5日自由行"));
        assertFalse(texts.toString(), texts.contains("东京5日自由行 含往返机票+酒店"));

        // Opened again, the chosen 清迈 reads on the city list.
        AppRunner.tap(((ViewGroup) list.findViewById(R.id.filter_container)).getChildAt(1));
        runner.settle(500, 5000);
        TextView city = (TextView) ((ListView) panel.findViewById(R.id.right_listview)).getChildAt(2);
        assertTrue(city.isShown() && city.getText().toString().equals("清迈")
                && AppRunner.contrast(city.getCurrentTextColor(), AppRunner.ground(city)) > 2);
        // The chosen 泰国 stands apart from the unchosen 日本 row, its word read on it.
        int ground = AppRunner.ground(AccountSteps.withText(list, "泰国"));
        assertTrue(AppRunner.contrast(AppRunner.ground(AccountSteps.withText(list, "日本")), ground) >= 1.25
                && AppRunner.contrast(((TextView) AccountSteps.withText(list, "泰国")).getCurrentTextColor(), ground) >= 3);
    }

    @Test
    public void eachTripTypeListsItsOwnDeals() {
        AppRunner runner = new AppRunner();
        DealSteps.loadFilters(runner);
        // As the mall's 自由行 entry opens it: every destination.
        Activity list = runner.open(new Intent(AppRunner.app(), TehuiListActivity.class)
                .putExtra("type", 2).putExtra("id", "0"));
        runner.settle(1000, 10000);
        ListView deals = (ListView) list.findViewById(R.id.listview);
        List<String> texts = DealSteps.scrollTexts(runner, list, deals);
        assertTrue(texts.toString(), texts.contains("东京5日自由行 含往返机票+酒店") && texts.contains("巴黎尼斯8日浪漫之旅"));
        assertFalse(texts.toString(), texts.contains("京都大阪6日跟团游 赏枫季"));

        // The trip type filter, showing 自由行, switched to 跟团游.
        View filter = AccountSteps.withText(list, "自由行");
        while (!(filter instanceof FilterView)) {
            filter = (View) filter.getParent();
        }
        filter.performClick();
        runner.settle(500, 5000);
        // The chosen 自由行 (second of the types) reads on its row.
        View type = AccountSteps.withText(list, "跟团游");
        TextView chosen = (TextView) ((ListView) type.getParent()).getChildAt(1);
        assertTrue(chosen.getText().toString(), chosen.isShown() && chosen.getText().toString().equals("自由行")
                && AppRunner.contrast(chosen.getCurrentTextColor(), AppRunner.ground(chosen)) > 2);
        type.performClick();
        runner.settle(1000, 10000);
        texts = DealSteps.scrollTexts(runner, list, deals);
        assertTrue(texts.toString(), texts.contains("京都大阪6日跟团游 赏枫季") && texts.contains("曼谷芭提雅6日游 全程四星"));
        assertFalse(texts.toString(), texts.contains("东京5日自由行 含往返机票+酒店"));
    }
}
