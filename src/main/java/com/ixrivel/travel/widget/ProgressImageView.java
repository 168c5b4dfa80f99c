/*
 * Shows a remote image loaded with Universal Image Loader and, once a progress ring has been
 * created, shows the download percentage in the image's place until loading stops. displayImage
 * starts a load only when the URL differs from the last one requested, and the listener built in
 * init switches ring and image visibility on start, progress, completion, failure and cancel.
 * Without createProgressView there is no ring to show. After a failure or cancel the remembered
 * URL is cleared so it can be requested again, while after success it is kept, so asking again for
 * the same URL does nothing.
 */
package com.ixrivel.travel.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.ixrivel.travel.R;

import elmevan.system.ELog;
import elmevan.util.DefaultImageLoadingListener;

@SuppressLint("DrawAllocation")
public class ProgressImageView extends RelativeLayout {

	protected ImageView img;
	protected DonutProgress viewProgress;
	protected int pictureWidth = -1;
	/**
	 * Last URL passed to displayImage, used to skip repeat requests and to match stop callbacks;
	 * null lets any URL load.
	 */
	private String url;
	public ProgressImageView(Context context) {
		super(context, null, 0);
		init(context);
	}

	public ProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context);
	}

	public ProgressImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected void init(Context context) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

		img = new ImageView(context);
		// The image is the first child and fills the layout, and the ring is later added centered
		// on top of it.
		img.setId(R.id.cover);
		img.setScaleType(ScaleType.CENTER_CROP);
		addView(img, lp);

		// Each instance builds its own listener here so that displayImage always has one to pass.
		imageLoadingListener = createDefaultImageLoadingListener();
	}


	/**
	 * 创建图片加载进度条
	 * @param maxWidth
	 * @param maxHeight
	 */
	public void createProgressView(int maxWidth, int maxHeight) {
		Resources res = getResources();
        // Defaults come from theme dimensions and colors, with padding_large above and below and
        // no side margin.
        createProgressView(maxWidth, maxHeight,
                res.getDimensionPixelSize(R.dimen.circle_progress_stroke_width),
                res.getDimensionPixelSize(R.dimen.text_pretty),
                ContextCompat.getColor(getContext(),R.color.text_black),
                ContextCompat.getColor(getContext(),R.color.progress_finished_default),
                ContextCompat.getColor(getContext(),R.color.progress_unfinished_default),
                res.getDimensionPixelSize(R.dimen.padding_large), 0);
	}

	/**
	 * 创建图片加载进度条
	 * @param maxWidth
	 * @param maxHeight
	 * @param progressTexeSize
	 * @param progressTextColor
	 * @param progressUnfinishedColor
	 * @param verticalMargin
	 * @param horizontalMargin
	 */
	public void createProgressView(int maxWidth, int maxHeight, int strokeWidth,int progressTexeSize, int progressTextColor, int progressColor, int progressUnfinishedColor, int verticalMargin, int horizontalMargin) {
		// The ring is built only once; later calls restyle it and reset its margins but keep its
		// first width and height, and either way it starts hidden.
		if (viewProgress == null) {
			LayoutParams lp = new LayoutParams(maxWidth, maxHeight);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			lp.bottomMargin = verticalMargin;
			lp.topMargin = verticalMargin;
			lp.rightMargin = horizontalMargin;
			lp.leftMargin = horizontalMargin;
			viewProgress = new DonutProgress(getContext());
			viewProgress.setTextSize(progressTexeSize);
			viewProgress.setTextColor(progressTextColor);
			viewProgress.setUnfinishedStrokeColor(progressUnfinishedColor);
			viewProgress.setUnfinishedStrokeWidth(strokeWidth);
			viewProgress.setFinishedStrokeColor(progressColor);
			viewProgress.setFinishedStrokeWidth(strokeWidth);
			// Progress is passed in as a percentage, so the maximum is fixed at 100.
			viewProgress.setMax(100);
			viewProgress.setVisibility(View.GONE);
			addView(viewProgress, lp);
		} else {
			LayoutParams lp = (LayoutParams) viewProgress.getLayoutParams();
			lp.bottomMargin = verticalMargin;
			lp.topMargin = verticalMargin;
			lp.rightMargin = horizontalMargin;
			lp.leftMargin = horizontalMargin;
			viewProgress.setTextSize(progressTexeSize);
			viewProgress.setTextColor(progressTextColor);
			viewProgress.setUnfinishedStrokeColor(progressUnfinishedColor);
			viewProgress.setUnfinishedStrokeWidth(strokeWidth);
			viewProgress.setFinishedStrokeColor(progressColor);
			viewProgress.setFinishedStrokeWidth(strokeWidth);
			viewProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * 更新图片加载进度条
	 * @param currentProgress
	 * @param maxProgress
	 */
	private void updateProgressView(int currentProgress, int maxProgress) {
		if (viewProgress != null) {
			// Byte counts become a whole percentage, so 512 of 2048 gives 25, and a zero total
			// gives 0 rather than a division by zero.
			int p = maxProgress == 0 ? 0 : currentProgress * 100 / maxProgress;
			viewProgress.setProgress(p);
			// Every update hides the image and shows the ring, whatever state they were in before.
			setImageVisibility(View.GONE);
			setProgressVisibility(View.VISIBLE);
		}
	}

	/**
	 * @param visibility
	 * @return true:可见数据发生改变
	 */
	private boolean setImageVisibility(int visibility) {
		boolean isChanged = false;
		// Visibility is set only when it differs, and the return value reports whether it changed.
		if (img.getVisibility() != visibility) {
			img.setVisibility(visibility);
			isChanged = true;
		}
		return isChanged;
	}

	private void setProgressVisibility(int visibility) {
		if (viewProgress != null && viewProgress.getVisibility() != visibility) {
			viewProgress.setVisibility(visibility);
		}
	}

	public void setSize(int w, int h) {
		LayoutParams lp = (LayoutParams) img.getLayoutParams();
		lp.width = w;
		lp.height = h;
	}

	public void setScaleType(ScaleType scaleType) {
		img.setScaleType(scaleType);
	}

	protected DisplayImageOptions options;
	protected DefaultImageLoadingListener imageLoadingListener;
	public void displayImage(String url){
        // A different URL, or none remembered, starts a load, and the same listener serves as both
        // the loading and the progress listener.
        if (this.url == null || !this.url.equals(url)) {
            this.url = url;
            ImageLoader.getInstance().displayImage(url, img, options, imageLoadingListener, imageLoadingListener);
        }
    }

	private void updateImage(String url) {
		// Reloads without the listener, so this load cannot trigger these callbacks again.
		ImageLoader.getInstance().displayImage(url, img, options);
	}

	private void updateImage(Bitmap bmp) {
		img.setImageBitmap(bmp);
	}

	private void clearImage() {
		img.setImageBitmap(null);
	}

	private void onImageLoadStopped(String imageUri) {
		// Only for the URL last requested here, so the same URL can be loaded again.
		if (imageUri != null && imageUri.equals(url)) {
			url = null;
			setProgressVisibility(View.GONE);
			setImageVisibility(View.VISIBLE);
		}
	}

	public DefaultImageLoadingListener createDefaultImageLoadingListener() {
		DefaultImageLoadingListener listener = new DefaultImageLoadingListener() {

			@SuppressLint("Override")
			private ProgressImageView getPictureView(View parent) {
				// The loader reports the ImageView, whose parent is this layout, so the cast
				// reaches the owning ProgressImageView.
				return parent != null ? (ProgressImageView) parent.getParent() : null;
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				setProgressVisibility(View.VISIBLE);
				setImageVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				onImageLoadStopped(imageUri);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				super.onLoadingCancelled(imageUri, view);
				onImageLoadStopped(imageUri);
			}

			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				super.onProgressUpdate(imageUri, view, current, total);
				ProgressImageView viewPicture = getPictureView(view);
				if (viewPicture != null) {
					// A zero total with bytes already read means the size is unknown, so that step
					// is only logged and the ring is left as it was.
					if (total == 0 && current > total) {
						String msg = "Url:" + imageUri + " Progress:" + current + "/" + total;
						ELog.v(msg);
					} else {
						// Progress goes to the view found from the callback's ImageView, while the
						// other callbacks act directly on the enclosing instance.
						viewPicture.updateProgressView(current, total);
					}
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// A null bitmap leads to clearing the image and asking the loader to show the URL
				// again with the same options.
				if (loadedImage != null) {
					updateImage(loadedImage);
				} else {
					clearImage();
					updateImage(imageUri);
				}
				// Loading ends with the ring hidden and the image shown, but url stays set, unlike
				// after a failure or cancel.
				setProgressVisibility(View.GONE);
				setImageVisibility(View.VISIBLE);
			}
		};

		return listener;
	}

	public void setOptions(DisplayImageOptions options) {
		this.options = options;
	}
}
