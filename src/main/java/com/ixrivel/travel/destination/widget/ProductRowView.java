/*
 * Builds a row of two ProductView cells, absolutely positioned inside a FrameLayout, and fills
 * them from Product data. initialize creates the cells and must come before update. update binds
 * each product to its cell, stores it as the cell's tag for the shared click listener and hides
 * cells that have no data.
 */
package com.ixrivel.travel.destination.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.model.Product;

import elmevan.util.ViewTools;

public class ProductRowView extends FrameLayout {

    protected final ProductView[] itemViews = new ProductView[2];

    public ProductRowView(Context context) {
        super(context);
    }

    public ProductRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The cells are laid out the same way as the other row views. Each cell's left margin is
     * (itemWidth + gap) * i, so a width of 200 and a gap of 12 give margins of 0 and 212.
     */
    public void initialize(int itemWidth, int itemHeight, int gap, View.OnClickListener onItemClickListener) {
        ProductView item;
        FrameLayout.LayoutParams params;
        for (int i = 0; i < itemViews.length; i++) {
            item = new ProductView(getContext());
            item.setOnClickListener(onItemClickListener);
            item.setBackgroundResource(R.drawable.destination_menu_item_bg);
            params = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.leftMargin = (itemWidth + gap) * i;
            addView(item, params);
            itemViews[i] = item;
        }
    }

    /**
     * Passing fewer than two products, or a null entry, sets that cell to GONE instead of leaving
     * its old content visible.
     */
    public void update(Product... data) {
        ProductView item;
        for (int i = 0; i < itemViews.length; i++) {

            item = itemViews[i];

            if (i >= (data.length) || data[i] == null) {
                ViewTools.setViewVisibility(item, View.GONE);
                continue;
            }

            final Product itemData = data[i];
            // The tag is set before the cell is refreshed and shown, so a click on a visible cell
            // finds the current product.
            item.setTag(itemData);
            item.update(itemData);
            ViewTools.setViewVisibility(item, View.VISIBLE);
        }
    }
}
