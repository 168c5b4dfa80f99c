/*
 * Shows nearby points of interest in either a list fragment or a map fragment, and both modes
 * share one set of three filters (distance, type, order) plus paging state kept in this activity.
 * The filter options come from a one-day database cache or a network request. They fill three
 * lists, each headed by a "-2" no-filter item, and the user picks from them in a single-choice
 * selector screen whose result updates the label and the shown fragment. No fragment is shown
 * until a location exists; until then location is started and a broadcast receiver shows the
 * current mode once a fix arrives. For the map, the location, filters and page are encoded as
 * query parameters of a URL.
 */
package com.ixrivel.travel.nearby;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.filter.SingleChoose;
import com.ixrivel.filter.SingleSelectorActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.Poi;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.search.SearchActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.http.HttpHelper;
import elmevan.location.HSZLocation;
import elmevan.system.BaseActivity;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.TitleBar;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NearPoiActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000; initFilter refetches filter data
     * once the cached copy is older than this.
     */
    private final long CACHE_TIME = 24 * 60 * 60 * 1000;
    /**
     * Bundle keys for the three option lists; onSaveInstanceState and restoreState must use the
     * same keys.
     */
    private final String KEY_DIS_DATA = "dis_data";
    private final String KEY_TYPE_DATA = "type_data";
    private final String KEY_ORDER_DATA = "order_data";

    /**
     * Request codes for SingleSelectorActivity. onActivityResult compares against the literals 1,
     * 2 and 3, so these values must stay as they are.
     */
    private final int REQUEST_CODE_NEAR = 1;
    private final int REQUEST_CODE_TYPE = 2;
    private final int REQUEST_CODE_ORDER = 3;

    /**
     * Arguments to switchFragment; any value other than FRAGMENT_LIST selects the map.
     */
    private final int FRAGMENT_LIST = 1;
    private final int FRAGMENT_MAP = 2;

    /**
     * True while list mode is shown. It decides which fragment the location receiver and
     * restoreState show.
     */
    private boolean isList = true;

    private TitleBar barTitle;

    private TextView btnSearch;
    private LinearLayout containerFilter;
    private FrameLayout containerFilterNear;
    private FrameLayout containerFilterType;
    private FrameLayout containerFilterOrder;
    private TextView txtNear;
    private TextView txtType;
    private TextView txtOrder;

    private NearListFragment fragList;
    private NearMapFragment fragMap;

    /**
     * Highlight color for a label with a real filter chosen, and the color for a label at its
     * default.
     */
    private int colorClick;
    private int colorDefault;

    /**
     * Selectable options for each filter, filled by json2data or restored from the saved state;
     * index 0 is always the "-2" default item after json2data.
     */
    private ArrayList<DefaultItemData> distanceList = new ArrayList<DefaultItemData>();
    private ArrayList<DefaultItemData> typeList = new ArrayList<DefaultItemData>();
    private ArrayList<DefaultItemData> orderList = new ArrayList<DefaultItemData>();

    /**
     * Selected option ids; "-2" means no filter, which getMapUrl omits (or turns into distance
     * sorting for order).
     */
    private String selectDisId = String.valueOf(-2);
    private String selectTypeId = String.valueOf(-2);
    private String selectOrderId = String.valueOf(-2);

    /**
     * Paging state and rows copied from the list fragment when switching to the map, so they can
     * be saved and given to a new list fragment. nextPage starts at -1, and refushData resets all
     * three.
     */
    private int page = 1;
    private int nextPage = -1;
    private ArrayList<Poi> listData = new ArrayList<Poi>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before the setXState calls because they write to text views found in init.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_nearby);

        this.colorClick = this.getResources().getColor(R.color.background);
        this.colorDefault = this.getResources().getColor(R.color.text_black_lv1);

        // init
        this.init();

        // On a fresh start every label shows its default, filter options are loaded, and the list
        // fragment appears only if a location is already known.
        if (savedInstanceState == null) {
            this.setOrderState(null);
            this.setTypeState(null);
            this.setNearViewState(null);

            // initFilter
            this.initFilter();

            // load data
            if (App.getLocation() == null) {
                // Without a location no fragment can be shown yet, so locationReceiver shows the
                // list once a fix is broadcast.
                App.startLocation();
                registerLoactionRecevier();
            } else {
                this.switchFragment(FRAGMENT_LIST);
            }
        } else {
            // restoreState also shows the fragment for the saved mode; switchFragment does nothing
            // there if location is still missing.
            this.restoreState(savedInstanceState);
            // Filter options are reloaded if any of the three lists was empty when state was
            // saved, for example because the request had not finished.
            if (distanceList.isEmpty() || typeList.isEmpty() || orderList.isEmpty())
                this.initFilter();
            if (App.getLocation() == null) {
                App.startLocation();
                registerLoactionRecevier();
            }
        }
    }

    /**
     * Refills the option lists, selected ids, paging state and rows from the bundle written by
     * onSaveInstanceState, then restores the labels and the mode. A list that was saved empty
     * keeps its current contents.
     */
    private void restoreState(Bundle savedInstanceState) {
        ArrayList<DefaultItemData> temp;
        // distance
        temp = savedInstanceState.getParcelableArrayList(KEY_DIS_DATA);
        if (temp != null && temp.size() > 0) {
            distanceList.clear();
            distanceList.addAll(temp);
        }

        // poiType
        temp = savedInstanceState.getParcelableArrayList(KEY_TYPE_DATA);
        if (temp != null && temp.size() > 0) {
            typeList.clear();
            typeList.addAll(temp);
        }

        // orderList
        ArrayList<DefaultItemData> strTemp = savedInstanceState.getParcelableArrayList(KEY_ORDER_DATA);
        if (strTemp != null && strTemp.size() > 0) {
            orderList.clear();
            orderList.addAll(strTemp);
        }

        // These keys must match those written in onSaveInstanceState.
        this.isList = savedInstanceState.getBoolean("param5");
        this.selectDisId = savedInstanceState.getString("param1");
        this.selectTypeId = savedInstanceState.getString("param2");
        this.selectOrderId = savedInstanceState.getString("param3");
        this.page = savedInstanceState.getInt("index");
        this.nextPage = savedInstanceState.getInt("param4");

        // list poi data
        ArrayList<Poi> listTemp = savedInstanceState.getParcelableArrayList("list");
        if (listTemp != null && listTemp.size() > 0) {
            listData.clear();
            listData.addAll(listTemp);
        }

        // filter
        for (int i = 0; i < distanceList.size(); i++) {
            if (distanceList.get(i).getDataId().equals(this.selectDisId)) {
                this.setNearViewState(distanceList.get(i));
            }
        }
        for (int i = 0; i < typeList.size(); i++) {
            if (typeList.get(i).getDataId().equals(this.selectTypeId)) {
                this.setTypeState(typeList.get(i));
            }
        }
        for (int i = 0; i < orderList.size(); i++) {
            if (orderList.get(i).getDataId().equals(this.selectOrderId)) {
                this.setOrderState(orderList.get(i));
            }
        }

        // The title bar's right icon shows the mode the user can switch to, and the filter bar is
        // semi-transparent over the map.
        if (this.isList) {
            barTitle.getRightImageView().setImageResource(R.drawable.icon_travel_nearby_map_grey);
            containerFilter.setBackgroundResource(R.color.white);
            this.switchFragment(FRAGMENT_LIST);
        } else {
            barTitle.getRightImageView().setImageResource(R.drawable.icon_travel_nearby_list_grey);
            containerFilter.setBackgroundResource(R.color.transparent_white_75p);
            this.switchFragment(FRAGMENT_MAP);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves everything restoreState reads, including the paging rows copied from the list
        // fragment; rows still held only by a live list fragment are not read here.
        outState.putParcelableArrayList(KEY_DIS_DATA, this.distanceList);
        outState.putParcelableArrayList(KEY_TYPE_DATA, this.typeList);
        outState.putParcelableArrayList(KEY_ORDER_DATA, this.orderList);

        outState.putString("param1", this.selectDisId);
        outState.putString("param2", this.selectTypeId);
        outState.putString("param3", this.selectOrderId);
        outState.putInt("index", this.page);
        outState.putInt("param4", this.nextPage);

        outState.putParcelableArrayList("list", this.listData);

        outState.putBoolean("param5", this.isList);
        super.onSaveInstanceState(outState);
    }

    /**
     * Uses the cached "filter" JSON when it is younger than CACHE_TIME, otherwise requests it. For
     * example, a cache written 25 hours ago is 90,000,000 ms old, more than 86,400,000, so it is
     * refetched. A missing cache gives timestamp 0 and also triggers the request.
     */
    private void initFilter() {
        Cache cache = Cache.findById(Cache.getCacheId("filter", null), App.DB);
        long timestamp = cache == null ? 0 : cache.getTimestamp();
        if (timestamp == 0 || (System.currentTimeMillis() - timestamp) > CACHE_TIME) {
            this.obtainFilterData();
        } else {
            try {
                // A parse error is only printed, and the lists keep whatever they held before.
                JSONObject obj = NBSJSONObjectInstrumentation.init(cache.getContent());
                json2data(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the views and wires this activity as their click listener. The title bar's middle view
     * is restyled to act as a search field.
     */
    private void init() {
        this.initLoading(); // initLoading

        // title bar
        this.barTitle = (TitleBar) this.findViewById(R.id.title_bar);
        // The ids are set so the title view can be laid out with RIGHT_OF and LEFT_OF between the
        // two icons.
        this.barTitle.getLeftImageView().setId(R.id.left_tag);
        this.barTitle.getLeftImageView().setOnClickListener(this);
        this.barTitle.getRightImageView().setId(R.id.right_tag);
        this.barTitle.getRightImageView().setOnClickListener(this);

        // getTitleView
        this.btnSearch = this.barTitle.getTitleView();
        // The same padding value is used for margins and left text padding.
        int padding = this.getResources().getDimensionPixelSize(R.dimen.padding_default);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.btnSearch.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.addRule(RelativeLayout.RIGHT_OF, R.id.left_tag);
        params.addRule(RelativeLayout.LEFT_OF, R.id.right_tag);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(padding, padding, padding, padding);

        this.btnSearch.setBackgroundResource(R.drawable.round_rect_micro_radius_white_bg_with);
        this.btnSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.text_pretty));
        this.btnSearch.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        this.btnSearch.setPadding(padding, 0, 0, 0);
        this.btnSearch.setOnClickListener(this);
        this.btnSearch.setLayoutParams(params);

        // containerFilter
        this.containerFilter = (LinearLayout) this.findViewById(R.id.filter_container);

        // containerFilterNear
        this.containerFilterNear = (FrameLayout) this.findViewById(R.id.container_near);
        this.containerFilterNear.setOnClickListener(this);
        // containerFilterType
        this.containerFilterType = (FrameLayout) this.findViewById(R.id.container_type);
        this.containerFilterType.setOnClickListener(this);
        // containerFilterOrder
        this.containerFilterOrder = (FrameLayout) this.findViewById(R.id.container_order);
        this.containerFilterOrder.setOnClickListener(this);

        // txtNear
        this.txtNear = (TextView) this.findViewById(R.id.filter_near);
        // txtType
        this.txtType = (TextView) this.findViewById(R.id.filter_type);
        // txtOrder
        this.txtOrder = (TextView) this.findViewById(R.id.filter_order);
    }

    /**
     * Dispatches by view identity: the left icon cancels and finishes, the right icon toggles
     * list/map, the title view opens search, and each filter container opens the selector for its
     * options.
     */
    @Override
    public void onClick(View view) {
        // The click is passed to the event tracer before it is handled.
        NBSEventTrace.onClickEvent(view);
        if (view == this.barTitle.getLeftImageView()) {
            this.setResult(RESULT_CANCELED);
            this.finish();
        } else if (view == this.barTitle.getRightImageView()) {
            if (App.getLocation() == null) // 没有定位信息，暂时不能切换模式
                ;
            else
                this.switchCurrentView();
        } else if (view == this.btnSearch) {
            SearchActivity.start(this);

            // The search tap is reported as a statistics task submitted in the background.
            StatisticsBuilder builder = StatisticsBuilder.getIntstance().nearSearch(this.getApplicationContext());
            StatisticsBackstageExecutor.submitBackstageTask(builder);
        } else if (view == this.containerFilterNear) {
            // Nothing opens while the options are not loaded; this also covers a failed filter
            // request.
            if (distanceList == null || distanceList.size() <= 0)
                ;
            else {
                // The selector receives the full options list with the current id marked, and its
                // choice comes back in onActivityResult under REQUEST_CODE_NEAR.
                SingleChoose tmpData = new SingleChoose();
                tmpData.setListData(distanceList);
                tmpData.setSelected(this.selectDisId);
                SingleSelectorActivity.start(this, this.getResources().getString(R.string.filter), tmpData, REQUEST_CODE_NEAR);
            }
        } else if (view == this.containerFilterType) {
            if (typeList == null || typeList.size() <= 0)
                ;
            else {
                SingleChoose tmpData = new SingleChoose();
                tmpData.setListData(typeList);
                tmpData.setSelected(this.selectTypeId);
                SingleSelectorActivity.start(this, this.getResources().getString(R.string.filter), tmpData, REQUEST_CODE_TYPE);
            }
        } else if (view == this.containerFilterOrder) {
            if (orderList == null || orderList.size() <= 0)
                ;
            else {
                SingleChoose tmpData = new SingleChoose();
                tmpData.setListData(orderList);
                tmpData.setSelected(this.selectOrderId);
                SingleSelectorActivity.start(this, this.getResources().getString(R.string.filter), tmpData, REQUEST_CODE_ORDER);
            }
        }
    }

    /**
     * Handles the selector results. The stored id changes and the shown data is refreshed only
     * when the returned item is non-null, because each setXState returns false for null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) // near
            {
                // The selector returns the chosen option as the "result" parcelable extra.
                DefaultItemData item = (DefaultItemData) data.getParcelableExtra("result");
                if (this.setNearViewState(item)) {
                    this.selectDisId = item.getDataId();
                    this.refushData();
                }
            } else if (requestCode == 2) // type
            {
                DefaultItemData item = (DefaultItemData) data.getParcelableExtra("result");
                if (this.setTypeState(item)) {
                    this.selectTypeId = item.getDataId();
                    this.refushData();
                }
            } else if (requestCode == 3) // order
            {
                DefaultItemData item = (DefaultItemData) data.getParcelableExtra("result");
                if (this.setOrderState(item)) {
                    this.selectOrderId = item.getDataId();
                    this.refushData();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /* Location */
    private boolean isRegisterLocationReceiver;

    /**
     * Only an update broadcast that carries a non-null location shows the current mode. Other
     * action types are ignored.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered for the application's notification action, and the actual
            // event kind travels in the "action_type" extra.
            String actionType = intent.getStringExtra("action_type");
            if ("elmevan.location.UPDATE".equals(actionType)) {
                HSZLocation loc = (HSZLocation) intent.getParcelableExtra("data");
                /* 定位完成 */
                if (loc != null) {
                    // The receiver stays registered until onDestroy, so each later update with a
                    // location repeats this replace using the same fragment instances.
                    switchFragment(isList ? FRAGMENT_LIST : FRAGMENT_MAP);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistering only when registered avoids an exception from unregistering an unknown
        // receiver.
        if (this.isRegisterLocationReceiver)
            unregisterLoactionRecevier();
        super.onDestroy();
    }

    /**
     * A list fragment takes the three filter ids directly. A map fragment gets a map URL rebuilt
     * from the current location and the saved page. The hidden fragment is dropped.
     */
    private void refushData() {
        // When no fragment is shown yet (location missing), neither branch runs. The new ids are
        // already stored, so the next switchFragment uses them.
        BaseFragment current = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
        if (current != null && current instanceof NearListFragment) {
            NearListFragment tempFrag = (NearListFragment) current;
            tempFrag.setFilterData(selectDisId, selectTypeId, selectOrderId);
            // Dropping the map fragment makes the next switch to map build a new one whose URL
            // carries the new filters.
            this.fragMap = null;
        } else if (current instanceof NearMapFragment && App.getLocation() != null) {
            NearMapFragment tempFrag = (NearMapFragment) current;
            // The URL is built with the current page before page is reset below.
            tempFrag.setFilterData(getMapUrl(App.getLocation().getLatitude(), App.getLocation().getLongitude(), this.selectDisId, this.selectTypeId, this.selectOrderId, this.page));
            // Dropping the list fragment and clearing the paging state makes the next list
            // fragment start at page 1 with no rows.
            this.fragList = null;
            this.page = 1;
            this.nextPage = -1;
            this.listData.clear();
        }
    }

    /**
     * @param item
     * @return true if item is not null
     */
    private boolean setOrderState(DefaultItemData item) {
        // An id of "-2" or a null item shows the default label text and arrow. Any other id shows
        // the option's text in the highlight color with the clicked arrow.
        boolean isSelected = false;
        if (item != null) {
            isSelected = true;
            if (item.getDataId().equals(String.valueOf(-2))) {
                this.txtOrder.setTextColor(this.colorDefault);
                this.txtOrder.setText(this.getResources().getString(R.string.order_default));
                this.txtOrder.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arraw_travel_nearby_default, 0);
            } else {
                this.txtOrder.setText(item.getText());
                this.txtOrder.setTextColor(colorClick);
                this.txtOrder.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arraw_travel_nearby_click, 0);
            }
        } else {
            this.txtOrder.setTextColor(this.colorDefault);
            this.txtOrder.setText(this.getResources().getString(R.string.order_default));
            this.txtOrder.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arraw_travel_nearby_default, 0);
        }
        return isSelected;
    }

    /**
     * @param item
     * @return true if item is not null
     */
    private boolean setTypeState(DefaultItemData item) {
        // Same rules as setOrderState, with the "all" string as the default label.
        boolean isSelected = false;
        if (item != null) {
            isSelected = true;
            if (item.getDataId().equals(String.valueOf(-2))) {
                this.txtType.setTextColor(this.colorDefault);
                this.txtType.setText(this.getResources().getString(R.string.all));
                this.txtType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arraw_travel_nearby_default, 0);
            } else {
                this.txtType.setTextColor(this.colorClick);
                this.txtType.setText(item.getText());
                this.txtType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arraw_travel_nearby_click, 0);
            }
        } else {
            this.txtType.setTextColor(this.colorDefault);
            this.txtType.setText(this.getResources().getString(R.string.all));
            this.txtType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arraw_travel_nearby_default, 0);
        }
        return isSelected;
    }

    /**
     * @param item
     * @return true if item is not null
     */
    private boolean setNearViewState(DefaultItemData item) {
        // Same rules as setOrderState, with the "nearby" string as the default label.
        boolean isSelected = false;
        if (item != null) {
            isSelected = true;
            if (item.getDataId().equals(String.valueOf(-2))) {
                this.txtNear.setTextColor(this.colorDefault);
                this.txtNear.setText(this.getResources().getString(R.string.nearby));
                this.txtNear.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arraw_travel_nearby_default, 0);
            } else {
                this.txtNear.setTextColor(this.colorClick);
                this.txtNear.setText(item.getText());
                this.txtNear.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arraw_travel_nearby_click, 0);
            }
        } else {
            this.txtNear.setTextColor(this.colorDefault);
            this.txtNear.setText(this.getResources().getString(R.string.nearby));
            this.txtNear.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arraw_travel_nearby_default, 0);
        }
        return isSelected;
    }

    /**
     * Toggles isList, swaps the right icon and filter background, shows the other fragment, and
     * reports the new mode as a statistics task.
     */
    private void switchCurrentView() {
        if (this.isList) {
            this.isList = false;
            this.barTitle.getRightImageView().setImageResource(R.drawable.icon_travel_nearby_list_grey);
            this.containerFilter.setBackgroundResource(R.color.transparent_white_75p);
            // Before the list fragment is replaced, its page, next page and rows are copied so
            // they survive in the saved state and in a new list fragment.
            BaseFragment current = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
            if (current != null && current instanceof NearListFragment) {
                NearListFragment tempFrag = (NearListFragment) current;
                this.page = tempFrag.getCurrentPage();
                this.nextPage = tempFrag.getNextPage();
                ArrayList<Poi> temp = tempFrag.getListData();
                // An empty row list leaves listData as it was.
                if (temp != null && temp.size() > 0) {
                    listData.clear();
                    listData.addAll(temp);
                }
            }
            this.switchFragment(FRAGMENT_MAP);

            StatisticsBuilder builder = StatisticsBuilder.getIntstance().nearMode(this.getApplicationContext(), "map");
            StatisticsBackstageExecutor.submitBackstageTask(builder);
        } else {
            this.isList = true;
            this.barTitle.getRightImageView().setImageResource(R.drawable.icon_travel_nearby_map_grey);
            this.containerFilter.setBackgroundResource(R.color.white);
            // Going back to the list copies nothing; the kept fragList instance, if any, is shown
            // again.
            this.switchFragment(FRAGMENT_LIST);

            StatisticsBuilder builder = StatisticsBuilder.getIntstance().nearMode(this.getApplicationContext(), "list");
            StatisticsBackstageExecutor.submitBackstageTask(builder);
        }
    }

    /**
     * Replaces the container with the list or map fragment. Nothing happens without a location,
     * and locationReceiver calls this again once one arrives.
     */
    public void switchFragment(int type) {
        if (App.getLocation() == null) // 判断定位信息，如果没有，等待
            ;
        else {
            FragmentTransaction fragTransaction = this.getFragmentManager().beginTransaction();
            if (type == FRAGMENT_LIST) // list
            {
                Bundle bundle = new Bundle();
                // The list fragment gets the paging state, filters, rows and coordinates;
                // "location" holds the latitude and "param5" the longitude.
                bundle.putInt("index", this.page);
                bundle.putString("param1", this.selectDisId);
                bundle.putString("param2", this.selectTypeId);
                bundle.putString("param3", this.selectOrderId);
                bundle.putInt("param4", this.nextPage);
                bundle.putParcelableArrayList("list", this.listData);
                bundle.putDouble("location", App.getLocation().getLatitude()); // lat
                bundle.putDouble("param5", App.getLocation().getLongitude()); // lng
                // Arguments are attached only when the fragment is first created. Later switches
                // reuse the same instance until a filter change drops it.
                if (this.fragList == null) {
                    this.fragList = new NearListFragment();
                    this.fragList.setArguments(bundle);
                }

                // commitAllowingStateLoss lets this run from the receiver or from onCreate restore
                // without throwing if the state was already saved.
                fragTransaction.replace(R.id.container, fragList).commitAllowingStateLoss();
            } else {
                Bundle bundle = new Bundle();
                // The map fragment gets only a URL, built from the current location, filters and
                // page when the fragment is first created.
                String url = getMapUrl(App.getLocation().getLatitude(), App.getLocation().getLongitude(), this.selectDisId, this.selectTypeId, this.selectOrderId, this.page);
                bundle.putString("url", url);
                if (this.fragMap == null) {
                    this.fragMap = new NearMapFragment();
                    this.fragMap.setArguments(bundle);
                }
                fragTransaction.replace(R.id.container, this.fragMap).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Builds the map page URL as a query string. Order "-2" or empty becomes sort=distance, while
     * a "-2" or empty type or distance is left out. For example, near "-2", type "5", order "-2",
     * page 1 gives lat, lng, sort=distance, poitype=5 and page=1.
     */
    private String getMapUrl(double lat, double lng, String near, String type, String order, int page) {
        String url = "http://m.nearby-guide.example/index/nearByPoiMap/?";
        LinkedList<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("lat", String.valueOf(lat)));
        params.add(new BasicNameValuePair("lng", String.valueOf(lng)));
        if (TextUtils.isEmpty(order) || order.equals(String.valueOf(-2)))
            // 默认值
            params.add(new BasicNameValuePair("sort", "distance"));
        else
            params.add(new BasicNameValuePair("sort", order));
        if (!TextUtils.isEmpty(type) && !type.equals(String.valueOf(-2)))
            params.add(new BasicNameValuePair("poitype", String.valueOf(type)));
        if (!TextUtils.isEmpty(near) && !near.equals(String.valueOf(-2)))
            params.add(new BasicNameValuePair("dist", String.valueOf(near)));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        StringBuilder buf = new StringBuilder();
        // HttpHelper.addParma appends each name and value to buf in list order.
        for (NameValuePair pair : params)
            HttpHelper.addParma(buf, pair.getName(), pair.getValue());
        return new StringBuilder(url).append(buf.toString()).toString();
    }

    /**
     * Rebuilds the three option lists from the "dist", "poiType" and "sort" arrays, and inserts a
     * "-2" default item at index 0 of each. For example, three distance entries become four items
     * with the "unlimited" item first. A missing array makes getJSONArray throw, leaving the later
     * lists untouched.
     */
    private void json2data(JSONObject obj) throws Exception {
        String unlimit = this.getResources().getString(R.string.unlimited);
        String all = this.getResources().getString(R.string.all);

        JSONArray array = obj.getJSONArray("dist");
        this.distanceList.clear();
        for (int i = 0; i < array.length(); i++) {
            DefaultItemData item = new DefaultItemData(array.getJSONObject(i));
            this.distanceList.add(item);
        }
        // default dis
        DefaultItemData defaultItem = new DefaultItemData();
        defaultItem.setId(String.valueOf(-2));
        defaultItem.setText(unlimit);
        this.distanceList.add(0, defaultItem);

        array = obj.getJSONArray("poiType");
        typeList.clear();
        for (int i = 0; i < array.length(); i++) {
            DefaultItemData item = new DefaultItemData(array.getJSONObject(i));
            typeList.add(item);
        }
        // default type
        DefaultItemData defaultTypeItem = new DefaultItemData();
        defaultTypeItem.setId(String.valueOf(-2));
        defaultTypeItem.setText(all);
        typeList.add(0, defaultTypeItem);

        array = obj.getJSONArray("sort");
        orderList.clear();
        for (int i = 0; i < array.length(); i++) {
            DefaultItemData item = new DefaultItemData(array.getJSONObject(i));
            orderList.add(item);
        }
        // default order
        DefaultItemData defaultOrderItem = new DefaultItemData();
        defaultOrderItem.setId(String.valueOf(-2));
        defaultOrderItem.setText(unlimit);
        orderList.add(0, defaultOrderItem);
    }

    /**
     * Requests the filter JSON asynchronously and keeps the request in req. If App.http is an
     * OkHttpClient, the call is created through the instrumentation wrapper.
     */
    private void obtainFilterData() {
        this.req = HTTP.obtainNearFilterData();
        Call call = App.http instanceof OkHttpClient ?
                NBSOkHttp2Instrumentation.newCall(App.http, req.request) :
                App.http.newCall(req.request);
        call.enqueue(new JsonHttpResponse() {
            @Override
            protected void onComplete(Object data) {
                try {
                    ELog.i(data.toString());
                    // cache
                    Cache.insert(new Cache(Cache.getCacheId("filter", null), data.toString(), System.currentTimeMillis()), App.DB);
                    // data
                    JSONObject obj = (JSONObject) data;
                    json2data(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onError(int code, String msg, Exception e) {
                ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                // For any other error code, the message goes to handler as what 0; code -99998
                // sends nothing.
                if (code != -99998) // 取消状态，什么都不做
                    handler.sendMessage(handler.obtainMessage(0, msg));
                req = null;
            }
        });
    }

    /**
     * Listens on the application's local broadcast channel, and the flag lets onDestroy know to
     * unregister.
     */
    private void registerLoactionRecevier() {
        this.isRegisterLocationReceiver = true;
        App.broadcast.registerReceiver(this.locationReceiver, new IntentFilter("elmevan.system.BaseApplication.Notifcation"));
    }

    private void unregisterLoactionRecevier() {
        this.isRegisterLocationReceiver = false;
        App.broadcast.unregisterReceiver(locationReceiver);
    }
}
