/*
 * Centres an ImageView and, once createProgressView has run, a DonutProgress ring in the same box,
 * and swaps between the two while an image loads. updateProgressView hides the image and shows the
 * ring with a 0–100 percentage; without a ring it does nothing. createDefaultImageLoadingListener
 * returns a loader callback that finds this view as the parent of the target view, feeds it
 * progress, and on completion shows the bitmap and hides the ring. Options set with
 * setDisplayImageOptions are passed to ImageLoader by updateImage(String).
 */
package com.ixrivel.travel.shine.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.R;

import elmevan.system.ELog;
import elmevan.util.DefaultImageLoadingListener;

public class ShinePictureView extends RelativeLayout {

	/**
	 * -1 means unset; it is only stored by setWidth and returned by getPictureWidth.
	 */
	protected int pictureWidth = -1; // px
	protected ImageView img;
	protected DonutProgress viewProgress;

	protected DisplayImageOptions options;

	protected final StringBuilder builder = new StringBuilder();
	protected DefaultImageLoadingListener imageLoadingListener;

	public ShinePictureView(Context context) {
		super(context, null, 0);
		init(context);
	}

	public ShinePictureView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context);
	}

	public ShinePictureView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Only the image is created here; the progress ring is added later by createProgressView.
	 */
	protected void init(Context context) {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);

		img = new ImageView(context);
		img.setId(R.id.cover);
		addView(img, params);
	}

	/**
	 * Fills in default styling: stroke, text size and colours from resources, padding_large above
	 * and below, and no side margin.
	 */
	public void createProgressView(int width, int height) {
		Resources res = getResources();
		createProgressView(width, height,
				res.getDimensionPixelSize(R.dimen.circle_progress_stroke_width), res.getDimensionPixelSize(R.dimen.text_pretty),
				ContextCompat.getColor(getContext(), R.color.text_black),
				ContextCompat.getColor(getContext(), R.color.progress_finished_default),
				ContextCompat.getColor(getContext(), R.color.progress_unfinished_default),
				res.getDimensionPixelSize(R.dimen.padding_large), 0);
	}

	/**
	 * The ring starts hidden with a maximum of 100, and is added after the image so it draws over
	 * it; calling this again adds another ring and the field then refers to the newest one.
	 */
	public void createProgressView(int width, int height, int strokeWidth, int textSize, int textColor, int progressColor, int bgColor, int verticalMargin, int horMargin) {
		LayoutParams params = new LayoutParams(width, height);
		params.addRule(CENTER_IN_PARENT);

		params.bottomMargin = verticalMargin;
		params.topMargin = verticalMargin;
		params.rightMargin = horMargin;
		params.leftMargin = horMargin;

		viewProgress = new DonutProgress(getContext());
		viewProgress.setTextSize(textSize);
		viewProgress.setTextColor(textColor);
		viewProgress.setUnfinishedStrokeColor(bgColor);
		viewProgress.setUnfinishedStrokeWidth(strokeWidth);
		viewProgress.setFinishedStrokeColor(progressColor);
		viewProgress.setFinishedStrokeWidth(strokeWidth);
		viewProgress.setMax(100);
		viewProgress.setVisibility(View.GONE);

		addView(viewProgress, params);
	}

	public void updateProgressView(int curr, int total) {
		if (viewProgress != null) {
			// Integer percent: curr 512 of total 2048 gives 51200 / 2048 = 25. A total of 0 gives
			// 0 instead of a division by zero; curr * 100 is int arithmetic and must stay within
			// the int range.
			viewProgress.setProgress(total == 0 ? 0 : curr * 100 / total);

			setImageVisibility(View.GONE);
			setProgressVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置图片可见性
	 * 
	 * @return 是否变化
	 */
	public boolean setImageVisibility(int visibility) {
		// Returns true only if the visibility actually changed.
		boolean changed = false;
		if (img.getVisibility() != visibility) {
			img.setVisibility(visibility);

			changed = true;
		}

		return changed;
	}

	public void setProgressVisibility(int visibility) {
		if (viewProgress != null && viewProgress.getVisibility() != visibility) {
			viewProgress.setVisibility(visibility);
		}
	}

	/**
	 * 更新图片大小
	 * 
	 * @return 是否变化
	 */
	public boolean setImageSize(int width, int height) {
		// Sets both the image and this container to the given size, and returns true if either
		// dimension differed from the image's current one.
		boolean changed = false;
		ViewGroup.LayoutParams lpImage = img.getLayoutParams();
		if (lpImage.width != width) {
			changed = true;
			lpImage.width = width;
		}
		if (lpImage.height != height) {
			changed = true;
			lpImage.height = height;
		}

		if (changed) {
			img.setLayoutParams(lpImage);

			ViewGroup.LayoutParams lppv = getLayoutParams();
			if (lppv == null) {
				// With no layout params yet, plain ViewGroup params are created with the new size.
				lppv = new ViewGroup.LayoutParams(width, height);
			} else {
				lppv.width = width;
				lppv.height = height;
			}
			setLayoutParams(lppv);
		}

		return changed;
	}

	/**
	 * 设置宽度(px)
	 */
	public void setWidth(int width) {
		pictureWidth = width;
	}

	public void setScaleType(ImageView.ScaleType type) {
		img.setScaleType(type);
	}

	public void updateImage(String imageUri) {
		ImageLoader.getInstance().displayImage(imageUri, img, options);
	}

	public void updateImage(Bitmap image) {
		img.setImageBitmap(image);
	}

	public void clearImage() {
		img.setImageBitmap(null);
	}

	/**
	 * 设置加载图片选项
	 */
	public void setDisplayImageOptions(DisplayImageOptions options) {
		this.options = options;
	}

	public DefaultImageLoadingListener getImageLoadingListener() {
		return imageLoadingListener;
	}

	public void setImageLoadingListener(DefaultImageLoadingListener listener) {
		imageLoadingListener = listener;
	}

	public DefaultImageLoadingListener createDefaultImageLoadingListener() {
		return new DefaultImageLoadingListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				super.onProgressUpdate(imageUri, view, current, total);
				ShinePictureView viewPicture = getPictureView(view);
				if (viewPicture != null) {
					// An unknown total (0) with bytes already received is only logged; 0 of 0
					// still reaches updateProgressView and shows 0.
					if (total == 0 && current > total) {
						ELog.v("Url:" + imageUri + " Progress:" + current + "/" + total);
					} else {
						viewPicture.updateProgressView(current, total);
					}
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ShinePictureView viewPicture = getPictureView(view);
				if (viewPicture != null) {
					if (loadedImage != null) {
						viewPicture.updateImage(loadedImage);
					} else {
						// With no bitmap delivered, the image is cleared and the URI is loaded
						// again through ImageLoader with the stored options.
						viewPicture.clearImage();
						viewPicture.updateImage(imageUri);
					}

					viewPicture.setProgressVisibility(View.GONE);
					viewPicture.setImageVisibility(View.VISIBLE);
				}
			}

			private ShinePictureView getPictureView(View view) {
				// The cast assumes the loader's target view sits directly inside a
				// ShinePictureView; any other parent type throws ClassCastException.
				return view != null ? (ShinePictureView) view.getParent() : null;
			}
		};
	}

	public DonutProgress getProgressView() {
		return viewProgress;
	}

	public int getPictureWidth() {
		return pictureWidth;
	}

}
