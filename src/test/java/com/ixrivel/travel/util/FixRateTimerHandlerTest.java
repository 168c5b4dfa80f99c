package com.ixrivel.travel.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The timer ticks every delay ms until it is stopped, also by its own task. */
@RunWith(RobolectricTestRunner.class)
public class FixRateTimerHandlerTest {

    private int ticks;
    // held here, as a screen holds itself: the timer keeps its callback only weakly
    private final FixRateTimerHandler.Callback countdown = timer -> {
        if (++ticks == 3) {
            timer.stop();
        }
    };

    @Test
    public void aCountdownStopsTheTimerFromItsTask() {
        FixRateTimerHandler timer = new FixRateTimerHandler(100);
        timer.setObject(countdown);
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, ticks);
    }
}
