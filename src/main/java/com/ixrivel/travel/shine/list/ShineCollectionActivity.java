/*
 * Shows two paged lists of shines for one place, hot and new. Each list has its own adapter, which
 * keeps its rows and page counters while the other tab is shown. obtainData builds a request from
 * the intent's id and type and enqueues it. The response callback parses the list and share data
 * and posts a message, and handleMessage merges the page into the adapter of the tab that asked,
 * chosen by the message's arg1. Pull-to-refresh and a first visit to a tab reload page 1, and the
 * list footer loads page + 1 until nextPage is -1. A ShineModule follows the activity's lifecycle
 * and also gets the back key, activity results and the share panel.
 */
package com.ixrivel.travel.shine.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.shine.BaseShineListAdapter;
import com.ixrivel.travel.shine.Shine;

import elmevan.http.RequestParams;
import elmevan.platform.ShareData;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;
import elmevan.widget.TitleBar;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;
import elmevan.widget.list.HSZSwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 国家、城市或景点的晒图集：最热、最新两个列表
 */
public class ShineCollectionActivity extends BaseActivity {

    /**
     * These values double as indexes into listAdapters and tabs.
     */
    private static final int TAB_HOT = 0, TAB_NEW = 1;
    /**
     * The what value of a message that carries a parsed page.
     */
    private final int HANDLER_OBTAIN_LIST = 1;
    /**
     * Number of shines asked for per page.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Index 0 holds the hot list and index 1 the new list.
     */
    @SuppressWarnings("unchecked")
    final HSZAbstractListViewAdapter<Shine>[] listAdapters = new HSZAbstractListViewAdapter[]{
            new AdapterImpl(), new AdapterImpl()
    };

    private final ShineModule moduleShine = new ShineModule();

    /**
     * Read from the "id" extra, 0 when absent.
     */
    int id;
    /**
     * Gets "Id" appended to form the request key; "city", for example, becomes "cityId".
     */
    private String type;
    /**
     * Null until a response carries a share object, after which the latest one is kept.
     */
    private ShareData share;
    /**
     * Starts at 0, which is TAB_HOT, matching the tab selected in onCreate.
     */
    private int currentTab;

    private TitleBar barTitle;
    private Button[] tabs;
    private HSZSwipeListView<?> swipe;
    private HSZSimpleListView<?> list;
    private HSZFooterView viewFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shine_collection);

        Intent intent = getIntent();
        id = intent.getIntExtra("id", 0);
        type = intent.getStringExtra("type");

        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getTitleView().setText(intent.getStringExtra("name"));
        barTitle.getLeftImageView().setOnClickListener(onClickListener);
        barTitle.getRightImageView().setOnClickListener(onClickListener);

        tabs = new Button[]{(Button) findViewById(R.id.tab1), (Button) findViewById(R.id.tab2)};
        for (Button tab : tabs) {
            tab.setOnClickListener(onClickListener);
        }
        tabs[TAB_HOT].setSelected(true);

        viewFooter = new HSZFooterView(this);
        // The footer and the list both start on the adapter of the current tab.
        viewFooter.setAdapter(listAdapters[currentTab]);
        viewFooter.setEmptyView(HSZAbstractListViewAdapter.createImageDefaultEmptyView(this, R.drawable.result_default));
        swipe = (HSZSwipeListView<?>) findViewById(R.id.swipe);
        swipe.setOnRefreshListener(onRefreshListener);
        list = (HSZSimpleListView<?>) findViewById(R.id.list);
        list.addFooterView(viewFooter);
        list.setAdapter(listAdapters[currentTab]);

        initLoading();

        // The module is set up and registered here, then unregistered and destroyed in onDestroy
        // in the reverse order.
        moduleShine.onCreate(this);
        moduleShine.init(findViewById(android.R.id.content));
        moduleShine.registerShineReceiver();
        BaseApplication.addEventHandler(moduleShine);

        // Loads page 1 of the hot tab and replaces whatever rows it holds.
        obtainData(currentTab, 1, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        moduleShine.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the module is destroyed, so no event reaches a destroyed module.
        BaseApplication.removeEventHandler(moduleShine);
        moduleShine.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the module returns false for the back key.
        if (!moduleShine.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void switchTab(int tab) {
        if (tab != currentTab) {
            currentTab = tab;
            for (int i = 0; i < tabs.length; i++) {
                tabs[i].setSelected(i == tab);
            }
            // The list, the footer and the fetch below all move to the new tab's adapter together
            // while holding its lock.
            HSZAbstractListViewAdapter<Shine> adapter = listAdapters[tab];
            synchronized (adapter) {
                list.clearState();
                list.setAdapter(adapter);
                viewFooter.setAdapter(adapter);
                viewFooter.update();
            }
            // Fetches only for an empty adapter, so returning to a tab that was already loaded
            // keeps its rows without a request.
            if (adapter.isEmpty()) {
                obtainData(tab, 1, true);
            }
        }
    }

    /**
     * The place kind picks the key the shines are filtered by: "countryId", "cityId" or "poiId".
     */
    private void obtainData(final int tab, final int page, final boolean isClear) {
        // When offline, nothing is sent; the adapter is marked loaded and the refresh spinner
        // stopped.
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            listAdapters[tab].loaded();
            if (swipe.isRefreshing()) {
                swipe.setRefreshing(false);
            }
            return;
        }
        // The display width goes as the cover width, and 0 is passed as the second value
        // unchanged.
        int[] coverSize = {getResources().getDisplayMetrics().widthPixels, 0};
        // The token is null when no user is signed in. tab == TAB_NEW picks the new ordering
        // instead of the hot one.
        RequestParams params = HTTP.obtainDestShine(App.SELF == null ? null : App.SELF.getToken(), type + "Id", id,
                page, tab == TAB_NEW, PAGE_SIZE, coverSize);
        // With null params nothing is sent, and no loading state is changed.
        if (params == null) {
            return;
        }
        // Page 1 shows the full loading view; later pages only change the footer's state.
        if (page == 1) {
            showLoading(params.baseUrl);
        } else {
            viewFooter.setState(2);
        }
        App.http.newCall(params.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {

            @Override
            protected void onComplete(Object dataObject) {
                try {
                    JSONObject rawData = (JSONObject) dataObject;
                    int total = Tools.getInt(rawData, "totalCount");
                    int nextPage = Tools.getInt(rawData, "nextPage");
                    // getJSONArray throws when "list" is missing, which the catch below turns into
                    // a toast.
                    JSONArray jsonList = rawData.getJSONArray("list");
                    int size = jsonList.length();
                    List<Shine> dataSource = new ArrayList<Shine>(size);
                    for (int i = 0; i < size; i++) {
                        dataSource.add(new Shine(jsonList.getJSONObject(i)));
                    }
                    // A response without a share object keeps the earlier one.
                    JSONObject jsonShare = rawData.optJSONObject("share");
                    if (jsonShare != null) {
                        ShareData sd = new ShareData();
                        sd.title = jsonShare.optString("title");
                        sd.url = jsonShare.optString("url");
                        sd.content = jsonShare.optString("desc");
                        sd.imageUrl = jsonShare.optString("pic");
                        share = sd;
                    }
                    // isClear comes from the request, so a refresh or a first load replaces the
                    // rows while a footer load appends.
                    ListDataWrapper<Shine> wrapper = new ListDataWrapper<Shine>(Shine.class.getName(),
                            page, nextPage, total, isClear, dataSource);
                    // arg1 is the tab that asked, not the tab shown when the answer arrives, so
                    // the page lands in the right adapter even after a tab switch.
                    handler.sendMessage(handler.obtainMessage(HANDLER_OBTAIN_LIST, tab, 0, wrapper));
                } catch (Exception e) {
                    ELog.e(e);
                    // Parse failures carry the tab too, so the toast branch ends that adapter's
                    // loading state.
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, tab, 0, getString(R.string.err_obtain_data)));
                }
            }

            @Override
            protected void onError(int code, String msg, Exception e) {
                // Code 10 leads to the token-invalid branch, which calls the login handler and
                // closes the screen. Code -99998 posts nothing, and every other code becomes a
                // toast with its message.
                if (code == 10) {
                    handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
                } else if (code != -99998) {
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, tab, 0, msg));
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
        // Every toast message first resets the loading view, that tab's adapter, the footer and
        // the spinner. Text is shown only when it is neither null nor empty.
        if (msg.what == HANDLER_TOAST) {
            dismissLoading();
            listAdapters[msg.arg1].loaded();
            viewFooter.setState(0);
            if (swipe.isRefreshing()) {
                swipe.setRefreshing(false);
            }
            if (!TextUtils.isEmpty((CharSequence) msg.obj)) {
                showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
            }
        } else if (msg.what == HANDLER_OBTAIN_LIST) {
            dismissLoading();
            ListDataWrapper<Shine> wrapper = (ListDataWrapper<Shine>) msg.obj;
            // arg1 picks the adapter of the tab that made the request.
            HSZAbstractListViewAdapter<Shine> adapter = listAdapters[msg.arg1];
            synchronized (adapter) {
                // The page counters are set before the rows change, all while holding the lock
                // that switchTab also takes.
                adapter.page = wrapper.page;
                adapter.nextPage = wrapper.nextPage;
                adapter.total = wrapper.total;
                if (wrapper.isClear) {
                    adapter.clear();
                }
                adapter.addAll(wrapper.data);
                adapter.notifyDataSetChanged();
                adapter.loaded();
            }
            // The footer belongs to the tab on screen, so a page for the other tab leaves it
            // alone.
            if (msg.arg1 == currentTab) {
                viewFooter.setState(0);
            }
            if (swipe.isRefreshing()) {
                swipe.setRefreshing(false);
            }
        } else if (msg.what == HANDLER_TOKEN_INVALID) {
            dismissLoading();
            LoginActivity.handleTokenInvalid();
            finish();
        }
        return true;
    }

    /**
     * One listener handles the two title bar buttons and both tabs by comparing the tapped view.
     */
    private final View.OnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            if (v == barTitle.getLeftImageView()) {
                finish();
            } else if (v == barTitle.getRightImageView()) {
                // share may still be null if no response has carried share data yet.
                moduleShine.showSharePanel(share);
            } else if (v == tabs[TAB_HOT]) {
                switchTab(TAB_HOT);
            } else if (v == tabs[TAB_NEW]) {
                switchTab(TAB_NEW);
            }
        }
    };

    private final SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Reloads page 1 of the tab on screen and replaces its rows.
            obtainData(currentTab, 1, true);
        }
    };

    private final class AdapterImpl extends BaseShineListAdapter {

        AdapterImpl() {
            // The string is handed to the base adapter as it is.
            super("ixrivel_shine");
        }

        @Override
        public void onFooterLoad() {
            // -1 marks the last page. Otherwise, after page 3 this asks for page 4 of currentTab,
            // the tab whose adapter the list is showing.
            if (nextPage != -1) {
                super.onFooterLoad();
                obtainData(currentTab, page + 1, false);
            }
        }
    }

    /**
     * @param type "country", "city" or "poi"
     * @param name shown as the title; may be null
     */
    public static void start(Context context, int id, String type, String name) {
        // A null context does nothing instead of throwing.
        if (context == null) return;

        Intent intent = new Intent(context, ShineCollectionActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }
}
