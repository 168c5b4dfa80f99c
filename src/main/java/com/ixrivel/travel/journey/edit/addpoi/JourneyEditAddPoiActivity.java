/*
 * Collects the POIs a user picks for one day of a journey being edited and returns them to the
 * caller. onCreate reads the day, the cities, the day's POIs as JSON and the POIs already placed
 * in days from the Intent. It then builds one CityFilterItem per city and asks PoiSearchController
 * for each city's POI types. The list and map fragments read this shared state through the public
 * getters and report picks through onPoiSelected, which keeps selectedPoi, selected and todayList
 * in step. A pick from the name search comes back through onActivityResult, and OK returns
 * selected as "result".
 */
package com.ixrivel.travel.journey.edit.addpoi;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.edit.addpoi.model.CityFilterItem;
import com.ixrivel.travel.journey.edit.addpoi.model.PoiAddBean;
import com.ixrivel.travel.poi.list.PoiTypeFilter;
import com.ixrivel.travel.poi.list.filter.PoiFilterItem;

import elmevan.system.BaseActivity;
import elmevan.util.SyncOnClickListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adds POIs to a day of a journey being edited, chosen from a list or a map of the day's cities,
 * by type. The POIs already in the day are shown on the map; POIs already in another day are
 * marked with that day. The POIs chosen go back as the result "result".
 */
public class JourneyEditAddPoiActivity extends BaseActivity {

    /**
     * What the editor hands over: the cities of the day (first is shown first), whether they lie in
     * several countries, and the day edited (counted from 1).
     */
    public static class Param implements Parcelable {

        /**
         * The Parcel constructor and writeToParcel read and write the fields in this order; a
         * field added to one must be added to the other at the same place.
         */
        public int day;
        public boolean isMulti;
        /**
         * cityIds, cityNames and countryIds are parallel arrays: index i of each describes the
         * same city, and onCreate reads all three up to the length of cityIds.
         */
        public int[] cityIds;
        public String[] cityNames;
        public int[] countryIds;

        public Param() {
        }

        protected Param(Parcel in) {
            day = in.readInt();
            // The boolean goes through the parcel as an int, 1 for true, as writeToParcel writes
            // it.
            isMulti = in.readInt() == 1;
            cityIds = in.createIntArray();
            cityNames = in.createStringArray();
            countryIds = in.createIntArray();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(day);
            dest.writeInt(isMulti ? 1 : 0);
            dest.writeIntArray(cityIds);
            dest.writeStringArray(cityNames);
            dest.writeIntArray(countryIds);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Param> CREATOR = new Creator<Param>() {
            @Override
            public Param createFromParcel(Parcel in) {
                return new Param(in);
            }

            @Override
            public Param[] newArray(int size) {
                return new Param[size];
            }
        };
    }

    public final String requestFromType = "journeyEdit";
    public Param param;
    public final ArrayList<CityFilterItem> cityFilters = new ArrayList<CityFilterItem>();

    /**
     * Not final, because onCreate may replace it with the list parsed from "today". Picks are
     * appended to it, so it holds the day's POIs plus the ones chosen here.
     */
    private List<PoiAddBean> todayList = new ArrayList<PoiAddBean>();
    /**
     * selectedPoi holds the ids for membership checks, and selected holds the beans in pick order
     * for the result; onPoiSelected changes both together.
     */
    private final Set<Integer> selectedPoi = new HashSet<Integer>();
    private final ArrayList<PoiAddBean> selected = new ArrayList<PoiAddBean>();
    /**
     * Keyed by POI id; the value is "D" followed by the day number, for example "D3".
     */
    private final SparseArray<String> addToDayMap = new SparseArray<String>();
    private PoiSearchController controllerSearch;

    private final JourneyEditAddPoiListFragment fragList = new JourneyEditAddPoiListFragment();
    private final JourneyEditAddPoiMapFragment fragMap = new JourneyEditAddPoiMapFragment();

    private final PoiSearchController.SearchPoiCallback searchCallback = new PoiSearchController.SearchPoiCallback() {

        @Override
        public void onGetSearchPoiCaseSucc(String cityId, ArrayList<PoiTypeFilter> filters, Object... extras) {
            for (CityFilterItem city : cityFilters) {
                if (city.id.equals(cityId)) {
                    city.poiTypeFilters.clear();
                    city.poiTypeFilters.addAll(filters);
                    if (!filters.isEmpty()) {
                        filters.get(0).isSelected = true;
                    }
                }
            }
        }
    };

    private final View.OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            if (v.getId() == R.id.back) {
                finish();
            } else if (v.getId() == R.id.ok) {
                Intent data = new Intent();
                // selected is an ArrayList of Parcelable beans, so it fits
                // putParcelableArrayListExtra as it is.
                data.putParcelableArrayListExtra("result", selected);
                setResult(RESULT_OK, data);
                finish();
            } else if (v.getId() == R.id.list) {
                show(fragList);
            } else if (v.getId() == R.id.map) {
                show(fragMap);
            } else if (v.getId() == R.id.search) {
                // The name search is limited to the city shown now, and its pick returns through
                // onActivityResult.
                JourneyEditAddPoiSearchPoiActivity.start(JourneyEditAddPoiActivity.this, buildQuery(false).cityIds);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.journey_edit_add_poi);

        Intent intent = getIntent();
        param = intent.getParcelableExtra("param");
        if (param == null) {
            param = new Param();
        }
        // When "today" is missing or empty, todayList stays the empty list created with the field.
        String today = intent.getStringExtra("today");
        if (!TextUtils.isEmpty(today)) {
            todayList = new Gson().fromJson(today, new PoiAddBeanListType(this).getType());
        }
        int[] addedIds = intent.getIntArrayExtra("addedIds");
        int[] addedDays = intent.getIntArrayExtra("addedDays");
        // The loop stops at once when addedIds is null, and addedDays must have at least as many
        // entries. Example: ids {12, 40} with days {1, 3} map 12 to "D1" and 40 to "D3".
        for (int i = 0; addedIds != null && i < addedIds.length; i++) {
            addToDayMap.put(addedIds[i], "D" + addedDays[i]);
        }
        // A Param without cities yields no filters, and getCurrentCity then returns null.
        int length = param.cityIds == null ? 0 : param.cityIds.length;
        for (int i = 0; i < length; i++) {
            // Only the first city starts selected (i == 0).
            cityFilters.add(new CityFilterItem(String.valueOf(param.cityIds[i]), param.cityNames[i], i == 0,
                    PoiFilterItem.FROM_TYPE_CITY, param.countryIds[i], null, param.isMulti));
        }

        findViewById(R.id.back).setOnClickListener(onClickListener);
        findViewById(R.id.ok).setOnClickListener(onClickListener);
        findViewById(R.id.list).setOnClickListener(onClickListener);
        findViewById(R.id.map).setOnClickListener(onClickListener);
        findViewById(R.id.search).setOnClickListener(onClickListener);

        controllerSearch = new PoiSearchController(requestFromType, searchCallback);
        // Makes one type request per city, and the answers arrive through searchCallback.
        for (CityFilterItem city : cityFilters) {
            controllerSearch.searchPoiCase(city.id, null);
        }
        show(fragList);
    }

    private void show(Fragment fragment) {
        // replace removes the fragment now in R.id.container before adding this one.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * The search of the POIs of the city shown, by the type chosen.
     */
    public PoiSearchController.Query buildQuery(boolean isMap) {
        PoiSearchController.Query query = new PoiSearchController.Query();
        CityFilterItem city = getCurrentCity();
        // With no city, cityIds and countryIds stay null, and the type is then 0 as well.
        query.cityIds = city == null ? null : city.id;
        query.countryIds = city == null ? null : String.valueOf(city.countryId);
        PoiTypeFilter type = getSelectedPoiType();
        // Type 0 means no type filter, which is also what the "all" choice gives, because
        // getSelectedPoiType skips it.
        query.poitype = type == null ? 0 : type.poiType;
        int size = getResources().getDimensionPixelSize(R.dimen.poi_list_cover_size);
        query.coverSize = new int[]{size, size};
        return query;
    }

    public CityFilterItem getCurrentCity() {
        for (CityFilterItem city : cityFilters) {
            if (city.isSelected) {
                return city;
            }
        }
        // When no city is marked selected, this falls back to the first city; it returns null only
        // when there are no cities.
        return cityFilters.isEmpty() ? null : cityFilters.get(0);
    }

    public int getCurrentSearchCity() {
        CityFilterItem city = getCurrentCity();
        // Parses the id text; 0 means there is no city.
        return city == null ? 0 : Integer.parseInt(city.id);
    }

    public ArrayList<PoiTypeFilter> getSelectedPoiTypeFilters() {
        CityFilterItem city = getCurrentCity();
        // Returns the city's own list rather than a new one, so a change made by a caller reaches
        // the city.
        return city == null ? new ArrayList<PoiTypeFilter>() : city.poiTypeFilters;
    }

    /**
     * The type chosen other than "all" (type 0), or null.
     */
    public PoiTypeFilter getSelectedPoiType() {
        for (PoiTypeFilter filter : getSelectedPoiTypeFilters()) {
            if (filter.isSelected && filter.poiType != 0) {
                return filter;
            }
        }
        return null;
    }

    public String getCityNameById(String cityId) {
        for (CityFilterItem city : cityFilters) {
            if (city.id.equals(cityId)) {
                return city.text;
            }
        }
        return null;
    }

    public String getPoiTypeNameById(String poiType) {
        for (PoiTypeFilter filter : getSelectedPoiTypeFilters()) {
            // Compares as text, so type 3 matches "3".
            if (String.valueOf(filter.poiType).equals(poiType)) {
                return filter.poiName;
            }
        }
        return null;
    }

    /** The POIs already in the day edited. */
    public List<PoiAddBean> getTodayPoiList() {
        return todayList;
    }

    /** The ids of the POIs chosen. */
    public Set<Integer> getSelectedPoi() {
        return selectedPoi;
    }

    /** The day each POI already in the journey is in ("D2"), by POI id. */
    public SparseArray<String> getAddToDayMap() {
        return addToDayMap;
    }

    public void onPoiSelected(PoiAddBean poi, boolean isSelected) {
        if (isSelected) {
            // add returns false for an id already picked, so a POI chosen twice, from the list and
            // from the name search, is added only once.
            if (selectedPoi.add(poi.getId())) {
                selected.add(poi);
                todayList.add(poi);
            }
        } else if (selectedPoi.remove(poi.getId())) {
            // Walks backwards so that removing by index does not skip the next entry. The bean
            // removed from selected is the same object that was appended to todayList, so
            // todayList.remove drops it there too.
            for (int i = selected.size() - 1; i >= 0; i--) {
                if (selected.get(i).getId() == poi.getId()) {
                    todayList.remove(selected.remove(i));
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked: any OK result that carries a "data" POI counts as a pick.
        if (resultCode == RESULT_OK && data != null) {
            PoiAddBean poi = data.getParcelableExtra("data");
            if (poi != null) {
                onPoiSelected(poi, true);
            }
        }
    }

    /**
     * today is the day's POIs as JSON (a list of PoiAddBean); addedIds and addedDays pair each POI
     * already in the journey with its day.
     */
    public static void start(Activity host, Param param, String today, int[] addedIds, int[] addedDays, int requestCode) {
        // The caller receives the picks in its onActivityResult under requestCode, as a list under
        // "result".
        Intent intent = new Intent(host, JourneyEditAddPoiActivity.class);
        intent.putExtra("param", param);
        intent.putExtra("today", today);
        intent.putExtra("addedIds", addedIds);
        intent.putExtra("addedDays", addedDays);
        host.startActivityForResult(intent, requestCode);
    }

    /**
     * Captures List<PoiAddBean> as a runtime type, so Gson can rebuild a typed list.
     */
    private static class PoiAddBeanListType extends TypeToken<List<PoiAddBean>> {
        final JourneyEditAddPoiActivity activity;

        PoiAddBeanListType(JourneyEditAddPoiActivity activity) {
            this.activity = activity;
        }
    }
}
