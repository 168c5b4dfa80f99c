/*
 * Shows the users who liked one post, loaded page by page from the server. start() puts the post
 * id into the launch intent, and onCreate reads it back into id. onCreate then either requests
 * page 1 or redisplays the list saved by onSaveInstanceState. obtainData sends the request
 * asynchronously, and its callback hands results or errors to handler as messages. createItemView
 * renders each list row. The field req holds the in-flight request until a callback clears it.
 */
package com.ixrivel.travel.shine.favours;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.user.AbsUserListActivity;

import elmevan.system.ELog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现—点赞用户列表视图
 *
 */
public class ShineFavoursActivity extends AbsUserListActivity<SimpleFavorite> {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        txtTitle.setText(R.string.shine_favorite_list_title);
        lst.setBackgroundColor(getResources().getColor(R.color.white));
        // Both read the post id (0 if absent). A fresh launch loads page 1. A restored instance
        // only redisplays the saved "data" list and sends no request.
        id = getIntent().getIntExtra("id", 0);
        if (savedInstanceState == null) {
            obtainData(1);
        } else {
            @SuppressWarnings("unchecked")
            ArrayList<SimpleFavorite> tmp = savedInstanceState.getParcelableArrayList("data");
            update(tmp);
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same "data" key that onCreate reads back, so the two keys must stay
        // identical.
        outState.putParcelableArrayList("data", adapter.getAll());
        super.onSaveInstanceState(outState);
    }

    /**
     * Passes the list straight to the superclass with no extra handling.
     */
    protected void update(List<SimpleFavorite> data) {
        super.update(data);
    }

    /**
     * The click is recorded for tracing before any check; only the back button acts, and any other
     * view is ignored.
     */
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        if (v == btnBack) {
            finish();
        }
    }

    /**
     * Elements keep their array order; an empty array yields an empty list, and a non-object
     * element throws JSONException, which obtainData's callback catches.
     */
    protected List<SimpleFavorite> json2data(JSONArray jsonArray) throws JSONException {
        LinkedList<SimpleFavorite> tmp = new LinkedList<SimpleFavorite>();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            SimpleFavorite item = new SimpleFavorite(jsonArray.getJSONObject(i));
            tmp.add(item);
        }
        return tmp;
    }

    public void obtainData(final int page) {
        // With no network only a toast appears: no request is sent, no loading indicator is shown
        // and req is left unchanged.
        if (!App.PHONE.isNetworkAvailable())
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        else {
            // Only the first page shows the loading indicator; later pages load without it.
            if (page == 1) {
                showLoading();
            }
            // With no signed-in user the token is null and the request is still sent.
            String token = App.SELF == null ? null : App.SELF.getToken();
            req = HTTP.obtainOnePostFavoritesData(token, id, page);
            OkHttpClient http = App.http;
            Request request = req.request;
            // Calls go through the NetworkBench instrumentation when a client is present
            Call call = !(http instanceof OkHttpClient) ? http.newCall(request)
                    : NBSOkHttp2Instrumentation.newCall(http, request);
            call.enqueue(new JsonHttpResponse() {

                protected void onComplete(Object data) {
                    ELog.i(data.toString());
                    try {
                        JSONObject jsonData = (JSONObject) data;
                        JSONArray jsonArray = jsonData.getJSONArray("list");
                        List<SimpleFavorite> items = json2data(jsonArray);
                        // A non-numeric nextPage throws here and is reported through the catch
                        // below. The success message carries what 1, arg1 next page, arg2
                        // requested page and obj the items; for example, page 1 with nextPage "2"
                        // sends (1, 2, 1, items).
                        int nextPage = Integer.parseInt(jsonData.getString("nextPage"));
                        handler.sendMessage(handler.obtainMessage(1, nextPage, page, items));
                        req = null;
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(0, getResources().getString(R.string.err_obtain_data)));
                        req = null;
                    }
                }

                protected void onError(int errorCode, String errorMsg, Exception exception) {
                    ELog.e("Error:" + errorCode +
                            " Msg:" + errorMsg +
                            " Exception:" + (exception == null ? null : exception.getMessage()));
                    // Code -1 sends empty message 10, code -99998 sends nothing, and every other
                    // code sends message 0 carrying the server text; req is cleared in all three
                    // cases.
                    if (errorCode == -1) {
                        handler.sendEmptyMessage(10);
                    } else if (errorCode != -99998) {
                        handler.sendMessage(handler.obtainMessage(0, errorMsg));
                    }
                    req = null;
                }
            });
        }
    }

    public View createItemView(int position, View convertView, ViewGroup parent) {
        FavourItemView item;
        // Image options and spanSecondLine are set only on new rows; recycled rows keep them and
        // only get fresh data.
        if (convertView == null) {
            item = new FavourItemView(parent.getContext());
            item.setDisplayImageOptions(avatarOptions);
            item.spanSecondLine = spanSecondLine;
        } else {
            item = (FavourItemView) convertView;
        }
        SimpleFavorite itemData = adapter.get(position);
        item.update(itemData);
        return item;
    }

    /**
     * 启动
     *
     * @param context
     * @param shineId
     */
    public static void start(Context context, int shineId) {
        // A null context is silently ignored and nothing is launched.
        if (context != null) {
            Intent intent = new Intent(context, ShineFavoursActivity.class);
            intent.putExtra("id", shineId);
            context.startActivity(intent);
        }
    }

}
