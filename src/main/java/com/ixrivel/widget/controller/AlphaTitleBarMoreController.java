/*
 * Works like the single-icon fading title bar, extended to any number of right-hand buttons, an
 * optional title and a listener told of each scroll. Right icons come as one flat array in which
 * button i uses entry 2i below the boundary and entry 2i+1 at or past it. The last offset, range
 * and extent are kept so that updateRightIconResId can swap the icon set and immediately replay
 * the latest scroll to apply it. Per-view caches skip any update whose target is unchanged.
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

public class AlphaTitleBarMoreController implements HSZScrollView.OnScrollListener, HSZSimpleListView.OnScrollListener,
        HSZSimpleExpandableListView.OnScrollListener {

    private View barTitle;
    /**
     * Protected so subclasses can read the fade distance. It must be nonzero whenever a distance
     * below it can arrive, since it divides the fade.
     */
    protected int boundary;
    private int colorAlpha;
    private int colorBase;

    private TextView txtTitle;
    private int[] colorTitle;
    private View viewDivider;
    private ImageView btnLeft;
    private ImageView[] btnRights;
    private int[] leftIconResId;
    /**
     * Flat pairs per button, so two buttons need four entries: below0, past0, below1, past1.
     */
    private int[] rightIconResIds;
    private int[] colorDivider;

    private int currentColorTitle;
    private int currentLeftIconResId;

    /**
     * Holds one applied icon per button. Null disables right icon updates, and a fresh zeroed
     * array forces every icon to be reapplied on the next scroll.
     */
    private int[] currentRightIconResIds;
    private int currentColorDivider;

    private onScrollCallBack callBack;
    /**
     * Last scroll arguments, replayed by updateRightIconResId. Range and extent stay 0 until the
     * three-argument overload runs, and the replay uses that to pick an overload.
     */
    private int currentOffset;
    private int currentRange;
    private int currentExtent;

    public AlphaTitleBarMoreController(View titleBar, int boundary, int color, TextView title, int[] titleColor,
            View divider, int[] dividerColor,
            ImageView left, int[] leftResId,
            ImageView[] rights, int[] rightResIds) {
        this.barTitle = titleBar;
        this.boundary = boundary;
        this.colorAlpha = (color >> 24) & 0xFF;
        this.colorBase = 0x00FFFFFF & color;
        // Without a title, colorTitle stays null and both onScroll overloads skip title coloring,
        // so titleColor may then be null too.
        if (title != null) {
            this.txtTitle = title;
            this.colorTitle = titleColor;
        }
        this.viewDivider = divider;
        this.colorDivider = dividerColor;
        this.btnLeft = left;
        this.leftIconResId = leftResId;

        this.btnRights = rights;
        this.rightIconResIds = rightResIds;
        // The cache exists only when both buttons and ids are given. Its length follows the
        // buttons, so rightResIds must hold at least twice as many entries as there are buttons.
        if (btnRights != null && rightIconResIds != null) {
            currentRightIconResIds = new int[rights.length];
        }
    }

    /**
     * Without a divider.
     */
    public AlphaTitleBarMoreController(View titleBar, int boundary, int color, TextView title, int[] titleColor,
            ImageView left, int[] leftResId,
            ImageView[] rights, int[] rightResIds) {
        this(titleBar, boundary, color, title, titleColor, null, null, left, leftResId, rights, rightResIds);
    }

    public AlphaTitleBarMoreController(Resources res, View titleBar, int boundary, TextView title,
            ImageView left, int[] leftResId,
            ImageView[] right, int[] rightResId) {
        this(titleBar, boundary, res.getColor(R.color.title_bar_background), title, new int[] {
                res.getColor(R.color.white),
                res.getColor(R.color.text_black)
        }, null, null, left, leftResId, right, rightResId);
    }

    /**
     * titleColorRes is passed on unchanged and used directly as text color values, not looked up
     * in res.
     */
    public AlphaTitleBarMoreController(Resources res, View titleBar, int boundary, TextView title, int[] titleColorRes,
            ImageView left, int[] leftResId,
            ImageView[] right, int[] rightResId) {
        this(titleBar, boundary, res.getColor(R.color.title_bar_background), title, titleColorRes, null, null, left, leftResId, right, rightResId);
    }

    public AlphaTitleBarMoreController(Resources res, View titleBar, int boundary, TextView title, int[] titleColorRes,
            View divider,
            ImageView left, int[] leftResId,
            ImageView[] rights, int[] rightResId) {
        this(titleBar, boundary, res.getColor(R.color.title_bar_background), title, titleColorRes, divider, new int[] {
                0,
                res.getColor(R.color.divider)
        }, left, leftResId, rights, rightResId);
    }

    /**
     * Replaces the icon pairs and discards the cache, so the replayed scroll reapplies every icon
     * even when the ids match what is shown. Null stops right icon updates and leaves the buttons
     * showing their current images. Before any scroll the replay is onScroll(0), which with a
     * positive boundary shows the below-boundary set and a fully transparent background.
     */
    public void updateRightIconResId (int[] rightResId) {
        this.rightIconResIds = rightResId;
        if (btnRights != null && rightIconResIds != null) {
            currentRightIconResIds = new int[btnRights.length];
        } else {
            currentRightIconResIds = null;
        }
        if (currentRange == 0 && currentExtent == 0) {
            onScroll(currentOffset);
        } else {
            onScroll(currentOffset, currentRange, currentExtent);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScroll(int offset, int range, int extent) {
        currentOffset = offset;
        currentRange = range;
        currentExtent = extent;
        int color;
        if (offset >= boundary) {
            color = (colorAlpha << 24) | colorBase;
            if (leftIconResId != null && currentLeftIconResId != leftIconResId[1]) {
                currentLeftIconResId = leftIconResId[1];
                btnLeft.setImageResource(currentLeftIconResId);
            }
            // Button i's past-boundary icon is at 2i+1, so with two buttons the loop reads entries
            // 1 and 3.
            if (currentRightIconResIds != null) {
                for (int i = 0; i < currentRightIconResIds.length; i++) {
                    if (currentRightIconResIds[i] != rightIconResIds[i * 2 + 1]) {
                        currentRightIconResIds[i] = rightIconResIds[i * 2 + 1];
                        btnRights[i].setImageResource(currentRightIconResIds[i]);
                    }
                }
            }
            if (colorTitle != null && currentColorTitle != colorTitle[1]) {
                currentColorTitle = colorTitle[1];
                txtTitle.setTextColor(currentColorTitle);
            }
            if (viewDivider != null && colorDivider != null && currentColorDivider != colorDivider[1]) {
                currentColorDivider = colorDivider[1];
                viewDivider.setBackgroundColor(currentColorDivider);
            }
        } else {
            // Integer fade as in the single-icon controller: alpha 200, boundary 50 and offset 10
            // give 40 in the top byte.
            color = (colorAlpha * offset / boundary << 24) | colorBase;
            if (leftIconResId != null && currentLeftIconResId != leftIconResId[0]) {
                currentLeftIconResId = leftIconResId[0];
                btnLeft.setImageResource(currentLeftIconResId);
            }
            if (currentRightIconResIds != null) {
                for (int i = 0; i < currentRightIconResIds.length; i++) {
                    if (currentRightIconResIds[i] != rightIconResIds[i * 2]) {
                        currentRightIconResIds[i] = rightIconResIds[i * 2];
                        btnRights[i].setImageResource(currentRightIconResIds[i]);
                    }
                }
            }
            if (colorTitle != null && currentColorTitle != colorTitle[0]) {
                currentColorTitle = colorTitle[0];
                txtTitle.setTextColor(currentColorTitle);
            }
            if (viewDivider != null && colorDivider != null && currentColorDivider != colorDivider[0]) {
                currentColorDivider = colorDivider[0];
                viewDivider.setBackgroundColor(currentColorDivider);
            }
        }
        barTitle.setBackgroundColor(color);
        // The listener gets a non-negative distance from both overloads (offset here, -top in the
        // other), so it need not know which one ran.
        if (callBack != null) {
            callBack.onScroll(offset);
        }
    }

    @Override
    public void onScroll(int top) {
        // Stores top as given, not -top, because the replay passes currentOffset back to this
        // overload when range and extent are both 0.
        currentOffset = top;
        if (-top >= boundary) {
            int color = (colorAlpha << 24) | colorBase;
            if (leftIconResId != null && currentLeftIconResId != leftIconResId[1]) {
                currentLeftIconResId = leftIconResId[1];
                btnLeft.setImageResource(currentLeftIconResId);
            }
            if (currentRightIconResIds != null) {
                for (int i = 0; i < currentRightIconResIds.length; i++) {
                    if (currentRightIconResIds[i] != rightIconResIds[i * 2 + 1]) {
                        currentRightIconResIds[i] = rightIconResIds[i * 2 + 1];
                        btnRights[i].setImageResource(currentRightIconResIds[i]);
                    }
                }
            }
            if (colorTitle != null && currentColorTitle != colorTitle[1]) {
                currentColorTitle = colorTitle[1];
                txtTitle.setTextColor(currentColorTitle);
            }
            if (viewDivider != null && colorDivider != null && currentColorDivider != colorDivider[1]) {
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
            if (currentRightIconResIds != null) {
                for (int i = 0; i < currentRightIconResIds.length; i++) {
                    // Below the boundary button i uses entry 2i, so two buttons read entries 0 and
                    // 2.
                    if (currentRightIconResIds[i] != rightIconResIds[i * 2]) {
                        currentRightIconResIds[i] = rightIconResIds[i * 2];
                        btnRights[i].setImageResource(currentRightIconResIds[i]);
                    }
                }
            }
            if (colorTitle != null && currentColorTitle != colorTitle[0]) {
                currentColorTitle = colorTitle[0];
                txtTitle.setTextColor(currentColorTitle);
            }
            if (viewDivider != null && colorDivider != null && currentColorDivider != colorDivider[0]) {
                currentColorDivider = colorDivider[0];
                viewDivider.setBackgroundColor(currentColorDivider);
            }
            barTitle.setBackgroundColor(color);
        }
        if (callBack != null) {
            callBack.onScroll(-top);
        }
    }

    public void setScrollCallBack(onScrollCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Receives the distance scrolled, after the bar has been updated for it.
     */
    public interface onScrollCallBack {
        public void onScroll(int top);
    }

}
