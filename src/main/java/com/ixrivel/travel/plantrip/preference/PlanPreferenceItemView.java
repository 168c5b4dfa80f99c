/*
 * Shows a single preference tag as a cover image and a name, inflating a grid-item layout into
 * itself and hiding that layout's shade view.
 */
package com.ixrivel.travel.plantrip.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.R;

import elmevan.util.ViewTools;

public class PlanPreferenceItemView extends RelativeLayout {

	private ImageView imgCover;

	private TextView txtName;

	public PlanPreferenceItemView(Context context) {
		super(context);

		init(context);
	}

	public PlanPreferenceItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public PlanPreferenceItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	/**
	 * Every constructor ends here, so the inflated children and both cached references exist
	 * before setImageSize or update is called.
	 */
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.plan_trip_phase_grid_item, this, true);

		ViewTools.setViewVisibility(findViewById(R.id.shade), View.GONE);

		imgCover = (ImageView) findViewById(R.id.cover);

		txtName = (TextView) findViewById(R.id.name);
	}

	public void setImageSize(int size) {
		// The cast requires the cover's parent in the inflated layout to use RelativeLayout
		// params; the image becomes a size-by-size square.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgCover.getLayoutParams();
		lp.width = size;
		lp.height = size;
		imgCover.setLayoutParams(lp);
	}

	public void update(PlanPreference data) {

		// A null item leaves the previous name and image in place. Otherwise the selected flag
		// picks between the selected and default URL, so toggling it and redrawing swaps the
		// picture.
		if (data != null) {
			txtName.setText(data.name);
			ImageLoader.getInstance().displayImage(data.isSelected ? data.selectedImgUrl : data.defaultImgUrl, imgCover);
		}
	}
}
