/*
 * Shows a recommended user in a two-line row: a round avatar, the nickname with a role badge, the
 * description and a follow button. update binds a user and keeps it in data, and the button's
 * click handler reads that same field, so it acts on the last bound user. initialize must be
 * called once after inflation to attach the handler.
 */
package com.ixrivel.travel.shine.recommend;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.model.BaseUser;
import com.ixrivel.style.StyleTools;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.Shine;
import com.ixrivel.travel.shine.widget.TwoLineView;
import com.ixrivel.travel.user.UserRegardEvent;

import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;

public class RecommendUserBar extends TwoLineView {
	
	RecommendUser data;

	public RecommendUserBar(Context context) {
		super(context);
	}

	public RecommendUserBar(Context context,AttributeSet attrs) {
		super(context,attrs);
	}

	public RecommendUserBar(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
	}
	
	@Override
	protected void init(Context context) {
		super.init(context);
		
		Resources res = context.getResources();
		// The corner radius is half the micro avatar size, for example 48 px gives 24, which
		// rounds a square avatar of that size into a circle. One rounded default drawable serves
		// as the empty, failed and loading image.
		int radius = res.getDimensionPixelSize(R.dimen.avatar_size_micro) / 2;
		RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small), radius, 0);
		options = new DisplayImageOptions.Builder()
		.cacheOnDisk(true)
		.delayBeforeLoading(0)
		.displayer(new RoundedBitmapDisplayer(radius))
		.showImageForEmptyUri(drawableRounded)
		.showImageOnFail(drawableRounded)
		.showImageOnLoading(drawableRounded)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		StyleTools.applyRegardButtonStyle(btnAction);
	}
	
	void initialize() {
		btnAction.setOnClickListener(onActionClickListener);
	}
	
	public void update(RecommendUser data) {
		// A null user blanks every view; the placeholder image is used only when options exist.
		if (data == null) {
			if (options == null) {
				imgIcon.setImageBitmap(null);
			}else {
				imgIcon.setImageDrawable(options.getImageForEmptyUri(getResources()));
			}
			txtTitle.setText(null);
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			txtContent.setText(null);
			btnAction.setText(null);
		}else {
			txtContent.setText(data.description);
			// Text and follow button are refreshed on every call, since the follow state can
			// change on the same object. The button is also told whether this user is the
			// signed-in user.
			StyleTools.updateRegardButton(btnAction, App.SELF != null && App.SELF.getId() == data.id, data.isRegarded);
			
			// Avatar, badge and nickname are set only when a different object is bound, so
			// rebinding the same one does not reload the image.
			if (this.data != data) {
				if (TextUtils.isEmpty(data.avatarUrl)) {
					imgIcon.setImageDrawable(options.getImageForEmptyUri(getResources()));
				}else {
					ImageLoader.getInstance().displayImage(data.avatarUrl, imgIcon, options);
				}
				int resId = BaseUser.getRoleSmallResourceId(data.role);
				txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
				txtTitle.setText(data.nickname);
			}
			
		}
		
		this.data = data;
	}
	
	private final View.OnClickListener onActionClickListener = new SyncOnClickListener() {
		@Override
		public void handleEvent(View v) {
			if (data != null) {
				// Asks for the opposite of the current follow state. The event is dispatched only
				// when Shine.regard reports that a request was sent, and data.isRegarded itself is
				// not changed here.
				boolean regard = !data.isRegarded;
				boolean isRequested = Shine.regard(data.id, regard);
				if (isRequested) {
					UserRegardEvent event = new UserRegardEvent(9, data.id, regard);
					BaseApplication.dispatchEvent(event);
				}
			}
		}
	};

}
