/*
 * Classifies each gesture by its first move: if the finger travelled at least as far horizontally
 * as vertically, the event is reported handled, otherwise not. Down records the start point. The
 * first move is answered without reaching ViewPager, while later moves, down and end events pass
 * through to super.
 */
package elmevan.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 判断首次滑动方向，竖直方向滑动时不消费该事件。
 */
public class LoopViewPager extends ViewPager {

    private float downX = Float.MIN_VALUE;
    private float downY = Float.MIN_VALUE;
    private boolean isFirstMove = true;

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Only the first move of each gesture is checked; isFirstMove stays false until
                // the gesture ends.
                if (isFirstMove) {
                    isFirstMove = false;
                    float moveX = event.getX();
                    float moveY = event.getY();
                    float offsetX = Math.abs(moveX - downX);
                    float offsetY = Math.abs(moveY - downY);
                    // For example, down at (100,100) and a move to (130,110) gives 30 >= 10, so
                    // true; a move to (105,140) gives 5 < 40, so false.
                    result = offsetX >= offsetY;
                    return result;
                }
                break;
            }
            // isFirstMove and the down point are reset only on these three actions.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                isFirstMove = true;
                downX = downY = Float.MIN_VALUE;
            }
            break;

        }
        result = super.dispatchTouchEvent(event);

        return result;
    }
}
