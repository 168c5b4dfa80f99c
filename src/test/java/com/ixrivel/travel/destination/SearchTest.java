package com.ixrivel.travel.destination;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.index.search.FullSearchActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: the full search finds a city by its name, and shows when nothing matches. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void findsTheCityAndSaysWhenNothingMatches() {
        AppRunner runner = new AppRunner();
        final FullSearchActivity search = (FullSearchActivity) runner.open(new Intent(AppRunner.app(), FullSearchActivity.class));
        // The hot countries come first.
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(search).contains("日本"), 10000));

        EditText input = (EditText) search.findViewById(R.id.input);
        input.setText("京都");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The result rows, besides the search box, name the city.
        assertTrue(AppRunner.visibleTexts(search).toString(), runner.waitFor(
                () -> AppRunner.visibleTexts(search).stream().filter(t -> t.contains("京都")).count() > 1, 10000));

        input.setText("xyzzy");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppRunner.visibleTexts(search).toString(),
                runner.waitFor(() -> AppRunner.visibleTexts(search).toString().contains("没有找到与“xyzzy”相关的目的地"), 10000));
    }
}
