/*
 * Shows one inter-city transport leg as a bold title over a line of details, built entirely in
 * code without a layout file. init sets vertical orientation, background and padding and creates
 * both text views. update rebuilds the detail line from a JourneyInterCityTraffic and sets the
 * taxi icon on the title. A null traffic leaves the view as it was, so the title has no icon until
 * update first gets data.
 */
package com.ixrivel.travel.journey.detail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.detail.model.JourneyInterCityTraffic;

import elmevan.widget.HSZTextView;

public class InterCityTrafficView extends LinearLayout {

    private TextView txtTitle;
    private TextView txtContent;

    public InterCityTrafficView(Context context) {
        super(context);
        init(context);
    }

    public InterCityTrafficView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InterCityTrafficView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        Resources res = getResources();
        int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
        int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        int txtSizeMedium = res.getDimensionPixelSize(R.dimen.text_medium);
        int colorMain = ContextCompat.getColor(context, R.color.main);
        int colorBg = ContextCompat.getColor(context, R.color.journey_detail_remark_bg);

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(colorBg);
        setPadding(paddingSuper, paddingLarge, paddingSuper, paddingLarge);

        txtTitle = new HSZTextView(context);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeMedium);
        txtTitle.setTextColor(colorMain);
        txtTitle.setText(R.string.travel_journey_detail_inter_city_traffic_title);
        txtTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        txtTitle.setCompoundDrawablePadding(paddingLarge);
        addView(txtTitle, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // The top margin separates the detail line from the title by the large padding.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = paddingLarge;
        txtContent = new HSZTextView(context);
        txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeMedium);
        txtContent.setTextColor(colorMain);
        addView(txtContent, params);
    }

    public void update(JourneyInterCityTraffic traffic) {
        if (traffic != null) {

            txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_traffic_color_taxi, 0, 0, 0);
            // Builds "from - to", then the type name directly followed by the type, then the
            // duration, then price with currency, each group separated by two spaces; e.g. A to B
            // by Train in 2h for 100 CNY gives "A - B  Train  2h  100CNY".
            StringBuilder builder = new StringBuilder();

            final String gap = "  ";
            // A null city name is appended by StringBuilder as the text "null".
            builder.append(traffic.fromCityName).append(" - ").append(traffic.toCityName);
            if (!TextUtils.isEmpty(traffic.type) || !TextUtils.isEmpty(traffic.typeName)) {
                builder.append(gap);
                if (!TextUtils.isEmpty(traffic.typeName)) {
                    builder.append(traffic.typeName);
                }
                if (!TextUtils.isEmpty(traffic.type)) {
                    builder.append(traffic.type);
                }
            }
            if (!TextUtils.isEmpty(traffic.duration)) {
                builder.append(gap).append(traffic.duration);
            }
            if (!TextUtils.isEmpty(traffic.price)) {
                // Currency is appended with no space and no empty check, so a null currency
                // appends "null".
                builder.append(gap).append(traffic.price).append(traffic.currency);
            }
            txtContent.setText(builder);
        }
    }
}
