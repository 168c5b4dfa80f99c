/*
 * Builds the journey overview section in code: a divider, a title, a 4:3 cover image, one
 * clickable row per day and a closing divider. updateCover loads the cover image, and update fills
 * the day rows from a JourneyDetail, keeping the detail for the cover's click. Tapping the cover
 * opens the map screen for the kept journey and records a statistics event. Tapping a day row
 * dispatches a JourneyEvent carrying that line's day count. One SpannableStringBuilder is reused
 * for every row's text and emptied after each one.
 */
package com.ixrivel.travel.journey.detail.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.detail.dmap.JourneyDetailMapActivity;
import com.ixrivel.travel.journey.detail.model.JourneyDetail;
import com.ixrivel.travel.journey.detail.model.JourneyLine;
import com.ixrivel.travel.journey.event.JourneyEvent;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;
import elmevan.widget.HSZBoldTextView;
import elmevan.widget.HSZTextView;

public class OverviewView extends LinearLayout {

    private ImageView imgCover;

    private LinearLayout container;

    /**
     * Set by update() and read when the cover is tapped; until update() succeeds, a cover tap does
     * nothing.
     */
    private JourneyDetail journey;

    private TextView[] txtDays;

    private int paddingSuper, paddingSmall;

    private int colorTxtMain, colorTxtBlack;

    private int txtSizeMedium;

    private String tmplate;

    /**
     * Reused across rows in update(); it must be cleared after each row or the next row's text
     * would be appended to the previous one.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    /**
     * One listener serves both the cover and every day row, telling them apart by identity with
     * imgCover.
     */
    private final View.OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            if(v == imgCover) {
                Context context = getContext();
                if (context != null && journey != null) {
                    // The context is cast to Activity, so this view must be created with an
                    // Activity context.
                    JourneyDetailMapActivity.start((Activity) context, journey,0);
                    StatisticsUtil.statistics(StatisticsBuilder.JourneyDetail.map_detail, "id", journey.id);
                }
            } else {
                JourneyLine data = (JourneyLine) v.getTag();
                if(data != null) {
                    Bundle bundle = new Bundle();
                    // Same payload as the guide list's tap: the line's day count under the key
                    // "data".
                    bundle.putInt("data", data.days);
                    JourneyEvent event = new JourneyEvent(5, 1, bundle);
                    BaseApplication.dispatchEvent(event);
                }
            }

        }
    };

    /**
     * Both shorter constructors delegate to the three-argument one, so init() runs exactly once
     * per instance.
     */
    public OverviewView(Context context) {
        this(context, null);
    }

    public OverviewView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverviewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        Resources res = getResources();
        tmplate = context.getString(R.string.travel_journey_detail_schedule_tmplate);

        int paddingMicro = res.getDimensionPixelSize(R.dimen.padding_micro);
        paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
        int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);

        int colorLine = ContextCompat.getColor(context, R.color.grey_lv5);
        int white = ContextCompat.getColor(context, R.color.white);

        colorTxtBlack = ContextCompat.getColor(context, R.color.text_black);
        colorTxtMain = ContextCompat.getColor(context, R.color.text_red);

        int textSizeTitle = res.getDimensionPixelSize(R.dimen.text_large);
        txtSizeMedium = res.getDimensionPixelSize(R.dimen.account_text_medium);

        // The cover spans the screen width minus padding_super on each side, with a height of
        // three quarters of that; e.g. a 1080 px screen and 30 px padding give 1020 by 765.
        int maxWidth = res.getDisplayMetrics().widthPixels - paddingSuper * 2;
        int imgHeight = maxWidth * 3 / 4;

        // Children are stacked vertically in the order they are added below.
        setOrientation(VERTICAL);
        setBackgroundColor(white);

        LayoutParams params;

        {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, paddingSmall);
            View divider = new View(context);
            divider.setBackgroundColor(colorLine);
            addView(divider, params);
        }

        {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, paddingLarge * 3, 0, paddingSuper);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            TextView txtTitle = new HSZBoldTextView(context);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTitle);
            txtTitle.setTextColor(colorTxtBlack);
            txtTitle.setText(R.string.travel_journey_schedule1);
            addView(txtTitle, params);
        }

        {
            params = new LayoutParams(maxWidth, imgHeight);
            params.setMargins(paddingSuper, paddingMicro, paddingSuper, paddingSmall);
            imgCover = new ImageView(context);
            imgCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgCover.setBackgroundColor(colorLine);
            imgCover.setOnClickListener(onClickListener);
            addView(imgCover, params);
        }

        {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Holds the day rows; update() empties and refills it, leaving the surrounding views
            // in place.
            container = new LinearLayout(context);
            container.setOrientation(VERTICAL);
            addView(container, params);
        }

        {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, paddingSmall);
            params.topMargin = paddingLarge * 3;
            View divider = new View(context);
            divider.setBackgroundColor(colorLine);
            addView(divider, params);
        }
    }

    public void updateCover(String cover) {
        if (!TextUtils.isEmpty(cover)) {
            String url = Tools.isHttp(cover) ? cover : "file://" + cover;
            ImageLoader.getInstance().displayImage(url, imgCover, App.IMAGE_LOADER_DEFAULT_OPTIONS);
        }
    }

    public void update(JourneyDetail data) {
        Context context = getContext();
        // Invalid input or a missing context returns early and keeps the day rows and journey from
        // the last successful call.
        if(context == null || data == null || data.lines == null || data.lines.length == 0) {
            return;
        }

        journey = data;
        JourneyLine[] lines = data.lines;
        container.removeAllViews();
        txtDays = new TextView[lines.length];

        for (int i = 0; i < lines.length; ++i) {

            JourneyLine item = lines[i];
            // The row label uses the position (the first line is day 1), while the tag and the
            // click event use the line's own days value.
            String day = tmplate.replace("$1", String.valueOf(i + 1));
            String cityNames = getCityNames(item);

            if(TextUtils.isEmpty(cityNames)) {
                cityNames = "";
            }

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(paddingSuper, paddingSuper, paddingSuper, 0);
            builder.append(day).append(cityNames);

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorTxtBlack);
            // Only the day prefix is black; the city text after it keeps the view's colour,
            // text_red.
            builder.setSpan(colorSpan, 0, day.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            txtDays[i] = new HSZTextView(context);
            txtDays[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeMedium);
            txtDays[i].setTextColor(colorTxtMain);
            txtDays[i].setText(builder);
            txtDays[i].setTag(item);
            txtDays[i].setOnClickListener(onClickListener);
            // Both text and spans are cleared so the next row starts from an empty builder with no
            // leftover colour span.
            builder.clear();
            builder.clearSpans();
            container.addView(txtDays[i], params);
        }

    }

    private String getCityNames(JourneyLine data) {
        if(data == null) {
            return "";
        }
        // 拼装对象
        String separator = " → ";
        StringBuilder builder = new StringBuilder();
        if(data.cities != null && data.cities.length > 0) {
            for(int i = 0; i < data.cities.length; i++) {
                JourneyLine.City city = data.cities[i];
                // Same rule as the guide list: the country appears in full-width brackets only for
                // multi-country lines whose city has a country name.
                if(!TextUtils.isEmpty(city.countryName) && data.isMultiCountry) {
                    builder.append(city.cityName).append("（").append(city.countryName).append("）").append(separator);

                } else {
                    builder.append(city.cityName).append(separator);
                }
            }
            if(builder.length() > 0) {
                // Removes the trailing " → "; e.g. cities A and B give "A → B".
                builder.delete(builder.length() - separator.length(), builder.length());
            }

            return builder.toString();
        }
        return "";
    }

}
