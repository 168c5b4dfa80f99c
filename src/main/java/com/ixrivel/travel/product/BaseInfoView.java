/*
 * Base card view that places a square cover image in the top-left corner and a title text to its
 * right, on a bordered white background. The constructor builds both children once; subclasses
 * fill them from a model of type T through update and can reuse the shared padding value for their
 * own children.
 */
package com.ixrivel.travel.product;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

abstract public class BaseInfoView<T> extends RelativeLayout {

	protected ImageView imgCover;
	protected TextView txtTitle;
	protected int padding;
	
	public BaseInfoView(Context context) {
		this(context, null);
	}

	public BaseInfoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setBackgroundResource(R.drawable.rect_white_bg_grey_border);
		// One pixel of padding keeps the children off each edge of the background drawable.
		setPadding(1, 1, 1, 1);
		
		// Kept in a field so subclasses can space their own children the same way as the title.
		padding = getResources().getDimensionPixelSize(R.dimen.padding_default);
		
		int size=context.getResources().getDimensionPixelSize(R.dimen.picture_size_banner_wide);
		LayoutParams params=new LayoutParams(size, size);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imgCover=new ImageView(context);
		// The id is required because the title's RIGHT_OF rule looks the cover up by it; without
		// the id the title would not sit beside the cover.
		imgCover.setId(R.id.cover);
		imgCover.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(imgCover,params);
		
		params=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.RIGHT_OF,R.id.cover);
		txtTitle=new HSZTextView(context);
		txtTitle.setId(R.id.title);
		txtTitle.setPadding(padding, padding, padding, padding);
		txtTitle.setTextColor(getResources().getColor(R.color.text_black_grey));
		// The unit is pixels because getDimensionPixelSize has already converted the dimension, so
		// applying sp or dp scaling here would scale it twice.
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_pretty));
		addView(txtTitle,params);
	}
	
	/**
	 * Subclasses copy the model's data into imgCover and txtTitle; nothing in this class calls it.
	 */
	public abstract void update(T model);
}
