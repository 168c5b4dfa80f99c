/*
 * Builds the one-step intro overlay for the add-POI screen. It takes the container view from the
 * parent IntroPanel, makes its background transparent, pins one illustration to the top-right
 * corner below the title bar, and registers that view as the panel's only step; getVersion returns
 * a fixed number.
 */
package com.ixrivel.travel.journey.edit.addpoi.widget;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.edit.widget.intro.IntroPanel;

/**
 * 添加兴趣点页面的介绍页
 */
public class JourneyEditAddPoiIntroPanel extends IntroPanel {
	
	private static final int VERSION = 1;

	/**
	 * 构造器
	 */
	public JourneyEditAddPoiIntroPanel(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		Resources res = context.getResources();
		
		RelativeLayout view = super.createView();
		// A color value of 0 is fully transparent ARGB, so the screen underneath stays visible
		// around the image.
		view.setBackgroundColor(0);
		
		ImageView img = new ImageView(context);
		img.setImageResource(R.drawable.intro_journey_add_poi);
		// -2 is RelativeLayout.LayoutParams.WRAP_CONTENT for both width and height, so the image
		// keeps its intrinsic size.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		int right = res.getDimensionPixelOffset(R.dimen.journey_edit_intro_add_poi_margin_right);
		int top = res.getDimensionPixelOffset(R.dimen.journey_edit_intro_add_poi_margin_top);
		// Adding the title bar height places the image below the title bar; the dimension alone
		// would be measured from the top of the panel.
		top += res.getDimensionPixelOffset(R.dimen.title_height);
		params.setMargins(0, top, right, 0);
		view.addView(img, params);
		
		super.addStep(view);
	}

	@Override
	public int getVersion() {
		return VERSION;
	}
}
