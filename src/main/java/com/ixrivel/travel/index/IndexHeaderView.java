/*
 * Builds the home-page header as a vertical list: an optional journey group header with one
 * JourneyItemView per journey, a gallery view, and a divider at the bottom. Each call to update
 * rebuilds all children from scratch. It also stores the customization that the header click
 * handler reads later, so update must run before a click can do anything.
 */
package com.ixrivel.travel.index;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrivel.travel.R;
import com.ixrivel.travel.customization.Customization;
import com.ixrivel.travel.customization.TravelPlanActivity;
import com.ixrivel.travel.index.gallary.GallaryView;
import com.ixrivel.travel.index.group.GroupItemView;
import com.ixrivel.travel.index.group.recommend.IndexJourneyItem;
import com.ixrivel.travel.index.group.recommend.JourneyItemView;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.util.SyncOnClickListener;

class IndexHeaderView extends LinearLayout {

	/**
	 * Created once in init and re-added on every update, which works only because update first
	 * removes all children.
	 */
	private GroupItemView viewGroup;
	private GallaryView viewGallary;

	private Customization customization;
	
	public IndexHeaderView(Context context) {
		super(context);
		init(context);
	}

	public IndexHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public IndexHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);

		viewGroup = new GroupItemView(context);
		viewGroup.setOnClickListener(onGroupClickListener);

		viewGallary = new GallaryView(context);
	}
	
    /**
     * customization must be non-null, since its country id is read without a check. Either group
     * may be null, and its part is then skipped, though the gallery view is still added and keeps
     * whatever it showed before.
     */
    void update(Customization customization, IndexGroup dataJourneyGroup, IndexGroup dataGallaryGroup) {
	    this.customization = customization;
	    
		removeAllViews();

		final Context context = getContext();
		final Resources res = context.getResources();

		if (dataJourneyGroup != null) {
			viewGroup.update(dataJourneyGroup);
			// The group icon appears only when a country id above zero is set, matching the click
			// handler, which ignores clicks without one.
			viewGroup.setShowIcon(customization.getCountryId() > 0);
			addView(viewGroup, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			final int padding = res.getDimensionPixelSize(R.dimen.padding_large);
			int count = dataJourneyGroup.items.size();
			for (int i = 0; i < count; i++) {
				JourneyItemView view = new JourneyItemView(context);
				// Each item is cast to IndexJourneyItem, so dataJourneyGroup must be a JOURNEY
				// group.
				view.update((IndexJourneyItem) dataJourneyGroup.items.get(i), customization.hasCondition());

				// Every journey view gets its own fixed size plus a bottom margin of padding_large
				// to separate consecutive cards.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(view.itemWidth, view.itemHeight);
				lp.bottomMargin = padding;
				addView(view, lp);
			}
		}
		
		if (dataGallaryGroup != null) {
			viewGallary.update(dataGallaryGroup);
		}
		
		// the gallery goes on top unless a country is selected
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(viewGallary.itemWidth,
				viewGallary.itemHeight);
		if (customization.getCountryId() > 0) {
			addView(viewGallary, lp);
		} else {
			addView(viewGallary, 0, lp);
		}
		
		View divider = new View(context);
		divider.setBackgroundResource(R.color.divider);
		addView(divider, LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.divider));
	}
	
	private final View.OnClickListener onGroupClickListener = new SyncOnClickListener() {
		
		@Override
		public void handleEvent(View view) {
			Context context = getContext();
			if (context != null) {
				// With no customization, or a country id of 0, there is no country to open, so the
				// click is ignored. Otherwise the travel plan screen opens for that country and a
				// statistics event is queued in the background.
				if (customization == null || customization.getCountryId() == 0) {
					return;
				}
				
				TravelPlanActivity.start(context, customization.getCountryId(), 0,
						customization.getCountry(), 1);
				
				StatisticsBuilder sb = StatisticsBuilder.getIntstance().statistics(
						context.getApplicationContext(), "home",
						"recommendation_title_journey",
						"countryId", customization.getCountryId(), -1);
				StatisticsBackstageExecutor.submitBackstageTask(sb);				
			}
		}
		
	};

}
