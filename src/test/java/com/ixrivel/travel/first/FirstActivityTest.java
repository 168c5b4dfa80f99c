package com.ixrivel.travel.first;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.widget.SharePanelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: the daily cover shows the server's cover, can be favourited and shared. */
@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void coverIsShownFavouritedAndShared() {
        AppRunner runner = new AppRunner();
        final FirstActivity first = (FirstActivity) runner.open(new Intent(AppRunner.app(), FirstActivity.class)
                .putExtra("type", FirstActivity.FROM_TYPE_HOME));
        final TextView name = (TextView) first.findViewById(R.id.name);
        assertTrue(runner.waitFor(() -> name.getText().length() > 0, 10000));
        assertTrue(((TextView) first.findViewById(R.id.location)).getText().length() > 0);

        TextView favorite = (TextView) first.findViewById(R.id.favorite);
        int count = Integer.parseInt(favorite.getText().toString());
        favorite.performClick();
        assertEquals(String.valueOf(count + 1), favorite.getText().toString());
        favorite.performClick();
        assertEquals(String.valueOf(count), favorite.getText().toString());

        // The marked cover is fetched from the server, then the share panel opens.
        first.findViewById(R.id.share).performClick();
        assertTrue(runner.waitFor(() -> sharePanelShown(first.getWindow().getDecorView()), 10000));
    }

    private static boolean sharePanelShown(View view) {
        if (view instanceof SharePanelView) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (sharePanelShown(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
