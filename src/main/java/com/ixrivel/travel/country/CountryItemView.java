/*
 * Shows one ranked entry of a country's top list: its rank, title, scrollable description, a
 * full-width square cover and an optional place link. update fills these from a Top row and stores
 * the place id as the link's tag. A tap on the link reads that tag to open the place screen.
 */
package com.ixrivel.travel.country;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.Top;
import com.ixrivel.travel.poi.PlaceActivity;

public class CountryItemView extends RelativeLayout implements View.OnClickListener {

	private ImageView imgCover;
	private TextView txtNumber;
	private TextView txtTitle;
	private TextView txtDescription;
	private TextView txtLocation;

	public CountryItemView(final Context context) {
		this(context, null, 0);
	}

	public CountryItemView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CountryItemView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.travel_country_item, this, true);

		final int size = context.getResources().getDisplayMetrics().widthPixels;
		imgCover = (ImageView) findViewById(R.id.cover);
		// New params make the cover a square as wide as the screen, replacing any size or rules
		// the layout file gave it.
		imgCover.setLayoutParams(new LayoutParams(size, size));
		txtNumber = (TextView) findViewById(R.id.index);
		txtTitle = (TextView) findViewById(R.id.title);
		txtDescription = (TextView) findViewById(R.id.content);
		// Lets a long description scroll inside its own box.
		txtDescription.setMovementMethod(new ScrollingMovementMethod());
		txtLocation = (TextView) findViewById(R.id.location);
		txtLocation.setOnClickListener(this);
	}

	public void update(final Top line) {
		txtNumber.setText(String.valueOf(line.getTop()));
		txtTitle.setText(line.getChineseTitle());
		txtDescription.setText(line.getDescription());
		ImageLoader.getInstance().displayImage(line.getCoverUrl(), imgCover, App.IMAGE_LOADER_COVER_SQUARE_LARGE_OPTIONS);
		// Only a positive place id shows the link. Otherwise the link goes INVISIBLE rather than
		// GONE, so it keeps its space in the row.
		if (line.getPoiId() > 0) {
			txtLocation.setVisibility(View.VISIBLE);
			txtLocation.setText(line.getPoiName());
			txtLocation.setTag(line.getPoiId());
		} else {
			txtLocation.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(final View v) {
		// The tag is the Integer set in update. The location view is the only one with this
		// listener.
		final int id = (Integer) v.getTag();
		if (id > 0) {
			PlaceActivity.start(getContext(), id);
		}
	}
}
