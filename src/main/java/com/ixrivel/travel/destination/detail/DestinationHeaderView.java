/*
 * Shows the top of a destination page: a cover image sized to the screen, the destination's two
 * names, a picture count and an optional weather label with its local time. update() fills all of
 * these from a DestinationData and keeps it for the click listener. Tapping the cover opens the
 * picture collection for the city or country and submits a "shine_list" statistics event.
 */
package com.ixrivel.travel.destination.detail;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.Weather;
import com.ixrivel.travel.shine.list.ShineCollectionActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DestinationHeaderView extends LinearLayout {

    private int paddingSuper;
    private DestinationData data;
    private TextView txtDestinationName;
    private TextView txtDestnationSubName;
    private TextView txtWeather;
    private ImageView imgCover;
    private TextView txtPicCount;

    public DestinationHeaderView(final Context context) {
        super(context);
        init(context);
    }

    public DestinationHeaderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DestinationHeaderView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.destination_detail_header, this, true);

        final Resources res = getResources();

        paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);

        final int coverWidth = res.getDisplayMetrics().widthPixels;
        // The cover keeps a 4:3 ratio across the full screen width: on a 1080 px screen it is 810
        // px tall.
        final int coverHeight = coverWidth * 3 / 4;

        imgCover = (ImageView) findViewById(R.id.cover);
        imgCover.setOnClickListener(onClickListener);
        imgCover.setScaleType(ImageView.ScaleType.CENTER_CROP);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgCover.getLayoutParams();
        lp.height = coverHeight;
        imgCover.setLayoutParams(lp);

        txtDestinationName = (TextView) findViewById(R.id.destination);
        txtDestnationSubName = (TextView) findViewById(R.id.sub_title);
        lp = (RelativeLayout.LayoutParams) txtDestinationName.getLayoutParams();
        // Puts the name a little above the vertical middle of the cover: with an 810 px cover and
        // paddingSuper of 20 px, the top margin is 405 - 40 = 365 px.
        lp.topMargin = coverHeight / 2 - paddingSuper * 2;
        txtDestinationName.setLayoutParams(lp);

        txtWeather = (TextView) findViewById(R.id.weather);
        txtPicCount = (TextView) findViewById(R.id.count);
    }

    /**
     * data must be non-null, as its fields are read without a check; it is also kept for the cover
     * click handler.
     */
    public void update(final DestinationData data) {
        this.data = data;

        final Resources res = getResources();
        final int accountTxtSize = res.getDimensionPixelSize(R.dimen.account_text_small);
        final SpannableStringBuilder ssb = new SpannableStringBuilder();

        ViewTools.setViewVisibility(imgCover, View.VISIBLE);
        ViewTools.setViewVisibility(txtDestinationName, View.VISIBLE);
        ViewTools.setViewVisibility(txtDestnationSubName, View.VISIBLE);

        // The image loads into imgCover through the app's shared ImageLoader with the transparent
        // cover options.
        ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, App.IMAGE_LOADER_COVER_TRANSPARENT_OPTIONS);
        txtDestinationName.setText(data.chineseName);
        txtDestnationSubName.setText(data.englishName);

        // The count is hidden for zero or fewer pictures, which matches the click handler ignoring
        // taps when picNum is 0.
        if (data.picNum > 0) {
            ViewTools.setViewVisibility(txtPicCount, View.VISIBLE);
            txtPicCount.setText(String.valueOf(data.picNum));
        } else {
            ViewTools.setViewVisibility(txtPicCount, View.GONE);
        }


        final Weather weather = data.currentWeather;
        if (weather == null) {
            ViewTools.setViewVisibility(txtWeather, View.GONE);
        } else {
            ViewTools.setViewVisibility(txtWeather, View.VISIBLE);
            // The time is always formatted in the Asia/Shanghai zone using the string template and
            // the app's locale, whatever the device's own time zone.
            final TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
            final SimpleDateFormat sdf = new SimpleDateFormat(res.getString(R.string.in_travel_weather_time_template), BaseApplication.LOCALE);
            sdf.getCalendar().setTimeZone(tz);

            ssb.append(weather.temperature).append(" ").append(weather.dayTxt);
            // The span starts at the line break, so only the second line with the time is drawn at
            // the smaller account_text_small size; the temperature and day text keep the view's
            // size.
            int start = ssb.length();
            ssb.append("\n").append(sdf.format(new Date(data.timestamp)));
            ssb.setSpan(new AbsoluteSizeSpan(accountTxtSize), start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            txtWeather.setText(ssb);

            // The builder is emptied after setText so it holds no text or spans once update()
            // returns.
            ssb.clear();
            ssb.clearSpans();
        }
    }

    public View getWeatherView() {
        return txtWeather;
    }

    /**
     * Opens the picture collection from the cover only after update() has stored data.
     */
    private final View.OnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(final View v) {


            if (v == imgCover && data != null) {
                if (data.picNum == 0) {
                    return;
                }

                // A cityId of 0 marks a country page, so the collection is opened for the country
                // id; otherwise for the city id, passing chineseName in both cases.
                if (data.cityId == 0) {
                    ShineCollectionActivity.start(getContext(), data.countryId, "country", data.chineseName);
                } else {
                    ShineCollectionActivity.start(getContext(), data.cityId, "city", data.chineseName);
                }

                StatisticsBuilder builder = StatisticsBuilder.getIntstance().destination(getContext().getApplicationContext(),
                        "shine_list",
                        data.cityId == 0,
                        data.countryId,
                        data.cityId);
                StatisticsBackstageExecutor.submitBackstageTask(builder);
            }
        }
    };
}
