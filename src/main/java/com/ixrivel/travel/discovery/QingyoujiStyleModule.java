/*
 * Builds and fills one discovery-list card for a QingyoujiListItem: the constructor inflates the
 * layout, sizes a full-width banner and a row of up to four square thumbnails, and prepares image
 * options, and update binds an item to the views. The click listener reads the item stored by the
 * last update, so it does nothing before then. Tapping the location starts a POI, destination,
 * topic or web-browser activity chosen by destJumpType; tapping elsewhere calls
 * QingyoujiListActivity.start with the item's id. Each path records a statistics call once its id
 * check passes.
 */
package com.ixrivel.travel.discovery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.detail.DestinationActivity;
import com.ixrivel.travel.discovery.data.QingyoujiListItem;
import com.ixrivel.travel.poi.detail.PoiDetailActivity;
import com.ixrivel.travel.shine.topic.list.QingyoujiListActivity;
import com.ixrivel.travel.webbrowser.WebBrowserActivity;
import com.ixrivel.travel.webbrowser.WebBrowserTopicActivity;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.picture.LoadingImageView;

public class QingyoujiStyleModule {

	public final View root;
	private QingyoujiListItem data;

	/**
	 * Read from the by_tmplate string resource; its "$1" is replaced with the nickname when the
	 * creator id is not positive.
	 */
	protected String byTmplate;
	protected DisplayImageOptions circlePicOptions;

	LoadingImageView imgPicture;
	TextView txtTitle;
	ImageView imgAvatar;
	TextView txtNick;
	TextView txtFavourCount;
	TextView txtViewCount;
	TextView txtLocation;
	/**
	 * Four slots; the constructor fills them from the picture container's children, which must
	 * number at most four.
	 */
	final ImageView[] imgPictures = new ImageView[4];

	private final View.OnClickListener onClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			if (data != null) {
				if (v == txtLocation) {
					Context context = root.getContext();
					// Same test as the location color in update. The statistics call parses
					// destJumpId with Integer.valueOf even for topic and activity types, which
					// pass the id on as a string.
					if (context != null && !TextUtils.isEmpty(data.destJumpId) && !"0".equals(data.destJumpType)) {
						if ("poi".equals(data.destJumpType)) {
							PoiDetailActivity.start(context, Integer.valueOf(data.destJumpId), 1);
						} else if ("city".equals(data.destJumpType)) {
							// City and country ids go in different argument positions of
							// DestinationActivity.start, with 0 in the unused one.
							DestinationActivity.start(root.getContext(), 0, Integer.valueOf(data.destJumpId));
						} else if ("country".equals(data.destJumpType)) {
							DestinationActivity.start(context, Integer.valueOf(data.destJumpId), 0);
						} else if ("topic".equals(data.destJumpType)) {
							WebBrowserTopicActivity.start(context, null, data.destJumpId, null, null);
						} else if ("activity".equals(data.destJumpType)) {
							WebBrowserActivity.start(context, null, data.destJumpId, null, null);
						}
						DiscoverStatistics.discoveryListItemLocation(data.tabIndex, data.destJumpType, Integer.valueOf(data.destJumpId));
					}
				} else {
					Context context = root.getContext();
					// Card clicks outside the location need a non-empty item id that
					// Integer.valueOf can parse as a decimal integer.
					if (context != null && !TextUtils.isEmpty(data.id)) {
						QingyoujiListActivity.start(context, Integer.valueOf(data.id));
						DiscoverStatistics.discoveryListItem(data.tabIndex, data.type, data.id, data.position);
					}
				}
			}
		}
	};

	@SuppressWarnings("deprecation")
	public QingyoujiStyleModule(Context context) {
		root = View.inflate(context, R.layout.discovery_style_qingyouji, null);
		Resources res = context.getResources();

		byTmplate = res.getString(R.string.by_tmplate);

		// Used both as the displayer's corner radius and for the rounded placeholder, so
		// placeholders and loaded avatars share one shape.
		int radiusAvatar = res.getDimensionPixelSize(R.dimen.avatar_size_micro) / 2;
		RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small), radiusAvatar, 0);
		circlePicOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.delayBeforeLoading(0)
				.displayer(new RoundedBitmapDisplayer(radiusAvatar))
				.showImageForEmptyUri(drawableRounded)
				.showImageOnFail(drawableRounded)
				.showImageOnLoading(drawableRounded)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		int width = res.getDisplayMetrics().widthPixels;
		int pictureMarginWidth = res.getDimensionPixelSize(R.dimen.padding_small);
		// Four thumbnails and three gaps share the screen width; a 1080-pixel screen with a
		// 10-pixel padding_small gives (1080 - 3 * 10) / 4 = 262 pixels, remainder dropped.
		int pictureWidth = (width - (pictureMarginWidth * (imgPictures.length - 1))) / imgPictures.length;
		// The banner keeps a 640:340 ratio to the full width: 1080 wide gives 1080 * 340 / 640 =
		// 573 pixels high.
		int pictureHeight = width * 340 / 640;
		int circlePictureSize = res.getDimensionPixelSize(R.dimen.circle_progress_size_medium);
		imgPicture = (LoadingImageView) root.findViewById(R.id.picture);
		// The banner gets a default loading listener, a progress view of the medium circle size
		// and its own options with a 100 ms delay and a grey placeholder; update then passes it
		// only the URL.
		imgPicture.imageLoadingListener = LoadingImageView.createDefaultImageLoadingListener();
		imgPicture.createProgressView(circlePictureSize, circlePictureSize);
		imgPicture.options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.delayBeforeLoading(100)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(res.getDrawable(R.color.grey_lv6))
				.build();
		ViewGroup.LayoutParams paramsBanner = imgPicture.getLayoutParams();
		paramsBanner.width = width;
		paramsBanner.height = pictureHeight;
		imgPicture.setLayoutParams(paramsBanner);

		txtTitle = (TextView) root.findViewById(R.id.title);
		imgAvatar = (ImageView) root.findViewById(R.id.avatar);
		txtNick = (TextView) root.findViewById(R.id.nick);

		txtFavourCount = (TextView) root.findViewById(R.id.favour_count);
		txtViewCount = (TextView) root.findViewById(R.id.view_count);
		txtLocation = (TextView) root.findViewById(R.id.location);

		FrameLayout pictureContainer = (FrameLayout) root.findViewById(R.id.picture_container);

		FrameLayout.LayoutParams params;
		int childCount = pictureContainer.getChildCount();
		// The FrameLayout stacks its children, so leftMargin places them side by side; with the
		// numbers above slot i starts at (262 + 10) * i, giving 0, 272, 544 and 816.
		for (int i = 0; i < childCount; i++) {
			imgPictures[i] = (ImageView) pictureContainer.getChildAt(i);
			params = (FrameLayout.LayoutParams) imgPictures[i].getLayoutParams();
			params.height = params.width = pictureWidth;
			params.leftMargin = (pictureWidth + pictureMarginWidth) * i;
			imgPictures[i].setLayoutParams(params);
		}

		txtLocation.setOnClickListener(onClickListener);
		root.setOnClickListener(onClickListener);
	}

	public void update(QingyoujiListItem data) {
		// Reference comparison: the same instance is not redrawn even if its fields changed, and a
		// null item keeps the current content.
		if (data != null && (this.data == null || this.data != data)) {
			this.data = data;

			txtTitle.setText(data.title);
			imgPicture.update(data.mostFavoritePicUrl);

			// Thumbnail i shows otherPicUrls[i] while i is below the URL count and is hidden
			// otherwise; URLs past the fourth are ignored, and a null or empty array hides all
			// four.
			if (data.otherPicUrls != null && data.otherPicUrls.length > 0) {
				int size = data.otherPicUrls.length;
				for (int i = 0; i < imgPictures.length; i++) {
					if (i < size) {
						ViewTools.setViewVisibility(imgPictures[i], View.VISIBLE);
						ImageLoader.getInstance().displayImage(data.otherPicUrls[i], imgPictures[i]);
					} else {
						ViewTools.setViewVisibility(imgPictures[i], View.GONE);
					}
				}
			} else {
				for (int i = 0; i < imgPictures.length; i++) {
					ViewTools.setViewVisibility(imgPictures[i], View.GONE);
				}
			}

			if (TextUtils.isEmpty(data.location)) {
				ViewTools.setViewVisibility(txtLocation, View.GONE);
			} else {
				ViewTools.setViewVisibility(txtLocation, View.VISIBLE);
				txtLocation.setText(data.location);
				// Grey for a location with no jump target, red for one the click listener will
				// navigate from.
				if (TextUtils.isEmpty(data.destJumpId) || "0".equals(data.destJumpType)) {
					txtLocation.setTextColor(root.getResources().getColor(R.color.text_grey_dark));
				} else {
					txtLocation.setTextColor(root.getResources().getColor(R.color.text_red));
				}
			}

			if (0 < data.favoriteCount) {
				ViewTools.setViewVisibility(txtFavourCount, View.GONE);
				txtFavourCount.setText(String.valueOf(data.favoriteCount));
			} else {
				ViewTools.setViewVisibility(txtFavourCount, View.GONE);
			}
			if (0 < data.views) {
				ViewTools.setViewVisibility(txtViewCount, View.GONE);
				txtViewCount.setText(String.valueOf(data.views));
			} else {
				ViewTools.setViewVisibility(txtViewCount, View.GONE);
			}

			// A missing creator is passed as null values and id 0, which hides both avatar and
			// nickname.
			if (data.creator == null) {
				updateCircleImageGroupView(null, null, 0);
			} else {
				updateCircleImageGroupView(data.creator.avatarUrl, data.creator.nickname, data.creator.id);
			}
		}
	}

	/**
	 * Avatar and nickname are shown or hidden independently, each by whether its own string is
	 * empty.
	 */
	private void updateCircleImageGroupView(String avatarUrl, String nickname, int creatorId) {
		if (TextUtils.isEmpty(avatarUrl)) {
			// The bitmap is cleared before hiding so a reused card does not keep the previous
			// creator's avatar.
			imgAvatar.setImageBitmap(null);
			ViewTools.setViewVisibility(imgAvatar, View.GONE);
		} else {
			ImageLoader.getInstance().displayImage(avatarUrl, imgAvatar, circlePicOptions);
			ViewTools.setViewVisibility(imgAvatar, View.VISIBLE);
		}

		if (TextUtils.isEmpty(nickname)) {
			txtNick.setText(null);
			ViewTools.setViewVisibility(txtNick, View.GONE);
		} else {
			// A positive creator id shows the nickname as is; zero or a negative id formats it
			// through byTmplate instead.
			if (0 < creatorId) {
				txtNick.setText(nickname);
			} else {
				txtNick.setText(byTmplate.replace("$1", nickname));
			}
			ViewTools.setViewVisibility(txtNick, View.VISIBLE);
		}
	}
}
