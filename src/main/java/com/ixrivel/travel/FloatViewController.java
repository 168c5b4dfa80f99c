/*
 * Contract for a floating view that can be shown, hidden and marked as playing.
 */
package com.ixrivel.travel;

import android.view.View;

public interface FloatViewController {
    View getRoot();

    boolean isShowing();

    boolean isPlaying();

    void setPlaying(boolean isPlaying);

    View show();

    View hide();
}
