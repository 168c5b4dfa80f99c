/*
 * Shows a drop-down panel split into two half-width lists: continents on the left, and on the
 * right the countries of the tapped continent. onCreate loads resources and animations,
 * onCreateView builds the lists, and onViewCreated starts the data load. The loaded data comes
 * back as a LoadDataComplateEvent in handle, which fills the continent list. Tapping a continent
 * highlights it, reports it through onSelectListener and slides the country list in. Tapping a
 * country reports both the continent and the country. The isPlaying flag, driven by the shared
 * animation listener, blocks show, hide and continent changes while any panel or list animation
 * runs.
 */
package com.ixrivel.travel.plan;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivel.travel.R;

import elmevan.event.HSZEventManager;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.system.HSZEventListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;
import elmevan.widget.list.SynchronAdapter;

/**
 * 用户选择国家
 * 
 */
public class SelectCountryPanelModule extends
		elmevan.system.Module<CityPhaseFragment> implements HSZEventManager.HSZEventHandler {

	ViewGroup panel;

	ListView listContinent;

	ListView listCountry;

	final ContinentAdapter adapterContinent = new ContinentAdapter();

	final CountryAdapter adapterCountry = new CountryAdapter();

	private int listWidth;

	private int itemHeight;

	private int itemLeftPadding;

	private int itemTextSize;

	private int itemTextColor;

	private int continentItemColor;

	private int countryItemColor;

	private int selectedItemColor;

	private Animation animPanelIn;

	private Animation animPanelOut;

	private Animation animCountryListIn;

	private Animation animCountryListOut;

	private boolean isPlaying;

	/**
	 * Receives either one argument (the tapped continent) or two (the selected continent, then the
	 * tapped country).
	 */
	HSZEventListener onSelectListener;

	@Override
	public void onCreate(CityPhaseFragment host) {
		super.onCreate(host);

		Resources res = host.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		// Each list takes half the screen width, for example 540 px on a 1080 px screen.
		this.listWidth = dm.widthPixels / 2;
		this.itemLeftPadding = res
				.getDimensionPixelSize(R.dimen.padding_large);
		this.itemHeight = res
				.getDimensionPixelSize(R.dimen.single_line_search_item_height);
		this.itemTextSize = res.getDimensionPixelSize(R.dimen.text_pretty);
		this.itemTextColor = res.getColor(R.color.text_black);
		this.continentItemColor = res.getColor(R.color.white);
		this.countryItemColor = res.getColor(R.color.grey_lv5);
		this.selectedItemColor = res.getColor(R.color.grey_lv5);

		Context context = host.getActivity().getApplicationContext();
		this.animPanelIn = AnimationUtils.loadAnimation(context,
				R.anim.top_in);
		this.animPanelIn.setAnimationListener(this.animationListener);
		this.animPanelOut = AnimationUtils.loadAnimation(context,
				R.anim.top_out);
		this.animPanelOut.setAnimationListener(this.animationListener);
		this.animCountryListIn = AnimationUtils.loadAnimation(context,
				R.anim.left_in);
		// The two country-list animations are fixed at 250 ms, whatever their resource defines.
		this.animCountryListIn.setDuration(250L);
		this.animCountryListIn.setAnimationListener(this.animationListener);
		this.animCountryListOut = AnimationUtils.loadAnimation(context,
				R.anim.left_out);
		this.animCountryListOut.setDuration(250L);
		this.animCountryListOut.setAnimationListener(this.animationListener);

		// Registration lets handle receive the load-complete event. onDestroy unregisters it.
		BaseApplication.addEventHandler(this);
	}

	ViewGroup onCreateView() {
		Context context = host.getActivity();
		Resources res = host.getResources();
		int dividerHeight = res.getDimensionPixelSize(R.dimen.divider);

		FrameLayout layout = new FrameLayout(context);
		layout.setBackgroundColor(this.continentItemColor);
		FrameLayout.LayoutParams fullParams = new FrameLayout.LayoutParams(
				this.listWidth, FrameLayout.LayoutParams.MATCH_PARENT);

		listContinent = new ListView(context);
		listContinent.setBackgroundColor(this.continentItemColor);
		listContinent.setDivider(res.getDrawable(R.color.divider));
		listContinent.setDividerHeight(dividerHeight);
		listContinent.setSelector(android.R.color.transparent);
		listContinent.setCacheColorHint(Color.TRANSPARENT);
		listContinent.setOnItemClickListener(this.adapterContinent);
		listContinent.setAdapter(this.adapterContinent);
		layout.addView(listContinent, fullParams);

		fullParams = new FrameLayout.LayoutParams(this.listWidth,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// The margin pushes the country list into the right half. It is inserted at index 0, so it
		// is drawn beneath the continent list, and it stays invisible until the first continent is
		// tapped.
		fullParams.leftMargin = this.listWidth;

		listCountry = new ListView(context);
		listCountry.setBackgroundColor(this.countryItemColor);
		listCountry.setDivider(new ColorDrawable(Color.TRANSPARENT));
		listCountry.setDividerHeight(dividerHeight);
		listCountry.setSelector(android.R.color.transparent);
		listCountry.setCacheColorHint(Color.TRANSPARENT);
		listCountry.setOnItemClickListener(this.adapterCountry);
		listCountry.setAdapter(this.adapterCountry);
		listCountry.setVisibility(View.INVISIBLE);
		layout.addView(listCountry, 0, fullParams);

		panel = layout;
		return panel;
	}

	void onViewCreated(Bundle savedInstanceState) {
		ContinentOption.obtainData();
	}

	@Override
	public void onDestroy() {
		BaseApplication.removeEventHandler(this);
		super.onDestroy();
	}

	void toggle() {
		if (isShown()) {
			hide();
		} else {
			show();
		}
	}

	/**
	 * The panel is made visible before the animation starts so the slide-in can be seen. Both show
	 * and hide are ignored while another animation is playing.
	 */
	void show() {
		if (!isPlaying) {
			ViewTools.setViewVisibility(panel, View.VISIBLE);
			panel.startAnimation(this.animPanelIn);
		}
	}

	/**
	 * The panel stays visible during the slide-out. It only becomes GONE when animPanelOut ends,
	 * so isShown still returns true until then.
	 */
	void hide() {
		if (!isPlaying) {
			panel.startAnimation(this.animPanelOut);
		}
	}

	boolean isShown() {
		return panel.getVisibility() == View.VISIBLE;
	}

	/**
	 * With true, the country adapter is refilled from the selected continent and the list slides
	 * in. With false, the list only slides out. When that slide-out ends, the animation listener
	 * calls this again with true, so changing continent plays out and then in with the new
	 * countries.
	 */
	private void showCountryListView(boolean isDirectShow) {
		ViewTools.setViewVisibility(listCountry, View.VISIBLE);
		if (isDirectShow) {
			ContinentOption item = adapterContinent.selected;
			if (item.countries.isEmpty()) {
				synchronized (adapterCountry) {
					adapterCountry.clear();
					adapterCountry.notifyDataSetChanged();
				}
			} else {
				synchronized (adapterCountry) {
					adapterCountry.clear();
					adapterCountry.addAll(item.countries);
					adapterCountry.notifyDataSetChanged();
				}
			}
			listCountry.startAnimation(this.animCountryListIn);
		} else {
			listCountry.startAnimation(this.animCountryListOut);
		}
	}

	private class ContinentAdapter extends SynchronAdapter<ContinentOption>
			implements AdapterView.OnItemClickListener {

		/**
		 * The continent whose countries are listed. It stays null until the first tap.
		 */
		ContinentOption selected;

		@Override
		public synchronized View getView(int position, View convertView,
				ViewGroup parent) {

			TextView view;
			if (convertView == null) {
				view = new HSZTextView(parent.getContext());
				view.setPadding(itemLeftPadding, 0, 0, 0);
				view.setBackgroundColor(continentItemColor);
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
				view.setTextColor(itemTextColor);
				view.setGravity(Gravity.CENTER_VERTICAL);
				view.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
			} else {
				view = (TextView) convertView;
			}

			ContinentOption item = get(position);
			view.setText(item.name);

			// The background is reset on every bind because a recycled view may still carry the
			// highlight from another row.
			view.setBackgroundColor(item.equals(selected) ? selectedItemColor
					: continentItemColor);
			return view;
		}

		@Override
		public synchronized void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			NBSEventTraceEngine.onItemClickEnter(view, position, this);
			ContinentOption item = get(position);

			if (!isPlaying) {
				// On the first tap there is no previous selection, so the country list slides
				// straight in. Later taps slide the old list out first, and the refill happens
				// when that animation ends. Invalidating the adapter redraws the rows so the
				// highlight moves to the new continent.
				boolean isDirectShow = selected == null;
				selected = item;
				notifyDataSetInvalidated();

				showCountryListView(isDirectShow);
				if (onSelectListener != null) {
					onSelectListener.onEvent(item);
				}
			}
			NBSEventTraceEngine.onItemClickExit();
		}

	}

	private class CountryAdapter extends
			SynchronAdapter<ContinentOption.CountryOption> implements
			AdapterView.OnItemClickListener {

		@Override
		public synchronized View getView(int position, View convertView,
				ViewGroup parent) {

			TextView txt;
			if (convertView == null) {
				txt = new HSZTextView(parent.getContext());
				txt.setPadding(itemLeftPadding, 0, 0, 0);
				txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
				txt.setTextColor(itemTextColor);
				txt.setGravity(Gravity.CENTER_VERTICAL);
				txt.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
			} else {
				txt = (TextView) convertView;
			}

			ContinentOption.CountryOption item = get(position);
			// Falls back to the English name when the Chinese name is empty.
			txt.setText(TextUtils.isEmpty(item.chineseName) ? item.englisthName
					: item.chineseName);

			return txt;
		}

		@Override
		public synchronized void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			NBSEventTraceEngine.onItemClickEnter(view, position, this);
			ContinentOption.CountryOption country = get(position);

			ELog.i(country.chineseName);

			if (onSelectListener != null) {
				// Country taps are not blocked by isPlaying. The continent passed is whichever one
				// is selected at the moment of the tap.
				onSelectListener.onEvent(adapterContinent.selected, country);
			}
			NBSEventTraceEngine.onItemClickExit();
		}
	}

	/**
	 * Only the load-complete event is consumed. It replaces the whole continent list and passes
	 * the same data to the host, and every other event returns false.
	 */
	@Override
	public boolean handle(HSZEventManager.HSZEvent event) {
		boolean handle = false;
		if (event instanceof ContinentOption.LoadDataComplateEvent) {
			ContinentOption.LoadDataComplateEvent eventLoadData = (ContinentOption.LoadDataComplateEvent) event;
			synchronized (adapterContinent) {
				adapterContinent.clear();
				adapterContinent.addAll(eventLoadData.dataSource);
				adapterContinent.notifyDataSetChanged();
				host.setSelectCountryName(eventLoadData.dataSource);
				ELog.i("Load complate");
			}

			handle = true;
		}
		return handle;
	}

	private final Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			isPlaying = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The panel is hidden only after the slide-out finishes, so the animation stays
			// visible.
			if (animation == animPanelOut) {
				panel.setVisibility(View.GONE);
			} else if (animation == animCountryListOut) {
				// This chains the slide-out into the slide-in for the newly selected continent.
				// Returning early keeps isPlaying true across the gap, so no tap can land between
				// the two animations.
				if (adapterContinent.selected != null) {
					showCountryListView(true);
					return;
				}
			}
			isPlaying = false;
		}
	};

}
