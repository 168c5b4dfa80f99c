/*
 * Builds a row of two plain text buttons, side by side in a FrameLayout, for recent entries.
 * initialize must run first to create the buttons. update then writes each entry's title and hides
 * the unused slots. Unlike the menu row, no click listener or tag is set here, so these buttons
 * carry no link back to their Recent data.
 */
package com.ixrivel.travel.destination.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.model.Recent;

import elmevan.widget.HSZButton;

public class RecentCityRowView extends FrameLayout {

    /**
     * The two slots are null until initialize fills them.
     */
    protected final Button[] itemViews = new Button[2];

    public RecentCityRowView(Context context) {
        super(context);
    }

    public RecentCityRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecentCityRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The buttons are absolutely placed by a left margin of (itemWidth + gap) * i. For example, a
     * width of 150 and a gap of 8 give margins of 0 and 158.
     */
    public void initialize(int itemWidth, int itemHeight, int gap) {

        final Resources res = getResources();
        final int textSize = res.getDimensionPixelSize(R.dimen.text_medium);
        final int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
        final int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        final int textColor = res.getColor(R.color.white);

        Button view;
        FrameLayout.LayoutParams params;
        for (int i = 0; i < itemViews.length; i++) {
            view = new HSZButton(getContext());
            view.setBackgroundResource(R.drawable.destination_menu_item_bg);
            view.setPadding(paddingLarge, paddingSuper, paddingLarge, paddingSuper);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            view.setTextColor(textColor);
            params = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.leftMargin = (itemWidth + gap) * i;
            addView(view, params);
            itemViews[i] = view;
        }
    }

    /**
     * A null entry, or an index past the end of data, hides that button with GONE. The visibility
     * is only set when it differs, so repeated updates make no extra calls.
     */
    public void update(Recent... data) {
        Button view;
        for (int i = 0; i < itemViews.length; i++) {
            view = itemViews[i];
            if (i >= (data.length) || data[i] == null) {
                if (view.getVisibility() != GONE) {
                    view.setVisibility(GONE);
                }
                continue;
            }
            final Recent itemData = data[i];
            // Only the title is bound, and any other field of Recent is ignored.
            view.setText(itemData.title);
            if (view.getVisibility() != VISIBLE) {
                view.setVisibility(VISIBLE);
            }
        }
    }
}
