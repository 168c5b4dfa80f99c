/*
 * Map-based city picking for one phase of trip planning. It shows up to MAX_COUNT cached
 * destination cities as markers. Marker taps and search picks append cities to the host activity's
 * shared selectedCities list, and the path through them is redrawn. A static fixed-rate timer
 * drives automatic searches around the map center once enough time has passed and the center has
 * moved far enough. Search replies come back through searchPoiCallback, are posted to the
 * fragment's handler (what 1 carries data, what 0 carries error text) and are applied to the map
 * in handleMessage.
 */
package com.ixrivel.travel.plantrip.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.R;
import com.ixrivel.travel.plantrip.PhaseFragment;
import com.ixrivel.travel.plantrip.PlanActivity;
import com.ixrivel.travel.plantrip.PlanStatistics;
import com.ixrivel.travel.plantrip.country.PlanCountry;
import com.ixrivel.travel.plantrip.search.PlanSearchDestinationActivity;
import com.ixrivel.travel.plantrip.search.SearchDestination;
import com.ixrivel.travel.util.FixRateTimerHandler;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapView;

public class CityPhaseMapFragment extends PhaseFragment implements FixRateTimerHandler.Callback {
    public final String STATISTICS_TYPE = "search_city";
    public final int REQUEST_CODE_SEARCH = 1;
    private final int MAX_COUNT = 20;//地图界面显示城市的最大个数

    private CitySearchController searchController;
    private MapView map;
    public PlanMapController controller;

    private CityBottomMapModule bottomModule = new CityBottomMapModule();
    private CitySelectDestinationMapModule moduleDest = new CitySelectDestinationMapModule();

    //自动搜索延迟计算的变量
    private long lastActionTime = 0;
    /**
     * Milliseconds; onTask compares it against the gap between System.currentTimeMillis() and
     * lastActionTime.
     */
    private static final long AUTO_SEARCH_DELAY = 1000;
    private static final double AUTO_SEARCH_MIN_DIST = 100;
    /**
     * Static, so every instance shares one timer; onCreateView points it at the current fragment
     * with setObject.
     */
    private static FixRateTimerHandler fth = new FixRateTimerHandler(300);
    /**
     * Null until the first map-scope search, so the first eligible timer tick always searches.
     */
    private IGeoPoint lastSearchPoint = null;
    /**
     * The first timer tick only sets this flag, so no automatic search runs on that tick.
     */
    private boolean isAutoSearch = false;
    public int lastSelectedCountryId = 0;
    public boolean hasChangedCountry = false;

    /**
     * Appends a tapped city unless it equals the last selected one, so only consecutive repeats
     * are skipped and a city can reappear later in the route.
     */
    private PlanMapController.MapPoiController poiController = new PlanMapController.MapPoiController() {
        @Override
        public void onMarkerClick(CityBeanInterface poi) {
            PlanActivity host = getPlanActivity();
            if (host == null || poi == null){
                return;
            }

            PlanCity city = (PlanCity)poi;

            // The list belongs to the host activity and is also changed from onActivityResult, so
            // all changes and the path redraw happen under its lock.
            synchronized (host.selectedCities) {
                if(host.selectedCities.isEmpty()){
                    host.selectedCities.add(city);
                    // The second argument is the city's position in selectedCities, so the bottom
                    // view stays in step with the list.
                    bottomModule.addOneSelectCityView(city,0,false);
                } else {
                    final int size = host.selectedCities.size();
                    PlanCity lastSelectedCity = host.selectedCities.get(size-1);
                    if(lastSelectedCity.cityId == city.cityId){
                        // Returning here also skips the statistics call below.
                        return;
                    }

                    host.selectedCities.add(city);
                    bottomModule.addOneSelectCityView(city,size,false);
                }
                bottomModule.updateBottomState();
                bottomModule.updateMultiViewState();
                controller.drawPath(host.selectedCities);
            }

            PlanStatistics.planCityMapSelectMarker(host.getApplicationContext(),viewType,city.cityId);
        }
    };

    /**
     * Every outcome resets lastActionTime, so the next automatic search waits a full
     * AUTO_SEARCH_DELAY after the reply.
     */
    private CitySearchController.SearchPoiCallback searchPoiCallback = new CitySearchController.SearchPoiCallback(){
        @Override
        public void onSearchPoiSucc(ListDataWrapper<PlanCity> dataWrapper) {
            handler.sendMessage(handler.obtainMessage(1, dataWrapper));
            delayAutoSearch();
        }

        @Override
        public void onError(String msg) {
            handler.sendMessage(handler.obtainMessage(0, msg));
            delayAutoSearch();
        }

        @Override
        public void onError(int msg) {
            handler.sendMessage(handler.obtainMessage(0, getString(msg)));
            delayAutoSearch();
        }
    };

    public CityPhaseMapFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // root survives view recreation, so the map, controllers and modules are built once; the
        // title bar is still refreshed on every call.
        if (root == null) {
            root = inflater.inflate(R.layout.plan_trip_phase_city_map, container, false);
            map = (MapView) root.findViewById(R.id.map);
            initMap();
            controller = new PlanMapController(host, map, poiController);
            searchController = new CitySearchController(searchPoiCallback);

            fth.setObject(this);
            bottomModule.onCreate(this);
            bottomModule.initBottomView(root);
            moduleDest.onCreate(this);
            moduleDest.initViews(root);
        }
        updateHostTitleBarAndBottomState();
        return root;
    }

    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState){
        // Runs only on a fresh start; when state is being restored, the bottom views and markers
        // are not filled in here.
        if(savedInstanceState == null) {
            PlanActivity host = getPlanActivity();
            if(host != null) {
                //初始化底部信息
                bottomModule.updateBottomState();
                boolean isMultiCountry = host.isMultiCountry();
                bottomModule.initSelectCityView(host.selectedCities, isMultiCountry);
                moduleDest.initData();

                initMapData();
                lastSelectedCountryId = host.getLastSelectedCountryId();
            }
        }
    }

    private void updateHostTitleBarAndBottomState() {
        PlanActivity host = getPlanActivity();
        if (host != null && !host.isFinishing()) {
            host.txtTitle.setText(R.string.plan_select_city);
            ViewTools.setViewVisibility(host.btnSearch, View.GONE);
            host.btnSearch.setOnClickListener(onClickListener);
            ViewTools.setViewVisibility(host.btnMap, View.VISIBLE);
            host.btnMap.setImageResource(R.drawable.icon_list_grey);
            host.btnMap.setOnClickListener(onClickListener);
            host.updateIndicator(2);
        }
    }

    @Override
    public void onResume() {
        // The timer runs only while the fragment is resumed.
        fth.startDelay();
        super.onResume();
    }

    @Override
    public void onPause() {
        fth.stop();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        controller.clearMarkers();
        super.onDestroyView();
    }

    private void initMap() {
        ITileSource tileSource = TileSourceFactory.MAPNIK;
        map.setTileSource(tileSource);
        map.setMultiTouchControls(true);
        map.getController().setZoom(15);
        map.setMinZoomLevel(1);
    }

    private void initMapData(){
        PlanActivity host = getPlanActivity();
        if(host != null){
            // Takes at most the first MAX_COUNT cities. With 35 cached cities only 20 are checked,
            // and any with a zero lat or lng are dropped, so fewer markers may appear.
            final int size = (host.cacheDestinationCities.size() < MAX_COUNT) ? host.cacheDestinationCities.size() : MAX_COUNT;
            ArrayList<PlanCity> citiesList = new ArrayList<>();
            for(int i = 0; i < size; i++) {
                PlanCity city = host.cacheDestinationCities.get(i);
                if (city.lat != 0 && city.lng != 0)
                    citiesList.add(city);
            }
            // The map is centered and zoomed only when at least one city has coordinates.
            if(citiesList.size() > 0) {
                controller.setCenter(citiesList.get(0));
                controller.addMarkerList(citiesList, true);
                controller.zoomAllPois(citiesList, 1.0f);
                controller.drawPath(host.selectedCities);
            }
        }
    }


    /**
     * If the center is null, lat and lng stay null, and searchPoi then sends a country-wide
     * request instead.
     */
    private CitySearchController.Query completeQueryWithMapInfo(CitySearchController.Query q) {
        IGeoPoint center = map.getMapCenter();
        if(center != null){
            q.lat = (float)center.getLatitude();
            q.lng = (float)center.getLongitude();
        }
        q.dist = getMapRadius();
        return q;
    }

    /**
     * Half the visible latitude span in roughly kilometres, since one degree of latitude is about
     * 111 km. A span of 200000 E6 (0.2°) gives 1.11*200000/10000/2 = 11.1, and on a 600x1000 view
     * that is scaled to 11.1*600/1000 = 6.66.
     */
    private float getMapRadius() {
        BoundingBox box = map.getProjection().getBoundingBox();
        int lat = box.getLatitudeSpanE6();
        int w = map.getWidth();
        int h = map.getHeight();
        float dist;
        // Before layout, or with a zero span, the fixed 5.0 is used instead of dividing by a zero
        // height.
        if (lat == 0 || h == 0 || w == 0) {
            dist = 5.0f;
        } else {
            dist = (1.11f * lat) / 10000 / 2;
            // Scaling by w/h fits the radius to the narrower side of a portrait map.
            if (w < h) {
                dist = (dist * w) / h;
            }
        }
        return dist;
    }

    private void obtainData(CitySearchController.Query query) {
        // lastActionTime is reset when the request goes out and again when the reply arrives.
        searchController.searchPoi(query);
        delayAutoSearch();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            ListDataWrapper<PlanCity> dataWrapper = (ListDataWrapper<PlanCity>) msg.obj;
            if (dataWrapper != null) {
                List<PlanCity> list = dataWrapper.data;
                if(list.size() > 0) {
                    controller.addMarkerList(list, true);
                    // Zooming happens only once after a country change, so searches caused by
                    // panning don't move the camera.
                    if (hasChangedCountry) {
                        hasChangedCountry = false;
                        controller.zoomAllPois(list,1.0f);
                    }
                }

                PlanActivity host = getPlanActivity();
                // Markers may have been replaced, so the route is redrawn over them.
                if(host != null && !host.selectedCities.isEmpty())
                    controller.drawPath(host.selectedCities);
            }
        }else if (msg.what == 0 && msg.obj != null) {
            showToast((String) msg.obj, Toast.LENGTH_SHORT);
        }
        // Every message is reported as handled, including unknown codes.
        return true;
    }

    public PlanActivity getPlanHostActiviy() {
        return getPlanActivity();
    }

    @Override
    public void onTask(FixRateTimerHandler handler) {
        if (!isAutoSearch) {
            isAutoSearch = true;
        } else {
            long delt = System.currentTimeMillis() - lastActionTime;
            if (delt >= AUTO_SEARCH_DELAY) {
                // Searches only when the center has moved at least AUTO_SEARCH_MIN_DIST from the
                // last searched point, so an idle map makes no repeated requests.
                IGeoPoint pt = map.getMapCenter();
                if (lastSearchPoint == null
                        || PlanMapController.GetDistance(pt, lastSearchPoint) >= AUTO_SEARCH_MIN_DIST) {
                    autoSearch(lastSelectedCountryId, true);
                }
            }
        }
    }

    private void delayAutoSearch() {
        lastActionTime = System.currentTimeMillis();
    }

    /**
     * With isMapScopeSearch false the query has no location, so the whole country is listed and
     * lastSearchPoint is left unchanged.
     */
    public void autoSearch(int countryId, boolean isMapScopeSearch) {
        CitySearchController.Query query = buildQuery(countryId);
        if(isMapScopeSearch) {
            query = completeQueryWithMapInfo(query);
            // Recorded when the query is sent, not when the reply arrives, so onTask measures
            // movement from here.
            lastSearchPoint = map.getMapCenter();
        }
        obtainData(query);
    }

    private CitySearchController.Query buildQuery(int countryId) {
        CitySearchController.Query q = new CitySearchController.Query();
        q.countryId = String.valueOf(countryId);
        return q;
    }


    private final View.OnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            PlanActivity host = getPlanActivity();
            // btnSearch is hidden by updateHostTitleBarAndBottomState but still gets this
            // listener.
            if (v == host.btnSearch) {
                PlanSearchDestinationActivity.start(CityPhaseMapFragment.this, viewType, STATISTICS_TYPE,
                        REQUEST_CODE_SEARCH);
            } else if (v == host.btnMap) {
                // btnMap shows the list icon here, and tapping it moves the host to phase 1.
                host.setPhase(1);
                PlanStatistics.planCitySwitchToList(host.getApplicationContext(),viewType);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SEARCH) {
            PlanActivity host = getPlanActivity();
            SearchDestination tmp = data.getParcelableExtra("data");
            if(host != null && tmp != null){
                // A country pick resets the destination panel and host state, then runs a
                // country-wide search whose reply zooms to the new cities.
                if("country".equals(tmp.type)) {//国家
                    PlanCountry country = new PlanCountry(tmp);
                    lastSelectedCountryId = country.id;
                    moduleDest.changeCitiesData(country);
                    host.currCountry = country;

                    host.updateCityDestinationState(country.id);
                    hasChangedCountry = true;
                    autoSearch(lastSelectedCountryId,false);
                    moduleDest.updatePanelViewData();
                } else if("city".equals(tmp.type)){//城市
                    // A city pick first switches to the country built from the same result, then
                    // appends the city using the same consecutive-duplicate rule as a marker tap.
                    PlanCountry country = new PlanCountry(tmp);

                    lastSelectedCountryId = country.id;
                    host.currCountry = country;

                    moduleDest.changeCitiesData(country);
                    host.updateCityDestinationState(country.id);
                    moduleDest.updatePanelViewData();
                    hasChangedCountry = true;
                    autoSearch(lastSelectedCountryId,false);

                    PlanCity city = new PlanCity(tmp);
                    synchronized (host.selectedCities) {
                        if(host.selectedCities.isEmpty()){
                            host.selectedCities.add(city);
                            bottomModule.addOneSelectCityView(city,0,false);
                        } else {
                            final int size = host.selectedCities.size();
                            PlanCity lastSelectedCity = host.selectedCities.get(size - 1);
                            if (lastSelectedCity.cityId == city.cityId) {
                                // This return leaves the method after the country switch has
                                // already been applied.
                                return;
                            }

                            host.selectedCities.add(city);
                            bottomModule.addOneSelectCityView(city, size, false);
                        }
                        bottomModule.updateBottomState();
                        bottomModule.updateMultiViewState();
                        controller.drawPath(host.selectedCities);
                    }
                }
            }
        }
    }
}
