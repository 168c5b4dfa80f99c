/*
 * Builds and maintains the filter bar on the add-point map screen: a selected-city label with an
 * expandable row of city chips, and a row of point-type chips, all placed into containers owned by
 * the host fragment. updateFilterView builds both rows from the activity's city and type filter
 * lists. One shared click listener then changes those lists' selection flags, restyles the chips,
 * and asks the host to rerun the search through changeSearchQuery (1 after a type click, 0 after a
 * city pick). onCreate caches the colors and paddings that the chip classes also read, so it must
 * run before any view is built.
 */
package com.ixrivel.travel.journey.edit.addpoi.model;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.edit.addpoi.JourneyEditAddPoiMapFragment;
import com.ixrivel.travel.poi.list.PoiTypeFilter;
import com.ixrivel.travel.poi.list.map.PoiMapIndicatorDrawable;

import elmevan.system.Module;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

public class EditAddPoiMapFilterModule extends Module<JourneyEditAddPoiMapFragment> {

    private int colorTxtBlackGrey;
    private int colorFilterBg;
    private int colorWhite;
    private int colorDivider;
    private int paddingMicro;
    private int paddingSmall;
    private int paddingSuper;
    private int paddingLarge;
    /**
     * Whether the city chip row is shown; a click on the selected-city label toggles it, and
     * picking a city resets it to false.
     */
    private boolean isOpenCityList = false;//城市列表是否展开
    /**
     * Index into the selected type filter list of the most recently selected type; set when chips
     * are built and when they are clicked.
     */
    public int lastSelectedFilterIndex;

    @Override
    public void onCreate(JourneyEditAddPoiMapFragment host) {
        super.onCreate(host);
        Resources res = host.getResources();
        colorTxtBlackGrey = res.getColor(R.color.text_black_grey);
        colorFilterBg = res.getColor(R.color.transparent_white_75p);
        colorWhite = res.getColor(R.color.white);
        colorDivider = res.getColor(R.color.divider);
        paddingMicro = res.getDimensionPixelSize(R.dimen.padding_micro);
        paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
        paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
        paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
    }

    public void updateFilterView() {
        // Does nothing until a host with an activity is attached, because every step below reads
        // the activity's filter lists.
        if (host != null && host.activity != null) {
            PoiMapIndicatorDrawable cityDrawable = new PoiMapIndicatorDrawable();
            cityDrawable.init(host.activity);
            cityDrawable.setColor(host.colorWhite, 0, host.colorDivider);
            host.txtSelectedCity.setBackgroundDrawable(cityDrawable);
            // The label shares the module listener, which recognises it by identity and toggles
            // the city row.
            host.txtSelectedCity.setOnClickListener(onClickListener);

            updateCityFilterViewState();
            createPoiTypeFilterView();
        }
    }

    /**
     * 如果只有1个城市 隐藏城市选择控件
     */
    private void updateCityFilterViewState(){
        // The selector shows only when there is a current city and at least two city filters; with
        // zero or one city, both the label and the chip row are hidden.
        if (host.activity.getCurrentCity() != null && host.activity.cityFilters.size() > 1) {
            ViewTools.setViewVisibility(host.txtSelectedCity, View.VISIBLE);
            CityFilterItem city = host.activity.getCurrentCity();
            if(city != null) {
                host.txtSelectedCity.setText(city.text);
                // Reapplies the stored expanded flag, so a rebuild keeps the row open or closed as
                // it was.
                updateCityState(isOpenCityList);
                createCitiesFilterView();
            }
        } else {
            ViewTools.setViewVisibility(host.txtSelectedCity, View.GONE);
            ViewTools.setViewVisibility(host.containerCities, View.GONE);
        }
    }

    private void updateCityState(boolean isOpenCityList) {
        if (isOpenCityList) {
            host.txtSelectedCity.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_up_black, 0);
            ViewTools.setViewVisibility(host.containerCities, View.VISIBLE);
        } else {
            host.txtSelectedCity.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_down_expand2, 0);
            ViewTools.setViewVisibility(host.containerCities, View.GONE);
        }
    }

    private void createCitiesFilterView() {
        int size = host.activity.cityFilters.size();
        // Old chips are removed so a rebuild does not duplicate them. Each chip's tag is its list
        // index, which the click listener uses to find its filter.
        host.containerCities.removeAllViews();
        boolean isMulti = host.activity.param.isMulti;
        for (int i = 0; i < size; i++) {
            CityFilterItem cityFilterItem = host.activity.cityFilters.get(i);
            CityItem item = new CityItem(host.activity);
            item.update(cityFilterItem, isMulti);
            item.setTag(i);
            item.setOnClickListener(onClickListener);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT,
                    WRAP_CONTENT);
            params.leftMargin = paddingLarge;
            // Every chip gets a left margin, and only the last one also gets a right margin; with
            // three cities the margins are large/0, large/0, large/super.
            params.rightMargin = i == size - 1 ? paddingSuper : 0;
            host.containerCities.addView(item, params);
        }
    }

    private void createPoiTypeFilterView() {
        // With an empty type list, the existing chips stay in the container unchanged.
        if (host.activity.getSelectedPoiTypeFilters().size() != 0) {
            host.containerPoiType.removeAllViews();
            int sizeTxt = host.getResources().getDimensionPixelSize(R.dimen.text_pretty);
            int size = host.activity.getSelectedPoiTypeFilters().size();
            for (int i = 0; i < size; i++) {
                PoiTypeFilter poiType = host.activity.getSelectedPoiTypeFilters().get(i);
                // After the loop this holds the highest index whose filter is selected; if none is
                // selected, it keeps its earlier value.
                if (poiType.isSelected) lastSelectedFilterIndex = i;
                Item txt = new Item(host.activity);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTxt);
                txt.setTextColor(colorTxtBlackGrey);
                txt.setGravity(Gravity.CENTER);
                // The left padding is paddingSuper plus paddingLarge, so the chip has more space
                // on the left than on the right.
                txt.setPadding(paddingSuper + paddingLarge, paddingSmall, paddingSuper, paddingSmall);
                txt.update(poiType);
                txt.setTag(i);
                txt.setOnClickListener(onClickListener);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        WRAP_CONTENT,
                        WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                params.leftMargin = paddingLarge;
                // Same margin rule as the city chips: only the last chip gets a right margin, here
                // paddingLarge.
                if (i < (size - 1)) {
                    params.rightMargin =   0;
                } else {
                    params.rightMargin =  paddingLarge;
                }
                host.containerPoiType.addView(txt, params);
            }
        }
    }

    /**
     * Handles three kinds of click, told apart by identity and class: the selected-city label, a
     * type chip (Item) and a city chip (CityItem).
     */
    private final View.OnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            if (v == host.txtSelectedCity) {
                isOpenCityList = !isOpenCityList;
                updateCityState(isOpenCityList);
            } else if (v instanceof Item) {
                int position = (Integer) v.getTag();
                if (position >= 0 && position < host.activity.getSelectedPoiTypeFilters().size()) {
                    PoiTypeFilter poiType = host.activity.getSelectedPoiTypeFilters().get(position);
                    if (poiType != null) {
                        // A filter with poiType 0 acts as the "all" entry. Clicking it always
                        // selects it, even when already selected, and deselects every other type
                        // and empties its pois list.
                        if (poiType.poiType == 0) {
                            poiType.isSelected = true;
                            lastSelectedFilterIndex = position;
                            for (int i = 0; i < host.activity.getSelectedPoiTypeFilters().size(); i++) {
                                PoiTypeFilter filter = host.activity.getSelectedPoiTypeFilters().get(i);
                                if (filter.poiType != 0) {
                                    filter.isSelected = false;
                                    filter.pois.clear();
                                }
                            }
                        } else {
                            // Any other type toggles, and deselecting it empties its pois list.
                            poiType.isSelected = !poiType.isSelected;
                            if (!poiType.isSelected) {
                                poiType.pois.clear();
                            } else {
                                lastSelectedFilterIndex = position;
                            }

                            // Entry 0 is treated as the "all" entry here. It is reselected, and
                            // the index reset to 0, when getSelectedPoiType returns null after the
                            // toggle; otherwise it is deselected.
                            if (host.activity.getSelectedPoiType() == null) {
                                PoiTypeFilter allFilter = host.activity.getSelectedPoiTypeFilters().get(0);
                                allFilter.isSelected = true;
                                lastSelectedFilterIndex = 0;
                            } else {
                                PoiTypeFilter allFilter = host.activity.getSelectedPoiTypeFilters().get(0);
                                allFilter.isSelected = false;
                            }
                        }
                        // The chips are restyled in place instead of rebuilt, then the search
                        // reruns with argument 1.
                        updatePoiTypeState();
                        host.changeSearchQuery(1);
                    }
                }
            }  else if (v instanceof CityItem) {
                int position = (Integer) v.getTag();
                int size = host.activity.cityFilters.size();
                if (position >= 0 && position <  size) {
                    // Single selection: only the clicked city ends up with isSelected true, and
                    // all the others are cleared.
                    for (int i = 0; i < size; i++) {
                        CityFilterItem cityFilterItem = host.activity.cityFilters.get(i);
                        cityFilterItem.setIsSelected(i == position);
                    }
                    updateSelectedCityState();
                }
            }
        }
    };

    /**
     * Collapses the city row, rebuilds the selector and the type chips, and reruns the search with
     * argument 0; the click listener calls it after a city pick.
     */
    public void updateSelectedCityState() {
        int size = host.activity.cityFilters.size();
        boolean isMulti = host.activity.param.isMulti;
        isOpenCityList = false;
        updateCityFilterViewState();
        // Chips are refreshed only when the container holds exactly one chip per city, so child i
        // maps to city i.
        if (host.containerCities.getChildCount() == size) {
            for (int i = 0; i < size; i++) {
                CityItem item = (CityItem)host.containerCities.getChildAt(i);
                item.update(host.activity.cityFilters.get(i), isMulti);
            }
        }
        // Rebuilding the type chips also recomputes lastSelectedFilterIndex before the search
        // runs.
        createPoiTypeFilterView();
        host.changeSearchQuery(0);
    }

    /**
     * Relies on child i matching filter i, which holds because createPoiTypeFilterView adds one
     * chip per filter in list order.
     */
    private void updatePoiTypeState() {
        int size = host.containerPoiType.getChildCount();
        for (int i = 0; i < size; i++) {
            PoiTypeFilter poiType = host.activity.getSelectedPoiTypeFilters().get(i);
            Item itemView = (Item) host.containerPoiType.getChildAt(i);
            itemView.update(poiType);
        }
    }

    /**
     * Type chip. As an inner class it reads the module's cached colors, so the module's onCreate
     * must have run before one is updated.
     */
    public class Item extends HSZTextView {

        private PoiMapIndicatorDrawable drawable;

        public Item(Context context) {
            super(context);
            init(context);
        }

        public Item(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public Item(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context);
        }

        @Override
        public void init(Context context) {
            super.init(context);
            drawable = new PoiMapIndicatorDrawable();
            drawable.init(context);
            setBackgroundDrawable(drawable);
        }

        public void update(PoiTypeFilter poiType) {
            if (poiType != null) {
                setText(poiType.getText());
                if (poiType.isSelected) {
                    // A selected chip uses the type's color for the first and third drawable
                    // colors and has white text. An unselected chip swaps in the translucent
                    // background and divider colors and has grey text.
                    drawable.setColor(poiType.color, colorFilterBg, poiType.color);
                    setTextColor(colorWhite);
                } else {
                    drawable.setColor(colorFilterBg, poiType.color, colorDivider);
                    setTextColor(colorTxtBlackGrey);
                }
            }
        }
    }

    /**
     * City chip with an indicator background; its text size and padding are fixed in init.
     */
    public class CityItem extends HSZTextView{
        private PoiMapIndicatorDrawable drawable;
        private final SpannableStringBuilder builder = new SpannableStringBuilder();
        int colorTxtGrey;

        public CityItem(Context context) {
            super(context);
            init(context);
        }

        public CityItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public CityItem(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context);
        }

        @Override
        public void init(Context context) {
            super.init(context);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
            colorTxtGrey = ContextCompat.getColor(context, R.color.text_grey_dark);
            drawable = new PoiMapIndicatorDrawable();
            drawable.init(context);
            setBackgroundDrawable(drawable);
            setPadding(paddingSuper, paddingMicro, paddingSuper, paddingMicro);
        }

        public void update(CityFilterItem cityFilter, boolean isMulti) {
            if (cityFilter != null) {
                // In multi-city mode, when countryName is set, the part of getText() after the
                // first text.length() characters is grey. For example, text of length 5 inside a
                // 12-character getText() greys characters 5 to 11. The selected state does not
                // change any color in this branch.
                if (isMulti) {//多城市需要变色
                    builder.append(cityFilter.getText());
                    if(!TextUtils.isEmpty(cityFilter.countryName)) {
                        int start = cityFilter.text.length();
                        builder.setSpan(new ForegroundColorSpan(colorTxtGrey), start, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    setText(builder);
                    // The builder is a reused field, so its text and spans are cleared after each
                    // use and the next update starts empty.
                    builder.clear();
                    builder.clearSpans();

                } else {
                    setText(cityFilter.getText());
                    // In single mode a selected city uses the main color for its text and the
                    // third drawable color; others use divider and black.
                    if (cityFilter.isSelected) {
                        drawable.setColor(host.colorWhite, 0, host.colorMain);
                        setTextColor(host.colorMain);
                    } else {
                        drawable.setColor(host.colorWhite, 0, host.colorDivider);
                        setTextColor(host.colorTxtBlack);
                    }
                }
            }
        }
    }

}
