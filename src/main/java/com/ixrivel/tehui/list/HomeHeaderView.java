/*
 * A list header that switches between a destination card, an empty-state image and a collapsed
 * state. switchHeader records the chosen type, toggles the two children and resizes the header
 * through show or hide. The recorded type is saved to and restored from a Bundle, so the same
 * state comes back after recreation.
 */
package com.ixrivel.tehui.list;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixrivel.travel.R;

public class HomeHeaderView extends RelativeLayout {

	/**
	 * switchHeader has no branch for this value, so it collapses the header just like TYPE_HIDE.
	 */
	public static final int TYPE_GALLERY = 0;
	/** 目的地信息 */
	public static final int TYPE_DESTINATION = 1;
	/** 空视图 */
	public static final int TYPE_EMPTY = 2;
	/** 隐藏 */
	public static final int TYPE_HIDE = -1;

	private final String KEY_TYPE = "type";

	private int type;

	private ImageView imgEmpty;

	private HomeDestinationView viewDestination;

	public HomeHeaderView(Context context) {
		super(context);
		init(context);
	}

	public HomeHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HomeHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.tehui_list_view_header, this, true);
		imgEmpty = (ImageView) findViewById(R.id.empty);
		viewDestination = (HomeDestinationView) findViewById(R.id.destination);
	}

	public void updateDestination(DestinationDetail dest, boolean isHideInfo) {
		viewDestination.update(dest, isHideInfo);
	}

	public int getType() {
		return type;
	}

	public void switchHeader(int type) {
		this.type = type;
		if (type == TYPE_DESTINATION) {
			show();
			viewDestination.setVisibility(View.VISIBLE);
			imgEmpty.setVisibility(View.GONE);
		} else if (type == TYPE_EMPTY) {
			show();
			imgEmpty.setVisibility(View.VISIBLE);
			viewDestination.setVisibility(View.GONE);
		} else {
			imgEmpty.setVisibility(View.GONE);
			viewDestination.setVisibility(View.GONE);
			hide();
		}
	}

	public void setEmptyViewVisibility(int visibility) {
		imgEmpty.setVisibility(visibility);
	}

	public void show() {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null) {
			// With no params yet, new AbsListView params are made, as a view placed in a list
			// needs; otherwise only the height changes to wrap content and the existing width is
			// kept.
			params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		} else {
			params.height = AbsListView.LayoutParams.WRAP_CONTENT;
		}
		setLayoutParams(params);
	}

	public void hide() {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null) {
			params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 1);
		} else {
			// Collapses to a height of one pixel instead of removing the view, so the header stays
			// in place and show can bring it back by resetting the height.
			params.height = 1;
		}
		setLayoutParams(params);
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(KEY_TYPE, type);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// A Bundle without the key yields 0, which is TYPE_GALLERY, so the header restores
		// collapsed.
		type = savedInstanceState.getInt(KEY_TYPE);
		switchHeader(type);
	}
}
