/*
 * Shows a horizontally swipeable strip of images with a dot indicator pinned to its bottom edge.
 * The pager and indicator are built once and kept hidden until update receives a non-empty list.
 * The data is then copied into the inner adapter, which builds one ImageView per page and loads
 * its picture through the shared image loader. Setters for the click listener, image options and
 * size only take effect on pages or layouts created after they are called, so they belong before
 * update.
 */
package com.ixrivel.tehui.mall.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import java.util.ArrayList;
import java.util.List;

import widget.viewpager.CirclePageIndicator;

public class WheelImageView<T extends WheelImageData> extends FrameLayout {

	/**
	 * Owns the list of slides; update replaces its contents and then notifies it.
	 */
	protected final AdapterImpl adapter = new AdapterImpl();

	protected CirclePageIndicator indicator;

	protected ViewPager viewPager;

	protected OnClickListener listener;

	protected com.nostra13.universalimageloader.core.DisplayImageOptions coverOption = App.IMAGE_LOADER_COVER_HORIZONTAL_OPTIONS;
	protected int galleryTime = 2000;

	public WheelImageView(Context context) {
		super(context);

		init(context);
	}

	public WheelImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	private void init(Context context) {

		final Resources res = getResources();

		final int padding = res.getDimensionPixelSize(R.dimen.padding_large);
		// Height is two thirds of the screen width, e.g. 1080 px wide gives 720 px, so the strip
		// keeps a 3:2 shape whatever the device.
		final int galleryHeight = getResources().getDisplayMetrics().widthPixels * 2 / 3;

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, galleryHeight);
		this.viewPager = new ViewPager(context);
		// Stays hidden until update gets at least one item, so an empty strip takes no space.
		this.viewPager.setVisibility(View.GONE);
		this.viewPager.setAdapter(adapter);
		addView(this.viewPager, params);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		this.indicator = new CirclePageIndicator(context);
		this.indicator.setViewPager(viewPager);
		this.indicator.setFillColor(res.getColor(R.color.background));
		this.indicator.setStrokeColor(res.getColor(R.color.divider));
		this.indicator.setPadding(0, padding, 0, padding);
		this.indicator.setVisibility(View.GONE);
		addView(indicator, params);
	}

	@SuppressWarnings("unchecked")
	public void update(List<T> data) {

		// A null or empty list is ignored, leaving the current slides and visibility unchanged
		// rather than clearing them.
		if (data != null && !data.isEmpty()) {

			synchronized (adapter) {

				this.viewPager.setVisibility(View.VISIBLE);

				this.adapter.data.clear();
				this.adapter.data.addAll(data);

				this.adapter.notifyDataSetChanged();

				// Dots are shown only when there is more than one slide, since a single dot gives
				// no paging information.
				if (adapter.data.size() > 1) {
					this.indicator.setVisibility(View.VISIBLE);

				} else {
					this.indicator.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Replaces the pager's layout params outright, dropping the computed two-thirds height.
	 */
	public void setViewPagerSize(int width, int height) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		this.viewPager.setLayoutParams(params);
	}

	public void setIndicatorColor(int indicatorColor, int indicatorBackgroundColor) {
		this.indicator.setFillColor(indicatorColor);
		this.indicator.setStrokeColor(indicatorBackgroundColor);
	}

	public void setItemClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	public void setDisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions option) {
		this.coverOption = option;
	}

	public void setGalleryTime(int time) {
		this.galleryTime = time;
	}

	private class AdapterImpl extends PagerAdapter implements OnTouchListener {

		/**
		 * Filled only by update; instantiateItem reads it by page position.
		 */
		private final ArrayList<T> data = new ArrayList<T>();

		@Override
		public int getCount() {
			return this.data.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final T itemData = this.data.get(position);
			ImageView item = new ImageView(container.getContext());
			// Storing the item on the view lets the shared click listener find which slide was
			// tapped via getTag.
			item.setTag(itemData);
			item.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(itemData.getImageUrl(), item, coverOption);
			// The listener is read when the page is built, so a listener set later reaches only
			// pages created afterwards.
			item.setOnClickListener(listener);
			container.addView(item);
			return item;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager discard and rebuild every page on each
			// notifyDataSetChanged, so replaced data is always redrawn.
			return POSITION_NONE;
		}


		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			NBSEventTrace.onTouchEvent(v, event);
			event.getAction();
			return false;
		}

	}
}
