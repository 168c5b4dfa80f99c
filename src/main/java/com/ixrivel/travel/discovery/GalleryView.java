/*
 * Shows one gallery entry as a full-width cover image with no title, at a height of two thirds of
 * the screen width. update stores the item and its position and loads the cover. Clicks open the
 * item's link and log a statistics event the same way GalleryCardView does, from the same stored
 * item. Until update receives a non-null item, clicks are ignored.
 */
package com.ixrivel.travel.discovery;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.travel.R;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.StatisticsUtil;
import com.ixrivel.travel.webbrowser.WebBrowserActivity;
import com.ixrivel.travel.webbrowser.WebBrowserTopicActivity;
import com.ixrivel.travel.index.GalleryItem;

import elmevan.platform.ShareData;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.picture.LoadingImageView;

import java.io.File;

public class GalleryView extends FrameLayout {

	private LoadingImageView img;

	private GalleryItem itemData;

	private int index;

	private int progressSize;

	public GalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GalleryView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// The image height is two thirds of the screen width in integer pixels; for example, a
		// 1080 px wide screen gives 1080 * 2 / 3 = 720.
		Resources res = context.getResources();
		//图片的高度
		int imgHeight = res.getDisplayMetrics().widthPixels * 2 / 3;
		Drawable drawableDefaultPic = getResources().getDrawable(R.color.grey_lv6);

		progressSize = res.getDimensionPixelSize(R.dimen.circle_progress_size_medium);

		img = new LoadingImageView(context);
		img.imageLoadingListener = LoadingImageView.createDefaultImageLoadingListener();
		img.createProgressView(progressSize, progressSize);
		// Unlike GalleryCardView, the grey drawable is only the loading placeholder. No image is
		// set for an empty URI or a failed load, and no scale type is set on the view.
		img.options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.delayBeforeLoading(100)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(drawableDefaultPic).build();

		addView(img, -1, imgHeight);

		setOnClickListener(clickListener);
	}

	/**
	 * Overrides the size given in init. img already has layout params from addView.
	 */
	public void updateImageSize(int width, int height){
		ViewGroup.LayoutParams params = img.getLayoutParams();
		params.width = width;
		params.height = height;
		img.setLayoutParams(params);
	}

	/**
	 * A null item is ignored, leaving the previous item and index in place for clicks.
	 */
	public void update(GalleryItem itemData, int index) {
		if (itemData != null) {
			this.itemData = itemData;
			this.index = index;
			img.update(itemData.coverUrl);
		}
	}

	private final OnClickListener clickListener = new SyncOnClickListener() {
		public void handleEvent(View v) {
			Context context = getContext();
			if (context != null && itemData != null) {
				String url = itemData.url;
				// Links with this scheme prefix go straight to the system. A failure to start the
				// intent is reported to Umeng and printed, and the statistics call still follows.
				if (url.startsWith("youputrip:")) {
					try {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(url)));
					} catch (Exception e) {
						MobclickAgent
								.reportError(context.getApplicationContext(), e
										.getMessage());
						e.printStackTrace();
					}
				} else{
					if("topic".equals(itemData.type)){
						WebBrowserTopicActivity.start(context, itemData.title,
								itemData.url, String.valueOf(itemData.id),
								"indexactivity");
					}else{
						ShareData share = new ShareData();
						share.title = itemData.title;
						share.content = context.getString(R.string.app_name);
						share.url = itemData.url;
						share.imageUrl = itemData.coverUrl;
						// Prefers the disk-cached cover file for sharing and falls back to the URL
						// when no file exists.
						File imgFile = ImageLoader.getInstance().getDiskCache().get(itemData.coverUrl);
						share.imagePath = imgFile.exists() ? imgFile.getAbsolutePath() : itemData.coverUrl;
						WebBrowserActivity.start(context, itemData.title,
								itemData.url, share, "indexactivity");
					}
				}

				// Logged for every handled click, with the position passed to update.
				StatisticsUtil.statistics(
						StatisticsBuilder.Discovery.gallery, "id",
						String.valueOf(itemData.id), index);
			}
		}
	};
}
