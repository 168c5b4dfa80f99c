/*
 * Binds one Hotel to a detail block: an optional heading, the hotel name, a star line, a nights
 * line and an optional area/distance block. update reuses a single SpannableStringBuilder for each
 * field in turn, clearing it between fields. It uses two colours: the background colour for the
 * inserted number and dark grey for the text after it.
 */
package com.ixrivel.tehui.journey.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.tehui.journey.Hotel;
import com.ixrivel.travel.R;

public class JourneyDetailHotelView extends RelativeLayout {
  protected TextView txtTitle;
  protected TextView txtName;
  protected TextView txtStars;
  protected TextView txtDays;
  protected TextView txtInfo;
  
  public JourneyDetailHotelView(Context context) {
    this(context, null, 0);
  }
  
  public JourneyDetailHotelView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  
  public JourneyDetailHotelView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.tehui_journey_detail_hotel, this, true);

    txtTitle = (TextView)findViewById(R.id.title);
    txtName = (TextView)findViewById(R.id.name);
    txtStars = (TextView)findViewById(R.id.stars);
    txtDays = (TextView)findViewById(R.id.days);
    txtInfo = (TextView)findViewById(R.id.info);
    
  }
  
  public void update(Hotel data, boolean isShowTitle) {
    final int foregroundColor = getResources().getColor(R.color.background);
    final int descriptionColor = getResources().getColor(R.color.text_grey_dark);
    final SpannableStringBuilder builder = new SpannableStringBuilder();
    
    // The name's top margin follows the heading: a large padding when the heading is shown, and 0
    // when it is gone, so the name sits flush at the top.
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)txtName.getLayoutParams();
    if (isShowTitle) {
      // The heading fills $1 in the days-title template with the hotel's live value.
      String title = getResources().getString(R.string.journey_detail_hotel_days_title_template).replace("$1", data.getLive());
      txtTitle.setText(title);
      txtTitle.setVisibility(View.VISIBLE);
      params.topMargin = getResources().getDimensionPixelSize(R.dimen.padding_large);
    } else {
      txtTitle.setVisibility(View.GONE);
      params.topMargin = 0;
    }
    txtName.setLayoutParams(params);
    
    
    // 酒店名称
    builder.append(data.getChineseName());
    if (!TextUtils.isEmpty(data.getEnglishName())) {
      // The English name is appended inside full-width parentheses only when it is non-empty;
      // otherwise the Chinese name stands alone.
      builder.append("（").append(data.getEnglishName()).append("）");
    }
    txtName.setText(builder);
    builder.clear();
    
    // 酒店星级
    String tmp = String.valueOf(data.getStar());
    String template = getResources().getString(R.string.journey_detail_hotel_stars_template).replace("$1", tmp);
    int start = template.indexOf(tmp);
    builder.append(template);
    // Two spans split the filled template at the number, e.g. star 5 colours the first "5" with
    // the background colour and everything after it in dark grey, while text before the number
    // keeps the default colour.
    builder.setSpan(new ForegroundColorSpan(foregroundColor), start, start + tmp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    builder.setSpan(new ForegroundColorSpan(descriptionColor), start + tmp.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    txtStars.setText(builder);
    builder.clearSpans();
    builder.clear();
    
    // 入住天数
    tmp = String.valueOf(data.getDays());
    template = getResources().getString(R.string.journey_detail_hotel_days_template).replace("$1", tmp);
    start = template.indexOf(tmp);
    builder.append(template);
    builder.setSpan(new ForegroundColorSpan(foregroundColor), start, start + tmp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    builder.setSpan(new ForegroundColorSpan(descriptionColor), start + tmp.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    txtDays.setText(builder);
    builder.clearSpans();
    builder.clear();
    
    // 地点和到市中心距离
    if (!TextUtils.isEmpty(data.getArea())) {
      builder.append(getResources().getString(R.string.journey_detail_hotel_area)).
        append(data.getArea());
      // Only the area value is grey; the label before it keeps the default colour.
      builder.setSpan(new ForegroundColorSpan(descriptionColor),
          builder.length() - data.getArea().length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }
    if (!TextUtils.isEmpty(data.getAround())) {
      // A newline is added only when the area line was written, so a lone distance line has no
      // leading blank line.
      if (builder.length() > 0) {
        builder.append('\n');
      }
      builder.append(getResources().getString(R.string.journey_detail_hotel_distance)).
        append(data.getAround());
      builder.setSpan(new ForegroundColorSpan(descriptionColor),
          builder.length() - data.getAround().length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }
    
    // When neither area nor distance is present the builder is already empty, so only the info
    // view is hidden and no clearing is needed.
    if (builder.length() > 0) {
      txtInfo.setText(builder);
      txtInfo.setVisibility(View.VISIBLE);
      builder.clearSpans();
      builder.clear();
    } else {
      txtInfo.setVisibility(View.GONE);
    }
  }
}
