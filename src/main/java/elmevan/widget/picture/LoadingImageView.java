/*
 * Shows an image loaded by Universal Image Loader in a FrameLayout, with an optional DonutProgress
 * circle over it for download progress. options and imageLoadingListener must be set before
 * update, since they are read when loading starts. createProgressView must run before progress can
 * be shown. The listener from createDefaultImageLoadingListener finds this view as the ImageView's
 * parent. It swaps the image for the progress circle while bytes arrive and swaps back on
 * completion.
 */
package elmevan.widget.picture;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.R;

import elmevan.system.ELog;
import elmevan.util.DefaultImageLoadingListener;

public class LoadingImageView extends FrameLayout {
	/**
	 * Added first in the constructor, so any later child such as the progress circle draws above
	 * it.
	 */
	protected ImageView img;
	protected DonutProgress viewProgress;	
	protected String url;

	public DisplayImageOptions options;
	public DefaultImageLoadingListener imageLoadingListener;

	public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		img = new ImageView(context);
		img.setScaleType(ScaleType.FIT_XY);
		addView(img);
		setBackgroundResource(R.color.grey_lv6);
	}
	public LoadingImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public LoadingImageView(Context context) {
		this(context, null);
	}
	
	public void update(String url) {
		// Loads only when no url is stored yet or the url changed: calling update("a") twice
		// starts one load.
		if(TextUtils.isEmpty(this.url) || !this.url.equals(url)) {
			// The same listener object receives both loading and progress callbacks.
			ImageLoader.getInstance().displayImage(url, img, options, imageLoadingListener, imageLoadingListener);
		}
		this.url = url;
	}
	
	/**
	 * Fills in the appearance from resources, with padding_large above and below and no side
	 * margin.
	 */
	public void createProgressView(int width, int height) {
		Resources res = getResources();
		createProgressView(width, height, 
				res.getDimensionPixelSize(R.dimen.circle_progress_stroke_width), 
				res.getDimensionPixelSize(R.dimen.text_pretty), 
				res.getColor(R.color.text_black), 
				res.getColor(R.color.progress_finished_default), 
				res.getColor(R.color.progress_unfinished_default), 
				res.getDimensionPixelSize(R.dimen.padding_large), 0);
	}
	
	public void createProgressView(int width, int height, int progressWidth, int textSize, int textColor, int progressColor, int unfinishedColor, int vMargin, int hMargin) {
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
		p.bottomMargin = vMargin;
		p.topMargin = vMargin;
		p.rightMargin = hMargin;
		p.leftMargin = hMargin;
		viewProgress = new DonutProgress(getContext());
		viewProgress.setTextSize(textSize);
		viewProgress.setTextColor(textColor);
		viewProgress.setUnfinishedStrokeColor(unfinishedColor);
		viewProgress.setUnfinishedStrokeWidth(progressWidth);
		viewProgress.setFinishedStrokeColor(progressColor);			
		viewProgress.setFinishedStrokeWidth(progressWidth);
		// A max of 100 matches the percentage computed in updateProgressView.
		viewProgress.setMax(100);
		// Starts hidden; the first progress update makes it visible.
		viewProgress.setVisibility(View.GONE);
		addView(viewProgress, p);		
	}
	
	public void updateProgressView(int curLength, int length) {
		if(viewProgress != null) {
			// A zero length gives 0 instead of dividing by zero; 512 of 2048 bytes gives 25.
			int progress = length == 0 ? 0 : curLength * 100 / length;
			viewProgress.setProgress(progress);
			setImageVisibility(View.GONE);
			setProgressVisibility(View.VISIBLE);
		}
	}
	
	public void setImageVisibility(int v) {
		if(img.getVisibility() != v) {
			img.setVisibility(v);
		}
	}
	
	public void setProgressVisibility(int v) {
		if(viewProgress != null && viewProgress.getVisibility() != v) {
			viewProgress.setVisibility(v);
		}
	}
	
	public void setImageSize(int width, int height) {
		boolean modify = false;
		// The cast holds because the constructor added img to this FrameLayout, which gives it
		// FrameLayout params; setLayoutParams runs only when a size changed.
		FrameLayout.LayoutParams l = (FrameLayout.LayoutParams)img.getLayoutParams();
		if(l.width != width) {
			modify = true;
			l.width = width;
		}
		if(l.height != height) {
			modify = true;
			l.height = height;
		}				
		if(modify) {
			img.setLayoutParams(l);
		}
	}
	
	public void setScaleType(ScaleType sc) {
		img.setScaleType(sc);
	}
	
	/**
	 * Same url check as update, but no listener is passed, so no progress or completion callbacks
	 * reach this view.
	 */
	public void updateImage(String url) {
		if(TextUtils.isEmpty(this.url) || !this.url.equals(url)) {
			ImageLoader.getInstance().displayImage(url, img, options);			
		}
		this.url = url;
	}
	
	public void updateImage(Bitmap bitmap) {			
		img.setImageBitmap(bitmap);
	}

	public void clearImage() {
		img.setImageBitmap(null);
	}

	public void setDisplayImageOptions(DisplayImageOptions options) {
		this.options = options;
	}

	public DefaultImageLoadingListener getImageLoadingListener() {
		return imageLoadingListener;
	}

	public void setImageLoadingListener(DefaultImageLoadingListener imageLoadingListener) {
		this.imageLoadingListener = imageLoadingListener;
	}
	
	/**
	 * the progress view is initialized after calling {@code LoadingImageView#createProgressView}
	 */
	public DonutProgress getProgressView() {
		return viewProgress;
	}
	
	public static DefaultImageLoadingListener createDefaultImageLoadingListener() {
		return new DefaultImageLoadingListener() {
			private LoadingImageView getPictureView(View v) {
				// Assumes the loader's view is an ImageView inside a LoadingImageView; any other
				// parent makes the cast fail.
				return (v != null ? (LoadingImageView)v.getParent() : null);
			}
			
			@Override
			public void onProgressUpdate(String url, View view, int curLength, int length) {
				super.onProgressUpdate(url, view, curLength, length);
				LoadingImageView controller = getPictureView(view);
				if(controller != null) {
					// A total length of 0 with bytes already read means the size is unknown, so
					// progress is only logged instead of shown.
					if(length == 0 && curLength > length) {
						ELog.v("Url:" + url + " Progress:" + curLength + "/" + length);
					} else {
						controller.updateProgressView(curLength, length);
					}
				}
			}
			
			@Override
			public void onLoadingComplete(String url, View view, Bitmap bmp) {
				LoadingImageView controller = getPictureView(view);	
				if(controller != null) {
					// A null bitmap clears the shown image before the url is handed to
					// updateImage.
					if(bmp != null) {
						controller.updateImage(bmp);
					} else {
						controller.clearImage();
						controller.updateImage(url);
					}							
					// Whatever the bitmap, completion hides the progress circle and shows the
					// image again.
					controller.setProgressVisibility(View.GONE);
					controller.setImageVisibility(View.VISIBLE);
				}
			}	
		};
	}
}
