/*
 * Vertical header with an auto-scrolling image pager above a centred title. update() fills the
 * pager adapter with GalleryView pages under a lock on the adapter; for more than one item it adds
 * a copy of the last item at the front and of the first at the end. Pages copy imgWidth and
 * imgHeight when created, so setImageSize must come before update() to take effect.
 * dispatchTouchEvent works with the nearest SwipeRefreshLayout ancestor: it switches it off at
 * each touch-down and back on when the gesture turns vertical or ends.
 */
package com.ixrivel.travel.index;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.widget.AutoScrollViewPager;

import elmevan.widget.HSZTextView;

public class DiscoverHeaderView extends LinearLayout {
	
	public DiscoverHeaderView(Context context) {
		super(context);
		init(context);
	}
	
	public DiscoverHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public DiscoverHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private AutoScrollViewPager viewPager;
	
	private void init(Context context) {
		setOrientation(VERTICAL);
		viewPager = new AutoScrollViewPager(context);
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
		addView(viewPager, -1, -2);
		
		Resources res = getResources();
		int txtSize = res.getDimensionPixelSize(R.dimen.account_text_medium);
		int colorTxt = res.getColor(R.color.text_black);
		int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
		
		TextView txtTitle = new HSZTextView(context);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
		txtTitle.setGravity(Gravity.CENTER);
		txtTitle.setTextColor(colorTxt);
		txtTitle.setText(R.string.index_discover_title);
		txtTitle.setPadding(paddingSuper, paddingSuper, paddingSuper, paddingSuper);
		addView(txtTitle, -1, -2);
	}
	
	private int imgWidth;
	private int imgHeight;
	
	public void setImageSize(int width, int height) {
		imgWidth = width;
		imgHeight = height;
		// Only pages built by later update() calls pick up these stored sizes.
		viewPager.setImgSize(width, height);
	}
	
	public void setGalleryOnTouchListener(View.OnTouchListener onTouchListener) {
		viewPager.setOnTouchListener(onTouchListener);
	}
	
	public void stopAutoPlay() {
		viewPager.stopAutoPlay();
	}
	
	public void update(GalleryItem[] data, boolean isClear) {
		Context context = getContext();
		// Null or empty data returns early, leaving existing pages and the indicator unchanged.
		if (context == null || data == null || data.length == 0) {
			return;
		}
		// The indicator gets the real item count, not the padded page count.
		viewPager.updateIndicator(data.length);
		synchronized (viewPager.adapter) {
			if (isClear) {
				// Without isClear, new pages are appended after the existing ones.
				viewPager.adapter.views.clear();
			}
			try {
				int length = data.length;
				// A single item gets one page with no padding copies.
				if (length == 1) {
					GalleryView itemView = new GalleryView(context);
					itemView.updateImageSize(imgWidth, imgHeight);
					itemView.update(data[0], 0);
					viewPager.adapter.views.add(itemView);
				}
				else {
					// 首尾各多放一页，用于循环滚动
					for (int i = 0; i <= length + 1; i++) {
						GalleryView itemView = new GalleryView(context);
						itemView.updateImageSize(imgWidth, imgHeight);
						// Example with 3 items: i runs 0..4, giving 5 pages that show items 2, 0,
						// 1, 2, 0.
						if (i == 0) {
							itemView.update(data[length - 1], length - 1);
						}
						else if (i == length + 1) {
							itemView.update(data[0], 0);
						}
						else {
							itemView.update(data[i - 1], i - 1);
						}
						viewPager.adapter.views.add(itemView);
					}
				}
				viewPager.adapter.notifyDataSetChanged();
			}
			catch (Exception e) {
				// Any exception is printed and swallowed; pages added before it remain, but
				// notifyDataSetChanged is skipped.
				e.printStackTrace();
			}
		}
	}
	
	private GestureDetector	mGesture	= null;
	
	int						currentX;
	int						currentY;
	int						startX;
	int						startY;
	long					currentTime;
	long					startTime;
	boolean					onTouchStart;
	/**
	 * The touch slop is in pixels and the jump-tap timeout in milliseconds; both come from
	 * ViewConfiguration when the view is constructed.
	 */
	int						TOUCHSLOP	= ViewConfiguration.get(getContext()).getScaledTouchSlop();
	long					TOUCHTIME	= ViewConfiguration.get(getContext()).getJumpTapTimeout();
	
	private SwipeRefreshLayout	mSRF;
	/**
	 * Walks up the parents until it finds a SwipeRefreshLayout or reaches null. A found layout is
	 * cached, but a missing one is searched for again on every call.
	 */
	private SwipeRefreshLayout	getSRF() {
									if (mSRF != null)
										return mSRF;
									ViewParent p = getParent();
									while ( ! (p instanceof SwipeRefreshLayout) && p != null ) p = p.getParent();
									if (p instanceof SwipeRefreshLayout)
										mSRF = (SwipeRefreshLayout) p;
									return mSRF;
								}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {//解决横向滑动图片的时候会触发下拉更新的问题
		switch (ev.getAction()) {
			// Pull-to-refresh is disabled at the start of every touch and parents may not
			// intercept until a vertical move is seen, so a horizontal swipe cannot trigger it.
			case MotionEvent.ACTION_DOWN:
				SwipeRefreshLayout srl = getSRF();
				if (srl != null) {
					srl.setEnabled(false);
				}
				getParent().requestDisallowInterceptTouchEvent(true);
				startX = (int) ev.getX();
				startY = (int) ev.getY();
				startTime = System.currentTimeMillis();
				onTouchStart = true;
				break;

			case MotionEvent.ACTION_MOVE:
				currentTime = System.currentTimeMillis();
				// The vertical test runs only within TOUCHTIME of the down event and only until it
				// first succeeds. After that, refresh stays in its current state until up or
				// cancel.
				if (currentTime - startTime <= TOUCHTIME && onTouchStart) {
					currentX = (int) ev.getX();
					currentY = (int) ev.getY();
					int gapX = Math.abs(currentX - startX);
					int gapY = Math.abs(currentY - startY);
					// Refresh is re-enabled only when the vertical offset exceeds the touch slop and
					// the move is more vertical than horizontal.
					if (gapY > TOUCHSLOP && (gapY - gapX > 0 ? true : false)) {
						SwipeRefreshLayout srl2 = getSRF();
						if (srl2 != null) {
							srl2.setEnabled(true);
						}
						getParent().requestDisallowInterceptTouchEvent(false);
						onTouchStart = false;
					}
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Up or cancel always re-enables refresh, so it cannot stay disabled after a
				// horizontal swipe.
				if (getSRF() != null) {
					getSRF().setEnabled(true);
				}
				break;
		}
		// The event is always passed on, so the pager and its children still receive every touch.
		return super.dispatchTouchEvent(ev);
	}
	
}
