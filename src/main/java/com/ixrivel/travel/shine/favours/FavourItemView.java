/*
 * Shows one SimpleFavorite user as a list row built on AbsItemView, which supplies the img,
 * txtText and btnAction views, the data field, the handler and the base click and action logic
 * used here. init resizes the inherited avatar, adds a role badge over its bottom-right corner and
 * builds round avatar options. update draws the nickname with an optional description line, the
 * badge and the regard button state. Tapping the row opens the user's profile. doAction flips the
 * regarded flag and fan count locally, sends message 1 to the handler, then calls Shine.regard.
 */
package com.ixrivel.travel.shine.favours;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.model.BaseUser;
import com.ixrivel.style.StyleTools;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.Shine;
import com.ixrivel.travel.user.UserProfileActivity;
import com.ixrivel.widget.AbsItemView;

import elmevan.system.BaseActivity;
import elmevan.util.Tools;
import elmevan.util.ViewTools;

class FavourItemView extends AbsItemView<SimpleFavorite> {

	public FavourItemView(Context context) {
		super(context);

		init(context);
	}

	public FavourItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public FavourItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	private ImageView imgRole;

	private DisplayImageOptions coverOption;

	private void init(Context context) {
		Resources res = getResources();

		final int imageSize = res.getDimensionPixelSize(R.dimen.avatar_size_small);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize, imageSize);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		// The inherited img becomes a square of avatar_size_small centred vertically, replacing
		// its earlier layout params.
		img.setLayoutParams(params);

		RelativeLayout.LayoutParams roleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		roleParams.rightMargin = res.getDimensionPixelSize(R.dimen.padding_micro_negative);
		// Aligned to the bottom and right edges of the sibling with id image, so the badge
		// overlaps that corner.
		roleParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
		roleParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.image);
		imgRole = new ImageView(context);
		addView(imgRole, roleParams);

		// Clicks on the row itself reach onClick with v == this, which opens the profile.
		setOnClickListener(this);

		// Same dimension as imageSize, halved, so the avatar and its placeholder are drawn as
		// circles.
		final int radiusRounded = res.getDimensionPixelSize(R.dimen.avatar_size_small) / 2;
		RoundedBitmapDisplayer.RoundedDrawable drawableAvatarBg = new RoundedBitmapDisplayer.RoundedDrawable(NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small),
				radiusRounded, 0);
		DisplayImageOptions.Builder builderOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.delayBeforeLoading(0)
				.displayer(new RoundedBitmapDisplayer(radiusRounded))
				.showImageForEmptyUri(drawableAvatarBg)
				.showImageOnFail(drawableAvatarBg)
				.showImageOnLoading(drawableAvatarBg)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565);
		coverOption = builderOptions.build();
	}

	/**
	 * update applies whatever span this field holds to the description line; this class never
	 * assigns it.
	 */
	public AbsoluteSizeSpan spanSecondLine;

	final SpannableStringBuilder builder = new SpannableStringBuilder();

	@Override
	protected void update() {
		ImageLoader.getInstance().displayImage(data.getAvatarUrl(), img, coverOption);
		String description = Tools.getNonNullText(data.getDescription());
		// With no description the row shows only the nickname; otherwise the nickname and
		// description form two lines.
		if (TextUtils.isEmpty(description)) {
			txtText.setText(data.getNickname());
		} else {
			String nick = Tools.getNonNullText(data.getNickname());
			builder.append(nick).append('\n').append(description);
			// The span covers just the description. Nick "ab" and description "xyz" give
			// "ab\nxyz", length 6, so the span runs from 3 to 6.
			builder.setSpan(spanSecondLine, builder.length() - description.length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			txtText.setText(builder);
			builder.clear();
			builder.clearSpans();
		}

		int resId = BaseUser.getRoleSmallResourceId(data.getRole());
		// A resource id of zero or less means the role has no small badge, so the badge is hidden.
		if (resId > 0) {
			ViewTools.setViewVisibility(imgRole, View.VISIBLE);
			imgRole.setImageResource(resId);
		} else {
			ViewTools.setViewVisibility(imgRole, View.GONE);
		}

		// The first flag is true only when a signed-in user exists and its id equals this row's
		// id; with no signed-in user it is false.
		StyleTools.updateRegardButton(btnAction, App.SELF == null ? false : (App.SELF.getId() == data.getId() ? true : false),
				data.isRegarded());
	}

	@Override
	protected void update(Message msg) {
		// Ignores the message contents and redraws the row from data.
		update();
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		// Only a click on the row opens the profile, and only when data and context are present;
		// clicks on other views go to the parent class.
		if (v == this) {
			Context context = getContext();
			if (data != null && context != null) {
				UserProfileActivity.start(context, data.getId());
			}
		} else {
			super.onClick(v);
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	protected boolean doAction() {
		// Runs only when the parent's doAction returns true. The flag and fan count change locally
		// first: regarded with 10 fans becomes not regarded with 9.
		if (super.doAction()) {
			if (data.isRegarded()) {
				data.setRegarded(false);
				data.setFans(data.getFans() - 1);
			} else {
				data.setRegarded(true);
				data.setFans(data.getFans() + 1);
			}
			// Message 1 is sent after data is changed, so any redraw it triggers shows the new
			// state.
			handler.sendEmptyMessage(1);

			BaseActivity activity = (BaseActivity) App.ACTIVITIES.getCurrent();
			if (activity != null) {
				// The second argument is the negation of the new flag, which is the value before
				// the toggle. true is returned only when a current activity exists, and the local
				// change above stays even when it doesn't.
				Shine.regard(data.id, !data.isRegarded());
				return true;
			}
		}
		return false;
	}

}
