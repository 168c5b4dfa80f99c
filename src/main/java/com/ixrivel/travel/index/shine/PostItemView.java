/*
 * Displays one IndexShineItem as a tile with a cover, a status badge, a title and the author's
 * nickname, and opens the post's topic screen when tapped. The owning grid creates the tile, sizes
 * its cover through setCoverSize and then calls update with each item. update stores the item in
 * data, which the click listener reads, so taps do nothing until a non-null item has been stored.
 */
package com.ixrivel.travel.index.shine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.topic.list.ShineTopicsActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.util.SyncOnClickListener;

class PostItemView extends RelativeLayout {

	protected IndexShineItem data;

	protected ImageView imgCover, imgFlag;

	protected TextView txtTitle, txtSubTitle;

	public PostItemView(Context context) {
		super(context);
		init(context);
	}

	public PostItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PostItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected void init(Context context) {
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.index_post_item, this, true);
		this.imgCover = (ImageView) this.findViewById(R.id.cover);
		this.imgFlag = (ImageView) this.findViewById(R.id.flag);
		this.txtTitle = (TextView) this.findViewById(R.id.item_title);
		this.txtSubTitle = (TextView) this.findViewById(R.id.item_sub_title);
		this.setOnClickListener(this.onShineClickListener);
	}

	/**
	 * Creates layout params if the inflated cover has none; otherwise it resizes the existing
	 * params in place and applies them again.
	 */
	protected void setCoverSize(int width, int height) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.imgCover.getLayoutParams();
		if (params == null) {
			params = new RelativeLayout.LayoutParams(width, height);
		} else {
			params.width = width;
			params.height = height;
		}
		this.imgCover.setLayoutParams(params);
	}

	protected void update(int index, IndexShineItem data) {
		if (data != null) {
			// The same reference means this cover was already requested, so only the badge and
			// texts are refreshed.
			if (this.data != data) {
				ImageLoader.getInstance().displayImage(data.coverUrl, this.imgCover, App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
			}
			// The official badge wins when both flags are set. With neither flag the drawable is
			// cleared, so a reused tile loses its old badge.
			if (data.isOfficial) {
				this.imgFlag.setImageResource(R.drawable.icon_index_flag_official);
			} else if (data.isSelection) {
				this.imgFlag.setImageResource(R.drawable.icon_index_flag_selection);
			} else {
				this.imgFlag.setImageDrawable(null);
			}
			this.txtTitle.setText(data.title);
			// Without an author the subtitle is cleared instead of keeping the previous item's
			// name.
			this.txtSubTitle.setText(data.author != null ? data.author.getNickname() : null);
		}
		this.data = data;
	}

	private final OnClickListener onShineClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			if (PostItemView.this.data != null) {
				Context context = PostItemView.this.getContext();
				// Opens the topics screen for the post id and records a "shine" recommendation
				// event with the id as text and the stored list position.
				ShineTopicsActivity.start(PostItemView.this.getContext(), PostItemView.this.data.id);
				StatisticsBuilder builder = StatisticsBuilder
						.getIntstance()
						.homeRecommendation(
								context.getApplicationContext(),
								"shine",
								String.valueOf(PostItemView.this.data.id),
								PostItemView.this.data.index);
				StatisticsBackstageExecutor.submitBackstageTask(builder);
			}
		}
	};

}
