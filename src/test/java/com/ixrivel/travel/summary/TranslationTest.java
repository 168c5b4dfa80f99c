/*
 * Checks translation in both directions. Place 1's summary opens the translation screen set from
 * Japanese into Chinese. Opened directly with the "日语" language extra, the screen is set the other
 * way round, translates the typed Chinese through the server, shows the reply, and adds one entry
 * to TranslationHistory. That entry holds the input, the output and the language code.
 */
package com.ixrivel.travel.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.summary.translate.TranslationActivity;
import com.ixrivel.travel.summary.translate.TranslationItemBean;
import com.ixrivel.travel.summary.translate.logic.TranslationHistory;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A text typed is translated by the server into the place's language and kept in
 * the history; a place's translation starts from its language.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslationTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test in the class; both the place's language and the translation
        // come from this server.
        AppRunner.startServer();
    }

    /** The place summary's translation opens from the place's language into Chinese. */
    @Test
    public void summaryTranslationStartsFromThePlacesLanguage() {
        AppRunner runner = new AppRunner();
        Bundle bundle = new Bundle();
        bundle.putInt("id", 1);
        // This is the summary of place 1, so the place's language is Japanese.
        Activity summary = runner.open(new Intent(AppRunner.app(), FragmentWrapperActivity.class)
                .putExtra("fragment", SummaryFragment.class.getName()).putExtra("bundle", bundle));
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(summary).contains("翻译\nTranslation"), 10000));
        AccountSteps.withText(summary, "翻译\nTranslation").performClick();
        Activity screen = runner.follow(5000);
        TextView from = (TextView) screen.findViewById(R.id.from);
        // The from label fills only after the place's language is loaded, so it is polled; the to
        // label is already Chinese by then.
        assertTrue(runner.waitFor(() -> "日语".equals(from.getText().toString()), 10000));
        assertEquals("中文", ((TextView) screen.findViewById(R.id.to)).getText().toString());
    }

    @Test
    public void textTranslatesAndGoesIntoTheHistory() {
        // Clearing first makes a size of 1 mean this test's translation alone.
        TranslationHistory.clear();
        AppRunner runner = new AppRunner();
        // Opened with the language extra, the screen puts that language in to and Chinese in from,
        // the reverse of the summary route above.
        Activity screen = runner.open(new Intent(AppRunner.app(), TranslationActivity.class).putExtra("language", "日语"));
        TextView to = (TextView) screen.findViewById(R.id.to);
        assertTrue(runner.waitFor(() -> "日语".equals(to.getText().toString()), 10000));
        assertEquals("中文", ((TextView) screen.findViewById(R.id.from)).getText().toString());

        ((EditText) screen.findViewById(R.id.source)).setText("你好，我要咖啡");
        screen.findViewById(R.id.translate).performClick();
        // The server's reply must show on the screen within 10 s.
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(screen).contains("こんにちは，私ほしいコーヒー"), 10000));

        // The history may be written after the result shows, so its size is polled as well.
        assertTrue(runner.waitFor(() -> TranslationHistory.getHistory().size() == 1, 5000));
        List<TranslationItemBean> history = TranslationHistory.getHistory();
        assertEquals("你好，我要咖啡", history.get(0).textUser);
        assertEquals("こんにちは，私ほしいコーヒー", history.get(0).text);
        // The history keeps the language as a code, not as the label shown on the screen.
        assertEquals("jpn-JPN", history.get(0).language);
    }
}
