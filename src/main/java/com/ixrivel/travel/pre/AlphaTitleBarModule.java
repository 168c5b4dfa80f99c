/*
 * Fades a title bar's background in as a list scrolls, and switches the left icon and the text
 * colors between two styles. onCreate reads the colors and the fade distance; onCreateView binds
 * the views and restores the four current values from a saved bundle. onScroll recomputes those
 * values from the offset and applies them, and update reapplies the stored values. onDestroyView
 * drops the view references, so scroll callbacks that arrive afterwards change nothing.
 */
package com.ixrivel.travel.pre;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.widget.list.HSZSimpleListView;

public class AlphaTitleBarModule extends elmevan.system.Module<PreTravelFragment> implements HSZSimpleListView.OnScrollListener {

	private TextView txtTitle;
	private ImageView btnLeft;
	private TextView btnRight;
	private int currentBackgroundColor;
	private int currentLeftIconResId;
	private int[] leftIconResId;
	private int currentColorTitle;
	private int[] colorTitle;
	private int currentColorRight;
	private int[] colorRight;
	private View barTitle;
	private int colorAlpha;
	private int colorBase;
	private int boundary;

	@Override
	public void onCreate(PreTravelFragment host) {
		super.onCreate(host);
		final Resources res = host.getResources();
		// The scroll distance in pixels over which the background goes from transparent to full
		// alpha; onScroll divides by it, so it must not be zero.
		boundary = host.pictureSize[1];
		leftIconResId = new int[] { R.drawable.icon_add2, R.drawable.icon_add1 };
		final int color = res.getColor(R.color.title_bar_background);
		// Splits the ARGB color so that onScroll can scale only the alpha; e.g. 0xCC112233 gives
		// colorAlpha 0xCC and colorBase 0x112233. The mask removes the sign bits that >> copies in
		// from a negative int.
		colorAlpha = color >> 24 & 0xff;
		colorBase = color & 0xffffff;
		// Index 0 is the style used while the bar is still fading; index 1 is used once it is
		// fully opaque, or whenever App.SELF is null.
		colorTitle = new int[] { res.getColor(R.color.white),
				res.getColor(R.color.text_black) };
		colorRight = new int[] { res.getColor(R.color.white),
				res.getColor(R.color.text_black) };
	}

	void onCreateView(View barTitle, TextView txtTitle, ImageView btnLeft,
			TextView btnRight, Bundle savedInstanceState) {
		this.barTitle = barTitle;
		this.txtTitle = txtTitle;
		this.btnLeft = btnLeft;
		this.btnRight = btnRight;
		if (savedInstanceState != null) {
			// The array order is background, title color, left icon, right color, matching
			// onSaveInstanceState; the bundle key is the class's simple name.
			final int[] values = savedInstanceState
					.getIntArray(getClass().getSimpleName());
			currentBackgroundColor = values[0];
			currentColorTitle = values[1];
			currentLeftIconResId = values[2];
			currentColorRight = values[3];
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState
				.putIntArray(getClass().getSimpleName(),
						new int[] { currentBackgroundColor, currentColorTitle,
								currentLeftIconResId, currentColorRight });
	}

	@Override
	public void onDestroyView() {
		barTitle = null;
		txtTitle = null;
		btnLeft = null;
		btnRight = null;
	}

	/**
	 * Applies the stored values without recomputing them; there is no null check, so the views
	 * must already be bound by onCreateView.
	 */
	void update() {
		btnLeft.setImageResource(currentLeftIconResId);
		btnRight.setTextColor(currentColorRight);
		txtTitle.setTextColor(currentColorTitle);
		barTitle.setBackgroundColor(currentBackgroundColor);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

	@Override
	public void onScroll(int offset) {
		if (barTitle != null) { // 如果fragment销毁但是header还没detach，则会报错
			// With App.SELF null, the bar is drawn fully opaque in the second style whatever the
			// offset.
			if(App.SELF == null){
				currentBackgroundColor = colorAlpha << 24 | colorBase;
				currentLeftIconResId = leftIconResId[1];
				btnLeft.setImageResource(currentLeftIconResId);
				currentColorRight = colorRight[1];
				btnRight.setTextColor(currentColorRight);
				currentColorTitle = colorTitle[1];
				txtTitle.setTextColor(currentColorTitle);
				barTitle.setBackgroundColor(currentBackgroundColor);
			} else {
				// Scrolling down gives a negative offset, so -offset is the distance scrolled.
				if (-offset >= boundary) {
					currentBackgroundColor = colorAlpha << 24 | colorBase;
					currentLeftIconResId = leftIconResId[1];
					btnLeft.setImageResource(currentLeftIconResId);
					currentColorRight = colorRight[1];
					btnRight.setTextColor(currentColorRight);
					currentColorTitle = colorTitle[1];
					txtTitle.setTextColor(currentColorTitle);
				} else {
					// Alpha grows linearly; e.g. colorAlpha 255, boundary 400 and offset -100 give
					// 255*100/400 = 63 with integer division. The arithmetic binds tighter than
					// <<.
					currentBackgroundColor = (colorAlpha * (-offset) / boundary << 24)
							| colorBase;
					currentLeftIconResId = leftIconResId[0];
					btnLeft.setImageResource(currentLeftIconResId);
					currentColorRight = colorRight[0];
					btnRight.setTextColor(currentColorRight);
					currentColorTitle = colorTitle[0];
					txtTitle.setTextColor(currentColorTitle);
				}
				barTitle.setBackgroundColor(currentBackgroundColor);
			}
		}
	}
}
