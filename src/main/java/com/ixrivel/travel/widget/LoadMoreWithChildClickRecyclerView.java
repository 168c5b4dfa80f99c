/*
 * Detects a quick tap anywhere in the list and calls performClick on the child under the finger.
 * It does this alongside the normal touch dispatch, which it never consumes. A touch counts as a
 * tap when up or cancel comes within the tap timeout of the down event and the finger has moved no
 * more than the touch slop. Multi-pointer actions are not matched, because getAction is compared
 * unmasked.
 */
package com.ixrivel.travel.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class LoadMoreWithChildClickRecyclerView extends LoadMoreRecyclerView {
	private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
	/**
	 * A copy of the down event, because the framework may recycle the original after dispatch.
	 */
	private MotionEvent downEv;
	/**
	 * The slop is squared so the distance test avoids a square root. A slop of 8 gives 64.
	 */
	private int TOUCHSLOP_SQUARE;

	public LoadMoreWithChildClickRecyclerView(Context context) {
		super(context);
		init();
	}

	public LoadMoreWithChildClickRecyclerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadMoreWithChildClickRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		int TOUCHSLOP = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		TOUCHSLOP_SQUARE = TOUCHSLOP * TOUCHSLOP;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downEv = MotionEvent.obtain(ev);
			break;
		case MotionEvent.ACTION_CANCEL:
		// Cancel counts the same as up, so an intercepted gesture can still produce a click.
		case MotionEvent.ACTION_UP:
			if (downEv != null) {
				if (ev.getEventTime() - downEv.getEventTime() < TAP_TIMEOUT) {//Click
					float x = downEv.getRawX() - ev.getRawX();
					float y = downEv.getRawY() - ev.getRawY();
					if (x * x + y * y <= TOUCHSLOP_SQUARE) {
						// The children's visible rects are global, so the point is moved by this view's
						// global offset rather than taken from the screen.
						Point offset = new Point();
						getGlobalVisibleRect(new Rect(), offset);
						// ev's coordinates are relative to this view, so adding the view's global
						// offset puts them in the same space as the children's global rects.
						View view = getChild((int) ev.getX() + offset.x, (int) ev.getY() + offset.y);
						if (view != null) {
							// The click fires before super dispatches the event, and children
							// still get the event as usual.
							view.performClick();
						}
					}
				}
				downEv = null;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private View getChild(int x, int y) {
		int count = getChildCount();
		final Rect r = new Rect();
		View childAt;
		for (int i = 0; i < count; i++) {
			childAt = getChildAt(i);
			// Children are checked in index order, and the first visible rect that contains the
			// point wins.
			if (childAt.getGlobalVisibleRect(r) && r.contains(x, y)) {
				return childAt;
			}
		}
		return null;
	}
}
