/*
 * Runs handleEvent under a lock on the clicked view. onClick is final, so subclasses implement
 * handleEvent instead.
 */
package elmevan.util;

import android.view.View;

/**
 * 按钮点击事件同步处理器
 */
public abstract class SyncOnClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        synchronized (v) {
            handleEvent(v);
        }
    }

    public abstract void handleEvent(View v);
}
