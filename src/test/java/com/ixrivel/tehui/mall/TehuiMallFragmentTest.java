/*
 * Checks under Robolectric that pressing the mall tab of the main activity lists five seed deals:
 * the backend replacement starts once for the class, the activity opens through AppRunner, the
 * looper turns until the texts are quiet, and the list is scrolled to gather its rows' texts.
 */
package com.ixrivel.tehui.mall;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

/** The mall tab shows the seed deals. */
@RunWith(RobolectricTestRunner.class)
public class TehuiMallFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void mallTabShowsTheSeedDeals() {
        AppRunner runner = new AppRunner();
        MainActivity main = (MainActivity) runner.open(new Intent(AppRunner.app(), MainActivity.class));
        main.findViewById(R.id.mall).performClick();
        // Turns the looper until the shown texts stay the same for 1 s, at most 10 s.
        runner.settle(1000, 10000);
        List<String> texts = DealSteps.scrollTexts(runner, main, (ListView) main.findViewById(R.id.listview));
        for (String deal : new String[]{"东京5日自由行 含往返机票+酒店", "京都大阪6日跟团游 赏枫季", "曼谷芭提雅6日游 全程四星",
                "清迈亲子5日自由行", "巴黎尼斯8日浪漫之旅"}) {
            // The message is every text found, so a failure shows what was listed instead.
            assertTrue(texts.toString(), texts.contains(deal));
        }
    }
}
