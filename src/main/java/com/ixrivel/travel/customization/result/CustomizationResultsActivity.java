/*
 * Shows customization results as swipeable cards with a row of page dots, or an empty image, or an
 * animation view fed with min and max values. Results arrive through the launching intent on first
 * creation and through saved state after recreation. onSaveInstanceState stores the list, page
 * index, title and the animation view's visibility, and onCreate reads the same keys back.
 * AdapterImpl builds one ResultCardView per page and, as the page listener, moves the selected dot
 * and records the current index. The two start methods put in the intent the extras that onCreate
 * reads.
 */
package com.ixrivel.travel.customization.result;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.travel.R;
import com.ixrivel.travel.customization.CustomizationResultAnimationView;

import elmevan.system.BaseActivity;
import elmevan.widget.TitleBar;

import java.util.ArrayList;

public class CustomizationResultsActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Sentinel passed as both min and max by the three-argument start; when both equal it, the
	 * animation view stays hidden.
	 */
	private static final int NONE_STATE = -2;

	private DisplayImageOptions coverOptions;
	private DisplayImageOptions avatarOptions;
	
	private CustomizationResultAnimationView viewAnimation;
	private ImageView viewEmpty;
	private ViewPager pager;
	private LinearLayout containerIndicator;
	private View btnBack;
	
	private String title;
	private int current;
	
	private final ArrayList<CustomizationResult> dataSource = new ArrayList<CustomizationResult>();
	private final AdapterImpl adapter = new AdapterImpl();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customization_results);
		Resources r = getResources();
		
		// Avatars use a corner radius of half the avatar dimension; covers below use the big-card
		// radius.
		int shortBorder = r.getDimensionPixelSize(R.dimen.avatar_default) / 2;
		// The same rounded placeholder is shown for an empty URL, a failed load and while loading.
		RoundedBitmapDisplayer.RoundedDrawable shortDefault = new RoundedBitmapDisplayer.RoundedDrawable(NBSBitmapFactoryInstrumentation.decodeResource(r, R.drawable.default_square_small), shortBorder, 0);
		avatarOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).delayBeforeLoading(0)
				.displayer(new RoundedBitmapDisplayer(shortBorder))
				.showImageForEmptyUri(shortDefault).showImageOnFail(shortDefault).showImageOnLoading(shortDefault)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		int longBorder = r.getDimensionPixelSize(R.dimen.radius_big_card);
		RoundedBitmapDisplayer.RoundedDrawable longDefault = new RoundedBitmapDisplayer.RoundedDrawable(NBSBitmapFactoryInstrumentation.decodeResource(r, R.drawable.default_transparent), longBorder, 0);
		coverOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).delayBeforeLoading(0)
				.displayer(new RoundedBitmapDisplayer(longBorder))
				.showImageForEmptyUri(longDefault).showImageOnFail(longDefault).showImageOnLoading(longDefault)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		// All three content views start hidden; the branches below decide which one shows.
		viewAnimation = (CustomizationResultAnimationView)findViewById(R.id.animation);
		viewAnimation.setVisibility(View.GONE);
		TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
		btnBack = titleBar.getLeftImageView();
		btnBack.setOnClickListener(this);
		viewEmpty = (ImageView)findViewById(R.id.empty);
		viewEmpty.setVisibility(View.GONE);
		pager = (ViewPager)findViewById(R.id.pager);
		pager.setVisibility(View.GONE);
		containerIndicator = (LinearLayout)findViewById(R.id.indicator);
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			title = intent.getStringExtra("param1");
			titleBar.getTitleView().setText(title);
			int min = intent.getIntExtra("param2", 0);
			int max = intent.getIntExtra("param3", 0);
			ArrayList<CustomizationResult> data = intent.getParcelableArrayListExtra("data");
			if (data != null) {
				dataSource.addAll(data);
			}
			// A min of 0 always shows only the empty image, whatever data arrived. Otherwise two
			// equal NONE_STATE values show the pager, or the empty image if the list is empty; any
			// other pair, such as 3 and 5, shows the animation view updated with those values.
			if (min == 0) {
				viewEmpty.setVisibility(View.VISIBLE);
				pager.setVisibility(View.GONE);
				viewAnimation.setVisibility(View.GONE);
			} else {
				viewEmpty.setVisibility(View.GONE);
				pager.setVisibility(View.VISIBLE);
				if (min == max && min == NONE_STATE) {
					viewAnimation.setVisibility(View.GONE);
					if (dataSource.isEmpty()) {
						viewEmpty.setVisibility(View.VISIBLE);
						pager.setVisibility(View.GONE);
					}
				} else {
					viewAnimation.setVisibility(View.VISIBLE);
					viewAnimation.update(min, max);
				}
			}
		} else {
			// Recreation path: the list, title and page index come from the keys written by
			// onSaveInstanceState.
			ArrayList<CustomizationResult> data = savedInstanceState.getParcelableArrayList("data");
			dataSource.addAll(data);
			pager.setAdapter(adapter);
			
			title = savedInstanceState.getString("title");
			titleBar.getTitleView().setText(title);
			current = savedInstanceState.getInt("index");
			if (dataSource.isEmpty()) {
				viewEmpty.setVisibility(View.VISIBLE);
				pager.setVisibility(View.GONE);
				viewAnimation.setVisibility(View.GONE);
			} else {
				viewEmpty.setVisibility(View.GONE);
				pager.setVisibility(View.VISIBLE);
				viewAnimation.setVisibility(View.VISIBLE);
			}
			// In the saved bundle "param1" holds a View visibility constant, which overrides the
			// choice made just above. The animation's own state is restored only when it ends up
			// visible, matching the condition used when saving.
			int anim = savedInstanceState.getInt("param1");
			viewAnimation.setVisibility(anim);
			if (viewAnimation.getVisibility() == View.VISIBLE) {
				viewAnimation.onRestoreInstanceState(savedInstanceState);
				viewAnimation.restoreView();
			}
		}
		
		
		// Dots are built only when there are at least two results; the first starts selected and
		// each later one is offset by the large padding.
		containerIndicator.removeAllViews();
		int count = dataSource.size();
		if (count > 1) {
			int size = r.getDimensionPixelSize(R.dimen.circle_indicator_size_default);
			int margin = r.getDimensionPixelSize(R.dimen.padding_large);
			for (int i = 0; i < count; ++i) {
				View view = new View(this);
				LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(size, size);
				if (i > 0) {
					vlp.leftMargin = margin;
					view.setBackgroundResource(R.drawable.circle_indicator_default_size_unselect_bg);
				} else {
					view.setBackgroundResource(R.drawable.circle_indicator_default_size_select_bg);
				}
				containerIndicator.addView(view, vlp);
			}
		}
		// The adapter doubles as the page-change listener that updates the dots.
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(adapter);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList("data", dataSource);
		outState.putInt("index", current);
		outState.putString("title", title);
		outState.putInt("param1", viewAnimation.getVisibility());
		// Same visibility condition as the restore in onCreate, so the animation state is saved
		// exactly when it will be read back.
		if (viewAnimation.getVisibility() == View.VISIBLE) {
			viewAnimation.onSaveInstanceState(outState);
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		if (view == btnBack) {
			finish();
		}
	}
	
	private class AdapterImpl extends PagerAdapter implements ViewPager.OnPageChangeListener {
		
		/**
		 * Cover width-to-height ratio of 4:3, used to derive the cover height from its width.
		 */
		private final int COVER_WIDTH = 540;
		private final int COVER_HEIGHT = 405;
		
		private AdapterImpl() {
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getCount() {
			synchronized(dataSource) {
				return dataSource.size();
			}
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page object is the card view itself, which is why isViewFromObject compares the
			// two directly.
			container.removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			synchronized(dataSource) {
				CustomizationResultsActivity a = CustomizationResultsActivity.this;
				Resources r = a.getResources();
				CustomizationResult data = dataSource.get(position);
				int[] size = new int[2];
				int width = r.getDisplayMetrics().widthPixels;
				// The cover spans the screen minus the super padding on both sides. With a width
				// of 1080 px and a padding of 40 px, the width is 1000 and the height is 1000 *
				// 405 / 540 = 750.
				size[0] = width - r.getDimensionPixelSize(R.dimen.padding_super) * 2;
				size[1] = size[0] * COVER_HEIGHT / COVER_WIDTH;
				ResultCardView item = new ResultCardView(a);
				// Options are set before update because update passes them to the image loader.
				item.setDisplayImageOptions(coverOptions, avatarOptions);
				item.setImageSize(size);
				item.update(data);
				container.addView(item);
				return item;
			}
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageSelected(int position) {
			int count = containerIndicator.getChildCount();
			// current is recorded even when there are no dots, so the saved index follows the
			// pager with a single result.
			current = position;
			if (count == 0) return;
			for (int i = 0; i < count; ++i) {
				View view = containerIndicator.getChildAt(i);
				view.setBackgroundResource(i == position ? R.drawable.circle_indicator_default_size_select_bg : R.drawable.circle_indicator_default_size_unselect_bg);
			}
		}
	}
	
	/**
	 * A null context is ignored. The extra keys here must match those read in onCreate.
	 */
	public static void start(Context context, String title, int min, int max, ArrayList<CustomizationResult> data) {
		if (context != null) {
			Intent intent = new Intent(context, CustomizationResultsActivity.class);
			intent.putExtra("param1", title);
			intent.putExtra("param2", min);
			intent.putExtra("param3", max);
			intent.putExtra("data", data);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Passes NONE_STATE as both bounds, which keeps the animation hidden.
	 */
	public static void start(Context context, String title, ArrayList<CustomizationResult> data) {
		start(context, title, NONE_STATE, NONE_STATE, data);
	}
}
