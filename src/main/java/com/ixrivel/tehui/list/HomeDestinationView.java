/*
 * Renders one destination card: a cover image, a two-line title, a description and a list of
 * labelled rows such as journey, price, traffic, visa and minimum price, each styled with colored
 * spans. init inflates the layout into this view and caches its child views; update then fills
 * them from a DestinationDetail. One SpannableStringBuilder and a fixed set of span objects are
 * reused for every row, so each row is built, handed to its TextView and then stripped of spans
 * and text before the next one starts.
 */
package com.ixrivel.tehui.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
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
	 * Shared scratch buffer for all styled rows; each row appends to whatever it holds, so update
	 * must leave it empty after every row.
	 */
	private final SpannableStringBuilder builder = new SpannableStringBuilder();
	private final AbsoluteSizeSpan spanSubTitle = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_pretty));
	private final ForegroundColorSpan spanGrey1 = new ForegroundColorSpan(getResources().getColor(R.color.text_grey_dark));
	/**
	 * Same color as spanGrey1, but a separate object: one span object can cover only one range of
	 * a Spannable, and the minimum-price row greys text on both sides of its highlighted part.
	 */
	private final ForegroundColorSpan spanGrey2 = new ForegroundColorSpan(getResources().getColor(R.color.text_grey_dark));
	private final ForegroundColorSpan spanHighlight1 = new ForegroundColorSpan(getResources().getColor(R.color.main));
	/**
	 * Kept apart from spanHighlight1 because the minimum-price row highlights both the price and
	 * the minPriceAt text at the same time.
	 */
	private final ForegroundColorSpan spanHighlight2 = new ForegroundColorSpan(getResources().getColor(R.color.main));
	private final ForegroundColorSpan spanDirectFly = new ForegroundColorSpan(getResources().getColor(R.color.text_highlight1));
	/**
	 * Placeholder shown, greyed, in place of an empty journey, price, traffic or visa value.
	 */
	private final String noContent = getResources().getString(R.string.no_content);

	public HomeDestinationView(Context context) {
		this(context, null);
	}

	public HomeDestinationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@TargetApi(11)
	public HomeDestinationView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Inflates with attachToRoot true so the layout's views become children of this LinearLayout;
	 * the casts below require those ids to exist in that layout with these view types.
	 */
	protected void init(Context context) {
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.tehui_home_destination, this, true);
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
	 * 更新title、banner、城市介绍等信息
	 * @param data
	 * @param isHideInfo 隐藏用户信息
	 */
	public void update(DestinationDetail data, boolean isHideInfo) {
		ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, App.IMAGE_LOADER_NO_DELAY_MEMORY_STRETCH_OPTIONS);
		txtDescription.setText(data.description);
		builder.append(data.chineseTitle).append('\n').append(data.englishTitle);
		// The size span starts where the Chinese title ends and runs to the end, covering the
		// newline and the English title: with a 4-char Chinese and a 7-char English title it spans
		// 4 to 12.
		builder.setSpan(spanSubTitle, data.chineseTitle.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtTitle.setText(builder);
		// Resets the builder for the next row; without both calls this row's text and spans would
		// sit in front of the next row's label.
		builder.clearSpans();
		builder.clear();
		// Only the list's visibility depends on isHideInfo; its rows below are filled either way.
		list.setVisibility(isHideInfo ? GONE : VISIBLE);
		//行走
		builder.append(getResources().getString(R.string.home_destination_journey));
		if (TextUtils.isEmpty(data.journey)) {
			builder.append(noContent);
			// Each range is counted back from the builder's end, so it covers only the value just
			// appended and never the label before it.
			builder.setSpan(spanGrey1, builder.length()-noContent.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			builder.append(data.journey);
			builder.setSpan(spanGrey1, builder.length()-data.journey.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		txtJourney.setText(builder);
		builder.clearSpans();
		builder.clear();
		//花费
		builder.append(getResources().getString(R.string.home_destination_price));
		if (TextUtils.isEmpty(data.price)) {
			builder.append(noContent);
			builder.setSpan(spanGrey1, builder.length()-noContent.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			builder.append(data.price);
			// A real price gets the highlight color, while a missing one gets the grey
			// placeholder.
			builder.setSpan(spanHighlight1, builder.length()-data.price.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		txtPrice.setText(builder);
		builder.clearSpans();
		builder.clear();
		//交通
		builder.append(getResources().getString(R.string.home_destination_traffic));
		if (TextUtils.isEmpty(data.traffic)) {
			builder.append(noContent);
			builder.setSpan(spanGrey1, builder.length()-noContent.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			builder.append(data.traffic);
			// Only a non-empty traffic value gets its own color, and trafficTime is appended only
			// after it, so a trafficTime without traffic is never shown.
			builder.setSpan(spanDirectFly, builder.length()-data.traffic.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (!TextUtils.isEmpty(data.trafficTime)) {
				builder.append(data.trafficTime);
				builder.setSpan(spanGrey1, builder.length()-data.trafficTime.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		txtTraffic.setText(builder);
		builder.clearSpans();
		builder.clear();
		//签证
		builder.append(getResources().getString(R.string.home_destination_visa));
		if (TextUtils.isEmpty(data.visa)) {
			builder.append(noContent);
			builder.setSpan(spanGrey1, builder.length()-noContent.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			// The visa value is shown with a suffix string resource, and both are greyed as one
			// range.
			String tmp = data.visa + getResources().getString(R.string.tian);
			builder.append(tmp);
			builder.setSpan(spanGrey1, builder.length()-tmp.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		txtVisa.setText(builder);
		builder.clearSpans();
		builder.clear();
		//热门城市
		if (TextUtils.isEmpty(data.hotCity)) {
			// Children 4 and 5 of the list are hidden or shown as a pair, as are 6 and 7 and then
			// 8 and 9 below; this ties the code to the child order in the layout, so reordering
			// children there changes which rows these calls reach.
			list.getChildAt(4).setVisibility(GONE);
			list.getChildAt(5).setVisibility(GONE);
		} else {
			txtHotCity .setText(data.hotCity);
			list.getChildAt(4).setVisibility(VISIBLE);
			list.getChildAt(5).setVisibility(VISIBLE);
		}
		//热门景点
		if (TextUtils.isEmpty(data.hotPlace)) {
			list.getChildAt(6).setVisibility(GONE);
			list.getChildAt(7).setVisibility(GONE);
		} else {
			txtHotPlace.setText(data.hotPlace);
			list.getChildAt(6).setVisibility(VISIBLE);
			list.getChildAt(7).setVisibility(VISIBLE);
		}
		//酒店区域
		if (TextUtils.isEmpty(data.hotelArea)) {
			list.getChildAt(8).setVisibility(GONE);
			list.getChildAt(9).setVisibility(GONE);
		} else {
			txtHotelArea.setText(data.hotelArea);
			list.getChildAt(8).setVisibility(VISIBLE);
			list.getChildAt(9).setVisibility(VISIBLE);
		}
		//最低价格
		builder.append(getResources().getString(R.string.home_destination_min_price)).append(data.minPrice);
		builder.setSpan(spanHighlight2, builder.length()-data.minPrice.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (!TextUtils.isEmpty(data.minPriceAt)) {
			// The template's $1 placeholder is replaced with minPriceAt.
			String tmp = getResources().getString(R.string.home_destination_min_price_at_template).replace("$1", data.minPriceAt);
			// Turns the offset of minPriceAt inside tmp into a builder position, measured before
			// tmp is appended: if the builder holds 12 chars and minPriceAt starts at offset 3 of
			// tmp, i is 15.
			int i = tmp.indexOf(data.minPriceAt)+builder.length();
			builder.append(tmp);
			// Three spans split tmp into grey before minPriceAt, highlight over it and a second
			// grey after; with the numbers above and a 5-char minPriceAt, those ranges are 12 to
			// 15, 15 to 20 and 20 to the end.
			builder.setSpan(spanGrey1, builder.length()-tmp.length(), i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(spanHighlight1, i, i+data.minPriceAt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(spanGrey2, i+data.minPriceAt.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		txtMinPrice.setText(builder);
		builder.clearSpans();
		builder.clear();
	}
}
