/*
 * Shows a weather panel: the city name over two lines, a formatted time, the current weather text
 * with its temperature, and a row of per-day forecast views. init inflates the layout, loads the
 * time pattern, weekday labels and reusable spans, and sizes the top block to a 2:1 box as wide as
 * the screen. update then writes each text through one SpannableStringBuilder, cleared between
 * uses.
 */
package com.ixrivel.travel.destination.index.city;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.data.Weather;
import com.ixrivel.travel.in.WeatherDayView;

import elmevan.system.BaseApplication;
import elmevan.util.ViewTools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeatherPanelView extends RelativeLayout {
  
  TextView txtDestination;
  TextView txtWeather;
  TextView txtTime;
  LinearLayout containerDays;
  
  /**
   * Pattern given to SimpleDateFormat with BaseApplication.LOCALE to format the update timestamp.
   */
  String templateTime;
  
  AbsoluteSizeSpan spanEnglishName;
  ForegroundColorSpan spanEnglishWeek;
  
  AbsoluteSizeSpan spanWeather;
  
  String[] weeksCurrent;
  /**
   * Indexed by DAY_OF_WEEK minus one, so the array runs Sunday first over seven entries, each
   * holding a newline before its grey second line.
   */
  String[] weeksFuture;
  
  public WeatherPanelView(Context context) {
    super(context);
    init(context);
  }
  
  public WeatherPanelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }
  
  public WeatherPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }
  
  private void init(Context context) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.in_travel_weather_panel, this, true);
    
    Resources res = context.getResources();
    templateTime = res.getString(R.string.in_travel_weather_panel_time_template);
    // 未来天气
    weeksFuture = res.getStringArray(R.array.weeks_style_one);

    // 英文名字
    spanEnglishName = new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.text_pretty));
    spanEnglishWeek = new ForegroundColorSpan(res.getColor(R.color.text_grey_dark));
    // 温度
    spanWeather = new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.text_medium));
    
    int width = res.getDisplayMetrics().widthPixels;
    // The block is half as tall as the screen is wide: for example, 1080 px wide gives 1080 by
    // 540.
    int height = width / 2;
    
    ViewGroup containter = (ViewGroup) findViewById(R.id.first);
    ViewGroup.LayoutParams params = containter.getLayoutParams();
    params.width = width;
    params.height = height;
    containter.setLayoutParams(params);
    
    txtDestination = (TextView) findViewById(R.id.destination);
    txtWeather = (TextView) containter.findViewById(R.id.info);
    txtTime = (TextView) containter.findViewById(R.id.time);
    containerDays = (LinearLayout) findViewById(R.id.days);
  }
  
  public void update(String cityChineseName, String cityEnglishName, long timestamp, Weather baseWeather, List<Weather> forecast) {
    // Nothing is drawn without a current weather and at least one forecast day, and forecast must
    // not be null.
    if (baseWeather == null || forecast.size() == 0) {
      return;
    }
    
    SpannableStringBuilder builder = new SpannableStringBuilder(cityChineseName);
    if (!TextUtils.isEmpty(cityEnglishName)) {
      builder.append("\n").append(cityEnglishName);
      // For example, "东京" plus "\n" plus "Tokyo" is 8 chars, so the small span covers 3 to 8.
      builder.setSpan(spanEnglishName, builder.length() - cityEnglishName.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }
    txtDestination.setText(builder);
    builder.clearSpans();
    builder.clear();
    
    SimpleDateFormat sdf = new SimpleDateFormat(templateTime, BaseApplication.LOCALE);
    txtTime.setText(sdf.format(new Date(timestamp)));
    
    if (baseWeather == null) {
      ViewTools.setViewVisibility(txtWeather, View.GONE);
    }
    else {
      String dayTxt = baseWeather.dayTxt;
      // The text span starts after dayTxt and covers the newline and the temperature.
      String list = builder.append(dayTxt).append("\n").append(baseWeather.temperature).toString();
      int length = dayTxt.length();
      builder.setSpan(spanWeather, length, list.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      txtWeather.setText(builder);
      builder.clear();
      builder.clearSpans();
      
      ViewTools.setViewVisibility(txtWeather, View.VISIBLE);
    }
    
    Calendar c = Calendar.getInstance();
    // 设置未来几天
    for (int i = 0; i < containerDays.getChildCount(); ++i) {
      WeatherDayView view = (WeatherDayView) containerDays.getChildAt(i);
      if (i < forecast.size()) {
        Weather weather = forecast.get(i);
        c.setTimeInMillis(weather.timestamp);
        // Calendar.SUNDAY is 1, so Sunday maps to index 0 and Saturday to index 6.
        int index = c.get(Calendar.DAY_OF_WEEK) - 1;

        String string = weeksFuture[index];
        builder.append(string);
        // The grey span runs from the newline to the end, so the first line keeps the default
        // color.
        int length = string.indexOf('\n');
        builder.setSpan(spanEnglishWeek, length, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        view.update(forecast.get(i), builder);
        builder.clearSpans();
        builder.clear();
        ViewTools.setViewVisibility(view, View.VISIBLE);
      }
      else {
        // Day views beyond the number of forecast entries are hidden; for example, 3 entries in a
        // 5-view row hide the last two.
        ViewTools.setViewVisibility(view, View.GONE);
      }
    }
  }
}
