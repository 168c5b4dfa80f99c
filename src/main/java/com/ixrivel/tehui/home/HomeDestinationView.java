/*
 * Fills a destination card: a cover image, a two-line title, a description, and a list of labelled
 * rows for journey, price, traffic, visa, hot city, hot place, hotel area and minimum price.
 * update reuses one SpannableStringBuilder for every styled row. Each row follows the same
 * pattern: append the label and value, attach colour spans to the value only, hand the text to its
 * TextView, then clear spans and text before the next row. The hot city, hot place and hotel rows
 * are shown or hidden by child index in the list container, so the layout must keep those rows at
 * indexes 4 to 9.
 */
package com.ixrivel.tehui.home;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.tehui.list.DestinationDetail;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

public class HomeDestinationView extends LinearLayout {

	protected ImageView imgCover;
	protected TextView txtTitle;
	protected TextView txtDescription;
	protected ViewGroup list;

	protected TextView txtJourney;
	protected TextView txtPrice;
	protected TextView txtTraffic;
	protected TextView txtVisa;
	protected TextView txtHotCity;
	protected TextView txtHotPlace;
	protected TextView txtHotelArea;
	protected TextView txtMinPrice;
	
	/**
	 * One builder is shared by every row. Each row must end with clearSpans and clear, or the next
	 * row starts with the previous text and colours.
	 */
	private final SpannableStringBuilder builder = new SpannableStringBuilder();
	/**
	 * These initializers call getResources, which works because field initializers run after the
	 * LinearLayout constructor. Grey and highlight come in pairs of separate instances with the
	 * same colour because setting a span object that is already in the text moves it rather than
	 * adding a second range; the min-price row needs two grey ranges at once.
	 */
	private final AbsoluteSizeSpan spanSubTitle = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_pretty));
	private final ForegroundColorSpan spanGrey1 = new ForegroundColorSpan(getResources().getColor(R.color.text_grey_dark));
	private final ForegroundColorSpan spanGrey2 = new ForegroundColorSpan(getResources().getColor(R.color.text_grey_dark));
	private final ForegroundColorSpan spanHighlight1 = new ForegroundColorSpan(getResources().getColor(R.color.background));
	private final ForegroundColorSpan spanHighlight2 = new ForegroundColorSpan(getResources().getColor(R.color.background));
	private final ForegroundColorSpan spanDirectFly = new ForegroundColorSpan(getResources().getColor(R.color.text_highlight));
	
	private final String noContent=getResources().getString(R.string.no_content);

	public HomeDestinationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HomeDestinationView(Context context) {
		this(context, null);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public HomeDestinationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected void init(Context context) {
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tehui_home_destination, this, true);
		// Set after inflating so the merged children stack vertically.
		setOrientation(VERTICAL);

		imgCover = (ImageView) findViewById(R.id.cover);
		txtTitle = (TextView) findViewById(R.id.title);
		txtDescription = (TextView) findViewById(R.id.description);
		list = (ViewGroup) findViewById(R.id.list);

		txtJourney = (TextView) findViewById(R.id.travel);
		txtPrice = (TextView) findViewById(R.id.price);
		txtTraffic = (TextView) findViewById(R.id.traffic);
		txtVisa = (TextView) findViewById(R.id.visa);
		txtHotCity = (TextView) findViewById(R.id.city);
		txtHotPlace = (TextView) findViewById(R.id.place);
		txtHotelArea = (TextView) findViewById(R.id.hotel);

		txtMinPrice = (TextView) findViewById(R.id.min_price);
	}

	/**
	 * chineseTitle and minPrice must be non-null, since their lengths are taken directly; the
	 * other text fields go through TextUtils.isEmpty and may be null.
	 */
	public void update(final DestinationDetail data, final boolean isHideInfo) {
		ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, App.IMAGE_LOADER_NO_DELAY_MEMORY_STRETCH_OPTIONS);
		txtDescription.setText(data.description);

		builder.append(data.chineseTitle).append('\n').append(data.englishTitle);
		// The smaller size starts right after the Chinese title, so it covers the newline and the
		// English title. For example, a 2-char Chinese title plus "\n" plus "Paris" gives the
		// range 2 to 8.
		builder.setSpan(spanSubTitle, data.chineseTitle.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtTitle.setText(builder);
		builder.clearSpans();
		builder.clear();

		// The rows below are filled even when the list is hidden, so revealing the list later
		// shows current data.
		list.setVisibility(isHideInfo ? View.GONE : View.VISIBLE);

		builder.append(getResources().getString(R.string.home_destination_journey));
		// An empty value shows the shared no-content text in grey instead of leaving the label
		// bare.
		if (TextUtils.isEmpty(data.journey)) {
			builder.append(noContent);
			builder.setSpan(spanGrey1, builder.length() - noContent.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			builder.append(data.journey);
			// The span starts at length minus the value's length, so only the appended value is
			// coloured and the label keeps its default style.
			builder.setSpan(spanGrey1, builder.length() - data.journey.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		txtJourney.setText(builder);
		builder.clearSpans();
		builder.clear();

		builder.append(getResources().getString(R.string.home_destination_price));
		if (TextUtils.isEmpty(data.price)) {
			builder.append(noContent);
			builder.setSpan(spanGrey1, builder.length() - noContent.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			builder.append(data.price);
			builder.setSpan(spanHighlight1, builder.length() - data.price.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		txtPrice.setText(builder);
		builder.clearSpans();
		builder.clear();
		
		builder.append(getResources().getString(R.string.home_destination_traffic));
		if (TextUtils.isEmpty(data.traffic)) {
			builder.append(noContent);
			builder.setSpan(spanGrey1, builder.length() - noContent.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			builder.append(data.traffic);
			// The traffic value is highlighted, and the travel time is appended right after it
			// with no separator, in grey.
			builder.setSpan(spanDirectFly, builder.length() - data.traffic.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if(!TextUtils.isEmpty(data.trafficTime)){
				builder.append(data.trafficTime);
				builder.setSpan(spanGrey1, builder.length() - data.trafficTime.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		txtTraffic.setText(builder);
		builder.clearSpans();
		builder.clear();
		
		builder.append(getResources().getString(R.string.home_destination_visa));
		if (TextUtils.isEmpty(data.visa)) {
			builder.append(noContent);
			builder.setSpan(spanGrey1, builder.length() - noContent.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			// The visa value is joined with the R.string.tian text first, so the grey span covers
			// both.
			String tmp=new StringBuilder(data.visa).append(getResources().getString(R.string.tian)).toString();
			builder.append(tmp);
			builder.setSpan(spanGrey1, builder.length() - tmp.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		txtVisa.setText(builder);
		builder.clearSpans();
		builder.clear();
		
		// Each optional row is two adjacent children, hidden or shown together: 4 and 5 for the
		// hot city, 6 and 7 for the place, and 8 and 9 for the hotel area.
		if (TextUtils.isEmpty(data.hotCity)) {
			list.getChildAt(4).setVisibility(View.GONE);
			list.getChildAt(5).setVisibility(View.GONE);
		} else {
			txtHotCity.setText(data.hotCity);
			list.getChildAt(4).setVisibility(View.VISIBLE);
			list.getChildAt(5).setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(data.hotPlace)) {
			list.getChildAt(6).setVisibility(View.GONE);
			list.getChildAt(7).setVisibility(View.GONE);
		} else {
			txtHotPlace.setText(data.hotPlace);
			list.getChildAt(6).setVisibility(View.VISIBLE);
			list.getChildAt(7).setVisibility(View.VISIBLE);
		}
		
		if (TextUtils.isEmpty(data.hotelArea)) {
			list.getChildAt(8).setVisibility(View.GONE);
			list.getChildAt(9).setVisibility(View.GONE);
		} else {
			txtHotelArea.setText(data.hotelArea);
			list.getChildAt(8).setVisibility(View.VISIBLE);
			list.getChildAt(9).setVisibility(View.VISIBLE);
		}
		
		// The minimum price has no empty check and is always highlighted after its label.
		builder.append(getResources().getString(R.string.home_destination_min_price)).append(data.minPrice);
		builder.setSpan(spanHighlight2, builder.length()-data.minPrice.length(), builder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if(!TextUtils.isEmpty(data.minPriceAt)){
			// i turns the offset of minPriceAt inside the filled template into an offset in the
			// builder. For example, with 10 chars already present and minPriceAt at offset 3 of
			// tmp, i is 13: grey covers 10 to 13, highlight covers 13 to 13 plus its length, and
			// the second grey covers the rest. indexOf finds the first match only.
			String tmp=getResources().getString(R.string.home_destination_min_price_at_template).replace("$1", data.minPriceAt);
			int i=tmp.indexOf(data.minPriceAt)+builder.length();
			builder.append(tmp);
			builder.setSpan(spanGrey1, builder.length()-tmp.length(), i,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(spanHighlight1, i, i+data.minPriceAt.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(spanGrey2, i+data.minPriceAt.length(), builder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		txtMinPrice.setText(builder);
		builder.clearSpans();
		builder.clear();
	}
}
