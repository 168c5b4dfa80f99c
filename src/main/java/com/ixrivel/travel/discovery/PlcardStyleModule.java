/*
 * Builds and fills one discovery-list card for a PlcardListItem: the constructor inflates the
 * layout, sizes the picture to a third of the screen width and prepares rounded avatar options,
 * and update binds an item to the views. The click listener reads the item that update last stored
 * in data, so clicks do nothing until update has received a non-null item. Tapping the location
 * label calls PoiDetailActivity.start or DestinationActivity.start, chosen by destJumpType.
 * Tapping anywhere else on the card dispatches a DiscoverEvent carrying the item. Both paths also
 * record a statistics call.
 */
package com.ixrivel.travel.discovery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.detail.DestinationActivity;
import com.ixrivel.travel.discovery.data.PlcardListItem;
import com.ixrivel.travel.poi.detail.PoiDetailActivity;

import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

public class PlcardStyleModule {

	public final View root;
	private PlcardListItem data;
	/**
	 * Reused by each update to build the credit line; it is emptied of text and spans after every
	 * use so the next item starts from nothing.
	 */
	private SpannableStringBuilder builder = new SpannableStringBuilder();
	/**
	 * Shared by avatar loads: bitmaps are rounded to half the micro avatar size, and the rounded
	 * default square is shown while loading, on failure and for an empty URI.
	 */
	protected DisplayImageOptions circlePicOptions;

	ImageView imgPicture;
	TextView txtTitle, txtContent;
	ImageView imgAvatar;
	TextView txtPictureInfo;

	TextView txtFavourCount;
	TextView txtLocation;

	private final View.OnClickListener onClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			// data stays null until update first receives an item, so earlier clicks are ignored.
			if (data != null) {
				if (v == txtLocation) {
					Context context = root.getContext();
					// A location only navigates when it has a jump id and its type is not "0";
					// update uses the same test to color it red rather than grey. Integer.valueOf
					// requires destJumpId to be a decimal integer string.
					if (context != null && !TextUtils.isEmpty(data.destJumpId) && !"0".equals(data.destJumpType)) {
						if ("poi".equals(data.destJumpType)) {
							PoiDetailActivity.start(context, Integer.valueOf(data.destJumpId), 1);
						} else if ("city".equals(data.destJumpType)) {
							// City ids go in the third argument of DestinationActivity.start and
							// country ids in the second, with 0 in the other slot.
							DestinationActivity.start(root.getContext(), 0, Integer.valueOf(data.destJumpId));
						} else if ("country".equals(data.destJumpType)) {
							DestinationActivity.start(context, Integer.valueOf(data.destJumpId), 0);
						}
						// Logged for any type other than "0" that has an id, including a type that
						// matched none of the branches above.
						DiscoverStatistics.discoveryListItemLocation(data.tabIndex, data.destJumpType, Integer.valueOf(data.destJumpId));
					}
				} else {
					// Any click not on the location lands here, including one on the root card;
					// the item travels as a Parcelable under the key "data".
					Bundle bundle = new Bundle();
					bundle.putParcelable("data", data);
					DiscoverEvent event = new DiscoverEvent(5, 1, bundle);
					BaseApplication.dispatchEvent(event);

					DiscoverStatistics.discoveryListItem(data.tabIndex, data.type, data.id, data.position);
				}
			}
		}
	};

	public PlcardStyleModule(Context context) {
		root = View.inflate(context, R.layout.discovery_style_plcard, null);
		Resources res = root.getResources();

		// The picture is a third of the screen wide with a 160:284 width-to-height ratio; a
		// 1080-pixel-wide screen gives 360 by 360 * 284 / 160 = 639 pixels, integer division
		// dropping the remainder.
		int sizePicWidth = res.getDisplayMetrics().widthPixels / 3;
		int sizePicHeight = sizePicWidth * 284 / 160;

		int circlePicSize = res.getDimensionPixelSize(R.dimen.avatar_size_micro);
		int radiusAvatar = circlePicSize / 2;
		// The placeholder bitmap uses the same corner radius as the displayer, so loading, failed
		// and empty avatars are rounded like loaded ones.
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
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sizePicWidth, sizePicHeight);
		imgPicture = (ImageView) root.findViewById(R.id.picture);
		imgPicture.setLayoutParams(params);

		txtTitle = (TextView) root.findViewById(R.id.title);

		txtContent = (TextView) root.findViewById(R.id.content);
		imgAvatar = (ImageView) root.findViewById(R.id.avatar);

		txtPictureInfo = (TextView) root.findViewById(R.id.info);

		txtFavourCount = (TextView) root.findViewById(R.id.favour_count);

		txtLocation = (TextView) root.findViewById(R.id.location);

		txtLocation.setOnClickListener(onClickListener);
		root.setOnClickListener(onClickListener);
	}

	public void update(PlcardListItem data) {
		// Compares by reference: passing the same instance again, even after its fields change,
		// redraws nothing, and a null item leaves the previous one shown.
		if (data != null && (this.data == null || this.data != data)) {
			this.data = data;
			int txtBlack = root.getResources().getColor(R.color.text_black);

			ImageLoader.getInstance().displayImage(data.pic, imgPicture);
			txtTitle.setText(data.title);
			txtContent.setText(data.describle);
			if (data.creator != null) {
				ImageLoader.getInstance().displayImage(data.creator.getAvatarUrl(), imgAvatar, circlePicOptions);
			} else {
				// With no creator a null URI is passed, so the options show the rounded
				// placeholder instead of the previous item's avatar.
				ImageLoader.getInstance().displayImage(null, imgAvatar, circlePicOptions);
			}

			// A count of zero or below hides the label rather than showing it.
			if (0 < data.favoriteCount) {
				ViewTools.setViewVisibility(txtFavourCount, View.VISIBLE);
				txtFavourCount.setText(String.valueOf(data.favoriteCount));
			} else {
				ViewTools.setViewVisibility(txtFavourCount, View.GONE);
			}
			if (TextUtils.isEmpty(data.location)) {
				ViewTools.setViewVisibility(txtLocation, View.GONE);
			} else {
				ViewTools.setViewVisibility(txtLocation, View.VISIBLE);
				txtLocation.setText(data.location);
				// Grey marks a location without a usable jump target, red one that the click
				// listener will navigate from.
				if (TextUtils.isEmpty(data.destJumpId) || "0".equals(data.destJumpType)) {
					txtLocation.setTextColor(root.getResources().getColor(R.color.text_grey_dark));
				} else {
					txtLocation.setTextColor(root.getResources().getColor(R.color.text_red));
				}
			}

			// Produces "©" followed by the author name; the span starts at index 1, so only the
			// name takes the black color.
			builder.append('©').append(data.authorName);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(txtBlack);
			builder.setSpan(colorSpan, 1, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			txtPictureInfo.setText(builder);
			// Clearing both text and spans here keeps the next update from appending to this
			// item's credit.
			builder.clear();
			builder.clearSpans();
		}
	}
}
