/*
 * Shows one comment on a point of interest: the avatar, nickname, body text capped at eight lines,
 * an optional date and an optional source line. init inflates the item layout, builds image
 * options that round the avatar by half its size, and configures the body view. update then binds
 * a PoiComment and can be called again to rebind the same view to other data. The date and source
 * start invisible, and update shows or hides them depending on the data.
 */
package com.ixrivel.travel.poi.detail.comment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.poi.detail.UnFoldTextView;

import elmevan.util.ViewTools;

import java.util.Date;

public class PoiCommentItemView extends RelativeLayout {
	private ImageView imgAvatar;

	private TextView txtNick;
	private UnFoldTextView txtContent;
	private TextView txtTime;
	private TextView txtFrom;

	/**
	 * Line cap handed to the content view in init only; changing it afterwards does not affect
	 * views that are already built.
	 */
	private int MAX_LINES = 8;

	public PoiCommentItemView(Context context) {
		super(context);
		init(context);
	}

	public PoiCommentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PoiCommentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.poi_detail_comment_item, this, true);

		Resources res = getResources();

		// Half of this size is the corner radius, so an avatar this wide and high is drawn as a
		// circle; for example, a 40 px size gives radius 20.
		int imgAvatarSize = res.getDimensionPixelSize(R.dimen.avatar_size_micro);

		// The default square image, rounded the same way, is shown while loading, for an empty URL
		// and on failure, so every state looks round.
		RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small),
				imgAvatarSize / 2, 0);
		// RGB_565 stores 2 bytes per pixel with no alpha, against 4 for ARGB_8888.
		// EXACTLY_STRETCHED scales the decoded image to the target view size.
		avatarOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.delayBeforeLoading(0)
				.displayer(new RoundedBitmapDisplayer(imgAvatarSize / 2))
				.showImageForEmptyUri(drawableRounded)
				.showImageOnFail(drawableRounded)
				.showImageOnLoading(drawableRounded)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		imgAvatar = (ImageView) findViewById(R.id.avatar);

		txtNick = (TextView) findViewById(R.id.nick);
		txtContent = (UnFoldTextView) findViewById(R.id.content);
		txtContent.setMaxLines(MAX_LINES);
		txtContent.setTextCanFold(false);

		txtTime = (TextView) findViewById(R.id.time);
		// Time and source start INVISIBLE, which keeps their layout space, whereas update hides an
		// empty source with GONE.
		ViewTools.setViewVisibility(txtTime, INVISIBLE);

		txtFrom = (TextView) findViewById(R.id.from);
		ViewTools.setViewVisibility(txtFrom, INVISIBLE);
	}

	/**
	 * Built once per view in init and reused for every avatar load.
	 */
	private DisplayImageOptions avatarOptions;

	public void update(PoiComment data) {
		if (data == null) {
			return;
		}

		txtNick.setText(data.nickName);
		ImageLoader.getInstance().displayImage(data.avatarUrl, imgAvatar, avatarOptions);
		txtContent.update(data.content);
		// time is milliseconds since the epoch, as Date expects. A value of zero or less hides the
		// date, but INVISIBLE keeps its space.
		if (data.time > 0) {
			ViewTools.setViewVisibility(txtTime, VISIBLE);
			txtTime.setText(App.YYYY_MM_DD_FORMAT.format(new Date(data.time)));
		} else {
			ViewTools.setViewVisibility(txtTime, INVISIBLE);
		}
		if (TextUtils.isEmpty(data.sourceFrom)) {
			ViewTools.setViewVisibility(txtFrom, GONE);
		} else {
			ViewTools.setViewVisibility(txtFrom, VISIBLE);
			// The template is read from resources on each bind, and its $1 is replaced with the
			// source name.
			String sourceFromTmplate = getResources().getString(R.string.poi_detail_comment_source_from_tmplate);
			txtFrom.setText(sourceFromTmplate.replace("$1", data.sourceFrom));
		}
	}

}
