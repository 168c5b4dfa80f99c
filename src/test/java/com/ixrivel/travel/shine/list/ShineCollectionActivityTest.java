/*
 * Opens the collection page of city 101 (东京) and checks that it lists a Tokyo post, shows the
 * city's name, and leaves out the Kyoto post 7002.
 */
package com.ixrivel.travel.shine.list;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ixrivel.travel.AppRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The collection of a city shows the posts made there, and only those. */
@RunWith(RobolectricTestRunner.class)
public class ShineCollectionActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void showsThePostsOfTheCity() {
        AppRunner runner = new AppRunner();
        // As ShineCollectionActivity.start(context, 101, "city", "东京") asks.
        final Activity collection = runner.open(new Intent(AppRunner.app(), ShineCollectionActivity.class)
                .putExtra("id", 101).putExtra("type", "city").putExtra("name", "东京"));
        // The page fills in after its request answers, so this waits up to 10 s; on failure the
        // message lists what the page did show.
        assertTrue(AppRunner.visibleTexts(collection).toString(), runner.waitFor(() ->
                AppRunner.visibleTexts(collection).contains("浅草寺的雷门，人山人海也挡不住的热闹。"), 10000));
        assertTrue(AppRunner.visibleTexts(collection).contains("东京"));
        // 7002 was posted in Kyoto.
        assertFalse(AppRunner.visibleTexts(collection).contains("清水舞台上的春樱。"));
    }
}
