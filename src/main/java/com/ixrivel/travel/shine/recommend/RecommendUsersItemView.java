/*
 * Displays one recommended user as a card: a RecommendUserBar on top and below it a grid of up to
 * eight picture thumbnails in four columns, followed by a divider and a more view. The grid's
 * ImageViews are created once in init and reused by update, which shows or hides them and resizes
 * the container to the number of rows needed. Clicking the card opens the bound user's profile.
 */
package com.ixrivel.travel.shine.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixrivel.travel.R;
import com.ixrivel.travel.user.UserProfileActivity;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

public class RecommendUsersItemView extends FrameLayout {
	
	private final int PIC_MAX = 8;
	private final int PIC_COLUMNS = 4;
	
	private RecommendUserBar barUser;
	private FrameLayout container;
	private View viewDivider;
	private View btnMore;
	
	private RecommendUser data;
	
	int padding;
	
	int itemSize;

	/**
	 * padding is the gap between thumbnails and itemSize their square edge in pixels. Both are
	 * stored before init runs, because init uses them to place the images.
	 */
	public RecommendUsersItemView(Context context,int padding,int itemSize) {
		super(context);
		this.padding = padding;
		this.itemSize = itemSize;
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.recommend_users_item, this,true);
		barUser = (RecommendUserBar)findViewById(R.id.user_bar);
		barUser.initialize();
		container = (FrameLayout)findViewById(R.id.container);
		
		for (int i = 0; i < PIC_MAX; i ++) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemSize,itemSize);
			// Each image is placed by its margins: with itemSize 100 and padding 10, image 5 sits
			// at column 1, row 1, so its left and top margins are both 110.
			params.leftMargin = (i % PIC_COLUMNS) * (itemSize + padding);
			params.topMargin = (i / PIC_COLUMNS) * (itemSize + padding);
			
			ImageView img = new ImageView(context);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setVisibility(View.GONE);
			container.addView(img, params);
		}
		
		viewDivider = findViewById(R.id.divider);
		btnMore = findViewById(R.id.more);
		
		this.setOnClickListener(onClickListener);
	}
	
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheOnDisk(true)
	.delayBeforeLoading(0)
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.showImageForEmptyUri(R.drawable.default_square_small)
	.showImageOnFail(R.drawable.default_square_small)
	.showImageOnLoading(R.drawable.default_square_small)
	.build();
	
	/**
	 * data must not be null, because its picture list is read. The bar is updated on every call,
	 * but the grid only when a different object is bound.
	 */
	void update(RecommendUser data) {
		barUser.update(data);
		if (this.data != data) {
			int length = data.pictures.size();
			for (int i = 0; i < PIC_MAX; i ++) {
				// Relies on the images added in init being the container's first children;
				// pictures past the eighth are not shown.
				ImageView img = (ImageView)container.getChildAt(i);
				if (i < length) {
					ImageLoader.getInstance().displayImage(data.pictures.get(i).url, img, options);
					ViewTools.setViewVisibility(img, View.VISIBLE);
				}else {
					img.setImageBitmap(null);
					ViewTools.setViewVisibility(img, View.GONE);
				}
			}	
			if (length == 0) {
				ViewTools.setViewVisibility(viewDivider, View.GONE);
				ViewTools.setViewVisibility(container, View.GONE);
				ViewTools.setViewVisibility(btnMore, View.GONE);
			}else {
				ViewTools.setViewVisibility(viewDivider, View.VISIBLE);
				ViewTools.setViewVisibility(container, View.VISIBLE);
				ViewTools.setViewVisibility(btnMore, View.VISIBLE);
				
				// Rows round up: 5 pictures need 2 rows, and with itemSize 100 and padding 10 the
				// height is 2 * 110 - 10 = 210 plus the container's top and bottom padding.
				int rows = length / PIC_COLUMNS;
				if (length % PIC_COLUMNS != 0) {
					rows ++;
				}
				int height = rows * (itemSize + padding) - padding + container.getPaddingTop() + container.getPaddingBottom();
				ViewGroup.LayoutParams params = container.getLayoutParams();
				// Layout params are set only when the height changes, which avoids a needless
				// relayout.
				if (params.height != height) {
					params.height = height;
					container.setLayoutParams(params);
				}
			}
		}
		this.data = data;
	}
	
	private final View.OnClickListener onClickListener = new SyncOnClickListener() {
		@Override
		public void handleEvent(View v) {
			if (data != null) {
				UserProfileActivity.start(getContext(), data.id);
			}
		}
	};

}
