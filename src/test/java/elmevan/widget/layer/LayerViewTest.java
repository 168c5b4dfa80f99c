package elmevan.widget.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.ShineSingleActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A layer over its target: the share panel of a post page slides up in a BottomLayerView and goes
 * away on back, on a tap beside it, or on its cancel button.
 */
@RunWith(RobolectricTestRunner.class)
public class LayerViewTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void share(AppRunner runner, Activity post, final BaseLayerView layer) {
        post.findViewById(R.id.detail).findViewById(R.id.share).performClick();
        assertTrue(runner.waitFor(() -> layer.getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void sharePanelShowsOverThePostAndHides() {
        AppRunner runner = new AppRunner();
        final Activity post = runner.open(new Intent(AppRunner.app(), ShineSingleActivity.class).putExtra("id", 7004));
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(post).contains("铁塔整点闪灯的那一刻。"), 10000));
        final BaseLayerView layer = (BaseLayerView) post.findViewById(R.id.layer_share);
        final View panel = layer.getChildAt(0);
        assertEquals(View.GONE, layer.getVisibility());

        // The panel slides in from the bottom, pinned to the bottom edge of the full-screen layer.
        share(runner, post, layer);
        assertEquals(panel, layer.viewTarget);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(runner.waitFor(() -> layer.animIn.hasEnded(), 2000));
        assertEquals(layer.getHeight(), panel.getBottom());

        // Back hides the layer once the slide out has played; the page stays.
        post.onBackPressed();
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertTrue(runner.waitFor(() -> layer.getVisibility() == View.GONE, 5000));
        assertTrue(layer.animOut.hasEnded());
        assertFalse(post.isFinishing());

        // A tap on the layer beside the panel hides it too, and so does the panel's cancel.
        share(runner, post, layer);
        runner.waitFor(() -> layer.animIn.hasEnded(), 2000);
        tap(layer);
        assertTrue(runner.waitFor(() -> layer.getVisibility() == View.GONE, 5000));
        share(runner, post, layer);
        runner.waitFor(() -> layer.animIn.hasEnded(), 2000);
        panel.findViewById(R.id.cancel).performClick();
        assertTrue(runner.waitFor(() -> layer.getVisibility() == View.GONE, 5000));

        // With no layer shown, back leaves the page.
        post.onBackPressed();
        assertTrue(post.isFinishing());
    }
}
