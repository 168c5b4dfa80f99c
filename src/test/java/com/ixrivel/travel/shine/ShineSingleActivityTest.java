package com.ixrivel.travel.shine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A like on the post page, drawn up to 赞 by a finger, raises its count on the server and on the page. */
@RunWith(RobolectricTestRunner.class)
public class ShineSingleActivityTest {

    private static final int POST = 7003;

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    private static int likes() throws Exception {
        return ShineSteps.data(HTTP.obtainShineDetail(App.SELF.getToken(), POST, new int[]{0, 0}))
                .getJSONObject("pi").getInt("chanCount");
    }

    private static Activity openPost(AppRunner runner) {
        return showsThePost(runner, runner.open(new Intent(AppRunner.app(), ShineSingleActivity.class).putExtra("id", POST)));
    }

    /** Waits until the page shows the post's text. */
    private static Activity showsThePost(AppRunner runner, final Activity single) {
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(single).contains("卧佛寺旁的芒果糯米饭。"), 10000));
        return single;
    }

    /** The post page, made again from its saved state as when the phone is turned, shows its post again. */
    @Test
    public void aTurnedPostPageShowsThePostAgain() {
        AppRunner runner = new AppRunner();
        ActivityController<ShineSingleActivity> single = Robolectric.buildActivity(ShineSingleActivity.class,
                new Intent(AppRunner.app(), ShineSingleActivity.class).putExtra("id", POST)).setup();
        showsThePost(runner, single.get());
        showsThePost(runner, single.recreate().get());
        single.pause().stop().destroy();
    }

    @Test
    public void likeRaisesTheCount() throws Exception {
        AppRunner runner = new AppRunner();
        ShineSteps.login(runner);
        final int before = likes();
        Activity single = openPost(runner);
        // 赞 lies below the screen's foot until a finger draws the page up.
        AppRunner.dragUp(single.findViewById(R.id.detail), 400);
        AppRunner.tap(single.findViewById(R.id.favour));
        assertTrue(runner.waitFor(() -> {
            try {
                return likes() == before + 1;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        single.finish();
        runner.dropFinished();
        TextView favour = (TextView) openPost(runner).findViewById(R.id.favour);
        assertEquals(String.valueOf(before + 1), favour.getText().toString());
    }
}
