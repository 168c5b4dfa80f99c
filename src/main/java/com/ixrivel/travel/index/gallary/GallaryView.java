/*
 * Shows a horizontal pager of cover images with a dot indicator pinned to its bottom edge, both
 * sized from the screen width. init builds both children once, and update then swaps in a new
 * adapter that holds an IndexGroup whose items are IndexGallaryItem objects. The adapter creates
 * one ImageView per page, tags it with its item and loads the cover through the shared
 * ImageLoader. Tapping a page reads that tag back, opens a web page with share data built from the
 * item and submits a statistics record.
 */
package com.ixrivel.travel.index.gallary;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.WebBrowserActivity;
import com.ixrivel.travel.index.IndexGroup;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.platform.ShareData;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.LoopViewPager;

import widget.viewpager.CirclePageIndicator;

public class GallaryView extends FrameLayout {
	
	/**
	 * 当前图片所占的宽度
	 */
	public int itemWidth;
	/**
	 * 当前图片所占的高度
	 */
	public int itemHeight;

	private DisplayImageOptions options;
	private LoopViewPager pager;
	private CirclePageIndicator indicatorPager;

	private AdapterImpl adapterPager;

	public GallaryView(Context context) {
		super(context);
		init(context);
	}

	public GallaryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GallaryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.options = App.IMAGE_LOADER_COVER_HORIZONTAL_OPTIONS;
		Resources resource = context.getResources();
		final int width = resource.getDisplayMetrics().widthPixels;
		int padding = resource.getDimensionPixelSize(R.dimen.padding_large);
		int indicatorRadius = resource.getDimensionPixelSize(R.dimen.radius_micro);

		// 当前图片的宽高
		this.itemWidth = width;
		// Pages keep a 2:1 ratio, so a 1080 px wide screen gives 540 px tall pages, and
		// instantiateItem reuses these sizes for every image.
		this.itemHeight = itemWidth / 2;
		pager = new LoopViewPager(context);
		addView(pager, itemWidth, itemHeight);
		// The indicator strip spans the full width and is three dot radii tall, so a 4 px radius
		// gives a 12 px strip, lifted off the bottom by the large padding.
		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(itemWidth, indicatorRadius * 3,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		params.bottomMargin = padding;
		indicatorPager = new CirclePageIndicator(context);
		indicatorPager.setPadding(0, 2, 0, 2);
		indicatorPager.setRadius(indicatorRadius);
		indicatorPager.setCentered(true);
		addView(indicatorPager, params);
	}

	public void update(IndexGroup dataGallaryGroup) {
		// Each call builds a fresh adapter instead of changing the old one, and the group is set
		// before the adapter reaches the pager, so the first getCount already reports the new item
		// count.
		adapterPager = new AdapterImpl();
		adapterPager.dataGallaryGroup = dataGallaryGroup;
		pager.setAdapter(adapterPager);
		// Binding comes after setAdapter, so the indicator is attached to a pager that already
		// holds the new adapter.
		indicatorPager.setViewPager(pager);
		adapterPager.notifyDataSetChanged();
	}

	private class AdapterImpl extends PagerAdapter {
		private IndexGroup dataGallaryGroup;
		private final View.OnClickListener onPageClickListener = new SyncOnClickListener() {

			@Override
			public void handleEvent(View v) {
	            // The tag is set in instantiateItem. A page without an item, or a view with no
	            // context, does nothing.
	            IndexGallaryItem itemData = (IndexGallaryItem) v.getTag();
	            Context context = GallaryView.this.getContext();
				if (itemData != null && context != null) {
		            ShareData share = new ShareData();
		            share.url = itemData.url;
		            share.imageUrl = itemData.coverUrl;
		            share.title = itemData.title;
		            share.content = itemData.content;
		            WebBrowserActivity.start(context, context.getString(R.string.recommend), itemData.url, false, share, "indexactivity", null);
		            // <统计功能>
		            StatisticsBuilder builder = StatisticsBuilder.getIntstance().homeRecommendation(
		            		context.getApplicationContext(), "activity", String.valueOf(itemData.id), itemData.index);
		            StatisticsBackstageExecutor.submitBackstageTask(builder);
				}

			}
		};

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // position indexes straight into the group's items, and every element is cast to
            // IndexGallaryItem, so the group must hold only that type.
            IndexGallaryItem itemData = (IndexGallaryItem) dataGallaryGroup.items.get(position);
            ImageView img = new ImageView(container.getContext());
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setTag(itemData);
            img.setOnClickListener(onPageClickListener);
            container.addView(img, itemWidth, itemHeight);
            ImageLoader.getInstance().displayImage(itemData.coverUrl, img, options);
            return img;
        }

        @Override
        public int getCount() {
            return dataGallaryGroup == null? 0 : dataGallaryGroup.items.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are keyed by the ImageView itself, because instantiateItem returns the same
            // view it added to the container.
            return arg0 == arg1;
        }
    }
}
