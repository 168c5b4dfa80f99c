/*
 * Shows a pull-to-refresh, paged list of shines fetched for the signed-in user, or a login prompt
 * in its place. Requests go out through OkHttp, and their callbacks post a ListDataWrapper to a
 * Handler whose callback is this view, so adapter and footer updates run on the handler's thread.
 * Local rebuilds run on App.THREAD and post the same kind of message, marked UPDATE_LOCAL. Events
 * from elsewhere arrive through notifyDataSetChanged with a type code and patch the shines in
 * place under the adapter's lock. Loading indicators are shown and hidden through
 * ShineTabLoadingEvent, keyed on the current request's tag.
 */
package com.ixrivel.travel.shine.regard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.event.FavoriteEvent;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.shine.BaseShineListAdapter;
import com.ixrivel.travel.shine.Shine;
import com.ixrivel.travel.shine.ShineComment;
import com.ixrivel.travel.shine.ShineFavour;
import com.ixrivel.travel.shine.ShineTab;
import com.ixrivel.travel.shine.event.ShineDeleteEvent;
import com.ixrivel.travel.shine.event.ShineEvent;
import com.ixrivel.travel.shine.event.ShineFavourEvent;
import com.ixrivel.travel.shine.event.ShineTabLoadingEvent;
import com.ixrivel.travel.user.UserRegardEvent;

import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.util.ViewTools;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegardTabListViewOld extends LinearLayout implements ShineTab,Handler.Callback {

    public static final String STATISTIC_VIEW_TYPE="shine_home";

    HSZSimpleListView<Shine> list;
    SwipeRefreshLayout swipe;
    HSZFooterView footer;
    RegardLoginView viewLogin;
    /**
     * Cover size sent with each feed request: the screen width minus the large padding, with 0 as
     * the second value. A 1080 px screen with 30 px padding gives {1050, 0}.
     */
    private int[] coverSize;
    /**
     * Tag of the request in flight. It keys the loading event and is cleared when a network
     * result, an error or a token failure is handled.
     */
    private String reqUrl;
    /**
     * Placed in arg1 of a data message. A network result must also dismiss the loading view; a
     * local rebuild has none to dismiss.
     */
    private final int UPDATE_LOCAL=0,UPDATE_NETWORK=1;

    public RegardTabListViewOld(Context context) {
        super(context);
        init(context);
    }

    public RegardTabListViewOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Runs after the field initializers, so adapter and handler already exist when the footer and
     * the list are given the adapter.
     */
    protected void init(Context context) {
        Resources res=context.getResources();
        final int width=res.getDisplayMetrics().widthPixels;
        final int padding=res.getDimensionPixelSize(R.dimen.padding_large);
        final int main=res.getColor(R.color.main);
        coverSize=new int[]{
                width-padding,
                0
        };

        setOrientation(VERTICAL);

        // The footer starts hidden. Its state is set from onFooterLoad and from handleMessage.
        footer=new HSZFooterView(context);
        footer.setVisibility(GONE);
        footer.setAdapter(adapter);

        // Blank footer row as tall as home_tag_height. It is added after the loading footer, so it
        // is the last row.
        View fill=new View(context);
        fill.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                res.getDimensionPixelSize(R.dimen.home_tag_height)));

        list=new HSZSimpleListView<Shine>(context);
        list.addFooterView(footer, null, true);
        list.addFooterView(fill,null,true);
        list.setAdapter(adapter);
        list.setHeaderDividersEnabled(false);
        list.setFooterDividersEnabled(false);
        list.setDivider(new ColorDrawable(ContextCompat.getColor(context, R.color.divider_list)));
        list.setDividerHeight(res.getDimensionPixelSize(R.dimen.padding_small));

        swipe=new SwipeRefreshLayout(context);
        swipe.setColorSchemeColors(main);
        // The adapter is also the refresh listener, so a pull gesture reloads page 1 and clears
        // the list.
        swipe.setOnRefreshListener(adapter);
        swipe.addView(list,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        addView(swipe, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /** 显示登录/注册引导图 */
    public void showLoginView() {
        // Creates the prompt once and keeps it until showListView removes it. The prompt is added
        // after the swipe layout, so hiding the swipe leaves the prompt as the visible content.
        if(viewLogin==null) {
            LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin=getResources().getDimensionPixelSize(R.dimen.shine_regard_login_margin_top);

            viewLogin=new RegardLoginView(getContext());
            addView(viewLogin, params);
        }

        ViewTools.setViewVisibility(swipe, View.GONE);
    }

    public void showListView() {
        // Removes the prompt entirely, so the next showLoginView builds a fresh one.
        if(viewLogin!=null) {
            removeView(viewLogin);
            viewLogin=null;
        }

        ViewTools.setViewVisibility(swipe, View.VISIBLE);
    }

    @Override
    public void startRequest(int type, Object... params) {
        // Only type -1 starts a request, which reloads page 1 and clears the list. Other types do
        // nothing.
        if(type==-1) {
            obtainData(1, true);
        }
    }

    @Override
    public void cancelRequest(int type, Object... params) {}

    /**
     * Adapter that also handles footer paging and pull to refresh. Its inherited page and nextPage
     * fields are set from each data message in handleMessage.
     */
    private final class AdapterImpl extends BaseShineListAdapter implements SwipeRefreshLayout.OnRefreshListener {

        public AdapterImpl(String statisticViewType) {
            super(statisticViewType);
            isShowTopic = true;
            mode = 0;
        }

        @Override
        public void onFooterLoad() {
            // A nextPage of -1 stops paging: the footer state is not changed and no request is
            // sent.
            if(nextPage==-1) return;

            super.onFooterLoad();
            footer.setState(2);
            // Asks for the page after the current one without clearing, so the new rows are
            // appended after a copy of the current ones.
            obtainData(page + 1, false);
        }

        @Override
        public void onRefresh() {
            obtainData(1, true);
        }
    }

    /**
     * Bound to the Looper of the thread that builds the view, so handleMessage runs on that thread
     * whichever thread posts.
     */
    final Handler handler=new Handler(this);

    final AdapterImpl adapter=new AdapterImpl(STATISTIC_VIEW_TYPE);

    /** 是否需要执行网络任务 */
    public static boolean isReload=false;

    /**
     * Starts loading one page of the feed and returns true only when a request was enqueued. With
     * no signed-in user it shows a toast and opens LoginActivity from the current activity. With
     * no network it posts an error message instead. If the parameter builder returns null, nothing
     * is sent and false is returned.
     */
    public boolean obtainData(final int page, final boolean isClear) {
        boolean canRequest=false;
        if(App.SELF==null) {
            Activity activity=App.ACTIVITIES.getCurrent();
            if(activity!=null) {
                BaseActivity.showToast(activity, R.string.please_login, Toast.LENGTH_SHORT);
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }
        }
        else {
            if(!App.PHONE.isNetworkAvailable()) handler.sendMessage(handler.obtainMessage(-1,
                    getResources().getString(R.string.err_network)));
            else {
                // The callbacks only build data and post messages to the handler. The adapter
                // itself changes in handleMessage.
                final JsonHttpResponse response=new JsonHttpResponse() {
                    @Override
                    protected void onComplete(Object data) {
                        ELog.i(data.toString());

                        try {
                            JSONObject json= (JSONObject) data;
                            // A missing list or nextPage key makes getJSONArray or getString
                            // throw. The catch below then posts the obtain-data error.
                            JSONArray array=json.getJSONArray("list");
                            int nextPage=0;
                            // An empty nextPage leaves 0. A non-numeric one throws
                            // NumberFormatException, which is also caught below.
                            if(!TextUtils.isEmpty(json.getString("nextPage"))){
                                nextPage= Integer.parseInt(json.getString("nextPage"));
                            }

                            final int size=array.length();
                            List<Shine> list=new LinkedList<>();
                            // When appending, the copied rows come first and the new page follows.
                            // The message therefore carries the whole list, not only the new page.
                            if(!isClear) list.addAll(adapter.copyDataSource());
                            for(int i=0;i<size;i++) {
                                Shine shine=new Shine(array.getJSONObject(i));
                                // Shines that are still uploading are left out.
                                if(!shine.isUploading) list.add(shine);
                            }

                            ListDataWrapper<Shine> wrapper=new ListDataWrapper<>(Shine.class.getName(),
                                    page, nextPage, -1, true, list);
                            // Message -2 carries the data. UPDATE_NETWORK in arg1 makes the
                            // handler also dismiss the loading view.
                            handler.sendMessage(handler.obtainMessage(-2, UPDATE_NETWORK, 0, wrapper));
                        }
                        catch(Exception e) {
                            ELog.e(e);

                            e.printStackTrace();
                            // Any parse failure becomes message -1 with a generic error text,
                            // which is shown as a toast and resets the footer.
                            handler.sendMessage(handler.obtainMessage(-1, getResources()
                                    .getString(R.string.err_obtain_data)));
                        }
                    }

                    @Override
                    protected void onError(int status, String error, Exception e) {
                        // Logs the failure. Status 10 posts -3 for token handling, status -99998
                        // posts nothing, and any other status posts -1 with the error text.
                        ELog.e("Error:" + status + " Msg:" + error + " Exception:"
                                +(e==null ? null : e.getMessage()));

                        // 值为10时, Token无效
                        if(status==10) handler.sendEmptyMessage(-3);
                        else if(status!=-99998) handler.sendMessage(handler.obtainMessage(-1, error));
                    }
                };

                // The request is built from the signed-in user's token, the page number and
                // coverSize. A null result skips the request.
                RequestParams params= HTTP.obtainShineRegards(App.SELF.getToken(), page, coverSize);
                if(params!=null) {
                    Request request=NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
                    // The request tag becomes reqUrl, the key later used to dismiss this request's
                    // loading view.
                    reqUrl=request.tag().toString();

                    /* 显示等待视图 */
                    if(page==1&&!swipe.isRefreshing()) showLoading(reqUrl);
                    OkHttpClient http=App.http;
                    // The call runs asynchronously, and the result returns through response's
                    // callbacks.
                    NBSOkHttp2Instrumentation.newCall(http, request).enqueue(response);
                    canRequest=true;
                }
            }
        }

        return canRequest;
    }

    /**
     * Rebuilds the list from the adapter's current rows on App.THREAD and posts it as a local
     * update. The current page and nextPage are kept, so footer paging resumes where it was. A
     * non-null shine goes to the top: rows [A, B, C] with newObject B give [B, A, C], provided
     * remove finds B by equals.
     */
    private void updateBackstageTasks(final Shine newObject) {
        App.THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // Does nothing once the user has signed out.
                if(App.SELF==null) return;

                // Holds the adapter lock while copying, so the rows and the page numbers are read
                // together.
                synchronized(adapter) {
                    List<Shine> list=new LinkedList<>();
                    if(newObject==null) list.addAll(adapter.copyDataSource());
                    else {
                        list.add(newObject);
                        ArrayList<Shine> datasource=adapter.copyDataSource();
                        datasource.remove(newObject);
                        list.addAll(datasource);
                    }
                    ListDataWrapper<Shine> wrapper=new ListDataWrapper<>(Shine.class.getName(),
                            adapter.page, adapter.nextPage, -1,
                            true, list);
                    handler.sendMessage(handler.obtainMessage(-2, UPDATE_LOCAL, 0, wrapper));
                }
            }
        });
    }

    private final Comparator<Shine> comparator=new Comparator<Shine>() {
        @Override
        public int compare(Shine l,Shine r) {
            return r.createAt.compareTo(l.createAt);
        }
    };

    /**
     * Ignores every message unless the context is a BaseActivity that is not finishing. Each
     * handled message stops the swipe spinner. Message -1 shows an error toast, -2 applies a data
     * wrapper, and -3 passes a token failure to LoginActivity.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Context context=getContext();
        BaseActivity activity=context instanceof BaseActivity ? (BaseActivity)context : null;
        if(activity!=null && !activity.isFinishing()) {
            swipe.setRefreshing(false);

            if(msg.what==-1) {
                dismissLoading(reqUrl);
                reqUrl=null;
                BaseActivity.showToast(activity, msg.obj.toString(), Toast.LENGTH_SHORT);
                adapter.loaded();
                footer.setState(0);
            }
            else if(msg.what==-2) {
                // Local rebuilds have no loading view of their own, so reqUrl is kept for any
                // request still in flight.
                if(msg.arg1==UPDATE_NETWORK) {
                    dismissLoading(reqUrl);
                    reqUrl=null;
                }

                ListDataWrapper<Shine> wrapper=(ListDataWrapper<Shine>)msg.obj;
                synchronized(adapter) {
                    // Page and nextPage are taken from the wrapper before the rows change, so the
                    // next footer load asks for the following page.
                    adapter.nextPage=wrapper.nextPage;
                    adapter.page=wrapper.page;
                    if(wrapper.isClear) adapter.clear();

                    adapter.addAll(wrapper.data);

                    adapter.notifyDataSetChanged();
                    adapter.loaded();

                    // A first-page result clears the static reload flag and scrolls back to the
                    // top.
                    if(wrapper.page==1) {
                        isReload=false;
                        list.setSelection(0);
                    }
                }

                footer.setState(0);
            }
            else if(msg.what==-3) {
                dismissLoading(reqUrl);
                reqUrl=null;
                LoginActivity.handleTokenInvalid();
            }
        }

        return true;
    }

    @Override
    public boolean isEmpty() {
        // Reads under the adapter lock, the same lock that background rebuilds hold while copying
        // rows.
        synchronized(adapter) {
            return adapter.isEmpty();
        }
    }

    @Override
    public void notifyDataSetChanged(int type, Object... params) {
        // Applies an event chosen by type: 1 comment, 2 regard state of a creator, 3 favour
        // toggle, 4 favorite flag, 5 deletion, 6 new publication, 7 local rebuild. Types 1, 2, 3
        // and 5 change rows in place under the adapter lock and refresh the list only when a row
        // matched.
        if(type==1) {
            // Params are the shine id, the comment count delta and the comment. The comment joins
            // the preview, which keeps the last 2 comments, as the feed sends them.
            int shineId=(Integer)params[0];
            int count=(Integer)params[1];
            ShineComment comment=(ShineComment)params[2];
            synchronized(adapter) {
                boolean hasChanged=false;
                ArrayList<Shine> list=adapter.getAll();
                int size=list.size();
                for(int i=0;i<size;i++) {
                    Shine shine=list.get(i);
                    if(shine.getId()==shineId) {
                        shine.commentsTotal+=count;
                        shine.comments.add(comment);
                        // Keeps only the two newest comments. With [a, b], adding c gives [a, b,
                        // c], then a is dropped, leaving [b, c].
                        if(shine.comments.size()>2) shine.comments.remove(0);
                        hasChanged=true;
                        break;
                    }
                }

                if(hasChanged) adapter.notifyDataSetChanged();
            }
        }
        else if(type==2) {
            if(params!=null&&params.length>0&&params[0] instanceof UserRegardEvent) {
                UserRegardEvent event=(UserRegardEvent)params[0];
                boolean isRegarded=event.isRegarded;
                int userId=event.creatorId;
                synchronized(adapter) {
                    boolean hasChanged=false;
                    ArrayList<Shine> list=adapter.getAll();
                    int size=list.size();
                    // There is no break, so every shine by that creator is updated, since one user
                    // can have several shines in the list.
                    for(int i=0;i<size;i++) {
                        Shine shine=list.get(i);
                        if(shine.creator!=null&&shine.creator.id==userId) {
                            shine.isRegarded=isRegarded;
                            hasChanged=true;
                        }
                    }

                    if(hasChanged) adapter.notifyDataSetChanged();
                }
            }
        }
        else if(type==3) {
            if(params!=null&&params.length>0&&params[0] instanceof ShineFavourEvent) {
                ShineFavourEvent event=(ShineFavourEvent)params[0];
                boolean isFavoured=event.isFavoured;
                int shineId=event.shineId;
                synchronized(adapter) {
                    boolean hasChanged=false;
                    ArrayList<Shine> list=adapter.getAll();
                    int size=list.size();
                    for(int i=0;i<size;i++) {
                        Shine shine=list.get(i);
                        if(shine.getId()==shineId) {
                            shine.isFavoured=isFavoured;
                            // Favouring raises the total and puts the event's favour first.
                            // Unfavouring lowers the total and removes the first entry whose id
                            // equals the signed-in user's id, if there is one.
                            if(isFavoured) {
                                shine.favoursTotal++;
                                if(event.favour!=null) {
                                    // The favours list is locked on its own, in addition to the
                                    // adapter lock.
                                    synchronized(shine.favours) {
                                        shine.favours.add(0, event.favour);
                                    }
                                }
                            }
                            else {
                                shine.favoursTotal--;
                                if(App.SELF!=null) {
                                    synchronized(shine.favours) {
                                        int position=-1;
                                        int len=shine.favours.size();
                                        int uid=App.SELF.getId();
                                        for(int j=0;j<len;j++) {
                                            ShineFavour favour=shine.favours.get(j);
                                            if(favour.getId()==uid) {
                                                position=j;
                                                break;
                                            }
                                        }

                                        if(position!=-1) shine.favours.remove(position);
                                    }
                                }
                            }
                            hasChanged=true;
                            break;
                        }
                    }

                    if(hasChanged) adapter.notifyDataSetChanged();
                }
            }
        }
        else if(type==4) {
            if(params!=null&&params.length>0&&params[0] instanceof FavoriteEvent) {
                FavoriteEvent event=(FavoriteEvent)params[0];
                // Only the shpic data type applies here, and only the first shine with a matching
                // id is updated.
                if("shpic".equals(event.dataType)) {
                    int id=event.id;
                    synchronized(adapter) {
                        ArrayList<Shine> list=adapter.getAll();
                        for(Shine shine : list) {
                            if(shine.id==id) {
                                shine.isFavorited=event.isFavorited;
                                break;
                            }
                        }
                    }
                }
            }
        }
        else if(type==5) {
            if(params!=null&&params.length>0&&params[0] instanceof ShineDeleteEvent) {
                ShineDeleteEvent event=(ShineDeleteEvent)params[0];
                final int id=event.id;
                synchronized(adapter) {
                    int position=-1;
                    ArrayList<Shine> list=adapter.getAll();
                    int size=list.size();
                    for(int i=0;i<size;i++) {
                        Shine shine=list.get(i);
                        if(shine.getId()==id) {
                            position=i;
                            break;
                        }
                    }

                    // A found row is removed at its index and the list refreshes. An id that is
                    // not in the list changes nothing.
                    if(position>=0) {
                        list.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        else if(type==6) {
            ELog.w("Published");
            if(params!=null&&params.length>0&&params[0] instanceof ShineEvent) {
                ShineEvent eventShine=(ShineEvent)params[0];
                Shine shine=(Shine)eventShine.data;
                // First puts the new shine at the top locally, then clears the list and reloads
                // page 1 from the network.
                updateBackstageTasks(shine);
                obtainData(1, true);
            }
        }
        else if(type==7) updateBackstageTasks(null);
    }

    private void showLoading(String key) {
        // Dispatches a loading event keyed by the request tag. dismissLoading sends the matching
        // event with the same key.
        ShineTabLoadingEvent event=new ShineTabLoadingEvent(5,
                1, key);
        BaseApplication.dispatchEvent(event);
    }

    private void dismissLoading(String key) {
        ShineTabLoadingEvent event=new ShineTabLoadingEvent(6,
                1, key);
        BaseApplication.dispatchEvent(event);
    }

    @Override
    public void toTop() {
        list.setSelection(0);
    }

    /**
     * Empties the list and swaps the login prompt out for it. Page 1 is fetched only when isSelect
     * is true.
     */
    @Override
    public void onLogin(boolean isSelect) {
        synchronized(adapter) {
            adapter.clear();
            adapter.notifyDataSetChanged();
            adapter.loaded();

            footer.setState(0);

            showListView();
        }

        if(isSelect) obtainData(1, true);
    }

    /**
     * Empties the list and shows the login prompt in its place. No request is made.
     */
    @Override
    public void onLogout(boolean isSelect) {
        synchronized(adapter) {
            adapter.clear();
            adapter.notifyDataSetChanged();
            adapter.loaded();

            footer.setState(0);

            showLoginView();
        }
    }

    /**
     * Reads the static isReload, which all instances share and which is cleared when page 1
     * arrives. If it is set, page 1 is loaded from the network; otherwise the list is rebuilt
     * locally from the rows already held.
     */
    @Override
    public void initialize() {
        if(isReload) obtainData(1, true);
        else updateBackstageTasks(null);
    }
}
