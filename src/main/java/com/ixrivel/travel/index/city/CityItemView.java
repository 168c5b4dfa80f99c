/*
 * One city cell: a cover image with a shade and a two-line title, bound to an IndexCityItem by
 * update. Tapping the cell opens the destination screen for that city and logs a statistics event
 * with the item's country id, city id and position.
 */
package com.ixrivel.travel.index.city;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.DestinationActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.util.SyncOnClickListener;

import org.json.JSONArray;

class CityItemView extends FrameLayout {

	protected IndexCityItem data;

	protected ImageView imgCover;
	protected View viewShade;
	protected TextView txtTitle;

	/**
	 * Reused across updates and emptied after each one, so no text or span carries over from one
	 * city to the next.
	 */
	protected final SpannableStringBuilder builder = new SpannableStringBuilder();
	protected AbsoluteSizeSpan spanSubTitle;

	public CityItemView(Context context) {
		super(context);
		init(context);
	}

	public CityItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CityItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected void init(Context context) {
		spanSubTitle = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(
				R.dimen.text_small));

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.index_city_item, this, true);

		imgCover = (ImageView) findViewById(R.id.cover);
		viewShade = findViewById(R.id.shade);
		txtTitle = (TextView) findViewById(R.id.item_title);

		setOnClickListener(onClickListener);
	}

	/**
	 * The same layout params object is set on both the cover and the shade, so the shade always
	 * matches the cover size.
	 */
	protected void setCoverSize(int width, int height) {
		LayoutParams lp = (LayoutParams) imgCover.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(width, height);
		} else {
			lp.width = width;
			lp.height = height;
		}
		imgCover.setLayoutParams(lp);
		viewShade.setLayoutParams(lp);
	}

	protected void update(int index, IndexCityItem data) {
		if (data != null) {
			// The cover is reloaded only when a different item object is bound; binding the same
			// instance again leaves the image as it is.
			if (this.data != data) {
				ImageLoader.getInstance().displayImage(data.coverUrl, imgCover,
						App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
			}

			String cnName = data.chineseName;
			String enName = data.englishName;

			// Chinese name on top, English name below in a smaller size
			SpannableStringBuilder builder = this.builder;
			builder.append(cnName);
			if (!TextUtils.isEmpty(enName)) {
				builder.append('\n').append(enName);
				// The span covers only the English part. For a two-character Chinese name and
				// "Rome" the text is 7 characters long and the span runs from 3 to 7.
				builder.setSpan(spanSubTitle, builder.length() - enName.length(),
						builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			txtTitle.setText(builder);
			builder.clearSpans();
			builder.clear();
		}
		
		// Stored even when null, which makes later clicks do nothing and forces the next non-null
		// item to load its cover.
		this.data = data;
	}
	
	private final View.OnClickListener onClickListener = new SyncOnClickListener() {
		
		@Override
		public void handleEvent(View view) {
			if (data != null) {
				Context context = getContext();
				if (context != null) {
					DestinationActivity.start(context, data.countryId, data.cityId);
					
					JSONArray key = new JSONArray();
					key.put("countryId");
					key.put("cityId");
					
					JSONArray value = new JSONArray();
					value.put(String.valueOf(data.countryId));
					value.put(String.valueOf(data.cityId));
					
					// data.index, the item's position within its group, is passed as the last
					// argument.
					StatisticsBuilder sb = StatisticsBuilder.getIntstance().statistics(
							context.getApplicationContext(), "home",
							"recommendation_city", key, value,
							data.index);
					StatisticsBackstageExecutor.submitBackstageTask(sb);					
				}
			}
		}
		
	};

}
