/*
 * Shows a city's points of interest as tabs: a strip of shown tabs, a "more" panel that drops down
 * from the top with the remaining tabs, and a paged list of the current tab's items below. On a
 * fresh start it reads offline JSON files when the city's poi/poiType.json passes isSupport;
 * otherwise it asks the server for every tab's first page at once and splits the reply into shown
 * tabs and other tabs. List changes are posted to the handler and applied in handleMessage: what 0
 * reports an error, 2 applies the first full load, 1 merges one page into a tab's cached items
 * (and into the list if it is the current tab), and 3 refreshes the more panel. The tab lists and
 * the current tab go into the saved instance state, so a recreated screen rebuilds from them
 * without a network request. Picking a tab in the more panel puts it in slot 0 of the strip.
 */
package com.ixrivel.travel.poi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.travel.App;
import com.ixrivel.travel.FloatViewController;
import com.ixrivel.travel.FloatViewHostController;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.Poi;
import com.ixrivel.travel.data.Poi.PoiListDataWrapper;
import com.ixrivel.travel.data.PoiTab;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.FileTools;
import elmevan.widget.TitleBar;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click, tab-strip, touch and float-view host listener; the touch listener
 * is attached to the popup layer, which covers the list while the more panel is open.
 */
@SuppressLint("ClickableViewAccessibility")
public class InterestActivity extends BaseActivity implements View.OnClickListener,
        PoiTabIndicatorScrollView.OnIndicatorClickListener, FloatViewHostController, View.OnTouchListener {
    /**
     * Passed as the view name with each tab-selection statistics event.
     */
    private final String STATISTIC_VIEW = "city";
    private TitleBar barTitle;
    /**
     * Comes from the intent or the saved state; it is sent with every list request and forms the
     * last segment of the offline base path.
     */
    private int cityId;
    private PoiTabIndicatorScrollView indicator;
    private HSZSimpleListView<Poi> list;
    protected HSZFooterView viewFooter;
    /**
     * Same value as the literal 2 that json2data posts and handleMessage reads for the first full
     * load.
     */
    private final int HANDLER_INITIALIZED = 2;
    private final int HANDLER_UPDATE_MORE_POIS = 3;

    /**
     * Passed to obtainData as the type; json2data treats any type of -2 or below as a full load
     * carrying the "poiType" and "interest" arrays.
     */
    private final int GET_ALL_DATA_FLAG = -2;
    private AdapterImpl adapter = new AdapterImpl();
    /**
     * Scratch holder for the most recently built page; several methods overwrite it before posting
     * it to the handler.
     */
    private PoiListDataWrapper wrapper;

    /**
     * Integer.MIN_VALUE means no tab was requested, and the first shown tab is selected.
     */
    private int selectedTypeId; // 传进来的值

    // 打开的时，选中选项卡

    private PoiTab currentTab; // 当前展示的选项卡

    /**
     * Tabs shown in the strip; a tab's index here is its strip position, so updateIndicator must
     * run after any change to this list.
     */
    private final ArrayList<PoiTab> tabs = new ArrayList<PoiTab>();
    private View containerMore;
    private ImageView imgMore;
    private View buttomLine;
    private MorePoisView viewMorePois;
    /**
     * Tabs not shown in the strip, listed in the more panel; the panel's click position indexes
     * this list.
     */
    private final ArrayList<PoiTab> otherTabs = new ArrayList<PoiTab>();
    /**
     * Visible only while a float view is open; a touch-down on it closes the panel.
     */
    private FrameLayout popupLayer;
    private RelativeLayout rootContainer;
    /**
     * Non-null from showFloatView until the hide animation ends; isFloatViewShowing depends on it.
     */
    private FloatViewController floatViewController;
    private Animation animTopIn;
    private Animation animTopOut;
    /**
     * Runs when a tab is picked in the more panel. With four shown tabs the pick is prepended,
     * making five; with five, slot 0 is replaced. Any other count changes nothing but the
     * statistics.
     */
    private final ItemClickResponse<PoiTab> response = new ItemClickResponse<PoiTab>() {
        @Override
        protected void onEvent(int position, PoiTab result) {
            hideFloatView();
            // Looked up by position in otherTabs; the result argument is not used.
            PoiTab tab = otherTabs.get(position);

            if (tab != null) {
                // Example: shown [A,B,C,D], pick E, giving [E,A,B,C,D] with slot 0 selected, then
                // page 1 of E is read offline or requested.
                if (tabs.size() == 4) {
                    tabs.add(0, tab);
                    currentTab = tab;
                    updateIndicator(0);
                    if (isOfflineMode) {
                        PoiListDataWrapper wrapper = obtainOneOfflineListData(
                                getOfflinePathByPage(dirOffline, tab.getTag(), 1).getAbsolutePath(),
                                getBaseOfflinePath(), 1);
                        handler.sendMessage(handler.obtainMessage(1,
                                currentTab.getType(), 0, wrapper));
                    } else {
                        obtainData(tab.getType(), 1, null);
                    }

                } else if (tabs.size() == 5) {
                    // Slot 0 holds the previously picked extra tab; re-picking the same type
                    // leaves the strip and list as they are.
                    if (tabs.get(0).getType() != tab.getType()) {
                        tabs.remove(0);
                        tabs.add(0, tab);
                        currentTab = tab;
                        updateIndicator(0);
                        // Items already cached on the tab are shown again with isClear true, so
                        // the list is replaced without reading a file or the network.
                        if (tab.getPois() != null && tab.getPois().size() > 0) {
                            wrapper = new PoiListDataWrapper(tab
                                    .getPage(), 0, tab.getTotal(), true, tab
                                    .getPois());
                            handler.sendMessage(handler.obtainMessage(1, tab
                                    .getType(), 0, wrapper));
                        } else {
                            if (isOfflineMode) {

                                PoiListDataWrapper wrapper = obtainOneOfflineListData(
                                        getOfflinePathByPage(dirOffline, tab.getTag(), 1)
                                                .getAbsolutePath(), getBaseOfflinePath(),
                                        1);
                                handler.sendMessage(handler.obtainMessage(1,
                                        currentTab.getType(), 0, wrapper));
                            } else {
                                obtainData(tab.getType(), 1, null);
                            }
                        }

                    }
                }
                if (currentTab != null) {
                    submitStatistics(currentTab.getType());
                }
            }
        }
    };
    /**
     * Shared by the in and out animations; on either end the controller stops counting as playing,
     * and after the out animation the panel is torn down.
     */
    private final Animation.AnimationListener animListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            floatViewController.setPlaying(false);
            if (animation == animTopOut) {
                // The view must be removed while the controller is still set; clearing it
                // afterwards makes isFloatViewShowing false and allows the next show.
                rootContainer.removeView(floatViewController.getRoot());
                floatViewController = null;
                popupLayer.setVisibility(View.GONE);
                popupLayer.setOnTouchListener(null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_interest);
        // Animations and views must exist before the restore or load below, since both use the
        // strip, the adapter and the more panel.
        initAnimation();
        init();
        if (savedInstanceState != null) {
            cityId = savedInstanceState.getInt("city_id");

            // 筛选三个赋值
            List<PoiTab> tmp = savedInstanceState.<PoiTab> getParcelableArrayList("data");
            tabs.clear();
            tabs.addAll(tmp);

            tmp = savedInstanceState.<PoiTab> getParcelableArrayList("param1");
            otherTabs.clear();
            otherTabs.addAll(tmp);

            // Posted rather than called, so the more panel is filled when the handler runs.
            handler.sendEmptyMessage(HANDLER_UPDATE_MORE_POIS);

            currentTab = savedInstanceState.getParcelable("param2");

            // Stays -1 when there is no saved current tab or no shown tab has its type, and -1 is
            // passed to setCurrent as it is.
            int position = -1;
            for (int i = 0; i < tabs.size(); i++) {
                if (currentTab != null && tabs.get(i).getType() == currentTab.getType()) {
                    PoiTab tab = tabs.get(i);
                    position = i;
                    wrapper = new PoiListDataWrapper(tab.getPage(), 0, tab
                            .getTotal(), true, tab.getPois());
                    // The saved items are replayed with isClear true, so the list matches the tab
                    // without a request.
                    handler.sendMessage(handler.obtainMessage(1, tab.getType(),
                            0, wrapper));
                }
            }

            updateIndicator(position);
        } else {
            Intent intent = getIntent();
            cityId = intent.getIntExtra("city_id", 0);
            // A missing extra gives Integer.MIN_VALUE, meaning no preselected tab.
            selectedTypeId = intent.getIntExtra("type", Integer.MIN_VALUE);

            // Sets isOfflineMode and dirOffline, which decide every later load path in this class.
            File fileOfflineData = initOfflineModule();
            if (isOfflineMode) {
                initOffLine(fileOfflineData);
            } else {

                // Requests page 1 of all tabs; the reply goes through json2data's full-load
                // branch.
                obtainData(GET_ALL_DATA_FLAG, 1, null);
            }
        }
    }

    /**
     * The keys must match those onCreate reads back: "data" for shown tabs, "param1" for other
     * tabs, "param2" for the current tab.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("city_id", cityId);
        outState.putParcelableArrayList("data", tabs);
        outState.putParcelableArrayList("param1", otherTabs);
        outState.putParcelable("param2", currentTab);
        super.onSaveInstanceState(outState);
    }

    /**
     * Rebuilds the strip from tabs in order and then marks the given position as current.
     */
    private void updateIndicator(int position) {
        indicator.removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            indicator.addChild(tabs.get(i));
        }

        indicator.setCurrent(position);

    }

    /**
     * Looks up and wires the views; the adapter feeds both the list and its footer, so both see
     * its loading state.
     */
    private void init() {
        initLoading();
        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);

        indicator = (PoiTabIndicatorScrollView) findViewById(R.id.indicator);
        indicator.listener = this;

        containerMore = findViewById(R.id.more_container);
        containerMore.setOnClickListener(this);
        imgMore = (ImageView) findViewById(R.id.more);
        buttomLine = findViewById(R.id.buttom_line);

        rootContainer = (RelativeLayout) findViewById(R.id.message_container);
        popupLayer = (FrameLayout) findViewById(R.id.layer);
        // Set here and again in showFloatView, because the end of the hide animation clears it.
        popupLayer.setOnTouchListener(this);

        viewFooter = new HSZFooterView(this);
        ImageView emptyView = HSZAbstractListViewAdapter
                .createImageDefaultEmptyView(this, R.drawable.result_default);
        viewFooter.setEmptyView(emptyView);
        viewFooter.setAdapter(adapter);

        list = (HSZSimpleListView<Poi>) findViewById(R.id.list);
        // A transparent divider whose height only adds space between items.
        list.setDivider(new ColorDrawable(0));
        list.setDividerHeight(getResources().getDimensionPixelSize(
                R.dimen.padding_large));
        list.setFooterDividersEnabled(false);
        list.addFooterView(viewFooter);
        list.setAdapter(adapter);

        viewMorePois = new MorePoisView(this);
        viewMorePois.setHost(this);
        viewMorePois.setItemClickResponse(response);
    }

    /**
     * Runs on the handler; each branch dismisses the loading spinner except the more-panel
     * refresh, and every message is reported as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {

        // Error: the footer goes back to idle and msg.obj's text is shown as a toast.
        if (msg.what == 0) {
            dismissLoading();
            adapter.loaded();
            viewFooter.setState(0);
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if (msg.what == 2) {// 初次加载完后更新
            dismissLoading();
            @SuppressWarnings("unchecked")
            List<Poi> tmp = (List<Poi>) msg.obj;
            int page = msg.arg1;
            int selectedPosition = msg.arg2;
            updateIndicator(selectedPosition);
            currentTab = tabs.get(selectedPosition);
            if (tmp != null && tmp.size() == 0) {
                obtainData(currentTab.getType(), 1, null);
            } else {
                synchronized (adapter) {
                    adapter.clear();
                    adapter.page = page;
                    // A tab stores the server's nextPage in its total, so that value becomes the
                    // adapter's next page.
                    adapter.nextPage = tabs.get(selectedPosition).getTotal();
                    adapter.addAll(tmp);
                    adapter.notifyDataSetChanged();
                    adapter.loaded();
                    viewFooter.setState(0);
                }
            }
        } else if (msg.what == 1) {
            dismissLoading();
            // A null page, as returned when an offline file fails to read, only dismisses the
            // loading spinner.
            PoiListDataWrapper tempData = (PoiListDataWrapper) msg.obj;
            if (tempData != null) {
                List<Poi> pois = tempData.data;
                int type = msg.arg1;
                int page = tempData.page;
                int nextPage = tempData.nextPage;
                // isClear replaces the items; otherwise page 1 replaces and any later page
                // appends. Example: page 2 with isClear false adds its items after page 1's.
                boolean isClear = tempData.isClear;
                // 更改分类
                if (currentTab != null && currentTab.getType() == type) {

                    // Finds the first tab with the page's type and updates its cache the same way,
                    // so switching away and back shows the same items.
                    int i = 0;
                    while (i < tabs.size()) {
                        PoiTab data = tabs.get(i);
                        if (data.getType() != type) {
                            i++;
                            continue;
                        } else {
                            if (isClear) {
                                data.getPois().clear();

                            } else {
                                if (page == 1) {
                                    data.getPois().clear();
                                }
                            }
                            data.getPois().addAll(pois);
                            data.setPage(page);
                            data.setTotal(nextPage);
                            break;
                        }

                    }
                    // The adapter is mutated under its own lock, matching the other places that
                    // refill it.
                    synchronized (adapter) {
                        if (isClear) {
                            adapter.clear();

                        } else {
                            if (page == 1) {
                                adapter.clear();
                            }
                        }
                        adapter.addAll(pois);
                        adapter.page = page;
                        adapter.nextPage = nextPage;
                        adapter.notifyDataSetChanged();
                        adapter.loaded();
                        viewFooter.setState(0);
                    }
                } else {
                    // A page for a tab that is no longer current only updates that tab's cache;
                    // the visible list is left alone.
                    for (int i = 0; i < tabs.size(); i++) {
                        if (tabs.get(i).getType() == type) {
                            PoiTab data = tabs.get(i);
                            if (isClear) {
                                data.getPois().clear();

                            } else {
                                if (page == 1) {
                                    data.getPois().clear();
                                }
                            }
                            data.getPois().addAll(pois);
                            data.setPage(page);
                            data.setTotal(nextPage);
                        }
                    }
                }

            }

        } else if (msg.what == HANDLER_UPDATE_MORE_POIS) {
            viewMorePois.update(otherTabs, selectedTypeId);
        }

        return true;
    }

    /**
     * The back arrow ends the screen as cancelled; the more button toggles the panel.
     */
    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        if (view == barTitle.getLeftImageView()) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (view == containerMore) {
            if (isFloatViewShowing()) {
                hideFloatView();
            } else {
                showFloatView(viewMorePois);
            }
        }
    }

    /**
     * Switching tabs replays the tab's cached items with isClear true and sends no request; an
     * open panel is closed first.
     */
    @Override
    public void onIndicatorClick(View v, int index) {
        if (isFloatViewShowing()) {
            hideFloatView();
        }
        PoiTab data = tabs.get(index);
        currentTab = data;
        wrapper = new PoiListDataWrapper(data.getPage(), 0, data.getTotal(),
                true, data.getPois());
        handler.sendMessage(handler.obtainMessage(1, data.getType(), 0, wrapper));
        if (currentTab != null) {
            submitStatistics(currentTab.getType());
        }
    }

    /**
     * Parses a server reply. A full load (type -2 or below) rebuilds both tab lists and posts what
     * 2; a single-tab reply is used only if its "type" equals the requested type, and is posted as
     * what 1.
     */
    private void json2data(JSONObject obj, int type, int page) {
        try {
            if (type <= -2) {
                JSONArray array = obj.getJSONArray("poiType");
                ArrayList<PoiTab> labelTabs = new ArrayList<PoiTab>();

                otherTabs.clear();
                for (int i = 0; i < array.length(); i++) {
                    // Network tabs get the -1 flag; offline tabs use PoiTab.FLAG_FROM_OFFLINE.
                    PoiTab tab = new PoiTab(array.getJSONObject(i), -1);
                    // isShow decides which tabs go to the strip; the rest go to the more panel.
                    if (tab.isShow()) {
                        labelTabs.add(tab);
                    } else {
                        otherTabs.add(tab);
                    }
                }
                handler.sendEmptyMessage(HANDLER_UPDATE_MORE_POIS);
                // Each "interest" entry carries one tab's first page, matched by type; an entry
                // whose type matches no shown tab is skipped.
                array = obj.getJSONArray("interest");
                for (int i = 0; i < array.length(); i++) {
                    int childType = array.getJSONObject(i).getInt("type");

                    for (int j = 0; j < labelTabs.size(); j++) {
                        PoiTab temp;
                        JSONArray childArray;
                        ArrayList<Poi> poiLists;

                        if (labelTabs.get(j).getType() == childType) {

                            temp = labelTabs.get(j);
                            childArray = array.getJSONObject(i).getJSONArray(
                                    "list");
                            poiLists = new ArrayList<Poi>();
                            for (int z = 0; z < childArray.length(); z++) {
                                poiLists.add(new Poi(childArray
                                        .getJSONObject(z), null));
                            }
                            temp.getPois().clear();
                            temp.getPois().addAll(poiLists);
                            temp.setPage(page);
                            // optInt gives 0 when "nextPage" is missing; the value is stored as
                            // the tab's total.
                            temp.setTotal(array.getJSONObject(i).optInt(
                                    "nextPage"));
                            break;
                        }
                    }
                }

                tabs.clear();
                tabs.addAll(labelTabs);

                // With no shown tabs no message is posted, so neither the strip nor the list
                // changes.
                if (tabs.isEmpty()) {
                    return;
                }

                // This may prepend the requested tab from otherTabs, which is why tabs is read
                // again after it.
                int selectedId = getSelectedPoiTabPosition();

                handler.sendMessage(handler.obtainMessage(2, page, selectedId,
                        tabs.get(selectedId).getPois()));
            } else {
                // 当前显示的更新
                if (obj.has("type") && obj.has("list")) {
                    int childType = obj.getInt("type");
                    if (childType == type) {
                        List<Poi> pois = new ArrayList<Poi>();
                        int nextPage = obj.getInt("nextPage");
                        JSONArray array = obj.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            pois.add(new Poi(array.getJSONObject(i), null));
                        }
                        wrapper = new PoiListDataWrapper(page, nextPage, 0,
                                false, pois);
                        handler.sendMessage(handler
                                .obtainMessage(1, type, 0, wrapper));
                    }
                }

            }
        } catch (Exception e) {
            // Any parse failure is reported through the what 0 error message.
            e.printStackTrace();
            handler.sendMessage(handler.obtainMessage(0, type, page,
                    getString(R.string.err_obtain_data)));
        }

    }

    /**
     * Maps selectedTypeId to a strip position. Example: shown types [3,5,7]; requesting 5 gives 1;
     * requesting 9, found in otherTabs, gives [9,3,5,7] and 0; no request or no match gives 0.
     * Callers check that tabs is not empty first.
     */
    private int getSelectedPoiTabPosition() {
        int selectedId = -1;
        if (selectedTypeId != Integer.MIN_VALUE) {
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i).getType() == selectedTypeId) {
                    selectedId = i;
                    break;
                }
            }
            if (selectedId == -1) {
                for (int i = 0; i < otherTabs.size(); i++) {
                    PoiTab tab = otherTabs.get(i);
                    if (tab != null && tab.getType() == selectedTypeId) {
                        // The loop does not stop here, so every matching other tab is inserted at
                        // the front.
                        tabs.add(0, tab);
                        selectedId = 0;
                    }
                }

            }
        }
        if (selectedId == -1) {
            selectedId = 0;
        }
        return selectedId;
    }

    /**
     * Sends one list request for a type and page; the reply is parsed by json2data, which posts
     * the result to the handler.
     */
    private void obtainData(final int type, final int page, String offlineDirPath) {
        // Without a network no request is made and the footer is reset.
        if (!App.PHONE.isNetworkAvailable()) {
            adapter.loaded();
            viewFooter.setState(0);
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {

            // Only the first page shows the full-screen spinner; later pages show progress in the
            // footer.
            if (page == 1) {
                showLoading();
            }

            // Kept in req while the request runs; both callbacks clear it.
            req = HTTP.getPoiList(-1, cityId, type, -1, page, InterestItemView
                    .getCoverSize(this));

            OkHttpClient http = App.http;
            Request request = req.request;
            Call call;
            if (!(http instanceof OkHttpClient)) {
                call = http.newCall(request);
            } else {
                call = NBSOkHttp2Instrumentation.newCall(http, request);
            }
            call.enqueue(new JsonHttpResponse() {

                @Override
                protected void onComplete(Object data) {

                    ELog.i(data.toString());
                    try {

                        json2data((JSONObject) data, type, page);

                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(0, type,
                                page, getString(R.string.err_obtain_data)));
                    }
                    req = null;
                }

                @Override
                protected void onError(int code, String msg, Exception e) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:"
                            + (e == null ? null : e.getMessage()));
                    // Error code -99998 posts no error message; any other code posts what 0 with
                    // the server message.
                    if (code != -99998) {
                        handler.sendMessage(handler.obtainMessage(0, type,
                                page, msg));
                    }
                    req = null;
                }
            });
        }
    }

    /**
     * Offline mode needs the city's poi directory and a poiType.json that isSupport accepts; the
     * file is returned even when offline mode is off.
     */
    protected File initOfflineModule() {
        File dir = new File(getBaseOfflinePath() + "/poi");
        File data = new File(dir, "poiType.json");
        if (dir.exists()) {
            isOfflineMode = isSupport(data);
        } else {
            isOfflineMode = false;
        }
        if (isOfflineMode) {
            dirOffline = dir;
        } else {
            dirOffline = null;
        }
        return data;
    }

    /**
     * Example: tag "t" and page 2 give dir/t/list_2.json.
     */
    protected File getOfflinePathByPage(File dir, String tagId, int page) {
        return new File(dir + "/" + tagId, "list_" + page + ".json");
    }

    /**
     * The first four tabs in the offline file go to the strip and the rest to the more panel; six
     * entries give four and two. A failure is logged and reported, and the lists keep whatever was
     * added before it.
     */
    private void obtainOfflineTabData(String offLineTagPath) {
        try {
            String offlineData = FileTools.readString(offLineTagPath);
            JSONObject root = NBSJSONObjectInstrumentation.init(offlineData);
            JSONArray data = JsonHttpResponse.handleArray(getApplicationContext(), root);

            ELog.i(data instanceof JSONArray ? NBSJSONArrayInstrumentation.toString(data) : data.toString());

            PoiTab tab;
            otherTabs.clear();
            this.tabs.clear();
            for (int i = 0, len = data.length(); i < len; i++) {

                tab = new PoiTab(data.getJSONObject(i), PoiTab.FLAG_FROM_OFFLINE);
                if (i < 4) {
                    tabs.add(tab);
                } else {
                    otherTabs.add(tab);
                }
            }
        } catch (Exception e) {
            ELog.e(e);
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }

    }

    /**
     * Reads one offline page and returns it with the given page number, or null if reading or
     * parsing fails. Offline items get the image base path; network items get null.
     */
    private PoiListDataWrapper obtainOneOfflineListData(String offlinePath, String imgOfflinePath, int page) {
        try {
            String offlineData = FileTools.readString(offlinePath);
            JSONObject root = NBSJSONObjectInstrumentation.init(offlineData);
            JSONObject data = JsonHttpResponse.handle(getApplicationContext(), root);
            ELog.i(data instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(data) : data.toString());
            List<Poi> poiLists = new ArrayList<Poi>();
            JSONObject jsonObject;
            JSONArray array = data.getJSONArray("list");
            for (int i = 0, len = array.length(); i < len; i++) {
                jsonObject = array.getJSONObject(i);
                poiLists.add(new Poi(jsonObject, imgOfflinePath));
            }
            int nextPage = data.getInt("nextPage");
            wrapper = new PoiListDataWrapper(page, nextPage, 0, false,
                    poiLists);

            return wrapper;

        } catch (Exception e) {
            ELog.e(e);
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
        return null;
    }

    /**
     * Reads page 1 of every shown tab synchronously during onCreate, then selects the requested
     * tab and fills the list directly instead of through the handler.
     */
    private void initOffLine(File fileOfflineData) {
        obtainOfflineTabData(fileOfflineData.getAbsolutePath());
        viewMorePois.update(otherTabs, selectedTypeId);
        // With no shown tabs the list stays empty and no tab is selected.
        if (tabs.isEmpty()) {
            return;
        }
        int page = 1;
        PoiTab tmp;
        for (int i = 0; i < tabs.size(); i++) {
            tmp = tabs.get(i);
            PoiListDataWrapper wrapper = obtainOneOfflineListData(
                    getOfflinePathByPage(dirOffline, tmp.getTag(), page).getAbsolutePath(),
                    getBaseOfflinePath(), page);
            if (wrapper != null) {
                tmp.getPois().addAll(wrapper.data);
                tmp.setPage(wrapper.page);
                tmp.setTotal(wrapper.nextPage);
            }
        }

        int selectedId = getSelectedPoiTabPosition();

        updateIndicator(selectedId);
        PoiTab selectedTab = tabs.get(selectedId);
        currentTab = selectedTab;

        List<Poi> tmp1 = selectedTab.getPois();
        // The same page 1 file is read again only when the first read failed or had no items.
        if (tmp1 != null && tmp1.size() == 0) {
            PoiListDataWrapper wrapper = obtainOneOfflineListData(
                    getOfflinePathByPage(dirOffline, selectedTab.getTag(), page).getAbsolutePath(),
                    getBaseOfflinePath(), page);
            if (wrapper != null) {
                selectedTab.getPois().addAll(wrapper.data);
                selectedTab.setPage(wrapper.page);
                selectedTab.setTotal(wrapper.nextPage);
            }
        }
        synchronized (adapter) {
            adapter.clear();
            adapter.page = page;
            adapter.nextPage = selectedTab.getTotal();
            adapter.addAll(tmp1);
            adapter.notifyDataSetChanged();
            adapter.loaded();
            viewFooter.setState(0);
        }

    }

    /**
     * Each city has its own offline folder: for city 12 the base path gains "/12", and
     * initOfflineModule appends "/poi" to that.
     */
    @Override
    protected String getBaseOfflinePath() {
        return super.getBaseOfflinePath() + "/" + cityId;
    }

    /**
     * Builds item rows and loads the next page when the footer is reached; page and nextPage come
     * from the base adapter, and a nextPage of -1 means there are no more pages.
     */
    private class AdapterImpl extends HSZAbstractListViewAdapter<Poi> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InterestItemView item;
            // A recycled row is reused and only refreshed with the item at this position.
            if (convertView == null) {
                item = new InterestItemView(InterestActivity.this);
                item.setActivity(InterestActivity.this);
            } else {
                item = (InterestItemView) convertView;
            }

            item.update(get(position), cityId);

            return item;
        }

        /**
         * Example: with page 2 showing, page 3 of the current tab is read synchronously from file
         * when offline, otherwise requested; currentTab must be set.
         */
        @Override
        public void onFooterLoad() {
            if (nextPage != -1) {
                super.onFooterLoad();
                viewFooter.setState(2);
                int nextPage = this.page + 1;

                if (isOfflineMode) {

                    PoiListDataWrapper wrapper = obtainOneOfflineListData(
                            getOfflinePathByPage(dirOffline, currentTab.getTag(), nextPage)
                                    .getAbsolutePath(), getBaseOfflinePath(),
                            nextPage);
                    handler.sendMessage(handler.obtainMessage(1,
                            currentTab.getType(), 0, wrapper));
                } else {
                    obtainData(currentTab.getType(), nextPage, null);
                }
            }
        }
    }

    /**
     * Both animations share animListener, which tells them apart by identity when they end.
     */
    private void initAnimation() {
        animTopIn = AnimationUtils.loadAnimation(getActivity(), R.anim.top_in);
        animTopIn.setAnimationListener(animListener);

        animTopOut = AnimationUtils.loadAnimation(getActivity(), R.anim.top_out);
        animTopOut.setAnimationListener(animListener);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * A panel that is still animating counts as showing, so taps during the animation toggle
     * nothing.
     */
    @Override
    public boolean isFloatViewShowing() {
        return floatViewController != null
                && (floatViewController.isPlaying() || floatViewController
                .isShowing());
    }

    /**
     * Shows a panel only if none is showing: it is attached to the top of the root layout, slides
     * in, the layer below is enabled, and the more button turns into its open style.
     */
    @Override
    public void showFloatView(FloatViewController controller) {
        if (!isFloatViewShowing()) {

            floatViewController = controller;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            View container = floatViewController.show();
            rootContainer.addView(container, params);

            container.startAnimation(animTopIn);

            popupLayer.setVisibility(View.VISIBLE);
            popupLayer.setOnTouchListener(this);

            imgMore.setImageResource(R.drawable.icon_arrow_up);
            containerMore.setBackgroundColor(getResources().getColor(
                    R.color.white));
            buttomLine.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the slide-out and restores the more button; the view is removed only when the
     * animation ends.
     */
    @Override
    public void hideFloatView() {
        if (isFloatViewShowing()) {
            View container = floatViewController.hide();
            container.startAnimation(animTopOut);

            imgMore.setImageResource(R.drawable.icon_arrow_down);
            containerMore.setBackgroundColor(getResources().getColor(
                    R.color.grey_lv6));
            buttomLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every touch-down on the popup layer is consumed; it also closes the panel when the panel is
     * fully shown and not animating. Other events are passed on.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        NBSEventTrace.onTouchEvent(view, event);

        if (view == popupLayer) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (floatViewController != null && !floatViewController.isPlaying() && floatViewController.isShowing()) {
                    hideFloatView();
                }
                return true;
            }

        }

        return false;
    }

    /**
     * Opens the screen for a city with the given tab type preselected.
     */
    public static void start(Context context, int cityId, int typeId) {
        if (context != null) {
            Intent intent = new Intent(context, InterestActivity.class);
            intent.putExtra("city_id", cityId);
            intent.putExtra("type", typeId);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the screen with no preselected tab, which selects the first shown tab.
     */
    public static void start(Context context, int cityId) {
        if (context != null) {
            Intent intent = new Intent(context, InterestActivity.class);
            intent.putExtra("city_id", cityId);
            intent.putExtra("type", Integer.MIN_VALUE);
            context.startActivity(intent);
        }
    }

    /**
     * Sends a "label" event whose name array and value array line up by index: cityId with the
     * city, labelId with the tab type.
     */
    public void submitStatistics(int currentTypeId) {
        JSONArray arrayId = new JSONArray();
        arrayId.put("cityId");
        arrayId.put("labelId");

        JSONArray arrayValue = new JSONArray();
        arrayValue.put(cityId);
        arrayValue.put(currentTypeId);

        StatisticsBuilder builder = StatisticsBuilder.getIntstance()
                .statistics(getApplicationContext(), STATISTIC_VIEW, "label",
                        arrayId, arrayValue, -1);

        // The built event is handed to a background executor, so this call does not wait for it to
        // be sent.
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }
}
