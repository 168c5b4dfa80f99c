/*
 * Runs the modify-journeys page: it builds a swipe-to-refresh list, fetches pages of journeys over
 * HTTP, and feeds them into the list adapter. Request callbacks arrive off the UI path and post
 * their results to a Handler created with the controller, and handleMessage applies every adapter
 * and view change. Page 1 loads show the host's loading overlay and replace the list, while footer
 * loads fetch the next page and append to it. req tracks the newest request so a back press can
 * cancel it. isDataInitialized records that a load succeeded, lets initializeData skip refetching,
 * and survives through saved state. initialize must run before getView or the state methods, since
 * they use the views it creates.
 */
package com.ixrivel.travel.account.center.customization.modify;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.account.center.customization.CustomizationJourneyActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;
import com.ixrivel.travel.journey.JourneyDetailActivity;

import elmevan.system.ELog;
import elmevan.util.Tools;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModifyJourneyController implements Handler.Callback {

    private CustomizationJourneyActivity host;
    private View root;
    private SwipeRefreshLayout containerSwipe;
    private final AdapterImpl adapter = new AdapterImpl();
    private HSZSimpleListView<?> list;
    private HSZFooterView viewFooter;
    private RequestWrapper req;
    /**
     * These message codes are -1 for an invalid token (leave the screen), 0 for an error toast,
     * and 1 for a page of rows to apply.
     */
    private final int HANDLER_TOKEN_INVALID = -1, HANDLER_TOAST = 0, HANDLER_UPDATE = 1;
    private final String KEY_DATA = "modify_data", KEY_DATA_INITIALIZED = "initialized_data";
    /**
     * Handler(Callback) binds to the looper of the thread that constructs the controller, which is
     * the activity's onCreate, so handleMessage runs there.
     */
    private final Handler handler = new Handler(this);
    private boolean isDataInitialized = false;

    public ModifyJourneyController(CustomizationJourneyActivity activity) {
        this.host = activity;
    }

    @SuppressWarnings("deprecation")
    public void initialize() {
        root = View.inflate(host, R.layout.modify_journey, null);
        Resources res = host.getResources();
        containerSwipe = (SwipeRefreshLayout) root.findViewById(R.id.swipe);
        containerSwipe.setColorSchemeColors(res.getColor(R.color.background));
        containerSwipe.setSize(SwipeRefreshLayout.LARGE);
        containerSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once, because the page-1 request shows the host's
                // loading overlay instead.
                containerSwipe.setRefreshing(false);
                obtainData(1, true);
            }
        });

        ImageView empty = new ImageView(host);
        empty.setImageResource(R.drawable.result_default);
        viewFooter = new HSZFooterView(host);
        viewFooter.setEmptyView(empty);
        // The empty image stays hidden until the first successful update turns this off, so the
        // empty state appears only after a load returned no rows.
        viewFooter.setHideIfEmpty(true);
        viewFooter.setAdapter(adapter);
        viewFooter.update();

        // A zero-height header shifts list positions by one, which is why onItemClick works from
        // id rather than position.
        View viewHeader = new View(host);
        viewHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));

        list = (HSZSimpleListView<?>) root.findViewById(R.id.list);
        list.addHeaderView(viewHeader);
        list.addFooterView(viewFooter);
        list.setOnItemClickListener(adapter);
        list.setAdapter((ListAdapter) adapter);
    }

    @SuppressWarnings("unchecked")
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        isDataInitialized = savedInstanceState.getBoolean(KEY_DATA_INITIALIZED);
        // Assumes onSaveInstanceState wrote this entry. The rows are added to a freshly created
        // adapter, and total is restored even though fetched pages save it as 0.
        ListDataWrapper<ModifyJourney> wrapper = (ListDataWrapper<ModifyJourney>) savedInstanceState.getParcelable(KEY_DATA);
        adapter.addAll(wrapper.data);
        adapter.page = wrapper.page;
        adapter.nextPage = wrapper.nextPage;
        adapter.total = wrapper.total;
        adapter.notifyDataSetChanged();
        viewFooter.update();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_DATA_INITIALIZED, isDataInitialized);
        outState.putParcelable(KEY_DATA, new ListDataWrapper<ModifyJourney>(ModifyJourney.class.getName(), adapter.page, adapter.nextPage,
                adapter.total, adapter.getAll()));
    }

    public boolean onBackPressed() {
        boolean handled = false;
        // Consumes back only while the loading overlay is up, which happens during page-1 fetches.
        // In that case it drops the overlay and cancels the pending request.
        if (host.isShownLoading()) {
            host.dismissLoading();
            disconnect();
            handled = true;
        }
        return handled;
    }

    public View getView() {
        return root;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
        // An error returns the adapter from its loading state and moves the footer from state 2,
        // set in onFooterLoad, back to 0, so the footer can try again.
        if (msg.what == HANDLER_TOAST) {
            host.dismissLoading();
            host.showToast((String) msg.obj, Toast.LENGTH_SHORT);
            synchronized (adapter) {
                adapter.loaded();
                viewFooter.setState(0);
            }
        } else if (msg.what == HANDLER_UPDATE) {
            host.dismissLoading();
            ListDataWrapper<ModifyJourney> wrapper = (ListDataWrapper<ModifyJourney>) msg.obj;
            synchronized (adapter) {
                // isClear is true for every page-1 fetch (first load, refresh, update), so old
                // rows are dropped before new ones are added; footer pages append.
                if (wrapper.isClear) {
                    adapter.clear();
                }
                adapter.addAll(wrapper.data);
                adapter.page = wrapper.page;
                // nextPage comes from the server, and -1 stops further footer loads in
                // onFooterLoad.
                adapter.nextPage = wrapper.nextPage;
                adapter.notifyDataSetChanged();
                adapter.loaded();
                viewFooter.setHideIfEmpty(false);
                viewFooter.setState(0);
            }
        } else if (msg.what == HANDLER_TOKEN_INVALID) {
            // An invalid token closes the whole activity, not just this page.
            host.dismissLoading();
            LoginActivity.handleTokenInvalid();
            host.finish();
        }
        return true;
    }

    private class AdapterImpl extends HSZAbstractListViewAdapter<ModifyJourney> implements AdapterView.OnItemClickListener {

        /**
         * The convertView cast assumes recycled rows were created by this method.
         */
        public synchronized View getView(int position, View convertView, ViewGroup parent) {
            ModifyJourneyItemView item = null;
            if (convertView == null) {
                item = new ModifyJourneyItemView(host);
            } else {
                item = (ModifyJourneyItemView) convertView;
            }
            ModifyJourney itemData = get(position);
            item.update(itemData);
            return item;
        }

        @Override
        public void onFooterLoad() {
            // Requests page + 1 rather than nextPage. For example, after page 2 with nextPage 3,
            // page 3 is fetched; when nextPage is -1, nothing happens.
            if (nextPage != -1) {
                super.onFooterLoad();
                viewFooter.setState(2);
                obtainData(page + 1, false);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            synchronized (this) {
                // id is the adapter position, not counting the header view
                if (id >= 0) {
                    int index = (int) id;
                    if (index < getCount()) {
                        JourneyDetailActivity.start(host, String.valueOf(get(index).id), 1);
                    }
                }
            }
        }

    }

    /**
     * Fetches only until a load has succeeded; updateData refetches unconditionally.
     */
    public void initializeData() {
        if (!isDataInitialized) {
            obtainData(1, true);
        }
    }

    public void updateData() {
        obtainData(1, true);
    }

    private void obtainData(final int page, final boolean isClear) {
        // Without a network, only the loading state is reset and a toast is shown. With no
        // logged-in user (App.SELF is null), the login screen opens and nothing is fetched.
        if (null != host) {
            if (!App.PHONE.isNetworkAvailable()) {
                adapter.loaded();
                viewFooter.setState(0);
                host.showToast(R.string.err_network, Toast.LENGTH_SHORT);
            } else if (null == App.SELF) {
                host.showToast(R.string.please_login, Toast.LENGTH_SHORT);
                host.startActivity(new Intent(host, LoginActivity.class));
            } else {
                // Only page-1 loads show the blocking overlay, so footer loads leave the list
                // usable.
                if (page == 1) {
                    host.showLoading();
                }
                final RequestWrapper current = HTTP.obtainModifyJourneys(App.SELF.getToken(), page);
                // req always points at the newest request. Each callback clears it only if it
                // still refers to its own request, so a late reply does not lose track of a newer
                // one.
                req = current;
                NBSOkHttp2Instrumentation.newCall(App.http, current.request).enqueue(new JsonHttpResponse() {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected void onComplete(Object dataObject) {
                        ELog.i(dataObject.toString());
                        JSONObject json = (JSONObject) dataObject;
                        try {
                            int newPage = Tools.getInt(json, "nextPage");
                            JSONArray array = json.optJSONArray("list");
                            // A missing "list" array yields an empty page, which still counts as a
                            // success.
                            int n = array == null ? 0 : array.length();
                            ArrayList<ModifyJourney> modifyJourneys = new ArrayList<ModifyJourney>(n);
                            ModifyJourney modifyJourney = null;
                            for (int i = 0; i < n; i++) {
                                modifyJourney = new ModifyJourney(array.getJSONObject(i));
                                modifyJourneys.add(modifyJourney);
                            }
                            ListDataWrapper<ModifyJourney> wrapper = new ListDataWrapper<ModifyJourney>(ModifyJourney.class.getName(), page, newPage, 0,
                                    isClear, modifyJourneys);
                            handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE, wrapper));
                            // This is set on the callback thread, before the handler has applied
                            // the rows.
                            isDataInitialized = true;
                            if (req == current) {
                                req = null;
                            }
                        } catch (Exception e) {
                            ELog.e(e);
                            e.printStackTrace();
                            handler.sendMessage(handler.obtainMessage(
                                    HANDLER_TOAST,
                                    host.getString(R.string.err_obtain_data)));
                            if (req == current) {
                                req = null;
                            }
                        }
                    }

                    @Override
                    protected void onError(int code, String msg, Exception e) {
                        ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                        // Code 10 means the token is invalid. Code -99998 produces no toast.
                        // Either way the request reference is cleared if it still refers to this
                        // request.
                        if (code == 10) {
                            handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
                        } else if (code != -99998) {
                            handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
                        }
                        if (req == current) {
                            req = null;
                        }
                    }
                });
            }
        }
    }

    private void disconnect() {
        // Cancels by the request's tag on the shared client. The finally block clears req even if
        // cancel throws.
        if (null != req && null != req.request) {
            try {
                ELog.i("");
                App.http.cancel(req.request.tag());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                req = null;
            }
        }
    }

    /**
     * The activity's onNewIntent reads this to choose updateData over initializeData for the
     * modify page.
     */
    public boolean isDataInitialized() {
        return isDataInitialized;
    }

}
