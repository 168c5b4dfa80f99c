/*
 * Lays out one horizontal row of up to three PlanCityItemView tiles on a white background for a
 * multi-column city list. Tile width comes from getItemSize, which splits the screen width left
 * over after the outer padding and the gaps between tiles, and the same value sizes each cover as
 * a square. update shows one tile per city in the row, hides the rest, and tags each shown tile
 * with its PlanCity. The single listener set through setItemOnClickListener can then read the city
 * from the clicked view.
 */
package com.ixrivel.travel.plantrip.city;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrivel.travel.R;

import elmevan.util.ViewTools;
import elmevan.widget.list.multicolumns.Row;

public class PlanCityRowView extends LinearLayout {
    public static final int COLUMN_COUNT = 3;
    private PlanCityItemView[] views;

    public PlanCityRowView(Context context) {
        super(context);
        init(context);
    }

    public PlanCityRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlanCityRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.setOrientation(HORIZONTAL);
        Resources res = this.getResources();
        int padding = res.getDimensionPixelSize(R.dimen.padding_super);
        int paddingItem = res.getDimensionPixelSize(R.dimen.padding_small);
        int size = getItemSize(res);
        this.setBackgroundColor(res.getColor(R.color.white));
        this.setPadding(padding, 0, padding, 0);
        this.views = new PlanCityItemView[COLUMN_COUNT];

        for (int i = 0; i < COLUMN_COUNT; i++) {
            LayoutParams layoutParams = new LayoutParams(size, LayoutParams.WRAP_CONTENT);
            // Only the tiles after the first get a left gap, which gives two gaps for three
            // columns and matches the two paddingItem terms subtracted in getItemSize.
            layoutParams.leftMargin = i == 0 ? 0 : paddingItem;
            this.views[i] = new PlanCityItemView(context);
            this.views[i].setImageSize(size);
            // Tiles stay invisible until update gives them a city.
            ViewTools.setViewVisibility(this.views[i], View.INVISIBLE);
            this.addView(this.views[i], layoutParams);
        }
    }

    public void update(Row<PlanCity> row) {
        // An empty row leaves every tile as it was; cities beyond the third are ignored.
        if (!row.data.isEmpty()) {
            int size = row.data.size();

            for (int i = 0; i < COLUMN_COUNT; i++) {
                if (i <= size - 1) {
                    ViewTools.setViewVisibility(this.views[i], View.VISIBLE);
                    this.views[i].update(row.data.get(i));
                    this.views[i].setTag(row.data.get(i));
                } else {
                    // INVISIBLE keeps an empty slot's width, so a short last row stays aligned
                    // with the full rows above it.
                    ViewTools.setViewVisibility(this.views[i], View.INVISIBLE);
                }
            }
        }
    }

    public void setItemOnClickListener(OnClickListener onClickListener) {
        for (int i = 0; i < COLUMN_COUNT; i++)
            this.views[i].setOnClickListener(onClickListener);
    }

    /**
     * Uses integer division; for example, a 1080 px screen with 30 px outer padding and 10 px gaps
     * gives (1080 - 60 - 20) / 3 = 333 px per tile.
     */
    public static int getItemSize(Resources res) {
        int padding = res.getDimensionPixelSize(R.dimen.padding_super);
        int paddingItem = res.getDimensionPixelSize(R.dimen.padding_small);
        return (res.getDisplayMetrics().widthPixels - padding * 2 - paddingItem * 2) / COLUMN_COUNT;
    }
}
