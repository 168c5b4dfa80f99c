/*
 * Shows one topic, with its cover info, two tabs of shines in different orders, and
 * recommendations below. The topic id comes from the "id" query parameter of a VIEW link or from
 * an int extra. ObtainQingyoujiInfoTask fetches the topic, and updateInfo stores it, sets the
 * buttons and loads page 1 of the current tab. obtainData posts parsed pages to the handler with
 * the tab index in arg1, and handleMessage applies each page to that tab's adapter. App events
 * keep favourite, follow state, deletions and shares in step, and a new shine in this topic
 * reloads the time tab.
 */
package com.ixrivel.travel.shine.topic.list;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.OkHttpClient;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.event.FavoriteEvent;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.push.PushMessageHandlerImpl;
import com.ixrivel.travel.shine.Shine;
import com.ixrivel.travel.shine.Topic;
import com.ixrivel.travel.shine.event.ShineDeleteEvent;
import com.ixrivel.travel.shine.event.ShineEvent;
import com.ixrivel.travel.shine.event.ShineFavourEvent;
import com.ixrivel.travel.shine.publish.album.AlbumActivity;
import com.ixrivel.travel.shine.topic.list.recommend.DetailRecommendModule;
import com.ixrivel.travel.shine.topic.select.TopicItem;
import com.ixrivel.travel.shine.wanfa.create.ShineWanfaCreateActivity;
import com.ixrivel.travel.shine.wanfa.draft.DraftController;
import com.ixrivel.travel.shine.wanfa.draft.bean.DraftBean;
import com.ixrivel.travel.shine.wanfa.main.ShineApiController;
import com.ixrivel.travel.user.UserRegardEvent;
import com.ixrivel.travel.widget.SharePanelView;

import elmevan.event.HSZEventManager;
import elmevan.platform.ShareData;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;
import elmevan.util.ViewTools;
import elmevan.widget.dialog.ConfirmDialog;
import elmevan.widget.layer.BottomLayerView;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;
import elmevan.widget.list.HSZSwipeListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 轻游记（玩法）详情：封面信息、两个排序的晒图列表和相关推荐
 */
public class QingyoujiListActivity extends BaseActivity implements HSZEventManager.HSZEventHandler,
        QingyoujiListAdapter.ImageDelListener {

    /**
     * Handler code for a parsed page. arg1 holds the tab index and obj holds a ListDataWrapper of
     * Shine.
     */
    private final int HANDLER_OBTAIN_LIST = 1;

    /**
     * Each module is given this activity in onCreate and torn down in onDestroy.
     */
    final InfoModule moduleInfo = new InfoModule();
    final TabsModule moduleTabs = new TabsModule();
    final AlphaTitleBarModule moduleTitleBar = new AlphaTitleBarModule();
    final QingyoujiDeleteModule moduleDelete = new QingyoujiDeleteModule();

    /**
     * One adapter per tab, indexed by TabsModule.TAB_BY_LOGIC and TAB_BY_TIME.
     */
    private final QingyoujiListAdapter[] adapters = new QingyoujiListAdapter[]{
            new QingyoujiListAdapter(this, TabsModule.TAB_BY_LOGIC),
            new QingyoujiListAdapter(this, TabsModule.TAB_BY_TIME)
    };

    View barTop;
    ImageView btnBack;
    ImageView btnFavorite;
    ImageView btnShare;
    ImageView btnEdit;
    ImageView btnDelete;
    TextView txtTitle;
    private View btnCamera;
    private HSZSwipeListView<?> swipe;
    private HSZSimpleListView<?> list;
    private HSZFooterView viewFooter;
    private DetailRecommendModule viewRecommend;
    private BottomLayerView layerShare;
    private ShareController controllerShare;
    private ConfirmDialog dialogConfirm;
    /**
     * The shine waiting for delete confirmation. Either dialog button clears it.
     */
    private Shine targetShine;

    /**
     * The topic id. It is 0 when a link has no parsable id.
     */
    int id;
    /**
     * Null until the info request succeeds. Until then the click handler ignores every button but
     * back, and switchTab loads nothing.
     */
    QingyoujiInfo data;
    /**
     * The creator's draft for this topic, looked up by topic id. It is null when there is none,
     * and then the edit button is hidden.
     */
    DraftBean draft;
    /**
     * Index into adapters. It starts at 0 and is changed only by switchTab.
     */
    private int currentTab;

    /**
     * Created once in onCreate and reused by every obtainInfo call.
     */
    private ShineApiController.ObtainQingyoujiInfoTask taskInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qingyouji_list);

        barTop = findViewById(R.id.title_bar);
        btnBack = (ImageView) findViewById(R.id.back);
        btnFavorite = (ImageView) findViewById(R.id.favorite);
        btnShare = (ImageView) findViewById(R.id.share);
        btnEdit = (ImageView) findViewById(R.id.edit);
        btnDelete = (ImageView) findViewById(R.id.delete);
        txtTitle = (TextView) findViewById(R.id.title);
        btnCamera = findViewById(R.id.camera);
        btnBack.setOnClickListener(onClickListener);
        btnFavorite.setOnClickListener(onClickListener);
        btnShare.setOnClickListener(onClickListener);
        btnEdit.setOnClickListener(onClickListener);
        btnDelete.setOnClickListener(onClickListener);
        btnCamera.setOnClickListener(onClickListener);

        initLoading();

        // InfoModule first: the title bar module reads its cover height.
        moduleInfo.onCreate(this);
        moduleTabs.onCreate(this);
        moduleTitleBar.onCreate(this);
        moduleDelete.onCreate(this);
        moduleInfo.setStatisticsType(QingyoujiListActivity.class.getName());
        moduleInfo.onCreateView(savedInstanceState);
        moduleTabs.onCreateView(savedInstanceState);

        viewFooter = new HSZFooterView(this);
        // The footer follows the adapter of the visible tab, and switchTab rebinds it.
        viewFooter.setAdapter(adapters[currentTab]);
        viewFooter.setHideTheEnd(true);
        viewFooter.setState(0);

        viewRecommend = new DetailRecommendModule(this);
        viewRecommend.setFromType(QingyoujiListActivity.class.getName());

        swipe = (HSZSwipeListView<?>) findViewById(R.id.swipe);
        swipe.setOnRefreshListener(onRefreshListener);
        list = (HSZSimpleListView<?>) findViewById(R.id.list);
        // Headers and footers are added before setAdapter, which older ListView versions require.
        list.addHeaderView(moduleInfo.panel);
        list.addHeaderView(moduleTabs.panel);
        list.addFooterView(viewFooter);
        list.addFooterView(viewRecommend);
        list.setAdapter(adapters[currentTab]);
        // The title bar module is the scroll listener, so it changes with the list position.
        list.setOnScrollListener(moduleTitleBar);

        initShare();

        taskInfo = new ShineApiController.ObtainQingyoujiInfoTask(this) {
            @Override
            protected void callback(QingyoujiInfo result, Exception ex) {
                // A result is ignored when it is null, comes with an error, or arrives after the
                // screen is finishing.
                if (result != null && ex == null && !isFinishing()) {
                    updateInfo(result);
                }
            }
        };

        // Paired with the removal and unregistration in onDestroy.
        BaseApplication.addEventHandler(this);
        controllerShare.registerReceiver();

        // Sets id and starts the info request. Tab state is restored afterwards.
        handleIntent(getIntent());
        moduleTabs.onRestoreInstanceState(savedInstanceState);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            // For example, a query of id=42 gives id 42, id=abc throws NumberFormatException and
            // gives 0, and a missing parameter gives 0.
            String n = uri == null ? null : uri.getQueryParameter("id");
            try {
                id = TextUtils.isEmpty(n) ? 0 : Integer.valueOf(n);
            } catch (NumberFormatException e) {
                id = 0;
            }
        } else {
            id = intent.getIntExtra("id", 0);
            // Push data is processed only for intents that are not VIEW links.
            PushMessageHandlerImpl.handlePushIntentData(getApplicationContext(), intent);
        }
        obtainInfo();
    }

    @Override
    protected void onDestroy() {
        BaseApplication.removeEventHandler(this);
        controllerShare.unregisterReceiver();
        // View teardown comes before the modules' onDestroy calls.
        moduleInfo.onDestroyView();
        moduleTitleBar.onDestroyView();
        moduleInfo.onDestroy();
        moduleTabs.onDestroy();
        moduleTitleBar.onDestroy();
        moduleDelete.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Tab state is saved before super.onSaveInstanceState.
        moduleTabs.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back closes the share layer first and leaves the screen only when the layer is hidden.
        if (layerShare.isShown()) {
            hideLayer(layerShare);
        } else {
            super.onBackPressed();
        }
    }

    private void obtainInfo() {
        // The info request sends both cover dimensions. List requests send only the width, with a
        // height of 0.
        int[] coverSize = {moduleInfo.coverWidth, moduleInfo.coverHeight};
        taskInfo.obtainData(id, coverSize);
    }

    private void updateInfo(QingyoujiInfo info) {
        data = info;
        // The draft is looked up by topic id, with no uuid.
        draft = DraftController.getDraftDetail(null, String.valueOf(info.id));

        // Only a logged-in user whose id equals the creator's id counts as the creator. A null
        // SELF or a null creator means not the creator.
        boolean isCreator = App.SELF != null && info.creator != null && App.SELF.getId() == info.creator.getId();
        for (QingyoujiListAdapter a : adapters) {
            // Both adapters get mode 1 for a private topic and 0 otherwise.
            a.mode = info.isPrivate ? 1 : 0;
        }
        txtTitle.setText(info.name);
        ViewTools.setViewVisibility(btnCamera, info.isAddable ? View.VISIBLE : View.GONE);
        ViewTools.setViewVisibility(btnDelete, isCreator ? View.VISIBLE : View.GONE);
        ViewTools.setViewVisibility(btnEdit, isCreator && draft != null ? View.VISIBLE : View.GONE);

        moduleInfo.update(info);
        moduleTabs.updateTabsText();
        // Resets the title bar as if scrolled to the top, then update applies the new data.
        moduleTitleBar.onScroll(0);
        moduleTitleBar.update();

        // Reloads page 1 of the visible tab and clears its rows. The other tab loads when it is
        // switched to, because it is still empty.
        obtainData(id, currentTab, 1, true);
        viewRecommend.loadData(Topic.TYPE, String.valueOf(id));
    }

    /**
     * Called by TabsModule. A tab with no rows yet, or a forced refresh, loads its first page.
     */
    void switchTab(int tab, boolean forceRefresh) {
        QingyoujiListAdapter adapter = adapters[tab];
        if (tab != currentTab) {
            currentTab = tab;
            // Locks the same adapter that handleMessage and updateAdapters lock while they change
            // it.
            synchronized (adapter) {
                list.clearState();
                list.setAdapter(adapter);
                viewFooter.setAdapter(adapter);
                viewFooter.update();
            }
        }
        // For example, opening the time tab for the first time finds it empty and loads page 1.
        // Going back to a logic tab that has rows sends no request unless the switch is forced.
        if (data != null && (forceRefresh || adapter.isEmpty())) {
            obtainData(id, tab, 1, true);
        }
    }

    public void obtainData(int id, final int tab, final int page, final boolean isClear) {
        // Without a network no request is made. The spinner stops, the tab's adapter is marked
        // loaded and the footer is reset.
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            swipe.setRefreshing(false);
            adapters[tab].loaded();
            viewFooter.setState(0);
            return;
        }
        int[] coverSize = {moduleInfo.coverWidth, 0};
        // The token is null when no user is logged in. Passing true for the time tab picks the
        // time ordering.
        RequestWrapper req = HTTP.obtainShineTopics(App.SELF == null ? null : App.SELF.getToken(), id, page,
                tab == TabsModule.TAB_BY_TIME, coverSize);
        if (req == null) {
            return;
        }
        // Page 1 shows the full loading view keyed by the request URL. Later pages show only the
        // footer's loading state.
        if (page == 1) {
            showLoading(req.url);
        } else {
            viewFooter.setState(2);
        }
        OkHttpClient http = App.http;
        http.newCall(req.request).enqueue(new JsonHttpResponse() {

            @Override
            protected void onComplete(Object dataObject) {
                try {
                    JSONObject rawData = (JSONObject) dataObject;
                    int total = Tools.getInt(rawData, "totalCount");
                    int nextPage = Tools.getInt(rawData, "nextPage");
                    JSONArray jsonList = rawData.optJSONArray("list");
                    // A missing list gives size 0, so an empty page is still posted and ends the
                    // loading state.
                    int size = jsonList == null ? 0 : jsonList.length();
                    List<Shine> dataSource = new ArrayList<Shine>(size);
                    for (int i = 0; i < size; i++) {
                        dataSource.add(new Shine(jsonList.getJSONObject(i)));
                    }
                    ListDataWrapper<Shine> wrapper = new ListDataWrapper<Shine>(Shine.class.getName(),
                            page, nextPage, total, isClear, dataSource);
                    handler.sendMessage(handler.obtainMessage(HANDLER_OBTAIN_LIST, tab, 0, wrapper));
                } catch (Exception e) {
                    ELog.e(e);
                    // A parse failure goes through the same toast path, carrying the tab index, so
                    // that tab's loading state is reset.
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, tab, 0, getString(R.string.err_obtain_data)));
                }
            }

            @Override
            protected void onError(int code, String msg, Exception e) {
                // Code 10 is handled as an invalid token. -99998 posts nothing. Any other code is
                // shown as a toast for that tab.
                if (code == 10) {
                    handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
                } else if (code != -99998) {
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, tab, 0, msg));
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
        // arg1 is the tab whose loading ends. obj may be null, and then no toast is shown.
        if (msg.what == HANDLER_TOAST) {
            dismissLoading();
            if (swipe.isRefreshing()) {
                swipe.setRefreshing(false);
            }
            adapters[msg.arg1].loaded();
            viewFooter.setState(0);
            if (msg.obj != null) {
                showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
            }
        } else if (msg.what == HANDLER_OBTAIN_LIST) {
            dismissLoading();
            ListDataWrapper<Shine> wrapper = (ListDataWrapper<Shine>) msg.obj;
            QingyoujiListAdapter adapter = adapters[msg.arg1];
            synchronized (adapter) {
                adapter.page = wrapper.page;
                adapter.nextPage = wrapper.nextPage;
                adapter.total = wrapper.total;
                // isClear is true for every page-1 load started here, so a refresh replaces the
                // rows rather than appending.
                if (wrapper.isClear) {
                    adapter.clear();
                }
                adapter.addAll(wrapper.data);
                adapter.notifyDataSetChanged();
                adapter.loaded();
                // The footer changes only when the loaded tab is the visible one. Pages for the
                // other tab are stored without touching it.
                if (msg.arg1 == currentTab) {
                    viewFooter.setHideTheEnd(false);
                    viewFooter.setState(0);
                }
            }
            if (swipe.isRefreshing()) {
                swipe.setRefreshing(false);
            }
        } else if (msg.what == HANDLER_TOKEN_INVALID) {
            dismissLoading();
            LoginActivity.handleTokenInvalid();
            // After the token handling, the screen closes.
            finish();
        }
        // Every message is reported as handled.
        return true;
    }

    private void initShare() {
        layerShare = (BottomLayerView) findViewById(R.id.layer_share);
        controllerShare = new ShareController(this);
        SharePanelView viewSharePanel = new SharePanelView(this);
        viewSharePanel.setController(controllerShare);
        viewSharePanel.setLayerView(layerShare);
        layerShare.setTargetView(viewSharePanel);
    }

    /**
     * Shares the topic, or a shine of it when one is given.
     */
    private void share(ShareData sd, String id, String type, String coverUrl) {
        if (sd == null) {
            return;
        }
        // Uses the local file from ImageLoader's disk cache for the share image when it exists.
        // Otherwise it falls back to the given cover URL.
        File f = ImageLoader.getInstance().getDiskCache().get(sd.imageUrl);
        String img = f != null && f.exists() ? f.getAbsolutePath() : coverUrl;
        // The id and type tell the topic ("shinetopic") apart from a single shine
        // ("shinetopiclist").
        controllerShare.setFrom("topic_detail", id, type);
        controllerShare.addWeiboData(sd.title, sd.content, sd.url, img);
        controllerShare.addQZoneData(sd.title, sd.content, sd.url, img, 0);
        controllerShare.addQQSessionData(sd.title, sd.content, sd.url, img, 0);
        controllerShare.addWeixinSessionData(sd.title, sd.content, sd.url, img, 0);
        controllerShare.addWeixinCircleData(sd.title, sd.content, sd.url, img, 0);
        showLayer(layerShare);
    }

    @Override
    public void onDelImage(Shine shine) {
        // The target is stored before the dialog opens. The dialog is built once and reused for
        // later deletions.
        targetShine = shine;
        if (dialogConfirm == null) {
            dialogConfirm = new ConfirmDialog(this);
            dialogConfirm.getTitle().setVisibility(View.VISIBLE);
            dialogConfirm.getTitle().setText(R.string.prompt);
            dialogConfirm.setCancelable(true);
            dialogConfirm.getContent().setText(R.string.delete_post_confirm);
            dialogConfirm.getOk().setOnClickListener(onDeleteShineListener);
            dialogConfirm.getCancel().setOnClickListener(onDeleteShineListener);
        }
        dialogConfirm.show();
    }

    private final View.OnClickListener onDeleteShineListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            // Only the OK button with a stored target deletes anything. Cancel just clears the
            // target.
            if (v == dialogConfirm.getOk() && targetShine != null) {
                Shine.delete(targetShine.id);
            }
            targetShine = null;
            dialogConfirm.dismiss();
        }
    };

    private void updateAdapters(ShineEvent event) {
        // Both adapters are checked, because the same shine can be listed under both tabs.
        for (QingyoujiListAdapter a : adapters) {
            synchronized (a) {
                boolean found = false;
                if (event instanceof ShineFavourEvent) {
                    found = Shine.updateShineFavours(a.getAll(), (ShineFavourEvent) event, App.SELF.getId());
                } else if (event instanceof ShineDeleteEvent) {
                    // Removes only the first row whose id matches, then stops.
                    for (int i = 0; i < a.getCount(); i++) {
                        if (a.get(i).id == ((ShineDeleteEvent) event).id) {
                            a.remove(i);
                            found = true;
                            break;
                        }
                    }
                }
                // An adapter is redrawn only when its rows changed.
                if (found) {
                    a.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public boolean handle(HSZEventManager.HSZEvent event) {
        boolean isHandled = false;
        if (event instanceof UserRegardEvent) {
            UserRegardEvent eventRegard = (UserRegardEvent) event;
            // The follow state changes only when the event is about this topic's creator. Events
            // of type -1 go to App.handleErrorEvent and count as handled.
            if (event.type == 9 && data != null && data.creator != null && data.creator.getId() == eventRegard.creatorId) {
                data.isRegarded = eventRegard.isRegarded;
                moduleInfo.update(data);
            } else if (event.type == -1) {
                App.handleErrorEvent(event);
                isHandled = true;
            }
        } else if (event instanceof ShineEvent) {
            ShineEvent eventShine = (ShineEvent) event;
            if (event.type == -1) {
                App.handleErrorEvent(event);
                isHandled = true;
            } else if (eventShine.eventAction == 1 && event.type == 9) {
                updateAdapters(eventShine);
            } else if (eventShine.eventAction == 6 && event.type == 8) {
                updateAdapters(eventShine);
            } else if (eventShine.eventAction == 3 && eventShine.data instanceof Shine) {
                Shine shine = (Shine) eventShine.data;
                share(shine.share, String.valueOf(shine.id), "shinetopiclist", shine.getCoverUrl());
                isHandled = true;
            } else if (eventShine.eventAction == 7 && eventShine.data instanceof Shine) {
                Shine shine = (Shine) eventShine.data;
                if (shine.topic != null && shine.topic.id == id) {
                    moduleTabs.switchTab(TabsModule.TAB_BY_TIME, true);
                }
            }
        } else if (event instanceof FavoriteEvent) {
            FavoriteEvent eventFavorite = (FavoriteEvent) event;
            // Applies only to this topic, identified by its id and the "shtopic" data type. Type
            // 10 ends the loading started by the favourite button.
            if (event.type == 9 && data != null && eventFavorite.id == data.id && "shtopic".equals(eventFavorite.dataType)) {
                data.isFavorite = eventFavorite.isFavorited;
                moduleTitleBar.update();
            } else if (event.type == 10) {
                dismissLoading();
                showToast(eventFavorite.isFavorited ? R.string.add_favorite_success : R.string.remove_favorite_success, Toast.LENGTH_SHORT);
                isHandled = true;
            } else if (event.type == -1) {
                App.handleErrorEvent(event);
                isHandled = true;
            }
        }
        // Events not listed above report false.
        return isHandled;
    }

    private final View.OnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            if (v == btnBack) {
                finish();
            } else if (data == null) {
                return;
            } else if (v == btnFavorite) {
                String tag = Topic.favorite(data.id, !data.isFavorite);
                // Loading is shown only when Topic.favorite returns a non-empty tag. The
                // FavoriteEvent of type 10 dismisses it.
                if (!TextUtils.isEmpty(tag)) {
                    showLoading(tag);
                }
            } else if (v == btnShare) {
                share(data.share, String.valueOf(data.id), "shinetopic", data.coverUrl);
            } else if (v == btnDelete) {
                moduleDelete.showFirstConfirmDialog();
            } else if (v == btnEdit) {
                // draft is non-null here, because updateInfo makes btnEdit visible only when a
                // draft exists.
                ShineWanfaCreateActivity.start(v.getContext(), draft.uuid);
            } else if (v == btnCamera) {
                AlbumActivity.start(v.getContext(), 1, new TopicItem(data.id, data.name, false), true);
            }
        }
    };

    private final SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh forces a reload of the visible tab through TabsModule.
            moduleTabs.switchTab(currentTab, true);
        }
    };

    public static void start(Context context, int id) {
        // A null context does nothing.
        if (context == null) return;

        Intent intent = new Intent(context, QingyoujiListActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }
}
