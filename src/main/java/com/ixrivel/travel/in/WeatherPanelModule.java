/*
 * Drives the weather panel of InTravelFragment: destination names, local time, current conditions
 * and a row of forecast days. onCreate loads strings, week labels and reusable spans. onCreateView
 * inflates the panel, sizes its first row and adds a full-screen TopLayerView overlay to the
 * activity's decor view. update fills everything from host.getCurrentDayData(), and show and hide
 * ask the host to toggle the overlay; onDestroyView removes the overlay and needs the host
 * activity.
 */
package com.ixrivel.travel.in;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.system.BaseApplication;
import elmevan.system.Module;
import elmevan.util.ViewTools;
import elmevan.widget.layer.TopLayerView;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 出行天气面板 */
public class WeatherPanelModule extends Module<InTravelFragment> {

    TextView txtDestination;
    TextView txtWeather;
    TextView txtTime;
    LinearLayout containerDays;
    TopLayerView layerWeather;
    ViewGroup panel;

    String templateTime;
    /**
     * Week labels indexed by forecast position. In each one, a newline separates the part styled
     * by spanEnglishWeek.
     */
    String[] weeksFuture;
    String[] weeksCurrent;
    /**
     * Span objects are created once and reused on every update.
     */
    AbsoluteSizeSpan spanEnglishName;
    ForegroundColorSpan spanEnglishWeek;
    AbsoluteSizeSpan spanWeather;

    @Override
    public void onCreate(InTravelFragment host) {
        super.onCreate(host);
        Resources res = host.getResources();
        templateTime = res.getString(R.string.in_travel_weather_panel_time_template);
        weeksFuture = res.getStringArray(R.array.weeks_style_one);
        spanEnglishName = new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.text_pretty));
        spanEnglishWeek = new ForegroundColorSpan(res.getColor(R.color.text_grey_dark));
        spanWeather = new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.text_medium));
    }

    ViewGroup onCreateView(LayoutInflater inflater) {
        panel = (ViewGroup) inflater.inflate(R.layout.in_travel_weather_panel, null, false);
        Resources res = host.getResources();
        //固定比例，宽高
        int width = res.getDisplayMetrics().widthPixels;
        // The first row is screen width by half that; 1080 px wide gives 540 px high, and integer
        // division drops any odd pixel.
        int height = width / 2;
        // Child 0 must be the first-line container and child 1 the forecast row.
        ViewGroup containerFirstLine = (ViewGroup) panel.getChildAt(0);
        ViewGroup.LayoutParams params = containerFirstLine.getLayoutParams();
        params.width = width;
        params.height = height;
        containerFirstLine.setLayoutParams(params);
        txtDestination = (TextView) containerFirstLine.getChildAt(0);
        txtWeather = (TextView) containerFirstLine.findViewById(R.id.info);
        txtTime = (TextView) containerFirstLine.findViewById(R.id.time);
        containerDays = (LinearLayout) panel.getChildAt(1);

        layerWeather = new TopLayerView(panel.getContext());
        layerWeather.setBackgroundResource(R.color.transparent_black_50p);
        layerWeather.setPlayAnimation(true);
        layerWeather.setVisibility(View.GONE);
        // The overlay starts hidden, with a half-transparent black background, and is tied to the
        // panel through setTargetView.
        layerWeather.setTargetView(panel);
        ViewGroup container = (ViewGroup) host.getActivity().getWindow().getDecorView();
        container.addView(layerWeather, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return panel;
    }

    @Override
    public void onDestroyView() {
        ViewGroup container = (ViewGroup) host.getActivity().getWindow().getDecorView();
        container.removeView(layerWeather);
        layerWeather = null;
        txtDestination = null;
        txtWeather = null;
        txtTime = null;
        containerDays = null;
        panel = null;
    }

    void update() {
        if (host == null || host.isDetached())
            return;

        InTravel day = host.getCurrentDayData();
        if (day == null)
            return;

        // The English part gets a smaller size. For "Paris", the span covers the last 5
        // characters, after the newline.
        String destinationName = day.chineseName + "\n" + day.englishName;
        SpannableStringBuilder builder = new SpannableStringBuilder(destinationName);
        builder.setSpan(spanEnglishName, builder.length() - day.englishName.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        txtDestination.setText(builder);
        // The builder is emptied so the same instance serves the weather and forecast text below.
        builder.clearSpans();
        builder.clear();
        SimpleDateFormat sdf = new SimpleDateFormat(templateTime, BaseApplication.LOCALE);
        // timestamp is read as epoch milliseconds and formatted with the template string as the
        // pattern.
        txtTime.setText(sdf.format(new Date(day.timestamp)));
        //天气
        if (day.currentWeather == null) {
            ViewTools.setViewVisibility(txtWeather, View.GONE);
        } else {
            String dayTxt = day.currentWeather.dayTxt;
            builder.append(dayTxt).append("\n").append(day.currentWeather.temperature);
            // The size span starts at the newline and covers the temperature, so the condition
            // text is not resized.
            builder.setSpan(spanWeather, dayTxt.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            txtWeather.setText(builder);
            builder.clear();
            builder.clearSpans();
            ViewTools.setViewVisibility(txtWeather, View.VISIBLE);
        }
        //近天气
        for (int i = 0; i < containerDays.getChildCount(); i++) {
            WeatherDayView item = (WeatherDayView) containerDays.getChildAt(i);
            if (i < day.futureWeather.size()) {
                // weeksFuture needs an entry for every shown slot. Each entry must contain a
                // newline, since an indexOf result of -1 is not a valid span start.
                String week = weeksFuture[i];
                builder.append(week);
                builder.setSpan(spanEnglishWeek, week.indexOf('\n'), builder.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // item.update shows the builder and then empties it, and the clears here keep it
                // empty for the next slot.
                item.update(day.futureWeather.get(i), builder);
                builder.clearSpans();
                builder.clear();
                ViewTools.setViewVisibility(item, View.VISIBLE);
            } else {
                ViewTools.setViewVisibility(item, View.GONE);
            }
        }
    }

    void show() {
        if (host == null || host.isDetached())
            return;

        // Showing and hiding the overlay is left to the host's showLayer and hideLayer, and both
        // methods return early once the host is gone.
        host.showLayer(layerWeather);
    }

    void hide() {
        if (host == null || host.isDetached())
            return;

        host.hideLayer(layerWeather);
    }
}
