/*
 * A picture cell that shows one WorldPicture with its place name along the bottom edge, and opens
 * InfoDetailActivity for that picture when tapped. Every constructor attaches the same listener,
 * and update records the picture and its position index.
 */
package com.ixrivel.travel.shine.world;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixrivel.shine.topic.detail.InfoDetailActivity;
import com.ixrivel.travel.shine.widget.ShinePictureView;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

class PictureCellView extends ShinePictureView {

	int index;
	WorldPicture data;
	TextView txtLocation;

	/**
	 * Reads data at click time, so it opens the picture the cell received most recently.
	 */
	private final OnClickListener onClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View view) {
			if (view == PictureCellView.this) {
				InfoDetailActivity.start(getContext(), data.id, data.type);
			}
		}
	};

	public PictureCellView(Context context) {
		super(context);
		setOnClickListener(onClickListener);
	}

	public PictureCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(onClickListener);
	}

	public PictureCellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(onClickListener);
	}

	/**
	 * Adds the place name over the bottom of the picture.
	 */
	@Override
	protected void init(Context context) {
		super.init(context);
		txtLocation = new HSZTextView(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		addView(txtLocation, params);
	}

	public TextView getTextView() {
		return txtLocation;
	}

	/**
	 * The image reloads only when a different WorldPicture object arrives, so rebinding the same
	 * object keeps the loaded image. An empty name hides the label. Null data skips every view
	 * change but still clears the stored picture.
	 */
	void update(int index, WorldPicture data) {
		if (data != null) {
			if (this.data != data) {
				updateImage(data.url);
			}
			if (TextUtils.isEmpty(data.name)) {
				txtLocation.setText(null);
				ViewTools.setViewVisibility(txtLocation, View.GONE);
			} else {
				txtLocation.setText(data.name);
				ViewTools.setViewVisibility(txtLocation, View.VISIBLE);
			}
		}

		this.index = index;
		this.data = data;

	}

}
