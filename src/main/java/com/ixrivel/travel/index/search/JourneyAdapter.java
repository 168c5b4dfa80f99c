/*
 * Feeds the journey tab of search results in the same way as the goods tab. A page request posts a
 * search call, the JSON list becomes JourneyItem objects handed to the inherited handler as
 * message -2, and a follow-up call marks the signed-in user's favorites and posts message 2. Here
 * the search is sent without a token, ids are strings compared as they are, and no total is read
 * from the reply. Page 1 clears the list under the same adapter lock that getView and onItemClick
 * hold.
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
import com.ixrivel.travel.journey.JourneyDetailActivity;

import elmevan.http.RequestParams;
import elmevan.system.ELog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class JourneyAdapter extends BaseSearchAdapter<JourneyItem> {

    JourneyAdapter(SearchTabsFragment host) {
        super(host);
    }

    @Override
    public synchronized View getView(int position, View convertView, ViewGroup parent) {
        JourneyItemView itemView = null;
        if (convertView == null) {
            itemView = new JourneyItemView(parent.getContext());
            itemView.setLayoutParams(
                    new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            host.getResources().getDimensionPixelSize(R.dimen.full_search_tabs_picture_size)));
        } else {
            itemView = (JourneyItemView) convertView;
        }
        itemView.update(position, get(position), keyword);
        return itemView;
    }

    @Override
    public synchronized void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        if (position < getCount()) {
            JourneyItem data = get(position);
            JourneyDetailActivity.start(host.getActivity(), data.id);
        }
        NBSEventTraceEngine.onItemClickExit();
    }

    @Override
    protected void obtainData(final int page) {
        RequestParams params = HTTP.searchJourneies(null, keyword, page);
        if (params != null) {
            if (page == 1) {
                // Emptying the list inside the adapter lock stops getView and onItemClick, both
                // synchronized on this adapter, from reading positions while the list shrinks.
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
                    // A reply for a fragment no longer added to its activity is ignored.
                    if (host == null || !host.isAdded()) {
                        return;
                    }
                    ELog.i(response.toString());
                    try {
                        JSONObject jsonData = (JSONObject) response;
                        // nextPage must be present and hold an integer as a string. A missing key
                        // or a non-number throws, and the page is reported as message -1 with the
                        // err_obtain_data text.
                        int nextPage = Integer.parseInt(jsonData
                                .getString("nextPage"));
                        JSONArray jsonArray = jsonData.optJSONArray("list");
                        // A missing list array means zero items, which still posts an empty
                        // wrapper.
                        int jsonSize = jsonArray == null ? 0 : jsonArray
                                .length();
                        final List<JourneyItem> dataSource = new ArrayList<JourneyItem>(
                                jsonSize);
                        for (int i = 0; i < jsonSize; i++) {
                            JSONObject jn = jsonArray.getJSONObject(i);
                            JourneyItem item = new JourneyItem(jn);
                            dataSource.add(item);
                        }
                        // The total is passed as 0 because none is read from this reply. For
                        // example, page 3 with nextPage 4 gives a wrapper that is not marked as a
                        // first page.
                        ListDataWrapper<JourneyItem> wrapper = new ListDataWrapper<JourneyItem>(
                                JourneyItem.class.getName(), page,
                                nextPage, 0, page == 1, dataSource);
                        handler.sendMessage(handler.obtainMessage(-2,
                                wrapper));

                        //get favorite state
                        if (dataSource.size() > 0) {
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
                    // Code -99998 is only logged; any other failure posts its message as message
                    // -1.
                    if (code != -99998) {
                        handler.sendMessage(handler.obtainMessage(-1, msg));
                    }
                }
            });
        }
    }

    private void queryFavoriteState(final List<JourneyItem> inputDataSource) {
        // Without a signed-in user or network, the favorite query is skipped and isFavorite stays
        // as parsed.
        if (App.SELF == null || !App.PHONE.isNetworkAvailable()) {
            return;
        }

        String[] numIids = new String[inputDataSource.size()];
        for (int i = 0; i < numIids.length; ++i) {
            // Journey ids are already strings, so they are sent unchanged with the kind yp_line.
            numIids[i] = inputDataSource.get(i).id;
        }
        RequestParams params = HTTP.queryFavoriteState(App.SELF.getToken(),
                numIids, "yp_line");
        if (params != null) {
            OkHttpClient http = App.http;
            Request request = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
            Call call = NBSOkHttp2Instrumentation.newCall(http, request);
            call.enqueue(
                    new JsonHttpResponse() {

                        @Override
                        protected void onComplete(Object response) {
                            // Here the callback stops only for a null or detached host.
                            if (host == null || host.isDetached()) {
                                return;
                            }
                            ELog.i(response.toString());
                            try {
                                // Each string in the reply array is compared with equals against
                                // the item ids and marks the first match. A reply that is not a
                                // JSON array is caught and only logged.
                                JSONArray jsonArray = (JSONArray) response;
                                int jsonSize = jsonArray.length();
                                if (jsonSize > 0) {
                                    for (int i = 0; i < jsonSize; i++) {
                                        String id = jsonArray.getString(i);
                                        for (int j = 0; j < inputDataSource.size(); j++) {
                                            JourneyItem data = inputDataSource
                                                    .get(j);
                                            if (data.id.equals(id)) {
                                                data.isFavorite = true;
                                                break;
                                            }
                                        }
                                    }
                                    // Sent once per non-empty reply, whether or not any id
                                    // matched; an empty array posts nothing.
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
                            // Only code 10 posts message -3; other errors are only logged.
                            if (code == 10) {
                                handler.sendEmptyMessage(-3);
                            }
                        }
                    });
        }
    }
}
