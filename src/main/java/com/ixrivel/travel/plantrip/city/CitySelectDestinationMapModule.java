/*
 * Builds the destination bar of the map-based city phase screen. It has a country label that opens
 * or closes a drop-down panel of cached destinations, and a search label that opens the
 * destination search screen. initViews must run before initData, updatePanelViewData or
 * changeCitiesData, because it creates txtCountry, panelDestView and layerView, and those methods
 * use them without null checks. Choosing a country in the panel goes through
 * onSelectCountryCallBack, which hides the layer and passes the country to changeCitiesData; that
 * method writes it into the host activity's currCountry and starts a new search on the host
 * fragment.
 */
package com.ixrivel.travel.plantrip.city;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.plantrip.PlanActivity;
import com.ixrivel.travel.plantrip.PlanStatistics;
import com.ixrivel.travel.plantrip.country.PlanCountry;
import com.ixrivel.travel.plantrip.search.PlanSearchDestinationActivity;

import elmevan.system.Module;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZTextView;
import elmevan.widget.layer.TopLayerView;

public class CitySelectDestinationMapModule extends Module<CityPhaseMapFragment> {

	private LinearLayout container;
	private TextView txtCountry;
	private TextView txtSearch;

	private CityDestiationPanelView panelDestView;
	private TopLayerView layerView;

	/**
	 * The panel calls this when an entry is chosen. A null choice is ignored, and the layer is
	 * hidden before the city data changes so the panel closes first.
	 */
	private final CityDestiationPanelView.SelectCallBack onSelectCountryCallBack = new CityDestiationPanelView.SelectCallBack() {

		@Override
		public void onSelectCountry(PlanCountry country) {
			if (null != country) {
				if (host.isLayerShow(layerView)) {
					host.hideLayer(layerView);

				}
				changeCitiesData(country);
			}
		}

	};

	@Override
	public void onCreate(CityPhaseMapFragment host) {
		super.onCreate(host);
	}

	public void initViews(View root) {
		// When the fragment has no context yet, nothing is built and every view field stays null.
		Context context = host.getContext();
		if (null != context) {
			Resources res = host.getResources();

			int txtSizeMedium = res.getDimensionPixelSize(R.dimen.text_medium);
			int txtSizePretty = res.getDimensionPixelSize(R.dimen.text_pretty);
			int colorTxtBlack = ContextCompat.getColor(context, R.color.text_black);
			int colorTxtGrey = ContextCompat.getColor(context, R.color.text_grey_dark);
			int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
			int paddingMicro = res.getDimensionPixelSize(R.dimen.padding_micro);

			{// main container
				container = (LinearLayout) root.findViewById(R.id.container_destination);
				container.setBackgroundResource(R.drawable.white_and_grey_bg);
				container.setOrientation(LinearLayout.HORIZONTAL);
				// Both cells ask for MATCH_PARENT width, so LinearLayout shares out the negative
				// leftover by weight. The weight-3 country cell shrinks to about a quarter of the
				// bar, and the weight-1 search cell keeps about three quarters, less its margins.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				params.weight = 3;
				FrameLayout containerCountry = new FrameLayout(context);
				container.addView(containerCountry, params);
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				params.weight = 1;
				params.setMargins(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
				FrameLayout containerSearch = new FrameLayout(context);
				containerSearch.setBackgroundResource(R.drawable.round_rect_grey_lv6_bg);
				container.addView(containerSearch, params);

				{// country selected
					FrameLayout.LayoutParams paramsFrame = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					paramsFrame.gravity = Gravity.CENTER;
					txtCountry = new HSZTextView(host.getContext());
					txtCountry.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeMedium);
					txtCountry.setTextColor(colorTxtBlack);
					txtCountry.setCompoundDrawablePadding(paddingMicro / 2);
					txtCountry.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_down_expand2, 0);
					txtCountry.setOnClickListener(onClickListener);
					txtCountry.setGravity(Gravity.CENTER_VERTICAL);
					txtCountry.setPadding(paddingMicro, 0, paddingMicro, 0);
					txtCountry.setSingleLine();

					containerCountry.addView(txtCountry, paramsFrame);
				}

				{// search
					FrameLayout.LayoutParams paramsFrame = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					paramsFrame.gravity = Gravity.CENTER_VERTICAL;
					txtSearch = new HSZTextView(context);
					txtSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizePretty);
					txtSearch.setTextColor(colorTxtGrey);
					txtSearch.setText(R.string.search_destination);
					txtSearch.setCompoundDrawablePadding(paddingMicro);
					txtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_grey, 0, 0, 0);
					txtSearch.setGravity(Gravity.CENTER_VERTICAL);
					txtSearch.setPadding(paddingMicro, 0, paddingMicro, 0);
					txtSearch.setOnClickListener(onClickListener);
					containerSearch.addView(txtSearch, paramsFrame);
				}
			}

			initDestinationPanelView(root);
		}
	}

	/**
	 * Shows the activity's current country name, if one is set, and fills the panel from the
	 * activity's cacheDestinations. It does nothing while the fragment has no host activity.
	 */
	public void initData() {
		if (host.getPlanHostActiviy() != null) {
			if (host.getPlanHostActiviy() != null) {
				PlanCountry country = host.getPlanHostActiviy().currCountry;
				if (country != null) {
					txtCountry.setText(country.chineseName);
				}
			}
			panelDestView.updata(host.getPlanHostActiviy().cacheDestinations);
		}
	}

	public void updatePanelViewData() {
		if (host.getPlanHostActiviy() != null) {
			panelDestView.updata(host.getPlanHostActiviy().cacheDestinations);
		}
	}

	/**
	 * txtCountry toggles the drop-down layer. txtSearch always hides it, then opens the search
	 * screen and records the same "search_city" tag in the statistics.
	 */
	private final View.OnClickListener onClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			if (v == txtCountry) {
				if (host.isLayerShow(layerView)) {
					host.hideLayer(layerView);
				}else {
					host.showLayer(layerView);
				}
			}
			else if (v == txtSearch) {
				host.hideLayer(layerView);
				PlanSearchDestinationActivity.start(host, host.viewType, "search_city", 1);
				PlanStatistics.planSearch(host.getContext(), "search_city");
			}
		}
	};

	private void initDestinationPanelView(View root) {
		// The panel is handed to the layer as its target view, so the host's showLayer, hideLayer
		// and isLayerShow calls act on this panel.
		layerView = (TopLayerView) root.findViewById(R.id.layer);
		panelDestView = new CityDestiationPanelView(root.getContext());
		panelDestView.setSelectCallBack(onSelectCountryCallBack);
		layerView.setTargetView(panelDestView);

		ViewGroup.LayoutParams params = panelDestView.getLayoutParams();
		Resources res = host.getResources();

		params.width = res.getDisplayMetrics().widthPixels;
		// The panel is six rows of header height plus one pixel each, and it spans the full screen
		// width. With a 40 px header it is (40 + 1) * 6 = 246 px tall.
		params.height = (res.getDimensionPixelSize(R.dimen.list_header_height_default) + 1) * 6;
		panelDestView.setLayoutParams(params);
	}

	public void changeCitiesData(PlanCountry country) {
		// A null currCountry first falls back to selectedCountry. If both are null, or the chosen
		// country has the same id, nothing changes.
		PlanActivity activity = host.getPlanHostActiviy();
		if (activity != null) {
			if (null == activity.currCountry) {
				activity.currCountry = activity.selectedCountry;
			}
			if (activity.currCountry != null && activity.currCountry.id != country.id) {
				// The activity state and the fragment's lastSelectedCountryId are updated before
				// anything reloads, so the later calls see the new country.
				activity.currCountry = country;
				host.lastSelectedCountryId = country.id;
				txtCountry.setText(country.chineseName);
				// This nested call finds currCountry already matching country by id, so it returns
				// without doing anything more.
				changeCitiesData(country);
				activity.updateCityDestinationState(country.id);

				host.hasChangedCountry=true;
				// Flags the change on the host, starts a search for the new country id, then
				// refreshes the panel from cacheDestinations.
				host.autoSearch(country.id, false);
				updatePanelViewData();
			}
		}
	}

}
