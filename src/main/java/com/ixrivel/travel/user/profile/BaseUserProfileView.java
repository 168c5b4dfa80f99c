/*
 * Builds a profile header: it inflates base_user_profile, sizes the cover as a square as wide as
 * the screen, and keeps the avatar, identity and title-bar views for subclasses to use. update
 * picks the role's identity icon and colour from BaseUser, rebuilds the avatar image options
 * around a rounded placeholder in that colour, and hands the avatar URL to the shared ImageLoader.
 * The options and placeholder are recreated on every update, so they always follow the latest
 * role.
 */
package com.ixrivel.travel.user.profile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.R;
import com.ixrivel.user.UserProfile;

import elmevan.drawable.RoundedDrawable;

public class BaseUserProfileView extends RelativeLayout {

	/**
	 * Built by createAvatarDisplayImageOptions, which update calls each time, so it stays null
	 * until the first update.
	 */
	protected DisplayImageOptions avatarOptions;
	protected RoundedDrawable drawableAvatarBg;
	protected UserProfile data;

	protected ImageView imgCover;
	protected FrameLayout barTitle;
	protected ImageView imgAvatar;
	protected ImageView imgIdentity;

	public BaseUserProfileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BaseUserProfileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BaseUserProfileView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Every constructor calls this, so a subclass that overrides it gets the inflated children
	 * before it adds its own views.
	 */
	protected void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.base_user_profile, this, true);

		imgCover = (ImageView) findViewById(R.id.cover);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgCover.getLayoutParams();
		// Both sides take the screen width in pixels, so a screen 1080 px wide gives a 1080 x 1080
		// cover; setCoverSize can replace this size later.
		params.width = params.height = context.getResources().getDisplayMetrics().widthPixels;
		imgCover.setLayoutParams(params);
		barTitle = (FrameLayout) findViewById(R.id.title_bar);
		imgAvatar = (ImageView) findViewById(R.id.avatar);
		imgIdentity = (ImageView) findViewById(R.id.identity);
	}

	protected void createAvatarDisplayImageOptions(int color) {
		Resources res = getResources();
		// The arithmetic shift keeps the sign, so for an opaque colour such as 0xFF3399CC the
		// shift gives -1, and adding 256 yields 255, the alpha byte.
		int alpha = (color >> 24) + 256;
		// Half the avatar_default size, used both for the placeholder corners and for
		// RoundedBitmapDisplayer, so the loaded image and the placeholder share one corner radius.
		int radiusRounded = res.getDimensionPixelSize(R.dimen.avatar_default) / 2;

		drawableAvatarBg = new RoundedDrawable(NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small), radiusRounded, 0);
		drawableAvatarBg.setColor(color);
		drawableAvatarBg.setAlpha(alpha);

		// The same coloured placeholder stands in while loading, for an empty URI and on failure;
		// images are cached in memory and on disk and decoded as RGB_565.
		avatarOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).delayBeforeLoading(0).displayer(new RoundedBitmapDisplayer(radiusRounded))
				.showImageForEmptyUri(drawableAvatarBg)
				.showImageOnFail(drawableAvatarBg)
				.showImageOnLoading(drawableAvatarBg).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setCoverSize(int width, int height) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgCover.getLayoutParams();
		params.width = width;
		params.height = height;
		imgCover.setLayoutParams(params);
	}

	public void update(UserProfile data) {
		Resources res = getResources();
		int role = data.getRole();

		imgIdentity.setImageResource(BaseUser.getRoleMediumResourceId(role));

		createAvatarDisplayImageOptions(res.getColor(BaseUser.getRoleColorResourceId(role)));
		// The background is set before loading starts, so the role colour shows behind the avatar
		// while the image is fetched.
		imgAvatar.setBackgroundDrawable(drawableAvatarBg);
		ImageLoader.getInstance().displayImage(data.getAvatarUrl(), imgAvatar, avatarOptions);
	}
}
