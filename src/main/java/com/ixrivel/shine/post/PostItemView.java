/*
 * Wraps a TopicContentItemView in a FrameLayout with large horizontal margins. Every public method
 * other than the constructors passes its arguments straight to that inner view.
 */
package com.ixrivel.shine.post;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixrivel.shine.detail.TopicContentItemView;
import com.ixrivel.travel.R;

import elmevan.util.DefaultImageLoadingListener;

public class PostItemView extends FrameLayout {
	
	private TopicContentItemView viewCore;

	public PostItemView(Context context) {
		super(context);
		init(context);
	}

	public PostItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public PostItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	/**
	 * The inner view is created in code and added with MATCH_PARENT width, WRAP_CONTENT height and
	 * padding_large margins on both sides. Its cover width is the screen width minus both margins
	 * and 2 more pixels, so 1080 px with 32 px padding gives 1014 px. The cover height wraps its
	 * content, and the progress view is a square with both sides set to
	 * circle_progress_size_medium.
	 */
	private void init(Context context) {
		Resources res = getResources();
		int size = res.getDimensionPixelSize(R.dimen.circle_progress_size_medium);
		int padding = res.getDimensionPixelSize(R.dimen.padding_large);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.rightMargin = padding;
		lp.leftMargin = padding;
		
		viewCore = new TopicContentItemView(context);
		viewCore.setCoverBackgroundResource(R.color.background_grey);
		viewCore.setCoverImageSize(res.getDisplayMetrics().widthPixels - padding * 2 - 2, LayoutParams.WRAP_CONTENT);
		viewCore.createProgressView(size, size);
		addView(viewCore, lp);
	}
	
	public void setDisplayImageOptions(DisplayImageOptions coverOptions, DisplayImageOptions userIconOptions) {
		viewCore.setDisplayImageOptions(coverOptions, userIconOptions);
	}

	public void setImageLoadingListener(DefaultImageLoadingListener imageLoadingListener) {
		viewCore.setImageLoadingListener(imageLoadingListener);
	}
	
	public void setCoverSize(Post data) {
		viewCore.setCoverSize(data);
	}
	
	public void update(Post item, String where, boolean isLast) {
		viewCore.update(item, where, isLast);
	}

	public void setPrivate(boolean b) {
		viewCore.setPrivate(b);
	}
	
}
