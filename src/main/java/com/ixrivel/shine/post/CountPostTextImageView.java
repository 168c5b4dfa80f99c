/*
 * Adds a picture-count badge on top of a PostTextImageView. The constructor builds a small
 * white-text label with an icon and pins it near the top-right corner. update() lets the
 * superclass bind the post first, then fills the badge from the Post's totalCovers and shows it
 * only when the post has more than one picture.
 */
package com.ixrivel.shine.post;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

public class CountPostTextImageView extends PostTextImageView{

	/**
	 * Localized text whose "$1" marker is replaced with the cover count in update().
	 */
	private String		countTemplate;
	private TextView	txtCount;

	public CountPostTextImageView(Context context) {
		this(context, null);
	}

	public CountPostTextImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CountPostTextImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources res = getResources();

		countTemplate = res.getString(R.string.shine_pics_count_template);
		
		int padding_large = res.getDimensionPixelSize(R.dimen.padding_large);
		int padding_small = res.getDimensionPixelSize(R.dimen.padding_small);
		int padding_default = res.getDimensionPixelSize(R.dimen.padding_default);
		
		// No vertical rule is added, so the badge sits at the top edge and is pushed in from the
		// top and right by padding_large.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.rightMargin = padding_large;
		params.topMargin = padding_large;

		txtCount = new HSZTextView(context);
		txtCount.setBackgroundResource(R.drawable.round_rect_alpha50_black_bg);
		txtCount.setGravity(Gravity.CENTER);
		txtCount.setPadding(padding_default, padding_small, padding_default, padding_small);
		txtCount.setTextColor(res.getColor(R.color.white));
		txtCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_small));
		txtCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pic_small, 0, 0, 0);
		txtCount.setCompoundDrawablePadding(padding_small);
		
		addView(txtCount, params);
	}

	@Override
	public void update(Object dataObject) {
		super.update(dataObject);
		// Any object that is not a Post throws ClassCastException here. Example: totalCovers 3
		// replaces "$1" with "3" and shows the badge, while 0 or 1 clears the text and sets GONE,
		// so the badge takes no space.
		Post data = (Post) dataObject;
		if (data.totalCovers > 1) {
			txtCount.setText(countTemplate.replace("$1", String.valueOf(data.totalCovers)));
			ViewTools.setViewVisibility(txtCount, View.VISIBLE);
		} else {
			txtCount.setText(null);
			ViewTools.setViewVisibility(txtCount, View.GONE);
		}
	}
}
