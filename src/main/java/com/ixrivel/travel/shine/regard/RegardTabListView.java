/*
 * Shows a paged, pull-to-refresh list of Shine posts for the logged-in user, mixed with that
 * user's pending publish tasks, or a login view when nobody is logged in. obtainData enqueues an
 * OkHttp request, and its callback builds a complete replacement list off the view: existing items
 * for later pages, then new items, then merged backstage tasks. It posts that list through handler
 * to handleMessage, which applies it to the adapter. updateBackstageTasks runs the same merge on
 * App.THREAD over the adapter's current data. notifyDataSetChanged patches single items in place,
 * and most adapter access is guarded by synchronized(adapter).
 */
package com.ixrivel.travel.shine.regard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import com.ixrivel.travel.shine.publish.PublishBackstageExecutor;
import com.ixrivel.travel.user.UserRegardEvent;

import elmevan.backstage.BackstageTask;
import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.util.ViewTools;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegardTabListView extends LinearLayout implements ShineTab,
        Handler.Callback {

    public static final String STATISTIC_VIEW_TYPE = "shine_home";
    /**
     * Static, so it is shared by every instance; initialize() does a full page-1 fetch while it is
     * true, and handleMessage clears it once page 1 data is applied.
     */
    public static boolean isReload =false;
    
    /**
     * Connects the footer's load-more and the swipe gesture to obtainData, so both paging paths
     * share the same request and merge code.
     */
    private class AdapterImpl extends BaseShineListAdapter implements
            SwipeRefreshLayout.OnRefreshListener {

        public AdapterImpl(String statisticViewType) {
            super(statisticViewType);
            
            isShowTopic = true;
            mode = 0;
        }

        @Override
        public void onFooterLoad() {
            // A nextPage of -1 means the server reported no further page, so a footer load at the
            // end does nothing.
            if (nextPage != -1) {
                super.onFooterLoad();

                // Footer state 2 is set before the request; handleMessage puts it back to 0 on
                // both the success and the error path.
                footer.setState(2);
                // isClear false makes onComplete copy the current items ahead of the new page, so
                // the list the message carries still contains everything already shown.
                obtainData(page + 1, false);
            }
        }

        @Override
        public void onRefresh() {
            // A pull-to-refresh always restarts from page 1 and asks for the old items to be
            // dropped.
            obtainData(1, true);
        }

    }

    HSZFooterView footer;

    HSZSimpleListView<Shine> list;
    final AdapterImpl adapter;
    /**
     * Width and height sent with each request; for example, a screen 1080 px wide with 32 px
     * padding gives {1048, 0}.
     */
    private int[] coverSize;
    SwipeRefreshLayout swipe;
    RegardLoginView viewLogin;
    
    private final int UPDATE_LOCAL = 0;
    private final int UPDATE_NETWORK = 1;
    
    /**
     * Sorts newest first by comparing rhs to lhs; createAt must be non-null on every item that
     * gets sorted.
     */
    private final Comparator<Shine> comparator = new Comparator<Shine>() {
        
        @Override
        public int compare(Shine lhs, Shine rhs) {
            return rhs.createAt.compareTo(lhs.createAt);
        }
    };

    public RegardTabListView(Context context) {
        super(context);

        // The adapter is built before init, because init wires the footer, the list and the swipe
        // listener to it.
        adapter = new AdapterImpl(STATISTIC_VIEW_TYPE);
        init(context);
    }
    
    public RegardTabListView(Context context, AttributeSet attributeset) {
        super(context, attributeset);

        adapter = new AdapterImpl(STATISTIC_VIEW_TYPE);
        init(context);
    }
    
    protected void init(Context context) {
        Resources res = context.getResources();
        int widthScreen = res.getDisplayMetrics().widthPixels;
        int padding = res.getDimensionPixelSize(R.dimen.padding_large);
        int main = res.getColor(R.color.main);
        
        // The height stays 0, so only a width derived from the screen is passed to
        // HTTP.obtainShineRegards.
        coverSize = new int[] {widthScreen - padding, 0};

        setOrientation(LinearLayout.VERTICAL);

        footer = new HSZFooterView(context);
        footer.setVisibility(View.GONE);
        footer.setAdapter(adapter);

        // A blank row as tall as home_tag_height, added after the load-more footer so it is always
        // the last row of the list.
        View footerEmpty = new View(context);
        footerEmpty.setLayoutParams(new AbsListView.LayoutParams(-1,
                res.getDimensionPixelSize(R.dimen.home_tag_height)));

        list = new HSZSimpleListView<Shine>(context);
        // Both footers are added before setAdapter, which older ListView versions require.
        list.addFooterView(footer, null, true);
        list.addFooterView(footerEmpty, null, true);
        list.setAdapter(adapter);
        
        swipe = new SwipeRefreshLayout(context);
        swipe.setColorSchemeColors(main);
        // The adapter is the refresh listener, so a swipe ends in AdapterImpl.onRefresh and then
        // obtainData(1, true).
        swipe.setOnRefreshListener(adapter);
        swipe.addView(list, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(swipe, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
    
    public void showLoginView() {
        // The login view is created only once and kept until showListView removes it; repeated
        // calls only hide the list again.
        if (viewLogin == null) {
            LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.shine_regard_login_margin_top);
            viewLogin = new RegardLoginView(getContext());
            addView(viewLogin, params);
        }
        
        ViewTools.setViewVisibility(swipe, View.GONE);
    }
    
    public void showListView() {
        if (viewLogin != null) {
            // The field is nulled after removal so that a later showLoginView builds and adds a
            // fresh view.
            removeView(viewLogin);
            viewLogin = null;
        }
        
        ViewTools.setViewVisibility(swipe, View.VISIBLE);
    }

    /** (non-Javadoc)
     * @see com.ixrivel.travel.shine.ShineTab#startRequest(int, java.lang.Object[])
     */
    @Override
    public void startRequest(int reqCode, Object... args) {
        // Only request code -1 triggers a reload, always of page 1 with clearing; any other code
        // is ignored.
        if (reqCode == -1) {
            obtainData(1, true);
        }
    }

    /** (non-Javadoc)
     * @see com.ixrivel.travel.shine.ShineTab#cancelRequest(int, java.lang.Object[])
     */
    @Override
    public void cancelRequest(int reqCode, Object... args) {

    }

    /**
     * Tag string of the latest request, used as the key for the loading events; each new request
     * overwrites it, and handleMessage nulls it after dismissing.
     */
    private String reqUrl;
    /**
     * Returns true only when a request was actually enqueued. With no user it shows a toast and
     * opens LoginActivity; with no network it posts an error message. Both of those cases return
     * false.
     */
    public boolean obtainData(final int page, final boolean isClear) {
        if (App.SELF == null) {
            Activity activity = App.ACTIVITIES.getCurrent();
            if (activity != null) {
                BaseActivity.showToast(activity, R.string.please_login, Toast.LENGTH_SHORT);
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }
        } else if (!App.PHONE.isNetworkAvailable()) {
            handler.sendMessage(handler.obtainMessage(-1,
                    getResources().getString(R.string.err_network)));
        } else {
            OkHttpClient http = App.http;
            // The callback never touches views; every outcome is turned into a handler message,
            // and handleMessage applies it.
            JsonHttpResponse response = new JsonHttpResponse() {

                @Override
                protected void onError(int reason, String msg, Exception excetion) {
                    ELog.e("Error:" + reason
                            + " Msg:" + msg
                            + " Exception:"
                            + (excetion == null ? null : excetion.getMessage()));

                    // Reason 10 is turned into the token-invalid message -3. Reason -99998 posts
                    // nothing, so handleMessage is never reached for it. Any other reason shows
                    // msg as a toast through -1.
                    if (reason == 10) {
                        handler.sendEmptyMessage(-3);
                    } else if (reason != -99998) {
                        handler.sendMessage(handler.obtainMessage(
                                -1, msg));
                    }
                }

                @Override
                protected void onComplete(Object jsonObject) {
                    ELog.i(jsonObject.toString());

                    try {
                        JSONObject jsonObj = (JSONObject) jsonObject;
                        JSONArray jsonArray = jsonObj.getJSONArray("list");
                        // nextPage arrives as a string; a non-numeric value throws, and the catch
                        // below turns that into the err_obtain_data toast.
                        int nextPage = Integer
                                .parseInt(jsonObj.getString("nextPage"));
                        int count = jsonArray.length();
                        List<Shine> list = new LinkedList<Shine>();
                        
                        if (!isClear) {
                            list.addAll(adapter.copyDataSource());
                        }
                        
                        for (int i = 0; i < count; i++) {
                            Shine da = new Shine(jsonArray.getJSONObject(i));

                            // Items the server marks as uploading are skipped here; the local
                            // backstage tasks supply those posts instead.
                            if (!da.isUploading) {
                                list.add(da);
                            }
                        }
                        
                        // App.SELF is checked again because the user may log out while the request
                        // is in flight, and the merge dereferences it.
                        if (App.SELF != null) {
                            addBackstageTaskToDataSource(list);
                        }

                        ListDataWrapper<Shine> wrapper = new ListDataWrapper<Shine>(
                                Shine.class.getName(), page, nextPage, -1, true, list);
                        // arg1 = 1 marks this as network data, so handleMessage dismisses the
                        // loading indicator.
                        handler.sendMessage(handler.obtainMessage(-2,
                                1, 0, wrapper));
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(-1,
                                getResources().getString(R.string.err_obtain_data)));
                    }
                }
            };

            // The first branch guarantees App.SELF was non-null when the method was entered, which
            // is why getToken() is called without a check.
            RequestParams params = HTTP.obtainShineRegards(App.SELF.getToken(), page, coverSize);

            boolean isSucess = false;
            // When the request builder returns null, nothing is sent, no loading is shown, and the
            // method returns false.
            if (params != null) {
                Request req = params.toRequestBuilder().build();
                isSucess = true;
                
                reqUrl = req.tag().toString();
                // The full loading indicator appears only for a first-page load not started by a
                // swipe, since the swipe already shows its own spinner.
                if (page == 1 && !swipe.isRefreshing()) {
                    showLoading(reqUrl);
                }
                http.newCall(req).enqueue(response);
            }

            return isSucess;
        }
        
        return false;
    }
    
    /**
     * Re-merges pending tasks into the current adapter data on App.THREAD without a network call.
     * It holds the adapter lock while copying and merging. The page and nextPage it sends are the
     * adapter's current ones.
     */
    private void updateBackstageTasks(final Shine newObject) {
        App.THREAD.execute(new Runnable() {
            
            @Override
            public void run() {
                if (App.SELF != null) {
                    synchronized (adapter) {
                        List<Shine> list = new LinkedList<Shine>();
                        if (newObject == null) {
                            list.addAll(adapter.copyDataSource());
                        } else {
                            // newObject is put first and its earlier entry is taken out of the old
                            // copy, so it is not listed twice. The final sort still orders
                            // everything by createAt.
                            list.add(newObject);
                            ArrayList<Shine> old = adapter.copyDataSource();
                            old.remove(newObject);
                            list.addAll(old);
                        }
                        
                        addBackstageTaskToDataSource(list);
                        ListDataWrapper<Shine> wrapper = new ListDataWrapper<Shine>(
                                Shine.class.getName(), adapter.page, adapter.nextPage, -1, true, list);
                        // arg1 = 0 marks a local update, so the loading indicator started by a
                        // network request is not dismissed by this message.
                        handler.sendMessage(handler.obtainMessage(-2, 0, 0, wrapper));
                    }
                }
            }
        });
    }
    
    /**
     * Requires App.SELF to be non-null. It loads the user's pending publish tasks and turns each
     * task's extras JSON into a Shine keyed by relationalId. Tasks whose JSON does not parse are
     * skipped, and for a duplicated relationalId the later task wins.
     */
    private void addBackstageTaskToDataSource(List<Shine> dataSource) {
        int selfId = App.SELF.getId();
        List<BackstageTask> list = BackstageTask.finds(PublishBackstageExecutor.class.getName(), selfId, App.backstage.db);

        int count = list.size();
        Map<String, Shine> map = new HashMap<String, Shine>(count);
        for (int i = 0; i < count; i++) {
            BackstageTask item = list.get(i);
            try {
                JSONObject json = new JSONObject(item.extras);
                Shine shine = new Shine(json);
                map.put(item.relationalId, shine);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        
        // replace or drop uploading items by their pending backstage task
        int size = dataSource.size();
        for (int i = 0; i < size; i++) {
            Shine item = dataSource.get(i);
            // createAt is in milliseconds and is divided by 1000, so the id is built from seconds;
            // a task's relationalId has to match this exact form to pair with the item.
            String rid = PublishBackstageExecutor.generateRelationalId(item.id, item.createAt.getTime() / 1000l);
            
            // remove() pairs each task with at most one item and keeps paired tasks out of the
            // prepend below. For example, with A uploading as r1, B normal as r2, and tasks
            // {r1:T1, r3:T3}: A becomes T1, B is kept, and T3 is added.
            Shine temp = map.remove(rid);
            if (temp == null) {
                if (item.isUploading) {
                    // An uploading item with no pending task is dropped. Stepping i and size back
                    // makes the loop look at the element that moved into index i.
                    dataSource.remove(i);
                
                    --i;
                    --size;
                    
                }
            } else if (item.isUploading) {
                // An item that is not uploading keeps its server version even if a task matches;
                // the task is still consumed and not added.
                dataSource.set(i, temp);
            }
        }
        
        Collection<Shine> tasks = map.values();
        // Tasks that matched nothing are added at the front, and the sort then places them by
        // createAt.
        dataSource.addAll(0, tasks);

        Collections.sort(dataSource, comparator);
    }

    /*
     * Msg.what 
     * -1: show error message
     * -2: update data
     * -3: token invalid
     * 
     * Msg.arg1 
     * 1: data from network, dismiss loading
     * 0: data from local update
     */
    final Handler handler = new Handler(this);

    /**
     * Always returns true. Messages are dropped when the context is not a BaseActivity or when it
     * is destroyed, so a late network result never touches a dead screen.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Context context = getContext();
        if (context instanceof BaseActivity) {
            context = (BaseActivity) context;
        } else {
            context = null;
        }
        
        if (context == null || ((BaseActivity) context).isDestroy()) {
            return true;
        }
        
        // Every message that gets past the guard stops the swipe spinner, whatever its kind.
        swipe.setRefreshing(false);

        // For token invalid, the loading indicator is closed and handling is passed to
        // LoginActivity; the list is left unchanged.
        if (msg.what == -3) {
            dismissLoading(reqUrl);
            reqUrl = null;
            LoginActivity.handleTokenInvalid();
        } else if (msg.what == -1) {
            dismissLoading(reqUrl);
            reqUrl = null;
            adapter.loaded();
            footer.setState(0);
            // msg.obj carries the text, either a resource string or the server msg from onError.
            BaseActivity.showToast(context, msg.obj.toString(),
                    Toast.LENGTH_SHORT);
        } else if (msg.what == -2) {
            // Only network results, with arg1 = 1, close the loading indicator started by
            // obtainData.
            if (msg.arg1 == 1) {
                dismissLoading(reqUrl);
                reqUrl = null;
            }
            
            @SuppressWarnings("unchecked")
            ListDataWrapper<Shine> wrapper = (ListDataWrapper<Shine>) msg.obj;
            synchronized (adapter) {
                adapter.nextPage = wrapper.nextPage;
                adapter.page = wrapper.page;
                
                if (wrapper.isClear) {
                    adapter.clear();
                }

                adapter.addAll(wrapper.data);
                adapter.notifyDataSetChanged();
                adapter.loaded();
                
                // Page 1 resets isReload and scrolls to the top. updateBackstageTasks sends the
                // adapter's current page, so a local merge while on page 1 also jumps to the top.
                if (wrapper.page == 1) {
                    isReload = false;
                    list.setSelection(0);
                }
            }

            footer.setState(0);
        }

        return true;
    }

    @Override
    public boolean isEmpty() {
        synchronized (adapter) {
            return adapter.isEmpty();
        }
    }
    
    /**
     * @see com.ixrivel.travel.shine.ShineTab#notifyDataSetChanged(int, java.lang.Object[])
     */
    @Override
    public void notifyDataSetChanged(int reason, Object... args) {
        // reason picks the change: 1 new comments, 2 follow state of a creator, 3 favour toggle, 4
        // favorite flag, 5 deletion, 6 a just-published post, 7 re-merge of pending tasks. Other
        // values do nothing.
        if (reason == 1) {
            // For reason 1, args must be exactly (Integer id, Integer count, ShineComment); other
            // shapes fail on the casts.
            int id = (Integer) args[0];
            int count = (Integer) args[1];
            ShineComment comment = (ShineComment) args[2];

            synchronized (adapter) {
                boolean isNotify = false;
                ArrayList<Shine> list = adapter.getAll();
    
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Shine item = list.get(i);
                    if (item.getId() == id) {
                        isNotify = true;
                        
                        item.commentsTotal += count;
                        // The comment is appended only while the new total is under 2. For
                        // example, 0 + 1 = 1 appends it, while 1 + 1 = 2 only raises the count.
                        if (item.commentsTotal < 2) {
                            item.comments.add(comment);
                        }
                        
                        break;
                    }
                }
    
                if (isNotify) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (reason == 2) {
            if (args != null && args.length > 0 && args[0] instanceof UserRegardEvent) {
                UserRegardEvent event = (UserRegardEvent) args[0];

                boolean isRegarded = event.isRegarded;
                int creatorId = event.creatorId;
    
                synchronized (adapter) {
                    boolean isNotify = false;
                    ArrayList<Shine> list = adapter.getAll();
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        Shine item = list.get(i);
                        // No break here: every post by that creator is updated, unlike the
                        // id-based branches, which stop at the first match.
                        if (item.creator != null && item.creator.id == creatorId) {
                            item.isRegarded = isRegarded;
                            isNotify = true;
                        }
                    }
    
                    if (isNotify) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (reason == 3) {
            if (args != null && args.length > 0 && args[0] instanceof ShineFavourEvent) {
                ShineFavourEvent event = (ShineFavourEvent) args[0];
                boolean isFavoured = event.isFavoured;
                int id = event.shineId;
                
                synchronized (adapter) {
                    boolean isNotify = false;
                    ArrayList<Shine> list = adapter.getAll();
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        Shine item = list.get(i);
                        if (item.getId() == id) {
                            item.isFavoured = isFavoured;
                            // A favour is inserted at index 0 and raises the total. An unfavour
                            // lowers the total and removes the first favour whose id equals the
                            // logged-in user's id.
                            if (isFavoured) {
                                item.favoursTotal++;
                                if (event.favour != null) {
                                    // item.favours is locked on its own as well as the adapter.
                                    synchronized (item.favours) {
                                        item.favours.add(0, event.favour);
                                    }
                                }
                            } else {
                                item.favoursTotal--;
                                if (App.SELF != null) {
                                    synchronized (item.favours) {
                                        int removeIndex = -1;
                                        int favourSize = item.favours.size();
                                        int selfId = App.SELF.getId();
                                        for (int j = 0; j < favourSize; j++) {
                                            ShineFavour favour = item.favours.get(j);
                                            if (favour.getId() == selfId) {
                                                removeIndex = j;
                                                break;
                                            }
                                        }
                                        
                                        if (removeIndex != -1) {
                                            item.favours.remove(removeIndex);
                                        }
                                    }
                                }
                            }
                            isNotify = true;
                            
                            break;
                        }
                    }
        
                    if (isNotify) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (reason == 4) {
            if (args != null && args.length > 0 && args[0] instanceof FavoriteEvent) {
                FavoriteEvent event = (FavoriteEvent) args[0];

                // Only events whose dataType is "shpic" touch the list; the first post with a
                // matching id gets the new favorited flag.
                if ("shpic".equals(event.dataType)) {
                    int id = event.id;

                    synchronized (adapter) {
                        ArrayList<Shine> list = adapter.getAll();
                        
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            Shine item = list.get(i);
                            if (item.id == id) {
                                item.isFavorited = event.isFavorited;
                                break;
                            }
                        }
                    }
                }
            }
        } else if (reason == 5) {
            if (args != null && args.length > 0 && args[0] instanceof ShineDeleteEvent) {
                ShineDeleteEvent event = (ShineDeleteEvent) args[0];

                int id = event.id;

                synchronized (adapter) {
                    int position = -1;
                    ArrayList<Shine> list = adapter.getAll();

                    int size = list.size();
                    
                    for (int i = 0; i < size; i++) {
                        Shine item = list.get(i);
                        if (item.getId() == id) {
                            position = i;
                            break;
                        }
                    }
                    
                    // Only the first post with the deleted id is removed, and the adapter is
                    // refreshed only when one was found.
                    if (position >= 0) {
                        list.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (reason == 6) {
            ELog.w("Published");
            if (args != null && args.length > 0 && args[0] instanceof ShineEvent) {
                ShineEvent e = (ShineEvent) args[0];
                // The published Shine is moved to the front of the data before the pending tasks
                // are merged again.
                Shine shine = (Shine) e.data;

                updateBackstageTasks(shine);
            }
        } else if (reason == 7) {
            updateBackstageTasks(null);
        }
    }

    /**
     * showLoading and dismissLoading dispatch the same ShineTabLoadingEvent keyed by the request
     * tag; they differ only in the first argument, 5 or 6.
     */
    private void showLoading(String url) {
        ShineTabLoadingEvent e = new ShineTabLoadingEvent(5, 1, url);
        BaseApplication.dispatchEvent(e);
    }

    private void dismissLoading(String url) {
        ShineTabLoadingEvent e = new ShineTabLoadingEvent(6, 1, url);
        BaseApplication.dispatchEvent(e);
    }

    /**
     * @see com.ixrivel.travel.shine.ShineTab#toTop()
     */
    @Override
    public void toTop() {
        list.setSelection(0);
    }

    /** (non-Javadoc)
     * @see com.ixrivel.travel.shine.ShineTab#onLogin(boolean)
     */
    @Override
    public void onLogin(boolean isInit) {
        // Login empties the list and resets the footer before showing it, so no stale items stay
        // visible; a page-1 fetch starts only when isInit is true.
        synchronized (adapter) {
            adapter.clear();
            adapter.notifyDataSetChanged();
            adapter.loaded();
            footer.setState(0);
            showListView();
        }

        if (isInit) {
            obtainData(1, true);
        }
    }

    /** (non-Javadoc)
     * @see com.ixrivel.travel.shine.ShineTab#onLogout(boolean)
     */
    @Override
    public void onLogout(boolean isInit) {
        // Logout empties the list in the same way and swaps the list for the login view; no
        // request is made.
        synchronized (adapter) {
            adapter.clear();
            adapter.notifyDataSetChanged();
            adapter.loaded();
            footer.setState(0);
            showLoginView();
        }
    }

    /** (non-Javadoc)
     * @see com.ixrivel.travel.shine.ShineTab#initialize()
     */
    @Override
    public void initialize() {
        // While isReload is set, this fetches page 1 from the network; otherwise it only re-merges
        // pending tasks into the data already shown.
        if (isReload) {
            obtainData(1, true);
        } else {
            updateBackstageTasks(null);
        }
    }

}
