/*
 * Shows a filter's current choice as one centered text view, with a hint when nothing is chosen
 * and an arrow drawable on its right. All three constructors build the child in init, and update
 * then sets hint and text together and picks the arrow from whether the text is empty.
 */
package com.ixrivel.tehui.list;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

public class FilterView extends FrameLayout {

	private TextView txt;

	public FilterView(Context context) {
		super(context);
		init(context);
	}

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Builds the single child once per instance; sizes come from resources already in pixels, so
	 * the text size is set with COMPLEX_UNIT_PX rather than the default scaled unit.
	 */
	private void init(Context context) {
		Resources res = getResources();
		txt = new HSZTextView(context);
		txt.setGravity(Gravity.CENTER);
		txt.setMaxLines(2);
		txt.setTextColor(res.getColor(R.color.main));
		txt.setHintTextColor(res.getColor(R.color.grey_lv1));
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
		txt.setCompoundDrawablePadding(res.getDimensionPixelSize(R.dimen.padding_micro));
		txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_down_expand2, 0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addView(txt, params);
	}

	public void update(String hint, String text) {
		txt.setHint(hint);
		txt.setText(text);
		// Null counts as empty, so a null text keeps the expand2 arrow set in init and shows the
		// hint; any non-empty text switches to expand3.
		if (TextUtils.isEmpty(text)) {
			txt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_arrow_down_expand2, 0);
		} else {
			txt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_arrow_down_expand3, 0);
		}
	}
}
