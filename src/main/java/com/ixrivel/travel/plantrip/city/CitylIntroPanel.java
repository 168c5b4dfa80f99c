/*
 * Builds a one-step intro overlay for the city phase: a dark text bubble with a small triangle
 * above its left part, placed below the title and phase bars. initViews lays these out in a
 * RelativeLayout obtained from the parent's createView and registers it with addStep, and
 * getVersion reports VERSION.
 */
package com.ixrivel.travel.plantrip.city;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.edit.widget.intro.IntroPanel;

import elmevan.widget.HSZTextView;

public class CitylIntroPanel extends IntroPanel {

	private final int VERSION = 1;

	public CitylIntroPanel(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		Resources res = context.getResources();

		int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
		int titleHeight = res.getDimensionPixelSize(R.dimen.title_height);
		int tmpHeight = res.getDimensionPixelSize(R.dimen.plan_phase_bar_height);
		int padding = res.getDimensionPixelSize(R.dimen.padding_small);
		int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
		int txtSize = res.getDimensionPixelSize(R.dimen.account_text_small);
		int colorTxt = res.getColor(R.color.white);
		String introStr = res.getString(R.string.plan_phase_city_intro);

		// row 1

		ViewGroup.LayoutParams params;
		// The triangle is paddingLarge wide and padding tall.
		params = new RelativeLayout.LayoutParams(paddingLarge, padding);

		((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_TOP);
		((RelativeLayout.LayoutParams) params).setMargins(paddingSuper * 2, titleHeight * 2 + tmpHeight - padding, paddingSuper, paddingSuper);

		RelativeLayout step1 = super.createView();
		step1.setBackgroundColor(res.getColor(R.color.transparent));

		TriangleView triangleView = new TriangleView(context);
		triangleView.setTriangleDirection(true);
		triangleView.setColorBackground(ContextCompat.getColor(context, R.color.transparent_black_50p));
		step1.addView(triangleView, params);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_TOP);
		((RelativeLayout.LayoutParams) params).setMargins(paddingSuper, titleHeight * 2 + tmpHeight, paddingSuper, paddingSuper);

		TextView txt = new HSZTextView(context);
		txt.setBackgroundResource(R.drawable.round_rect_alpha50_black_bg);
		txt.setGravity(Gravity.START);
		txt.setText(introStr);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
		txt.setTextColor(colorTxt);
		txt.setLineSpacing(0, 1.2f);
		// The top padding is double that of the other sides.
		txt.setPadding(padding, padding * 2, padding, padding);
		step1.addView(txt, params);

		// Registers the composed view as the panel's single step.
		addStep(step1);
	}

	@Override
	public int getVersion() {
		return VERSION;
	}
}
