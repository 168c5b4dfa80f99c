package com.ixrivel.travel.shine.wanfa.edit.grid;

import android.graphics.drawable.Drawable;

/**
 * Drawable helpers for the drag grid.
 */
public class DrawableUtils {

    private static final int[] EMPTY_STATE = new int[]{};

    /**
     * Resets the drawable to its empty state, so a pressed or ripple state left over from the drag
     * start is not drawn on the dragged cell.
     */
    public static void clearState(Drawable drawable) {
        if (drawable != null) {
            drawable.setState(EMPTY_STATE);
        }
    }
}
