/*
 * Extends the alpha title bar controller so another component can also follow vertical scrolling.
 * Each onScroll first runs the parent's handling with all three values, then forwards only scrollY
 * to the registered callback, if one is set.
 */
package com.ixrivel.product.detail;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrivel.widget.controller.AlphaTitleBarMoreController;

public class ProductDetailScrollController extends AlphaTitleBarMoreController {
    /**
     * Null until setOnScrollCallBack is called; setting null again stops forwarding.
     */
    private ProductDetailScrollController.onScrollCallBack scrollCallBack;

    public ProductDetailScrollController(Resources res, View barTitle, int boundary, TextView txtTitle, int[] titleColorRes, View viewDivider, ImageView btnLeft, int[] leftIcons, ImageView[] btnRight, int[] rightIcons) {
        super(res, barTitle, boundary, txtTitle, titleColorRes, viewDivider, btnLeft, leftIcons, btnRight, rightIcons);
    }

    public void setOnScrollCallBack(ProductDetailScrollController.onScrollCallBack scrollCallBack) {
        this.scrollCallBack = scrollCallBack;
    }

    @Override
    public void onScroll(int scrollY, int contentHeight, int viewPortHeight) {
        // The parent's handling runs first, so the callback sees scrollY only after the parent has
        // processed the same scroll.
        super.onScroll(scrollY, contentHeight, viewPortHeight);
        if (this.scrollCallBack != null) {
            this.scrollCallBack.onScroll(scrollY);
        }

    }

    public interface onScrollCallBack {
        void onScroll(int scrollY);
    }
}
