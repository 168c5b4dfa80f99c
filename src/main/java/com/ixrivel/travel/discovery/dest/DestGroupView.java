/*
 * Renders a DestGroupItem as a centered title, a grid of DestItemView tiles three per row, and a
 * "look more" label below. init fixes the tile size from the screen width once; update places
 * tiles with absolute margins inside a FrameLayout, showing only the first six while the group is
 * folded. Tapping the label clears the group's needFold flag and appends the remaining tiles at
 * their grid positions, so the shared DestGroupItem remembers the expanded state. The click
 * callback must be set before update for the tiles to receive it.
 */
package com.ixrivel.travel.discovery.dest;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZBoldTextView;
import elmevan.widget.HSZTextView;

public class DestGroupView extends LinearLayout {
	private int paddingSuper,paddingLarge, itemGap;
	private int itemWidth, itemHeight;
	private int imgSize;
	private DestItemView.OnClickCallBack callBack;
	private FrameLayout container;
	private TextView txtTitle;
	private DisplayImageOptions options;
	private HSZTextView txtMore;
	private DestGroupItem data;
	/** Number of items shown while the group is folded */
	public static final int MIN_COUNT = 6;
	/**
	 * Column count used both for the tile width and for mapping an item index to its row and
	 * column.
	 */
	public static final int MAX_COLUMN = 3;

	public DestGroupView(Context context) {
		super(context);
		init(context);
	}

	public DestGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DestGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		Resources res = getResources();
		setOrientation(VERTICAL);
		setBackgroundColor(res.getColor(R.color.white));
		options = App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS;
		paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
		paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
		itemGap = res.getDimensionPixelOffset(R.dimen.padding_small);
		// Three tiles plus two gaps fill the screen width minus the side padding; for example a
		// 1080 px screen with padding 30 and gap 10 gives (1080 - 60 - 20) / 3 = 333 px, integer
		// division dropping any remainder. The image is square at this width and the tile adds the
		// text height below it.
		itemWidth = (res.getDisplayMetrics().widthPixels - paddingSuper * 2 - itemGap * (MAX_COLUMN - 1)) / MAX_COLUMN;
		imgSize = itemWidth;
		itemHeight = itemWidth + res.getDimensionPixelSize(R.dimen.discover_dest_item_txt_height);
		int txtSize = res.getDimensionPixelSize(R.dimen.text_large);
		int txtColor = res.getColor(R.color.text_black);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		params.setMargins(0, paddingLarge + paddingSuper, 0, paddingLarge + paddingLarge);
		txtTitle = new HSZBoldTextView(context);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
		txtTitle.setTextColor(txtColor);
		txtTitle.setGravity(Gravity.CENTER);
		addView(txtTitle, params);
		container = new FrameLayout(context);
		addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int txtSizePretty = res.getDimensionPixelSize(R.dimen.text_pretty);
		int txtColorGreyDark = res.getColor(R.color.text_grey_dark);
		int paddingMicro = res.getDimensionPixelSize(R.dimen.padding_micro);
		int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params1.gravity = Gravity.CENTER;
		txtMore = new HSZTextView(context);
		txtMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizePretty);
		txtMore.setTextColor(txtColorGreyDark);
		txtMore.setText(R.string.index_discover_dest_look_more);
		txtMore.setGravity(Gravity.CENTER);
		txtMore.setBackgroundColor(res.getColor(R.color.white));
		txtMore.setCompoundDrawablePadding(paddingMicro);
		txtMore.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_arrow_down_expand3, 0, 0, 0);
		txtMore.setPadding(0, 0, 0, paddingLarge * 2);
		txtMore.setOnClickListener(onClickListener);
		addView(txtMore, params1);
	}

	/**
	 * Ignores null or empty groups and the same group object passed again, so repeated binds keep
	 * the current tiles, including any appended by expanding.
	 */
	public void update(DestGroupItem data) {
		final Context context = getContext();
		if (context != null&&data!=null) {
			if (data.dests == null || data.dests.size() == 0)
				return;
			if (this.data != null && this.data == data)
				return;
			this.data = data;
			txtTitle.setText(data.title);
			container.removeAllViews();
			int size ;
			// With 8 items and needFold true only 6 tiles are built and the label shows; with 6 or
			// fewer items, or once expanded, every item is built and the label is hidden.
			boolean hasMoreData = data.needFold && data.dests.size() > MIN_COUNT ? true : false;
			size = 	hasMoreData ?    MIN_COUNT:data.dests.size();
			// Items are laid out as a grid with absolute margins
			for (int i = 0; i < size; i++) {
				DestItem itemData = data.dests.get(i);
				// Index 4 maps to row 1, column 1, giving leftMargin paddingSuper + itemWidth +
				// itemGap and topMargin itemHeight.
				int line = i / MAX_COLUMN;
				int colunm = i % MAX_COLUMN;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, itemHeight);
				params.leftMargin = paddingSuper + (itemWidth + itemGap) * colunm;
				params.topMargin = itemHeight * line;
				DestItemView itemView = new DestItemView(context);
				itemView.setImageSize(imgSize, imgSize);
				itemView.setImageOption(options);
				// The callback is read when each tile is built, so calling setOnClickCallBack
				// after update does not reach tiles that already exist.
				itemView.setOnClickCallBack(callBack);
				itemView.update(itemData);
				container.addView(itemView, params);
			}
			if (hasMoreData) {
				ViewTools.setViewVisibility(txtMore, VISIBLE);
			} else {
				ViewTools.setViewVisibility(txtMore, GONE);
			}

		}
	}

	private final OnClickListener onClickListener = new SyncOnClickListener() {
		@Override
		public void handleEvent(View v) {
			if (v == txtMore) {
				final Context context = getContext();
				if (context != null && data != null) {
					ViewTools.setViewVisibility(txtMore, GONE);
					// Clearing the flag on the group itself means any later update that receives
					// this group, for example in another view, builds all items and hides the
					// label.
					data.needFold = false;
					boolean hasMoreData = data.dests.size() > MIN_COUNT ? true : false;
					if (hasMoreData) {
						// Append the items hidden while folded
						for (int i = MIN_COUNT; i < data.dests.size(); i++) {
							DestItem itemData = data.dests.get(i);
							int line = i / MAX_COLUMN;
							int colunm = i % MAX_COLUMN;
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, itemHeight);
							params.leftMargin = paddingSuper + (itemWidth + itemGap) * colunm;
							params.topMargin = itemHeight * line;
							DestItemView itemView = new DestItemView(context);
							itemView.setImageSize(imgSize, imgSize);
							itemView.setImageOption(options);
							itemView.setOnClickCallBack(callBack);
							itemView.update(itemData);
							container.addView(itemView, params);
						}
					}
				}
			}
		}
	};

	public void setOnClickCallBack(DestItemView.OnClickCallBack callBack) {
		this.callBack = callBack;
	}

}
