/*
 * Contract for an activity-backed host that shows or hides a floating view.
 */
package com.ixrivel.travel;

import android.app.Activity;

public interface FloatViewHostController {
    Activity getActivity();

    boolean isFloatViewShowing();

    void showFloatView(FloatViewController controller);

    void hideFloatView();
}
