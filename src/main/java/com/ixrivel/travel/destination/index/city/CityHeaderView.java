/*
 * A header view for a destination page. It inflates index_city_header into itself, sizes the cover
 * to the screen width at a 4:3 ratio and places the name over the cover. update binds a
 * DestinationData: the cover image, the Chinese and English names, the photo count when positive,
 * and a two-line weather text. Tapping the cover opens ShineCollectionActivity for the city, or
 * for the country when the city id is 0.
 */
package com.ixrivel.travel.destination.index.city;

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
import com.ixrivel.travel.destination.detail.DestinationData;
import com.ixrivel.travel.shine.list.ShineCollectionActivity;

import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CityHeaderView extends LinearLayout {

	private ImageView imgCover;

	private TextView txtDestinationName;

	private TextView txtDestnationSubName;

	private TextView txtWeather;

	private TextView txtPicCount;

	/**
	 * Super padding in pixels from resources, used to pull the name up from the cover's centre.
	 */
	private int paddingSuper;

	/**
	 * Last bound data; the click listener reads it and does nothing until update has run.
	 */
	private DestinationData data;

	public CityHeaderView(Context context) {
		super(context);
		init(context);
	}

	public CityHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CityHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.index_city_header, this, true);

		final Resources res = getResources();
		paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
		final int imgCoverWidth = res.getDisplayMetrics().widthPixels;
		// Full screen width times three quarters, e.g. 1080 px wide gives 810 px tall; the height
		// is set through the cover's RelativeLayout params.
		final int imgCoverHeight = imgCoverWidth * 3 / 4;

		imgCover = (ImageView) findViewById(R.id.cover);
		imgCover.setOnClickListener(onClickListener);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgCover
				.getLayoutParams();
		params.height = imgCoverHeight;
		imgCover.setLayoutParams(params);

		txtDestinationName = (TextView) findViewById(R.id.destination);
		txtDestinationName.setOnClickListener(onClickListener);

		txtDestnationSubName = (TextView) findViewById(R.id.sub_title);
		txtDestnationSubName.setOnClickListener(onClickListener);

		// 调整位置
		params = (RelativeLayout.LayoutParams) txtDestinationName
				.getLayoutParams();
		// Places the name near the cover's middle: half the cover height less two super paddings,
		// e.g. 405 - 2 × 30 = 345 px.
		params.topMargin = (imgCoverHeight / 2) - (paddingSuper * 2);
		txtDestinationName.setLayoutParams(params);

		txtWeather = (TextView) findViewById(R.id.weather);
		txtPicCount = (TextView) findViewById(R.id.count);
	}

	public void update(DestinationData data) {
		this.data = data;
		final Resources res = getResources();
		final int txtSizeMedium = res
				.getDimensionPixelSize(R.dimen.account_text_small);
		final SpannableStringBuilder builder = new SpannableStringBuilder();

		ViewTools.setViewVisibility(imgCover, View.VISIBLE);
		ViewTools.setViewVisibility(txtDestinationName, View.VISIBLE);
		ViewTools.setViewVisibility(txtDestnationSubName, View.VISIBLE);
		ImageLoader.getInstance().displayImage(data.coverUrl, imgCover,
				App.IMAGE_LOADER_COVER_TRANSPARENT_OPTIONS);
		txtDestinationName.setText(data.chineseName);
		txtDestnationSubName.setText(data.englishName);

		// 实景部分处理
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
			// The weather time is formatted in Asia/Shanghai whatever the device's time zone,
			// using the locale from BaseApplication.
			final TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
			final SimpleDateFormat format = new SimpleDateFormat(
					res.getString(R.string.in_travel_weather_time_template),
					BaseApplication.LOCALE);
			format.getCalendar().setTimeZone(tz);

			builder.append(weather.temperature).append(" ").append(
					weather.dayTxt);
			// Index where the second line starts, so the size span covers the newline and the
			// formatted time; e.g. '26° Sunny' gives 9, and the span runs from 9 to the end.
			final int length = builder.length();
			builder.append("\n").append(
					format.format(new Date(data.timestamp)));
			// The time line is drawn at the account_text_small pixel size, while the first line
			// keeps the view's own text size.
			builder.setSpan(new AbsoluteSizeSpan(txtSizeMedium), length, builder
					.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			txtWeather.setText(builder);
			builder.clear();
			builder.clearSpans();
		}
	}

	private final OnClickListener onClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			if (v == imgCover) {
				// 点击到实景看图
				if (data != null && data.picNum != 0) {
					if (data.cityId == 0) {
						ShineCollectionActivity.start(getContext(),
								data.countryId, "country", data.chineseName);
					} else {
						ShineCollectionActivity.start(getContext(),
								data.cityId, "city", data.chineseName);
					}
				}
			}
		}
	};

	/**
	 * The three getters hand out the inflated child views themselves, so callers change the
	 * header's views directly.
	 */
	public View getNameView() {
		return txtDestinationName;
	}

	public View getSubNameView() {
		return txtDestnationSubName;
	}

	public View getWeatherView() {
		return txtWeather;
	}
}
