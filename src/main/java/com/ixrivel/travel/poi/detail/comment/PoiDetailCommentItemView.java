/*
 * Renders one Shine in the comment list: avatar, nick with role badge, optional topic line,
 * content capped at a fixed line count, and up to nine pictures in a three-column grid. init
 * builds the image options and the picture grid once. update fills them from a Shine and keeps it
 * for the click listener, which opens the topic list, the author's profile, or a preview of all
 * covers starting at the tapped picture. The grid's image views are only shown or hidden, never
 * recreated, so one instance can be refilled.
 */
package com.ixrivel.travel.poi.detail.comment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.poi.detail.UnFoldTextView;
import com.ixrivel.travel.shine.Shine;
import com.ixrivel.travel.shine.ShinePicture;
import com.ixrivel.travel.shine.topic.list.QingyoujiListActivity;
import com.ixrivel.travel.user.UserProfileActivity;

import elmevan.system.ImagePreviewsActivity;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

import java.util.ArrayList;
import java.util.List;

public class PoiDetailCommentItemView extends LinearLayout {

	private DisplayImageOptions avatarOptions;
	private int colorTxtBlackGrey;
	private FrameLayout containerPictures;
	private DisplayImageOptions coverOptions;
	private Shine data;

	private ImageView imgAvatar;

	/**
	 * Line cap for the content preview, applied once in init.
	 */
	private int MAX_LINES = 3;

	/**
	 * With nine pictures this gives a grid of three rows of three.
	 */
	private int MAX_COLUMN = 3;

	private int MAX_PICTURES = 9;
	/**
	 * Field initializers run in order, and MAX_PICTURES is not final, so it must stay declared
	 * above this line or the array would be built with length 0.
	 */
	private ImageView[] imgPictures = new ImageView[MAX_PICTURES];
	private final OnClickListener onClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			Context context = getContext();
			if (null != context && null != data) {
				// txtTitle is visible, and so clickable, only when update found a topic with a
				// non-zero id.
				if (v == txtTitle) {
					QingyoujiListActivity.start(context, data.topic.id);
				} else if (v == txtNick || v == imgAvatar) {
					UserProfileActivity.start(getContext(), data.creator.getId());
				} else if (v instanceof ImageView) {
					// The preview gets the URLs of all covers and opens at the tapped index.
					int index = (Integer) v.getTag();
					ArrayList<String> paths = new ArrayList<String>();
					for (int i = 0; i < data.covers.size(); i++) {
						paths.add(data.covers.get(i).url);
					}
					ImagePreviewsActivity.start(context, paths, index);
				}
			}
		}
	};
	private UnFoldTextView txtContent;
	private TextView txtNick;
	private TextView txtTitle;
	private String tmplateTitle;

	public PoiDetailCommentItemView(Context context) {
		super(context);
		init(context);
	}

	public PoiDetailCommentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PoiDetailCommentItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.poi_detail_comment_item, this, true);

		Resources res = context.getResources();

		tmplateTitle = context.getString(R.string.shine_wanfa_detail_add_image_title);
		colorTxtBlackGrey = ContextCompat.getColor(context,R.color.text_black_grey);
		int spacing = res.getDimensionPixelSize(R.dimen.padding_large);
		int padding = res.getDimensionPixelSize(R.dimen.padding_super);
		// Width left after the outer padding and the gaps, split into columns. For example, width
		// 1080, padding 30 and spacing 15 give (1080 - 60 - 30) / 3 = 330; integer division drops
		// any remainder.
		int pictureSize = (res.getDisplayMetrics().widthPixels - padding * 2 - spacing * (MAX_COLUMN - 1))
				/ MAX_COLUMN;

		coverOptions = App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS;
		int avatarSize = res.getDimensionPixelSize(R.dimen.avatar_size_micro);
		// The placeholder's corner radius is half the avatar size, so it comes out as a circle
		// like the loaded avatars.
		RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(
				NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small), avatarSize / 2, 0);
		// The same rounded placeholder is used for an empty URI, a failure and while loading.
		avatarOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).delayBeforeLoading(0)
				.displayer(new RoundedBitmapDisplayer(avatarSize / 2)).showImageForEmptyUri(drawableRounded)
				.showImageOnFail(drawableRounded).showImageOnLoading(drawableRounded)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();

		imgAvatar = (ImageView) findViewById(R.id.avatar);
		imgAvatar.setOnClickListener(onClickListener);

		txtNick = (TextView) findViewById(R.id.nick);
		txtNick.setOnClickListener(onClickListener);

		txtTitle = (TextView) findViewById(R.id.title);
		txtTitle.setOnClickListener(onClickListener);
		
		txtContent = (UnFoldTextView) findViewById(R.id.content);
		txtContent.setMaxLines(MAX_LINES);
		txtContent.setTextCanFold(false);


		containerPictures = (FrameLayout) findViewById(R.id.picture_container);
		for (int i = 0; i < MAX_PICTURES; i++) {
			// Row and column from the index, e.g. i = 5 gives row 1 and column 2. The FrameLayout
			// positions each picture with margins of (size + spacing) per step.
			int top = i / MAX_COLUMN;
			int left = i % MAX_COLUMN;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pictureSize, pictureSize);
			params.topMargin = (pictureSize + spacing) * top;
			params.leftMargin = (pictureSize + spacing) * left;

			imgPictures[i] = new ImageView(context);
			imgPictures[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The grid index stored here is what the click listener reads back.
			imgPictures[i].setTag(i);
			imgPictures[i].setOnClickListener(onClickListener);
			containerPictures.addView(imgPictures[i], params);
			ViewTools.setViewVisibility(imgPictures[i], View.GONE);// 默认不可见
		}
	}

	public void update(Shine data) {
		if (data == null)
			return;
		this.data = data;

		// Set visible again on every update, since the view can be refilled.
		ViewTools.setViewVisibility(imgAvatar, View.VISIBLE);
		ViewTools.setViewVisibility(txtNick, View.VISIBLE);
		// show avatar
		ImageLoader.getInstance().displayImage(data.creator.avatarUrl, imgAvatar, avatarOptions);
		// show nick
		txtNick.setText(data.creator.nickname);
		// The role badge is drawn to the right of the nickname.
		int resid = BaseUser.getRoleSmallResourceId(data.creator.getRole());
		txtNick.setCompoundDrawablesWithIntrinsicBounds(0, 0, resid, 0);
		
		if (data.topic!=null&&data.topic.id!=0) {
			ViewTools.setViewVisibility(txtTitle, View.VISIBLE);
			SpannableStringBuilder sp = new SpannableStringBuilder();
			// The "$1" placeholder in the template is replaced with the topic title, and then the
			// first four characters of the result are coloured.
			sp.append(tmplateTitle.replace("$1", data.topic.title));
			ForegroundColorSpan span = new ForegroundColorSpan(colorTxtBlackGrey);
			sp.setSpan(span, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			txtTitle.setText(sp);
			sp.clear();
			sp.clearSpans();
		} else {
			ViewTools.setViewVisibility(txtTitle, View.GONE);
		}

		// Null or empty content hides the content view entirely.
		if (TextUtils.isEmpty(data.content)) {
			ViewTools.setViewVisibility(txtContent, View.GONE);
		} else {
			ViewTools.setViewVisibility(txtContent, View.VISIBLE);
			txtContent.update(data.content);
		}
		
		updatePictureView(data.covers);
	}


	private void updatePictureView(List<ShinePicture> pics) {
		Context context = getContext();
		if (null == context) {
			return;
		}

		// A null or empty list hides the whole grid and leaves the individual slots as they were.
		if (null == pics || pics.size() == 0) {
			ViewTools.setViewVisibility(containerPictures, View.GONE);
		} else {
			ViewTools.setViewVisibility(containerPictures, View.VISIBLE);
			int size = pics.size();
			// All nine slots are visited, so slots filled for an earlier Shine are hidden again.
			// For example, four pictures show slots 0 to 3 and hide 4 to 8, while more than nine
			// show only the first nine.
			for (int i = 0; i < MAX_PICTURES; i++) {
				if (i < size) {
					ViewTools.setViewVisibility(imgPictures[i], View.VISIBLE);
					ImageLoader.getInstance().displayImage(pics.get(i).url, imgPictures[i], coverOptions);
				} else {
					ViewTools.setViewVisibility(imgPictures[i], View.GONE);
				}
			}
		}
	}
}
