/*
 * Decides, for a horizontally scrolling view, whether a touch gesture belongs to that view or to
 * its ancestors, including an enclosing SwipeRefreshLayout. On down it disables pull-to-refresh
 * and stops the parent intercepting; the first move that leaves the touch slop within the jump-tap
 * timeout then settles the gesture. A mostly vertical drag hands control back to the parent and
 * refresh, otherwise the view keeps it. Up or cancel re-enables refresh. The owning view must pass
 * each of its touch events to dispatchTouchEvent.
 */
package com.ixrivel.widget;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.ixrivel.travel.App;
import com.ixrivel.travel.shine.dynamic.RecommendView;

import elmevan.system.ELog;

public class HorizontalScrollWidgetHelper {
    private int TOUCHSLOP = ViewConfiguration.get(App.getApp()).getScaledTouchSlop();
    private long TOUCHTIME = ViewConfiguration.getJumpTapTimeout();

    /**
     * Once true, getSRF returns the cached result, even null, without searching again.
     */
    private boolean hasCheckSwipeRefreshLayout;
    private SwipeRefreshLayout mSRF;

    private boolean onTouchStart;
    private int startX;
    private int startY;
    private long startTime;

    public HorizontalScrollWidgetHelper() {
        ViewConfiguration configuration = ViewConfiguration.get(App.getApp());
        TOUCHTIME = configuration.getJumpTapTimeout();
        hasCheckSwipeRefreshLayout = false;
    }

    /**
     * Walks up the parent chain until a SwipeRefreshLayout or the root; only the first call
     * searches, so the result reflects the hierarchy at that moment.
     */
    private SwipeRefreshLayout getSRF(final View view) {
        if (hasCheckSwipeRefreshLayout) {
            return mSRF;
        } else {
            hasCheckSwipeRefreshLayout = true;
            if (mSRF != null) {
                return mSRF;
            }
        }
        ViewParent parent = view.getParent();
        while (!(parent instanceof SwipeRefreshLayout) && parent != null) {
            parent = parent.getParent();
        }
        if (parent instanceof SwipeRefreshLayout) {
            mSRF = (SwipeRefreshLayout) parent;
        }
        return mSRF;
    }

    public void dispatchTouchEvent(final View view, final MotionEvent ev) {
        ELog.i("HorizontalScrollWidgetHelper dispatchTouchEvent " + ev.getAction());
        ELog.i("HorizontalScrollWidgetHelper dispatchTouchEvent3");
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ELog.i("HorizontalScrollWidgetHelper dispatchTouchEvent down");
                SwipeRefreshLayout srf = getSRF(view);
                if (srf != null) {
                    srf.setEnabled(false);
                }

                view.getParent().requestDisallowInterceptTouchEvent(true);

                // The down position and time are the reference for the move checks below.
                startX = (int) ev.getX();
                startY = (int) ev.getY();
                startTime = System.currentTimeMillis();
                onTouchStart = true;
                break;
            case MotionEvent.ACTION_MOVE:
                long currentTime = System.currentTimeMillis();
                //down之后先判断时间，防止在如抛弃连抽行为时激活onTouchStart
                if (currentTime - startTime > TOUCHTIME || !onTouchStart) {
                    break;
                }
                int currentX = (int) ev.getX();
                int currentY = (int) ev.getY();

                int gapX = Math.abs(currentX - startX);
                int gapY = Math.abs(currentY - startY);
                //超过touch_slop 才进行判断
                if (gapX <= TOUCHSLOP && gapY <= TOUCHSLOP) {
                    break;
                }
                // Clearing the flag means only the first move past the slop decides; later moves
                // break out at the check above.
                onTouchStart = false;

                SwipeRefreshLayout tmpSRF = getSRF(view);
                if (tmpSRF != null) {
                    // With a slop of 16, a move of 30 across and 10 down keeps refresh off and the
                    // parent blocked; 20 down enables refresh and lets the parent intercept, even
                    // when the horizontal distance is larger.
                    tmpSRF.setEnabled(gapY > TOUCHSLOP);
                }
                view.getParent().requestDisallowInterceptTouchEvent(gapY <= TOUCHSLOP);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                SwipeRefreshLayout srf1 = getSRF(view);
                if (srf1 != null) {
                    // Refresh is restored at the end of every gesture whatever the move decided.
                    srf1.setEnabled(true);
                }
                break;
        }
    }

    /**
     * Only logs; it changes no touch state.
     */
    public void dispatch(RecommendView recommendView, MotionEvent ev) {
        ELog.i("HorizontalScrollWidgetHelper dispatchTouchEvent4");
    }
}
