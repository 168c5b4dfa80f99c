/*
 * Checks that the shine search colours the searched words inside each result name. search types
 * the words, fires the keyboard's search action, and waits for the expected number of rows. names
 * reads each row through marked, which finds the first spanned text in the row. marked brackets
 * the spans that have the given colour. The test compares these bracketed strings, after first
 * checking that the highlight colour differs from the window background.
 */
package elmevan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.search.ShineSearchActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ViewTools.highlight: the shine search colours the words searched for in each member's name. */
@RunWith(RobolectricTestRunner.class)
public class ViewToolsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    /** Each result row's name as shown, with the parts coloured in the given colour in brackets. */
    private static List<String> names(ListView list, int color) {
        ListAdapter adapter = list.getAdapter();
        // Unwraps a header adapter, so only result rows are counted and indexed.
        ListAdapter rows = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            // May add null when a row has no coloured text yet. search relies on this to wait
            // until every row is highlighted.
            names.add(marked(rows.getView(i, null, list), color));
        }
        return names;
    }

    /** The text of the first text view in the row that carries coloured spans. */
    private static String marked(View row, int color) {
        // Only text that carries spans can be coloured, so plain strings are passed over here and
        // their children searched instead.
        if (row instanceof TextView && ((TextView) row).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) row).getText();
            ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
            if (spans.length > 0) {
                StringBuilder shown = new StringBuilder(text.toString());
                // Each ']' is inserted before its '['. This keeps the span start valid: for
                // "规划师Lily" with a span from 3 to 7, ']' goes at 7 and then '[' at 3, giving
                // "规划师[Lily]". Walking from the last span back keeps earlier offsets in place too.
                for (int i = spans.length - 1; i >= 0; i--) {
                    // Spans of other colours are left unmarked, but they still make the text count
                    // as found.
                    if (spans[i].getForegroundColor() == color) {
                        shown.insert(text.getSpanEnd(spans[i]), ']').insert(text.getSpanStart(spans[i]), '[');
                    }
                }
                return shown.toString();
            }
        }
        // Searches the children depth first and returns the first text view that has spans.
        if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                String found = marked(((ViewGroup) row).getChildAt(i), color);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means nothing coloured was found in this view or any view below it.
        return null;
    }

    private static void search(AppRunner runner, Activity screen, String words, final int count) {
        EditText input = (EditText) screen.findViewById(R.id.input);
        input.setText(words);
        // The search runs from the keyboard's search action on the input, the same way a user
        // would start it.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView list = (ListView) screen.findViewById(R.id.list);
        // Colour 0 brackets nothing. It is used only so that names returns non-null text once each
        // row carries spans.
        assertTrue(runner.waitFor(() -> names(list, 0).size() == count && !names(list, 0).contains(null), 10000));
    }

    @Test
    public void searchedWordsAreColouredInTheNames() {
        AppRunner runner = new AppRunner();
        Activity screen = runner.open(new Intent(AppRunner.app(), ShineSearchActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.list);
        int color = screen.getResources().getColor(R.color.background);
        // Drawn on the screen's own colour, the words would not show.
        assertNotEquals(((ColorDrawable) screen.getWindow().getDecorView().getBackground()).getColor(), color);

        // Letters match whatever their case.
        search(runner, screen, "lily", 1);
        // A lower-case query marks "Lily" in the name with its own capital letter kept.
        assertEquals("规划师[Lily]", names(list, color).get(0));

        search(runner, screen, "旅行", 2);
        List<String> names = names(list, color);
        // contains is used because the order of the two matching members is not asserted.
        assertTrue(names.toString(), names.contains("[旅行]者小明"));
        assertTrue(names.toString(), names.contains("阿杰去[旅行]"));
    }
}
