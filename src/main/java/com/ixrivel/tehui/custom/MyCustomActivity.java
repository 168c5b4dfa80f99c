/*
 * Shows the signed-in user's custom plans as a row of tabs, and under the selected tab a paged
 * list of journeys. onCreate either requests the plan list or rebuilds the tabs from the saved
 * Bundle. Network callbacks never touch views: they post messages to the handler, and
 * handleMessage builds the tabs (message 1 or HANDLER_NONE), fills the adapter
 * (HANDLER_UPDATE_DETAIL) or reports errors (0 and 10). Selecting a tab fetches page 1 of its
 * detail, and the footer loads later pages. The fields req, hasRecommendFlag, selectedTagPosition
 * and currentOption, plus the static LAST_CHOOSE_ID, carry state between these steps.
 */
package com.ixrivel.tehui.custom;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.ixrivel.tehui.HomeJourneyListAdapter;
import com.ixrivel.tehui.journey.SimpleJourney;
import com.ixrivel.travel.App;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.account.center.MyTehuiActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的定制
 */
public class MyCustomActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for both screens started from onClick. Any result with this code reloads the
     * plan list, whatever the result code is.
     */
    public final int REQUEST_UPDATE = 100;
    /**
     * Message codes for handleMessage. The literals 0 (error toast), 1 (plan list ready) and 10
     * (token invalid) are also used as message codes.
     */
    private final int HANDLER_UPDATE_DETAIL = 12;
    private final int HANDLER_NONE = 11;

    private TitleBar barTitle;
    private TextView btnRight;

    private ViewGroup containerTabs;
    private HorizontalScrollView containerOuterTabs;
    private RelativeLayout containerEmpty;

    /**
     * Plans in tab order; index i is the tab at position i. The list is written to and read from
     * the saved state Bundle.
     */
    private final ArrayList<Custom> tabs = new ArrayList<Custom>();
    private final AdapterImpl adapter = new AdapterImpl();
    private HSZSimpleListView<SimpleJourney> listView;
    private HSZFooterView viewFooter;
    private ImageView viewHeader;

    /**
     * Index of the selected tab, or -1 when none is selected. onNewIntent resets it to -1 before
     * reloading.
     */
    private int selectedTagPosition = -1;
    private TextView btnAddCustom;

    /**
     * Plan of the selected tab. AdapterImpl reads its id when it loads the next page.
     */
    private Custom currentOption;

    /**
     * Static, so it outlives a single instance of this activity. After the plan list reloads, the
     * tab with this id is selected again; if no tab matches, the first tab is used.
     */
    public static int LAST_CHOOSE_ID = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tehui_my_custom);

        init();

        // A fresh start asks the server for plans. A restore rebuilds the tabs from the Bundle
        // without a list request, and createTabs then fetches the detail for the saved position.
        if (savedInstanceState == null) {
            obtainUserCustomList();
        } else {
            currentOption = savedInstanceState.getParcelable("data");
            selectedTagPosition = savedInstanceState.getInt("param1");
            ArrayList<Parcelable> temp = savedInstanceState.getParcelableArrayList("list");
            if (temp != null && temp.size() > 0) {
                tabs.clear();
                for (int i = 0; i < temp.size(); i++) {
                    tabs.add((Custom) temp.get(i));
                }
            }
            // If the saved list was empty, no tabs are created, so updateCurrentChoose finds no
            // tab to match and starts no detail request.
            createTabs(selectedTagPosition);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreate.
        outState.putParcelable("data", currentOption);
        outState.putInt("param1", selectedTagPosition);
        outState.putParcelableArrayList("list", tabs);
        super.onSaveInstanceState(outState);

    }

    /**
     * Cache key for the first detail page of one plan; for example, orderId 42 gives "custom_42".
     * The same key is written after an online page-1 load and read when offline.
     */
    public final static String getOneCustomCache(int orderId) {
        return "custom_" + String.valueOf(orderId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_UPDATE) {
            obtainUserCustomList();
        }
    }

    /**
     * Must run before any handler message arrives, because every handleMessage case uses the views
     * found here.
     */
    private void init() {
        initLoading();

        containerTabs = (ViewGroup) findViewById(R.id.tab_container);
        containerOuterTabs = (HorizontalScrollView) findViewById(R.id.tab_outer_container);
        containerEmpty = (RelativeLayout) findViewById(R.id.empty_view);
        containerEmpty.setVisibility(View.GONE);
        btnAddCustom = (HSZTextView) findViewById(R.id.add_custom);
        btnAddCustom.setOnClickListener(this);

        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_medium);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The right-hand title button is built in code and pinned to the title bar's right edge.
        // It stays hidden until a non-empty plan list arrives.
        btnRight = new HSZTextView(this);
        btnRight.setGravity(Gravity.CENTER);
        btnRight.setText(R.string.notify);
        btnRight.setTextColor(getResources().getColor(R.color.text_black));
        btnRight.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.text_pretty));
        btnRight.setOnClickListener(this);
        barTitle.addView(btnRight, titleParams);

        viewHeader = HSZAbstractListViewAdapter.createImageDefaultEmptyView(this, R.drawable.result);
        // Full width but only 1 pixel tall, so the header stays in the list yet takes almost no
        // space. handleMessage switches its height between WRAP_CONTENT and 1.
        viewHeader.setLayoutParams(new AbsListView.LayoutParams(-1, 1));
        viewHeader.setVisibility(View.GONE);

        viewFooter = new HSZFooterView(this);
        ImageView emptyView = HSZAbstractListViewAdapter.createImageDefaultEmptyView(this, R.drawable.result_default);
        viewFooter.setEmptyView(emptyView);
        // Hides the footer while nothing has loaded. The first detail response turns this off.
        viewFooter.setHideIfEmpty(true);
        viewFooter.setAdapter(adapter);

        listView = (HSZSimpleListView<SimpleJourney>) findViewById(R.id.listview);
        listView.setBackgroundResource(R.color.background_grey);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.addHeaderView(viewHeader);
        listView.setFooterDividersEnabled(false);
        listView.addFooterView(viewFooter);
        listView.setAdapter(adapter);
    }

    /**
     * Clears the selection and reloads. LAST_CHOOSE_ID still decides which tab is picked
     * afterwards.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        selectedTagPosition = -1;
        obtainUserCustomList();
    }

    /**
     * Puts a 1-pixel divider before every tab except the first, so the children run tab, divider,
     * tab, and so on. updateTabsWidth is posted to the first tab so it runs after layout, when
     * getWidth returns measured sizes. The runnable is only posted when at least one tab exists.
     */
    private void createTabs(int position) {
        int dividerHeight = getResources().getDimensionPixelSize(R.dimen.my_custom_tab_divider_height);
        View firstTab = null;
        if (containerTabs != null) {
            containerTabs.removeAllViews();
        }
        for (int i = 0; i < tabs.size(); i++) {
            Custom currentOption = tabs.get(i);
            MyCustomTabView viewTab = new MyCustomTabView(this);
            viewTab.setOnClickListener(this);
            viewTab.update(i, currentOption);
            if (i == 0) {
                firstTab = viewTab;
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        1, dividerHeight);
                params.gravity = Gravity.CENTER;
                View divider = new View(this);
                divider.setBackgroundResource(R.color.divider);
                containerTabs.addView(divider, params);
            }
            containerTabs.addView(viewTab);
        }

        if (firstTab != null) {
            firstTab.post(new Runnable() {
                @Override
                public void run() {
                    updateTabsWidth();
                }
            });
        }
        updateCurrentChoose(position);
    }

    /**
     * If the tabs and dividers together fit within the screen width, the tabs are stretched to
     * equal widths; otherwise they keep their natural widths and the outer scroll view scrolls.
     * Example: a 1080 px screen with 3 tabs and two 1 px dividers gives (1080 - 2) / 3 = 359 px
     * per tab.
     */
    private void updateTabsWidth() {
        int childrenWidthTotal = 0;
        int dividerWidthTotal = 0;

        int width = getResources().getDisplayMetrics().widthPixels;
        int count = containerTabs.getChildCount();

        int i;
        for (i = 0; i < count; i++) {
            View child = containerTabs.getChildAt(i);
            if (child instanceof MyCustomTabView) {
                childrenWidthTotal += child.getWidth();
            } else {
                dividerWidthTotal += child.getWidth();
            }
            // Stops as soon as the running total passes the screen width, leaving every width
            // unchanged.
            if (childrenWidthTotal + dividerWidthTotal > width) {
                return;
            }
        }

        int childItemWidth = (width - dividerWidthTotal) / tabs.size();
        for (i = 0; i < count; i++) {
            View child = containerTabs.getChildAt(i);
            if (child instanceof MyCustomTabView) {
                ViewGroup.LayoutParams params = child.getLayoutParams();
                params.width = childItemWidth;
                child.setLayoutParams(params);
            }
        }
    }

    /**
     * Each tab redraws its indicator. The one tab matching the position becomes currentOption and
     * triggers a page-1 detail request; for example, position 2 matches child index 4. Resetting
     * the footer state first clears any loading state left from the previous tab.
     */
    private void updateCurrentChoose(int position) {
        selectedTagPosition = position;
        viewFooter.setState(0);
        int count = containerTabs.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = containerTabs.getChildAt(i);
            if (child instanceof MyCustomTabView) {
                MyCustomTabView viewTab = (MyCustomTabView) child;
                viewTab.updateIndicator(selectedTagPosition);
                // tabs and dividers alternate, so the tab index is half the child index
                if (selectedTagPosition == i / 2) {
                    currentOption = viewTab.getData();
                    obtainOneCustomDetail(1, viewTab.getData().getId());
                }
            }
        }
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {
        // The loading indicator is dismissed for every message, including errors.
        dismissLoading();
        switch (msg.what) {
            case HANDLER_UPDATE_DETAIL: {
                // arg1 holds the page that was loaded and arg2 the next page reported by the
                // server.
                ArrayList<SimpleJourney> tmp = (ArrayList<SimpleJourney>) msg.obj;
                synchronized (adapter) {
                    // Page 1 replaces the list contents, while later pages append.
                    if (msg.arg1 == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(tmp);
                    adapter.page = msg.arg1;
                    adapter.nextPage = msg.arg2;
                    adapter.notifyDataSetChanged();
                    adapter.loaded();

                    viewFooter.setHideIfEmpty(false);
                    viewFooter.setState(0);
                    // The header image is shown only when the first row has an empty or "0"
                    // lineId. Its height is toggled together with its visibility so that the
                    // hidden state keeps the 1-pixel height set in init.
                    if (!adapter.isEmpty() && (TextUtils.isEmpty(adapter.get(0).lineId) || "0".equals(adapter.get(0).lineId))) {
                        viewHeader.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams params = viewHeader.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        viewHeader.setLayoutParams(params);
                    } else {
                        viewHeader.setVisibility(View.GONE);
                        ViewGroup.LayoutParams params = viewHeader.getLayoutParams();
                        params.height = 1;
                        viewHeader.setLayoutParams(params);
                    }
                    // This break sits inside the synchronized block, so it ends the switch for
                    // this case.
                    break;
                }
            }
            // Sent when a request fails with code 10. The token-invalid handling runs, then this
            // screen closes.
            case 10: {
                LoginActivity.handleTokenInvalid();
                finish();
                break;
            }
            case 0: {
                adapter.loaded();
                viewFooter.setState(0);
                // The server message passed from onError may be null; in that case no toast is
                // shown.
                if (msg.obj instanceof String) {
                    showToast((String) msg.obj, Toast.LENGTH_SHORT);
                }
                break;
            }
            case 1: {
                List<Custom> temp = (List<Custom>) msg.obj;
                // The empty branch leaves btnRight as it was; only HANDLER_NONE hides it
                // explicitly.
                if (temp == null || temp.size() <= 0) {
                    containerOuterTabs.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    containerEmpty.setVisibility(View.VISIBLE);
                } else {
                    containerOuterTabs.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    containerEmpty.setVisibility(View.GONE);
                    btnRight.setVisibility(View.VISIBLE);
                    synchronized (tabs) {
                        tabs.clear();
                        tabs.addAll(temp);
                        // Defaults to the first tab. Example: ids [5, 8, 9] with LAST_CHOOSE_ID 8
                        // select position 1.
                        int position = 0;
                        for (int i = 0; i < tabs.size(); i++) {
                            Custom tab = tabs.get(i);
                            if (LAST_CHOOSE_ID == tab.getId()) {
                                position = i;
                                break;
                            }
                        }
                        createTabs(position);
                    }
                }
                break;
            }
            case HANDLER_NONE: {
                containerOuterTabs.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                containerEmpty.setVisibility(View.VISIBLE);
                btnRight.setVisibility(View.GONE);
                break;
            }
        }
        return true;
    }

    /**
     * Whether the single placeholder row that separates rank-1 items from the rest has already
     * been inserted for the current plan. It is reset on page-1 requests and on tab switches, so
     * the placeholder appears at most once across all pages of a plan.
     */
    boolean hasRecommendFlag = false;

    /**
     * Shows the cached first page for a plan when offline. If there is no cache entry, or the JSON
     * fails to parse, nothing is posted and the list keeps its current contents.
     */
    private void readCacheOneCustom(final int page,
                                    final int orderId) {
        if (Cache.contains(getOneCustomCache(orderId), App.DB)) {
            Cache cache = Cache.findById(getOneCustomCache(orderId), App.DB);
            if (cache != null) {
                try {
                    JSONObject json = NBSJSONObjectInstrumentation.init(cache.getContent());
                    int nextPage = Integer.parseInt(json.getString("nextPage"));
                    ArrayList<SimpleJourney> tmp = json2data(page, json.getJSONArray("line"));
                    handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_DETAIL, page, nextPage, tmp));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requires a signed-in user. When online, it cancels any earlier detail request before
     * starting the new one, so a slow reply for a previously selected tab cannot be applied after
     * a newer request starts.
     */
    private void obtainOneCustomDetail(final int page, final int orderId) {
        if (App.SELF == null) {
            showToast(R.string.please_login, Toast.LENGTH_SHORT);
            LoginActivity.start(this);
            return;
        }

        // When offline, page 1 falls back to the cached copy for this order. Later pages are not
        // loaded and the footer is reset.
        if (!App.PHONE.isNetworkAvailable()) {
            adapter.loaded();
            viewFooter.setState(0);
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            if (page == 1) {
                readCacheOneCustom(1, orderId);
            }
            return;
        }

        // hasRecommendFlag is cleared only for page 1, so later pages do not add a second
        // placeholder.
        if (page == 1) {
            showLoading();
            hasRecommendFlag = false;
        }

        // The earlier request is cancelled through its tag. A failed cancel is logged, and req is
        // cleared either way.
        if (req != null && req.request != null) {
            try {
                App.http.cancel(req.request.tag());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                req = null;
            }
        }
        req = HTTP.obtainMyCustoms(App.SELF.getToken(), page, orderId);
        Call call = NBSOkHttp2Instrumentation.newCall(App.http, req.request);
        call.enqueue(new JsonHttpResponse() {
            @Override
            protected void onComplete(Object data) {
                ELog.i(data.toString());
                try {
                    // Only page 1 is cached, which is all that readCacheOneCustom ever reads back.
                    if (page == 1) {
                        Cache cache = new Cache(getOneCustomCache(orderId),
                                data.toString(), System.currentTimeMillis());
                        Cache.insert(cache, App.DB);
                    }
                    JSONObject json = (JSONObject) data;
                    // nextPage arrives as a string. AdapterImpl treats -1 as "no further pages".
                    int nextPage = Integer.parseInt(json.getString("nextPage"));
                    ArrayList<SimpleJourney> tmp = json2data(page, json.getJSONArray("line"));
                    handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_DETAIL, page, nextPage, tmp));
                    req = null;
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                    req = null;
                }
            }

            @Override
            protected void onError(int code, String msg, Exception e) {
                ELog.e("Error:" + code + " Msg:" + msg + " Exception:"
                        + (e == null ? null : e.getMessage()));

                // Code 10 ends the session through message 10. Code -99998 posts no message at
                // all, so no toast is shown for it.
                if (code == 10) {
                    handler.sendEmptyMessage(10);
                } else if (code != -99998) {
                    handler.sendMessage(handler.obtainMessage(
                            0, msg));
                }

                req = null;
            }
        });
    }

    /**
     * Inserts one empty SimpleJourney before the first item whose rank is not 1. Example: ranks
     * [1, 1, 2, 3] become [1, 1, placeholder, 2, 3]. Because the flag lives on the activity, a
     * later page that starts with rank 2 gets no second placeholder.
     */
    private ArrayList<SimpleJourney> json2data(int page, JSONArray jsonData) throws JSONException {
        int count = jsonData.length();
        ArrayList<SimpleJourney> tmp = new ArrayList<SimpleJourney>(count);

        for (int i = 0; i < count; i++) {
            JSONObject json = jsonData.getJSONObject(i);
            SimpleJourney item = new SimpleJourney(json);
            if (item.rank != 1 && !hasRecommendFlag) {
                SimpleJourney empty = new SimpleJourney();
                tmp.add(empty);
                hasRecommendFlag = true;
            }
            tmp.add(item);
        }
        return tmp;
    }

    //自定计划列表转换
    private List<Custom> UserJson2data(JSONArray array) throws Exception {
        List<Custom> temp = new ArrayList<Custom>();
        temp.clear();
        for (int i = 0; i < array.length(); i++) {
            Custom option = new Custom(array.getJSONObject(i));
            temp.add(option);
        }
        return temp;
    }

    /**
     * Checks the network before the login, which is the reverse order from obtainOneCustomDetail.
     * An empty result posts HANDLER_NONE; otherwise the plans are posted as message 1.
     */
    private void obtainUserCustomList() {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }

        if (App.SELF == null) {
            showToast(R.string.please_login, Toast.LENGTH_SHORT);
            LoginActivity.start(this);
            return;
        }
        showLoading();

        req = HTTP.obtainCustom(App.SELF.getToken());
        Call call = NBSOkHttp2Instrumentation.newCall(App.http, req.request);
        call.enqueue(new JsonHttpResponse() {
            @Override
            protected void onComplete(Object data) {
                try {
                    ELog.i("data =" + data.toString());
                    JSONArray array = (JSONArray) data;
                    List<Custom> temp = UserJson2data(array);
                    if (temp == null || temp.size() <= 0) {
                        handler.sendEmptyMessage(HANDLER_NONE);
                    } else {
                        handler.sendMessage(handler.obtainMessage(1, temp));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ELog.e(e);
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                    req = null;
                }
            }

            @Override
            protected void onError(int code, String msg, Exception e) {
                ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                if (code == 10) {
                    handler.sendEmptyMessage(10);
                } else {
                    handler.sendMessage(handler.obtainMessage(0, msg));
                }
                req = null;
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // Both the plans screen and the make-custom screen are started for a result, so returning
        // from either reloads the plan list through onActivityResult.
        if (v == barTitle.getLeftImageView()) {
            finish();
        } else if (v == btnRight) {
            startActivityForResult(new Intent(this, MyTehuiActivity.class), REQUEST_UPDATE);
        } else if (v == btnAddCustom) {
            Bundle args = new Bundle();
            args.putInt("code", 3);
            Intent intent = new Intent(this, FragmentWrapperActivity.class);
            intent.putExtra("fragment", MakeCustomFragment.class.getName());
            intent.putExtra("bundle", args);
            startActivityForResult(intent, REQUEST_UPDATE);
        } else if (v instanceof MyCustomTabView) {
            MyCustomTabView viewTab = (MyCustomTabView) v;
            // Tapping the tab that is already selected does nothing. Otherwise the new tab is
            // loaded and its id is remembered for the next list reload.
            if (selectedTagPosition != viewTab.getPosition()) {
                updateCurrentChoose(viewTab.getPosition());
                hasRecommendFlag = false;
                LAST_CHOOSE_ID = viewTab.getData().getId();
            }
        }
    }

    /**
     * Loads the next page when the footer is reached, unless the server reported -1 for the next
     * page. The footer is set to state 2 while the request for page + 1 of currentOption is in
     * flight, and handleMessage resets it to 0.
     */
    private class AdapterImpl extends HomeJourneyListAdapter {
        @Override
        public void onFooterLoad() {
            if (nextPage != -1) {
                super.onFooterLoad();
                viewFooter.setState(2);
                obtainOneCustomDetail(adapter.page + 1, currentOption.getId());
            }
        }
    }
}
