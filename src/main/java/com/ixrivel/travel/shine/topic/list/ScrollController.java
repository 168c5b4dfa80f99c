/*
 * Wraps another scroll listener and forwards every callback to it first. While enabled through
 * setAddable, it hides a target view when the offset drops by more than deviation and fades it
 * back in when the offset rises by more than that. The fade-in animation is loaded once and
 * detached from the view when it ends.
 */
package com.ixrivel.travel.shine.topic.list;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import com.ixrivel.travel.R;

import elmevan.util.ViewTools;
import elmevan.widget.list.HSZSimpleListView;

public class ScrollController implements HSZSimpleListView.OnScrollListener, Animation.AnimationListener{

    private View targetView;
    private HSZSimpleListView.OnScrollListener onScrollListener;
    private Animation animIn;
    private int deviation;
    private int lastOffset;
    private boolean isAddable;

    /**
     * onScrollListener may be null. deviation is a dead band, in the same units as the scroll
     * offsets.
     */
    public ScrollController(View targetView, HSZSimpleListView.OnScrollListener onScrollListener, int deviation) {
        this.targetView = targetView;
        this.onScrollListener = onScrollListener;
        this.deviation = deviation;

        animIn = AnimationUtils.loadAnimation(targetView.getContext(), R.anim.fade_in);
        // Overrides the resource's duration with 1000 ms.
        animIn.setDuration(1000);
        animIn.setAnimationListener(this);
    }

    @Override
    public void onScroll(int currentOffset) {
        if (onScrollListener != null){
            onScrollListener.onScroll(currentOffset);
        }

        // While disabled, lastOffset is not updated, so the first comparison after enabling uses
        // the stale value, which starts at 0.
        if (isAddable) {
            // Consecutive events are compared, not a running total. For example, with deviation 10
            // and last 100, an offset of 85 hides the view, 115 shows it, and 95 to 110 changes
            // nothing, though lastOffset still moves.
            if (currentOffset < lastOffset - deviation) {
                ViewTools.setViewVisibility(targetView, View.GONE);

            } else if (currentOffset > lastOffset + deviation) {
                // The animation starts only when the view is not already visible, so repeated
                // scroll events do not restart the fade.
                if (targetView.getVisibility() != View.VISIBLE) {
                    targetView.setVisibility(View.VISIBLE);
                    targetView.startAnimation(animIn);
                }
            }
            lastOffset = currentOffset;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Detaches the finished animation from the view.
        targetView.setAnimation(null);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null){
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onScrollListener != null){
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public boolean isAddable() {
        return isAddable;
    }

    public void setAddable(boolean addable) {
        isAddable = addable;
    }
}
