/*
 * A FrameLayout that lets one listener observe every event passing through its interception check.
 * The listener is only notified, and whether to intercept is still decided by FrameLayout.
 */
package com.ixrivel.product.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ProductFrameLayout extends FrameLayout {
    /**
     * Holds one listener at a time; the setter replaces any earlier one and accepts null.
     */
    private onInterceptTouchEventCallBack touchEventCallBack;

    public ProductFrameLayout(Context context) {
        super(context);
    }

    public ProductFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTouchEventCallBack(ProductFrameLayout.onInterceptTouchEventCallBack touchEventCallBack) {
        this.touchEventCallBack = touchEventCallBack;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.touchEventCallBack != null) {
            this.touchEventCallBack.onInterceptTouchEvent(ev);
        }

        // The callback returns nothing, so it cannot change the result; children keep receiving
        // events unless FrameLayout itself intercepts.
        return super.onInterceptTouchEvent(ev);
    }

    public interface onInterceptTouchEventCallBack {
        void onInterceptTouchEvent(MotionEvent ev);
    }
}
