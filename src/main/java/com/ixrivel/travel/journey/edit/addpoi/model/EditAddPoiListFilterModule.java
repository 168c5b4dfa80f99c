/*
 * Builds and drives the filter bar of a POI list screen. The bar has four equal slots: city, main
 * type, child filter and sort. A second row with two hotel-only buttons appears only when the
 * selected type is a hotel. Each slot click opens a lazily created overlay layer holding a filter
 * panel. setLayerState keeps every other registered layer hidden and toggles the chosen one, and
 * setFilterBarState then redraws every slot's arrow and highlight to match. Incoming PoiEvents
 * with action 4 carry the chosen item, and handle() uses it to refresh the bar and toggle the
 * layer the item came from. The required order is onCreate, then initFilterBarView, then
 * updateFilterView or updateFilterBar.
 */
package com.ixrivel.travel.journey.edit.addpoi.model;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.data.PoiType;
import com.ixrivel.travel.journey.edit.addpoi.JourneyEditAddPoiListFragment;
import com.ixrivel.travel.poi.detail.PoiEvent;
import com.ixrivel.travel.poi.list.PoiTypeFilter;
import com.ixrivel.travel.poi.list.filter.PoiFilterItem;
import com.ixrivel.travel.poi.list.filter.PoiListFilterPanelView;
import com.ixrivel.travel.poi.list.filter.TriangleIndicator;
import com.ixrivel.travel.poi.list.filter.hotel.HotelFacilitiesPenleView;
import com.ixrivel.travel.poi.list.filter.hotel.HotelLevelFilterPanelView;

import elmevan.event.HSZEventManager;
import elmevan.system.Module;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;
import elmevan.widget.layer.BaseLayerView;
import elmevan.widget.layer.TopLayerView;

import java.util.ArrayList;

/**
 * Hosted by the list fragment, whose containers (containerFilter, containerExtraFilter,
 * containerRoot, list) and activity state this module reads and writes directly.
 */
public class EditAddPoiListFilterModule extends Module<JourneyEditAddPoiListFragment> {

    /**
     * Number of slots created in the bar; index 0 is city, 1 main type, 2 child filter, 3 sort.
     */
    private final int MAX_FILTER_COUNT = 4;

    /**
     * Choice-mode flag handed to createFilterItemView; every panel opened by this module passes
     * SINGLE_CHOOSE.
     */
    private final boolean SINGLE_CHOOSE = true;
    private final boolean MULTI_CHOOSE = false;

    /**
     * Codes for setExtraHotelExtraViewState; any value other than TYPE_HOTEL_LEVEL or
     * TYPE_HOTEL_FACILITIES takes the default branch, where neither button is highlighted and the
     * triangle is hidden.
     */
    private final int TYPE_HOTEL_DEFAULT = 0;
    private final int TYPE_HOTEL_LEVEL = 1;
    private final int TYPE_HOTEL_FACILITIES = 2;

    /**
     * Every layer built by createLayerView is appended here, so hideAllLayer and setLayerState can
     * reach all of them; a layer is added only once because each is created lazily behind a null
     * check.
     */
    private final ArrayList<TopLayerView> layers = new ArrayList<TopLayerView>();

    /**
     * Loaded in onCreate; colorMain marks a chosen value and colorBlack marks hint text or an idle
     * hotel button.
     */
    private int colorBlack;
    private int colorMain;
    private TextView txtCitiesFilter;
    private TextView txtMainFilter;
    private TextView txtChildFilter;
    private TextView txtSortFilter;

    /**
     * Each layer stays null until its slot is first clicked and is then reused for the rest of the
     * module's life.
     */
    private TopLayerView layerCitiesFilter;
    private TopLayerView layerMainFilterView;
    private TopLayerView layerChildFilterView;
    private TopLayerView layerSortFilterView;
    private TopLayerView layerHotelLevelFilterView;
    private TopLayerView layerHotelFacilities;

    /**
     * Last non-null filter passed to updateFilterBar; while it is null, setFilterBarState
     * refreshes only the city slot.
     */
    private PoiTypeFilter selectedPoiType;
    
    // ----------------code for hotel
    private TextView txtHotelLevel;
    private TextView txtHotelFacilities;
    private TriangleIndicator indicatorHotelMoreFilter;
    /**
     * X positions of the triangle tip under each hotel button, computed in
     * createHotelExtraFilterView.
     */
    private int paddingLeftHotelLevel;
    private int paddingLeftHotelFacilities;
    // ----------------------------------
    
    private PoiListFilterPanelView panelCites;
    private HotelLevelFilterPanelView panelHotelLevel;
    private HotelFacilitiesPenleView panelHotelFacilities;
    private PoiListFilterPanelView panelMain;
    private PoiListFilterPanelView panelChild;
    private PoiListFilterPanelView panelSort;
    
    /**
     * Top margin for layers under the main bar (title height) and for the hotel layers, which must
     * open below the extra row as well.
     */
    private int paddingTopFilter;
    private int paddingTopExtraFilter;

    /**
     * Resolves colours and paddings once; later view builders use them, so this must run before
     * initFilterBarView.
     */
    @Override
    public void onCreate(JourneyEditAddPoiListFragment host) {
        super.onCreate(host);
        Resources res = host.getResources();
        colorBlack = res.getColor(R.color.text_black);
        colorMain = res.getColor(R.color.main);
        paddingTopFilter = res.getDimensionPixelSize(R.dimen.title_height);
        paddingTopExtraFilter = res.getDimensionPixelSize(R.dimen.poi_list_padding_top);
    }

    /**
     * The order matters: the bar slots are built first, then the extra row is hidden, which also
     * resets the list's top margin, and only then are the hotel buttons created inside that hidden
     * container.
     */
    public void initFilterBarView() {
        createFilterBarView();
        setHotelExtraFilterViewVisible(false);     
        createHotelExtraFilterView();
    }

    private void createFilterBarView() {
        // Without a host there is no activity or container to build into, so nothing is created
        // and the text fields stay null.
        if (host == null) {
            return;
        }
        Resources res = host.getResources();
        int itemHeight = res.getDimensionPixelSize(R.dimen.title_height);
        int sizeTxtMedium = res.getDimensionPixelSize(R.dimen.text_medium);
        int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
        FrameLayout.LayoutParams params;
        FrameLayout root;

        TextView[] txtFilters = new TextView[MAX_FILTER_COUNT];
        // One shared params object with weight 1 makes the four slot frames split the bar width
        // equally.
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, itemHeight);
        rootParams.weight = 1.0f;

        for (int i = 0; i < txtFilters.length; i++) {
            root = new FrameLayout(host.getActivity());
            host.containerFilter.addView(root, rootParams);

            // -2 is WRAP_CONTENT, so each label is only as wide as its text plus the arrow
            // drawable and is centred in its frame.
            params = new FrameLayout.LayoutParams(-2, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;

            txtFilters[i] = new HSZTextView(host.getActivity());
            txtFilters[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTxtMedium);
            // A chosen value is shown as text in the main colour; when the text is cleared, the
            // hint shows in black. The update*State methods rely on this to switch between the two
            // looks.
            txtFilters[i].setTextColor(colorMain);
            txtFilters[i].setHintTextColor(colorBlack);
            txtFilters[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_down_expand2, 0);
            txtFilters[i].setCompoundDrawablePadding(paddingSmall);
            txtFilters[i].setGravity(Gravity.CENTER);
            txtFilters[i].setOnClickListener(onClickListener);

            root.addView(txtFilters[i], params);
        }
        // Slot order fixed by the loop: 0 city, 1 main, 2 child, 3 sort.
        txtCitiesFilter = txtFilters[0];
        txtMainFilter = txtFilters[1];
        txtChildFilter = txtFilters[2];
        // Child and sort get fixed hints here; the main slot's hint comes from updateMainState,
        // and the city slot has none.
        txtChildFilter.setHint("筛选");
        txtSortFilter = txtFilters[3];
        txtSortFilter.setHint("排序");
    }

    public void updateFilterView() {
        // Does nothing until the activity has city filters loaded, and the type-dependent slots
        // also wait for a non-null current city.
        if (host.activity.cityFilters.size() == 0) {
            return;
        }
        CityFilterItem cityFilterItem = host.activity.getCurrentCity();
        if (cityFilterItem != null) {
            updateCitiesState(host.activity.getCurrentCity(), false);
            updateFilterBar(host.activity.getSelectedPoiType());
        }
    }

    /**
     * Central refresh for one type filter: it stores the filter, redraws the main, child and sort
     * slots, and shows or hides the hotel row. A null filter leaves everything unchanged.
     */
    private void updateFilterBar(PoiTypeFilter filter) {
        if (filter == null) {
            return;
        }
        // UpdateActFilterState
        selectedPoiType = filter;
        // -------------MainFilter
        updateMainState(filter, false);
        // The tag is not read by the click handler for this slot; main clicks open the panel from
        // the activity's type list.
        txtMainFilter.setTag(filter);
        // -------------ChildFilter
        if (filter.childs.size() == 0) {
            // Hiding the parent frame, not just the text, lets LinearLayout skip the slot, so the
            // remaining three slots share the width.
            ViewTools.setViewVisibility((FrameLayout) txtChildFilter.getParent(),
                    View.GONE);
        } else {
            ViewTools.setViewVisibility((FrameLayout) txtChildFilter.getParent(),
                    View.VISIBLE);
            updateChildState(filter, false);
        }
        // -------------SortFilter
        updateSortState(filter, false);

        // -------------Hotel_level
        boolean isHotel = filter.poiType == PoiType.HOTEL.getType() ? true : false;
        setHotelExtraFilterViewVisible(isHotel);
        // --update_hotel_filter_bar
        if (filter.poiType == PoiType.HOTEL.getType()
                && filter.extras != null && filter.extras.size() >= 2) {
            txtHotelLevel.setText(filter.extras.get(0).name);
            txtHotelFacilities.setText(filter.extras.get(1).name);
        }
    }

    /**
     * Re-applies the activity's selected type to the bar without touching the city slot.
     */
    public void updateCityFilterState() {
        updateFilterBar(host.activity.getSelectedPoiType());
    }

    /**
     * A null city or one whose id is "0" clears the text and uses the black arrow icons (down when
     * closed, up when open). Any other city shows its text with the expand3 icons; for example, a
     * city with id "12" and isShowLayer true gets its text and icon_arrow_up_expand3.
     */
    public void updateCitiesState(PoiFilterItem city, boolean isShowLayer) {
        if (city == null) {
            txtCitiesFilter.setText(null);
            txtCitiesFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    !isShowLayer ? R.drawable.icon_arrow_down_expand2 : R.drawable.icon_arrow_up_black
                    , 0);
        } else {
            if ("0".equals(city.id)) {
                txtCitiesFilter.setText(null);
                txtCitiesFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        !isShowLayer ? R.drawable.icon_arrow_down_expand2 : R.drawable.icon_arrow_up_black
                        , 0);
            } else {
                txtCitiesFilter.setText(city.text);
                txtCitiesFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        isShowLayer ? R.drawable.icon_arrow_up_expand3 : R.drawable.icon_arrow_down_expand3
                        , 0);
            }
        }
    }

    /**
     * poiType 0 shows the type's name only as a black hint and clears the text; any other type
     * shows the name as main-coloured text.
     */
    public void updateMainState(PoiTypeFilter type, boolean isShowLayer) {
        if (type.poiType == 0) {
            txtMainFilter.setHint(type.poiName);
            txtMainFilter.setText(null);
            txtMainFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    isShowLayer ? R.drawable.icon_arrow_up_black : R.drawable.icon_arrow_down_expand2
                    , 0);
        } else {
            txtMainFilter.setText(type.poiName);
            txtMainFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    isShowLayer ? R.drawable.icon_arrow_up_expand3 : R.drawable.icon_arrow_down_expand3
                    , 0);
        }
    }

    /**
     * Nothing changes when the type has no selected child, and the tag is also set only in that
     * case, so a click on an untagged slot passes null and showChildFilterView returns early.
     */
    public void updateChildState(PoiTypeFilter type, boolean isShowLayer) {
        PoiFilterItem currentChild = type.getChildSelected();
        if (currentChild != null) {
            if ("0".equals(currentChild.id)) {
                txtChildFilter.setHint(currentChild.text);
                txtChildFilter.setText(null);
                txtChildFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        isShowLayer ? R.drawable.icon_arrow_up_black : R.drawable.icon_arrow_down_expand2
                        , 0);
            } else {
                txtChildFilter.setText(currentChild.text);
                txtChildFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        isShowLayer ? R.drawable.icon_arrow_up_expand3 : R.drawable.icon_arrow_down_expand3
                        , 0);
            }
            // The click handler reads this tag to know which filter's children to list.
            txtChildFilter.setTag(type);
        }
    }

    /**
     * Same id "0" rule as the child slot, applied to the selected sort item.
     */
    public void updateSortState(PoiTypeFilter type, boolean isShowLayer) {
        PoiFilterItem currentChild = type.getSortSelected();
        if (currentChild != null) {
            if ("0".equals(currentChild.id)) {
                txtSortFilter.setHint(currentChild.text);
                txtSortFilter.setText(null);
                txtSortFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        isShowLayer ? R.drawable.icon_arrow_up_black : R.drawable.icon_arrow_down_expand2
                        , 0);
            } else {
                txtSortFilter.setText(currentChild.text);
                txtSortFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        isShowLayer ? R.drawable.icon_arrow_up_expand3 : R.drawable.icon_arrow_down_expand3
                        , 0);
            }
        }
        
        // Unlike the child slot, the tag is set even when no sort item is selected, so the sort
        // panel can still open.
        txtSortFilter.setTag(type);
    }

    // ------------------------------------- Hotel section
    private void setExtraHotelExtraViewState(int type) {
        if (type == TYPE_HOTEL_LEVEL) {
            ViewTools.setViewVisibility(indicatorHotelMoreFilter, View.VISIBLE);
            indicatorHotelMoreFilter.setTrianglepaddingLeft(paddingLeftHotelLevel);
            txtHotelLevel.setTextColor(colorMain);
            txtHotelLevel.setBackgroundResource(R.drawable.round_rect_white_bg_red_border_micro);
            txtHotelFacilities.setTextColor(colorBlack);
            txtHotelFacilities.setBackgroundResource(R.drawable.round_rect_white_bg_grey_border_micro);
        } else if (type == TYPE_HOTEL_FACILITIES) {
            ViewTools.setViewVisibility(indicatorHotelMoreFilter, View.VISIBLE);
            indicatorHotelMoreFilter.setTrianglepaddingLeft(paddingLeftHotelFacilities);
            txtHotelLevel.setTextColor(colorBlack);
            txtHotelLevel.setBackgroundResource(R.drawable.round_rect_white_bg_grey_border_micro);
            txtHotelFacilities.setTextColor(colorMain);
            txtHotelFacilities.setBackgroundResource(R.drawable.round_rect_white_bg_red_border_micro);
        } else {
            ViewTools.setViewVisibility(indicatorHotelMoreFilter, View.GONE);
            indicatorHotelMoreFilter.setTrianglepaddingLeft(paddingLeftHotelFacilities);
            txtHotelLevel.setTextColor(colorBlack);
            txtHotelLevel.setBackgroundResource(R.drawable.round_rect_white_bg_grey_border_micro);
            txtHotelFacilities.setTextColor(colorBlack);
            txtHotelFacilities.setBackgroundResource(R.drawable.round_rect_white_bg_grey_border_micro);
        }
    }

    private void createHotelExtraFilterView() {
        // Makes creation idempotent; a second call returns without adding duplicate buttons to
        // containerExtraFilter.
        if (txtHotelLevel != null || txtHotelFacilities != null) {
            return;
        }
        Resources res = host.getResources();
        FrameLayout.LayoutParams params;

        int sizeTxt = res.getDimensionPixelSize(R.dimen.text_pretty);
        int colorTxt = res.getColor(R.color.text_black_grey);
        int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        int paddingMedium = res.getDimensionPixelSize(R.dimen.padding_medium);
        int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
        int gap = paddingLarge * 2;
        int itemWidth = res.getDimensionPixelSize(R.dimen.poi_list_hotel_extra_filter_width);
        int screenWidth = res.getDisplayMetrics().widthPixels;

        // These are the button centres. Example: screenWidth 1080, paddingLarge 20 (gap 40) and
        // itemWidth 200 give 540-40-100=400 and 540+40+100=680. The level button, right-aligned
        // with rightMargin 580, spans 300..500, and the facilities button, with leftMargin 580,
        // spans 580..780.
        paddingLeftHotelLevel = (screenWidth / 2) - gap - (itemWidth / 2);
        paddingLeftHotelFacilities = (screenWidth / 2) + gap + (itemWidth / 2);

        // --hotel_level_filter
        params = new FrameLayout.LayoutParams(itemWidth, -2);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        params.rightMargin = (screenWidth / 2) + gap;
        txtHotelLevel = new HSZTextView(host.getActivity());
        txtHotelLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTxt);
        txtHotelLevel.setText("星级价格");
        txtHotelLevel.setOnClickListener(onClickListener);
        txtHotelLevel.setSingleLine();
        txtHotelLevel.setGravity(Gravity.CENTER);
        txtHotelLevel.setPadding(0, paddingSmall, 0, paddingSmall);
        txtHotelLevel.setTextColor(colorTxt);
        txtHotelLevel.setBackgroundResource(R.drawable.round_rect_white_bg_grey_border_micro);
        host.containerExtraFilter.addView(txtHotelLevel, params);

        // --hotel_Facilities_filter
        params = new FrameLayout.LayoutParams(itemWidth, -2);
        params.leftMargin = (screenWidth / 2) + gap;
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        txtHotelFacilities = new HSZTextView(host.getActivity());
        txtHotelFacilities.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTxt);
        txtHotelFacilities.setText("酒店设施");
        txtHotelFacilities.setOnClickListener(onClickListener);
        txtHotelFacilities.setSingleLine();
        txtHotelFacilities.setGravity(Gravity.CENTER);
        txtHotelFacilities.setPadding(0, paddingSmall, 0, paddingSmall);
        txtHotelFacilities.setTextColor(colorTxt);
        txtHotelFacilities.setBackgroundResource(R.drawable.round_rect_white_bg_grey_border_micro);
        host.containerExtraFilter.addView(txtHotelFacilities, params);

        // --indicator_filter
        params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, paddingMedium);
        params.gravity = Gravity.BOTTOM;
        indicatorHotelMoreFilter = new TriangleIndicator(host.getActivity());
        indicatorHotelMoreFilter.setTriangleOrientation(true);
        host.containerExtraFilter.addView(indicatorHotelMoreFilter, params);
    }

    /**
     * Besides toggling the extra row, it moves the list down by poi_list_padding_top when visible
     * or by title_height when hidden. The cast requires the list to sit in a FrameLayout.
     */
    private void setHotelExtraFilterViewVisible(boolean isVisible) {
        int paddingTop = 0;
        if (isVisible) {
            ViewTools.setViewVisibility(host.containerExtraFilter, View.VISIBLE);
            paddingTop = host.getResources().getDimensionPixelSize(R.dimen.poi_list_padding_top);
        } else {
            ViewTools.setViewVisibility(host.containerExtraFilter, View.GONE);
            paddingTop = host.getResources().getDimensionPixelSize(R.dimen.title_height);
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) host.list.getLayoutParams();
        params.topMargin = paddingTop;
        host.list.setLayoutParams(params);
    }
    
    // ------------------------Layer section
    public boolean hasLayerShowing() {
        boolean hasLayerShowing = false;

        for (int i = 0; i < layers.size(); i++) {
            if (host.isLayerShow(layers.get(i))) {
                hasLayerShowing = true;
            }
        }
        hideAllLayer();
        return hasLayerShowing;
    }

    public void hideAllLayer() {
        // Redraws every slot as closed before the layers are hidden.
        setFilterBarState(false, false, false, false, false, false);
        for (int i = 0; i < layers.size(); i++) {
            host.hideLayer(layers.get(i));
        }

    }
    
    /**
     * Each layer is full-screen with a 50% black background, starts GONE and is pushed down by
     * paddingTop+1; for example, a 48 px title height gives a margin of 49. Touch-hiding triggers
     * onHideListener, which resets the bar.
     */
    private TopLayerView createLayerView(int paddingTop) {
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.topMargin = paddingTop + 1;
        final TopLayerView layer = new TopLayerView(host.getActivity());
        layer.setBackgroundColor(host.getResources().getColor(R.color.transparent_black_50p));
        ViewTools.setViewVisibility(layer, View.GONE);
        layer.setOnTouchHideListener(onHideListener);
        host.containerRoot.addView(layer, params);
        layers.add(layer);
        return layer;
    }

    /**
     * Toggle rule: all other layers are hidden first, then the target is hidden if it was showing
     * or shown if not. It returns true only when the target ends up showing, and a null layer
     * returns false without hiding anything.
     */
    private boolean setLayerState(TopLayerView layer) {
        if (layer == null) {
            return false;
        }
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i) != layer) {
                host.hideLayer(layers.get(i));
            }
        }
        if (host.isLayerShow(layer)) {
            host.hideLayer(layer);
            return false;
        }
        host.showLayer(layer);
        return true;
    }
    
    /**
     * Each flag sets the open or closed arrow of its slot. For the hotel row, exactly one true
     * flag selects which button to highlight, and both true or both false falls back to the
     * default state.
     */
    private void setFilterBarState(boolean isShowCities, boolean isShowLayerMain, boolean isShowLayerChild,
            boolean isShowLayerSort, boolean isShowHotelLevel, boolean isShowLayerHotelFacilities) {
        updateCitiesState(host.activity.getCurrentCity(), isShowCities);
        if (selectedPoiType != null) {
            updateMainState(selectedPoiType, isShowLayerMain);
            updateChildState(selectedPoiType, isShowLayerChild);
            updateSortState(selectedPoiType, isShowLayerSort);
            if (isShowHotelLevel && !isShowLayerHotelFacilities) {
                setExtraHotelExtraViewState(TYPE_HOTEL_LEVEL);
            } else if (!isShowHotelLevel && isShowLayerHotelFacilities) {
                setExtraHotelExtraViewState(TYPE_HOTEL_FACILITIES);
            } else {
                setExtraHotelExtraViewState(TYPE_HOTEL_DEFAULT);
            }
        }
    }
    
 // ----------filter part  
    private final BaseLayerView.OnHideListener onHideListener = new BaseLayerView.OnHideListener() {

        @Override
        public void onPreHide() {
        }

        @Override
        public void onHide() {
            // Called when a layer hides by touch, so the bar never keeps an open arrow for a
            // closed layer.
            setFilterBarState(false, false, false, false, false, false);
        }
    };

    /**
     * Dispatches by view identity. Child and sort take their filter from the view tag, while hotel
     * facilities uses the stored selectedPoiType.
     */
    private final View.OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            if (v == txtMainFilter) {
                showMainFilterView();
            } else if (v == txtChildFilter) {
                PoiTypeFilter filter = (PoiTypeFilter) v.getTag();
                showChildFilterView(filter);
            } else if (v == txtSortFilter) {
                PoiTypeFilter filter = (PoiTypeFilter) v.getTag();
                showSortFilterView(filter);
            } else if (v == txtHotelLevel) {
                showHotelLevelFilterView();
            } else if (v == txtHotelFacilities) {
                showHotelFacilitiesView(selectedPoiType);
            } else if (v == txtCitiesFilter) {
                showCitiesFilterView();
            }
        }
    };

    /**
     * The city panel is refilled from cityFilters on every click, including the click that closes
     * the layer.
     */
    private void showCitiesFilterView() {
        if (layerCitiesFilter == null) {
            panelCites = new PoiListFilterPanelView(host.getActivity());
            panelCites.setPadding(0, 0, 0, 0);
            layerCitiesFilter = createLayerView(paddingTopFilter);
            layerCitiesFilter.setTargetView(panelCites);
        }
        panelCites.createFilterItemView(host.activity.cityFilters, SINGLE_CHOOSE);
        final boolean isLayerStartShowing = setLayerState(layerCitiesFilter);
        setFilterBarState(isLayerStartShowing, false, false, false, false, false);
    }

    /**
     * The main panel lists the activity's type filters and is the only bar panel given right and
     * bottom padding.
     */
    private void showMainFilterView() {
        if (layerMainFilterView == null) {
            Resources res = host.getResources();
            int gapHorizontalOrginal = res.getDimensionPixelSize(R.dimen.poi_list_main_filter_horizontal);
            int gapVerticalOrginal = res.getDimensionPixelSize(R.dimen.padding_super);

            panelMain = new PoiListFilterPanelView(host.getActivity());
            panelMain.setPadding(0, 0, gapHorizontalOrginal, gapVerticalOrginal);

            layerMainFilterView = createLayerView(paddingTopFilter);
            layerMainFilterView.setTargetView(panelMain);
        }
        panelMain.createFilterItemView(host.activity.getSelectedPoiTypeFilters(), SINGLE_CHOOSE);
        final boolean isLayerStartShowing = setLayerState(layerMainFilterView);
        setFilterBarState(false, isLayerStartShowing, false, false, false, false);
    }

    private void showChildFilterView(PoiTypeFilter filter) {
        if (filter == null) {
            return;
        }
        if (layerChildFilterView == null) {
            panelChild = new PoiListFilterPanelView(host.getActivity());
            panelChild.setPadding(0, 0, 0, 0);

            layerChildFilterView = createLayerView(paddingTopFilter);
            layerChildFilterView.setTargetView(panelChild);
        }
        // When the panel reports that it needs scrolling, it is capped at half the screen height
        // (for example, 1920 px gives 960); otherwise it wraps its content. The cast expects
        // RelativeLayout params on the panel.
        final boolean needScroll = panelChild.createFilterItemView(filter.childs, SINGLE_CHOOSE);
        if (needScroll) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelChild.getLayoutParams();
            params.height = host.getResources().getDisplayMetrics().heightPixels / 2;
            panelChild.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelChild.getLayoutParams();
            params.height = -2;
            panelChild.setLayoutParams(params);
        }
        final boolean isLayerStartShowing = setLayerState(layerChildFilterView);
        setFilterBarState(false, false, isLayerStartShowing, false, false, false);
    }

    private void showSortFilterView(PoiTypeFilter filter) {
        if (filter == null) {
            return;
        }
        if (layerSortFilterView == null) {
            panelSort = new PoiListFilterPanelView(host.getActivity());
            panelSort.setPadding(0, 0, 0, 0);

            layerSortFilterView = createLayerView(paddingTopFilter);
            layerSortFilterView.setTargetView(panelSort);
        }
        panelSort.createFilterItemView(filter.sorts, SINGLE_CHOOSE);
        final boolean isLayerStartShowing = setLayerState(layerSortFilterView);
        setFilterBarState(false, false, false, isLayerStartShowing, false, false);
    }

    /**
     * Uses the lower top margin so the layer opens below the hotel row. The panel also gets a
     * reference to its own layer.
     */
    private void showHotelLevelFilterView() {
        if (layerHotelLevelFilterView == null) {
            panelHotelLevel = new HotelLevelFilterPanelView(host.getActivity());

            layerHotelLevelFilterView = createLayerView(paddingTopExtraFilter);
            layerHotelLevelFilterView.setTargetView(panelHotelLevel);
            panelHotelLevel.setLayerView(layerHotelLevelFilterView);
        }
        // The panel is refreshed from extras index 0 only for hotel types; for other types it
        // keeps its previous content.
        if (selectedPoiType.poiType == PoiType.HOTEL.getType()) {
        panelHotelLevel.update(selectedPoiType.extras.get(0));
        }

        final boolean isLayerStartShowing = setLayerState(layerHotelLevelFilterView);
        setFilterBarState(false, false, false, false, isLayerStartShowing, false);
    }

    private void showHotelFacilitiesView(PoiTypeFilter filter) {
        // The facilities panel is built once and refilled on every open from extras index 1 of
        // the given filter.
        if (layerHotelFacilities == null) {
            panelHotelFacilities = new HotelFacilitiesPenleView(host.getActivity());

            layerHotelFacilities = createLayerView(paddingTopExtraFilter);
            layerHotelFacilities.setTargetView(panelHotelFacilities);

            panelHotelFacilities.setLayerView(layerHotelFacilities);
        }
        // The false argument and the list of children from extras index 1 are passed as they stand
        // on every open.
        panelHotelFacilities.update(filter.extras.get(1).childs, false);
        final boolean isLayerStartShowing = setLayerState(layerHotelFacilities);
        setFilterBarState(false, false, false, false, false, isLayerStartShowing);
    }

    /**
     * Returns true when the event was consumed. Only PoiEvents are examined: action 4 acts on the
     * "data" parcelable, actions 5 and 6 are consumed without work, and anything else returns
     * false.
     */
    public boolean handle(HSZEventManager.HSZEvent event) {
        boolean result = false;
        if (event instanceof PoiEvent) {
            PoiEvent e = (PoiEvent) event;
            switch (e.eventAction) {
            case 4: {
                Bundle extras = e.extras;
                if (extras != null) {
                    Parcelable poiTypeFilter = extras.getParcelable("data");
                    if (poiTypeFilter != null) {
                        // CityFilterItem values are passed where PoiFilterItem is expected
                        // elsewhere in this module, so the CityFilterItem check must stay before
                        // the PoiFilterItem check, or city items would fall into the last branch.
                        if (poiTypeFilter instanceof PoiTypeFilter) {
                            PoiTypeFilter filter = (PoiTypeFilter) poiTypeFilter;
                            // Refreshes the bar first, then toggles the main layer, which closes
                            // it when it is open, and finally clears any hotel highlight.
                            updateFilterBar(filter);
                            showMainFilterView();
                            if (filter.poiType == PoiType.HOTEL.getType()) {
                                setExtraHotelExtraViewState(TYPE_HOTEL_DEFAULT);
                            }
                            result = true;
                        } else if (poiTypeFilter instanceof CityFilterItem) {
                            // Toggles the city layer, then redraws the bar from the activity's
                            // current selected type.
                            showCitiesFilterView();
                            updateFilterBar(host.activity.getSelectedPoiType());
                            result = true;
                        } else if (poiTypeFilter instanceof PoiFilterItem) {
                            final PoiFilterItem filterItem = (PoiFilterItem) poiTypeFilter;
                            // fromType 1 refreshes and toggles the child panel, and 2 does the
                            // same for the sort panel; any other fromType leaves result false.
                            if (filterItem.fromType == 1) {
                                updateChildState(selectedPoiType, false);
                                showChildFilterView(selectedPoiType);
                                result = true;
                            } else if (filterItem.fromType == 2) {
                                updateSortState(selectedPoiType, false);
                                showSortFilterView(selectedPoiType);
                                result = true;
                            }
                        }
                    }
                }

            }
                // Ends action 4 whatever branch ran; result is true only where a branch set it.
                break;
            case 5:
                result = true;
                break;

            case 6:
                result = true;
                break;

            default:
                break;
            }
        }
        return result;
    }
}
