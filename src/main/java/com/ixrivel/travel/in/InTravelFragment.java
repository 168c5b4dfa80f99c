/*
 * Shows a travel screen for one day, chosen either from the device location or from a journey
 * condition set from outside, with header panels above a paged list of items. onStart takes one of
 * two paths. With a preset journey condition it fetches that day directly. Otherwise
 * checkLocationStatePriorGps asks the server which conditions apply to the current location, and
 * handleMessage picks the journey condition before the local one. obtainData, obtainMore and
 * obtainLocalInfo run their requests asynchronously and mostly report back through handler
 * messages. handleMessage caches each day in dataSet under an "id_type" key, refreshes the views,
 * and loads the list page by page. Conditions, flags and cached days are saved in
 * onSaveInstanceState and read back in onViewCreated.
 */
package com.ixrivel.travel.in;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Request;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.common.MultiplePictureTitleView;
import com.ixrivel.travel.common.MultipleTitleView;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.index.IndexItem;
import com.ixrivel.travel.index.search.FullSearchActivity;
import com.ixrivel.travel.journey.JourneyDetailActivity;
import com.ixrivel.travel.journey.detail.dmap.JourneyDetailMapActivity;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.event.HSZEventManager;
import elmevan.http.RequestParams;
import elmevan.location.HSZLocation;
import elmevan.location.HSZLocationEvent;
import elmevan.location.HSZLocationManager;
import elmevan.system.BaseApplication;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;
import elmevan.util.ViewTools;
import elmevan.util.map.PickExternalMapModule;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InTravelFragment extends BaseFragment implements HSZEventManager.HSZEventHandler {

    ViewGroup barTop;
    MultipleTitleView viewMultipleTitle;
    HSZFooterView viewFooter;
    TextView btnJourney;
    Button btnSearch;
    HSZSimpleListView<?> list;
    View containerEmpty;
    TextView txtEmptyLocationTip;
    Button btnEmptyLocation;
    View viewTopBarDivider;

    /**
     * Target journey id that checkLocationStatePriorGps last accepted. It is sent with the
     * location request and saved under "id".
     */
    private String journeyId;//T行程ID
    private LocalCondition conditionJourney;//条件-某城市某天的行程
    private LocalCondition conditionLocal;//条件-定位
    /**
     * Assigned by reference to conditionJourney or conditionLocal, so when handleMessage and
     * switchDay change its id and type, that shared condition changes too.
     */
    private LocalCondition conditionCurrent;//当前选中的条件(t行程和定位)

    public String language;
    private HSZLocation location;

    /**
     * Set true once obtainLocalInfo gets a reply, whether it succeeded or failed. Cleared again by
     * reset().
     */
    private boolean isObtainedLocation;
    /**
     * GPS state as last seen, so checkLocationStatePriorGps can tell when it changes.
     */
    private boolean isGpsAvailable;
    /**
     * True from the moment obtainLocalInfo sends its request until HANDLER_OBTAIN_LOCAL_INFO is
     * handled.
     */
    private boolean isRequestingLocation;

    /**
     * Width and height in pixels of list pictures, sent with every data request and filled in
     * onCreate.
     */
    final int[] pictureSize = new int[2];
    /**
     * Square icon size sent with requests; both entries hold the same dimension.
     */
    final int[] poiIconSize = new int[2];

    //Icon
    final int resIdSearchBackgroundLight = R.drawable.round_rect_white_border_transparent_bg;
    final int resIdSearchBackgroundDark = R.drawable.round_rect_grey_lv2_border_transparent_bg;
    final int resIdSearchIconLight = R.drawable.icon_search_white;
    final int resIdSearchIconDark = R.drawable.icon_search_grey;

    //Color
    int colorTextDark;//行程按钮文字（默认状态下）
    int colorTextLight;//按钮文字（alpha状态下）
    int colorTextSearchDark;//搜索按钮文字（默认状态下）
    int colorTopBarBackgroundSolid;
    /**
     * Message codes used beside 0 (error toast), 1 (day loaded) and -1 (token no longer valid).
     */
    private final int HANDLER_UPDATE_TITLE = 10;
    private final int HANDLER_UPDATE_LIST = 11;
    private final int HANDLER_OBTAIN_LOCAL_INFO = 12;

    /**
     * Entries are stored under InTravel.getKey() but looked up with getIdKey(), so both must
     * produce the same "id_type" string.
     */
    final HashMap<String, InTravel> dataSet = new HashMap<String, InTravel>(5);//key: id+"_"+type

    final AdapterImpl adapter = new AdapterImpl();
    final FunctionPanelModule moduleFunctionPanel = new FunctionPanelModule();
    final TodayJourneyPanelModule moduleTodayJourneyPanel = new TodayJourneyPanelModule();
    final WeatherPanelModule moduleWeatherPanel = new WeatherPanelModule();
    final AlphaTitleBarModule moduleAlphaTitleBar = new AlphaTitleBarModule();
    final PickExternalMapModule modulePickExternalMap = new PickExternalMapModule();
    /**
     * Set by setJourneyId and cleared by setConditionJourney. An empty value lets onStart use
     * conditionJourney directly.
     */
    private String targetJourneyId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Takes a first GPS reading so that checkLocationStatePriorGps can later notice a change.
        isGpsAvailable = HSZLocationManager.isGpsAvailable(host);

        Resources res = getResources();
        pictureSize[0] = res.getDisplayMetrics().widthPixels;
        // Keeps a 640:340 aspect ratio with integer division; a 1080 px wide screen gives 1080 *
        // 340 / 640 = 573.
        pictureSize[1] = pictureSize[0] * 340 / 640;

        poiIconSize[0] = poiIconSize[1] = res.getDimensionPixelSize(R.dimen.in_travel_poi_menu_icon_size);

        colorTopBarBackgroundSolid = res.getColor(R.color.white);
        colorTextLight = res.getColor(R.color.white);
        colorTextDark = res.getColor(R.color.text_black);
        colorTextSearchDark = res.getColor(R.color.text_grey_dark);

        moduleFunctionPanel.onCreate(this);
        moduleTodayJourneyPanel.onCreate(this);
        moduleWeatherPanel.onCreate(this);
        moduleAlphaTitleBar.onCreate(this);
        // The picker is attached to the window's decor view. Its list is cleared before refilling
        // so entries from App.EXTERNAL_MAPS are never doubled.
        modulePickExternalMap.onCreate((ViewGroup) host.getWindow().getDecorView());
        modulePickExternalMap.items.clear();
        modulePickExternalMap.items.addAll(App.EXTERNAL_MAPS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // root survives view recreation, so headers, footer and listeners are built only once per
        // fragment instance.
        if (root == null) {
            viewMultipleTitle = new MultipleTitleView(container.getContext());
            viewFooter = new HSZFooterView(container.getContext());
            viewFooter.setHideIfEmpty(true);

            root = inflater.inflate(R.layout.in_travel, container, false);
            containerEmpty = root.findViewById(R.id.empty_container);
            txtEmptyLocationTip = (TextView) root.findViewById(R.id.tip);
            btnEmptyLocation = (Button) root.findViewById(R.id.action);
            btnEmptyLocation.setOnClickListener(onEmptyLocationClickListener);

            barTop = (ViewGroup) root.findViewById(R.id.top_bar);
            btnJourney = (TextView) root.findViewById(R.id.journey);
            btnSearch = (Button) root.findViewById(R.id.search);
            // The divider is taken to be the last child of the top bar.
            viewTopBarDivider = barTop.getChildAt(barTop.getChildCount() - 1);

            list = (HSZSimpleListView<?>) root.findViewById(R.id.list);
            // Header order fixes the row layout: function panel, today's journey panel, group
            // title, then the items.
            list.addHeaderView(moduleFunctionPanel.onCreateView(inflater));
            list.addHeaderView(moduleTodayJourneyPanel.onCreateView(inflater));
            list.addHeaderView(viewMultipleTitle);
            list.addFooterView(viewFooter);
            list.setOnScrollListener(moduleAlphaTitleBar);

            initLoading();
        }
        // Starts from the neutral loading look each time; update() or checkLocationStatePriorGps
        // then decide whether the list or the empty view is shown.
        hideAllViews();

        moduleWeatherPanel.onCreateView(inflater);
        modulePickExternalMap.onCreateView(savedInstanceState);
        moduleAlphaTitleBar.onCreateView(barTop, btnJourney, btnSearch, savedInstanceState);

        // Registered here and removed in onDestroyView, so handle() only receives events while a
        // view exists.
        BaseApplication.addEventHandler(this);
        return root;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Keys and array positions must match onSaveInstanceState: param1 holds local, journey and
        // current conditions; param2 holds the GPS flag and the obtained flag.
        if (savedInstanceState != null) {
            journeyId = savedInstanceState.getString("id");

            Parcelable[] conditions = savedInstanceState.getParcelableArray("param1");
            if (conditions != null && conditions.length >= 3) {
                conditionLocal = (LocalCondition) conditions[0];
                conditionJourney = (LocalCondition) conditions[1];
                conditionCurrent = (LocalCondition) conditions[2];
            }

            boolean[] flags = savedInstanceState.getBooleanArray("param2");
            if (flags != null && flags.length >= 2) {
                isGpsAvailable = flags[0];
                isObtainedLocation = flags[1];
            }

            // The cache is rebuilt from the saved list, and each day is keyed by its own getKey().
            dataSet.clear();
            ArrayList<InTravel> dayDataSource = savedInstanceState.getParcelableArrayList("data");
            if (dayDataSource != null) {
                for (InTravel i : dayDataSource) {
                    String key = i.getKey();
                    dataSet.put(key, i);
                }
            }
        }

        // update() returns early when nothing is cached or no condition is chosen, which leaves
        // the view hidden.
        update();
        list.setAdapter((ListAdapter) adapter);
        viewFooter.setAdapter(adapter);
        viewFooter.update();

        btnJourney.setOnClickListener(onClickListener);
        btnSearch.setOnClickListener(onClickListener);

        moduleTodayJourneyPanel.btnPrevious.setOnClickListener(onNavClickListener);
        moduleTodayJourneyPanel.btnNext.setOnClickListener(onNavClickListener);
        moduleTodayJourneyPanel.btnMap.setOnClickListener(onOpenMapClickListener);
        moduleTodayJourneyPanel.btnDetail.setOnClickListener(onClickListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        modulePickExternalMap.onSaveInstanceState(outState);
        moduleAlphaTitleBar.onSaveInstanceState(outState);
        outState.putString("id", journeyId);
        // isRequestingLocation is not saved, so a restored fragment never waits for a reply that
        // was still pending.
        outState.putParcelableArray("param1", new LocalCondition[]{conditionLocal, conditionJourney, conditionCurrent});
        outState.putBooleanArray("param2", new boolean[]{isGpsAvailable, isObtainedLocation});

        // The map's values are copied into an ArrayList because the bundle stores a list, not a
        // map.
        int size = dataSet.size();
        ArrayList<InTravel> dataSource = new ArrayList<InTravel>(size);
        Collection<InTravel> values = dataSet.values();
        for (InTravel i : values) {
            dataSource.add(i);
        }
        outState.putParcelableArrayList("data", dataSource);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        //索引「查看今日行程」入口，可能是从其他地方过来的
        if (TextUtils.isEmpty(targetJourneyId) && conditionJourney != null) {
            // This path needs no location, so any pending-request flag is dropped; a cached day is
            // shown at once, otherwise it is fetched.
            isRequestingLocation = false;
            conditionCurrent = conditionJourney;

            InTravel data = dataSet.get(getIdKey(conditionCurrent));
            if (data == null) {
                obtainData(conditionCurrent.id, conditionCurrent.type);
            } else {
                update();
            }
        } else {
            // Here targetJourneyId is set, or no journey condition exists, so location drives the
            // choice.
            checkLocationStatePriorGps(targetJourneyId);
        }
    }


    @Override
    public boolean onBackPressed() {
        boolean handled;
        // Back first closes the external map picker when it is open and consumes the key.
        if (modulePickExternalMap.isShown()) {
            modulePickExternalMap.hide();
            handled = true;
        } else {
            handled = super.onBackPressed();
        }
        return handled;
    }

    @Override
    public void onDestroyView() {
        BaseApplication.removeEventHandler(this);
        modulePickExternalMap.onDestroyView();
        moduleWeatherPanel.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        moduleTodayJourneyPanel.onDestroy();
        moduleFunctionPanel.onDestroy();
        moduleWeatherPanel.onDestroy();
        moduleAlphaTitleBar.onDestroy();
        modulePickExternalMap.onDestroy();
        super.onDestroy();
    }

    private void showListView() {
        // The list shows only when the current condition's day is cached; the top bar becomes
        // transparent with light text, and moduleAlphaTitleBar.update then adjusts it.
        if (conditionCurrent == null || dataSet.isEmpty() || !dataSet.containsKey(getIdKey(conditionCurrent))) {
            ViewTools.setViewVisibility(list, View.GONE);
        } else {
            ViewTools.setViewVisibility(list, View.VISIBLE);
        }
        ViewTools.setViewVisibility(containerEmpty, View.GONE);
        ViewTools.setViewVisibility(viewTopBarDivider, View.GONE);

        barTop.setBackgroundColor(Color.TRANSPARENT);
        btnJourney.setTextColor(colorTextLight);
        btnSearch.setTextColor(colorTextLight);
        btnSearch.setBackgroundResource(resIdSearchBackgroundLight);
        btnSearch.setCompoundDrawablesWithIntrinsicBounds(resIdSearchIconLight, 0, 0, 0);

        moduleAlphaTitleBar.update();
    }

    /**
     * Used for the GPS-off, location-failed and unsupported-location states: solid top bar with
     * dark text and icon.
     */
    private void showEmptyView() {
        ViewTools.setViewVisibility(list, View.GONE);
        ViewTools.setViewVisibility(containerEmpty, View.VISIBLE);
        ViewTools.setViewVisibility(viewTopBarDivider, View.VISIBLE);

        barTop.setBackgroundColor(colorTopBarBackgroundSolid);
        btnJourney.setTextColor(colorTextDark);
        btnSearch.setTextColor(colorTextSearchDark);
        btnSearch.setBackgroundResource(resIdSearchBackgroundDark);
        btnSearch.setCompoundDrawablesWithIntrinsicBounds(resIdSearchIconDark, 0, 0, 0);
    }

    /**
     * Same dark bar as the empty view but with the empty container hidden too, used while loading.
     */
    private void hideAllViews() {
        ViewTools.setViewVisibility(list, View.GONE);
        ViewTools.setViewVisibility(containerEmpty, View.GONE);
        ViewTools.setViewVisibility(viewTopBarDivider, View.VISIBLE);

        barTop.setBackgroundColor(colorTopBarBackgroundSolid);
        btnJourney.setTextColor(colorTextDark);
        btnSearch.setTextColor(colorTextSearchDark);
        btnSearch.setBackgroundResource(resIdSearchBackgroundDark);
        btnSearch.setCompoundDrawablesWithIntrinsicBounds(resIdSearchIconDark, 0, 0, 0);
    }

    /**
     * Forgets the location result and all conditions but keeps dataSet, so days fetched earlier
     * can be reused once new conditions arrive.
     */
    private void reset() {
        isObtainedLocation = false;
        conditionJourney = null;
        conditionLocal = null;
        conditionCurrent = null;
        hideAllViews();
    }

    /**
     * Drops every cached day and the function panel's content.
     */
    public void clear() {
        dataSet.clear();
        moduleFunctionPanel.clear();
    }

    public void setJourneyId(String journeyId) {
        this.targetJourneyId = journeyId;
    }

    /**
     * The constructor takes type before id. Clearing targetJourneyId makes the next onStart show
     * this condition without a location lookup.
     */
    public void setConditionJourney(int id, int type, String cityName) {
        targetJourneyId = null;
        conditionJourney = new LocalCondition(type, id, cityName);
    }

    private void update() {
        // Returns early without a host, when detached, when nothing is cached or when no condition
        // is chosen.
        if (host == null || isDetached() || dataSet.size() == 0 || conditionCurrent == null) {
            return;
        }

        InTravel current = dataSet.get(getIdKey(conditionCurrent));
        // Without today's points the journey panel is hidden and the group title header shrinks to
        // 1 px height; otherwise it wraps its content and gets the day's title.
        if (current == null || current.todayJourney == null || current.todayJourney.pois.isEmpty()) {
            moduleTodayJourneyPanel.hide();

            // Layout params are null until first set, so they are created then; later the height
            // is edited in place and requestLayout applies it.
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) viewMultipleTitle.getLayoutParams();
            if (params == null) {
                viewMultipleTitle.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
            } else {
                params.height = 1;
                viewMultipleTitle.requestLayout();
            }
        } else {
            moduleTodayJourneyPanel.update();
            moduleTodayJourneyPanel.show();

            AbsListView.LayoutParams params = (AbsListView.LayoutParams) viewMultipleTitle.getLayoutParams();
            if (params == null) {
                viewMultipleTitle.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            } else {
                params.height = AbsListView.LayoutParams.WRAP_CONTENT;
                viewMultipleTitle.requestLayout();
            }
            setListGroupTitle(current);
        }
        Class<?> drawableClass = getDrawableClass();
        moduleFunctionPanel.update(drawableClass);
        moduleWeatherPanel.update();
        // current may be null here; resetAdapter then empties the list and stops paging.
        resetAdapter(current);
        showListView();
    }

    private void setListGroupTitle(InTravel data) {
        viewMultipleTitle.setTitle(data.title);
        viewMultipleTitle.setSubTitle(data.subTitle);
        // Only hides the subtitle when it is empty.
        if (TextUtils.isEmpty(data.subTitle)) {
            viewMultipleTitle.setSubTitleVisibility(View.GONE);
        }
    }

    InTravel getCurrentDayData() {
        // Locks on dataSet, the same lock handleMessage holds while storing a loaded day.
        synchronized (dataSet) {
            return dataSet.get(getIdKey(conditionCurrent));
        }
    }

    private String getIdKey(LocalCondition condition) {
        // A null condition yields a null key, so the lookup finds nothing.
        return condition == null ? null : getIdKey(condition.id, condition.type);
    }

    private String getIdKey(int id, int type) {
        // For example, id 12 and type 1 give "12_1".
        return id + "_" + type;
    }

    private void switchDay(int dayId) {
        // Days are always addressed with type 1. A cached day is shown at once by retargeting
        // conditionCurrent; otherwise message 1 sets id and type once the fetch arrives.
        String key = InTravel.getKey(dayId, 1);
        InTravel day = dataSet.get(key);
        if (day == null) {
            obtainData(dayId, 1);
        } else {
            conditionCurrent.id = dayId;
            conditionCurrent.type = 1;
            update();
        }
    }

    private final View.OnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            if (host == null || host.isFinishing()) {
                return;
            }
            // The cast assumes the host is MainActivity; the button calls switchFragment(4,
            // false).
            if (v == btnJourney) {
                MainActivity main = (MainActivity) host;
                main.switchFragment(4, false);
                StatisticsUtil.statistics(StatisticsBuilder.InTravel.journey);
            } else if (v == btnSearch) {
                Intent intent = new Intent(host, FullSearchActivity.class);
                host.startActivity(intent);
                StatisticsUtil.statistics(StatisticsBuilder.InTravel.search);
            } else if (v == moduleTodayJourneyPanel.btnDetail) {
                InTravel day = dataSet.get(getIdKey(conditionCurrent));
                if (day != null && day.todayJourney != null) {
                    JourneyDetailActivity.start(host, day.todayJourney.journeyId);
                    StatisticsUtil.statistics(StatisticsBuilder.InTravel.full_journey);
                }
            }
        }
    };

    private void resetAdapter(InTravel day) {
        // A null day or wrapper resets paging to page 1 with nextPage -1, and -1 makes
        // onFooterLoad stop, so no further pages are requested.
        ListDataWrapper<IndexItem> wrapper = day == null ? null : day.dataSourceWrapper;
        // Locks on adapter, like the HANDLER_UPDATE_LIST branch, so paging fields and rows change
        // together.
        synchronized (adapter) {
            adapter.clear();
            if (wrapper == null) {
                adapter.page = 1;
                adapter.nextPage = -1;
                adapter.total = 0;
            } else {
                adapter.page = wrapper.page;
                adapter.nextPage = wrapper.nextPage;
                adapter.total = wrapper.total;

                adapter.addAll(wrapper.data);
                viewFooter.update();
            }
        }
    }

    private final View.OnClickListener onOpenMapClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            if (host == null || host.isFinishing()) {
                return;
            }
            InTravel day = dataSet.get(getIdKey(conditionCurrent));
            if (day != null && day.todayJourney != null) {
                // Passes the day number minus one, so day 3 opens as index 2, with 0 as the last
                // argument.
                JourneyDetailMapActivity.start(host, day.todayJourney.journeyId, day.day - 1, 0);
                StatisticsUtil.statistics(StatisticsBuilder.InTravel.map);
            }
        }
    };

    private final View.OnClickListener onNavClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            InTravel day = dataSet.get(getIdKey(conditionCurrent));
            if (day != null) {
                if (v == moduleTodayJourneyPanel.btnPrevious) {
                    // A neighbour id of 0 or less means there is no earlier or later day, and the
                    // button does nothing.
                    if (day.previousDayId > 0) {
                        switchDay(day.previousDayId);
                    }
                } else if (v == moduleTodayJourneyPanel.btnNext) {
                    if (day.nextDayId > 0) {
                        switchDay(day.nextDayId);
                    }
                }
            }
        }
    };

    /**
     * Checks GPS state first, then the application's location, then the local-info result, and
     * shows the first problem found. When nothing is missing it asks the server for conditions.
     * HANDLER_OBTAIN_LOCAL_INFO calls it again once that reply arrives.
     */
    void checkLocationStatePriorGps(String targetJourneyId) {
        boolean isGpsAvailable = HSZLocationManager.isGpsAvailable(host);
        // Loading is shown again only when GPS has just been switched on while a location request
        // is still pending.
        if (this.isGpsAvailable != isGpsAvailable) {
            if (isGpsAvailable && isRequestingLocation) {
                showLoading();
            }
            this.isGpsAvailable = isGpsAvailable;
        }

        HSZLocation loc = BaseApplication.getLocation();
        // A location that differs from the one last used clears the conditions. So does a new
        // non-empty target journey when the earlier result gave no local condition. Either way
        // isObtainedLocation becomes false and a fresh request follows below.
        if (loc != null && !loc.equals(location)) {
            reset();
        } else if (isObtainedLocation && conditionLocal == null && !TextUtils.isEmpty(targetJourneyId) && !targetJourneyId.equals(this.journeyId)) {
            reset();
        }
        this.journeyId = targetJourneyId;

        if (!isGpsAvailable) {
            showEmptyView();
            txtEmptyLocationTip.setText(R.string.in_travel_close_gps);
            btnEmptyLocation.setText(R.string.in_travel_open_gps_setting);
        } else if (loc == null) {
            // While the application is still locating, nothing is shown; handle() continues when a
            // location event arrives.
            if (BaseApplication.isObtainLocation()) {
                ELog.w("正在定位...");
            } else {
                ELog.w("定位失败...");
                showEmptyView();
                txtEmptyLocationTip.setText(R.string.in_travel_request_location_failed);
                btnEmptyLocation.setText(R.string.in_travel_retry_geo);
            }
        } else if (!isRequestingLocation) {
            // After a reply, with isRequestingLocation cleared by HANDLER_OBTAIN_LOCAL_INFO, the
            // absence of both conditions means the place is not covered, and the unsupported view
            // is shown.
            if (isObtainedLocation) {
                if (conditionLocal == null && conditionJourney == null) {
                    showEmptyView();
                    txtEmptyLocationTip.setText(R.string.in_travel_unsupport_location);
                    btnEmptyLocation.setText(R.string.in_travel_retry_geo);
                }
            } else {
                // location is recorded before the request, so the same fix does not trigger
                // reset() or a second request later.
                location = loc;
                obtainLocalInfo(loc.getLatitude(), loc.getLongitude(), journeyId);
            }
        }
    }

    private final View.OnClickListener onEmptyLocationClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            if (host == null || host.isFinishing()) {
                return;
            }

            // With GPS off the button opens the settings screen. Otherwise both branches show
            // loading and ask for a new fix, which handle() processes as an HSZLocationEvent.
            if (!HSZLocationManager.isGpsAvailable(host)) {
                HSZLocationManager.openGpsSetting(host);
            } else {
                HSZLocation loc = App.getLocation();
                if (loc == null) {
                    hideAllViews();
                    showLoading();
                    BaseApplication.requestLocation();
                } else {
                    hideAllViews();
                    showLoading();
                    BaseApplication.requestLocation();
                }
            }
        }
    };

    @Override
    public boolean handle(HSZEventManager.HSZEvent event) {
        if (isDetached() || host == null) {
            return false;
        }
        if (event instanceof HSZLocationEvent) {
            HSZLocationEvent eventLocation = (HSZLocationEvent) event;
            HSZLocation loc = eventLocation.location;
            // A new fix triggers a new local-info request. A null or unchanged fix posts
            // HANDLER_OBTAIN_LOCAL_INFO, so the screen is judged again with the conditions it
            // already has.
            if (loc != null && !loc.equals(location)) {
                this.location = loc;

                obtainLocalInfo(loc.getLatitude(), loc.getLongitude(), journeyId);
            } else {
                handler.sendEmptyMessage(HANDLER_OBTAIN_LOCAL_INFO);
            }
            ELog.w("Request location finished");
        } else if (event.type == 2) {
            // open an external map app to navigate to the poi
            if (event.extras != null) {
                TodayPoi poi = event.extras.getParcelable(TodayPoi.class.getSimpleName());
                HSZLocation loc = BaseApplication.getLocation();
                // Returns false, leaving the event unhandled, when the point or the current
                // location is missing or the picker is already open.
                if (poi == null || loc == null || modulePickExternalMap.isShown()) {
                    return false;
                }
                modulePickExternalMap.oriLatitude = loc.getLatitude();
                modulePickExternalMap.oriLongitude = loc.getLongitude();
                modulePickExternalMap.oriName = loc.getAddress();

                modulePickExternalMap.destLatitude = poi.latitude;
                modulePickExternalMap.destLongitude = poi.longitude;
                // The Chinese name is used when present; otherwise the English name.
                modulePickExternalMap.destName = TextUtils.isEmpty(poi.chineseName) ? poi.englishName : poi.chineseName;

                modulePickExternalMap.show();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (isDetached() || host == null) {
            return true;
        }
        // Loading is dismissed first for every message kind.
        dismissLoading();
        // Code 0 carries an error text.
        if (msg.what == 0) {
            showToast((String) msg.obj, Toast.LENGTH_SHORT);
            // A page load that failed leaves the footer free to load again.
            adapter.onFooterLoadCompleted();
            viewFooter.setState(0);
        } else if (msg.what == 1) {
            // A reply that arrives after reset() cleared the condition is dropped: the day is
            // fetched again once a condition is chosen.
            if (msg.obj instanceof InTravel && conditionCurrent != null) {
                // arg1 and arg2 carry the requested id and type, which can differ from the
                // condition's; the condition is pointed at them before update(). Page 1 of the
                // list then loads for the day's city.
                InTravel day = (InTravel) msg.obj;
                int id = msg.arg1;
                int type = msg.arg2;
                synchronized (dataSet) {
                    dataSet.put(day.getKey(), day);
                }
                language = day.language;
                conditionCurrent.id = id;
                conditionCurrent.type = type;

                update();
                obtainMore(1, id, type, day.cityId);
            }
        } else if (msg.what == HANDLER_UPDATE_LIST) {
            String key = getIdKey(msg.arg1, msg.arg2);
            InTravel day = dataSet.get(key);
            ListDataWrapper<IndexItem> wrapper = (ListDataWrapper<IndexItem>) msg.obj;

            day.dataSourceWrapper.page = wrapper.page;
            day.dataSourceWrapper.nextPage = wrapper.nextPage;
            day.dataSourceWrapper.total = wrapper.total;
            // Set for first-page replies, so page 1 replaces the list and later pages append to
            // it.
            if (wrapper.isClear) {
                day.dataSourceWrapper.data.clear();
            }
            day.dataSourceWrapper.data.addAll(wrapper.data);

            String currentKey = getIdKey(conditionCurrent);
            if (key.equals(currentKey)) {
                synchronized (adapter) {
                    adapter.page = wrapper.page;
                    adapter.nextPage = wrapper.nextPage;
                    adapter.total = wrapper.total;

                    if (wrapper.isClear) {
                        adapter.clear();
                    }
                    adapter.addAll(wrapper.data);
                    adapter.notifyDataSetChanged();
                    // Ends the footer's loading state so onFooterLoad can ask for the next page.
                    adapter.loaded();
                    viewFooter.setState(0);
                }
            }
        } else if (msg.what == HANDLER_UPDATE_TITLE) {
            InTravel data = (InTravel) msg.obj;
            setListGroupTitle(data);
        } else if (msg.what == HANDLER_OBTAIN_LOCAL_INFO) {
            dismissLoading();
            isRequestingLocation = false;
            // isRequestingLocation must be false before this call, or the unsupported-location
            // check there is skipped.
            checkLocationStatePriorGps(journeyId);
            if (conditionJourney != null) {
                conditionCurrent = conditionJourney;
            } else if (conditionLocal != null) {
                conditionCurrent = conditionLocal;
            } else {
                conditionCurrent = null;
            }
            if (conditionCurrent != null) {
                InTravel data = dataSet.get(getIdKey(conditionCurrent));
                if (data == null) {
                    obtainData(conditionCurrent.id, conditionCurrent.type);
                } else {
                    update();
                }
            }
        } else if (msg.what == -1) {
            LoginActivity.handleTokenInvalid();
        }
        return true;
    }

    void obtainData(final int id, final int type) {
        // Without network only a toast is shown, and nothing is requested.
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            // The token is sent only when a user is signed in; otherwise null is passed.
            RequestParams params = HTTP.obtainInTravelInfo(App.SELF == null ? null : App.SELF.getToken(), id, type, pictureSize, poiIconSize);
            if (params != null) {
                Request req = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
                // Loading is keyed by the request's tag.
                showLoading(req.tag().toString());

                NBSOkHttp2Instrumentation.newCall(App.http, req).enqueue(new JsonHttpResponse() {

                    @Override
                    protected void onComplete(Object objectData) {
                        ELog.i(objectData.toString());

                        try {
                            JSONObject jsonData = (JSONObject) objectData;
                            InTravel day = new InTravel(jsonData);
                            // id and type travel in arg1 and arg2 so handleMessage can store and
                            // select the day it asked for.
                            handler.sendMessage(handler.obtainMessage(1, id, type, day));
                        } catch (Exception e) {
                            ELog.e(e);
                            e.printStackTrace();
                            if (host != null) {
                                handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                            }
                        }
                    }

                    @Override
                    protected void onError(int code, String msg, Exception e) {
                        ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                        // Code 10 goes to the token handler as message -1. -99998 posts nothing;
                        // any other code shows its message through message 0.
                        if (code == 10) {
                            handler.sendEmptyMessage(-1);
                        } else if (code != -99998) {
                            handler.sendMessage(handler.obtainMessage(0, msg));
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches one page of the list by city id, while id and type only route the reply back to the
     * cached day. Page 1 also refreshes the day's title.
     */
    void obtainMore(final int page, final int id, final int type, int cityId) {
        if (!App.PHONE.isNetworkAvailable()) {
            // Posted as message 0, so the footer is also freed for another try.
            handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_network)));
        } else {
            RequestParams params = HTTP.obtainInTravelMore(App.SELF == null ? null : App.SELF.getToken(), cityId, page, pictureSize, poiIconSize);
            if (params != null) {
                NBSOkHttp2Instrumentation.newCall(App.http, NBSOkHttp2Instrumentation.build(params.toRequestBuilder())).enqueue(new JsonHttpResponse() {

                    @Override
                    protected void onComplete(Object objectData) {
                        ELog.i(objectData.toString());
                        try {
                            JSONObject jsonData = (JSONObject) objectData;
                            if (page == 1) {
                                InTravel data = dataSet.get(getIdKey(id, type));
                                if (data != null) {
                                    data.title = jsonData.optString("title");
                                    data.subTitle = jsonData.optString("titleDesc");
                                    handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_TITLE, data));
                                }
                            }
                            ArrayList<IndexItem> dataSource = parseListDataSource(jsonData.optJSONArray("list"));
                            // Tools.getInt reads nextPage; the wrapper is built with total 0 and
                            // with the page == 1 flag.
                            int nextPage = Tools.getInt(jsonData, "nextPage");
                            handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_LIST, id, type, new ListDataWrapper<IndexItem>(IndexItem.class.getName(), page, nextPage, 0, page == 1, dataSource)));
                        } catch (Exception e) {
                            ELog.e(e);
                            e.printStackTrace();
                            if (host != null) {
                                handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                            }
                        }
                    }

                    @Override
                    protected void onError(int code, String msg, Exception e) {
                        ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                        if (code == 10) {
                            handler.sendEmptyMessage(-1);
                        } else if (code != -99998) {
                            handler.sendMessage(handler.obtainMessage(0, msg));
                        }
                    }
                });
            }
        }
    }

    class AdapterImpl extends HSZAbstractListViewAdapter<IndexItem> {

        /**
         * Rows are MultiplePictureTitleView instances. viewTypeCode 3 is set only when a row is
         * created, and recycled rows keep it.
         */
        @Override
        public synchronized View getView(int position, View convertView, ViewGroup parent) {
            MultiplePictureTitleView v;
            if (convertView == null) {
                v = new MultiplePictureTitleView(parent.getContext());
                v.viewTypeCode = 3;
            } else {
                v = (MultiplePictureTitleView) convertView;
            }
            v.index = position;

            IndexItem itemData = get(position);
            v.update(itemData, position, getCount());
            return v;
        }

        @Override
        public void onFooterLoad() {
            // Paging stops when nextPage is -1, when the host is gone, or when the current day is
            // not cached.
            if (nextPage == -1 || InTravelFragment.this.host == null) {
                return;
            }
            InTravel day = dataSet.get(getIdKey(conditionCurrent));
            if (day == null) {
                return;
            }
            super.onFooterLoad();
            viewFooter.setState(2);

            // Asks for the page after the last one loaded, so page 2 leads to a request for page
            // 3, and the footer shows state 2 until a reply resets it to 0.
            obtainMore(page + 1, conditionCurrent.id, conditionCurrent.type, day.cityId);
        }
    }

    private void obtainLocalInfo(double lat, double lng, String journeyId) {
        // Without network, or when no params are built, nothing is requested and no message is
        // posted.
        if (App.PHONE.isNetworkAvailable()) {
            RequestParams params = HTTP.obtainLocalInfo(App.SELF == null ? null : App.SELF.getToken(), lat, lng, journeyId, false);
            if (params == null) {
                return;
            }

            Request req = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
            // Set before enqueue so checkLocationStatePriorGps will not start a second request
            // meanwhile.
            isRequestingLocation = true;

            NBSOkHttp2Instrumentation.newCall(App.http, req).enqueue(new JsonHttpResponse() {

                @Override
                protected void onComplete(Object objectData) {
                    ELog.i(objectData.toString());
                    isObtainedLocation = true;
                    try {
                        JSONObject jsonData = (JSONObject) objectData;
                        JSONObject jsonCondition = jsonData.optJSONObject("location");
                        // A missing or empty "location" or "todaysline" object yields a null
                        // condition. A parse failure is only logged.
                        conditionLocal = jsonCondition == null || jsonCondition.length() == 0 ? null : new LocalCondition(jsonCondition);
                        jsonCondition = jsonData.optJSONObject("todaysline");
                        conditionJourney = jsonCondition == null || jsonCondition.length() == 0 ? null : new LocalCondition(jsonCondition);
                        handler.sendEmptyMessage(HANDLER_OBTAIN_LOCAL_INFO);
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onError(int code, String msg, Exception e) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                    // An error still counts as obtained and posts the message. When no conditions
                    // exist, the screen then settles on the unsupported-location view.
                    isObtainedLocation = true;
                    handler.sendEmptyMessage(HANDLER_OBTAIN_LOCAL_INFO);
                }
            });
        }
    }

    private ArrayList<IndexItem> parseListDataSource(JSONArray array) throws JSONException {
        // A null array gives an empty list. Any element that is not a JSON object throws, and
        // callers catch that and post message 0.
        int cnt = (array == null ? 0 : array.length());
        ArrayList<IndexItem> dataSource = new ArrayList<IndexItem>(cnt);
        for (int i = 0; i < cnt; i++) {
            dataSource.add(new IndexItem(array.getJSONObject(i)));
        }
        return dataSource;
    }

    /**
     * Finds the app's nested R.drawable class by reflection and hands it to the function panel.
     * Package "a.b" gives "a.b.R", and its classes are searched for "a.b.R.drawable". Returns null
     * on any failure or when no match exists.
     */
    Class<?> getDrawableClass() {
        Class<?> result = null;
        try {
            String drawableResId = host.getPackageName() + ".R";
            Class<?> drawableClass = Class.forName(drawableResId);
            Class<?>[] classes = drawableClass.getClasses();
            String drawableName = drawableResId + ".drawable";
            for (Class<?> i : classes) {
                if (drawableName.equals(i.getCanonicalName())) {
                    result = i;
                    break;
                }
            }
        } catch (Exception e) {
            ELog.e(e);
            e.printStackTrace();
        }
        return result;
    }
}
