/*
 * Builds a pull-to-refresh list of topics, with a recommended-topics header, a recommended-users
 * header and a paging footer below the rows. startRequest(-1) and a pull-to-refresh start two
 * requests: one for the header data through ObtainRecommendTopicListTask, and one for page 1 of
 * the rows through ObtainTopicListTask. A footer load asks for the next page while the server has
 * one. The inner adapter holds the rows and the current and next page numbers. It also handles
 * refresh and footer loads, and it is the lock that isEmpty and onLogin share. Results come back
 * through the task callbacks, which update the adapter, the footer and the refresh indicator.
 */
package com.ixrivel.travel.shine.dynamic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.shine.Shine;
import com.ixrivel.travel.shine.ShineTab;
import com.ixrivel.travel.shine.wanfa.bean.BestTopicListBean;
import com.ixrivel.travel.shine.wanfa.bean.TopicBean;
import com.ixrivel.travel.shine.wanfa.main.ShineApiController;
import com.ixrivel.travel.shine.wanfa.widget.ShineWanfaListItemView;
import com.ixrivel.widget.CustomSwipeToRefresh;

import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.Tools;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicTabListView extends LinearLayout implements ShineTab, Handler.Callback {

    public static final String STATISTIC_VIEW_TYPE = "shine_home";

    /**
     * The message code used when the parsed recommended users are sent to the handler.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final int HANDLER_RECOMMEND_USERS = 1;
    private RecommendWanfaView recommendWanfaView;
    private RecommendUserView recommendUserView;
    /**
     * Created before init runs, because init sets it on the footer, the list and the swipe layout.
     */
    final AdapterImpl adapter;
    /**
     * Built in the constructor with this view as its callback, so messages are handled on the
     * looper of the thread that constructed the view.
     */
    final Handler handler;
    SwipeRefreshLayout swipe;
    HSZSimpleListView<Shine> list;
    HSZFooterView footer;

    private String reqListUrl;
    /**
     * Loads both header views. It requests page 1 on its own, apart from the row list.
     */
    private ObtainRecommendTopicListTask recommendTask;
    /**
     * Loads the row pages. Each obtain cancels the request still running on this task first.
     */
    private ObtainTopicListTask task;
    private Resources res;

    /**
     * Pixel sizes in width and height order, sent with every list request.
     */
    private int[] coverSize, avatarSize;
    /**
     * Keeps init from building the layout a second time.
     */
    private boolean init;

    // 创建tab布局
    public DynamicTabListView(Context context) {
        // Both constructors create the handler, the adapter and both tasks before init, because
        // init depends on them.
        super(context);
        handler = new Handler(this);
        adapter = new AdapterImpl();
        recommendTask = new ObtainRecommendTopicListTask(getContext());
        task = new ObtainTopicListTask(null);
        init = false;
        init(context);
    }

    // 创建tab布局
    public DynamicTabListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler(this);
        adapter = new AdapterImpl();
        recommendTask = new ObtainRecommendTopicListTask(getContext());
        task = new ObtainTopicListTask(null);
        init = false;
        init(context);
    }

    protected void init(Context context) {
        if (!init) {
            init = true;
            res = context.getResources();

            // 布局组件
            int screenWidth = res.getDisplayMetrics().widthPixels;
            int main = ContextCompat.getColor(context, R.color.main);

            // Covers are square, a third of the screen wide: on a 1080 px wide screen both values
            // are 360.
            coverSize = new int[]{screenWidth / 3, screenWidth / 3};

            int size = res.getDimensionPixelSize(R.dimen.avatar_size_small);
            avatarSize = new int[]{size, size};

            setOrientation(LinearLayout.VERTICAL);

            footer = new HSZFooterView(context);
            footer.setVisibility(View.GONE);
            footer.setAdapter(adapter);

            // A blank spacer row, home_tag_height tall, that sits after the paging footer at the
            // end of the list.
            View footerEmpty = new View(context);
            footerEmpty.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.home_tag_height)));

            // 添加header
            recommendWanfaView = new RecommendWanfaView(context);

            recommendUserView = new RecommendUserView(context);
            // The users header starts hidden.
            recommendUserView.show(false);

            list = new HSZSimpleListView<>(context);
            list.setSelector(android.R.color.transparent);
            list.setHeaderDividersEnabled(false);
            list.setFooterDividersEnabled(false);
            list.addHeaderView(recommendWanfaView);
            list.addHeaderView(recommendUserView);
            // The paging footer is added first, so it sits above the spacer.
            list.addFooterView(footer, null, true);
            list.addFooterView(footerEmpty, null, true);
            list.setAdapter((ListAdapter) adapter);

            list.setDivider(new ColorDrawable(ContextCompat.getColor(context, R.color.divider_list)));
            list.setDividerHeight(res.getDimensionPixelOffset(R.dimen.padding_small));

            swipe = new CustomSwipeToRefresh(context);
            swipe.setColorSchemeColors(main);
            // Pull-to-refresh is sent to the adapter's onRefresh, which reloads both the headers
            // and page 1.
            swipe.setOnRefreshListener(adapter);
            swipe.addView(list, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            // add
            addView(swipe, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
    }


    @Override
    public void initialize() {
    }

    @Override
    public void startRequest(int type, Object... params) {
        // Only type -1 starts loading. Any other type does nothing.
        if (type == -1) {
            this.obtainData(1, true);
            recommendTask.obtain(coverSize, avatarSize);
        }
    }

    @Override
    public void cancelRequest(int type, Object... params) {
        // Cancels the header request and the row request together, whatever the type is.
        recommendTask.cancel();
        task.cancel();
    }

    public boolean obtainRecommendUsers() {
        boolean result = false;
        // The token is null when no user is signed in. If HTTP returns null params, no request is
        // sent and the method returns false.
        RequestParams params = HTTP.obtainRecommendUsers(App.SELF == null ? null : App.SELF.getToken());
        if (params != null) {
            result = true;
            Request.Builder builder = params.toRequestBuilder();
            Request request = !(builder instanceof Request.Builder) ? builder.build() : NBSOkHttp2Instrumentation.build(builder);
            OkHttpClient http = App.http;
            (!(http instanceof OkHttpClient) ? http.newCall(request) : NBSOkHttp2Instrumentation.newCall(http, request)).enqueue(new JsonHttpResponse() {
                @Override
                protected void onComplete(Object response) {
                    ELog.i(response.toString());
                    try {
                        JSONObject obj = (JSONObject) response;
                        // If "list" is missing, getJSONArray throws. The catch below logs it, and
                        // no message is sent.
                        JSONArray array = obj.getJSONArray("list");
                        int size = array == null ? 0 : array.length();
                        List<BaseUser> list = new ArrayList<>(size);
                        BaseUser user;
                        for (int i = 0; i < size; i++) {
                            obj = array.getJSONObject(i);
                            // Each entry becomes a BaseUser built from memberId, nickName and
                            // avatar, with the other fields left empty or zero.
                            user = new BaseUser(Tools.getInt(obj, "memberId"), obj.optString("nickName"), obj.optString("avatar"), null, 0);
                            list.add(user);
                        }

                        // Sends the list to the handler's thread from inside the network callback.
                        handler.sendMessage(handler.obtainMessage(HANDLER_RECOMMEND_USERS, list));
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onError(int statusCode, String message, Exception exception) {
                    ELog.e("Error:" + statusCode + " Msg:" + message + " Exception:" + (exception == null ? null : exception.getMessage()));
                }
            });
        }

        return result;
    }

    public boolean obtainData(int page, boolean clearOld) {
        // page and the size arrays are passed to the task, and clearOld is not read here. Page 1
        // replaces the rows in the callback, and later pages are appended to them.
        task.obtain(page, coverSize, avatarSize);
        return true;
    }


    @Override
    public boolean handleMessage(Message msg) {
        Context context = getContext();
        // The indicator is stopped only when the context is a BaseActivity that is not finishing.
        // The message's content is not read.
        BaseActivity activity = context instanceof BaseActivity ? (BaseActivity) context : null;

        if (activity != null && !activity.isFinishing()) {
            swipe.setRefreshing(false);
        }

        return true;
    }

    @Override
    public boolean isEmpty() {
        // Locks on the adapter, the same lock onLogin takes.
        synchronized (adapter) {
            return adapter.isEmpty();
        }
    }

    @Override
    public void notifyDataSetChanged(int type, Object... params) {

    }

    @Override
    public void toTop() {
        list.setSelection(0);
    }

    @Override
    public void onLogin(boolean tabSwitch) {
        // Empties the rows, redraws the list and resets the footer while holding the adapter lock,
        // so isEmpty sees either the old rows or none at all.
        synchronized (adapter) {
            adapter.clear();
            adapter.notifyDataSetChanged();
            adapter.loaded();
            footer.setState(0);
        }

        // Page 1 is fetched again only on a tab switch. Otherwise the list stays empty until the
        // next request.
        if (tabSwitch) {
            obtainData(1, true);
        }
    }

    @Override
    public void onLogout(boolean tabSwitch) {
        // Signing out resets the list in the same way as signing in.
        onLogin(tabSwitch);
    }

    private class ObtainTopicListTask extends ShineApiController.ObtainBestTopicListDataTask {

        int page;

        public ObtainTopicListTask(Object tag) {
            super(tag);
        }

        /**
         * Records page so that callback can tell whether to replace the rows or append to them.
         */
        public void obtain(int page, int[] wh, int[] avatarWH) {
            cancel();
            this.page = page;
            super.obtainData(0, page, wh, avatarWH);
        }

        @Override
        protected void callback(BestTopicListBean result, Exception exception) {
            // Stops the indicator even on failure. On failure the rows and paging stay unchanged,
            // and a failed next page takes the footer out of its loading state.
            swipe.setRefreshing(false);

            if (result != null && exception == null) {
                // The server's nextPage is kept for onFooterLoad, where -1 stops further loads.
                adapter.nextPage = result.topics.nextPage;
                adapter.page = page;

                // Page 1 replaces the rows. For example, after pages 1 and 2 are shown, a refresh
                // clears them and shows only the new page 1.
                if (page == 1) {
                    adapter.clear();
                }
                adapter.addAll(result.topics.list);
                adapter.notifyDataSetChanged();
                adapter.loaded();
                footer.setState(0);
            } else if (page > 1) {
                adapter.loaded();
                footer.setState(0);
            }
        }
    }

    private class AdapterImpl extends HSZAbstractListViewAdapter<TopicBean> implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onFooterLoad() {
            // With page 2 loaded and nextPage 3, this asks for page 3 (page + 1). With nextPage
            // -1, the footer load does nothing.
            if (nextPage != -1) {
                super.onFooterLoad();
                footer.setState(2);
                obtainData(page + 1, false);
            }
        }

        @Override
        public void onRefresh() {
            recommendTask.obtain(coverSize, avatarSize);
            obtainData(1, true);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShineWanfaListItemView itemView;
            // Reuses a recycled row when there is one. The from-type is set only when a row is
            // first created.
            if (convertView == null) {
                itemView = new ShineWanfaListItemView(DynamicTabListView.this.getContext());
                convertView = itemView;
                itemView.setFromType(DynamicTabListView.class.getName());

            } else {
                itemView = (ShineWanfaListItemView) convertView;
            }
            itemView.setData(position, getItem(position));

            return convertView;

        }
    }

    private class ObtainRecommendTopicListTask extends ShineApiController.ObtainBestTopicListDataTask {
        public ObtainRecommendTopicListTask(Object tag) {
            super(tag);
            // This task sets showLoading, and the row task does not.
            showLoading = true;
        }

        public void obtain(int[] wh, int[] avatarWH) {
            // Always asks for the first page. The header data is never paged.
            super.obtainData(1, 1, wh, avatarWH);
        }


        @Override
        protected void callback(BestTopicListBean result, Exception exception) {
            // On failure or an empty result both headers keep what they show.
            if (result != null && exception == null) {
                if (result.topics != null)
                    recommendWanfaView.setData(result.topics.list);
                recommendUserView.setData(result.recommendUsers);

                // The users header's loadMore runs one second after its data is set, posted to
                // this view's message queue.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recommendUserView.loadMore();
                    }
                }, 1000L);

            }
        }
    }

    /**
     * Forwards a member id to the users header.
     */
    public void onRefreshUserView(int memberId) {
        if (recommendUserView != null)
            recommendUserView.updateVisibleRecommendUserView(memberId);

    }
}
