/*
 * A list row that shows one notification's avatar, title, content, relative time and optional
 * picture. Tapping it opens a screen chosen by the notification's type. init inflates the layout
 * and builds rounded-avatar options once per row. update fills the views only when it is handed a
 * different object, so rebinding the same item issues no new image requests. A tap on the avatar
 * opens the sender's profile, while a tap elsewhere dispatches on getType.
 */
package com.ixrivel.travel.account.center.message;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.ShineSingleActivity;
import com.ixrivel.travel.user.UserProfileActivity;

import elmevan.util.TimeUtils;

public class NotificationItem extends RelativeLayout implements
		View.OnClickListener {

	/**
	 * The bound item is null until the first update, and onClick ignores taps while it is null.
	 */
	private INotificationProvider data;
	private ImageView imgAvator;
	private TextView txtTitle;
	private TextView txtContent;
	private TextView txtTime;
	private ImageView imgPic;
	
	private DisplayImageOptions optionAvatar;
	
	public NotificationItem(Context context) {
		super(context);
		
		init(context);
	}
	
	public NotificationItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
	public NotificationItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.notification_item, this, true);
		
		Resources res = getResources();
		
		// Half the avatar size as the corner radius gives a circular avatar.
		int radiusAvatar = res.getDimensionPixelSize(R.dimen.avatar_size_micro) / 2;
		
		// The default image, rounded to the same radius, is shown while loading, on failure and
		// for an empty URL.
		RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small), radiusAvatar, 0);
		
		optionAvatar = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.delayBeforeLoading(150)
			.displayer(new RoundedBitmapDisplayer(radiusAvatar))
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageForEmptyUri(drawableRounded)
			.showImageOnFail(drawableRounded)
			.showImageOnLoading(drawableRounded)
			.build();
		
		imgAvator = (ImageView) findViewById(R.id.avator);
		imgAvator.setOnClickListener(this);
		
		txtTitle = (TextView) findViewById(R.id.title);
		txtContent = (TextView) findViewById(R.id.content);
		txtTime = (TextView) findViewById(R.id.time);
		imgPic = (ImageView) findViewById(R.id.pic);
		// The picture stays hidden until update finds a picture URL.
		imgPic.setVisibility(GONE);
		
		// The row and the avatar share this listener, and onClick tells them apart by the view
		// passed in.
		setOnClickListener(this);
	}
	
	public void update(INotificationProvider data) {
		// This is a reference comparison, so an equal but distinct object is still rebound.
		if (this.data != data) {
			this.data = data;
			
			ImageLoader.getInstance().displayImage(data.getAvatarUrl(), imgAvator, optionAvatar);
			
			txtTitle.setText(data.getTitle());
			txtContent.setText(data.getContent());
			
			String time = TimeUtils.getTimeDiff(data.getTime().getTime(), TimeUtils.getTodayTimestamp(System.currentTimeMillis()));
			txtTime.setText(time);
			
			// Hiding the picture on a null or empty URL keeps a recycled row from showing the
			// previous item's picture.
			if (TextUtils.isEmpty(data.getPicUrl())) {
				imgPic.setVisibility(GONE);
			} else {
				imgPic.setVisibility(VISIBLE);
				
				ImageLoader.getInstance().displayImage(
						data.getPicUrl(),
						imgPic,
						App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS
						);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The trace enter is paired with an exit on every return path below.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		if (data == null) {
			NBSEventTraceEngine.onClickEventExit();
			return;
		}
		
		// Screens are started from the current activity rather than from this view's context, and
		// the tap is dropped if there is none.
		Activity host = App.ACTIVITIES.getCurrent();
		
		if (host == null) {
			NBSEventTraceEngine.onClickEventExit();
			return;
		}
		
		if (v == imgAvator) {
			UserProfileActivity.start(host, data.getUserId());
		} else if ("pic".equals(data.getType())) {
			ShineSingleActivity.start(host, data.getId());
		} else if ("user".equals(data.getType())) {
			UserProfileActivity.start(host, data.getId());
		} else if ("levelup".equals(data.getType())) {
			host.finish();
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
}
