/*
 * Draws a product type group header inside a FrameLayout. The header is a text line with an icon
 * on its left, plus a grey band along the top and a thin divider.
 */
package com.ixrivel.product.order.typelist;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

public class ProductTypeGroupView extends FrameLayout {

	private TextView txt;

	public ProductTypeGroupView(Context context) {
		super(context);
		init(context);
	}

	public ProductTypeGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProductTypeGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		Resources res = getResources();
		setBackgroundColor(res.getColor(R.color.white));
		int padding = res.getDimensionPixelSize(R.dimen.padding_super);
		int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_large);
		// The text sits paddingSmall below the top, which leaves room for the band added below.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, paddingSmall, 0, 0);
		txt = new HSZTextView(context);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_medium));
		txt.setTextColor(res.getColor(R.color.text_black));
		txt.setBackgroundColor(res.getColor(R.color.white));
		txt.setPadding(padding, padding, padding, padding);
		txt.setCompoundDrawablePadding(paddingSmall);
		addView(txt, params);
		// The grey band fills exactly that gap at the top, because in a FrameLayout later children
		// draw over earlier ones.
		params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, paddingSmall);
		params.gravity = Gravity.TOP;
		View view = new View(context);
		view.setBackgroundColor(res.getColor(R.color.grey_lv6));
		addView(view, params);
		// A 1-pixel divider at the same offset marks the top edge of the text.
		params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		params.setMargins(0, paddingSmall, 0, 0);
		view = new View(context);
		view.setBackgroundColor(res.getColor(R.color.divider));
		addView(view, params);
	}

	public void update(String name, int iconResourceId) {
		txt.setText(name);
		// The icon goes on the left. Passing 0 for the other sides clears any drawable there, and
		// an icon id of 0 shows no icon.
		txt.setCompoundDrawablesWithIntrinsicBounds(iconResourceId, 0, 0, 0);
	}

}
