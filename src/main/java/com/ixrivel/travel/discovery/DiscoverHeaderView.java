/*
 * A vertical header whose only child is an auto-scrolling pager of gallery cards, plus touch
 * handling so horizontal swipes reach that pager instead of an enclosing refresh layout.
 * setImageSize stores the card image size and sizes the pager, and update builds one card per
 * item, wrapping the ends for endless paging. On touch down the view disables the nearest
 * SwipeRefreshLayout ancestor and stops parents from intercepting. Both are restored once an
 * early, mainly vertical drag is seen. The refresh layout is also re-enabled on up or cancel.
 */
package com.ixrivel.travel.discovery;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.ixrivel.travel.R;
import com.ixrivel.travel.widget.AutoScrollViewPager;
import com.ixrivel.travel.index.GalleryItem;

public class DiscoverHeaderView extends LinearLayout {
	
	private AutoScrollViewPager viewPager;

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
	
	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		viewPager = new AutoScrollViewPager(context);
		viewPager.setIndicatorColor(R.drawable.round_indicator_light_default, 
				R.drawable.round_indicator_selected);
		addView(viewPager, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Both are zero until setImageSize runs, and update passes them to every new card, so the size
	 * should be set before data arrives.
	 */
	private int imgWidth, imgHeight;
	
	public void setImageSize(int width, int height) {
		imgWidth = width;
		imgHeight = height;
		Context context = getContext();
		if(context != null) {
			int titleHeight = GalleryCardView.getTitleHeight(getContext());
			int indicatorHeight = AutoScrollViewPager.getIndicatorHeight(getContext());
			// The pager needs room for the image plus the card title and the indicator row; for
			// example 300 + 40 + 20 gives a pager height of 360.
			viewPager.setImgSize(width, height + titleHeight + indicatorHeight);
		}
	}
		
	/**
	 * Null, empty or context-less calls are ignored. A single item yields one page with no copies.
	 * Three items A, B, C yield five pages C, A, B, C, A.
	 */
	public void update(GalleryItem[] data) {
		Context context = getContext();
		if(context != null && data != null && data.length != 0) {						
			synchronized(viewPager.adapter) {
				List<GalleryCardView> pages = new ArrayList<GalleryCardView>();
				int length = data.length;
				try {
					if(length == 1) {
						GalleryCardView jg = new GalleryCardView(context);
						jg.updateImageSize(imgWidth, imgHeight);
						jg.update(data[0], 0);
						pages.add(jg);
					} else {
						// Extra pages at both ends wrap around for endless scrolling
						for (int i = 0; i <= length + 1; i++) {
							GalleryCardView jg = new GalleryCardView(context);
							jg.updateImageSize(imgWidth, imgHeight);
							if(i == 0) {
								jg.update(data[length - 1], length - 1);
							} else if(i == length + 1) {
								jg.update(data[0], 0);										
							} else {
								jg.update(data[i - 1], i - 1);										
							}
							pages.add(jg);
						}
					}					
					// Old pages are replaced only after every new card is built, so an exception
					// while building leaves the previous pages in place.
					viewPager.adapter.views.clear();
					viewPager.adapter.views.addAll(pages);
					viewPager.adapter.notifyDataSetChanged();
					// The indicator counts real items, not the padded page count.
					viewPager.updateIndicator(data.length);
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}				
		}
	}
	
	/**
	 * Touch slop is in pixels, and the jump-tap timeout in milliseconds bounds how long after
	 * touch down a vertical drag can still be handed back.
	 */
	int TOUCHSLOP = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	long TOUCHTIME = ViewConfiguration.getJumpTapTimeout();;
	
	int startX;
	int startY;
	int currentX;
	int currentY;
	
	long startTime;
	long currentTime;
	
	boolean onTouchStart;
	
	private SwipeRefreshLayout mSRF;
	
	/**
	 * Walks up the parent chain and caches the first SwipeRefreshLayout found; if there is none,
	 * it returns null and searches again on the next call.
	 */
	private SwipeRefreshLayout getSRF() {
		if (mSRF !=null) return mSRF;
		ViewParent parent = getParent();
		while (!(parent instanceof SwipeRefreshLayout) && parent!=null){
			parent = parent.getParent();
		}
		if (parent instanceof SwipeRefreshLayout){
			mSRF = (SwipeRefreshLayout)parent;
		}
		return mSRF;
	}
	
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			SwipeRefreshLayout srf = getSRF();
			if (srf!=null){
				srf.setEnabled(false);
			}
			// Blocks parents from stealing the gesture so a horizontal swipe reaches the pager.
			getParent().requestDisallowInterceptTouchEvent(true);
			startX = (int) ev.getX();
			startY = (int) ev.getY();
			startTime = System.currentTimeMillis();
			onTouchStart = true;
			break;
		case MotionEvent.ACTION_MOVE:			
			currentTime = System.currentTimeMillis();
			// Checked only inside the time window and only once per gesture, since onTouchStart is
			// cleared after the hand-back.
			if (currentTime - startTime <= TOUCHTIME && onTouchStart) {
				currentX = (int) ev.getX();
				currentY = (int) ev.getY();
				int gapX = Math.abs(currentX - startX);
				int gapY = Math.abs(currentY - startY);
				// A mainly vertical drag is handed back to the parent
				if (gapY > TOUCHSLOP) {
					// For example, with a slop of 24, a drag of gapX 5 and gapY 30 goes back to
					// the parent, while gapX 40 and gapY 30 stays with the pager.
					if (gapY - gapX > 0) {
						getParent().requestDisallowInterceptTouchEvent(false);
						srf = getSRF();
						if (srf!=null){
							srf.setEnabled(true);
						}
						onTouchStart = false;
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			srf = getSRF();
			if (srf!=null){
				srf.setEnabled(true);
			}
			break;
		default:
			break;
		}
		// The event is always passed on, so the pager gets every event whatever the outcome above.
		return super.dispatchTouchEvent(ev);
	}

}
