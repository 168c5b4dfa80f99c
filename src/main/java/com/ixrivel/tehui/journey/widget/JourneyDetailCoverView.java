/*
 * Fills the journey detail header: a square cover image, title, optional tag, price with a styled
 * currency suffix, a seat-availability line, and an attribute row of days, hotel stars and a
 * direct-flight mark. The constructor sizes the cover from the screen width. update then binds one
 * TehuiJourney, reusing one SpannableStringBuilder that is emptied after each styled field.
 */
package com.ixrivel.tehui.journey.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.tehui.journey.TehuiJourney;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

/**
 * 实现Journey详细信息封面
 */
public class JourneyDetailCoverView extends RelativeLayout {
  protected ImageView imgCover;
  protected TextView txtTitle;
  protected TextView txtPrice;
  protected TextView txtSeat;
  protected TextView txtTag;
  protected TextView txtDays;
  protected TextView txtStars;
  protected TextView txtDirect;
  
  public JourneyDetailCoverView(Context context) {
    this(context, null, 0);
  }
  
  public JourneyDetailCoverView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  
  public JourneyDetailCoverView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Width is read in pixels from the display metrics, so the cover matches the full screen width
    // whatever the parent's size.
    int width = getResources().getDisplayMetrics().widthPixels;
    

    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.tehui_journey_detail_cover, this, true);
    
    imgCover = (ImageView)findViewById(R.id.cover);
    txtTitle = (TextView)findViewById(R.id.title);
    txtPrice = (TextView)findViewById(R.id.price);
    txtSeat = (TextView)findViewById(R.id.seat);
    txtTag = (TextView)findViewById(R.id.tag);
    txtDays = (TextView)findViewById(R.id.days);
    txtStars = (TextView)findViewById(R.id.stars);
    txtDirect = (TextView)findViewById(R.id.direct);
    
    // 封面为屏幕宽度的正方形
    ViewGroup.LayoutParams params = imgCover.getLayoutParams();
    params.height = width;
    params.width = width;
    imgCover.setLayoutParams(params);
  }
  
  public void update(TehuiJourney data) {
    
    final SpannableStringBuilder builder = new SpannableStringBuilder();

    ImageLoader.getInstance().displayImage(data.getCoverUrl(), imgCover, App.IMAGE_LOADER_COVER_SQUARE_LARGE_OPTIONS);
     txtTitle.setText(data.getTitle());
    txtTag.setText(data.getTag());
    txtTag.setVisibility(TextUtils.isEmpty(data.getTag()) ? View.GONE : View.VISIBLE);
    
    final AbsoluteSizeSpan spanTextPretty = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_pretty));
    String tmp = getResources().getString(R.string.currency_unit_rmb);
    builder.append(String.valueOf(data.getPrice())).append(tmp);
    // Only the currency unit gets the text_pretty size: for price 1999 the text is "1999" followed
    // by the unit, and the span covers the last tmp.length() characters.
    builder.setSpan(spanTextPretty, builder.length() - tmp.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    txtPrice.setText(builder);
    // Spans are dropped before the text so the seat line below starts from an empty, unstyled
    // builder.
    builder.clearSpans();
    builder.clear();
    
    final ForegroundColorSpan spanBackgroundColor = new ForegroundColorSpan(getResources().getColor(R.color.background));
    // Any surplus below 9, including 0 or a negative value, takes the countdown wording; 9 or more
    // shows the fixed seat-enough text.
    if (data.getSurplus() < 9) {
      tmp = String.valueOf(data.getSurplus());
      final String template = getResources().getString(R.string.journey_detail_surplus_seat).replace("$1", tmp);
      builder.append(template);
      // The span starts at the first occurrence of the count in the filled template, e.g. surplus
      // 3 colours the first "3" with the background colour.
      int start = template.indexOf(tmp);
      builder.setSpan(spanBackgroundColor, start, start + tmp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    } else {
      final String template = getResources().getString(R.string.seat_enough);
      builder.append(template);
    }
    txtSeat.setText(builder);
    builder.clearSpans();
    builder.clear();  
    
    // 属性模块
    View attribute = (View) txtSeat.getParent();
	// The parent of the seat text holds the attribute row and is made visible on every bind, while
	// its children are shown or hidden one by one below.
	attribute.setVisibility(View.VISIBLE);
    // 行程天数
    if (TextUtils.isEmpty(data.getDaysValue())) {
      txtDays.setVisibility(View.GONE);
    } else {
      txtDays.setText(data.getDaysValue());
      txtDays.setVisibility(View.VISIBLE);
    }
    
    // 酒店星级
    if (data.getHotelStars() == 0) {
      txtStars.setVisibility(View.GONE);
    } else {
      txtStars.setText(getResources().getString(R.string.hotel_star_template).
          replace("$1", String.valueOf(data.getHotelStars())));
      txtStars.setVisibility(View.VISIBLE);
    }
    
    // 直飞
    if (data.isDirect()) {
      txtDirect.setVisibility(View.VISIBLE);
    } else {
      txtDirect.setVisibility(View.GONE);
      
    }
  }
  
}
