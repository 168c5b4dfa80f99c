/*
 * Consumes every touch event it receives, so a view using it reacts to no touches.
 */
package elmevan.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * 返回 <code>true</code> 以截断所有触摸动作
 */
public class OnTouchInterceptListener implements View.OnTouchListener{

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
