/*
 * Shows the journey highlights section: a thin grey divider, a bold centred title and a centred
 * block of text, all built in code by init(). update() only replaces the text of the content view,
 * so it can be called repeatedly with new text after construction.
 */
package com.ixrivel.travel.journey.detail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZBoldTextView;
import elmevan.widget.HSZTextView;

public class SpotView extends LinearLayout {
    /**
     * Created in init(); update() writes to it, so update() relies on a constructor having run
     * init() first.
     */
    private TextView txtContent;

    public SpotView(Context context) {
        super(context);
        init(context);
    }

    public SpotView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpotView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        Resources resources = getResources();
        int paddingSmall = resources.getDimensionPixelSize(R.dimen.padding_small);
        int paddingLarge = resources.getDimensionPixelSize(R.dimen.padding_large);
        int paddingSuper = resources.getDimensionPixelSize(R.dimen.padding_super);

        int colorDivier = ContextCompat.getColor(context, R.color.grey_lv5);
        int white = ContextCompat.getColor(context, R.color.white);
        int colorTxtBlack = ContextCompat.getColor(context, R.color.text_black);
        int colorTxtMain = ContextCompat.getColor(context, R.color.text_red);

        int textSizeTitle = resources.getDimensionPixelSize(R.dimen.text_large);
        int textSizeContent = resources.getDimensionPixelSize(R.dimen.text_medium);

        setOrientation(VERTICAL);
        setBackgroundColor(white);
        // Bottom padding of three times padding_large leaves space under the content before the
        // next section.
        setPadding(0, 0, 0, paddingLarge * 3);

        LayoutParams params;

        {
            // The divider is full width and padding_small tall, in the same grey as the dividers
            // of the overview section.
            params = new LayoutParams(LayoutParams.MATCH_PARENT, paddingSmall);
            View divider = new View(context);
            divider.setBackgroundColor(colorDivier);
            addView(divider, params);
        }

        {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Title margins are three times padding_large above and padding_super below, with the
            // title centred horizontally.
            params.topMargin = paddingLarge * 3;
            params.bottomMargin = paddingSuper;
            params.gravity = Gravity.CENTER_HORIZONTAL;
            TextView txtTitle = new HSZBoldTextView(context);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTitle);
            txtTitle.setTextColor(colorTxtBlack);
            txtTitle.setText(R.string.travel_journey_detail_spot);
            addView(txtTitle, params);
        }

        {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = paddingSuper;
            params.rightMargin = paddingSuper;
            txtContent = new HSZTextView(context);
            txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeContent);
            txtContent.setTextColor(colorTxtMain);
            // Line spacing multiplier 1.4 with no extra pixels, so multi-line highlights are
            // spaced relative to the text size.
            txtContent.setLineSpacing(0f, 1.4f);
            txtContent.setGravity(Gravity.CENTER_HORIZONTAL);
            addView(txtContent, params);
        }
    }

    /**
     * Passing null or an empty string empties the content area, while the divider and title
     * remain.
     */
    public void update(String spot) {
        txtContent.setText(spot);
    }
}
