/*
 * Lists the user's favorited pictures, showing ShineItemView.COLUMNS pictures per list row.
 * obtainData checks the host activity, network and login, then requests one page of favorites of
 * type "shpic" for the activity's city. The callback parses the JSON into ShineItem objects and
 * posts either the parsed page or an error text to the inherited handler. dataSource, page,
 * nextPage, total and isRequestComplated are inherited state that the save and restore hooks
 * round-trip through a Bundle. getCount and getView treat each row as a slice of dataSource.
 */
package com.ixrivel.travel.account.center.favorite;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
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

public class ShineAdapter extends BaseFavoriteAdapter<ShineItem> {

    /**
     * Width and height of one cell in pixels, both set to the same value in onCreate; only the
     * first entry is read, as the row height.
     */
    final int[] pictureSize = new int[2];

    ShineAdapter(BaseFavoriteFragment host, final String typeName) {
        super(host, typeName);
    }

    @Override
    protected void onCreate() {
        final Resources res = host.getResources();
        // Must match the size ShineItemView computes in its own init, since this becomes the
        // height of each row while the view sizes its cells itself.
        pictureSize[0] = pictureSize[1] = ShineItemView.computePictureSize(res);

        colorDivider = 0;
        heightDivider = res.getDimensionPixelSize(R.dimen.divider);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Keys are prefixed with the runtime class name, so adapters of different classes write to
        // different keys in one Bundle.
        final String className = getClass().getName();
        // Stores the list with false in the wrapper slot that obtainData fills with page == 1.
        outState.putParcelable(
                className + "_data",
                new ListDataWrapper<ShineItem>(ShineItem.class.getName(), page,
                        nextPage, total, false, dataSource));
        outState.putBoolean(className + "_state",
                isRequestComplated);
    };

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        final String className = getClass().getName();

        // Expects the entry written by onSaveInstanceState; the list is replaced rather than
        // appended, so a restore never duplicates items.
        final ListDataWrapper<ShineItem> data = savedInstanceState
                .getParcelable(className + "_data");
        page = data.page;
        nextPage = data.nextPage;
        total = data.total;
        dataSource.clear();
        dataSource.addAll(data.data);

        isRequestComplated = savedInstanceState
                .getBoolean(className + "_state");
    };

    @Override
    public synchronized View getView(final int position, final View convertView,
            final ViewGroup parent) {
        final ShineItemView itemView;
        // A new row gets the full width and the height of one picture; recycled rows keep their
        // params.
        if (convertView == null) {
            itemView = new ShineItemView(parent.getContext());
            itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    pictureSize[0]));
        } else {
            itemView = (ShineItemView) convertView;
        }

        // Passes the whole list; the view picks out the slice for this row from position.
        itemView.update(position, dataSource);

        return itemView;
    }

    @Override
    public synchronized int getCount() {
        // Rows needed for all items, rounding up: with 7 items, (7 - 1) / 3 is 2 in integer
        // division, plus 1 gives 3 rows, the last holding one picture. An empty list gives 0.
        return (dataSource.isEmpty() ? 0 : (Math.round((dataSource.size() - 1)
                / ShineItemView.COLUMNS) + 1));
    }

    @Override
    protected void obtainData(int page) {
        // With no host activity, nothing happens and no request is made.
        final MyFavoriteActivity myFavoriteActivity = host.getMyFavoriteActivity();
        if (myFavoriteActivity != null) {
            if (!App.PHONE.isNetworkAvailable()) {
                BaseActivity.showToast(host.getActivity(), R.string.err_network, Toast.LENGTH_SHORT);
            } else if (App.SELF == null) {
                BaseActivity.showToast(host.getActivity(), R.string.please_login,
                        Toast.LENGTH_SHORT);
                Intent intent = new Intent(host.getActivity(), LoginActivity.class);
                host.startActivity(intent);

            } else {
                final RequestParams params = HTTP.obtainMyFavorites(
                        App.SELF.getToken(), page, myFavoriteActivity.cityId,
                        "shpic");
                // A null params object also ends the call without a request.
                if (params != null) {
                    // The first page clears the current list before the request starts, under the
                    // same lock that getView and getCount hold.
                    if (page == 1) {
                        synchronized (this) {
                            clear();
                        }
                    }

                    host.viewFooter.setState(2);

                    final OkHttpClient http = App.http;
                    final Request request = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
                    NBSOkHttp2Instrumentation.newCall(http, request)
                            .enqueue(new JsonHttpResponse() {

                                @Override
                                protected void onComplete(final Object dataObject) {
                                    // A detached or missing host drops the response; the flag is
                                    // set before parsing, so it is true even when parsing fails.
                                    if (host != null && !host.isDetached()) {
                                        ELog.i(dataObject.toString());
                                        isRequestComplated = true;

                                        try {
                                            final JSONObject jsonData = (JSONObject) dataObject;

                                            final int nextPage = Tools.getInt(jsonData,
                                                    "nextPage");
                                            final int total = Tools
                                                    .getInt(jsonData, "totalCount");
                                            final JSONArray jsonArray = jsonData
                                                    .optJSONArray("list");

                                            // A missing list yields an empty page instead of an
                                            // exception; any JSON error while building items falls
                                            // through to the catch and posts the generic error
                                            // text.
                                            final int size = jsonArray == null ? 0
                                                    : jsonArray.length();
                                            final List<ShineItem> dataSource = new ArrayList<ShineItem>(
                                                    size);
                                            for (int i = 0; i < size; ++i) {
                                                final ShineItem itemData = new ShineItem(
                                                        jsonArray.getJSONObject(i));
                                                dataSource.add(itemData);
                                            }

                                            // page == 1 marks this as a first page in the wrapper,
                                            // which is posted with what -2.
                                            final ListDataWrapper<ShineItem> data = new ListDataWrapper<ShineItem>(
                                                    ShineItem.class.getName(), page,
                                                    nextPage, total, page == 1,
                                                    dataSource);
                                            handler.sendMessage(handler.obtainMessage(
                                                    -2, data));
                                        } catch (final Exception e) {
                                            ELog.e(e);
                                            e.printStackTrace();
                                            handler.sendMessage(handler.obtainMessage(
                                                    -1,
                                                    host.getString(R.string.err_obtain_data)));
                                        }
                                    }
                                }

                                @Override
                                protected void onError(final int code,
                                        final String msg, final Exception e) {
                                    ELog.e("Error:" + code + " Msg:" + msg
                                            + " Exception:"
                                            + (e == null ? null : e.getMessage()));
                                    // Error code -99998 is only logged; every other code posts msg
                                    // with what -1.
                                    if (code != -99998) {
                                        handler.sendMessage(handler.obtainMessage(
                                                -1, msg));
                                    }
                                }

                            });
                }
            }
        }
    }

}
