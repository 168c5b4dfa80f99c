/*
 * A vertical LinearLayout that renders a list of SpotInfo entries below a divider band and a
 * centred title. update() rebuilds all children on every call, adding one SpotInfoItemView per
 * entry. Each item's top margin is chosen from the previous entry's end type and the current
 * entry's start type. The constructors only set the vertical orientation.
 */
package com.ixrivel.travel.journey.detail;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

public class JourneyDetailSpotsView extends LinearLayout{

    /**
     * Reassigned before every addView, so each child keeps its own layout-params instance.
     */
    private LinearLayout.LayoutParams params;
    private TextView txtTitle;
    /**
     * Read from resources on each update and reused for the margins below.
     */
    private int paddingLarge;

    public JourneyDetailSpotsView(Context context) {
        super(context);
        init(context);
    }

    public JourneyDetailSpotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JourneyDetailSpotsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.setOrientation(VERTICAL);
    }

    public void update(SpotInfo[] data) {
        Context context = getContext();
        // A null context, or null or empty data, returns before removeAllViews, so the existing
        // children stay on screen.
        if(context == null || data == null || data.length == 0) return;
        removeAllViews();

        Resources res = getResources();
        int txtSizeLarge = res.getDimensionPixelSize(R.dimen.text_large);
        int heightDivider = res.getDimensionPixelSize(R.dimen.divider);
        int colorDivider = res.getColor(R.color.divider);
        int colorGap = res.getColor(R.color.account_background_grey);
        int colorTxtBlack = res.getColor(R.color.text_black);
        int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
        paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        // Bottom padding of two large paddings leaves space under the last item.
        setPadding(0 , 0 , 0 , paddingLarge * 2);
        // Builds three full-width bands: a divider-height line, a grey gap as tall as the small
        // padding, and another line.
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT ,
                heightDivider
                );
        View divider = new View(context);
        divider.setBackgroundColor(colorDivider);
        addView(divider , params);
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT ,
                paddingSmall
                );
        View divider1 = new View(context);
        divider1.setBackgroundColor(colorGap);
        addView(divider1 , params);
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT ,
                heightDivider
        );
        View divider2 = new View(context);
        divider2.setBackgroundColor(colorDivider);
        addView(divider2 , params);

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT ,
                LinearLayout.LayoutParams.WRAP_CONTENT
                );
        // The title is centred with three large paddings above it and two below.
        params.gravity = Gravity.CENTER;
        params.topMargin = paddingLarge * 3;
        params.bottomMargin = paddingLarge * 2;
        txtTitle = new HSZTextView(context);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX , txtSizeLarge);
        txtTitle.setTextColor(colorTxtBlack);
        txtTitle.setText(R.string.travel_journey_detail_spot);
        txtTitle.setGravity(Gravity.CENTER);
        ViewTools.setViewVisibility(txtTitle , GONE);
        addView(txtTitle , params);
        ViewTools.setViewVisibility(txtTitle, VISIBLE);

        for (int i = 0; i < data.length; i++) {
            SpotInfo info = data[i];
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT ,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // The first item has no top margin. Assuming paddingLarge is 20, the margin is 40
            // after end type 2, 60 for end type 3 followed by start type 2, 10 for 3 followed by
            // 3, 20 after end type 4, and 10 otherwise. Integer division rounds halves down, so 15
            // gives 7.
            if(i > 0){
                int beforeType = data[i - 1].getEndType();
                int currType = info.getStartType();
                if(beforeType == 2)
                    params.topMargin = paddingLarge * 2;
                else if(beforeType == 3 && currType == 2)
                    params.topMargin = paddingLarge * 3;
                else if(beforeType == 3 && currType == 3)
                    params.topMargin = paddingLarge / 2;
                else if(beforeType == 4)
                    params.topMargin = paddingLarge;
                else
                    params.topMargin = paddingLarge / 2;
            }
            SpotInfoItemView itemView = new SpotInfoItemView(context);
            itemView.update(info);
            addView(itemView, params);
        }
    }
}
