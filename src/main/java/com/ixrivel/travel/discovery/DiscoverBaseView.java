/*
 * Gives discovery tabs a FrameLayout base with no-op DiscoverTab hooks, so each subclass overrides
 * only the request, emptiness and scroll-to-top behaviour it needs.
 */
package com.ixrivel.travel.discovery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DiscoverBaseView extends FrameLayout implements DiscoverTab {

    public DiscoverBaseView(Context context) {
        super(context);
    }

    public DiscoverBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoverBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void startRequest(Object... params) {}
    public void cancelRequest(Object... params) {}
    /**
     * Reports not empty unless overridden.
     */
    public boolean isEmpty() { return false; }
    public void toTop() {}
}
