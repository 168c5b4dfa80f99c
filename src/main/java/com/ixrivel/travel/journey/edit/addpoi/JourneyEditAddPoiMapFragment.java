/*
 * Shows a map for picking places to add to the day being edited, running searches around the map
 * view and drawing the results next to the day's existing places and their path. A search goes
 * through obtainData to the search controller, whose success callback stores the result and asks
 * the favourite checker for each result's favourite state. That checker then posts UPDATE_DATA to
 * the handler, which drops places already in the day, stores the rest in the current type filter,
 * merges all selected filters and redraws the markers. A shared fixed-rate timer calls onTask,
 * which starts an automatic search once the map has been idle for a second and its centre has
 * moved far enough. The timer runs between onResume and onPause.
 */
package com.ixrivel.travel.journey.edit.addpoi;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.edit.FavorCheckController;
import com.ixrivel.travel.journey.edit.MapController;
import com.ixrivel.travel.journey.edit.addpoi.model.EditAddPoiMapFilterModule;
import com.ixrivel.travel.journey.edit.addpoi.model.PoiAddBean;
import com.ixrivel.travel.journey.edit.addpoi.widget.PoiPopupView;
import com.ixrivel.travel.journey.edit.model.PoiBeanInterface;
import com.ixrivel.travel.poi.list.PoiTypeFilter;
import com.ixrivel.travel.poi.list.map.PoiMapIndicatorDrawable;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.FixRateTimerHandler;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.system.ELog;
import elmevan.util.ViewTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * 地图Fragment
 *
 */
public class JourneyEditAddPoiMapFragment extends BasePoiSearchFragment implements View.OnClickListener,
        PoiPopupView.OnPoiSelectedListner, FixRateTimerHandler.Callback, PoiPopupView.OnPoiJumpOutListner
{
    public JourneyEditAddPoiActivity activity;

    public LinearLayout containerPoiType, containerCities;
    public TextView txtSelectedCity;
    public int colorDivider, colorWhite, colorMain, colorTxtBlack;

    private MapView map;
    private ImageView btnHidePath, btnGoCenter;
    private TextView btnOnlyLookFavorite;
    private PoiMapIndicatorDrawable drawableOnlyLookFavorite;
    private boolean isOnlyLookFavorite;

    private static final int SHOW_TOAST = 0x1001;
    private static final int UPDATE_DATA = 0x1002;

    private boolean showPath = false;

    private RelativeLayout layoutPoiInfoWindows;
    private PoiPopupView viewPoiInfo;

    /**
     * Static, so every instance shares one timer; initViews rebinds it to the newest fragment
     * through setObject, and the callbacks go to onTask.
     */
    private static FixRateTimerHandler fth = new FixRateTimerHandler(300);
    /**
     * Least distance, as returned by MapController.GetDistance, that the map centre must move from
     * lastSearchPoint before onTask searches again.
     */
    private static final double AUTO_SEARCH_MIN_DIST = 1.0;
    /**
     * Milliseconds since lastActionTime that must pass before onTask may auto-search.
     */
    private static final long AUTO_SEARCH_DELAY = 1000;

    /**
     * The activity's list of places already in the edited day; refreshed on each onResume and used
     * to drop duplicates from results and to draw the path.
     */
    private List<PoiAddBean> todayList;

    /**
     * Time of the last search request or search reply, set by delayAutoSearch; onTask waits
     * AUTO_SEARCH_DELAY past it.
     */
    private long lastActionTime = 0;
    /**
     * Map centre at the last automatic search; null until the first one, which lets onTask search
     * at once.
     */
    private IGeoPoint lastSearchPoint = null;
    /**
     * Stays true until the first successful search reply, so onResume clears old markers only
     * before any result has arrived.
     */
    boolean firstSearch = true;

    private static final int TYPE_SEARCH_TAG_AUTO_SEARCH = 1;
    private static final int TYPE_SEARCH_TAG_USER_SEARCH = 2;
    private static final int TYPE_SEARCH_TAG_CHANGE_CITY = 3;

    /**
     * 地图过滤相关模块
     */
    public EditAddPoiMapFilterModule module = new EditAddPoiMapFilterModule();

    /**
     * 获得地图边界所代表的半径长度
     */
    private float getMapRadius()
    {
        // The span comes in microdegrees of latitude, so dividing by 10000 and scaling by 1.11
        // gives degrees times 111. For example, a span of 20000 (0.02 degrees) gives 2.22.
        BoundingBox bin = map.getProjection().getBoundingBox();
        int diff = bin.getLatitudeSpanE6();
        // A zero span means the projection has no real extent yet, so a fixed radius of 5 is used.
        if (diff == 0)
            return 5;
        float deltaDis = (diff) * 1.11f / 10000;
        int width = map.getWidth();
        int height = map.getHeight();
        // A view that has not been laid out has no aspect ratio to scale by, so the same fallback
        // of 5 applies.
        if (height == 0 || width == 0)
            return 5;

        // Halves the full height span to get a radius from the centre.
        deltaDis /= 2;
        // In portrait the shorter width limits what is visible, so the radius is scaled by width
        // over height. For example, 2.22 halves to 1.11, and on a 1080×1920 view that becomes
        // about 0.62.
        if (width < height)
            deltaDis = deltaDis * width / height;
        return deltaDis;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Kept as the concrete activity because the fragment reads today's places, queries and
        // city data from it throughout.
        activity = (JourneyEditAddPoiActivity) getActivity();
        View root = inflater.inflate(R.layout.journey_edit_add_poi_map_fragment, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View root)
    {
        Resources res = root.getContext().getResources();
        colorDivider = res.getColor(R.color.divider);
        colorWhite = res.getColor(R.color.transparent_white_75p);
        colorMain = res.getColor(R.color.transparent_main_75p);
        colorTxtBlack = res.getColor(R.color.text_black_grey);

        map = (MapView) root.findViewById(R.id.map_journey);
        btnHidePath = (ImageView) root.findViewById(R.id.btn_hide_path);
        // The map controller calls back into poiController for marker clicks and for a place's
        // position in the day.
        controllerMap = new MapController<PoiAddBean>(getActivity(), map, poiController);

        // Search replies arrive in searchCallback, which starts the favourite check before
        // anything is drawn.
        controllerSearch = new PoiSearchController(activity.requestFromType, searchCallback);

        layoutPoiInfoWindows = (RelativeLayout) root.findViewById(R.id.layout_poi_info_view);
        viewPoiInfo = new PoiPopupView(root.getContext());
        viewPoiInfo.setBackgroundColor(0xffffffff);
        viewPoiInfo.setNeedChangeSelectedState(false);
        viewPoiInfo.setOnPoiSelectedListner(this);

        btnGoCenter = (ImageView) root.findViewById(R.id.location);
        btnGoCenter.setOnClickListener(this);

        btnOnlyLookFavorite = (TextView) root.findViewById(R.id.favorite);
        drawableOnlyLookFavorite = new PoiMapIndicatorDrawable();
        drawableOnlyLookFavorite.init(root.getContext());
        btnOnlyLookFavorite.setBackgroundDrawable(drawableOnlyLookFavorite);
        btnOnlyLookFavorite.setOnClickListener(this);
        // Must run after the colours above are read, since it paints the button with them.
        updateOnlyLookFavoriteState();

        containerPoiType = (LinearLayout) root.findViewById(R.id.container_type);
        txtSelectedCity = (TextView) root.findViewById(R.id.filter_city);
        containerCities = (LinearLayout) root.findViewById(R.id.container_city);

        // inJustDecodeBounds reads only the icon's size without loading its pixels.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, R.drawable.icon_poi_other_map_big, opts);
        // The popup is raised above the map centre by the big marker icon's height plus 10, so it
        // sits over the marker rather than covering it.
        int height = opts.outHeight + 10;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // At density 3.0 the height is scaled by three halves after an integer halving; for
        // example, 60 becomes 30 and then 90.
        if (dm.density == 3.0f)
        {
            height = height / 2 * 3;
        }

        res.getDimensionPixelOffset(R.dimen.journey_edit_map_info_window_img_width);
        int mLeft = res.getDimensionPixelOffset(R.dimen.journey_edit_space_30);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(mLeft, 0, mLeft, height);
        lp.addRule(RelativeLayout.ABOVE, R.id.view_center);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutPoiInfoWindows.addView(viewPoiInfo, lp);

        root.findViewById(R.id.bg_poi_info_view).setOnClickListener(this);
        btnHidePath.setOnClickListener(this);

        viewPoiInfo.setOnPoiJumpOutListner(this);

        initMap();

        // A path needs at least two places, so the toggle is shown only when the day holds more
        // than one.
        ViewTools.setViewVisibility(btnHidePath, activity.getTodayPoiList().size() > 1 ? View.VISIBLE : View.GONE);
        // Path drawing starts on, matching the hide-path icon the button shows first.
        showPath = true;

        // Points the shared timer at this instance, so its ticks call this fragment's onTask.
        fth.setObject(this);

    }

    /**
     * 初始化地图
     */
    private void initMap()
    {
        ITileSource tileSource = TileSourceFactory.MAPNIK;
        map.setTileSource(tileSource);
        map.setMultiTouchControls(true);
        map.getController().setZoom(15);
        map.setMinZoomLevel(8);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The filter module needs this fragment before it builds the type and city filter views.
        module.onCreate(this);
        module.updateFilterView();
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case SHOW_TOAST:
                // Search errors reach here as SHOW_TOAST with the text in obj.
                showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
                return true;
            case UPDATE_DATA:
                SearchResult result = (SearchResult) msg.obj;
                // A null result list is treated as empty, so the marker set is still rebuilt.
                List<PoiAddBean> list = result.data != null ? result.data : new ArrayList<PoiAddBean>();
                SearchTag tag = result.tag;
                // 去除每日已有的
                List<PoiAddBean> delList = new ArrayList<PoiAddBean>();
                for (PoiAddBean i : list)
                {
                    if (todayList.contains(i))
                    {
                        ELog.i("del dupe poi " + i.getCnName());
                        delList.add(i);
                    }
                }
                for (PoiAddBean i : delList)
                    list.remove(i);
                if (activity.getCurrentCity() != null)
                {
                    ArrayList<PoiTypeFilter> filters = activity.getCurrentCity().poiTypeFilters;
                    // With no type filters there is nowhere to store the result, so nothing is
                    // drawn.
                    if (filters.size() == 0)
                        return true;
                    // The result belongs to the filter last picked in the module, and it replaces
                    // that filter's stored places.
                    PoiTypeFilter current = filters.get(module.lastSelectedFilterIndex);
                    if (current != null)
                    {
                        current.pois.clear();
                        current.pois.addAll(list);
                    }

                    // Markers show the union of every selected filter's stored places, not only
                    // the newest result, so earlier filters stay visible.
                    ArrayList<PoiAddBean> allPois = new ArrayList<PoiAddBean>();
                    for (int i = 0; i < filters.size(); i++)
                    {
                        PoiTypeFilter f = filters.get(i);
                        if (f.isSelected && f.pois.size() > 0)
                        {
                            allPois.addAll(f.pois);
                        }
                    }
                    // The favourite-only mode keeps just the places the favourite check marked.
                    if (isOnlyLookFavorite)
                    {
                        List<PoiAddBean> favoriteList = new ArrayList<PoiAddBean>();
                        for (int i = 0; i < allPois.size(); i++)
                        {
                            PoiAddBean bean = allPois.get(i);
                            if (bean.is_isFavor())
                                favoriteList.add(bean);
                        }
                        controllerMap.addMarkerList(favoriteList, false);
                    }
                    else
                    {
                        controllerMap.addMarkerList(allPois, false);
                    }

                    // Only a city-change search moves the map, centring on the first new place;
                    // automatic and user searches leave the view where the user put it.
                    if (tag.type == TYPE_SEARCH_TAG_CHANGE_CITY && list.size() > 0)
                    {
                        controllerMap.setCenter(list.get(0));
                    }
                }
                return true;
            default:
                break;
        }

        return super.handleMessage(msg);
    }

    @Override
    public void onResume()
    {
        this.todayList = activity.getTodayPoiList();

        // 获取本页编辑的城市
        int city = activity.getCurrentSearchCity();
        PoiAddBean cityInfo = null;
        if (todayList != null)
            for (PoiAddBean b : todayList)
            {
                if (b.getCityId() == city)
                {
                    cityInfo = b;
                    break;
                }
            }
        // 记录需要自动选中的Marker
        PoiAddBean selected = null;
        if (curSelectedPoi != null)
        {
            selected = curSelectedPoi;
        }
        showPoiInfoWindow(false, null);

        // The day's markers go back on the map, on top of any search markers kept from earlier
        // results.
        if (firstSearch)
            controllerMap.clearMarkers();
        controllerMap.addMarkerList(todayList, true);

        if (todayList.size() > 0)
            controllerMap.drawPath(todayList);

        // Centring happens before the search so that the search covers the city's area.
        if (cityInfo != null)
            controllerMap.setCenter(cityInfo);

        if (cityInfo == null)
        {
            // With no day place in this city, the search falls back to the query's city.
            changeSearchQuery(0);
        }
        else
        {
            autoSearch(cityInfo);
        }
        // Restarts the auto-search timer, which onPause stops.
        fth.startDelay();

        if (selected != null)
            controllerMap.selectMarker(selected);

        // 更新跳出查看的POI的收藏状态
        if (currentJumpOutPoi != null)
        {
            String[] id = new String[] { "" + currentJumpOutPoi.getId() };
            favorCheckController.queryFavoriteState(id, 1);
        }
        super.onResume();
    }

    @Override
    public void onPause()
    {
        fth.stop();
        super.onPause();
    }

    @Override
    public void changeSearchQuery(int mode)
    {
        showPoiInfoWindow(false, null);
        // Mode 0 searches by city; any other mode searches the area now shown on the map.
        PoiSearchController.Query q = activity.buildQuery(true);
        if (mode == 0)
        {
            // cityIds may list several ids separated by commas, and only the first is used. For
            // example, "12,34" focuses on 12. parseInt throws if that part is not a number.
            String curCityId = q.cityIds;
            int pos = curCityId.indexOf(',');
            if (pos > 0)
                curCityId = curCityId.substring(0, pos);
            int cid = Integer.parseInt(curCityId);
            PoiAddBean cityToFocus = null;
            // If the day has a place in that city, the map centres on it and the search covers the
            // view around it as a user search.
            if (todayList != null)
                for (PoiAddBean i : todayList)
                {
                    if (i.getCityId() == cid)
                    {
                        cityToFocus = i;
                        this.controllerMap.setCenter(cityToFocus);
                        q = completeQueryWithMapInfo(q);
                        long tagId = System.currentTimeMillis();
                        SearchTag tag = new SearchTag(TYPE_SEARCH_TAG_USER_SEARCH, tagId);
                        obtainData(q, tag);
                        return;
                    }
                }
            // With no day place to centre on, the query goes out without map bounds and is tagged
            // as a city change, so UPDATE_DATA centres on its first result.
            long tagId = System.currentTimeMillis();
            SearchTag tag = new SearchTag(TYPE_SEARCH_TAG_CHANGE_CITY, tagId);
            obtainData(q, tag);

        }
        else
        {
            q = completeQueryWithMapInfo(q);
            long tagId = System.currentTimeMillis();
            SearchTag tag = new SearchTag(TYPE_SEARCH_TAG_USER_SEARCH, tagId);
            obtainData(q, tag);
        }
    }

    private void autoSearch()
    {
        autoSearch(null);
    }

    /**
     * Searches the visible area. If around is given, its position replaces the centre but the
     * radius still comes from the current view.
     */
    private void autoSearch(PoiAddBean around)
    {
        PoiSearchController.Query q = activity.buildQuery(true);
        q = completeQueryWithMapInfo(q);

        // Records the centre for onTask's distance check; it is stored before any override by
        // around, so it is the map centre.
        lastSearchPoint = map.getMapCenter();
        if (around != null)
        {
            GeoPoint p = controllerMap.newGeoPoint(around);
            if (p != null)
            {
                q.lat = (float) p.getLatitude();
                q.lng = (float) p.getLongitude();
            }
        }
        long tagId = System.currentTimeMillis();
        SearchTag tag = new SearchTag(TYPE_SEARCH_TAG_AUTO_SEARCH, tagId);
        obtainData(q, tag);
    }

    /**
     * Only stamps the time; onTask does the waiting, so each request or reply pushes the next
     * automatic search back by AUTO_SEARCH_DELAY.
     */
    private void delayAutoSearch()
    {
        lastActionTime = System.currentTimeMillis();
    }

    @Override
    public void onPoiSelected(PoiAddBean poi, boolean add)
    {
        // The activity owns the day's selection; this fragment then refreshes the path toggle, the
        // marker icons and the path from the activity's updated list.
        activity.onPoiSelected(poi, add);
        ViewTools.setViewVisibility(btnHidePath, activity.getTodayPoiList().size() > 1 ? View.VISIBLE : View.GONE);

        StatisticsUtil.statistics(StatisticsBuilder.JourneyEditAddPoiStatisticsType.changeLine_mapSelectPoi,
                "userMemberId-poiName", App.SELF.getId() + "-" + poi.getCnName());

        controllerMap.updateAllMarkerIcon();
        controllerMap.drawPath(activity.getTodayPoiList());
        map.invalidate();

    }

    /**
     * Hiding also clears the current selection on the map. Showing expects a PoiAddBean and fills
     * in the state it shows in the popup before binding.
     */
    private void showPoiInfoWindow(boolean isShow, PoiBeanInterface poi)
    {
        ViewTools.setViewVisibility(layoutPoiInfoWindows, isShow ? View.VISIBLE : View.GONE);
        if (!isShow)
        {
            curSelectedPoi = null;
            controllerMap.clearSelect();
        }
        else
        {
            PoiAddBean bean = (PoiAddBean) poi;
            Set<Integer> selectedPoi = activity.getSelectedPoi();
            SparseArray<String> addToDay = activity.getAddToDayMap();
            // Marks the bean selected when the activity holds its id; nothing here sets it back to
            // false.
            if (selectedPoi.contains(bean.getId()))
            {
                bean.setSelected(true);
            }
            bean.set_addToDay(addToDay.get(bean.getId()));
            // City and type names are filled from the activity's lookups only for beans with a
            // rank, and only where they are empty.
            if (!TextUtils.isEmpty(bean.getRank()))
            {
                if (TextUtils.isEmpty(bean.getCityCnName()))
                {
                    bean.setCityCnName(activity.getCityNameById("" + poi.getCityId()));
                }
                if (TextUtils.isEmpty(bean.getTypeName()))
                {
                    bean.setTypeName(activity.getPoiTypeNameById(poi.getPoiType()));
                }
            }

            viewPoiInfo.setData(bean);
            curSelectedPoi = bean;
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.bg_poi_info_view:
                // Tapping the background behind the popup closes it.
                showPoiInfoWindow(false, null);
                break;
            case R.id.btn_hide_path:
                StatisticsUtil.statistics(StatisticsBuilder.JourneyEditAddPoiStatisticsType.addPoi_showPoiLine);
                // Toggles the path and swaps the icon to show what the next tap will do.
                showPath = !showPath;
                if (showPath)
                {
                    controllerMap.drawPath(todayList);
                    btnHidePath.setImageResource(R.drawable.btn_hide_path);
                }
                else
                {
                    controllerMap.clearPath();
                    btnHidePath.setImageResource(R.drawable.btn_show_path);
                }
                break;
            case R.id.favorite:
                // Redraws from the places already stored in the filters, without a new search.
                isOnlyLookFavorite = !isOnlyLookFavorite;
                updateOnlyLookFavoriteState();

                if (activity.getCurrentCity() == null)
                    break;
                ArrayList<PoiTypeFilter> filters = activity.getCurrentCity().poiTypeFilters;
                ArrayList<PoiAddBean> allPois = new ArrayList<PoiAddBean>();
                for (int i = 0; i < filters.size(); i++)
                {
                    PoiTypeFilter f = filters.get(i);
                    if (f.isSelected && f.pois.size() > 0)
                    {
                        allPois.addAll(f.pois);
                    }
                }
                if (isOnlyLookFavorite)
                {
                    List<PoiAddBean> favoriteList = new ArrayList<PoiAddBean>();
                    for (int i = 0; i < allPois.size(); i++)
                    {
                        PoiAddBean bean = allPois.get(i);
                        if (bean.is_isFavor())
                            favoriteList.add(bean);
                    }
                    controllerMap.addMarkerList(favoriteList, false);
                }
                else
                {
                    controllerMap.addMarkerList(allPois, false);
                }
                // Centres on the first stored place, taken from the unfiltered list even when only
                // favourites are shown.
                if (allPois.size() > 0)
                {
                    controllerMap.setCenter(allPois.get(0));
                }
                break;
            case R.id.location:
                // Prefers the day's first place; otherwise it uses the first result of the last
                // search, and with neither the map stays put.
                if (todayList != null && todayList.size() > 0)
                {
                    controllerMap.setCenter(todayList.get(0));
                }
                else if (seaarchResult != null && seaarchResult.data != null && seaarchResult.data.size() > 0)
                {
                    controllerMap.setCenter(seaarchResult.data.get(0));
                }
                break;
        }
    }

    /**
     * Bridges the map controller to this fragment: it gives a place's position in the day and
     * opens the popup on a marker click.
     */
    private MapController.MapPoiController poiController = new MapController.MapPoiController()
    {

        @Override
        public int indexOfTodayPoi(PoiBeanInterface poi)
        {
            int index = -1;
            // Any failure in the lookup is treated the same as not found, returning -1.
            try
            {
                index = activity.getTodayPoiList().indexOf(poi);
            }
            catch (Exception e)
            {
            }
            return index;
        }

        @Override
        public void onMarkerClick(PoiBeanInterface poi)
        {
            StatisticsUtil.statistics(StatisticsBuilder.JourneyEditAddPoiStatisticsType.addpoi_mapAnoClick);
            showPoiInfoWindow(true, poi);
        }

    };

    private MapController<PoiAddBean> controllerMap;
    private PoiSearchController controllerSearch;
    private PoiAddBean curSelectedPoi;

    private PoiSearchController.SearchPoiCallback searchCallback = new PoiSearchController.SearchPoiCallback()
    {

        @Override
        public void onSearchPoiSucc(ListDataWrapper<PoiAddBean> data, Object tag, int type)
        {
            // From here onResume stops clearing the markers.
            firstSearch = false;
            seaarchResult = new SearchResult(data.data, (SearchTag) tag);
            List<PoiAddBean> list = data.data;
            // An empty id array is still sent when the reply has no list, so the favourite
            // callback still posts UPDATE_DATA.
            String[] id = {};
            if (list != null)
            {
                id = new String[list.size()];
                for (int i = 0; i < id.length; i++)
                {
                    id[i] = "" + list.get(i).getId();
                }
            }
            favorCheckController.queryFavoriteState(id, 2);
            delayAutoSearch();
        }

        @Override
        public void onError(String msg)
        {
            delayAutoSearch();
            // Errors are posted to the handler so the toast is shown from its looper.
            mHandler.sendMessage(mHandler.obtainMessage(SHOW_TOAST, msg));
        }

        @Override
        public void onError(int errCode)
        {
            delayAutoSearch();
            mHandler.sendMessage(mHandler.obtainMessage(SHOW_TOAST, activity.getResources().getString(errCode)));
        }
    };

    /**
     * Created when the fragment is constructed, on that thread's looper; this fragment's
     * handleMessage processes SHOW_TOAST and UPDATE_DATA.
     */
    private Handler mHandler = new Handler(this);

    /**
     * The place last opened from the popup, re-checked for favourite state on resume.
     */
    private PoiAddBean currentJumpOutPoi;

    /**
     * The latest search reply; the favourite callback updates its beans and the location button
     * falls back to its first place.
     */
    private SearchResult seaarchResult;

    private FavorCheckController favorCheckController = new FavorCheckController(new FavorCheckController.FavorCheckCallback()
    {

        @Override
        public void onFavorCheckDone(boolean succ, Set<Integer> favored, Set<Integer> allKey, Object tag)
        {
            // The tag says which request this reply answers: 2 for search results, 1 for the
            // single place opened from the popup.
            int type = (Integer) tag;
            if (type == 2)
            {
                // Only ids the checker reports in allKey are updated; other beans keep their
                // earlier favourite flag. Even when the check fails, the results are still drawn.
                if (succ)
                {
                    List<PoiAddBean> poiList = seaarchResult.data;
                    if (poiList != null)
                        for (PoiAddBean bean : poiList)
                        {
                            if (allKey.contains(bean.getId()))
                                bean.set_isFavor(favored.contains(bean.getId()));
                        }
                }
                mHandler.sendMessage(mHandler.obtainMessage(UPDATE_DATA, seaarchResult));
            }
            else if (type == 1)
            {
                if (succ && currentJumpOutPoi != null)
                {
                    // Marker icons are refreshed because the icon reflects favourite state.
                    currentJumpOutPoi.set_isFavor(favored.contains(currentJumpOutPoi.getId()));
                    controllerMap.updateAllMarkerIcon();
                }
            }

        }
    });

    @Override
    public void onTask(FixRateTimerHandler handler)
    {
        // All three must hold: at least AUTO_SEARCH_DELAY since the last action, the centre far
        // enough from the last automatic search, and no popup shown.
        if (System.currentTimeMillis() - lastActionTime >= AUTO_SEARCH_DELAY)
        {
            IGeoPoint point = map.getMapCenter();
            if (lastSearchPoint == null || !(MapController.GetDistance(point, lastSearchPoint) < AUTO_SEARCH_MIN_DIST))
            {
                if (!layoutPoiInfoWindows.isShown())
                    autoSearch();
            }
        }
    }

    @Override
    public void onPoiJumpOut(PoiAddBean poi)
    {
        StatisticsUtil.statistics(StatisticsBuilder.JourneyEditAddPoiStatisticsType.addPoi_poiMapClick);
        // Remembered so that onResume can refresh its favourite state after returning from the
        // place's page.
        currentJumpOutPoi = poi;
        showPoiInfoWindow(false, null);
    }

    private void updateOnlyLookFavoriteState()
    {
        if (isOnlyLookFavorite)
        {
            drawableOnlyLookFavorite.setColor(colorMain, 0, colorMain);
            btnOnlyLookFavorite.setTextColor(colorWhite);
        }
        else
        {
            drawableOnlyLookFavorite.setColor(colorWhite, 0, colorDivider);
            btnOnlyLookFavorite.setTextColor(colorTxtBlack);
        }
    }

    /**
     * Labels a request with one of the TYPE_SEARCH_TAG values and its creation time in
     * milliseconds; handleMessage reads type to decide on centring.
     */
    static class SearchTag
    {
        int type;

        public long getTagId()
        {
            return tagId;
        }

        long tagId;

        SearchTag(int type, long id)
        {
            this.type = type;
            this.tagId = id;
        }
    }

    /**
     * Pairs a reply's list with the tag of the request it answers, so the handler knows how the
     * search started.
     */
    private static class SearchResult
    {
        List<PoiAddBean> data;
        SearchTag tag;

        SearchResult(List<PoiAddBean> data, SearchTag tag)
        {
            this.data = data;
            this.tag = tag;
        }
    }

    private void obtainData(PoiSearchController.Query q, SearchTag tag)
    {
        controllerSearch.searchPoi(q, tag);
        // Sending a request also counts as an action, so no automatic search starts while a reply
        // is pending within the delay.
        delayAutoSearch();
    }

    /**
     * 根据地图中心和可视范围补全查询条件
     */
    private PoiSearchController.Query completeQueryWithMapInfo(PoiSearchController.Query q)
    {
        // Fills the query in place with the map centre and the view radius and returns the same
        // object.
        IGeoPoint gpoint = map.getMapCenter();
        q.lat = (float) gpoint.getLatitude();
        q.lng = (float) gpoint.getLongitude();
        q.dist = getMapRadius();
        return q;
    }

    /**
     * 更新城市过滤列表状态
     */
    public void updateSelectedCityState()
    {
        // Skipped when the host activity is gone or finishing, since the filter views may no
        // longer be usable.
        if (host == null || host.isFinishing())
            return;

        module.updateSelectedCityState();
    }

    public void createFilterView()
    {
        module.updateFilterView();
        // A rebuilt filter set means a new city or type choice, so it triggers a city-based
        // search.
        changeSearchQuery(0);
    }
}
