/*
 * Feeds the favorite points list: it requests pages of "yppoi" favorites for the host activity's
 * city, parses the JSON reply into PoiItem objects, and passes the page to the inherited handler
 * as a ListDataWrapper. The paging fields (page, nextPage, total), dataSource and
 * isRequestComplated are inherited and shared by the network callback, getView and the
 * save/restore pair. getView recycles PoiItemView rows and binds each one to the item at its
 * position. A request for page 1 empties the list before it is sent.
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

class PoiAdapter extends BaseFavoriteAdapter<PoiItem> {

    PoiAdapter(BaseFavoriteFragment host, String itemType) {
        super(host, itemType);
    }

    /**
     * Keys are prefixed with the runtime class name so several adapters can share one Bundle
     * without clashing. The wrapper's first-page flag is always saved as false.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        final String className = getClass().getName();
        outState.putParcelable(className + "_data", new ListDataWrapper<PoiItem>(PoiItem.class.getName(), page, nextPage, total, false, dataSource));
        outState.putBoolean(className + "_state", isRequestComplated);
    }

    /**
     * Must use the same keys as onSaveInstanceState and expects the "_data" entry to exist. The
     * current list is replaced by the saved items, not merged with them.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        final String className = getClass().getName();
        final ListDataWrapper<PoiItem> data = savedInstanceState.getParcelable(className + "_data");
        page = data.page;
        nextPage = data.nextPage;
        total = data.total;
        dataSource.clear();
        dataSource.addAll(data.data);
        isRequestComplated = savedInstanceState.getBoolean(className + "_state");
    }

    /**
     * Synchronized on the adapter, which is the same lock obtainData holds while clearing, so a
     * row is never bound while the list is being emptied. New rows get a height of pictureSize[0].
     */
    public synchronized View getView(int position, View convertView, ViewGroup parent) {
        PoiItemView view;
        if (null == convertView) {
            view = new PoiItemView(parent.getContext());
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, pictureSize[0]));
        } else {
            view = (PoiItemView) convertView;
        }
        view.update(position, get(position));
        return view;
    }

    /**
     * Runs only while the host activity is present. A missing network or a missing signed-in user
     * stops the request with a toast, and the second case also opens the login screen.
     */
    @Override
    protected void obtainData(int page) {
        MyFavoriteActivity activity = host.getMyFavoriteActivity();
        if (null != activity) {
            if (!App.PHONE.isNetworkAvailable()) {
                BaseActivity.showToast(host.getActivity(), R.string.err_network, Toast.LENGTH_SHORT);
            } else if (null == App.SELF) {
                BaseActivity.showToast(host.getActivity(), R.string.please_login, Toast.LENGTH_SHORT);
                host.startActivity(new Intent(host.getActivity(), LoginActivity.class));
            } else {
                RequestParams request = HTTP.obtainMyFavorites(App.SELF.getToken(), page, activity.cityId, "yppoi");
                if (null != request) {
                    // A first-page load discards the old items before the call goes out.
                    if (page == 1) {
                        synchronized (this) {
                            clear();
                        }
                    }
                    host.viewFooter.setState(2);
                    NBSOkHttp2Instrumentation.newCall(App.http, NBSOkHttp2Instrumentation.build(request.toRequestBuilder())).enqueue(new JsonHttpResponse() {

                        @Override
                        protected void onComplete(Object response) {
                            // A reply that arrives after the fragment has detached is dropped, and
                            // isRequestComplated is left unchanged.
                            if (null != host && !host.isDetached()) {
                                ELog.i(response.toString());
                                // Set before parsing, so it is already true if parsing fails
                                // below.
                                isRequestComplated = true;
                                try {
                                    JSONObject data = (JSONObject) response;
                                    int nextPage = Tools.getInt(data, "nextPage");
                                    int total = Tools.getInt(data, "totalCount");
                                    JSONArray array = data.optJSONArray("list");
                                    // A missing "list" array gives an empty page instead of an
                                    // error.
                                    final int size = null == array ? 0 : array.length();
                                    List<PoiItem> dataSource = new ArrayList<PoiItem>(size);
                                    for (int i = 0; i < size; i++) {
                                        JSONObject json = array.getJSONObject(i);
                                        PoiItem item = new PoiItem(json);
                                        dataSource.add(item);
                                    }
                                    // Example: a reply for page 1 builds a wrapper with the flag
                                    // true; a reply for page 3 builds one with the flag false.
                                    ListDataWrapper<PoiItem> wrapper = new ListDataWrapper<PoiItem>(PoiItem.class.getName(), page, nextPage, total, (page == 1), dataSource);
                                    handler.sendMessage(handler.obtainMessage(-2, wrapper));
                                } catch (Exception e) {
                                    ELog.e(e);
                                    e.printStackTrace();
                                    handler.sendMessage(handler.obtainMessage(-1, host.getString(R.string.err_obtain_data)));
                                }
                            }
                        }

                        @Override
                        protected void onError(int errorCode, String message, Exception exception) {
                            ELog.e("Error:" + errorCode + " Msg:" + message + " Exception:" + (null == exception ? null : exception.getMessage()));
                            // Errors with this code are logged only and never reach the handler.
                            if (-99998 != errorCode) {
                                handler.sendMessage(handler.obtainMessage(-1, message));
                            }
                        }
                    });
                }
            }
        }
    }
}
