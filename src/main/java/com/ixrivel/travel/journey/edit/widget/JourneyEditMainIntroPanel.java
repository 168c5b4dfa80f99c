/*
 * Builds a two-step intro panel, each step a view from createView holding one image pinned to a
 * bottom corner with margins from dimension resources. initViews adds the steps in order through
 * addStep, and getVersion reports VERSION.
 */
package com.ixrivel.travel.journey.edit.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.edit.widget.intro.IntroPanel;

public class JourneyEditMainIntroPanel extends IntroPanel {

	private static final int VERSION = 6;

	public JourneyEditMainIntroPanel(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		Resources res = context.getResources();

		// Step one puts its image at the bottom-right, inset by the space_50 dimension from the
		// right and space_30 from the bottom.
		RelativeLayout step1 = super.createView();
		ImageView img1 = new ImageView(context);
		img1.setImageResource(R.drawable.intro_journey_main_1);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		int right = res.getDimensionPixelOffset(R.dimen.journey_edit_space_50);
		int bottom = res.getDimensionPixelOffset(R.dimen.journey_edit_space_30);
		params.setMargins(0, 0, right, bottom);
		step1.addView(img1, params);
		// Steps are added in build order, so this image comes before the second one.
		addStep(step1);

		RelativeLayout step2 = super.createView();
		ImageView img2 = new ImageView(context);
		img2.setImageResource(R.drawable.intro_journey_main_2);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		int left = res.getDimensionPixelOffset(R.dimen.journey_edit_space_15);
		// bottom is reused from step one but reassigned here before use, so step two gets the
		// space_100 inset.
		bottom = res.getDimensionPixelOffset(R.dimen.journey_edit_space_100);
		params1.setMargins(left, 0, 0, bottom);
		// Step two puts its image at the bottom-left, inset by space_15 from the left.
		step2.addView(img2, params1);
		addStep(step2);
	}

	@Override
	public int getVersion() {
		return VERSION;
	}
}
