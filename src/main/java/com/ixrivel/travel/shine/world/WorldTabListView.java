/*
 * A tab that shows a search bar above a pull-to-refresh list of World rows, loaded page by page
 * over HTTP. obtainData enqueues an OkHttp call. Its callback parses the response and posts a
 * message to a Handler, and handleMessage then updates the adapter, the footer, the spinner and
 * the loading events on the Handler's thread. There are three messages: -2 carries a parsed page,
 * -1 carries error text shown as a toast, and -3 reports an invalid token. A first page that
 * clears the list is requested by startRequest(-1) and by pull-to-refresh. Footer loads request
 * the next page, and regard events flip the flag on a matching World already in the list.
 */
package com.ixrivel.travel.shine.world;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;
import com.ixrivel.travel.shine.Shine;
import com.ixrivel.travel.shine.ShineTab;
import com.ixrivel.travel.shine.dynamic.SearchBar;
import com.ixrivel.travel.shine.event.ShineRegardEvent;
import com.ixrivel.travel.shine.event.ShineTabLoadingEvent;

import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.util.Tools;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorldTabListView extends LinearLayout implements ShineTab, Handler.Callback {

    /**
     * Also serves as the refresh listener, the footer's adapter and the lock guarding the list
     * data.
     */
    final AdapterImpl adapter = new AdapterImpl();
    /**
     * Bound to the Looper of the thread that constructs the view, so results from the network
     * callback are applied there.
     */
    final Handler handler = new Handler(this);

    HSZFooterView footer;
    HSZSimpleListView<Shine> list;
    SwipeRefreshLayout swipe;

    /**
     * Width and height of a picture cell, sent with the request as the cover size.
     */
    private int[] coverSize;
    /**
     * The request in flight; reset to null once a result or an error is received.
     */
    private RequestWrapper reqList;
    /**
     * Key pairing the show and dismiss loading events. It is set only for first-page loads that
     * pull-to-refresh did not start.
     */
    private String reqUrl;

    public WorldTabListView(Context context) {
        super(context);
        init(context);
    }

    public WorldTabListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        Resources res = context.getResources();
        int coverWidth = res.getDimensionPixelSize(R.dimen.shine_topic_pic_size);
        int colorMain = res.getColor(R.color.background);
        coverSize = new int[] { coverWidth, coverWidth };
        setOrientation(LinearLayout.VERTICAL);
        //搜索栏
        SearchBar barSearch = new SearchBar(context);
        addView(barSearch);

        footer = new HSZFooterView(context);
        footer.setVisibility(GONE);
        footer.setAdapter(adapter);

        // Blank footer of home_tag_height that leaves empty space below the last row.
        View footerEmpty = new View(context);
        footerEmpty.setLayoutParams(new AbsListView.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.home_tag_height)));

        list = new HSZSimpleListView<Shine>(context);
        list.addFooterView(footer, null, true);
        list.addFooterView(footerEmpty, null, true);

        list.setAdapter((ListAdapter) adapter);

        swipe = new SwipeRefreshLayout(context);
        swipe.setColorSchemeColors(colorMain);
        swipe.setOnRefreshListener(adapter);
        swipe.addView(list, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(swipe, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    }

    @Override
    public void initialize() {

    }

    @Override
    public void startRequest(int action, Object... params) {
        // Only action -1 does anything: it loads page 1 and clears the list. All other actions are
        // ignored.
        if (action == -1) {
            obtainData(1, true);
        }
    }

    @Override
    public void cancelRequest(int action, Object... params) {

    }

    /**
     * 获取列表数据
     */
    public boolean obtainData(final int page, final boolean isClear) {
        // Returns true when a request was enqueued. It returns false when there is no network,
        // after posting error message -1.
        boolean result = false;
        if (App.PHONE.isNetworkAvailable()) {
            JsonHttpResponse response = new JsonHttpResponse() {
                @Override
                protected void onComplete(Object json) {
                    ELog.i(json.toString());
                    try {
                        JSONObject jsobObj = (JSONObject) json;
                        // A missing "res" array or a non-object response throws here, and the
                        // catch turns it into the generic fetch-error message.
                        List<World> tmp = json2data(jsobObj.getJSONArray("res"));
                        int nextPage = Tools.getInt(jsobObj, "nextPage");
                        int total = Tools.getInt(jsobObj, "totalCount");
                        ListDataWrapper<World> wrapper = new ListDataWrapper<World>(World.class.getName(), page, nextPage, total, isClear, tmp);
                        // The parsed page goes through the Handler instead of touching the adapter
                        // directly, so list changes happen on the Handler's thread.
                        handler.sendMessage(handler.obtainMessage(-2, wrapper));
                        reqList = null;
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(-1, getResources().getString(R.string.err_obtain_data)));
                        reqList = null;
                    }
                }

                @Override
                protected void onError(int statusCode, String msg, Exception e) {
                    ELog.e("Error:" + statusCode + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                    // 10: token失效; -99998: 请求已取消
                    if(statusCode == 10) {
                        handler.sendEmptyMessage(-3);
                    }
                    else if(statusCode != -99998) {
                        handler.sendMessage(handler.obtainMessage(-1, msg));
                    }
                    reqList = null;
                }
            };
            reqList = HTTP.obtainShineWorlds(App.SELF == null ? null : App.SELF.getToken(), page, coverSize);

            // The loading event is sent only for page 1 when the swipe spinner is not already
            // showing; otherwise reqUrl is left as it was.
            if (page == 1 && !swipe.isRefreshing()) {
                reqUrl = reqList.url;
                showLoading(reqUrl);
            }
            OkHttpClient http = App.http;
            Request request = reqList.request;
            Call call = http instanceof OkHttpClient ? NBSOkHttp2Instrumentation.newCall(http, request) : http.newCall(request);
            call.enqueue(response);
            result = true;
        } else {
            handler.sendMessage(handler.obtainMessage(-1, getResources().getString(R.string.err_network)));
        }
        return result;
    }

    private List<World> json2data(JSONArray array) throws JSONException {
        // Keeps the array order, and throws JSONException if any element is not an object.
        LinkedList<World> tmp = new LinkedList<World>();
        final int count = array.length();
        for (int i = 0; i < count; i++) {
            World item = new World(array.getJSONObject(i));
            tmp.add(item);
        }
        return tmp;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages are dropped unless the context is a BaseActivity that is not destroyed. The
        // method returns true in every case, so the message counts as handled.
        Context context = getContext();
        if (context instanceof BaseActivity) {
            context = (BaseActivity) context;
        } else {
            context = null;
        }
        if (context != null && !((BaseActivity) context).isDestroy()) {
            // The spinner is stopped for every message type, including errors.
            swipe.setRefreshing(false);
            if (msg.what == -1) {
                dismissLoading(reqUrl);
                reqUrl = null;
                adapter.loaded();
                footer.setState(0);
                BaseActivity.showToast((BaseActivity) context, msg.obj.toString(), Toast.LENGTH_SHORT);
            } else if (msg.what == -2) {
                dismissLoading(reqUrl);
                reqUrl = null;
                @SuppressWarnings("unchecked")
                ListDataWrapper<World> wrapper = (ListDataWrapper<World>) msg.obj;
                // Same lock as isEmpty and the regard update, so readers never see the list
                // mid-replacement.
                synchronized (adapter) {
                    // Example: a page-1 response with nextPage 2 stores page 1, and the next
                    // footer load asks for page 2. A nextPage of -1 stops further footer loads.
                    adapter.nextPage = wrapper.nextPage;
                    adapter.page = wrapper.page;
                    adapter.total = wrapper.total;
                    if (wrapper.isClear) {
                        adapter.clear();
                    }
                    adapter.addAll(wrapper.data);
                    adapter.notifyDataSetChanged();
                    adapter.loaded();
                    // A fresh first page scrolls the list back to the top.
                    if (wrapper.page == 1) {
                        list.setSelection(0);
                    }
                }

                footer.setState(0);
            } else if (msg.what == -3) {
                dismissLoading(reqUrl);
                reqUrl = null;
                LoginActivity.handleTokenInvalid();
            }
        }
        return true;
    }

    @Override
    public boolean isEmpty() {
        boolean result;
        synchronized (adapter) {
            result = adapter.isEmpty();
        }
        return result;
    }

    @Override
    public void notifyDataSetChanged(int flag, Object... params) {
        // Only flag 2 with a ShineRegardEvent as the first parameter and a country or city data
        // type is handled. Only the first World with the event's id is updated, and the list
        // redraws only if one was found.
        if (flag == 2 && params != null && params.length > 0 && params[0] instanceof ShineRegardEvent) {
            ShineRegardEvent event = (ShineRegardEvent) params[0];
            if (("country".equals(event.dataType) || "city".equals(event.dataType))) {
                synchronized (adapter) {
                    boolean isFound = false;
                    ArrayList<World> dataSource = adapter.getAll();
                    final int count = dataSource.size();
                    for (int i = 0; i < count; i++) {
                        World itemData = dataSource.get(i);
                        if (itemData.id == event.id) {
                            itemData.isRegarded = event.isRegarded;
                            isFound = true;
                            break;
                        }
                    }
                    if (isFound) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onLogin(boolean isCurrent) {

    }

    @Override
    public void onLogout(boolean isCurrent) {

    }

    @Override
    public void toTop() {
        list.setSelectionAfterHeaderView();
    }

    private void showLoading(String key) {
        // Show and dismiss events carry the same key so a listener can match them.
        ShineTabLoadingEvent event = new ShineTabLoadingEvent(5, 1, key);
        BaseApplication.dispatchEvent(event);
    }

    private void dismissLoading(String key) {
        ShineTabLoadingEvent event = new ShineTabLoadingEvent(6, 1, key);
        BaseApplication.dispatchEvent(event);
    }

    private class AdapterImpl extends HSZAbstractListViewAdapter<World> implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WorldListItemView itemView;
            if (convertView == null) {
                itemView = new WorldListItemView(parent.getContext());
            } else {
                itemView = (WorldListItemView) convertView;
            }
            World itemData = get(position);
            // The last position hides its separator band.
            itemView.update(position, itemData, position == getCount() - 1);
            return itemView;
        }

        @Override
        public void onFooterLoad() {
            // nextPage -1 means there are no more pages. Otherwise the footer switches to state 2
            // while loading, and handleMessage resets it to 0 on success or error. Example: page 3
            // loaded leads to a request for page 4 without clearing.
            if (nextPage != -1) {
                super.onFooterLoad();
                footer.setState(2);
                obtainData(page + 1, false);
            }
        }

        @Override
        public void onRefresh() {
            // Pull-to-refresh reloads page 1 and clears the list, without sending a loading event
            // because the spinner is already showing.
            obtainData(1, true);
        }

    }

}
