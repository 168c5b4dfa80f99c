/*
 * Favorites adapter for goods: obtainData checks network and login, then asks the server for one
 * page of favorites of kind "product" in the host activity's city. The JSON reply becomes
 * GoodsItem rows in a ListDataWrapper sent to the base handler as message -2, or an error text
 * sent as message -1, and the base handleMessage applies either one. getView fills each row with a
 * recycled GoodsItemView. The two state methods save and restore the paging fields and rows under
 * keys built from the class name.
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

class GoodsAdapter extends BaseFavoriteAdapter<GoodsItem> {
    

    GoodsAdapter(BaseFavoriteFragment host, String typeName) {
        super(host, typeName);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key is the adapter's class name, so goods and journey state in one bundle cannot
        // collide; for example, the rows go under this class's full name followed by _data.
        String key = getClass().getName();
        // isClear is false because restoring replaces the rows directly instead of going through
        // handleMessage.
        outState.putParcelable(key + "_data",
                new ListDataWrapper<GoodsItem>(GoodsItem.class
                                        .getName(), page, nextPage, total, false,
                                        dataSource));
        outState.putBoolean(key + "_state", isRequestComplated);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        String key = getClass().getName();
        ListDataWrapper<GoodsItem> data = savedInstanceState
                                .getParcelable(key + "_data");
        this.page = data.page;
        this.nextPage = data.nextPage;
        this.total = data.total;
        // Rows are replaced rather than appended, so restoring twice still leaves a single copy of
        // the saved list.
        dataSource.clear();
        dataSource.addAll(data.data);
        this.isRequestComplated = savedInstanceState.getBoolean(key + "_state");
    }

    /**
     * Synchronized on the adapter, the same lock handleMessage holds while it changes rows, so a
     * row is not read while a page is being merged. A new row gets full width and a height of
     * pictureSize[0]; a recycled view keeps its size and is only rebound to the item at position.
     */
    @Override
    public synchronized View getView(int position, View convertView,
                            ViewGroup parent) {
    	GoodsItemView v;
        if (convertView == null) {
            v = new GoodsItemView(parent.getContext());
            v.setLayoutParams(new AbsListView.LayoutParams(
                                                    AbsListView.LayoutParams.MATCH_PARENT,
                                                    pictureSize[0]));
        } else
            v = (GoodsItemView) convertView;
        v.update(position, get(position));
        return v;
    }

    /**
     * Sends no request when the host has no MyFavoriteActivity, when offline (network toast), or
     * when no user is signed in (login toast plus the login screen). A null result from
     * HTTP.obtainMyFavorites also ends it quietly.
     */
    @Override
    protected void obtainData(int page) {
        final MyFavoriteActivity activity = host.getMyFavoriteActivity();
        if (activity != null) {
            if (!App.PHONE.isNetworkAvailable()) {
                BaseActivity.showToast(host.getActivity(), R.string.err_network,
                                                    Toast.LENGTH_SHORT);
            } else if(App.SELF == null){

				BaseActivity.showToast(host.getActivity(),
						R.string.please_login, Toast.LENGTH_SHORT);
				host.startActivity(new Intent(
						host.getActivity(), LoginActivity.class));
           
			} else {

                // The token, the requested page, the activity's cityId and the kind "product"
                // select which favorites the server returns.
                RequestParams params = HTTP.obtainMyFavorites(
                                                    App.SELF.getToken(), page,
                                                    activity.cityId, "product");
                if (params != null) {
                    // A first-page request empties the list at once, and the reply clears it again
                    // through isClear, so old rows do not remain under a fresh first page.
                    if (page == 1) {
                        synchronized (this) {
                            clear();
                        }
                    }
                    // State 2 is shown while the request runs; handleMessage sets it back to 0
                    // once a message arrives.
                    host.viewFooter.setState(2);
                    NBSOkHttp2Instrumentation.newCall(App.http, NBSOkHttp2Instrumentation.build(params.toRequestBuilder())).enqueue(new JsonHttpResponse() {

                                                @Override
                                                protected void onComplete(
                                                                                    Object data) {
                                                    // A reply that arrives after the host is detached
                                                    // sends no message at all.
                                                    if (host != null
                                                                                    && !host.isDetached()) {
                                                        ELog.i(data.toString());
                                                        // Set before parsing, so the flag is true even when
                                                        // the reply fails to parse.
                                                        isRequestComplated = true;
                                                        try {
                                                            JSONObject json = (JSONObject) data;
                                                            // nextPage and total come from the top level of the
                                                            // reply. list may be absent, which gives zero items
                                                            // and so an empty page.
                                                            int nextPage = Tools.getInt(
                                                                                                        json,
                                                                                                        "nextPage");
                                                            int total = Tools.getInt(
                                                                                                        json,
                                                                                                        "total");
                                                            JSONArray array = json
                                                                                                        .optJSONArray("list");
                                                            int count = array == null ? 0
                                                                                                        : array.length();
                                                            // This is a new local list, not the adapter's
                                                            // dataSource, so rows change only when handleMessage
                                                            // adds them on the handler's thread.
                                                            List<GoodsItem> dataSource = new ArrayList<GoodsItem>(
                                                                                                        count);
                                                            for (int i = 0; i < count; i++) {
                                                                GoodsItem item = new GoodsItem(
                                                                                                        array.getJSONObject(i));
                                                                dataSource.add(item);
                                                            }
                                                            // isClear is true only for page 1; for example, a
                                                            // reply to page 3 with nextPage -1 is appended and
                                                            // stops further footer loads.
                                                            ListDataWrapper<GoodsItem> result = new ListDataWrapper<GoodsItem>(
                                                                                                        GoodsItem.class
                                                                                                                            .getName(),
                                                                                                        page,
                                                                                                        nextPage,
                                                                                                        total,
                                                                                                        page == 1 ? true
                                                                                                                            : false,
                                                                                                        dataSource);
                                                            handler.sendMessage(handler
                                                                                                        .obtainMessage(
                                                                                                                                            -2,
                                                                                                                                            result));
                                                        } catch (Exception e) {
                                                            // Any parse failure, including a failed cast or a
                                                            // bad list entry, discards the whole page and sends
                                                            // the generic error text as message -1.
                                                            ELog.e(e);
                                                            e.printStackTrace();
                                                            handler.sendMessage(handler
                                                                                                        .obtainMessage(
                                                                                                                                            -1,
                                                                                                                                            host.getString(R.string.err_obtain_data)));
                                                        }

                                                    }
                                                }

                                                @Override
                                                protected void onError(
                                                                                    int code,
                                                                                    String msg,
                                                                                    Exception e) {
                                                    // Codes other than the one checked below become
                                                    // message -1 with msg as the toast text. For the
                                                    // excluded code no message is sent, so the footer
                                                    // stays in state 2.
                                                    ELog.e("Error:"
                                                                                                    + code
                                                                                                    + " Msg:"
                                                                                                    + msg
                                                                                                    + " Exception:"
                                                                                                    + (e == null ? null
                                                                                                                            : e.getMessage()));
                                                    // -99998: request was cancelled
                                                    if (code != -99998)
                                                        handler.sendMessage(handler
                                                                                                        .obtainMessage(
                                                                                                                                            -1,
                                                                                                                                            msg));
                                                }
                                            });
                }
            }

        }
    }
}
