package com.ixrivel.product.detail;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.View;
import android.widget.ListView;

import com.ixrivel.tehui.DealSteps;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.R;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 58: a deal tapped in the mall opens the product detail with its description tabs. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void mallDealOpensTheProductDetail() {
        AppRunner runner = new AppRunner();
        MainActivity main = (MainActivity) runner.open(new Intent(AppRunner.app(), MainActivity.class));
        main.findViewById(R.id.mall).performClick();
        runner.settle(500, 10000);
        DealSteps.scrollTexts(runner, main, (ListView) main.findViewById(R.id.listview));
        DealSteps.tapRow(main, "巴黎尼斯8日浪漫之旅");

        Activity detail = runner.follow(5000);
        assertTrue(runner.path.toString(), detail instanceof ProductDetailActivity);
        List<String> texts = runner.settle(1000, 10000);
        assertTrue(texts.toString(), texts.contains("巴黎尼斯8日浪漫之旅"));
        // The tabs over the descriptions, and the first one's text below them.
        assertTrue(texts.toString(), texts.contains("产品介绍") && texts.contains("预订须知"));
        assertTrue(texts.toString(), texts.contains("巴黎歌剧院酒店"));
        // Scrolled, 出发日期 and the content pass under the title bar, whose ground hides them.
        View bar = detail.findViewById(R.id.title_bar);
        assertTrue(bar.getBackground() != null && bar.getBackground().getOpacity() == PixelFormat.OPAQUE);
    }
}
