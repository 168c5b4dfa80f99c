/*
 * Switches the bottom panel of the journey map Activity between the navigation, POI information
 * and remark views, or hides it, using slide-in and slide-out animations. setMode picks the views
 * for the old and new mode and starts an animation. onAnimationEnd finishes that animation: it
 * sets a slid-out view GONE and starts any queued slide-in. animCurrent and animNext carry this
 * state between the two calls. While animCurrent is set, further setMode calls are dropped.
 */
package com.ixrivel.travel.map;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixrivel.travel.R;

import elmevan.util.ViewTools;

/**
 * 控制{@link com.ixrivel.travel.map.JourneyMapActivity Activity}界面中各个{@link android.view.View View}的显示与隐藏
 */
class JourneyMapActivityController implements Animation.AnimationListener {

    /**
     * Constant value of JourneyMapActivityController mode to show navigation view.
     */
    final static int MODE_NAVIGATION = 0;
    /**
     * Constant value of JourneyMapActivityController mode to show POI information.
     */
    final static int MODE_INFO = 1;
    /**
     * Constant value of JourneyMapActivityController mode to show remark information.
     */
    final static int MODE_REMARK = 2;
    /**
     * Constant value of JourneyMapActivityController mode to hide from the bottom of {@link com.ixrivel.travel.map.JourneyMapActivity Activity}.
     */
    final static int MODE_FULLSCREEN = -1;

    /**
     * Pairs one of the two shared animations with the view it plays on, so onAnimationEnd knows
     * which view to hide or show next.
     */
    private class AnimationGroup {

        Animation anim;
        View target;

        AnimationGroup(Animation anim, View target) {
            this.anim = anim;
            this.target = target;
        }

    }

    private JourneyMapActivity host;
    private Animation animIn;
    private Animation animOut;
    /**
     * Set while an animation runs and cleared when the last queued one ends; animNext holds the
     * slide-in that follows a slide-out.
     */
    private AnimationGroup animCurrent;
    private AnimationGroup animNext;
    /**
     * Starts hidden, so the first setMode with a real mode finds no current view and slides its
     * target straight in.
     */
    private int mode = MODE_FULLSCREEN;

    JourneyMapActivityController(JourneyMapActivity host) {
        this.host = host;
        initAnimation();
    }

    private void initAnimation() {
        animIn = AnimationUtils.loadAnimation(host, R.anim.bottom_in);
        // Both animations report to this listener; onAnimationEnd tells them apart by comparing
        // the group's animation with animOut.
        animIn.setAnimationListener(this);
        animOut = AnimationUtils.loadAnimation(host, R.anim.bottom_out);
        animOut.setAnimationListener(this);
    }

    /**
     * 是否正有View的切换动画进行
     */
    boolean isPlaying() {
        return animCurrent != null;
    }

    int getMode() {
        return mode;
    }

    void setMode(int mode) {

        // Calls made during an animation are ignored and the mode stays unchanged; isPlaying tells
        // callers whether a call will take effect.
        if (animCurrent == null) {

            View current = getCurrentView(this.mode);
            View target = getCurrentView(mode);

            if (target != null) {

                // Swaps between two panels: the visible one slides out first and the new one's
                // slide-in is queued. For example, NAVIGATION to INFO hides viewNavigation, then
                // shows and slides in pagerPoiInfo.
                if (current != null && target != current && current.getVisibility() == View.VISIBLE) {
                    animNext = new AnimationGroup(animIn, target);
                    animCurrent = new AnimationGroup(animOut, current);
                    current.startAnimation(animOut);
                } else if (current == null || target.getVisibility() != View.VISIBLE) {
                    // With no visible panel to leave, the target is made visible and slid in
                    // directly; if the target is already the visible panel, nothing plays.
                    animCurrent = new AnimationGroup(animIn, target);
                    ViewTools.setViewVisibility(target, View.VISIBLE);
                    target.startAnimation(animIn);
                }

            } else if (mode == MODE_FULLSCREEN && current != null) {
                // FULLSCREEN has no view of its own, so only the current panel slides out.
                animCurrent = new AnimationGroup(animOut, current);
                current.startAnimation(animOut);
            }

            // The mode changes even when no animation was needed, including for values other than
            // FULLSCREEN that map to no view.
            this.mode = mode;
        }

    }

    /**
     * 根据mode获取界面上当前展示的<code>View</code>
     */
    View getCurrentView(int mode) {

        View v;

        switch (mode) {
            case MODE_NAVIGATION:
                v = host.viewNavigation;
                break;

            case MODE_INFO:
                v = host.pagerPoiInfo;
                break;

            case MODE_REMARK:
                v = host.viewRemark;
                break;

            default:
                v = null;
                break;
        }

        return v;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // hide view which slide out
        if (animCurrent != null && animCurrent.anim == animOut && animCurrent.target != null) {
            // The panel is hidden only after its slide-out ends, so it stays drawn while the
            // animation runs.
            animCurrent.target.setVisibility(View.GONE);
        }

        if (animNext == null) {
            animCurrent = null;
        } else {
            // Starts the queued slide-in and makes it animCurrent, so isPlaying stays true until
            // it ends too.
            animCurrent = animNext;
            animNext = null;
            ViewTools.setViewVisibility(animCurrent.target, View.VISIBLE);
            animCurrent.target.startAnimation(animCurrent.anim);
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
