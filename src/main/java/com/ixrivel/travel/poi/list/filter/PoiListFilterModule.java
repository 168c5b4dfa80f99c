/*
 * Builds and drives the POI list's filter bar: three tab cells (main category, child filter, sort)
 * in host.containerFilter, plus, for hotels, two extra chips in host.containerExtraFilter with a
 * triangle indicator under the active chip. A tap goes through onClickListener to a show method.
 * That method builds its panel inside a TopLayerView on first use, fills the panel from the
 * current PoiTypeFilter and toggles the layer through setLayerState, which first hides every other
 * registered layer. Each show or hide then calls setFilterBarState, which redraws the tab arrows
 * and the chip highlight from selectedPoiType, the filter last passed to updateFilterBar. Call
 * onCreate, then initFilterBarView, then updateFilterBar before any tap, because the tab and chip
 * fields stay null until they are built.
 */
package com.ixrivel.travel.poi.list.filter;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.data.PoiType;
import com.ixrivel.travel.poi.detail.PoiEvent;
import com.ixrivel.travel.poi.list.PoiListFragment;
import com.ixrivel.travel.poi.list.PoiTypeFilter;
import com.ixrivel.travel.poi.list.filter.hotel.HotelFacilitiesPenleView;
import com.ixrivel.travel.poi.list.filter.hotel.HotelLevelFilterPanelView;

import elmevan.event.HSZEventManager;
import elmevan.system.Module;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZTextView;
import elmevan.widget.layer.BaseLayerView;
import elmevan.widget.layer.TopLayerView;

import java.util.ArrayList;

import static elmevan.util.ViewTools.setViewVisibility;

public class PoiListFilterModule extends Module<PoiListFragment> {
    /**
     * Number of tab cells built by createFilterBarView; indices 0, 1 and 2 become the main, child
     * and sort tabs.
     */
    private final int MAX_FILTER_COUNT = 3;
    /**
     * Choice-mode flags passed to the panels: the three tab panels get SINGLE_CHOOSE and the hotel
     * facilities panel gets MULTI_CHOOSE.
     */
    private final boolean SINGLE_CHOOSE = true;
    private final boolean MULTI_CHOOSE = false;
    /**
     * States for setExtraHotelExtraViewState: LEVEL and FACILITIES mark that chip as active and
     * place the indicator under it; any other value, DEFAULT included, greys both chips and hides
     * the indicator.
     */
    private final int TYPE_HOTEL_DEFAULT = 0;
    private final int TYPE_HOTEL_LEVEL = 1;
    private final int TYPE_HOTEL_FACILITIES = 2;

    private TextView txtMainFilter, txtChildFilter, txtSortFilter; // 主标签、子标签、排序标签

    private TextView  txtHotelLevel, txtHotelFacilities; //酒店额外标签(星级价格、酒店设施)

    private TriangleIndicator indicatorHotelMoreFilter;

    /**
     * Every layer made by createLayerView is added here, so setLayerState can close the others and
     * hideAllLayer and hasLayerShowing can reach them all.
     */
    private final ArrayList<TopLayerView> layers = new ArrayList<>();
    private TopLayerView layerMainFilterView, layerChildFilterView, layerSortFilterView, layerHotelLevelFilterView, layerHotelFacilities;// 分离出主标签布局容器、子标签布局容器，排序布局容器
    private HotelFacilitiesPenleView panelHotelFacilities;

    private PoiListFilterPanelView panelChild, panelSort, panelMain; //主标签、子标签、排序标签的内容布局
    private HotelLevelFilterPanelView panelHotelLevel; //酒店星级价格的内容布局

    /**
     * Used by createLayerView as the layer's top margin: paddingTopFilter for the three tab
     * panels, paddingTopExtraFilter for the two hotel chip panels.
     */
    private int paddingTopFilter, paddingTopExtraFilter;//filter距离顶部的距离
    /**
     * Set in createHotelExtraFilterView to the horizontal centre of each chip and passed to the
     * triangle indicator to point at the active chip.
     */
    private int paddingLeftHotelFacilities, paddingLeftHotelLevel; //额外筛选的下箭头距离

    /**
     * Last filter passed to updateFilterBar; setFilterBarState does nothing while it is null, and
     * the hotel chip handlers read its extras.
     */
    private PoiTypeFilter selectedPoiType;
    private boolean isOnClick;

    private int colorBlack, colorMain;

    @Override
    public void onCreate(PoiListFragment host) {
        super.onCreate(host);

        // The colours are read here because createFilterBarView uses colorMain and colorBlack; if
        // it ran before onCreate, both int fields would still be 0.
        Resources res = host.getResources();
        colorBlack = res.getColor(R.color.text_black);
        colorMain = res.getColor(R.color.main);
        paddingTopFilter = res.getDimensionPixelSize(R.dimen.title_height);
        paddingTopExtraFilter = res.getDimensionPixelSize(R.dimen.poi_list_padding_top);
    }

    /**
     * Must run after onCreate and after host.containerFilter and host.containerExtraFilter exist;
     * the hotel chip row is built but kept hidden until updateFilterBar shows it for a hotel
     * filter.
     */
    public void initFilterBarView() {
        createFilterBarView();
        createHotelExtraFilterView();
        setHotelExtraFilterViewVisible(false);
    }

    /**
     * Adds three cells, each a FrameLayout holding a centred text view. A chosen value is drawn as
     * text in colorMain and a placeholder as a hint in colorBlack, and the update methods switch
     * between the two. Nothing is built when host is null, which leaves the tab fields null.
     */
    private void createFilterBarView() {
        if (null != host) {
            Resources res = host.getResources();
            int itemHeight = res.getDimensionPixelSize(R.dimen.title_height);
            int sizeTxtMedium = res.getDimensionPixelSize(R.dimen.text_medium);
            int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);

            TextView[] txtFilters = new TextView[MAX_FILTER_COUNT];
            LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
            // Weight 1 on every cell lets the parent LinearLayout share its space equally among
            // them.
            rootParams.weight = 1;
            for (int i = 0; i < txtFilters.length; i++) {
                FrameLayout root = new FrameLayout(host.getActivity());
                host.containerFilter.addView(root, rootParams);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                txtFilters[i] = new HSZTextView(host.getActivity());
                txtFilters[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTxtMedium);
                txtFilters[i].setTextColor(colorMain);
                txtFilters[i].setHintTextColor(colorBlack);
                txtFilters[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_down_expand2, 0);
                txtFilters[i].setCompoundDrawablePadding(paddingSmall);
                txtFilters[i].setGravity(Gravity.CENTER);
                txtFilters[i].setOnClickListener(onClickListener);

                root.addView(txtFilters[i], params);
            }
            // The child tab starts with the hint 筛选 and the sort tab with 排序 until a filter fills
            // them.
            txtMainFilter = txtFilters[0];
            txtChildFilter = txtFilters[1];
            txtChildFilter.setHint("筛选");
            txtSortFilter = txtFilters[2];
            txtSortFilter.setHint("排序");
        }
    }

    /**
     * Null filters are ignored. Stores the filter as selectedPoiType and tags the tabs with it so
     * the click handler can read it back. Hides the child tab's whole cell when the filter has no
     * children.
     */
    public void updateFilterBar(PoiTypeFilter filter) {
        if (null != filter) {
            selectedPoiType = filter;

            updateMainState(filter, false);
            txtMainFilter.setTag(filter);
            if (filter.childs.size() == 0) {
                setViewVisibility(((FrameLayout) txtChildFilter.getParent()), View.GONE);
            } else {
                setViewVisibility(((FrameLayout) txtChildFilter.getParent()), View.VISIBLE);
                updateChildState(filter, false);
            }
            updateSortState(filter, false);

            // The chip row is only ever shown here, never hidden: for a non-hotel filter its
            // visibility stays as it was. Chip labels come from the first two extras only when
            // there are at least two; with one extra the labels keep their previous text.
            if (filter.poiType == PoiType.HOTEL.getType() && filter.extras.size() > 0) {
                setHotelExtraFilterViewVisible(filter.poiType == PoiType.HOTEL.getType());
                if(filter.extras.size() >= 2){
                    txtHotelLevel.setText(filter.extras.get(0).name);
                    txtHotelFacilities.setText(filter.extras.get(1).name);
                }
                setExtraHotelExtraViewState(TYPE_HOTEL_DEFAULT);
            }
        }
    }

    /**
     * poiType 0 is drawn as a placeholder: the name goes into the hint and the text is cleared, so
     * it shows in colorBlack with the black arrows. Any other type shows its name as text in
     * colorMain with the expand3 arrows. isShowLayer picks the up arrow while the panel is open.
     */
    public void updateMainState(PoiTypeFilter type, boolean isShowLayer) {
        if (type.poiType == 0) {
            txtMainFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, isShowLayer ? R.drawable.icon_arrow_up_black : R.drawable.icon_arrow_down_expand2, 0);
            txtMainFilter.setHint(type.poiName);
            txtMainFilter.setText(null);
        } else {
            txtMainFilter.setText(type.poiName);
            txtMainFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, isShowLayer ? R.drawable.icon_arrow_up_expand3 : R.drawable.icon_arrow_down_expand3, 0);
        }
    }

    /**
     * Same scheme for the selected child item, where id "0" counts as the placeholder; when no
     * child is selected, the tab is left untouched, tag included.
     */
    public void updateChildState(PoiTypeFilter type, boolean isShowLayer) {
        PoiFilterItem currentChild = type.getChildSelected();
        if (null != currentChild) {
            if ("0".equals(currentChild.id)) {
                txtChildFilter.setHint(currentChild.text);
                txtChildFilter.setText(null);
                txtChildFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, isShowLayer ? R.drawable.icon_arrow_up_black : R.drawable.icon_arrow_down_expand2, 0);
            } else {
                txtChildFilter.setText(currentChild.text);
                txtChildFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, isShowLayer ? R.drawable.icon_arrow_up_expand3 : R.drawable.icon_arrow_down_expand3, 0);
            }
            txtChildFilter.setTag(type);
        }
    }

    /**
     * Mirrors updateChildState for the selected sort item, except that the tab is tagged with the
     * filter even when no sort item is selected.
     */
    public void updateSortState(PoiTypeFilter type, boolean isShowLayer) {
        PoiFilterItem currentChild = type.getSortSelected();
        if (null != currentChild) {
            if ("0".equals(currentChild.id)) {
                txtSortFilter.setHint(currentChild.text);
                txtSortFilter.setText(null);
                txtSortFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, isShowLayer ? R.drawable.icon_arrow_up_black : R.drawable.icon_arrow_down_expand2, 0);
            } else {
                txtSortFilter.setText(currentChild.text);
                txtSortFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, isShowLayer ? R.drawable.icon_arrow_up_expand3 : R.drawable.icon_arrow_down_expand3, 0);
            }
        }
        txtSortFilter.setTag(type);
    }

    // 酒店特色标签的状态:普通、筛选
    private void setExtraHotelExtraViewState(int type) {
        // Example: TYPE_HOTEL_LEVEL shows the indicator at paddingLeftHotelLevel and gives the
        // level chip colorMain text on the red-border background while the facilities chip goes
        // grey; FACILITIES is the reverse. The default branch still moves the hidden indicator to
        // the facilities offset.
        if(type == TYPE_HOTEL_LEVEL){
            setViewVisibility(indicatorHotelMoreFilter, View.VISIBLE);
            indicatorHotelMoreFilter.setTrianglepaddingLeft(paddingLeftHotelLevel);

            txtHotelLevel.setTextColor(colorMain);
            txtHotelLevel.setBackgroundResource(R.drawable.round_rect_white_bg_red_border_micro);

            txtHotelFacilities.setTextColor(colorBlack);
            txtHotelFacilities.setBackgroundResource(R.drawable.round_rect_white_bg_grey_border_micro);
        }else if(type == TYPE_HOTEL_FACILITIES){
            setViewVisibility(indicatorHotelMoreFilter, View.VISIBLE);
            indicatorHotelMoreFilter.setTrianglepaddingLeft(paddingLeftHotelFacilities);

            txtHotelLevel.setTextColor(colorBlack);
            txtHotelLevel.setBackgroundResource(R.drawable.round_rect_white_bg_grey_border_micro);

            txtHotelFacilities.setTextColor(colorMain);
            txtHotelFacilities.setBackgroundResource(R.drawable.round_rect_white_bg_red_border_micro);
        }else{
            setViewVisibility(indicatorHotelMoreFilter, View.GONE);
            indicatorHotelMoreFilter.setTrianglepaddingLeft(paddingLeftHotelFacilities);

            txtHotelLevel.setTextColor(colorBlack);
            txtHotelLevel.setBackgroundResource(R.drawable.round_rect_white_bg_grey_border_micro);

            txtHotelFacilities.setTextColor(colorBlack);
            txtHotelFacilities.setBackgroundResource(R.drawable.round_rect_white_bg_grey_border_micro);
        }
    }

    /** 创建酒店额外筛选:星级价格、酒店设施 */
    private void createHotelExtraFilterView(){
        // Builds the two chips and the indicator only once; later calls find the fields set and do
        // nothing. Example for the offsets: screenWidth 1080, paddingLarge 20 (gap 40) and
        // itemWidth 200 give paddingLeftHotelLevel 540 - 40 - 100 = 400 and
        // paddingLeftHotelFacilities 540 + 40 + 100 = 680.
        if (null == txtHotelLevel && null == txtHotelFacilities) {
            Resources res = host.getResources();
            int sizeTxt = res.getDimensionPixelSize(R.dimen.text_pretty);
            int colorTxt = res.getColor(R.color.text_black_grey);
            int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
            int paddingMedium = res.getDimensionPixelSize(R.dimen.padding_medium);
            int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
            int gapHorizontalOrginal = paddingLarge*2;

            int itemWidth = res.getDimensionPixelSize(R.dimen.poi_list_hotel_extra_filter_width);
            int screenWidth = res.getDisplayMetrics().widthPixels;
            paddingLeftHotelLevel = screenWidth/2 - gapHorizontalOrginal - itemWidth/2;
            paddingLeftHotelFacilities = screenWidth/2 + gapHorizontalOrginal + itemWidth/2;

            FrameLayout.LayoutParams params;

            params = new FrameLayout.LayoutParams(itemWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            // In that example rightMargin is 580, so the level chip's right edge is at 500. The
            // chip spans 300 to 500 and is centred at 400, which equals paddingLeftHotelLevel.
            params.rightMargin = screenWidth/2 + gapHorizontalOrginal;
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

            params = new FrameLayout.LayoutParams(itemWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Mirror of the level chip: leftMargin 580 makes it span 580 to 780, centred at 680,
            // which equals paddingLeftHotelFacilities.
            params.leftMargin = screenWidth/2 + gapHorizontalOrginal;
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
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

            // The indicator strip is as wide as the row, paddingMedium tall, and sits on the row's
            // bottom edge.
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, paddingMedium);
            params.gravity = Gravity.BOTTOM;
            indicatorHotelMoreFilter = new TriangleIndicator(host.getActivity());
            indicatorHotelMoreFilter.setTriangleOrientation(true);
            host.containerExtraFilter.addView(indicatorHotelMoreFilter, params);
        }
    }

    private void setHotelExtraFilterViewVisible(boolean isVisible) {
        if (isVisible) {
            setViewVisibility(host.containerExtraFilter, View.VISIBLE);
        } else {
            setViewVisibility(host.containerExtraFilter, View.GONE);
        }
    }

    /**
     * Each layer covers containerRoot from paddingTop plus one pixel down, uses the
     * transparent_black_50p background and starts hidden. It reports touch-hides to onHideListener
     * so the bar resets when the user dismisses it.
     */
    private TopLayerView createLayerView(int paddingTop) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = paddingTop + 1;

        TopLayerView layer = new TopLayerView(host.getActivity());
        layer.setBackgroundColor(host.getResources().getColor(R.color.transparent_black_50p));
        setViewVisibility(layer, View.GONE);
        layer.setOnTouchHideListener(onHideListener);
        host.containerRoot.addView(layer, params);

        layers.add(layer);
        return layer;
    }

    /**
     * Hides every registered layer other than the given one, then toggles the given one. Returns
     * true when the layer was hidden and is now shown, false when it was showing and is now
     * hidden, and false for null. Callers pass the result to setFilterBarState to flip the
     * matching tab's arrow.
     */
    private boolean setLayerState(TopLayerView layer) {
        boolean isLayerStartShowing;
        if (null == layer) {
            isLayerStartShowing = false;
        } else {
            for (int i = 0; i < layers.size(); i++) {
                if (layers.get(i) == layer) {
                    continue;

                }
                host.hideLayer(layers.get(i));
            }
            if (host.isLayerShow(layer)) {
                host.hideLayer(layer);
                isLayerStartShowing = false;
            } else {
                host.showLayer(layer);
                isLayerStartShowing = true;
            }
        }
        return isLayerStartShowing;
    }


    /**
     * When a layer is dismissed by touch, every tab arrow returns to its closed form and both
     * hotel chips go grey.
     */
    private final BaseLayerView.OnHideListener onHideListener = new BaseLayerView.OnHideListener() {
        @Override
        public void onPreHide() {

        }

        @Override
        public void onHide() {
            setFilterBarState(false, false, false, false, false);
        }
    };

    // 判断是否有图层正在showing: true：有; false：无
    public boolean hasLayerShowing() {
        // Reports whether any registered layer was showing, then closes all of them regardless, so
        // a true result also means this call just dismissed something.
        boolean hasLayerShowing = false;
        for (int i = 0; i < layers.size(); i++) {
            if (host.isLayerShow(layers.get(i))) {
                hasLayerShowing = true;
            }
        }
        hideAllLayer(); //隐藏所有图层

        return hasLayerShowing;
    }


    /**
     * Resets the bar before hiding each layer; the reset reads only selectedPoiType, not the
     * layers' state.
     */
    public void hideAllLayer() {
        setFilterBarState(false, false, false, false, false);
        for (int i = 0; i < layers.size(); i++) {
            host.hideLayer(layers.get(i));
        }
    }

    /**
     * Each flag is true only for the tab whose layer is now open. For the hotel chips, exactly one
     * true flag highlights that chip; both false or both true fall back to TYPE_HOTEL_DEFAULT.
     * Nothing changes while selectedPoiType is null.
     */
    private void setFilterBarState(boolean isShowLayerMain, boolean isShowLayerChild, boolean isShowLayerSort, boolean isShowHotelLevel, boolean isShowLayerHotelFacilities) {
        if (null != selectedPoiType) {
            updateMainState(selectedPoiType, isShowLayerMain);
            updateChildState(selectedPoiType, isShowLayerChild);
            updateSortState(selectedPoiType, isShowLayerSort);
            if(isShowHotelLevel && !isShowLayerHotelFacilities){
                setExtraHotelExtraViewState(TYPE_HOTEL_LEVEL);
            }else if(!isShowHotelLevel && isShowLayerHotelFacilities){
                setExtraHotelExtraViewState(TYPE_HOTEL_FACILITIES);
            }else{
                setExtraHotelExtraViewState(TYPE_HOTEL_DEFAULT);
            }
            isOnClick = false;
        }
    }

    /**
     * The layer and panel are built on first use. Every call refills the panel from
     * host.activity.filters and toggles the layer, so a second tap on the main tab closes it.
     */
    private void showMainFilterView() {
        if (null == layerMainFilterView) {
            Resources res = host.getResources();
            int gapHorizontalOrginal = res.getDimensionPixelSize(R.dimen.poi_list_main_filter_horizontal);
            int gapVerticalOrginal = res.getDimensionPixelSize(R.dimen.padding_super);

            panelMain = new PoiListFilterPanelView(host.getActivity());
            panelMain.setPadding(0, 0, gapHorizontalOrginal, gapVerticalOrginal);
            layerMainFilterView = createLayerView(paddingTopFilter);
            layerMainFilterView.setTargetView(panelMain);
        }
        panelMain.createFilterItemView(host.activity.filters, SINGLE_CHOOSE);
        boolean isLayerStartShowing = setLayerState(layerMainFilterView);

        setFilterBarState(isLayerStartShowing, false, false, false, false);
    }

    private void showChildFilterView(PoiTypeFilter filter) {
        if (null != filter) {
            if (null == layerChildFilterView) {
                panelChild = new PoiListFilterPanelView(host.getActivity());
                panelChild.setPadding(0, 0, 0, 0);
                layerChildFilterView = createLayerView(paddingTopFilter);
                layerChildFilterView.setTargetView(panelChild);
            }
           // createFilterItemView reports whether the items need scrolling. If so, the panel
           // height is capped at half the screen height (960 px on a display 1920 px tall);
           // otherwise the panel wraps its content. The casts require the panel's layout params to
           // be RelativeLayout.LayoutParams by this point.
           boolean needScroll = panelChild.createFilterItemView(filter.childs, SINGLE_CHOOSE);
            if(needScroll){
                RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams)panelChild.getLayoutParams());
                params.height = host.getResources().getDisplayMetrics().heightPixels/2;
                panelChild.setLayoutParams(params);
            }else{
                RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams)panelChild.getLayoutParams());
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                panelChild.setLayoutParams(params);
            }
            boolean isLayerStartShowing = setLayerState(layerChildFilterView);

            setFilterBarState(false, isLayerStartShowing, false, false, false);
        }
    }

    /**
     * Same build-once-and-toggle pattern as the child tab, filled from filter.sorts; the panel
     * height is not adjusted here.
     */
    private void showSortFilterView(PoiTypeFilter filter) {
        if (null != filter) {
            if (null == layerSortFilterView) {
                int gapHorizontalOrginal = host.getResources().getDimensionPixelSize(R.dimen.poi_list_main_filter_horizontal);

                panelSort = new PoiListFilterPanelView(host.getActivity());
                panelSort.setPadding(0, 0, gapHorizontalOrginal, 0);
                layerSortFilterView = createLayerView(paddingTopFilter);
                layerSortFilterView.setTargetView(panelSort);
            }
            panelSort.createFilterItemView(filter.sorts, SINGLE_CHOOSE);
            boolean isLayerStartShowing = setLayerState(layerSortFilterView);
            setFilterBarState(false, false, isLayerStartShowing, false, false);
        }
    }

    // 展示酒店额外筛选图层:星级价格
    private void showHotelLevelFilterView(){
        // Built once, and the panel also gets a reference to its layer. It is refilled from extras
        // index 0 only when selectedPoiType is a hotel, so a non-hotel selection reopens it with
        // its previous contents.
        if (null == layerHotelLevelFilterView) {
            panelHotelLevel = new HotelLevelFilterPanelView(host.getActivity());
            layerHotelLevelFilterView = createLayerView(paddingTopExtraFilter);
            layerHotelLevelFilterView.setTargetView(panelHotelLevel);
            panelHotelLevel.setLayerView(layerHotelLevelFilterView);
        }
        if(selectedPoiType.poiType == PoiType.HOTEL.getType()){
            panelHotelLevel.update(selectedPoiType.extras.get(0));
        }

        boolean isLayerStartShowing = setLayerState(layerHotelLevelFilterView);
        setFilterBarState(false, false, false, isLayerStartShowing, false);
    }

    // 展示酒店额外筛选图层:酒店设施,创建一个新的视图控件
    private void showHotelFacilitiesView(PoiTypeFilter filter){
        if (filter.extras.size() < 2) {
            return;
        }
        if (null == layerHotelFacilities) {
            // The panel is built once; every open refills it from extras index 1 of the given filter.
            // Nothing is built or shown unless the filter has at least two extras.
            panelHotelFacilities = new HotelFacilitiesPenleView(host.getActivity());

            layerHotelFacilities = createLayerView(paddingTopExtraFilter);
            layerHotelFacilities.setTargetView(panelHotelFacilities);
            panelHotelFacilities.setLayerView(layerHotelFacilities);
        }
        // Unlike every other panel here, this one is filled in MULTI_CHOOSE mode.
        panelHotelFacilities.update(filter.extras.get(1).childs, MULTI_CHOOSE);
        boolean isLayerStartShowing = setLayerState(layerHotelFacilities);
        setFilterBarState(false, false, false, false, isLayerStartShowing);
    }

    /**
     * Dispatches by identity against the tab and chip views. The child and sort tabs read the
     * filter from their tag, set by updateFilterBar and the update methods, while the chips use
     * selectedPoiType. Clicks from any other view do nothing.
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
            } else if(v == txtHotelLevel){
                showHotelLevelFilterView();
            } else if(v == txtHotelFacilities){
                showHotelFacilitiesView(selectedPoiType);
            }
        }
    };

    /**
     * Returns true when the event is consumed. Only a PoiEvent with action 4, 5 or 6 can be
     * consumed, and 5 and 6 are consumed with no other effect.
     */
    public boolean handle(HSZEventManager.HSZEvent event) {
        if (event instanceof PoiEvent) {
            PoiEvent poiEvent = (PoiEvent) event;
            int action = poiEvent.eventAction;
            if (action == 4) {
                Bundle bundle = poiEvent.extras;
                if (null != bundle) {
                    // The "data" entry picks the path: a PoiTypeFilter replaces the whole bar,
                    // while a PoiFilterItem refreshes one tab. A missing value, or one of any
                    // other type, falls through to false.
                    Parcelable tmp = bundle.getParcelable("data");
                    if (null != tmp) {
                        if (tmp instanceof PoiTypeFilter) {
                            PoiTypeFilter data = (PoiTypeFilter) tmp;
                            updateFilterBar(data);
                            // Called after updateFilterBar has redrawn the tabs, so the toggle
                            // works on the new filter: an open main layer closes and a closed one
                            // opens.
                            showMainFilterView();
                            // Unlike updateFilterBar, this branch also hides the chip row for
                            // non-hotel filters, and it shows the row for hotels even when they
                            // have no extras.
                            if(data.poiType == PoiType.HOTEL.getType()){
                                setHotelExtraFilterViewVisible(true);
                                setExtraHotelExtraViewState(TYPE_HOTEL_DEFAULT);
                            }else{
                                setHotelExtraFilterViewVisible(false);
                            }
                            return true;

                        } else if (tmp instanceof PoiFilterItem) {
                            PoiFilterItem item = (PoiFilterItem) tmp;
                            int type = item.fromType;
                            // fromType 1 refreshes the child tab and 2 the sort tab, and each then
                            // toggles its layer through the show method; any other fromType
                            // returns false.
                            if (type == 1) {
                                updateChildState(selectedPoiType, false);
                                showChildFilterView(selectedPoiType);
                                return true;

                            } else if (type == 2) {
                                updateSortState(selectedPoiType, false);
                                showSortFilterView(selectedPoiType);
                                return true;

                            }
                        }
                    }
                }

            } else if (action == 5) {
                return true;

            } else if (action == 6) {
                return true;
            }
        }
        return false;
    }
}
