/*
 * Builds a row of two side-by-side menu buttons inside a FrameLayout and binds menu entries to
 * them. initialize must run before update, because update reads the buttons that initialize
 * creates and stores in itemViews. Every button shares the one click listener passed in. update
 * stores each bound MenuItem as its button's tag, where that listener can read it from the clicked
 * view. Slots without data are hidden with GONE rather than removed, so the row keeps its two
 * children.
 */
package com.ixrivel.travel.destination.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.model.MenuItem;

import elmevan.widget.HSZButton;

public class MenuRowView extends FrameLayout {

    /**
     * The array length fixes how many items a row holds, and both initialize and update loop over
     * it. Its elements stay null until initialize fills them.
     */
    protected final Button[] itemViews = new Button[2];

    public MenuRowView(Context context) {
        super(context);
    }

    public MenuRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each button is placed by a left margin rather than by a horizontal layout. Calling this a
     * second time would add two more children while the array keeps only the newest pair.
     */
    public void initialize(int itemWidth, int itemHeight, int gap, View.OnClickListener onClickListener) {

        final Resources res = getResources();
        final int textSize = res.getDimensionPixelSize(R.dimen.text_medium);
        final int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
        final int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        final int textColor = res.getColor(R.color.white);

        Button view;
        FrameLayout.LayoutParams params;
        for (int i = 0; i < itemViews.length; i++) {
            view = new HSZButton(getContext());
            view.setOnClickListener(onClickListener);
            view.setBackgroundResource(R.drawable.destination_menu_item_bg);
            view.setPadding(paddingLarge, paddingSuper, paddingLarge, paddingSuper);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            view.setTextColor(textColor);
            view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            view.setCompoundDrawablePadding(paddingLarge);
            params = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            params.gravity = Gravity.CENTER_VERTICAL;
            // With itemWidth 100 and gap 10, the margins come out as 0 and 110, leaving a 10 px
            // space between the buttons.
            params.leftMargin = (itemWidth + gap) * i;
            addView(view, params);
            itemViews[i] = view;
        }
    }

    /**
     * A slot is hidden when data is too short or holds null there. For example, update(a) shows
     * the first button and hides the second, and update() hides both.
     */
    public void update(MenuItem... data) {
        Button view;
        for (int i = 0; i < itemViews.length; i++) {
            view = itemViews[i];
            if (i >= (data.length) || data[i] == null) {
                // The visibility is checked first so that a call is made only when the state
                // actually changes.
                if (view.getVisibility() != GONE) {
                    view.setVisibility(GONE);
                }
                continue;
            }

            final MenuItem itemData = data[i];

            view.setTag(itemData);
            view.setText(itemData.text);
            // 左侧图标
            view.setCompoundDrawablesWithIntrinsicBounds(itemData.iconResId, 0, 0, 0);
            if (view.getVisibility() != VISIBLE) {
                view.setVisibility(VISIBLE);
            }
        }
    }
}
