/*
 * Shows a paged, pull-to-refresh list of comment notifications fetched from the server. obtainData
 * checks the network and the login, requests a page, and json2data turns the JSON reply into a
 * wrapper that is posted to the fragment's handler. handleMessage then updates the adapter, the
 * refresh spinner and the footer. Message 0 reports a failure, 1 carries a page of data, and 10
 * signals an invalid token. Page 1 is loaded on first creation and on refresh, later pages when
 * the footer asks for more, and the list survives through the saved instance state.
 */
package com.ixrivel.travel.account.center.message;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.http.RequestParams;
import elmevan.push.PushMessageHandler;
import elmevan.system.BaseActivity;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.util.Tools;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;
import elmevan.widget.list.HSZSwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentNotificationFragment extends BaseFragment {

    /**
     * Holds the loaded notifications together with the page cursor (page and nextPage) that drives
     * footer paging.
     */
    private final AdapterImpl adapter = new AdapterImpl();

    private HSZSwipeListView<NotifyComment> swipe;

    private HSZFooterView viewFooter;

    /**
     * A pull-to-refresh reloads page 1 and replaces the current list.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            obtainData(1, true);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once; a retained root is returned as is.
        if (root != null) {
            return root;
        }

        FrameLayout view = new FrameLayout(host);

        ImageView empty = new ImageView(host);
        empty.setImageResource(R.drawable.result_default);

        viewFooter = new HSZFooterView(host);
        viewFooter.setEmptyView(empty);
        // The footer stays hidden while the list is empty until the first page arrives, when
        // handleMessage turns this off so the empty image can appear.
        viewFooter.setHideIfEmpty(true);
        viewFooter.setAdapter(adapter);

        HSZSimpleListView<NotifyComment> list = new HSZSimpleListView<>(host);
        list.setDividerHeight(0);
        list.addFooterView(viewFooter);
        list.setFooterDividersEnabled(false);
        list.setAdapter(adapter);
        list.setSelector(new ColorDrawable(Color.TRANSPARENT));

        swipe = new HSZSwipeListView<>(host);
        swipe.setReference(list);
        swipe.setColorSchemeColors(host.getResources().getColor(R.color.main));
        swipe.setOnRefreshListener(refreshListener);
        root = swipe;

        view.addView(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // root ends up as the frame that wraps the swipe layout, and that frame is what
        // initLoading and the return see.
        root = view;
        initLoading();

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        adapter.saveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A fresh start shows loading and fetches page 1. A restore rebuilds the adapter from the
        // bundle with no network call.
        if (savedInstanceState == null) {
            showLoading();
            obtainData(1, true);
        } else {
            adapter.restoreInstanceState(savedInstanceState);
            adapter.notifyDataSetChanged();
            viewFooter.update();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive after the host is gone are ignored, but are still reported as
        // handled.
        if (host != null) {
            dismissLoading();
            switch (msg.what) {
                // On failure an optional message is toasted, the spinner is stopped and the
                // adapter is marked loaded, so the footer can trigger another load.
                case 0: {
                    if (msg.obj != null) {
                        showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
                    }
                    if (swipe.isRefreshing()) {
                        swipe.setRefreshing(false);
                    }
                    synchronized (adapter) {
                        adapter.loaded();
                        viewFooter.setState(0);
                    }
                    break;
                }
                case 1: {
                    if (swipe.isRefreshing()) {
                        swipe.setRefreshing(false);
                    }
                    @SuppressWarnings("unchecked")
                    ListDataWrapper<NotifyComment> wrapper = (ListDataWrapper<NotifyComment>) msg.obj;
                    // Receiving the first page clears all pending push notifications.
                    if (wrapper.page == 1) {
                        PushMessageHandler.clearAll(host);
                    }
                    synchronized (adapter) {
                        // isClear is true for the first load and for refresh, and false for footer
                        // pages, which append to the list.
                        if (wrapper.isClear) {
                            adapter.clear();
                        }
                        adapter.addAll(wrapper.data);
                        // The stored cursor lets onFooterLoad request page + 1 and stop once
                        // nextPage is -1.
                        adapter.page = wrapper.page;
                        adapter.nextPage = wrapper.nextPage;
                        adapter.notifyDataSetChanged();
                        adapter.loaded();
                        viewFooter.setHideIfEmpty(false);
                        viewFooter.setState(0);
                    }
                    break;
                }
                // With an invalid token, LoginActivity handles the token and the hosting activity
                // is closed.
                case 10: {
                    LoginActivity.handleTokenInvalid();
                    host.finish();
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Offline or logged-out calls post message 0 so the spinner and footer reset; the logged-out
     * case also opens the login screen. A null params value means no request is sent and no
     * message is posted.
     */
    private void obtainData(final int page, final boolean isClear) {
        if (host == null) {
            return;
        }
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            handler.sendEmptyMessage(0);
            return;
        }
        if (App.SELF == null) {
            showToast(R.string.please_login, Toast.LENGTH_SHORT);
            handler.sendEmptyMessage(0);
            if (host == null) {
                host = (BaseActivity) App.ACTIVITIES.getCurrent();
            }
            Intent intent = new Intent(host, LoginActivity.class);
            this.startActivity(intent);
            return;
        }

        RequestParams params = HTTP.getNotificationData(App.SELF.getToken(), true, page);
        if (params != null) {
            App.http.newCall(params.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {

                @Override
                protected void onComplete(Object data) {
                    ELog.i(data.toString());
                    try {
                        // The reply reaches the UI only as a handler message. A parse failure
                        // posts message 0 with an error string, and only while the fragment is
                        // still attached.
                        ListDataWrapper<NotifyComment> tmp = json2data((JSONObject) data, page, isClear);
                        handler.sendMessage(handler.obtainMessage(1, tmp));
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        if (host != null && (!isDetached())) {
                            handler.sendMessage(handler.obtainMessage(0,
                                    host.getString(R.string.err_obtain_data)));
                        }
                    }
                }

                @Override
                protected void onError(int code, String msg, Exception e) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:" +
                            (e == null ? null : e.getMessage()));
                    // Code 10 becomes message 10; code -99998 posts nothing; any other code posts
                    // message 0 carrying the server's message.
                    if (code == 10) {
                        handler.sendEmptyMessage(10);
                    } else if (code != -99998) {
                        handler.sendMessage(handler.obtainMessage(0, msg));
                    }
                }

            });
        }
    }

    /**
     * Reads nextPage and the "list" array. A missing or empty array gives an empty but valid page;
     * for example, three objects on page 2 with nextPage 3 produce a wrapper of three items.
     */
    private ListDataWrapper<NotifyComment> json2data(final JSONObject obj, final int page,
            final boolean isClear) throws Exception {
        int nextPage = Tools.getInt(obj, "nextPage");
        JSONArray array = obj.optJSONArray("list");
        List<NotifyComment> tmp = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                tmp.add(new NotifyComment(array.getJSONObject(i)));
            }
        }
        return new NotifyComment.MessageListDataWrapper(page, nextPage, 0, isClear, tmp);
    }

    private class AdapterImpl extends HSZAbstractListViewAdapter<NotifyComment> {

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            NotificationItem item;
            // Recycled rows are reused, which assumes every row view this adapter returns is a
            // NotificationItem.
            if (convertView == null) {
                item = new NotificationItem(host);
            } else {
                item = (NotificationItem) convertView;
            }
            item.update(get(position));
            return item;
        }

        @Override
        public void onFooterLoad() {
            // A nextPage of -1 stops paging. Otherwise, on page 2, for example, the footer
            // switches to state 2 and page 3 is requested as an append.
            if (nextPage != -1) {
                super.onFooterLoad();
                viewFooter.setState(2);
                obtainData(page + 1, false);
            }
        }

        @Override
        public void saveInstanceState(final Bundle outState, final Object... objects) {
            super.saveInstanceState(outState, objects);
            outState.putParcelableArrayList(getSavedDataSourceKey(), getAll());
        }

        @Override
        public void restoreInstanceState(final Bundle inputState, final Object... objects) {
            super.restoreInstanceState(inputState, objects);
            // Restored items are added to whatever the adapter already holds rather than replacing
            // it.
            ArrayList<NotifyComment> dataSource =
                    inputState.getParcelableArrayList(getSavedDataSourceKey());
            addAll(dataSource);
        }

    }
}
