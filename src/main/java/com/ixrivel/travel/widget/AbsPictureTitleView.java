/*
 * Shows a picture above a title as a vertical pair of views, and leaves it to subclasses to fill
 * both from a data object in update. Each constructor reads sizes, a text color and padding from
 * resources before it builds the child views, because createViews uses the values that
 * initResources stores. The image starts with default loading options and a listener, and
 * setPictureParams can replace both later.
 */
package com.ixrivel.travel.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixrivel.travel.R;

import elmevan.util.DefaultImageLoadingListener;
import elmevan.widget.HSZBoldTextView;
import elmevan.widget.picture.LoadingImageView;

public abstract class AbsPictureTitleView extends LinearLayout {
	
	/**
	 * 图片高
	 */
	protected int picHeight = LayoutParams.WRAP_CONTENT;
	/**
	 * 图片宽
	 */
	protected int picWidth = LayoutParams.MATCH_PARENT;
	
	protected int progressSize;
	protected TextView txtTitle;
	/**
	 * titleTextSize is already in pixels, because getDimensionPixelSize converts it.
	 */
	protected int titleTextSize, titleTextColor, paddingHorizontal, paddingVertical;
	protected LoadingImageView img;
	
	
	public AbsPictureTitleView(Context context) {
		super(context);
		initResources(context);
		createViews(context);
	}
	
	public AbsPictureTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources(context);
		createViews(context);
	}
	
	public AbsPictureTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initResources(context);
		createViews(context);
	}
	
	protected void initResources(Context context) {
		Resources res = context.getResources();
		progressSize = res.getDimensionPixelSize(R.dimen.circle_progress_size_medium);
		titleTextSize = res.getDimensionPixelSize(R.dimen.text_medium);
		titleTextColor = res.getColor(R.color.text_black);
		paddingHorizontal = res.getDimensionPixelSize(R.dimen.padding_large);
		paddingVertical = res.getDimensionPixelSize(R.dimen.padding_micro);
	}
	
	protected void createViews(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		// Drawable shown in the image slot while a picture is still loading.
		Drawable drawableDefaultPic = getResources().getDrawable(R.color.grey_lv6);
		img = new LoadingImageView(context);
		img.createProgressView(progressSize, progressSize);
		img.imageLoadingListener = LoadingImageView.createDefaultImageLoadingListener();
		// Disk caching, exact scaling to the view's size, a 100 ms delay before loading and
		// RGB_565 bitmaps with half the memory of ARGB_8888; setPictureParams overwrites this
		// whole object.
		img.options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true).delayBeforeLoading(100)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(drawableDefaultPic).build();
		// Added first, so the image sits above the title in the vertical order.
		addView(img, picWidth, picHeight);
		
		txtTitle = new HSZBoldTextView(context);
		// The COMPLEX_UNIT_PX unit keeps the pixel value from being scaled a second time as sp.
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		txtTitle.setTextColor(titleTextColor);
		txtTitle.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
		txtTitle.setBackgroundResource(R.color.white);
		addView(txtTitle, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Only reassigns the two fields on the image view and starts no load itself.
	 */
	public void setPictureParams(DisplayImageOptions options,
			DefaultImageLoadingListener listener) {
		img.options = options;
		img.imageLoadingListener = listener;
	}
	
	/**
	 * Each subclass decides what kind of object data is and how it maps onto img and txtTitle.
	 */
	public abstract void update(Object data);
}
