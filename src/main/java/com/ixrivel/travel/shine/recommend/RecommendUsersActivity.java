/*
 * Shows recommended users in a paged list that is loaded over HTTP one page at a time and rebuilt
 * from saved state when the activity is recreated. obtainData builds and enqueues the request. Its
 * response callback parses the JSON into RecommendUser objects and posts a Message that
 * handleMessage merges into the adapter. Scrolling to the footer calls AdapterImpl.onFooterLoad,
 * which requests the next page. The adapter is the shared state: handleMessage, the regard-event
 * handler and getView all lock on it, and regard events flip isRegarded on matching items in
 * place.
 */
package com.ixrivel.travel.shine.recommend;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.Config;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.user.UserRegardEvent;

import elmevan.event.HSZEventManager;
import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;
import elmevan.widget.HSZTextView;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as an event handler at the end of onCreate and removed in onDestroy, so it receives
 * UserRegardEvent updates only while it exists.
 */
public class RecommendUsersActivity extends BaseActivity implements HSZEventManager.HSZEventHandler
{

    /**
     * Footer load indicator: it is set to state 2 when a further page is requested and back to 0
     * when any load ends, whether it succeeds, fails or there is no network.
     */
    private HSZFooterView footer;

    private HSZSimpleListView<?> list;
    private final AdapterImpl adapter = new AdapterImpl();

    private TextView txtTip;
    private int padding;
    /**
     * Width and height of one item in pixels, both equal; sent to the server with each request and
     * used to size new item views.
     */
    private final int[] itemSize = new int[2];

    /**
     * Tag of the request in flight, used as the key for the loading indicator on page 1 and
     * cleared in every response branch.
     */
    private String reqUrl;

    private View btnBack, btnSkip;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recommend_users);

        Resources res = getResources();

        padding = res.getDimensionPixelSize(R.dimen.padding_large);

        // square items, four per row beside the "more" area
        int moreWidth = res.getDimensionPixelSize(R.dimen.recommend_users_item_more_width);
        int screenWidth = res.getDisplayMetrics().widthPixels;
        // Leaves room for the "more" area and five paddings; e.g. screen 1080, moreWidth 120,
        // padding 24 gives 1080-120-120 = 840.
        int containerWidth = screenWidth - moreWidth - padding * 5;
        // Three gaps between four items; continuing the example, (840-72)/4 = 192, and integer
        // division drops any remainder.
        itemSize[0] = (containerWidth - padding * 3) / 4;
        itemSize[1] = itemSize[0];

        initLoading();

        footer = new HSZFooterView(this);
        footer.setVisibility(View.GONE);
        footer.setAdapter(adapter);

        btnBack = findViewById(R.id.back);
        btnBack.setOnClickListener(onTitleBarClickListener);
        btnSkip = findViewById(R.id.skip);
        btnSkip.setOnClickListener(onTitleBarClickListener);

        list = (HSZSimpleListView<?>) findViewById(R.id.list);
        list.addFooterView(footer);

        // A fresh start fetches page 1, while a recreation restores the saved items and paging
        // with no network call.
        if (savedInstanceState == null)
        {
            boolean isPopupMode = getIntent().getBooleanExtra("type", false);
            // The tip header and Skip button appear only in popup mode, for a logged-in user with
            // at most one regard, who has not chosen Skip before.
            if (isPopupMode &&
                App.SELF != null &&
                App.SELF.getRegards() <= 1 &&
                !Config.isIgnoreRecommendUsers())
            {
                int paddingTip = res.getDimensionPixelSize(R.dimen.padding_default);
                txtTip = new HSZTextView(this);
                txtTip.setGravity(Gravity.CENTER_HORIZONTAL);
                txtTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
                txtTip.setTextColor(res.getColor(R.color.text_grey_dark));
                txtTip.setText(R.string.recommend_tip);
                txtTip.setPadding(0, paddingTip, 0, 0);
                list.addHeaderView(txtTip);

                btnSkip.setVisibility(View.VISIBLE);
            }
            // Attached after the optional header has been added.
            list.setAdapter((ListAdapter) adapter);

            // isClear is false because the adapter starts empty here.
            obtainData(1, false);
        }
        else
        {
            // Copies the saved page, nextPage and total back into the adapter so footer paging
            // continues from where it stopped.
            ListDataWrapper<RecommendUser> wrapper = savedInstanceState.getParcelable("data");

            adapter.clear();
            adapter.page = wrapper.page;
            adapter.nextPage = wrapper.nextPage;
            adapter.total = wrapper.total;
            adapter.addAll(wrapper.data);

            list.setAdapter((ListAdapter) adapter);
        }

        BaseApplication.addEventHandler(this);
    }

    @Override
    protected void onSaveInstanceState (Bundle outState)
    {
        // Saves the paging counters and every loaded item; the true flag makes a restored wrapper
        // behave as a replace.
        outState.putParcelable("data",
                new ListDataWrapper<RecommendUser>(RecommendUser.class.getName(),
                        adapter.page,
                        adapter.nextPage,
                        adapter.total,
                        true,
                        adapter.getAll()));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy ()
    {
        BaseApplication.removeEventHandler(this);
        super.onDestroy();
    }

    public void obtainData (final int page, final boolean isClear)
    {
        // With no network the load ends at once: adapter and footer are reset as on the error
        // path, so footer loading is not left in progress.
        if (!App.PHONE.isNetworkAvailable())
        {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            adapter.loaded();
            footer.setState(0);
            return;
        }

        RequestParams params = HTTP.obtainRecommendUsers(App.SELF == null ? null : App.SELF.getToken(),
                page,
                itemSize);
        if (params == null) return;

        Request req = params.toRequestBuilder().build();
        reqUrl = req.tag().toString();
        // Only the first page shows the loading indicator; later pages show progress through the
        // footer instead.
        if (page == 1)
        {
            showLoading(reqUrl);
        }

        // Callbacks never touch the adapter or views directly; each result is posted to handler as
        // a Message.
        App.http.newCall(req).enqueue(new JsonHttpResponse()
        {

            @Override
            protected void onComplete (Object data)
            {
                ELog.i(data.toString());

                try
                {
                    JSONObject jsonData = (JSONObject) data;
                    int nextPage = Tools.getInt(jsonData, "nextPage");
                    int total = Tools.getInt(jsonData, "totalCount");

                    JSONArray jsonArray = jsonData.optJSONArray("list");
                    // A missing "list" array is treated as an empty page rather than an error.
                    int size = jsonArray == null ? 0 : jsonArray.length();
                    List<RecommendUser> dataSource = new ArrayList<RecommendUser>(size);
                    for (int i = 0; i < size; i++)
                    {
                        dataSource.add(new RecommendUser(jsonArray.getJSONObject(i)));
                    }

                    // Carries the requested page number, which handleMessage uses to detect page 1
                    // and scroll to the top.
                    handler.sendMessage(handler.obtainMessage(1,
                            new ListDataWrapper<RecommendUser>(RecommendUser.class.getName(),
                                    page,
                                    nextPage,
                                    total,
                                    isClear,
                                    dataSource)));
                    reqUrl = null;
                }
                catch (Exception e)
                {
                    ELog.e(e);
                    e.printStackTrace();
                    // Any parse failure, including a non-object payload or a bad item, becomes a
                    // what=0 message with the generic load error.
                    handler.sendMessage(handler.obtainMessage(0,
                            getResources().getString(R.string.err_obtain_data)));
                    reqUrl = null;
                }
            }

            @Override
            protected void onError (int code, String msg, Exception e)
            {
                ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));

                // Code 10 routes to token-invalid handling; -99998 is logged only and posts no
                // message, and other codes toast the server message.
                if (code == 10)
                {
                    handler.sendEmptyMessage(-1);
                }
                else if (code != -99998)
                {
                    handler.sendMessage(handler.obtainMessage(0, msg));
                }
                reqUrl = null;
            }
        });
    }

    @Override
    public boolean handleMessage (Message msg)
    {
        // what=0 means error text, what=1 means a parsed page, what=-1 means an invalid token;
        // every branch dismisses the loading indicator.
        if (msg.what == 0)
        {
            dismissLoading();

            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);

            adapter.loaded();
            footer.setState(0);
        }
        else if (msg.what == 1)
        {
            dismissLoading();

            ListDataWrapper<RecommendUser> wrapper = (ListDataWrapper<RecommendUser>) msg.obj;

            // Same lock as the synchronized getView and the regard-event loop, so items are not
            // replaced while rows are drawn or flags updated.
            synchronized (adapter)
            {
                adapter.nextPage = wrapper.nextPage;
                adapter.page = wrapper.page;
                // With isClear the page replaces the current items; otherwise it is appended to
                // them. The restored total is left unchanged here.
                if (wrapper.isClear) adapter.clear();
                adapter.addAll(wrapper.data);
                adapter.notifyDataSetChanged();
                adapter.loaded();

                if (wrapper.page == 1)
                {
                    list.setSelection(0);
                }
            }

            footer.setState(0);
        }
        else if (msg.what == -1)
        {
            dismissLoading();

            LoginActivity.handleTokenInvalid();
        }
        return true;
    }

    private class AdapterImpl extends HSZAbstractListViewAdapter<RecommendUser>
    {

        /**
         * A synchronized method on the adapter instance, so it shares the adapter lock taken by
         * the synchronized blocks.
         */
        @Override
        public synchronized View getView (int position, View convertView, ViewGroup parent)
        {
            RecommendUsersItemView itemView;

            if (convertView == null)
            {
                // Recycled rows are cast back, so every row view must be a RecommendUsersItemView;
                // only new views take padding and itemSize[0].
                itemView = new RecommendUsersItemView(parent.getContext(), padding, itemSize[0]);
            }
            else
            {
                itemView = (RecommendUsersItemView) convertView;
            }

            RecommendUser itemData = get(position);
            itemView.update(itemData);

            return itemView;
        }

        @Override
        public void onFooterLoad ()
        {
            // nextPage of -1 marks the last page; otherwise it fetches page+1, where page is the
            // last page merged in handleMessage.
            if (nextPage != -1)
            {
                super.onFooterLoad();

                footer.setState(2);

                obtainData(page + 1, false);
            }
        }
    }

    @Override
    public boolean handle (HSZEventManager.HSZEvent event)
    {
        if (event instanceof UserRegardEvent)
        {
            // Type 9 copies the new regard state onto every loaded item whose id matches the
            // creator id, then redraws the list.
            if (event.type == 9)
            {
                UserRegardEvent eventRegard = (UserRegardEvent) event;
                synchronized (adapter)
                {
                    int size = adapter.getCount();
                    for (int i = 0; i < size; i++)
                    {
                        RecommendUser itemData = adapter.get(i);
                        if (itemData.id == eventRegard.creatorId)
                        {
                            itemData.isRegarded = eventRegard.isRegarded;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                // Returns false here but true after handling a type -1 error event.
                return false;
            }
            else if (event.type == -1)
            {
                App.handleErrorEvent(event);
                return true;
            }
        }
        return false;
    }

    private final View.OnClickListener onTitleBarClickListener = new SyncOnClickListener()
    {

        @Override
        public void handleEvent (View v)
        {
            if (v == btnBack)
            {
                finish();
            }
            else if (v == btnSkip)
            {
                // Persisting the skip flag makes the onCreate condition fail from now on, so the
                // tip and Skip button stay hidden.
                Config.setIgnoreRecommendUsers(true);
                finish();
            }
        }
    };

    /**
     * isPopupMode travels as the "type" extra that onCreate reads to choose popup behaviour.
     */
    public static void start (final Context context, final boolean isPopupMode)
    {
        Intent intent = new Intent(context, RecommendUsersActivity.class);
        intent.putExtra("type", isPopupMode);
        context.startActivity(intent);
    }
}
