package com.ixrivel.tehui.list;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixrivel.tehui.DealSteps;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 56: a deal list filtered by destination shows only that destination's deals. */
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
        // As TehuiListActivity.start(context, 0, "countryId-2") opens it: Thailand, any trip type.
        Activity list = runner.open(new Intent(AppRunner.app(), TehuiListActivity.class)
                .putExtra("type", 0).putExtra("id", "countryId-2"));
        runner.settle(1000, 10000);
        List<String> texts = DealSteps.scrollTexts(runner, list, (ListView) list.findViewById(R.id.listview));
        assertTrue(texts.toString(), texts.contains("曼谷芭提雅6日游 全程四星"));
        assertTrue(texts.toString(), texts.contains("清迈亲子5日自由行"));
        assertFalse(texts.toString(), texts.contains("东京5日自由行 含往返机票+酒店"));
        assertFalse(texts.toString(), texts.contains("巴黎尼斯8日浪漫之旅"));
    }
}
