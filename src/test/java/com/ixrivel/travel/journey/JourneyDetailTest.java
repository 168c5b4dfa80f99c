package com.ixrivel.travel.journey;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.map.JourneyMapActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 42 and 43: a journey opens with its days, cities and POIs, and its map shows each day's POIs;
 * the newer journey page lists each day's POIs.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneyDetailTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void aSeedJourneyOpensWithItsDaysAndMap() {
        AppRunner runner = new AppRunner();
        Intent intent = new Intent(AppRunner.app(), JourneyDetailActivity.class).putExtra("id", "4001").putExtra("type", 0);
        final Activity detail = runner.open(intent);
        assertTrue(AppRunner.visibleTexts(detail).toString(),
                runner.waitFor(() -> AppRunner.visibleTexts(detail).contains("东京京都大阪7日经典行程"), 10000));
        String texts = AppRunner.visibleTexts(detail).toString();
        assertTrue(texts, texts.contains("7天6晚，6个地点") && texts.contains("东京 - 京都 - 大阪"));

        detail.findViewById(R.id.look).performClick();
        final Activity map = runner.follow(5000);
        assertTrue(map instanceof JourneyMapActivity);
        assertTrue(AppRunner.visibleTexts(map).toString(),
                runner.waitFor(() -> AppRunner.visibleTexts(map).toString().contains("浅草寺"), 10000));
    }

    @Test
    public void theNewerJourneyPageScrollsToTheDaysPois() {
        AppRunner runner = new AppRunner();
        final Activity page = runner.open(new Intent(AppRunner.app(), com.ixrivel.travel.journey.detail.JourneyDetailActivity.class)
                .putExtra("id", "4001"));
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(page).contains("东京京都大阪7日经典行程"), 10000));
        ListView list = (ListView) page.findViewById(R.id.list);
        // Down the list as a finger would move it, a row at a time, to the first day's POIs.
        for (int row = 0; row < list.getCount() && !AppRunner.shows(page, "Senso-ji"); row++) {
            list.setSelection(row);
            AppRunner.step();
        }
        assertTrue(AppRunner.visibleTexts(page).toString(), AppRunner.shows(page, "浅草寺", "Senso-ji"));
    }
}
