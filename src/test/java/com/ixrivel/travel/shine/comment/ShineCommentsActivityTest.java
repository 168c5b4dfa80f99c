/*
 * Tests the comments page of post 7002 against a test server started once for the class, with each
 * test opening the page through its own AppRunner. One test cuts the network and checks that the
 * page reports it and does not stay loading. The other signs in, then checks both the visible rows
 * and the server's own count as a blank comment is refused and a real one is added and deleted.
 * The count comes from comments(), which reads the signed-in member's token, so it only works
 * after a login.
 */
package com.ixrivel.travel.shine.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static elmevan.system.PhoneInfoTest.setNetwork;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.http.HTTP;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A comment shows in the comments list and can be deleted; an empty one is refused. */
@RunWith(RobolectricTestRunner.class)
public class ShineCommentsActivityTest {

    private static final int POST = 7002;

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    /**
     * Asks for page 0 of the post's comments and returns totalCount, the server's total rather
     * than the number of rows on that page.
     */
    private static int comments() throws Exception {
        JSONObject data = new JSONObject(App.http.newCall(HTTP.obtainComments(App.SELF.getToken(), POST, 0).request)
                .execute().body().string()).getJSONObject("data");
        return data.getInt("totalCount");
    }

    /**
     * The send bar must be shown before typing, so the test fails here if the bar is not visible
     * at its opening.
     */
    private static void send(Activity comments, String text) {
        View root = comments.getWindow().getDecorView();
        // The send bar stands at the foot of the screen from its opening.
        assertTrue(root.findViewById(R.id.send).isShown());
        ((EditText) root.findViewById(R.id.input)).setText(text);
        root.findViewById(R.id.send).performClick();
    }

    /** Opened offline, the comments page says so and is not left covered by its loading layer. */
    @Test
    public void openedOfflineThePageIsNotLeftLoading() {
        AppRunner runner = new AppRunner();
        // The current network is kept so the finally block can put it back; without that, later
        // tests in the same run would also see no network.
        ConnectivityManager connectivity = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        setNetwork(connectivity, null);
        try {
            ShineCommentsActivity comments = (ShineCommentsActivity) runner.open(
                    new Intent(AppRunner.app(), ShineCommentsActivity.class).putExtra("id", POST));
            runner.settle(300, 5000);
            assertEquals("网络不可用，请检查网络设置", AccountSteps.lastToast());
            // The loading layer must be gone once the error toast has shown, or the page would
            // stay covered.
            assertFalse(comments.isShownLoading());
        } finally {
            setNetwork(connectivity, network);
        }
    }

    @Test
    public void commentIsListedThenDeleted() throws Exception {
        AppRunner runner = new AppRunner();
        // Clearing App.SELF forces a fresh login even if an earlier test left a member signed in.
        App.SELF = null;
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        final Activity comments = runner.open(new Intent(AppRunner.app(), ShineCommentsActivity.class).putExtra("id", POST));
        runner.settle(300, 5000);
        final int before = comments();

        // Three spaces count as empty: the page shows err_input_empty and the server's count stays
        // at before.
        send(comments, "   ");
        AppRunner.step();
        assertEquals(comments.getString(R.string.err_input_empty), AccountSteps.lastToast());
        assertEquals(before, comments());

        ListView list = (ListView) comments.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        // When the list has headers or footers, its adapter is a HeaderViewListAdapter; unwrapping
        // it makes getCount count only comment rows, so the row at index shown is the new comment.
        final ListAdapter rows = adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        final int shown = rows.getCount();
        // The suffix, nanoTime % 1000, ranges from 0 to 999, so for example 清水寺的樱花真美123 can be
        // told apart from comments left by earlier runs on the same server.
        final String text = "清水寺的樱花真美" + System.nanoTime() % 1000;
        send(comments, text);
        assertTrue(AccountSteps.lastToast(), runner.waitFor(() -> rows.getCount() == shown + 1, 10000));
        assertEquals(before + 1, comments());

        // The new comment is the last row; a long press on it offers to delete it.
        View row = rows.getView(shown, null, list);
        assertTrue(AppRunner.visibleTexts(comments).toString(), runner.waitFor(() ->
                AppRunner.visibleTexts(comments).toString().contains(text), 5000));
        // performLongClick returns true only if a listener handled the press.
        assertTrue(row.performLongClick());
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok).performClick();
        // Confirming the delete must return both the list and the server's count to where they
        // were before the send.
        assertTrue(runner.waitFor(() -> rows.getCount() == shown, 10000));
        assertEquals(before, comments());
        assertFalse(confirm.isShowing());
    }
}
