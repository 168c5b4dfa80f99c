/*
 * Runs a repeating task on a Handler. start() posts a message at once, while startDelay() first
 * waits one delay. Each handled message calls the weakly held Callback and then posts itself again
 * after delay milliseconds, unless stop() has set the stopped flag. The next run is scheduled only
 * after the callback returns, so the period is measured from the end of one task. A collected
 * callback ends the loop with no further post.
 */
package com.ixrivel.travel.journey.edit.util;

import android.os.Message;

/**
 * 定时器
 * 注意：计时停止时，必须调用stop()，否者Handler会一直发送消息
 */
public class FixRateTimerHandler extends StaticWeakReferenceHandle<FixRateTimerHandler.Callback> {
    /**
     * @hide
     */
    public static final int MSG = 1;
    private int delay = 1000;
    private int id;
    private boolean stopped;

    
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public FixRateTimerHandler(int interval) {
        super();

        this.delay = interval;
    }

    /**
     * 开始
     */
    public void start() {
        stopped = false;
        sendEmptyMessage(MSG);
    }

    /**
     * 在上次任务执行完毕并间隔delay时间后执行本次任务
     */
    public void startDelay() {
        removeMessages(MSG);// 一次只能执行一个
        stopped = false;
        sendEmptyMessageDelayed(MSG, delay);
    }

    /**
     * 停止
     */
    public void stop() {
        stopped = true;
        removeMessages(MSG);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG:
                // Drops a queued duplicate, for example from calling start() twice, so that only
                // one loop runs.
                removeMessages(MSG);

                Callback cb = getObject();
                if (cb != null) {
                    cb.onTask(this);

                    // Calling stop() inside onTask sets the flag in time to prevent this post.
                    if (!stopped) {
                        sendEmptyMessageDelayed(MSG, delay);
                    }
                }
                break;

            default:
                break;
        }
    }

    public interface Callback {
        /**
         * @param timer
         *            本回调所在定时器
         */
        void onTask(FixRateTimerHandler timer);
    }
}
