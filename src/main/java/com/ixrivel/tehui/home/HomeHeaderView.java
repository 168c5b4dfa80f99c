/*
 * Serves as a list header that shows either the destination card, the empty image, or nothing. The
 * chosen type is kept in a field and round-trips through a Bundle. The hidden state shrinks the
 * header to 1 px tall instead of removing it.
 */
package com.ixrivel.tehui.home;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixrivel.tehui.list.DestinationDetail;
import com.ixrivel.travel.R;

public class HomeHeaderView extends RelativeLayout {

	public static final int TYPE_GALLERY = 0;
	public static final int TYPE_DESTINATION = 1;
	public static final int TYPE_EMPTY = 2;
	/**
	 * Only TYPE_DESTINATION and TYPE_EMPTY show anything in switchHeader; TYPE_GALLERY and
	 * TYPE_HIDE both fall into the hiding branch.
	 */
	public static final int TYPE_HIDE = -1;

	private ImageView imgEmpty;
	private HomeDestinationView viewDestination;

	private int type;

	private final String KEY_TYPE = "type";

	public HomeHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tehui_home_list_view_header, this, true);
		imgEmpty = (ImageView) findViewById(R.id.empty);
		viewDestination = (HomeDestinationView) findViewById(R.id.destination);
	}

	public HomeHeaderView(Context context) {
		this(context, null, 0);
	}

	public HomeHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void updateDestination(final DestinationDetail dest, final boolean isHideInfo) {
		viewDestination.update(dest, isHideInfo);
	}

	public int getType() {
		return type;
	}

	/**
	 * Stores the type first so getType and onSaveInstanceState report it. Both children are hidden
	 * before the header collapses.
	 */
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
			// Without params yet, new ones are created as AbsListView.LayoutParams, the kind a
			// list's child views use.
			params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		setLayoutParams(params);
	}

	/**
	 * The header keeps its place but is only 1 px tall, with both children gone.
	 */
	public void hide() {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null) {
			params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		} else {
			params.height = 1;
		}
		setLayoutParams(params);
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(KEY_TYPE, type);
	}

	/**
	 * Bundle.getInt gives 0 when the key is missing, which is TYPE_GALLERY and so leaves the
	 * header hidden.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		type = savedInstanceState.getInt(KEY_TYPE);
		switchHeader(type);
	}
}
