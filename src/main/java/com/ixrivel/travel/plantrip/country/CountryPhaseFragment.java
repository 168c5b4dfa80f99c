/*
 * Country-selection phase of the trip planner. It shows countries grouped by region in a list
 * whose groups are always expanded, with an alphabet side bar that jumps to a group, a search
 * button in the host title bar and a skip button shown only in try mode. Picking a country, either
 * by tapping a grid cell or through the search screen's result, stores it on the PlanActivity,
 * clears the selected cities and moves to phase 1. Data comes in through notifyDataSetChanged,
 * which also rebuilds the side bar letters.
 */
package com.ixrivel.travel.plantrip.country;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.plantrip.ISearchDataProvider;
import com.ixrivel.travel.plantrip.PhaseFragment;
import com.ixrivel.travel.plantrip.PlanActivity;
import com.ixrivel.travel.plantrip.PlanSearchActivity;
import com.ixrivel.travel.plantrip.PlanStatistics;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.list.HSZSimpleExpandableListView;

import java.util.ArrayList;

public class CountryPhaseFragment extends PhaseFragment {

	private PlanActivity planActivity;
	private SideBar sideBar;
	private HSZSimpleExpandableListView listView;
	private final AdapterImpl adapter = new AdapterImpl();
	private View viewTheEnd;
	private View btnSkip;

	private int paddingLarge;
	/**
	 * Matches the search screen's reply in onActivityResult.
	 */
	private final int REQUEST_CODE_SEARCH = 1;

	/**
	 * Scans every group and selects each one whose title starts with the touched letter, so when
	 * several match, the last match is the one left selected; the adapter lock keeps this scan
	 * from running during a data swap in notifyDataSetChanged.
	 */
	private final SideBar.OnTouchingLetterChangedListener changeListener = new SideBar.OnTouchingLetterChangedListener() {
		@Override
		public void onTouchingLetterChanged(String letter) {
			synchronized (adapter) {
				for (int i = 0; i < adapter.data.size(); i++) {
					String regionTitle = adapter.data.get(i).title;
					if (regionTitle.startsWith(letter)) {
						listView.setSelectedGroup(i);
					}
				}
			}
		}
	};

	public CountryPhaseFragment() {
		//empty
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// root is kept between calls, so views and listeners are wired only the first time; the
		// visibility and padding below run on every call because the host's isTry decides them.
		if (root == null) {
			root = inflater.inflate(R.layout.plan_trip_phase_country, container, false);

			Resources res = getResources();
			paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);

			adapter.setChildOnClickListener(onClickListener);

			TextView txtTip = (TextView) root.findViewById(R.id.tip);
			txtTip.setVisibility(View.GONE);
			sideBar = (SideBar) root.findViewById(R.id.sidebar);
			sideBar.setTextView(txtTip);
			sideBar.setOnTouchingLetterChangedListener(changeListener);

			viewTheEnd = View.inflate(host, R.layout.the_end, null);
			viewTheEnd.setBackgroundColor(res.getColor(R.color.grey_lv6));

			listView = (HSZSimpleExpandableListView) root.findViewById(R.id.listview);
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			listView.addFooterView(viewTheEnd);
			listView.setAdapter(adapter);
			listView.setOnGroupClickListener(adapter);

			btnSkip = root.findViewById(R.id.container_tips);
			btnSkip.setOnClickListener(onClickListener);
			ViewTools.setViewVisibility(btnSkip, View.GONE);
		}

		planActivity = getPlanActivity();
		// In try mode the skip button is visible and the footer gets extra bottom padding of one
		// title_height.
		if (planActivity.isTry) {
			ViewTools.setViewVisibility(btnSkip, View.VISIBLE);
			viewTheEnd.setPadding(0, paddingLarge, 0, paddingLarge + getResources().getDimensionPixelSize(R.dimen.title_height));
		} else {
			ViewTools.setViewVisibility(btnSkip, View.GONE);
			viewTheEnd.setPadding(0, paddingLarge, 0, paddingLarge);
		}

		updateHostTitleBarAndBottomState();

		return root;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Data is reloaded here only when state is being restored, using the host's
		// cacheCountries; otherwise it arrives only through notifyDataSetChanged.
		if (savedInstanceState != null) {
			PlanActivity host = getPlanActivity();
			if (host != null && !host.isFinishing()) {
				notifyDataSetChanged(host.cacheCountries);
			}
		}
	}

	/**
	 * Points the host's shared title bar at this phase: its title, a visible search button routed
	 * to this fragment's listener, a hidden map button, and indicator step 0.
	 */
	private void updateHostTitleBarAndBottomState() {
		PlanActivity host = getPlanActivity();
		if (host != null && !host.isFinishing()) {
			host.txtTitle.setText(R.string.plan_select_country);
			ViewTools.setViewVisibility(host.btnSearch, View.VISIBLE);
			host.btnSearch.setOnClickListener(onClickListener);

			ViewTools.setViewVisibility(host.btnMap, View.GONE);

			host.updateIndicator(0);
		}
	}

	/**
	 * Nothing is saved; after recreation, onViewCreated reloads the list from the host's cache.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	private final View.OnClickListener onClickListener = new SyncOnClickListener() {
		
		@Override
		public void handleEvent(View v) {
			// Branches on the view that was clicked: a country cell (its tag is the PlanCountry
			// set by PlanCountryRowView.update), the host's search button, or the skip button.
			final PlanActivity host = getPlanActivity();
			
			if (v instanceof PlanCountryItemView) {
				PlanCountry data = (PlanCountry) v.getTag();
				planActivity.setCountryId(data.id);
				planActivity.setCountry(data);
				planActivity.setPhase(1);
				planActivity.selectedCities.clear();
				PlanStatistics.planCountrySelect(host.getApplicationContext(), viewType, data.id);
			} else if (v == host.btnSearch) {
				ArrayList<ISearchDataProvider> source = new ArrayList<>();
				// Starts at index 1, so the first cached group is left out of the search source;
				// every country of the remaining groups is added in order.
				for (int i = 1; i < host.cacheCountries.size(); i++) {
					PlanCountryGroup group = host.cacheCountries.get(i);
					for (int j = 0; j < group.countries.size(); j++) {
						source.add(group.countries.get(j));
					}
				}
				String title = getString(R.string.plan_phase_destination_search_tip);
				String tmplateEmpty = getString(R.string.full_search_empty_country_tmplate);
				PlanSearchActivity.start(CountryPhaseFragment.this, title, tmplateEmpty, viewType, "search_country", source, REQUEST_CODE_SEARCH);
				PlanStatistics.planSearch(host.getApplicationContext(), viewType);
			} else if (v == btnSkip) {
				// Skipping closes the activity with RESULT_CANCELED.
				planActivity.setResult(Activity.RESULT_CANCELED);
				planActivity.finish();
				PlanStatistics.planSkip(host.getApplicationContext(), viewType);
			}
		}
	};

	/**
	 * Swaps the adapter contents under its lock, then expands every group, because header taps are
	 * consumed and cannot open them. The side bar gets one letter per group, the first character
	 * of its title, so every title must be non-empty. Its height is the group count times one
	 * letter's height, e.g. 5 groups with 40-pixel letters give 200 pixels.
	 */
	public void notifyDataSetChanged(ArrayList<PlanCountryGroup> dataSource) {
		synchronized (adapter) {
			adapter.data.clear();
			adapter.data.addAll(dataSource);
			adapter.notifyDataSetChanged();
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				listView.expandGroup(i);
			}
			
			String[] tmp = new String[adapter.data.size()];
			for (int i = 0; i < adapter.data.size(); i++) {
				tmp[i] = adapter.data.get(i).title.substring(0, 1);
			}
			sideBar.setIndicator(tmp);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sideBar.getLayoutParams();
			params.height = adapter.data.size() * sideBar.getOneTextHeight();
			sideBar.setLayoutParams(params);
		}
	}
	
	/**
	 * Same square cell size as PlanCountryRowView.getItemSize.
	 */
	public static int getPictureSize(Resources res) {
		return PlanCountryRowView.getItemSize(res);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The chosen entry comes back as the parcelable extra "data" and is cast to PlanCountry,
		// which holds because the search source built on a search click contains only PlanCountry
		// items. The steps that follow match a grid tap, without the statistics call.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SEARCH) {
			ISearchDataProvider tmp = (ISearchDataProvider) data.getParcelableExtra("data");
			if (tmp != null) {
				PlanCountry country = (PlanCountry) tmp;
				planActivity.setCountryId(country.id);
				planActivity.setCountry(country);
				planActivity.setPhase(1);
				planActivity.selectedCities.clear();
			}
		}
	}
}
