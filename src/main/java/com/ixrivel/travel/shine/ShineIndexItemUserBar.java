/*
 * Shows a shine's creator as one row: a round avatar, the nickname with a role badge, the time
 * since the shine was created, and a follow button. init prepares the avatar image options.
 * setMode switches between this full row and a single line that shows only the time. update binds
 * a Shine and stores it in data. The shared click listener reads data when the row or its button
 * is tapped. That listener is attached only by setMode, so clicks do nothing until setMode has
 * been called with a mode other than MODE_SINGLE_LINE.
 */
package com.ixrivel.travel.shine;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.model.BaseUser;
import com.ixrivel.style.StyleTools;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.widget.TwoLineView;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.user.UserProfileActivity;
import com.ixrivel.travel.user.UserRegardEvent;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.util.TimeUtils;
import elmevan.util.ViewTools;

public class ShineIndexItemUserBar extends TwoLineView {

	public static final int MODE_FULL = 0;
	public static final int MODE_SINGLE_LINE = 1;

	/**
	 * update reads this before binding creator fields, so in single-line mode the title, avatar
	 * and button keep whatever they last showed.
	 */
	protected int mode = MODE_FULL;
	/**
	 * Last bound shine, compared by reference in update to skip reloading the avatar and nickname,
	 * and read by the click handler.
	 */
	protected Shine data;
	/**
	 * Optional; when null, tapping the row opens the profile without recording a statistic.
	 */
	private StatisticsBuilder.StatisticsType statisticsType;

	public ShineIndexItemUserBar(Context context) {
		super(context);
	}

	public ShineIndexItemUserBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShineIndexItemUserBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init(Context context) {
		super.init(context);

		Resources res = context.getResources();

		int sizeAvatar = res.getDimensionPixelSize(R.dimen.avatar_size_micro);
		int radiusAvatar = sizeAvatar / 2;
		// The placeholder is the small default drawable rounded with the same radius as loaded
		// avatars, so loading, failed and empty-url states match the final look.
		RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small), radiusAvatar, 0);

		// RGB_565 drops the alpha channel, halving the memory of each avatar bitmap compared with
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.delayBeforeLoading(0)
				.displayer(new RoundedBitmapDisplayer(radiusAvatar))
				.showImageForEmptyUri(drawableRounded)
				.showImageOnFail(drawableRounded)
				.showImageOnLoading(drawableRounded)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		StyleTools.applyRegardButtonStyle(btnAction);
	}

	public void setMode(int mode) {
		if (mode == MODE_SINGLE_LINE) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtContent.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			// Passing 0 as the anchor removes the rule, so the content stops following the icon's
			// bottom and the title's left edge.
			params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
			params.addRule(RelativeLayout.ALIGN_LEFT, 0);
			txtContent.setLayoutParams(params);
			txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
			ViewTools.setViewVisibility(txtTitle, View.GONE);
			ViewTools.setViewVisibility(imgIcon, View.GONE);
			ViewTools.setViewVisibility(btnAction, View.GONE);
			// Both listeners are cleared, so in single-line mode neither the row nor the hidden
			// button opens a profile or sends a request.
			setOnClickListener(null);
			btnAction.setOnClickListener(null);
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtContent.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.icon);
			params.addRule(RelativeLayout.ALIGN_LEFT, R.id.item_title);
			txtContent.setLayoutParams(params);
			txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_small));
			ViewTools.setViewVisibility(txtTitle, View.VISIBLE);
			ViewTools.setViewVisibility(imgIcon, View.VISIBLE);
			ViewTools.setViewVisibility(btnAction, View.VISIBLE);
			setOnClickListener(onClickListener);
			btnAction.setOnClickListener(onClickListener);
		}
		this.mode = mode;
	}

	/**
	 * A null shine blanks every field but leaves visibilities as they are; the row is then cleared
	 * for reuse.
	 */
	public void update(Shine data) {
		if (data == null) {
			if (options == null) imgIcon.setImageBitmap(null);
			else imgIcon.setImageDrawable(options.getImageForEmptyUri(getResources()));
			txtTitle.setText(null);
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			txtContent.setText(null);
			btnAction.setText(null);
		} else {
			// With no creation time the content line is hidden rather than left showing the
			// previous row's time.
			if (data.createAt == null) {
				txtContent.setText(null);
				ViewTools.setViewVisibility(txtContent, View.GONE);
			} else {
				txtContent.setText(TimeUtils.getTimeDiff(data.createAt.getTime(), TimeUtils.getTodayTimestamp(System.currentTimeMillis())));
				ViewTools.setViewVisibility(txtContent, View.VISIBLE);
			}

			// The button state is refreshed on every call, even for the same object, so a changed
			// isRegarded shows after a rebind. The first flag marks the creator as the signed-in
			// user.
			if (mode == MODE_FULL && data.creator != null) {
				StyleTools.updateRegardButton(btnAction, App.SELF != null && App.SELF.getId() == data.creator.getId(), data.isRegarded);

				// The avatar load and nickname are skipped only when the very same object is bound
				// again. An equal but new object reloads them.
				if (this.data != data) {
					if (TextUtils.isEmpty(data.creator.getAvatarUrl())) {
						imgIcon.setImageDrawable(options.getImageForEmptyUri(getResources()));
					} else {
						ImageLoader.getInstance().displayImage(data.creator.getAvatarUrl(), imgIcon, options);
					}
					int resId = BaseUser.getRoleSmallResourceId(data.creator.getRole());
					txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
					txtTitle.setText(data.creator.getNickname());
				}
			}
		}
		// Stored even when null, so taps after clearing find no creator and do nothing.
		this.data = data;
	}

	private final OnClickListener onClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			// The row and the button share this listener, so the source view picks the action.
			if (v == ShineIndexItemUserBar.this) {
				if (data != null && data.creator != null) {
					if (null != statisticsType) {
						StatisticsUtil.statistics(statisticsType);
					}

					UserProfileActivity.start(getContext(), data.creator.getId());
				}
			} else if (v == btnAction) {
				if (data != null && data.creator != null) {
					// The new state is the inverse of the stored flag. data.isRegarded is not
					// changed here, and the button only changes when update runs again.
					boolean isRegard = !data.isRegarded;
					boolean requested = Shine.regard(data.creator.getId(), isRegard);
					// The event is dispatched only when Shine.regard reports that a request was
					// made.
					if (requested) {
						UserRegardEvent event = new UserRegardEvent(9, data.creator.getId(), isRegard);
						BaseApplication.dispatchEvent(event);
					}
				}
			}
		}
	};

	public void setStatisticsType(StatisticsBuilder.StatisticsType statisticsType) {
		this.statisticsType = statisticsType;
	}
}
