/*
 * Full-width, tappable view that shows one gallery picture two-thirds as tall as the screen is
 * wide. update binds an item and its position and loads the cover image. Until update has bound an
 * item, taps do nothing. A tap opens the item's page in one of two web screens and logs a
 * statistics event with the item's id and position.
 */
package com.ixrivel.travel.index;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixrivel.travel.R;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.webbrowser.WebBrowserActivity;
import com.ixrivel.travel.webbrowser.WebBrowserTopicActivity;

import elmevan.platform.ShareData;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.picture.LoadingImageView;

import java.io.File;

public class GalleryView extends FrameLayout {
	
	private LoadingImageView img;
	private int progressSize;
	private GalleryItem itemData;
	private int index;

	public GalleryView(Context context) {
		super(context);
		init(context);
	}

	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public GalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		Resources res = context.getResources();
		// For example, a 1080-pixel-wide screen gives an image height of 720.
		final int imgHeight = res.getDisplayMetrics().widthPixels * 2/3;//按照2:3的比例
		
		Drawable drawableDefaultPic = getResources().getDrawable(R.color.grey_lv6);
		
		this.progressSize = res.getDimensionPixelSize(R.dimen.circle_progress_size_medium);
		makeImageView(context, drawableDefaultPic);
		
		addView(img, LayoutParams.MATCH_PARENT, imgHeight);
		setOnClickListener(clickListener);
	}
	
	private void makeImageView(Context context, Drawable drawableDefaultPic) {
		img = new LoadingImageView(context);
		img.createProgressView(progressSize, progressSize);
		img.imageLoadingListener = LoadingImageView.createDefaultImageLoadingListener();
		// Disk caching lets the click handler find the downloaded cover file; RGB_565 uses 2 bytes
		// per pixel instead of 4; the grey colour shows until the image loads.
		img.options = new DisplayImageOptions.Builder().cacheOnDisk(true).delayBeforeLoading(100)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(drawableDefaultPic)
				.build();
	}

	/**
	 * Changes the layout params that addView set in init, replacing the default size.
	 */
	public void updateImageSize(int w, int h) {
		ViewGroup.LayoutParams params = img.getLayoutParams();
		params.width = w;
		params.height = h;
		img.setLayoutParams(params);
	}
	
	public void update(GalleryItem itemData, int index) {
		// A null item is ignored, so the previous binding and image stay.
		if (itemData != null) {
			this.itemData = itemData;
			this.index = index;

			img.updateImage(itemData.coverUrl);
		}
	}
	
	private final OnClickListener clickListener = new SyncOnClickListener() {
		@Override
		public void handleEvent(View v) {
			Context context = getContext();

			if (context != null && itemData != null) {
				// Topic items open the topic browser with the item id; all other types open the
				// general browser with share data.
				if ("topic".equals(itemData.type)) {
					WebBrowserTopicActivity.start(context, itemData.title, itemData.url, String.valueOf(itemData.id), "indexactivity");
				} else {
					ShareData shareData = new ShareData();
					shareData.title = itemData.title;
					shareData.content = context.getString(R.string.app_name);
					shareData.url = itemData.url;
					shareData.imageUrl = itemData.coverUrl;
					File imgFile = ImageLoader.getInstance().getDiskCache().get(itemData.coverUrl);
					// Shares the cached file path when the cover is on disk, and otherwise falls
					// back to the cover URL.
					shareData.imagePath = imgFile.exists() ? imgFile.getAbsolutePath() : itemData.coverUrl;
					WebBrowserActivity.start(context, itemData.title, itemData.url, shareData, "indexactivity");
				}

				StatisticsBuilder builder = StatisticsBuilder.getIntstance()
						.discoveryGallery(context, itemData.id, index);
				StatisticsBackstageExecutor.submitBackstageTask(builder);
			}

		}
	};

}
