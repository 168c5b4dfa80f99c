/*
 * Builds a popup card from the discovery_plcard_popup layout showing a creator's avatar, nickname
 * and two text fields from a PlcardListItem. The constructor prepares rounded avatar image options
 * and screen-relative layout params, and update fills the views.
 */
package com.ixrivel.travel.discovery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.travel.R;
import com.ixrivel.travel.discovery.data.PlcardListItem;

import elmevan.drawable.RoundedDrawable;

public class PlcardPopupModule {
	public View root;

	ImageView imgAvatar;
	TextView txtNick;
	TextView txtInfo;
	TextView txtContent;

	public PlcardPopupModule(Context context) {
		Resources res = context.getResources();
		// Half of avatar_large is used as the corner radius for both the loaded avatar and the
		// placeholder built from default_square_small.
		int radiusRounded = res.getDimensionPixelSize(R.dimen.avatar_large) / 2;
		RoundedDrawable drawableAvatarBg = new RoundedDrawable(
				BitmapFactory.decodeResource(res, R.drawable.default_square_small),
				radiusRounded, 0);
		avatarOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.delayBeforeLoading(0)
				.displayer(new RoundedBitmapDisplayer(radiusRounded))
				.showImageForEmptyUri(drawableAvatarBg)
				.showImageOnFail(drawableAvatarBg)
				.showImageOnLoading(drawableAvatarBg)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		root = View.inflate(context, R.layout.discovery_plcard_popup, null);
		root.setLayoutParams(getDefaultLayoutParams(context.getResources()));

		imgAvatar = (ImageView) root.findViewById(R.id.avatar);
		txtNick = (TextView) root.findViewById(R.id.nick);
		txtInfo = (TextView) root.findViewById(R.id.info);
		txtContent = (TextView) root.findViewById(R.id.content);
	}

	public ViewGroup.MarginLayoutParams getDefaultLayoutParams(Resources res) {
		// Width is the screen minus padding_large on each side, for example 1080 - 2 * 48 = 984;
		// the top and bottom margins are each one eighth of the screen height.
		int width = res.getDisplayMetrics().widthPixels
				- res.getDimensionPixelSize(R.dimen.padding_large) * 2;
		int verticalMargin = res.getDisplayMetrics().heightPixels / 8;
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = verticalMargin;
		lp.topMargin = verticalMargin;
		return lp;
	}

	/**
	 * Declared here but always assigned in the constructor, before update can use it.
	 */
	DisplayImageOptions avatarOptions;

	public void update(PlcardListItem data) {
		if (data == null) {
			return;
		}
		// Without a creator, the avatar and nickname keep whatever they showed before, while info
		// and content are always overwritten.
		if (data.creator != null) {
			ImageLoader.getInstance().displayImage(data.creator.getAvatarUrl(), imgAvatar, avatarOptions);
			txtNick.setText(data.creator.getNickname());
		}
		txtInfo.setText(data.explain);
		txtContent.setText(data.describle);
	}

}
