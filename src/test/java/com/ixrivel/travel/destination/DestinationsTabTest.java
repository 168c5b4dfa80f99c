/*
 * Opens MainActivity on its destinations tab and checks that the country list from the test server
 * is shown. Chinese and English names both have to appear.
 */
package com.ixrivel.travel.destination;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The destinations tab lists the countries. */
@RunWith(RobolectricTestRunner.class)
public class DestinationsTabTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void tabListsTheCountries() {
        AppRunner runner = new AppRunner();
        // MainActivity chooses its tab from the "fragment" extra.
        Intent intent = new Intent(AppRunner.app(), MainActivity.class).putExtra("fragment", MainActivity.FRAGMENT_DESTINATION);
        final MainActivity main = (MainActivity) runner.open(intent);
        // 法国 serves as the sign that the list has arrived. The other names are read only after it
        // shows.
        assertTrue(AppRunner.visibleTexts(main).toString(), runner.waitFor(
                () -> AppRunner.visibleTexts(main).toString().contains("法国"), 10000));
        String texts = AppRunner.visibleTexts(main).toString();
        // These are substring checks on the joined texts, so "Japan" may sit inside a longer text.
        assertTrue(texts, texts.contains("日本") && texts.contains("泰国") && texts.contains("Japan"));
    }
}
