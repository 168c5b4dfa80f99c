/*
 * Repeats Callback.onTask on the handler's thread, waiting delay milliseconds after each run,
 * until stop() is called or getObject() returns null.
 */
package com.ixrivel.travel.util;

import android.os.Message;

public class FixRateTimerHandler extends StaticWeakReferenceHandle<FixRateTimerHandler.Callback> {

    public static final int MSG = 1;

    /**
     * Not read by this class; callers may set it to tell timers apart inside onTask.
     */
    private int id;
    private int delay = 1000;
    private boolean stopped;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public FixRateTimerHandler(int delay) {
        this.delay = delay;
    }

    /**
     * Fires the first tick at once. Unlike startDelay, it leaves pending ticks queued, and
     * handleMessage then drops them.
     */
    public void start() {
        stopped = false;
        sendEmptyMessage(MSG);
    }

    public void startDelay() {
        removeMessages(MSG);
        stopped = false;
        sendEmptyMessageDelayed(MSG, delay);
    }

    public void stop() {
        stopped = true;
        removeMessages(MSG);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG:
                // Drops any other queued tick, so repeated start calls collapse into one loop.
                removeMessages(MSG);
                Callback cb = getObject();
                // With no callback, nothing is rescheduled and the loop ends.
                if (cb != null) {
                    cb.onTask(this);
                    // Scheduled after onTask returns, so the real period is delay plus onTask's
                    // running time. A stop() from within onTask queues nothing.
                    if (!stopped) {
                        sendEmptyMessageDelayed(MSG, delay);
                    }
                }
                break;
        }
    }

    public interface Callback {
        void onTask(FixRateTimerHandler idt);
    }
}
