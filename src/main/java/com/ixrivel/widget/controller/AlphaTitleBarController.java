/*
 * Fades a title bar's background in as content scrolls, and swaps its title color, side icons and
 * divider color once a boundary distance is reached. Each offset-based scroll callback turns the
 * scroll distance into an alpha between zero and the alpha of the configured color, keeping that
 * color's RGB part. Every two-entry array holds the value used below the boundary at index 0 and
 * the value used at or past it at index 1. The current* fields remember what was last applied, so
 * a view is updated only when its target value changes.
 */
package com.ixrivel.widget.controller;

import android.content.res.Resources;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZScrollView;
import elmevan.widget.list.HSZSimpleExpandableListView;
import elmevan.widget.list.HSZSimpleListView;

public class AlphaTitleBarController implements HSZScrollView.OnScrollListener, HSZSimpleListView.OnScrollListener,
        HSZSimpleExpandableListView.OnScrollListener {

    private View barTitle;
    /**
     * Scroll distance at which the bar becomes fully opaque. It must be nonzero whenever a
     * distance below it can arrive, because it is the divisor of the fade.
     */
    private int boundary;
    /**
     * Top byte of the configured color. The fade never exceeds it, so a half-transparent color
     * stays half-transparent when fully scrolled.
     */
    private int colorAlpha;
    /**
     * RGB of the configured color with alpha cleared, so a scaled alpha can be ORed into the top
     * byte.
     */
    private int colorBase;

    private TextView txtTitle;
    /**
     * Unlike the icon and divider arrays this one is required: both onScroll overloads read it
     * without a null check, so it needs two entries.
     */
    private int[] colorTitle;
    private View viewDivider;
    private ImageView btnLeft;
    private ImageView btnRight;
    private int[] leftIconResId;
    private int[] rightIconResId;
    private int[] colorDivider;

    /**
     * These start at 0, so the first scroll pushes every value. A target of 0 counts as already
     * applied and is not set until another value has been.
     */
    private int currentColorTitle;
    private int currentLeftIconResId;
    private int currentRightIconResId;
    private int currentColorDivider;

    public AlphaTitleBarController(View titleBar, int boundary, int color, TextView title, int[] titleColor,
            View divider, int[] dividerColor,
            ImageView left, int[] leftResId,
            ImageView right, int[] rightResId) {
        this.barTitle = titleBar;
        this.boundary = boundary;
        // The arithmetic shift followed by the mask gives 0..255 even when the top bit makes the
        // int negative; for example 0xFF336699 yields 255.
        this.colorAlpha = (color >> 24) & 0xFF;
        this.colorBase = 0x00FFFFFF & color;
        this.txtTitle = title;
        this.colorTitle = titleColor;
        this.btnLeft = left;
        this.leftIconResId = leftResId;
        this.btnRight = right;
        this.rightIconResId = rightResId;
        this.viewDivider = divider;
        this.colorDivider = dividerColor;
    }

    /**
     * Uses the shared title bar background, with a white title below the boundary and a black one
     * past it, and no divider.
     */
    public AlphaTitleBarController(Resources res, View titleBar, int boundary, TextView title,
            ImageView left, int[] leftResId,
            ImageView right, int[] rightResId) {
        this(titleBar, boundary, res.getColor(R.color.title_bar_background), title, new int[] {
                res.getColor(R.color.white),
                res.getColor(R.color.text_black)
        }, null, null, left, leftResId, right, rightResId);
    }

    /**
     * Like the constructor above but adds a divider that is transparent (color 0) below the
     * boundary and takes the divider color past it.
     */
    public AlphaTitleBarController(Resources res, View titleBar, int boundary, TextView title,
            View divider,
            ImageView left, int[] leftResId,
            ImageView right, int[] rightResId) {
        this(titleBar, boundary, res.getColor(R.color.title_bar_background), title, new int[] {
                res.getColor(R.color.white),
                res.getColor(R.color.text_black)
        }, divider, new int[] {
                0,
                res.getColor(R.color.divider)
        }, left, leftResId, right, rightResId);
    }

    /**
     * List scroll state and item positions are ignored; only the offset-based overloads drive the
     * bar.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScroll(int offset, int range, int extent) {
        int color;
        if (offset >= boundary) {
            color = (colorAlpha << 24) | colorBase;
            if (leftIconResId != null && currentLeftIconResId != leftIconResId[1]) {
                currentLeftIconResId = leftIconResId[1];
                btnLeft.setImageResource(currentLeftIconResId);
            }
            if (rightIconResId != null && currentRightIconResId != rightIconResId[1]) {
                currentRightIconResId = rightIconResId[1];
                btnRight.setImageResource(currentRightIconResId);
            }
            if (currentColorTitle != colorTitle[1]) {
                currentColorTitle = colorTitle[1];
                txtTitle.setTextColor(currentColorTitle);
            }
            if (viewDivider != null && colorDivider != null && currentColorDivider != colorDivider[1]) {
                currentColorDivider = colorDivider[1];
                viewDivider.setBackgroundColor(currentColorDivider);
            }
        } else {
            // Shift binds looser than * and /, so the alpha is colorAlpha*offset/boundary in
            // integer math. With alpha 255, boundary 200 and offset 100 that is 127, placed in the
            // top byte.
            color = (colorAlpha * offset / boundary << 24) | colorBase;
            if (leftIconResId != null && currentLeftIconResId != leftIconResId[0]) {
                currentLeftIconResId =leftIconResId[0];
                btnLeft.setImageResource(currentLeftIconResId);
            }
            if (rightIconResId != null && currentRightIconResId != rightIconResId[0]) {
                currentRightIconResId = rightIconResId[0];
                btnRight.setImageResource(currentRightIconResId);
            }
            if (currentColorTitle != colorTitle[0]) {
                currentColorTitle = colorTitle[0];
                txtTitle.setTextColor(currentColorTitle);
            }
            if (viewDivider != null && colorDivider != null && currentColorDivider != colorDivider[0]) {
                currentColorDivider = colorDivider[0];
                viewDivider.setBackgroundColor(currentColorDivider);
            }
        }
        // Set on every call even when icons and colors are unchanged, since the alpha differs with
        // each offset.
        barTitle.setBackgroundColor(color);
    }

    /**
     * Here the argument is the content's top position, which goes negative as it scrolls up, so
     * -top is the distance. For example, top -50 with boundary 100 and alpha 255 gives alpha 127.
     */
    @Override
    public void onScroll(int top) {
        if (-top >= boundary) {
            int color = (colorAlpha << 24) | colorBase;
            if (leftIconResId != null && currentLeftIconResId != leftIconResId[1]) {
                currentLeftIconResId = leftIconResId[1];
                btnLeft.setImageResource(currentLeftIconResId);
            }
            if (rightIconResId != null && currentRightIconResId != rightIconResId[1]) {
                currentRightIconResId = rightIconResId[1];
                btnRight.setImageResource(currentRightIconResId);
            }
            if (currentColorTitle != colorTitle[1]) {
                currentColorTitle = colorTitle[1];
                txtTitle.setTextColor(currentColorTitle);
            }
            if (viewDivider != null && colorDivider != null && viewDivider != null && currentColorDivider != colorDivider[1]) {
                currentColorDivider = colorDivider[1];
                viewDivider.setBackgroundColor(currentColorDivider);
            }
            barTitle.setBackgroundColor(color);
        } else {
            int color = (colorAlpha * -top / boundary << 24) | colorBase;
            if (leftIconResId != null && currentLeftIconResId != leftIconResId[0]) {
                currentLeftIconResId = leftIconResId[0];
                btnLeft.setImageResource(currentLeftIconResId);
            }
            if (rightIconResId != null && currentRightIconResId != rightIconResId[0]) {
                currentRightIconResId = rightIconResId[0];
                btnRight.setImageResource(currentRightIconResId);
            }
            if (currentColorTitle != colorTitle[0]) {
                currentColorTitle = colorTitle[0];
                txtTitle.setTextColor(currentColorTitle);
            }
            if (viewDivider != null && colorDivider != null && currentColorDivider != colorDivider[0]) {
                currentColorDivider = colorDivider[0];
                viewDivider.setBackgroundColor(currentColorDivider);
            }
            barTitle.setBackgroundColor(color);
        }
    }
}
