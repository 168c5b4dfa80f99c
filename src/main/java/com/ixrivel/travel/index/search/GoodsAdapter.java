/*
 * Feeds the goods tab of search results. Each page request posts a search call, turns the JSON
 * reply into GoodsItem objects and hands them to the inherited handler as message -2. A second
 * call then marks the items the signed-in user has saved as favorites and posts message 2. Page 1
 * empties the list before its request, and getView and onItemClick take the same adapter lock as
 * that clear, so rows are not read while the list is reset. Failures reach the handler as message
 * -1 with a text for the user, or as -3 for one favorite-query error code.
 */
package com.ixrivel.travel.index.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.rn.OrderActivity;

import elmevan.http.RequestParams;
import elmevan.system.ELog;
import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class GoodsAdapter extends BaseSearchAdapter<GoodsItem> {

    GoodsAdapter(SearchTabsFragment host) {
        super(host);
    }

    @Override
    public synchronized View getView(int position, View convertView, ViewGroup parent) {
        GoodsItemView itemView = null;
        if (convertView == null) {
            itemView = new GoodsItemView(parent.getContext());
            itemView.setLayoutParams(
                    new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            host.getResources().getDimensionPixelSize(R.dimen.full_search_tabs_picture_size)));
        } else {
            itemView = (GoodsItemView) convertView;
        }
        itemView.update(position, get(position), keyword);
        return itemView;
    }

    @Override
    public synchronized void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        if (position < getCount()) {
            GoodsItem data = get(position);
            OrderActivity.startProductDetail(host.getActivity(), String.valueOf(data.id), -1);
        }
        NBSEventTraceEngine.onItemClickExit();
    }

    @Override
    protected void obtainData(final int page) {
        // A signed-out user (App.SELF null) searches with a null token.
        String token = App.SELF == null ? null : App.SELF.getToken();
        RequestParams params = HTTP.searchGoods(token, keyword, page);
        if (params != null) {
            if (page == 1) {
                // Clearing under the adapter lock keeps getView and onItemClick, which are
                // synchronized on this adapter, from indexing a list that is being emptied.
                synchronized (this) {
                    clear();
                }
            }
            // loading state
            footerState = 2;
            viewFooter.setState(footerState);

            OkHttpClient http = App.http;
            Request request = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
            Call call = NBSOkHttp2Instrumentation.newCall(http, request);
            call.enqueue(new JsonHttpResponse() {

                @Override
                protected void onComplete(Object response) {
                    // A reply that arrives after the fragment has left its activity is dropped, so
                    // nothing touches the handler or host resources.
                    if (host == null || !host.isAdded()) {
                        return;
                    }
                    ELog.i(response.toString());
                    try {
                        // A reply that is not a JSONObject, or an entry of line that is not an
                        // object, throws into the catch below and is reported as message -1.
                        JSONObject jsonData = (JSONObject) response;
                        int nextPage = Tools.getInt(jsonData, "nextPage");
                        int total = Tools.getInt(jsonData, "total");
                        JSONArray jsonArray = jsonData.optJSONArray("line");
                        // A missing line array counts as an empty page: a wrapper with no items is
                        // still sent, and the favorite query is skipped.
                        int jsonSize = jsonArray == null ? 0 : jsonArray.length();
                        final List<GoodsItem> dataSource = new ArrayList<GoodsItem>(jsonSize);
                        for (int i = 0; i < jsonSize; i++) {
                            GoodsItem item = new GoodsItem(jsonArray.getJSONObject(i));
                            dataSource.add(item);
                        }
                        // The wrapper carries the page asked for, the nextPage and total given by
                        // the server, and whether this is the first page. For example, page 1 with
                        // nextPage 2 and total 35 marks a fresh list with more to come.
                        ListDataWrapper<GoodsItem> wrapper = new ListDataWrapper<GoodsItem>(
                                GoodsItem.class.getName(), page,
                                nextPage, total, page == 1, dataSource);
                        handler.sendMessage(handler.obtainMessage(-2, wrapper));

                        if (dataSource.size() > 0) {
                            // The favorite query runs after the items are posted. It later changes
                            // isFavorite on these same objects and then posts message 2.
                            queryFavoriteState(dataSource);
                        }
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(-1,
                                host.getString(R.string.err_obtain_data)));
                    }
                }

                @Override
                protected void onError(int code, String msg, Exception exception) {
                    ELog.e("Error:" + code + " Msg:" + msg
                            + " Exception:"
                            + (exception == null ? null : exception.getMessage()));
                    // Errors with code -99998 are only logged; every other code posts its message
                    // text as message -1.
                    if (code != -99998) {
                        handler.sendMessage(handler.obtainMessage(-1, msg));
                    }
                }
            });
        }
    }

    /**
     * Skipped when no user is signed in or the phone has no network, so items keep the isFavorite
     * value parsed from the search reply.
     */
    private void queryFavoriteState(final List<GoodsItem> inputDataSource) {
        if (App.SELF == null || !App.PHONE.isNetworkAvailable()) {
            return;
        }

        // Ids are sent as strings with the kind new_product; for example, items 101 and 205 become
        // {"101", "205"}.
        String[] numIids = new String[inputDataSource.size()];
        for (int i = 0; i < numIids.length; ++i) {
            numIids[i] = String.valueOf(inputDataSource.get(i).id);
        }
        RequestParams params = HTTP.queryFavoriteState(App.SELF.getToken(),
                numIids, "new_product");
        if (params != null) {
            OkHttpClient http = App.http;
            Request request = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
            Call call = NBSOkHttp2Instrumentation.newCall(http, request);
            call.enqueue(
                    new JsonHttpResponse() {

                        @Override
                        protected void onComplete(Object response) {
                            // This callback returns early only when host is null or detached;
                            // otherwise it goes on to mark items.
                            if (host == null || host.isDetached()) {
                                return;
                            }
                            ELog.i(response.toString());
                            try {
                                // The reply is a JSON array of favorite ids as strings. Each is
                                // parsed as an int and marks the first item with that id. An id
                                // that does not parse throws, which keeps the items marked so far
                                // and skips message 2.
                                JSONArray jsonArray = (JSONArray) response;
                                int jsonSize = jsonArray.length();
                                if (jsonSize > 0) {
                                    for (int i = 0; i < jsonSize; i++) {
                                        int id = Integer.parseInt(jsonArray.getString(i));
                                        for (int j = 0; j < inputDataSource.size(); j++) {
                                            GoodsItem data = inputDataSource.get(j);
                                            if (data.id == id) {
                                                data.isFavorite = true;
                                                break;
                                            }
                                        }
                                    }
                                    // Message 2 is sent whenever the array is non-empty, even if
                                    // none of its ids matched an item; an empty array sends
                                    // nothing.
                                    handler.sendEmptyMessage(2);
                                }
                            } catch (Exception e) {
                                ELog.e(e);
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void onError(int code, String msg,
                                               Exception exception) {
                            ELog
                                    .e("Error:" + code + " Msg:" + msg
                                            + " Exception:"
                                            + (exception == null ? null
                                            : exception.getMessage()));
                            // Code 10 posts message -3; other failures are only logged.
                            if (code == 10) {
                                handler.sendEmptyMessage(-3);
                            }
                        }
                    });
        }
    }
}
