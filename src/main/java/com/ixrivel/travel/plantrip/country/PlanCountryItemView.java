/*
 * One grid cell: a cover image and a name, inflated from a layout into this RelativeLayout and
 * filled from a PlanCountry. Images are loaded through Universal Image Loader's singleton, using
 * the small square cover options unless setDisplayImageOptions replaces them.
 */
package com.ixrivel.travel.plantrip.country;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

/**
 * 目的地项
 */
public class PlanCountryItemView extends RelativeLayout {

	private ImageView imgCover;
	private TextView txtName;
	private DisplayImageOptions coverOptions = App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS;

	public PlanCountryItemView(Context context) {
		super(context);
		init(context);
	}

	public PlanCountryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PlanCountryItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Every constructor calls this, so the cover and name views exist before setImageSize or
	 * update run; attaching the inflated layout to this view lets findViewById find them.
	 */
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.plan_trip_phase_grid_item, this, true);
		
		imgCover = (ImageView) findViewById(R.id.cover);
		txtName = (TextView) findViewById(R.id.name);
	}
	
	/**
	 * Makes the cover a square of the given pixel size; the cast requires the cover's layout
	 * params to be RelativeLayout ones.
	 */
	public void setImageSize(int size) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgCover.getLayoutParams();
		params.width = size;
		params.height = size;
		imgCover.setLayoutParams(params);
	}

	public void setDisplayImageOptions(DisplayImageOptions options) {
		coverOptions = options;
	}

	/**
	 * A null entry leaves the previous name and image in place.
	 */
	public void update(PlanCountry data) {
		if (data != null) {
			txtName.setText(data.chineseName);
			ImageLoader.getInstance().displayImage(data.pictureUrl, imgCover, coverOptions);
		}
	}

}
