package com.ixrivel.shine.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixrivel.shine.post.SimplePostView;

import elmevan.util.ViewTools;

/**
 * A post inside a topic. In a private topic the favour and comment buttons are hidden.
 */
public class TopicContentItemView extends SimplePostView {

	public TopicContentItemView(Context context) {
		super(context);
	}

	public TopicContentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopicContentItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPrivate(boolean isPrivate) {
		ViewTools.setViewVisibility(btnFavour, isPrivate ? View.GONE : View.VISIBLE);
		ViewTools.setViewVisibility(btnComment, isPrivate ? View.GONE : View.VISIBLE);
	}
}
