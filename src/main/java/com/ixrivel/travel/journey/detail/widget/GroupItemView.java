/*
 * Draws the header of one day-group in a journey: a line with the day count and the route of
 * cities, an optional start date, a recommended play time and tip, a remark, and two TipItemView
 * boxes for the day's arrangement and notice. init inflates the layout and caches pixel sizes,
 * colors and the day template. update binds a JourneyLine using one reusable
 * SpannableStringBuilder that is cleared after each text it produces. updateState restyles the
 * city line for a pinned-at-top look or the normal in-list look; it changes txtCities' style and
 * size while update sets its text, so the two can run in either order.
 */
package com.ixrivel.travel.journey.detail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.detail.model.JourneyLine;

import elmevan.util.Tools;
import elmevan.util.ViewTools;

import java.util.Date;

public class GroupItemView extends RelativeLayout {

    /**
     * Shared scratch buffer for both spanned texts in update; it must be cleared of text and spans
     * after each use, or the next text would inherit them.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    private String tmplateDays;

    private int txtSizePretty;
    private int txtSizeLarge;
    private int txtSizeMedium;

    private int colorTxtGrey;
    private int colorTxtMain;

    private int paddingSmall;
    private int paddingLarge;
    private int paddingSuper;
    private int paddingdoubleLarge;

    private int colorTip;
    private int colorWhite;

    private int heightStayTop;

    private TextView txtCities;
    private TextView txtTime;

    private TextView txtRecommendTip;
    private TextView txtRemark;

    private TipItemView viewArrange;
    private TipItemView viewTip;

    /**
     * Last bound line, compared by reference so binding the same instance again is skipped.
     */
    private JourneyLine data;

    public GroupItemView(Context context) {
        super(context);
        init(context);
    }

    public GroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.journey_detail_group_item, this, true);

        Resources res = getResources();
        txtSizePretty = res.getDimensionPixelSize(R.dimen.text_pretty);
        txtSizeLarge = res.getDimensionPixelSize(R.dimen.text_large);
        txtSizeMedium = res.getDimensionPixelSize(R.dimen.text_medium);

        paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
        paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
        paddingdoubleLarge = res.getDimensionPixelSize(R.dimen.padding_double_large);

        heightStayTop = res.getDimensionPixelSize(R.dimen.travel_journey_detail_group_stay_top_height);

        colorTip = ContextCompat.getColor(context, R.color.main);
        colorTxtGrey = ContextCompat.getColor(context, R.color.text_grey_dark);
        colorTxtMain = ContextCompat.getColor(context, R.color.text_red);
        colorWhite = ContextCompat.getColor(context, R.color.white);

        tmplateDays = context.getString(R.string.travel_journey_detail_schedule_tmplate);

        txtCities = (TextView) findViewById(R.id.name);
        txtTime = (TextView) findViewById(R.id.time);
        txtRecommendTip = (TextView) findViewById(R.id.recommend);
        txtRemark = (TextView) findViewById(R.id.remark);
        viewArrange = (TipItemView) findViewById(R.id.arrange);
        viewTip = (TipItemView) findViewById(R.id.tip);

        setBackgroundColor(0xFFFFFF00);
    }

    /**
     * The pinned state uses a bordered white background, medium text, no vertical padding and a
     * fixed height; the normal state restores a white background, large text, extra top padding
     * and wrap_content height.
     */
    public void updateState(boolean isStayTop) {
        if (isStayTop) {
            txtCities.setBackgroundResource(R.drawable.rect_white_bg_grey_border);
            txtCities.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeMedium);
            txtCities.setPadding(paddingSuper, 0, paddingSuper, 0);

            // txtCities must sit inside a LinearLayout in the inflated layout, or this cast throws
            // ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtCities.getLayoutParams();
            params.height = heightStayTop;
            txtCities.setLayoutParams(params);
        } else {
            txtCities.setBackgroundColor(colorWhite);
            txtCities.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeLarge);
            txtCities.setPadding(paddingSuper, paddingdoubleLarge, paddingSuper, paddingLarge);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtCities.getLayoutParams();
            params.height = LayoutParams.WRAP_CONTENT;
            txtCities.setLayoutParams(params);
        }
    }

    public void update(JourneyLine data, boolean isAuthor) {
        // Only a new JourneyLine object rebinds; changing fields on the already bound object and
        // calling update again shows nothing new.
        if (data == null || this.data == data) {
            return;
        }
        this.data = data;

        // The start date shows only to the author and only when non-zero; Date treats it as epoch
        // milliseconds.
        if (data.startDate != 0 && isAuthor) {
            ViewTools.setViewVisibility(txtTime, View.VISIBLE);
            txtTime.setText(App.YYYY_MM_DD_FORMAT.format(new Date(data.startDate)));
        } else {
            ViewTools.setViewVisibility(txtTime, View.GONE);
        }

        String days = String.valueOf(data.days);
        builder.append(tmplateDays.replace("$1", days));
        ForegroundColorSpan spanDay = new ForegroundColorSpan(colorTxtMain);
        // Colors days.length() characters from offset 1, which lines up with the number only if
        // the template has "$1" right after its first character; e.g. days 12 colors offsets 1 to
        // 2.
        builder.setSpan(spanDay, 1, days.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        String gap = " - ";
        if (data.cities != null && data.cities.length > 0) {

            int start = builder.length();

            for (int i = 0; i < data.cities.length; i++) {
                JourneyLine.City city = data.cities[i];

                if (!TextUtils.isEmpty(city.countryName) && data.isMultiCountry) {
                    // start is moved past the city name, so the span below covers only the
                    // bracketed country and the gap, ending one short of the trailing space; for
                    // Paris in France it covers "（France） -".
                    start += city.cityName.length();
                    builder.append(city.cityName).append("（").append(city.countryName).append("）").append(gap);

                    // Anonymous AbsoluteSizeSpan that also forces the grey text color, so one span
                    // sets both size and color.
                    AbsoluteSizeSpan span = new AbsoluteSizeSpan(txtSizePretty) {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(colorTxtGrey);
                        }
                    };

                    builder.setSpan(span, start, builder.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    builder.append(city.cityName).append(gap);
                }
                start = builder.length();
            }
            if (builder.length() > 0) {
                // Every city appends a trailing gap, so removing gap.length() characters drops the
                // one after the last city.
                builder.delete(builder.length() - gap.length(), builder.length());
            }
        }
        txtCities.setText(builder);
        builder.clear();
        builder.clearSpans();

        boolean hasPois = data.pois != null && data.pois.size() > 0;

        // The recommendation line shows only when the day has pois and at least one of play time
        // or tip is non-empty.
        if (hasPois && (!TextUtils.isEmpty(data.recommendPlayTime) || !TextUtils.isEmpty(data.recommendPlayTip))) {
            builder.append(Tools.getNonNullText(data.recommendPlayTime));
            // Characters from index 5 on in the play time take colorTip; e.g. a 9-character time
            // colors indices 5 to 8, and exactly 5 characters gives an empty span.
            if (builder.length() >= 5) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorTip);
                builder.setSpan(colorSpan, 5, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            builder.append(" ").append(Tools.getNonNullText(data.recommendPlayTip));
            if (builder.length() > 0) {
                ViewTools.setViewVisibility(txtRecommendTip, View.VISIBLE);
                txtRecommendTip.setText(builder);
            } else {
                ViewTools.setViewVisibility(txtRecommendTip, View.GONE);
            }
            builder.clear();
            builder.clearSpans();
        } else {
            ViewTools.setViewVisibility(txtRecommendTip, View.GONE);
        }


        if (TextUtils.isEmpty(data.remark)) {
            ViewTools.setViewVisibility(txtRemark, View.GONE);
            txtRemark.setText(null);
        } else {
            ViewTools.setViewVisibility(txtRemark, View.VISIBLE);
            txtRemark.setText(data.remark);
        }

        // Each tip box is hidden when its field is empty and otherwise filled with a fixed label
        // and the field's text.
        if (TextUtils.isEmpty(data.tip)) {
            ViewTools.setViewVisibility(viewArrange, View.GONE);
        } else {
            ViewTools.setViewVisibility(viewArrange, View.VISIBLE);
            viewArrange.update("今日安排", data.tip);
        }

        if (TextUtils.isEmpty(data.notice)) {
            ViewTools.setViewVisibility(viewTip, View.GONE);
        } else {
            ViewTools.setViewVisibility(viewTip, View.VISIBLE);
            viewTip.update("今日注意事项", data.notice);
        }
    }
}
