/*
 * Shows the signed-in user's favourites as a paged list, optionally filtered by the cityId extra.
 * obtainData sends the request, and its callbacks turn the JSON into a FavoriteListDataWrapper
 * through json2data. They post that result, or an error, to the activity handler as message codes
 * that handleMessage applies to the adapter and footer. Scrolling to the footer asks for the next
 * page until the server reports nextPage -1. The loaded items and paging numbers are saved in
 * onSaveInstanceState and restored in onCreate instead of being fetched again.
 */
package com.ixrivel.travel.account.center.favorite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.Tools;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class MyFavoriteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Large padding in pixels. It is used as the list divider height and in the cover width
     * calculation.
     */
    protected int padding;
    /**
     * Width for two covers side by side with three paddings. For example, a 1080 px screen and a
     * 30 px padding give (1080 - 90) / 2 = 495.
     */
    protected int coverWidth;
    /**
     * Read from the launching intent, with 0 when the extra is absent, and sent with every page
     * request.
     */
    int cityId;

    protected View btnBack;
    protected TextView txtTitle;
    protected TextView btnAction;
    protected HSZSimpleListView<?> lst;
    protected HSZFooterView viewFooter;
    protected DisplayImageOptions avatarOptions;

    private DisplayImageOptions coverOptions;

    protected final AdapterImpl adapter = new AdapterImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.items_template);
        cityId = getIntent().getIntExtra("cityId", 0);

        coverOptions = App.IMAGE_LOADER_COVER_SQUARE_LARGE_OPTIONS;
        avatarOptions = App.createRoundImageOptions(
                getResources().getDimensionPixelSize(R.dimen.radius_small));

        initLoading();

        int width = getResources().getDisplayMetrics().widthPixels;
        padding = getResources().getDimensionPixelSize(R.dimen.padding_large);
        coverWidth = (width - padding * 3) / 2;

        btnBack = findViewById(R.id.back);
        btnBack.setOnClickListener(this);

        txtTitle = (TextView) findViewById(R.id.title);
        txtTitle.setText(R.string.my_favorite);

        btnAction = (TextView) findViewById(R.id.action);

        viewFooter = new HSZFooterView(this);
        ImageView empty = new ImageView(this);
        empty.setImageResource(R.drawable.result_default);
        viewFooter.setEmptyView(empty);
        viewFooter.setAdapter(adapter);

        lst = (HSZSimpleListView<?>) findViewById(R.id.list);
        lst.setDivider(new ColorDrawable(Color.TRANSPARENT));
        lst.setDividerHeight(padding);
        lst.setHeaderDividersEnabled(true);
        // An empty header together with header dividers adds a gap of one padding above the first
        // item. The footer divider is turned off, so no gap appears before the footer.
        lst.addHeaderView(new View(this));
        lst.setFooterDividersEnabled(false);
        lst.addFooterView(viewFooter);
        lst.setAdapter((ListAdapter) adapter);

        // A fresh start loads page 1 from the server. A recreated activity takes its items and
        // paging from the saved wrapper and makes no request.
        if (savedInstanceState == null) {
            obtainData(1);
        } else {
            @SuppressWarnings("unchecked")
            ListDataWrapper<Favorite> wrapper = savedInstanceState.getParcelable("data");
            adapter.page = wrapper.page;
            adapter.nextPage = wrapper.nextPage;
            adapter.addAll(wrapper.data);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the current page, next page and every loaded item. The total is 0 and isClear is
        // false because restore reads only page, nextPage and data.
        ListDataWrapper<Favorite> wrapper = new Favorite.FavoriteListDataWrapper(adapter.page, adapter.nextPage, 0, false, adapter.getAll());
        outState.putParcelable("data", wrapper);
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads nextPage and the list array. A missing or empty list gives an empty page. Any item
     * that fails to parse throws, so the whole page is reported as a failure by the caller.
     */
    protected ListDataWrapper<Favorite> json2data(JSONObject json, int page) throws JSONException {
        int nextPage = Tools.getInt(json, "nextPage");
        JSONArray array = json.optJSONArray("list");
        List<Favorite> tmp = new ArrayList<Favorite>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                tmp.add(new Favorite(array.getJSONObject(i)));
            }
        }
        return new Favorite.FavoriteListDataWrapper(page, nextPage, 0, false, tmp);
    }

    /**
     * Has three outcomes. With no network it stops the footer loading and shows a toast. With no
     * signed-in user it opens LoginActivity and sends no request. Otherwise it fetches the
     * requested page, showing the full-screen loading overlay only for page 1, since later pages
     * show progress in the footer.
     */
    protected void obtainData(final int page) {
        if (!App.PHONE.isNetworkAvailable()) {
            adapter.loaded();
            viewFooter.setState(0);
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else if (App.SELF == null) {
            showToast(R.string.please_login, Toast.LENGTH_SHORT);
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            if (page == 1) {
                showLoading();
            }
            // The request is kept in the req field and cleared again when parsing fails or the
            // request ends with an error.
            req = HTTP.getMyFavorites(App.SELF.getToken(), page, cityId, MyFavoriteItemView.getCoverSize(this));
            OkHttpClient http = App.http;
            Request request = req.request;
            (http instanceof OkHttpClient ? NBSOkHttp2Instrumentation.newCall(http, request)
                    : http.newCall(request)).enqueue(new JsonHttpResponse() {
                @Override
                protected void onComplete(Object data) {
                    String ret = data.toString();
                    ELog.i("Data:" + ret);
                    try {
                        // Success posts code 1 with the parsed wrapper. A parsing failure posts
                        // code 0 with a generic error text instead.
                        ListDataWrapper<Favorite> wrapper = json2data((JSONObject) data, page);
                        handler.sendMessage(handler.obtainMessage(1, wrapper));
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(0, getResources().getString(R.string.err_obtain_data)));
                        req = null;
                    }
                }

                @Override
                protected void onError(int code, String msg, Exception e) {
                    ELog.e(new StringBuilder("Error:").append(code).append(" Msg:").append(msg).append(" Exception:")
                            .append(e == null ? null : e.getMessage()).toString());
                    // 10: login token invalid; -99998: request cancelled
                    if (code == 10) {
                        handler.sendEmptyMessage(10);
                    } else if (code != -99998) {
                        handler.sendMessage(handler.obtainMessage(0, msg));
                    }
                    req = null;
                }
            });
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            dismissLoading();
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
            // On error the adapter loaded state and footer state 0 are reset so the footer can
            // trigger another load later.
            synchronized (adapter) {
                adapter.loaded();
                viewFooter.setState(0);
            }
        } else if (msg.what == 1) {
            dismissLoading();
            @SuppressWarnings("unchecked")
            ListDataWrapper<Favorite> wrapper = (ListDataWrapper<Favorite>) msg.obj;
            synchronized (adapter) {
                // The adapter takes the page numbers from the response, and addAll appends. For
                // example, page 2 items are added after those of page 1, and the next footer load
                // asks for page + 1.
                adapter.page = wrapper.page;
                adapter.nextPage = wrapper.nextPage;
                adapter.addAll(wrapper.data);
                adapter.notifyDataSetChanged();
                adapter.loaded();
                viewFooter.setState(0);
            }
        } else if (msg.what == 10) {
            // An invalid token is passed to LoginActivity.handleTokenInvalid and this screen
            // closes.
            LoginActivity.handleTokenInvalid();
            finish();
        }
        return false;
    }

    /**
     * cityId 0 lists the favourites of every city.
     */
    public static void start(Context context, int cityId) {
        Intent intent = new Intent(context, MyFavoriteActivity.class);
        intent.putExtra("cityId", cityId);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        if (view == btnBack) {
            finish();
        }
    }

    class AdapterImpl extends HSZAbstractListViewAdapter<Favorite> {
        @Override
        public synchronized View getView(final int position, View convertView, ViewGroup parent) {
            final MyFavoriteItemView item;
            if (convertView == null) {
                item = new MyFavoriteItemView(MyFavoriteActivity.this);
                item.host = MyFavoriteActivity.this;
                item.coverOptions = coverOptions;
                item.avatarOptions = avatarOptions;
            } else {
                item = (MyFavoriteItemView) convertView;
            }
            Favorite itemData = get(position);
            item.update(itemData);
            return item;
        }

        @Override
        public void onFooterLoad() {
            // nextPage -1 means no page is left, so the footer does nothing. Otherwise, for
            // example after page 1 with nextPage 2, the footer switches state and page + 1 = 2 is
            // requested.
            if (nextPage != -1) {
                super.onFooterLoad();
                // footer shows the loading state
                viewFooter.setState(2);
                obtainData(page + 1);
            }
        }
    }
}
