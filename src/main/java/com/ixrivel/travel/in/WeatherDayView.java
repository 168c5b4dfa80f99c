/*
 * Shows one forecast day as a week label over a coloured condition and its temperature range. The
 * caller builds the week text in a shared SpannableStringBuilder and passes it to update. update
 * displays that text, reuses the same builder for the info line, and leaves it empty.
 */
package com.ixrivel.travel.in;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.data.Weather;

/** 天气预报单天 */
public class WeatherDayView extends LinearLayout {

    private TextView txtWeek, txtInfo;
    private int colorMain;

    public WeatherDayView(Context context) {
        super(context);
        init(context);
    }

    public WeatherDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeatherDayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.in_travel_weather_day, this, true);
        setOrientation(LinearLayout.VERTICAL);
        colorMain = ContextCompat.getColor(context, R.color.main);
        // The inflated layout must have the week and info TextViews as its first two children.
        txtWeek = (TextView) getChildAt(0);
        txtInfo = (TextView) getChildAt(1);
    }

    public void update(Weather weather, SpannableStringBuilder builder) {
        txtWeek.setText(builder);// 单天周的文字在外面处理，因为是第几天的缓存
        builder.clear();
        builder.clearSpans();
        // For example, dayTxt "Sunny" with min 12 and max 20 gives "Sunny\n12~20℃", and the span
        // colours indexes 0 to 5, so only the condition word.
        builder.append(weather.dayTxt).append("\n").append(weather.min + "~" + weather.max + '℃');
        builder.setSpan(new ForegroundColorSpan(colorMain), 0, weather.dayTxt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        txtInfo.setText(builder);
        builder.clear();
        builder.clearSpans();
    }
}
