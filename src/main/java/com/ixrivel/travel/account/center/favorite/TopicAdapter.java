/*
 * Backs a list of favorited topics. obtainData checks the network and login, then asks the server
 * for one page of favorites of type "thtopic" for the host activity's city. It parses the reply
 * into TopicItem objects and passes them, wrapped in a ListDataWrapper, to the inherited handler.
 * getView shows each item in a reused TopicItemView row. onSaveInstanceState and
 * onRestoreInstanceState carry page, nextPage, total, the items and the request flag through a
 * Bundle, so a restore must read a bundle that the save filled.
 */
package com.ixrivel.travel.account.center.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class TopicAdapter extends BaseFavoriteAdapter<TopicItem> {

    TopicAdapter(final BaseFavoriteFragment host, final String typeName) {
        super(host, typeName);
    }

    protected void onSaveInstanceState(Bundle outState) {
        // The key prefix is the runtime class name, so adapters of other classes that save into
        // the same Bundle use different keys.
        final String key = getClass().getName();
        outState.putParcelable(
                key + "_data",
                new ListDataWrapper<TopicItem>(TopicItem.class.getName(), page, nextPage, total, false, dataSource)
        );
        outState.putBoolean(key + "_state", isRequestComplated);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        final String key = getClass().getName();
        // The wrapper is used without a null check, so this bundle must come from
        // onSaveInstanceState of the same class.
        ListDataWrapper<TopicItem> wrapper = savedInstanceState.getParcelable(key + "_data");
        page = wrapper.page;
        nextPage = wrapper.nextPage;
        total = wrapper.total;
        // Clearing first makes the restore replace the list instead of adding to what is already
        // shown.
        dataSource.clear();
        dataSource.addAll(wrapper.data);
        isRequestComplated = savedInstanceState.getBoolean(key + "_state");
    }


    @Override
    public synchronized View getView(int position, View convertView, ViewGroup parent) {
        TopicItemView view;
        if(convertView == null) {
            view = new TopicItemView(parent.getContext());
            // Every new row gets the full width and a fixed height of pictureSize[0]; recycled
            // rows keep the layout params they already have.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, pictureSize[0]));
        }
        else {
            view = (TopicItemView) convertView;
        }
        // update skips rebinding when the row already shows this same item instance.
        view.update(position, this.get(position));
        return view;
    }

    @Override
    protected void obtainData(final int page) {
        // With no host activity the call does nothing at all, not even a toast.
        MyFavoriteActivity activity = host.getMyFavoriteActivity();
        if (activity != null) {
            if (!App.PHONE.isNetworkAvailable()) {
                BaseActivity.showToast(host.getActivity(), R.string.err_network, Toast.LENGTH_SHORT);
                return;
            }
            // Without a logged-in user the request is not sent; the login screen opens instead.
            if (App.SELF == null) {
                BaseActivity.showToast(host.getActivity(), R.string.please_login, Toast.LENGTH_SHORT);
                host.startActivity(new Intent(host.getActivity(), LoginActivity.class));
                return;
            }
            RequestParams params = HTTP.obtainMyFavorites(App.SELF.getToken(), page, activity.cityId, "thtopic");
            if (params != null) {
                // Asking for page 1 is a refresh, so the old rows are dropped before the new
                // request, under the same lock as getView.
                if (page == 1) {
                    synchronized (TopicAdapter.this) {
                        clear();
                    }
                }
                // 2: loading state of the footer
                host.viewFooter.setState(2);
                NBSOkHttp2Instrumentation.
                        newCall(App.http, NBSOkHttp2Instrumentation.build(params.toRequestBuilder()))
                        .enqueue(new JsonHttpResponse() {
                            @Override
                            protected void onComplete(Object dataObject) {
                                // A reply that arrives after the fragment is detached is ignored.
                                if (host != null && !host.isDetached()) {
                                    ELog.i(dataObject.toString());
                                    // The flag is set before parsing, so it is true even when the
                                    // reply turns out to be malformed.
                                    isRequestComplated = true;
                                    try {
                                        JSONObject jsonData = (JSONObject) dataObject;
                                        int nextPage = Tools.getInt(jsonData, "nextPage");
                                        int total = Tools.getInt(jsonData, "totalCount");
                                        JSONArray jsonArray = jsonData.optJSONArray("list");
                                        // A reply with no "list" array gives a size of 0 and an
                                        // empty page, not an error.
                                        int size = jsonArray == null ? 0 : jsonArray.length();
                                        // This local list hides the adapter's dataSource field;
                                        // items only reach the adapter through the handler
                                        // message.
                                        List<TopicItem> dataSource = new ArrayList<>(size);
                                        TopicItem itemData;
                                        for (int i = 0; i < size; i++) {
                                            itemData = new TopicItem(jsonArray.getJSONObject(i));
                                            dataSource.add(itemData);
                                        }
                                        ListDataWrapper<TopicItem> wrapper = new ListDataWrapper<TopicItem>(
                                                TopicItem.class.getName(),
                                                page,
                                                nextPage,
                                                total,
                                                page == 1,
                                                dataSource
                                        );
                                        // Message code -2 carries the parsed page; on a parse
                                        // failure code -1 carries a generic error text instead.
                                        handler.sendMessage(handler.obtainMessage(-2, wrapper));
                                    } catch (Exception e) {
                                        ELog.e(e);
                                        e.printStackTrace();
                                        handler.sendMessage(handler.obtainMessage(-1, host.getString(R.string.err_obtain_data)));
                                    }
                                }
                            }

                            @Override
                            protected void onError(int error, String msg, Exception e) {
                                ELog.e("Error:" + error + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                                // -99998: request was cancelled
                                if (error != -99998) {
                                    // Every other error code is passed to the handler as code -1
                                    // with the server message.
                                    handler.sendMessage(handler.obtainMessage(-1, msg));
                                }
                            }
                        });

            }
        }
    }
}
