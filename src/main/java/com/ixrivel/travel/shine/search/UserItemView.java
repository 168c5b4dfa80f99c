/*
 * A two-line row for a user search result: a rounded avatar loaded through Universal Image Loader,
 * the nickname with the keyword highlighted and a role badge beside it, and the result text below.
 * init builds image options that use a rounded default bitmap as the placeholder, and hides the
 * action button. update remembers the last avatar URL, so rebinding a row with the same URL skips
 * reloading.
 */
package com.ixrivel.travel.shine.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.widget.TwoLineView;

import elmevan.util.ViewTools;

public class UserItemView extends TwoLineView {

	/** 高亮颜色 */
	public int colorHightlight;

	/**
	 * URL last sent to the image loader for this row. It is null whenever the placeholder is
	 * shown, so the next non-empty URL always triggers a load.
	 */
	private String avatarUrl;

	private final SpannableStringBuilder builder = new SpannableStringBuilder();

	public UserItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UserItemView(Context context) {
		this(context, null);
	}

	public UserItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void init(Context context) {
		super.init(context);

		Resources res = context.getResources();
		// Half the micro avatar size, used as the corner radius for both the placeholder and
		// loaded images so they match.
		int radiusAvatar = res.getDimensionPixelSize(R.dimen.avatar_size_micro) / 2;
		RoundedDrawable drawableRounded = new RoundedDrawable(
				NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small), radiusAvatar, 0);
		// The same rounded placeholder appears for an empty URL, a failed load and while loading.
		// RGB_565 stores two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder().cacheOnDisk(true).delayBeforeLoading(0)
				.displayer(new RoundedBitmapDisplayer(radiusAvatar)).showImageForEmptyUri(drawableRounded)
				.showImageOnFail(drawableRounded).showImageOnLoading(drawableRounded)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();

		btnAction.setVisibility(View.GONE);
	}

	public void update(UserSearchResult data, String keyword) {
		// A null result resets every part of the row, including avatarUrl, so the next URL bound
		// to this row will load.
		if (data == null) {
			if (options == null) {
				imgIcon.setImageBitmap(null);
			} else {
				imgIcon.setImageDrawable(options.getImageForEmptyUri(getResources()));
			}
			txtTitle.setText(null);
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			txtContent.setText(null);
			avatarUrl = null;
		} else {
			if (TextUtils.isEmpty(data.avatarUrl)) {
				imgIcon.setImageDrawable(options.getImageForEmptyUri(getResources()));
				avatarUrl = null;
			} else if (!data.avatarUrl.equals(avatarUrl)) {
				ImageLoader.getInstance().displayImage(data.avatarUrl, imgIcon, options);
				avatarUrl = data.avatarUrl;
			}

			builder.append(data.nickname);
			// Draws the role badge to the right of the nickname. The zeros leave the other three
			// sides without a drawable.
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, BaseUser.getRoleSmallResourceId(data.role), 0);
			txtTitle.setText(ViewTools.highlight(builder, data.nickname, keyword, colorHightlight));

			txtContent.setText(data.text);

			// 释放资源
			builder.clearSpans();
			builder.clear();
		}
	}
}
