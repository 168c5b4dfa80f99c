package com.ixrivel.travel.shine.topic.list;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: the travel-notes page shows its topic and the posts under it. */
@RunWith(RobolectricTestRunner.class)
public class QingyoujiListActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void showsTheTopicAndItsPosts() {
        AppRunner runner = new AppRunner();
        // As QingyoujiListActivity.start(context, 6001) asks.
        final Activity notes = runner.open(new Intent(AppRunner.app(), QingyoujiListActivity.class).putExtra("id", 6001));
        assertTrue(AppRunner.visibleTexts(notes).toString(), runner.waitFor(() ->
                AppRunner.visibleTexts(notes).contains("樱花季的日本"), 10000));
        // Scrolled past the cover to the posts, as a user would.
        final ListView list = (ListView) notes.findViewById(R.id.list);
        assertTrue(AppRunner.visibleTexts(notes).toString(), runner.waitFor(() -> {
            list.setSelection(list.getHeaderViewsCount());
            return AppRunner.visibleTexts(notes).contains("浅草寺的雷门，人山人海也挡不住的热闹。");
        }, 10000));
    }
}
