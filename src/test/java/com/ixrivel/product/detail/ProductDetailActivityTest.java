/*
 * Runs two Robolectric tests on the product detail screen against a local server. The first
 * reaches the screen from the mall tab of the main screen by tapping a listed deal. It checks the
 * title, the description tabs, the first tab's content and that the title bar is opaque. The
 * second opens a deal directly and drags the content up past its header. It checks that the tab
 * bar stays pinned below the title bar and that each tab still shows its own part.
 */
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
import com.ixrivel.travel.account.AccountSteps;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A deal tapped in the mall opens the product detail with its description tabs. */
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
        // runner.path is the failure message, so it is printed when some other activity came up
        // instead.
        assertTrue(runner.path.toString(), detail instanceof ProductDetailActivity);
        List<String> texts = runner.settle(1000, 10000);
        assertTrue(texts.toString(), texts.contains("巴黎尼斯8日浪漫之旅"));
        // The tabs over the descriptions, and the first one's text below them.
        assertTrue(texts.toString(), texts.contains("产品介绍") && texts.contains("预订须知"));
        assertTrue(texts.toString(), texts.contains("巴黎歌剧院酒店"));
        // Scrolled, 出发日期 and the content pass under the title bar, whose ground hides them.
        View bar = detail.findViewById(R.id.title_bar);
        // The background must report PixelFormat.OPAQUE; a null or translucent background fails
        // the check.
        assertTrue(bar.getBackground() != null && bar.getBackground().getOpacity() == PixelFormat.OPAQUE);
    }

    @Test
    public void pinnedTabsSitBelowTheTitleBarAndShowTheirParts() {
        AppRunner runner = new AppRunner();
        Intent intent = new Intent(AppRunner.app(), ProductDetailActivity.class).putExtra("id", "5001").putExtra("type", 2);
        Activity detail = runner.open(intent);
        runner.settle(1000, 10000);
        View tabs = detail.findViewById(R.id.tab_bar);
        View title = detail.findViewById(R.id.title_bar);
        // The drag covers the scroll root's height plus the title bar's, for example 1200 + 150 =
        // 1350 px, far enough that unpinned tabs would pass above the title bar.
        AppRunner.dragUp(detail.findViewById(R.id.scroll_container), detail.findViewById(R.id.scroll_root).getHeight() + title.getHeight());
        runner.settle(300, 2000);
        // Pinned: the tabs stay under the title bar, so its back picture and title show.
        assertTrue(tabs.getTop() + tabs.getTranslationY() + " " + title.getBottom(), tabs.getTop() + tabs.getTranslationY() >= title.getBottom());
        AppRunner.tap(AccountSteps.withText(detail, "产品介绍"));
        // !isFinishing checks that tapping the tab kept the detail screen open.
        assertTrue(runner.path.toString(), !detail.isFinishing() && AppRunner.shows(detail, "第1天 上海—东京"));
        AppRunner.tap(AccountSteps.withText(detail, "费用说明"));
        // The texts returned by settle serve as the failure message.
        assertTrue(runner.settle(300, 2000).toString(), AppRunner.shows(detail, "含往返经济舱机票"));
    }
}
