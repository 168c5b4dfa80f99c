/*
 * Shows one gallery entry as a vertical card: a cover image sized from the screen width above a
 * bold title of at most two lines. update stores the item and its position and loads the cover. A
 * click then uses that stored item to open its link, either as a custom-scheme intent, a topic
 * page or a web page with share data. Each handled click also records a statistics event with the
 * item id and position. Until update receives a non-null item, clicks do nothing.
 */
package com.ixrivel.travel.discovery;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import elmevan.widget.HSZBoldTextView;
import elmevan.widget.picture.LoadingImageView;

import java.io.File;

public class GalleryCardView extends LinearLayout {

	private LoadingImageView img;

	private TextView txtTitle;

	private GalleryItem itemData;

	private int index;

	private int progressSize;

	public GalleryCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public GalleryCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GalleryCardView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setBackgroundColor(ContextCompat.getColor(context, R.color.white));


		// The image height keeps a 640:340 ratio to the screen width in integer pixels; for
		// example, a 1080 px wide screen gives 1080 * 340 / 640 = 573.
		Resources res = context.getResources();

		//图片的高度
		int imgHeight = res.getDisplayMetrics().widthPixels * 340 / 640;

		//标题的文字大小
		int txtSize = res.getDimensionPixelSize(R.dimen.account_text_medium);
		//标题的文字颜色
		int colorTxt = ContextCompat.getColor(context, R.color.text_black);
		//间距
		int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);

		// One grey drawable serves as the placeholder for an empty URI, a failed load and the
		// loading state.
		Drawable drawableDefaultPic = res.getDrawable(R.color.grey_lv6);

		progressSize = res.getDimensionPixelSize(R.dimen.circle_progress_size_medium);

		img = new LoadingImageView(context);
		img.imageLoadingListener = LoadingImageView.createDefaultImageLoadingListener();
		img.createProgressView(progressSize, progressSize);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		// Images are cached on disk, requested 100 ms after display is asked for, scaled to the
		// view's exact size and decoded as RGB_565.
		img.options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(drawableDefaultPic)
				.showImageOnFail(drawableDefaultPic)
				.cacheOnDisk(true)
				.delayBeforeLoading(100)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(drawableDefaultPic).build();

		// A width of -1 is MATCH_PARENT, so the image spans the card.
		addView(img, -1, imgHeight);

		// Full width and wrapped height; the bottom margin is half of the other three.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				-1, -2);
		params.setMargins(paddingSuper, paddingSuper, paddingSuper,
				paddingSuper / 2);

		txtTitle = new HSZBoldTextView(context);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
		txtTitle.setTextColor(colorTxt);
		txtTitle.setMaxLines(2);
		txtTitle.setEllipsize(TextUtils.TruncateAt.END);
		txtTitle.setLineSpacing(0, 1.2f);
		addView(txtTitle, params);

		// clickListener is a field initializer, which Java runs after super() returns and before
		// init is called, so it is already set here.
		setOnClickListener(clickListener);
	}

	/**
	 * Replaces the width and height given in init. img already has layout params from addView, so
	 * getLayoutParams does not return null here.
	 */
	public void updateImageSize(int width, int height){
		ViewGroup.LayoutParams params = img.getLayoutParams();
		params.width = width;
		params.height = height;
		img.setLayoutParams(params);
	}

	/**
	 * Estimates the title area as two padding units plus two lines at the text size. For example,
	 * a padding of 16 and a text size of 30 give 16 + 16 + 60 = 92 px.
	 */
	public static int getTitleHeight(Context context) {
		Resources res = context.getResources();
		int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
		int textsize = res.getDimensionPixelSize(R.dimen.account_text_medium);
		int textheight = textsize * 2;

		return paddingSuper + paddingSuper + textheight;
	}

	/**
	 * A null item is ignored, and the card keeps its previous item, index and content.
	 */
	public void update(GalleryItem itemData, int index) {
		if (itemData != null) {
			this.itemData = itemData;
			this.index = index;
			img.update(itemData.coverUrl);
			txtTitle.setText(itemData.title);
		}
	}

	private final OnClickListener  clickListener = new SyncOnClickListener() {
		public void handleEvent(View v) {
			Context context = getContext();
			if (context != null && itemData != null) {
				String url = itemData.url;
				// URLs with this scheme prefix are handed to the system as an ACTION_VIEW intent.
				// If starting it throws, the error message goes to Umeng analytics and the stack
				// trace is printed; the statistics call below still runs.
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

				} else {
					// Topic items open the topic browser with their id as a string; all other
					// items open the general browser with share data.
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
						// The share image uses the disk-cached cover file when it exists and
						// otherwise falls back to the cover URL.
						File imgFile = ImageLoader.getInstance().getDiskCache().get(itemData.coverUrl);
						share.imagePath = imgFile.exists() ? imgFile.getAbsolutePath() : itemData.coverUrl;
						WebBrowserActivity.start(context, itemData.title,
								itemData.url, share, "indexactivity");
					}

				}

				// Runs for every click that passed the null checks, whichever page was opened.
				StatisticsUtil.statistics(
						StatisticsBuilder.Discovery.gallery, "id",
						String.valueOf(itemData.id), index);
			}
		}
	};
}
