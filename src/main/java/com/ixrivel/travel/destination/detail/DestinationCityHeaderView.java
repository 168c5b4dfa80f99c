/*
 * Header for a city destination page, filled from a DestinationData by update. init inflates the
 * layout, hides the guide and message areas, makes the four POI slots and four product slots
 * invisible, and wires them to click listeners. update then reveals as many slots as the data
 * fills, shows the guide texts with a smaller grey second line, collapses the product row when it
 * is empty, and starts a rotating tip ticker. Clicks read the stored data and each slot's tag to
 * open the matching screen and submit a statistics event. clear stops the ticker by bumping a
 * generation counter, so pending callbacks are ignored.
 */
package com.ixrivel.travel.destination.detail;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixrivel.travel.R;
import com.ixrivel.travel.poi.list.PoiListMainActivity;
import com.ixrivel.travel.rn.OrderActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.summary.ImpressWebActivity;
import com.ixrivel.travel.summary.SummaryWebActivity;

import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

import java.util.concurrent.TimeUnit;

public class DestinationCityHeaderView extends LinearLayout {
	
	/**
	 * Delay between tip changes: 2 seconds, i.e. 2000 ms.
	 */
	private final int MARQUEE_INTERVAL = (int)TimeUnit.SECONDS.toMillis(2);
	/**
	 * A single builder is reused; update clears its text and spans after each use, so the two
	 * guide texts do not run into each other.
	 */
	private final SpannableStringBuilder builder = new SpannableStringBuilder();
	/**
	 * The last data passed to update; the click listeners read it and do nothing while it is null.
	 */
	private DestinationData data;
	
	private View containerGuide;
	private View containerGuideLeft;
	private TextView txtLeft;
	private View containerGuideRight;
	private TextView txtRight;
	/**
	 * Four fixed slots whose ids come from the layout; entries beyond four are not shown.
	 */
	private CityTypeItemView[] poiViews;
	
	private CityTypeItemView[] productTypeView;
	private LinearLayout containerProductType;
	/**
	 * The height declared in the layout, captured once in init so update can restore it after
	 * collapsing the row to 1 pixel.
	 */
	private int productContainerHeight;
	
	private View containerMessage;
	private TextSwitcher switcherMessages;
	private View divider;

	public DestinationCityHeaderView(final Context context) {
		super(context);
		init(context);
	}

	public DestinationCityHeaderView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DestinationCityHeaderView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(final Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.destination_detail_city_header, this, true);
		
		containerGuide = findViewById(R.id.guide_container);
		ViewTools.setViewVisibility(containerGuide, View.GONE);
		containerGuideLeft = findViewById(R.id.left_container);
		containerGuideLeft.setOnClickListener(clickListener);
		txtLeft = (TextView)findViewById(R.id.left_content);
		containerGuideRight = findViewById(R.id.right_container);
		containerGuideRight.setOnClickListener(clickListener);
		txtRight = (TextView)findViewById(R.id.right_content);
		
		poiViews = new CityTypeItemView[4];
		poiViews[0] = (CityTypeItemView)findViewById(R.id.first);
		poiViews[1] = (CityTypeItemView)findViewById(R.id.second);
		poiViews[2] = (CityTypeItemView)findViewById(R.id.third);
		poiViews[3] = (CityTypeItemView)findViewById(R.id.fourth);
		for (int i = 0; i < 4; i++) {
			// Slots start INVISIBLE rather than GONE, so they keep their space in the row even
			// when fewer than four are filled.
			ViewTools.setViewVisibility(poiViews[i], View.INVISIBLE);
			poiViews[i].setOnClickListener(clickListener);
		}
		
		containerProductType = (LinearLayout)findViewById(R.id.container_product);
		// This must be read before any update, since update overwrites the height.
		productContainerHeight = containerProductType.getLayoutParams().height;
		productTypeView = new CityTypeItemView[4];
		productTypeView[0] = (CityTypeItemView)findViewById(R.id.tag1);
		productTypeView[1] = (CityTypeItemView)findViewById(R.id.tag2);
		productTypeView[2] = (CityTypeItemView)findViewById(R.id.tag3);
		productTypeView[3] = (CityTypeItemView)findViewById(R.id.tag4);
		for (int i = 0; i < 4; i++) {
			ViewTools.setViewVisibility(productTypeView[i], View.INVISIBLE);
			productTypeView[i].setOnClickListener(onProductClickListener);
		}
		
		containerMessage = findViewById(R.id.message);
		ViewTools.setViewVisibility(containerMessage, View.GONE);
		switcherMessages = (TextSwitcher)findViewById(R.id.switcher);
		// The factory builds each child view of the switcher with the same style and the tip click
		// listener, so whichever child is showing responds to taps.
		switcherMessages.setFactory(new ViewSwitcher.ViewFactory() {
			
			@Override
			public View makeView() {
				Context context = getContext();
				if (context == null) {
					return null;
				}
				
				Resources resources = getResources();
				TextView txt = new HSZTextView(context);
				txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.text_pretty));
				txt.setTextColor(resources.getColor(R.color.text_black));
				txt.setGravity(Gravity.START);
				txt.setSingleLine();
				txt.setEllipsize(TextUtils.TruncateAt.END);
				txt.setOnClickListener(onTipClickListener);
				return txt;
			}
		});
		divider = findViewById(R.id.divider);
	}
	
	/**
	 * Position of the tip on screen; it grows without bound and is taken modulo the tip count when
	 * read.
	 */
	int indexTip;
	boolean isMarqueeRunning;
	/**
	 * clear increments this, so delayed callbacks that captured an older value do nothing.
	 */
	private int marqueeGeneration;
	
	public void update(final DestinationData data) {
		if (data == null) {
			return;
		}
		this.data = data;
		
		// With neither guide entry, the guide row and its divider are removed; with only one, the
		// missing side becomes INVISIBLE so the other keeps its half of the row.
		if (data.general == null && data.visa == null) {
			ViewTools.setViewVisibility(findViewById(R.id.divider1), View.GONE);
			ViewTools.setViewVisibility(containerGuide, View.GONE);
		} else {
			ViewTools.setViewVisibility(containerGuide, View.VISIBLE);
			Resources resources = getResources();
			final int txtSizeSmall = resources.getDimensionPixelSize(R.dimen.account_text_small);
			final int txtColorGrey = resources.getColor(R.color.text_grey_dark);
			if (data.general != null) {
				ViewTools.setViewVisibility(containerGuideLeft, View.VISIBLE);
				builder.append(data.general.title).append("\n").append(data.general.content);
				AbsoluteSizeSpan span = new AbsoluteSizeSpan(txtSizeSmall) {
					
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(txtColorGrey);
					}
				};
				// The span starts at the end of the title and so covers the newline and the
				// content: e.g. title "Guide" (5 chars) and content "Read more" give a 15-char
				// text with the span over 5..15, drawing the second line smaller and grey.
				int start = data.general.title.length();
				builder.setSpan(span, start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				
				txtLeft.setText(builder);
				// Clearing both the text and the spans resets the shared builder for the visa
				// entry and for the next update.
				builder.clear();
				builder.clearSpans();
			} else {
				ViewTools.setViewVisibility(containerGuideLeft, View.INVISIBLE);
			}
			
			if (data.visa != null) {
				ViewTools.setViewVisibility(containerGuideRight, View.VISIBLE);
				builder.append(data.visa.title).append("\n").append(data.visa.content);
				AbsoluteSizeSpan span = new AbsoluteSizeSpan(txtSizeSmall) {
					
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(txtColorGrey);
					}
				};
				int start = data.visa.title.length();
				builder.setSpan(span, start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				
				txtRight.setText(builder);
				builder.clear();
				builder.clearSpans();
			} else {
				ViewTools.setViewVisibility(containerGuideRight, View.INVISIBLE);
			}
		}
		
		int count = 0;
		MenuItemData menuItemData;
		// count is capped at the slot count: 6 entries fill all 4 slots, while 2 entries fill only
		// slots 0 and 1.
		if (data.poiTypes != null && data.poiTypes.length > 0) {
			if (data.poiTypes.length >= poiViews.length) {
				count = poiViews.length;
			} else {
				count = data.poiTypes.length;
			}
			
			for (int i = 0; i < count; i++) {
				ViewTools.setViewVisibility(poiViews[i], View.VISIBLE);
				menuItemData = data.poiTypes[i];
				// The tag carries the item to clickListener, which reads it back to tell which POI
				// slot was tapped.
				poiViews[i].setTag(menuItemData);
				poiViews[i].update(menuItemData);
			}
		}
		
		count = 0;
		if (data.productTypes != null && data.productTypes.length > 0) {
			RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams)containerProductType.getLayoutParams();
			// Restores the layout height in case an earlier update collapsed the row.
			containerParams.height = productContainerHeight;
			containerProductType.setLayoutParams(containerParams);
			if (data.productTypes.length >= productTypeView.length) {
				count = productTypeView.length;
			} else {
				count = data.productTypes.length;
			}
			
			for (int i = 0; i < count; i++) {
				ViewTools.setViewVisibility(productTypeView[i], View.VISIBLE);
				menuItemData = data.productTypes[i];
				productTypeView[i].setTag(menuItemData);
				productTypeView[i].update(menuItemData);
			}
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)containerProductType.getLayoutParams();
			// The row shrinks to 1 pixel instead of being removed, so it still exists as an
			// anchor, e.g. for the divider placed below it when there are no tips.
			params.height = 1;
			containerProductType.setLayoutParams(params);
		}
		
		indexTip = 0;
		if (data.tips != null && data.tips.size() > 0) {
			// The divider is anchored below the message row when tips exist and below the product
			// row otherwise; addRule replaces the earlier BELOW anchor.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)divider.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.message);
			divider.setLayoutParams(params);
			
			ViewTools.setViewVisibility(containerMessage, View.VISIBLE);
			MenuItemData tip =  data.tips.get(indexTip);
			// setCurrentText shows the first tip at once without the switch animation; later tips
			// go through setText in showNextMessage.
			switcherMessages.setCurrentText(tip.title);
			// startMarquee does nothing while a ticker is already running, so repeated updates do
			// not start a second chain; the running chain reads data.tips on each step and so
			// picks up the new list.
			startMarquee();
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)divider.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.container_product);
			divider.setLayoutParams(params);
			
			ViewTools.setViewVisibility(containerMessage, View.GONE);
		}
	}
	/**
	 * Resets the ticker; startMarquee is blocked until isMarqueeRunning is false again, so this
	 * must run before a new ticker can start.
	 */
	void clear(){
		indexTip = 0;
		isMarqueeRunning = false;
		marqueeGeneration++;
	}
	
	private void startMarquee() {
		if (!isMarqueeRunning) {
			isMarqueeRunning = true;
			showNextMessage();
		}
	}
	
	private void showNextMessage() {
		// Each scheduled step captures the generation, and it changes the text and reschedules
		// itself only while the ticker is running and the generation is still current.
		final int generation = marqueeGeneration;
		switcherMessages.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (isMarqueeRunning && generation == marqueeGeneration) {
					if (getContext() == null) {
						return;
					} else if (data.tips != null && data.tips.size() > 0) {
						// Pre-increment, then modulo: with 3 tips, indexTip goes 1, 2, 3 and shows
						// tips 1, 2, 0, then keeps cycling.
						MenuItemData tip =  data.tips.get(++indexTip % data.tips.size());
						switcherMessages.setText(tip.title);
						showNextMessage();
					}
				}
			}
		}, MARQUEE_INTERVAL);
	}
	
	private final OnClickListener clickListener = new SyncOnClickListener() {
		
		@Override
		public void handleEvent(View v) {
			Context context = getContext();
			if (context == null || data == null) {
				return;
			}
			MenuItemData menuItemData;
			
			// The guide sides are matched by identity and use data.general or data.visa; any other
			// view is a POI slot and is identified by its tag.
			if (v == containerGuideLeft) {
				menuItemData = data.general;
				if (menuItemData != null) {
					ImpressWebActivity.start(context, menuItemData.id, menuItemData.title, menuItemData.url, true);
					StatisticsBuilder builder = StatisticsBuilder.getIntstance().destination(context.getApplicationContext(), 
							"overview", false, data.countryId, data.cityId);
					StatisticsBackstageExecutor.submitBackstageTask(builder);
				}
			} else if (v == containerGuideRight) {
				menuItemData = data.visa;
				if (menuItemData != null) {
					SummaryWebActivity.start(context, menuItemData.id, menuItemData.title, menuItemData.url, false);
					StatisticsBuilder builder = StatisticsBuilder.getIntstance().destination(context.getApplicationContext(), 
							"strategy", false, data.countryId, data.cityId);
					StatisticsBackstageExecutor.submitBackstageTask(builder);
				}
			} else {
				menuItemData = (MenuItemData)v.getTag();
				if (menuItemData != null) {
					// Opens the POI list for this city filtered by the tapped item's id, and logs
					// the statistics event under the item's own type.
					PoiListMainActivity.start(context, "interestList", data.cityId, menuItemData.id, false, null, 0);
					StatisticsBuilder builder = StatisticsBuilder.getIntstance().destination(context.getApplicationContext(), 
							menuItemData.type, false, data.countryId, data.cityId);
					StatisticsBackstageExecutor.submitBackstageTask(builder);
				}
			}
		}
	};
	
	private final OnClickListener onTipClickListener = new SyncOnClickListener() {
		
		@Override
		public void handleEvent(View v) {
			if (data == null) {
				return;
			}
			// Uses the same modulo as the ticker, so the tip tapped is the one on screen: e.g.
			// indexTip 4 with 3 tips selects tip 1.
			MenuItemData tip =  data.tips.get(indexTip % data.tips.size());
			if (tip != null) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("data", tip);
				// The tip is passed as a Parcelable under "data" in an event dispatched through
				// the application rather than opened here; statistics are sent only when a context
				// exists.
				DestinationEvent destinationEvent = new DestinationEvent(5, 1, bundle);
				BaseApplication.dispatchEvent(destinationEvent);
				
				Context context = getContext();
				if (context == null) {
					return;
				}
				StatisticsBuilder builder = StatisticsBuilder.getIntstance().destination(context.getApplicationContext(), 
						"message", false, data.countryId, data.cityId);
				StatisticsBackstageExecutor.submitBackstageTask(builder);
			}
		}
	};
	
	private final OnClickListener onProductClickListener = new SyncOnClickListener() {
		
		@Override
		public void handleEvent(View v) {
			Context context = getContext();
			if (context == null || data == null) {
				return;
			}
			MenuItemData menuItemData = (MenuItemData)v.getTag();
			if (menuItemData != null) {
				// A product slot opens a list keyed by the item's id and by the data's tehuiId as
				// a string, and logs the statistics event under the item's type.
				OrderActivity.startTehuiList(context, menuItemData.id, String.valueOf(data.tehuiId));
				StatisticsBuilder builder = StatisticsBuilder.getIntstance().destination(context.getApplicationContext(), 
						menuItemData.type, false, data.countryId, data.cityId);
				StatisticsBackstageExecutor.submitBackstageTask(builder);
			}
		}
	};
}
