/*
 * Runs a ViewPager in an endless loop over count pages, with a row of dot indicators centered
 * along the bottom. The caller adds page views to adapter.views and then calls updateIndicator
 * with the number of real pages. When there are at least two pages, updateIndicator rebuilds the
 * dots and moves to position 1. It then schedules task on handler. task steps forward one page per
 * run while the pager is not being dragged. Scroll-state callbacks treat positions 0 and count+1
 * as edge pages and silently jump them to count and 1, and page selection lights the dot at
 * position minus one.
 */
package com.ixrivel.travel.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivel.travel.R;

import java.util.ArrayList;
import java.util.List;

public class AutoScrollViewPager extends FrameLayout implements ViewPager.OnPageChangeListener {

	/**
	 * The pager's page list lives here, so callers fill views before calling updateIndicator.
	 */
	public final AutoScrollViewPagerAdapter adapter = new AutoScrollViewPagerAdapter();
	
	private ViewPager viewPager;
	private LinearLayout containerIndicator;
	/**
	 * Number of real pages, not counting the edge pages at positions 0 and count+1.
	 */
	private int count;
	/**
	 * Position the next task run steps from. It is reset to 1 by showTime and to the settled
	 * position after every scroll.
	 */
	private int currentItem;
	private final List<ImageView> imgIndicators = new ArrayList<ImageView>();
	
	//发消息用
	private final Handler handler = new Handler();
	//定时任务
	private final Runnable task = new Runnable() {
		public void run() {
			if (isAutoPlaying) {
				// With count = 3 the steps go 1→2, 2→3, 3→4, and from 4 the result is 4 % 4 + 1 =
				// 1. Position 4 is the edge page, which the idle handler normally resets to 1
				// first.
				currentItem = currentItem % (count + 1) + 1;
				if (currentItem == 1) {
					// Reaching 1 this way jumps without animation and posts task at once, so the
					// next animated step follows immediately.
					viewPager.setCurrentItem(currentItem, false);
					handler.post(task);
				} else {
					viewPager.setCurrentItem(currentItem);
					// Every wait after the first is delayTime - firstDelayTime, 9000 - 6000 = 3000
					// ms.
					handler.postDelayed(task, delayTime - firstDelayTime);
				}
			} else {
				// While the user is dragging, the step is skipped and the task checks again after
				// the full delayTime.
				handler.postDelayed(task, delayTime);
			}
		}
	};
	
	//是否是自动轮播,用于任务区分
	private boolean isAutoPlaying;
	
	//轮播图第一次跳转时长
	private int firstDelayTime;
	//轮播间隔
	private int delayTime;
	//indicator size int pixel
	private int indicatorItemSize;
	//Indicator Item Resource ID
	private int indicatorItemRes;
	//IndicatorItemFill Resource ID
	private int indicatorItemFillRes;
	
	public AutoScrollViewPager(Context context) {
		super(context);
		init(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutParams paramsWW = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		Resources res = getResources();
		viewPager = new ViewPager(context);
		viewPager.setAdapter(adapter);
		addView(viewPager, paramsWW);
		
		LayoutParams paramsWW_Bottom = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsWW_Bottom.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		containerIndicator = new LinearLayout(context);
		addView(containerIndicator, paramsWW_Bottom);
		containerIndicator.removeAllViews();
		
		// Milliseconds before the first automatic step after startAutoPlay.
		firstDelayTime = 6000;
		delayTime = 9000;

		indicatorItemSize = res.getDimensionPixelSize(R.dimen.radius_small);
		indicatorItemRes = R.drawable.round_indicator_default;
		indicatorItemFillRes = R.drawable.round_indicator_selected;
	}
	
	/**
	 * Dot size plus the bottom margin that updateIndicator gives each dot.
	 */
	public static int getIndicatorHeight(Context context) {
		Resources res = context.getResources();
		int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
		int indicatorItemSize = res.getDimensionPixelSize(R.dimen.radius_small);
		return indicatorItemSize + paddingLarge;
	}
	
	public void updateIndicator(int size) {
		Context context = getContext();
		if (context == null){
			return;
		}
		Resources res = getResources();
		int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
		// count is set before the check below, so a single page still leaves count at 1. Then
		// onAttachedToWindow and onPageSelected do nothing.
		count = size;
		containerIndicator.removeAllViews();
		imgIndicators.clear();

		// Removes any pending step, so repeated calls never queue more than one task.
		stopAutoPlay();
		// Zero or one page gets no dots and no auto play.
		if (count > 1) {
			for (int i = 0; i < count; i++) {
				ImageView imgDot = new ImageView(context);
				LinearLayout.LayoutParams paramsItem = new LinearLayout.LayoutParams(indicatorItemSize, indicatorItemSize);
				paramsItem.bottomMargin = paddingLarge;
				paramsItem.leftMargin = 5;
				paramsItem.rightMargin = 5;
				imgDot.setImageResource(indicatorItemRes);
				containerIndicator.addView(imgDot, paramsItem);
				imgIndicators.add(imgDot);
			}
			// The first real page starts selected, matching position 1 set in showTime.
			imgIndicators.get(0).setImageResource(indicatorItemFillRes);
			showTime();
		}
	}

	private void showTime() {
		viewPager.setFocusable(true);
		// Position 1 is the first real page, because position 0 is the edge page.
		viewPager.setCurrentItem(1);
		currentItem = 1;
		viewPager.addOnPageChangeListener(this);
		startAutoPlay();
	}

	/**
	 * Does not remove a pending task, so calling it twice without stopAutoPlay queues two steps
	 * and doubles the pace.
	 */
	public void startAutoPlay() {
		isAutoPlaying = true;
		handler.postDelayed(task, firstDelayTime);
	}

	public void stopAutoPlay() {
		handler.removeCallbacks(task);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the timer on reattach, because onDetachedFromWindow removed the pending task.
		if (count > 1) {
			stopAutoPlay();
			startAutoPlay();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoPlay();
		super.onDetachedFromWindow();
	}

	public class AutoScrollViewPagerAdapter extends PagerAdapter {
		
		/**
		 * Views are added to the pager as they are instantiated and removed when destroyed, so
		 * each view must belong to only one parent at a time.
		 */
		public final ArrayList<View> views = new ArrayList<View>();
		
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_DRAGGING:
			// A finger drag pauses stepping, and the next task run only reschedules itself.
			isAutoPlaying = false;
			break;
		case ViewPager.SCROLL_STATE_SETTLING:
			isAutoPlaying = true;
			break;
		case ViewPager.SCROLL_STATE_IDLE:
			// After settling, the edge pages jump without animation to the matching real page.
			// With count = 3, position 0 goes to 3 and position 4 goes to 1, and the loop looks
			// seamless.
			if (viewPager.getCurrentItem() == 0) {
				viewPager.setCurrentItem(count, false);
			} else if (viewPager.getCurrentItem() == count + 1) {
				viewPager.setCurrentItem(1, false);
			}
			currentItem = viewPager.getCurrentItem();
			isAutoPlaying = true;
			break;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int position) {
		NBSEventTraceEngine.onPageSelectedEnter(position, this);
		// Position p lights dot p - 1. Edge positions 0 and count+1 map to -1 and count, so every
		// dot goes dark until the jump to the real page.
		if (imgIndicators != null&&imgIndicators.size()!=0&&count>1) {
			for (int i = 0; i < imgIndicators.size(); i++) {
				if(i==position-1)
					imgIndicators.get(i).setImageResource(indicatorItemFillRes);
				else
					imgIndicators.get(i).setImageResource(indicatorItemRes);
			}
		}
		NBSEventTraceEngine.onPageSelectedExit();
	}

	/**
	 * Only dots built by a later updateIndicator call use the new resources.
	 */
	public void setIndicatorColor(int itemBgRes, int itemFillRes) {
		this.indicatorItemRes = itemBgRes;
		this.indicatorItemFillRes = itemFillRes;
	}

	public void setIndicatorSize(int indicatorSize) {
		this.indicatorItemSize = indicatorSize;
	}

	/**
	 * The pager's layout params already exist from addView in init, so they are changed in place
	 * and reapplied.
	 */
	public void setImgSize(int width, int heigth) {
		ViewGroup.LayoutParams lps = viewPager.getLayoutParams();
		lps.width = width;
		lps.height = heigth;

		viewPager.setLayoutParams(lps);
	}
}
