/*
 * Shows one city as a card with a square cover sized from the screen width, a two-line Chinese and
 * English title, and four text links. update binds a City row and keeps it. The link clicks read
 * that row's ids and name to start the summary, point-of-interest, recommended-trip or
 * travel-product screens, so update must run before any link is tapped.
 */
package com.ixrivel.travel.city;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.customization.RecommendActivity;
import com.ixrivel.travel.poi.InterestActivity;
import com.ixrivel.travel.product.TravelProductActivity;
import com.ixrivel.travel.summary.SummaryFragment;

public class CityItemView extends FrameLayout implements View.OnClickListener {

	/**
	 * The side is the screen width minus padding_large on both sides, returned as {width, height}
	 * with both equal. For example, a 1080 px screen with 32 px padding gives 1016 by 1016.
	 */
	public static int[] getCoverSize(final Context context) {
		final int w = context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimensionPixelSize(R.dimen.padding_large) * 2;
		return new int[]{w, w};
	}

	protected DisplayImageOptions coverOptions;
	/**
	 * The row from the last update. It is kept so an unchanged cover is not reloaded, and onClick
	 * reads its ids and name.
	 */
	protected com.ixrivel.travel.data.City data;
	protected ImageView imgCover;
	protected TextView txtTitle;
	protected TextView txtSummary;
	protected TextView txtPoi;
	protected TextView txtTravel;
	protected TextView txtTehui;

	public CityItemView(final Context context) {
		this(context, null, 0);
	}

	public CityItemView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CityItemView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.city_item, this, true);

		imgCover = (ImageView) findViewById(R.id.cover);
		txtTitle = (TextView) findViewById(R.id.title);
		txtSummary = (TextView) findViewById(R.id.summary);
		txtSummary.setOnClickListener(this);
		txtPoi = (TextView) findViewById(R.id.poi);
		txtPoi.setOnClickListener(this);
		txtTravel = (TextView) findViewById(R.id.travel);
		txtTravel.setOnClickListener(this);
		txtTehui = (TextView) findViewById(R.id.tehui);
		txtTehui.setOnClickListener(this);

		final int[] size = getCoverSize(context);
		// The cast assumes the cover sits directly in a FrameLayout. Its size is fixed once here,
		// so every row bound later shares the same square.
		LayoutParams params = (LayoutParams) imgCover.getLayoutParams();
		params.width = size[0];
		params.height = size[1];
		imgCover.setLayoutParams(params);
	}

	public void update(final com.ixrivel.travel.data.City row) {
		// The cover reloads only on the first bind or when the URL differs, so rebinding the same
		// city does not restart the image request.
		if (data == null || !data.getCoverUrl().equals(row.getCoverUrl())) {
			ImageLoader.getInstance().displayImage(row.getCoverUrl(), imgCover, coverOptions);
		}
		final SpannableStringBuilder builder = new SpannableStringBuilder(row.getChineseName()).append('\n').append(row.getEnglishName());
		// The span covers just the English name. For 巴黎 and Paris the text is 8 characters, so the
		// span runs from 8 - 5 = 3 to 8 and leaves the Chinese name and the newline unstyled.
		builder.setSpan(App.SUB_TITLE_SPAN, builder.length() - row.getEnglishName().length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		txtTitle.setText(builder);
		data = row;
	}

	@Override
	public void onClick(final View v) {
		if (v == txtSummary) {
			final Bundle bundle = new Bundle();
			// The summary screen is a generic wrapper. It is told which fragment to build by class
			// name, and it gets the city id in a nested bundle.
			bundle.putInt("id", data.getId());
			final Intent intent = new Intent(getContext(), FragmentWrapperActivity.class);
			intent.putExtra("fragment", SummaryFragment.class.getName());
			intent.putExtra("bundle", bundle);
			getContext().startActivity(intent);
		} else if (v == txtPoi) {
			final Intent intent = new Intent(getContext(), InterestActivity.class);
			intent.putExtra("id", data.getId());
			getContext().startActivity(intent);
		} else if (v == txtTravel) {
			final Intent intent = new Intent(getContext(), RecommendActivity.class);
			intent.putExtra("id", data.getId());
			// Besides the city id, this screen gets the country id as pid and the Chinese name as
			// title.
			intent.putExtra("pid", data.getCountryId());
			intent.putExtra("title", data.getChineseName());
			getContext().startActivity(intent);
		} else if (v == txtTehui) {
			// The arguments go in the order country id, city id, then name.
			TravelProductActivity.start(getContext(), data.getCountryId(), data.getId(), data.getChineseName());
		}
	}
}
