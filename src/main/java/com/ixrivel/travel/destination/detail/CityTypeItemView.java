/*
 * A vertical, horizontally centred item that shows a square icon above a bold caption, built
 * entirely in code. init sizes the icon from the small avatar dimension and leaves a micro margin
 * below it, and update fills the icon and caption from a MenuItemData.
 */
package com.ixrivel.travel.destination.detail;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.widget.HSZBoldTextView;

public class CityTypeItemView extends LinearLayout {
	
	private ImageView img;
	private TextView txt;

	public CityTypeItemView(final Context context) {
		super(context);
		init(context);
	}

	public CityTypeItemView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CityTypeItemView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(final Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		
		Resources resources = getResources();
		int space = resources.getDimensionPixelSize(R.dimen.padding_micro);
		int size = resources.getDimensionPixelSize(R.dimen.avatar_size_small);
		// The icon is a fixed square, e.g. if avatar_size_small resolves to 48px the image is
		// 48×48 with the micro padding as the gap below it.
		LinearLayout.LayoutParams params = new LayoutParams(size, size);
		params.bottomMargin = space;
		
		img = new ImageView(context);
		addView(img, params);
		
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txt = new HSZBoldTextView(context);
		// The size is given in raw pixels because getDimensionPixelSize has already converted the
		// dimension; passing sp here would scale it twice.
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.text_pretty));
		txt.setTextColor(resources.getColor(R.color.text_black));
		
		addView(txt, params);
	}
	
	public void update(final MenuItemData data) {
		// A null data leaves the previous icon and caption in place; otherwise the image loads
		// asynchronously through the shared loader.
		if (data != null) {
			ImageLoader.getInstance().displayImage(data.imgUrl, img, App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
			txt.setText(data.title);
		}
	}
}
