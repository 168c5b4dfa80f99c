/*
 * Shows one topic of shine posts: a header with the topic's info and two paged lists of shines,
 * hot and new, that the header tabs switch between. obtainInfo fetches the topic; its reply is
 * posted as a HANDLER_OBTAIN_INFO message, and handleMessage then fills the views and calls
 * obtainData for page 1 of the current tab. Each list reply is posted as message 1, merged into
 * that tab's adapter, and triggers page 1 of the other tab if that tab is still empty. Network
 * callbacks touch no views; they only send Messages that handleMessage reads. App-wide events
 * reach handle and patch items in both adapters in place. onSaveInstanceState and onCreate save
 * and restore the id, the topic, the tab, both lists and the share target.
 */
package com.ixrivel.travel.shine.topic.list;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.event.FavoriteEvent;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.push.PushMessageHandlerImpl;
import com.ixrivel.travel.shine.BaseShineListAdapter;
import com.ixrivel.travel.shine.Shine;
import com.ixrivel.travel.shine.ShineComment;
import com.ixrivel.travel.shine.ShineSendBarController;
import com.ixrivel.travel.shine.event.ShineCommentEvent;
import com.ixrivel.travel.shine.event.ShineDeleteEvent;
import com.ixrivel.travel.shine.event.ShineEvent;
import com.ixrivel.travel.shine.event.ShineFavourEvent;
import com.ixrivel.travel.shine.publish.album.AlbumActivity;
import com.ixrivel.travel.shine.topic.select.TopicItem;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.user.UserRegardEvent;
import com.ixrivel.travel.widget.SharePanelView;
import com.ixrivel.widget.controller.AlphaTitleBarController;

import elmevan.event.HSZEventManager;
import elmevan.platform.ShareData;
import elmevan.push.PushMessageHandler;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;
import elmevan.util.ViewTools;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.ConfirmDialog;
import elmevan.widget.layer.BaseLayerView;
import elmevan.widget.layer.BottomLayerView;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;
import elmevan.widget.list.HSZSwipeListView;
import elmevan.widget.sendbar.SendBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 晒单话题
 */
public class ShineTopicsActivity extends BaseActivity implements HSZEventManager.HSZEventHandler {

    /**
     * Both values are indexes into adapters and the only values currentTab takes; obtainData also
     * passes tab == TAB_NEW to the topic request to pick the newest ordering.
     */
    private final int TAB_NEW = 0, TAB_HOT = 1;
    /**
     * The what code for a topic-info reply. handleMessage also reads 0 (error text), 1 (a list
     * page) and -1 (invalid token).
     */
    private final int HANDLER_OBTAIN_INFO = 2;
    /**
     * Statistics view type used when the topic itself is shared; the item variant below,
     * "topic_detail_item", is used when a single shine is shared.
     */
    private final String STATISTIC_VIEW_TYPE = "topic_detail";
    private final String STATISTIC_VIEW_TYPE_ITEM = STATISTIC_VIEW_TYPE + "_item";
    /**
     * One adapter per tab, each with its own page, nextPage and total, so switching tabs keeps
     * each list and its paging position; null is passed as the adapter's statistics view type.
     */
    private final AdapterImpl[] adapters = new AdapterImpl[]{
            new AdapterImpl(null),
            new AdapterImpl(null)
    };

    private TitleBar barTitle;
    private SendBarView barSendComment;

    private ImageView btnBack, btnShare;
    private TextView btnShareFavorite, btnShareDelete;

    private View btnCamera;
    private BottomLayerView layerShare;
    private BottomLayerView layerSendComment;

    private SharePanelView viewSharePanel;
    /**
     * 评论发送控制器
     */
    private ShineSendBarController controllerSendBar;
    private ShareController controllerShare;
    /**
     * 标题View控制器
     */
    private AlphaTitleBarController controllerTitleBar;
    /**
     * 列表滚动控制器
     */
    private ScrollController controllerScroll;
    /**
     * Pull-to-refresh container; a pull runs onRefreshListener, and every reply path stops its
     * spinner again.
     */
    private HSZSwipeListView<?> swipe;
    private HSZSimpleListView<?> list;
    /**
     * Holds the cover and the two tabs; it stays 1 pixel high until updateInfoViews sets
     * WRAP_CONTENT once the topic is known.
     */
    private ShineTopicsHeaderView viewHeader;
    private HSZFooterView viewFooter;

    /**
     * Topic id from the "id" extra or the link's id parameter; it is 0 when neither gives a
     * number.
     */
    private int id;
    /**
     * 晒单话题的一般数据
     */
    private TopicInfo data;
    /**
     * 简单的确认框
     */
    private ConfirmDialog dialogConfirm;
    /**
     * Index of the adapter attached to the list and the footer; list replies only update the
     * footer when their tab equals it.
     */
    private int currentTab;
    /**
     * Set while a topic-info request is pending and cleared on every callback path of that
     * request.
     */
    private RequestWrapper reqInfo;
    /**
     * The last Shine or TopicInfo passed to share(); the favourite and delete buttons act on it
     * only when it is a Shine.
     */
    private Parcelable shareData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The init calls below depend on each other: initScrollAlpha creates controllerTitleBar,
        // which initBottomIcon hands to ScrollController, and initSendComment and initShare must
        // run before the restore branch and registerReceiver use their controllers.
        setContentView(R.layout.shine_topics);

        Resources res = getResources();
        barTitle = (TitleBar) findViewById(R.id.title_bar);
        btnBack = barTitle.getLeftImageView();
        btnBack.setOnClickListener(onClickListener);
        btnShare = barTitle.getRightImageView();
        btnShare.setOnClickListener(onClickListener);

        // The hot tab is the default, so the footer is bound to its adapter before any data
        // arrives.
        AdapterImpl adapter = adapters[TAB_HOT];

        viewHeader = new ShineTopicsHeaderView(this);
        viewHeader.tabHot.setOnClickListener(onClickListener);
        viewHeader.tabNew.setOnClickListener(onClickListener);
        // A height of 1 keeps the header out of sight until updateInfoViews gives it its real
        // height.
        viewHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));

        viewFooter = new HSZFooterView(this);
        viewFooter.setAdapter(adapter);
        viewFooter.setHideTheEnd(true);
        // State 0 is the state every finished or failed load returns the footer to; state 2 is set
        // while a next page loads.
        viewFooter.setState(0);

        swipe = (HSZSwipeListView<?>) findViewById(R.id.swipe);
        swipe.setColorSchemeColors(res.getColor(R.color.background));
        swipe.setOnRefreshListener(onRefreshListener);

        list = (HSZSimpleListView<?>) findViewById(R.id.list);
        list.addHeaderView(viewHeader);
        list.addFooterView(viewFooter);

        initLoading();
        initShare();
        initSendComment();
        initScrollAlpha();
        initBottomIcon();

        // From here on handle receives app events; onDestroy removes the handler again.
        BaseApplication.addEventHandler(this);

        // A fresh start attaches the hot adapter and reads the intent; a restart rebuilds
        // everything from the bundle without any network request.
        if (savedInstanceState == null) {
            list.setAdapter(adapter);

            handleIntent(getIntent());
        } else {
            id = savedInstanceState.getInt("id");
            data = savedInstanceState.getParcelable("data");

            currentTab = savedInstanceState.getInt("index");

            // "param1" holds the hot tab's list and "param2" the new tab's, the same keys
            // onSaveInstanceState writes; each adapter is cleared before the saved items are
            // added, so nothing is duplicated.
            ListDataWrapper<Shine> tmp = savedInstanceState.getParcelable("param1");
            adapter = adapters[TAB_HOT];
            synchronized (adapter) {
                adapter.page = tmp.page;
                adapter.nextPage = tmp.nextPage;
                adapter.total = tmp.total;
                adapter.clear();
                adapter.addAll(tmp.data);
            }

            tmp = savedInstanceState.getParcelable("param2");
            adapter = adapters[TAB_NEW];
            synchronized (adapter) {
                adapter.page = tmp.page;
                adapter.nextPage = tmp.nextPage;
                adapter.total = tmp.total;
                adapter.clear();
                adapter.addAll(tmp.data);
            }

            // Only after both adapters are filled is the saved tab's adapter attached to the list
            // and the footer.
            adapter = adapters[currentTab];
            list.setAdapter(adapter);
            viewFooter.setAdapter(adapter);

            shareData = savedInstanceState.getParcelable("param3");

            controllerSendBar.onRetainInstanceState(savedInstanceState);

            // data is null when the state was saved before the topic info arrived; the views then
            // keep their initial state.
            if (data != null) {
                updateInfoViews();
            }
        }

        // 取消Push推送时相同的通知
        PushMessageHandler.cancelNotification(this, getClass().getName(), String.valueOf(id));

        controllerShare.registerReceiver();
    }

    /**
     * Accepts two forms. A plain intent from start() has no action and carries the id as an int
     * extra, and the same intent is also passed to the push handler. A VIEW intent carries a link
     * whose id parameter is read. Any other action, or a VIEW intent without data, returns before
     * the tab is reset and before any request.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            id = intent.getIntExtra("id", 0);

            PushMessageHandlerImpl.handlePushIntentData(getApplicationContext(), intent);
        } else {
            if (!Intent.ACTION_VIEW.equals(action)) {
                return;
            }

            Uri uri = intent.getData();
            if (uri == null) return;

            String n = uri.getQueryParameter("id");
            // The id comes from the link's id query parameter. An empty, missing or non-numeric
            // value gives 0.
            try {
                id = TextUtils.isEmpty(n) ? 0 : Integer.valueOf(n);
            } catch (NumberFormatException e) {
                id = 0;
            }
        }

        // Every handled intent starts on the hot tab before the topic info is requested.
        currentTab = TAB_HOT;

        obtainInfo(id);
    }

    /**
     * Private topics switch both adapters to mode 1, and others to 0. isAddable drives both the
     * camera button's visibility and the scroll controller. Replacing the header's 1-pixel height
     * with WRAP_CONTENT makes the header visible from now on.
     */
    private void updateInfoViews() {
        for (AdapterImpl a : adapters) {
            a.mode = data.isPrivate ? 1 : 0;
        }

        controllerScroll.setAddable(data.isAddable);
        ViewTools.setViewVisibility(btnCamera, data.isAddable ? View.VISIBLE : View.GONE);

        barTitle.getTitleView().setText(data.name);

        viewHeader.update(data);
        viewHeader.switchTab(currentTab == TAB_HOT);

        ViewGroup.LayoutParams lp = viewHeader.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        viewHeader.setLayoutParams(lp);
    }

    /**
     * Each tab's adapter is written as a ListDataWrapper with its page, nextPage, total and items.
     * Together with id, data, tab, shareData and the send bar's state, this is everything onCreate
     * needs to rebuild the screen without a request. super is called after this activity's own
     * keys are written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("id", id);
        outState.putParcelable("data", data);
        outState.putInt("index", currentTab);

        AdapterImpl adapter = adapters[TAB_HOT];
        outState.putParcelable("param1", new ListDataWrapper<Shine>(Shine.class.getName(), adapter.page,
                adapter.nextPage, adapter.total, true, adapter.getAll()));
        adapter = adapters[TAB_NEW];
        outState.putParcelable("param2", new ListDataWrapper<Shine>(Shine.class.getName(), adapter.page,
                adapter.nextPage, adapter.total, true, adapter.getAll()));

        outState.putParcelable("param3", shareData);

        controllerSendBar.onSaveInstanceState(outState);

        super.onSaveInstanceState(outState);
    }

    /**
     * Undoes the two registrations made in onCreate, the event handler and the share receiver.
     */
    @Override
    protected void onDestroy() {
        BaseApplication.removeEventHandler(this);
        controllerShare.unregisterReceiver();
        super.onDestroy();
    }


    /**
     * Back closes the topmost layer first, checked in the order share panel, loading panel,
     * comment bar. The activity only closes when none of these is shown. Dismissing the loading
     * panel also cancels its request through onLoadingHideListener.
     */
    @Override
    public void onBackPressed() {
        if (layerShare != null && layerShare.isShown()) {
            hideSharePanel();
        } else if (isShownLoading()) {
            dismissLoading();
        } else if (layerSendComment != null && layerSendComment.isShown()) {
            layerSendComment.hide();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Does nothing when the tab is already current. No request is made here: the tab shows
     * whatever its adapter holds, which handleMessage's cross-fetch has usually filled. clearState
     * runs before the adapter swap so the old tab's list state is not carried over.
     */
    private void switchTab(int tab) {
        if (currentTab != tab) {
            currentTab = tab;

            viewHeader.switchTab(tab == TAB_HOT);
            AdapterImpl adapter = adapters[tab];

            synchronized (adapter) {
                list.clearState();
                list.setAdapter(adapter);
                viewFooter.setAdapter(adapter);
                viewFooter.update();
            }
        }
    }

    /**
     * 总图和标题View之间的连贯动画
     */
    private void initScrollAlpha() {
        // boundary is the scroll distance over which the title bar changes look, the cover height
        // minus the title bar height; for example, a 600 px cover and a 96 px title bar give 504
        // px. Each icon array pairs one drawable for over the cover with one for the plain bar.
        Resources res = getResources();

        int boundary = viewHeader.coverHeight - res.getDimensionPixelSize(R.dimen.title_height);
        int[] leftIconResId = new int[]{
                R.drawable.icon_back_white, R.drawable.icon_back_grey,
        };

        controllerTitleBar = new AlphaTitleBarController(res, barTitle, boundary, barTitle.getTitleView(),
                barTitle.getLeftImageView(), leftIconResId,
                barTitle.getRightImageView(), new int[]{
                R.drawable.icon_share2, R.drawable.icon_share1
        });
    }

    /**
     * The camera button, the title controller and the large padding go into one ScrollController.
     * Set as the list's scroll listener, it drives both the camera button and the title bar, so it
     * needs controllerTitleBar from initScrollAlpha.
     */
    private void initBottomIcon() {
        btnCamera = findViewById(R.id.camera);
        btnCamera.setOnClickListener(onCameraClickListener);

        controllerScroll = new ScrollController(btnCamera, controllerTitleBar,
                getResources().getDimensionPixelSize(R.dimen.padding_large));

        list.setOnScrollListener(controllerScroll);
    }

    /**
     * Adds the hide listener, so closing the loading panel cancels the request whose URL the panel
     * holds.
     */
    @Override
    public void initLoading() {
        super.initLoading();
        layerLoading.setOnHideListener(onLoadingHideListener);
    }

    /**
     * Shows the panel only when it is hidden, storing url first so a later dismissal can cancel
     * that request, and dismisses it only when it is shown. Repeated calls with the same flag do
     * nothing.
     */
    void setLoading(int t, boolean isShow, String url) {
        if (isShow && !isShownLoading()) {
            viewLoadingPanel.url = url;
            showLoading();
        } else if (!isShow && isShownLoading()) {
            dismissLoading();
        }
    }


    /**
     * The send bar is bound to its layer in both directions, and its controller is kept for
     * setting the target shine and for saving and restoring the bar's state.
     */
    private void initSendComment() {
        layerSendComment = (BottomLayerView) findViewById(R.id.layer_send);
        layerSendComment.setOnHideListener(onHideSendCommentBarListener);

        barSendComment = new SendBarView(this);
        barSendComment.setLayerView(layerSendComment);

        controllerSendBar = new ShineSendBarController(barSendComment);
        layerSendComment.setTargetView(barSendComment);
    }

    /**
     * The layer is shown before the soft keyboard is requested for the bar's input.
     */
    private void showSendCommentBar() {
        showLayer(layerSendComment);

        barSendComment.showSoftInput();
    }

    /**
     * The bar's view is removed from the window even when its layer is already hidden.
     */
    private void hideSendCommentBar() {
        if (layerSendComment != null && layerSendComment.isShown()) {
            hideLayer(layerSendComment);
        }

        if (barSendComment != null) {
            barSendComment.hideViewFromWindow();
        }
    }

    private void resetSendCommentBar() {
        barSendComment.reset();
    }


    /**
     * The favourite and delete buttons are extra views on the share panel; share() shows one of
     * them or neither, depending on the target.
     */
    private void initShare() {
        layerShare = (BottomLayerView) findViewById(R.id.layer_share);

        btnShareFavorite = SharePanelView.createExtView(ShineTopicsActivity.this, com.ixrivel.travel.R.drawable.icon_share_favorite, R.string.delete);
        btnShareFavorite.setOnClickListener(onClickListener);
        btnShareDelete = SharePanelView.createExtView(ShineTopicsActivity.this, com.ixrivel.travel.R.drawable.icon_share_delete, R.string.delete);
        btnShareDelete.setOnClickListener(onClickListener);

        controllerShare = new ShareController(this);

        viewSharePanel = new SharePanelView(this);
        viewSharePanel.setController(controllerShare);
        viewSharePanel.addExtView(btnShareFavorite, 1, false);
        viewSharePanel.addExtView(btnShareDelete, -1, true);
        viewSharePanel.setLayerView(layerShare);

        layerShare.setTargetView(viewSharePanel);
    }

    /**
     * Swaps both the top icon and the label between the favourited and not-favourited look.
     */
    private void updateShareFavoriteButton(boolean isFavorite) {
        if (isFavorite) {
            btnShareFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_share_favorited, 0, 0);
            btnShareFavorite.setText(R.string.favorited);
        } else {
            btnShareFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_share_favorite, 0, 0);
            btnShareFavorite.setText(R.string.favorite);
        }
    }

    private void showSharePanel() {
        showLayer(layerShare);
    }

    private void hideSharePanel() {

        if (layerShare != null && layerShare.isShown()) {
            hideLayer(layerShare);
        }

    }

    /**
     * 直接根据 {@link Parcelable} 数据判断类型
     */
    private void share(Parcelable data) {
        // The target's type picks the branch. A Shine can be shared, favourited or deleted, while
        // a TopicInfo can only be shared. Any other type returns without changing the panel.
        Bundle b = new Bundle();
        b.putParcelable("data", data);

        if (data instanceof Shine) {
            Shine tmp = (Shine) data;

            // 判断当前用户是否是此Shine的所有者
            BaseUser creator = tmp.creator;
            // The user is the owner only when logged in, the shine has a creator, and the two ids
            // match; owners see delete and everyone else sees favourite.
            boolean isOwner = App.SELF != null && creator != null && App.SELF.getId() == creator.getId();
            ViewTools.setViewVisibility(btnShareDelete, isOwner ? View.VISIBLE : View.GONE);
            ViewTools.setViewVisibility(btnShareFavorite, !isOwner ? View.VISIBLE : View.GONE);
            updateShareFavoriteButton(tmp.isFavorited);

            ShareData sd = tmp.share;
            // Without share data this returns before shareData is updated and before the panel is
            // shown, so the button states set above stay but nothing appears.
            if (sd == null) return;

            String text = sd.content;
            String url = sd.url;
            String title = sd.title;

            String img;
            // A file in the image loader's disk cache for the share image is preferred; otherwise
            // the shine's cover URL is passed on.
            File f = ImageLoader.getInstance().getDiskCache().get(sd.imageUrl);
            if (f.exists()) {
                img = f.getAbsolutePath();
            } else {
                img = tmp.getCoverUrl();
            }

            // The same title, text, link and image go to every share target, and setFrom tags the
            // share with this screen's item view type and the shine id.
            controllerShare.setFrom(STATISTIC_VIEW_TYPE_ITEM, String.valueOf(tmp.id), "shinetopiclist");
            controllerShare.addWeiboData(title, text, url, img);
            controllerShare.addQZoneData(title, text, url, img, 0);
            controllerShare.addQQSessionData(title, text, url, img, 0);
            controllerShare.addWeixinSessionData(title, text, url, img, 0);
            controllerShare.addWeixinCircleData(title, text, url, img, 0);
        } else if (data instanceof TopicInfo) {
            TopicInfo tmp = (TopicInfo) data;

            ViewTools.setViewVisibility(btnShareDelete, View.GONE);
            ViewTools.setViewVisibility(btnShareFavorite, View.GONE);

            ShareData sd = tmp.share;
            if (sd == null) return;

            String text = sd.content;
            String url = sd.url;
            String title = sd.title;

            String img;
            File f = ImageLoader.getInstance().getDiskCache().get(sd.imageUrl);
            if (f.exists()) {
                img = f.getAbsolutePath();
            } else {
                img = tmp.coverUrl;
            }

            // Only a topic share needs an image: with neither a cached file nor a cover URL, a
            // toast appears and the panel stays closed.
            if (img == null) {
                showToast(R.string.err_none_share_image, Toast.LENGTH_SHORT);
                return;
            }

            controllerShare.setFrom(STATISTIC_VIEW_TYPE, String.valueOf(tmp.id), "shinetopic");
            controllerShare.addWeiboData(title, text, url, img);
            controllerShare.addQZoneData(title, text, url, img, 0);
            controllerShare.addQQSessionData(title, text, url, img, 0);
            controllerShare.addWeixinSessionData(title, text, url, img, 0);
            controllerShare.addWeixinCircleData(title, text, url, img, 0);

            // A statistics record is submitted only for topic shares, not for single-shine shares.
            StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(
                    getApplicationContext(), STATISTIC_VIEW_TYPE, "share",
                    "", "", -1
            );
            StatisticsBackstageExecutor.submitBackstageTask(builder);
        } else {
            return;
        }

        // Reached only for a Shine or TopicInfo with share data. The favourite and delete handlers
        // later read this field.
        shareData = data;
        showSharePanel();
    }

    /**
     * The dialog is created on first use and reused afterwards; only its content text and
     * listeners change for each use.
     */
    private void initConfirmDialog(Context context) {
        dialogConfirm = new ConfirmDialog(context);
        dialogConfirm.getTitle().setVisibility(View.VISIBLE);
        dialogConfirm.getTitle().setText(R.string.prompt);
        dialogConfirm.setCancelable(true);
    }

    /**
     * 删除Shine简单确认弹出框
     */
    void showDeleteShineDialog() {
        // The same listener is set on both buttons, but it only acts on the ok button's id.
        if (dialogConfirm == null) {
            initConfirmDialog(this);
        }

        dialogConfirm.getContent().setText(R.string.delete_post_confirm);
        dialogConfirm.getOk().setOnClickListener(onDeleteShineListener);
        dialogConfirm.getCancel().setOnClickListener(onDeleteShineListener);
        dialogConfirm.show();
    }

    void hideDeleteShineDialog() {
        if (dialogConfirm != null || dialogConfirm.isShowing()) {
            dialogConfirm.dismiss();
        }
    }

    private void obtainInfo(int id) {
        // The token is null when no user is logged in. Both cover dimensions go into the request.
        String token = App.SELF == null ? null : App.SELF.getToken();
        int[] coverSize = {viewHeader.coverWidth, viewHeader.coverHeight};
        reqInfo = HTTP.obtainShineTopicDetailInfo(token, id, coverSize);
        if (reqInfo != null) {
            // Passing the request URL to the loading panel lets the panel cancel this request when
            // it is dismissed.
            showLoading(reqInfo.url);

            OkHttpClient http = App.http;
            Call call = !(http instanceof OkHttpClient) ? http.newCall(reqInfo.request) :
                    NBSOkHttp2Instrumentation.newCall(http, reqInfo.request);
            call.enqueue(new JsonHttpResponse() {

                @Override
                protected void onComplete(Object dataObject) {
                    ELog.i(dataObject.toString());

                    try {
                        JSONObject rawData = (JSONObject) dataObject;

                        TopicInfo data = new TopicInfo(rawData);

                        handler.sendMessage(handler.obtainMessage(HANDLER_OBTAIN_INFO, data));

                        reqInfo = null;
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();

                        reqInfo = null;
                    }
                }

                @Override
                protected void onError(int code, String msg, Exception e) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));

                    // Code 10 sends message -1, which handles the invalid token and closes the
                    // screen. Code -99998 and empty messages send nothing. Any other error sends
                    // message 0 with arg2 0, so no list state is reset.
                    if (code == 10) {
                        handler.sendEmptyMessage(-1);
                    } else if (code != -99998 && !TextUtils.isEmpty(msg)) {
                        handler.sendMessage(handler.obtainMessage(0, msg));
                    }

                    reqInfo = null;
                }
            });
        }
    }

    /**
     * Loads one page of one tab. tab indexes adapters, page 1 is the first page, and isClear true
     * makes the reply replace the tab's items instead of adding to them.
     */
    public void obtainData(int id, final int tab, final int page, final boolean isClear) {
        // Without network nothing is requested and no handler message follows, so the refresh
        // spinner and the footer are reset here.
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            swipe.setRefreshing(false);
            adapters[tab].loaded();
            if (tab == currentTab) viewFooter.setState(0);
            return;
        }

        JsonHttpResponse response = new JsonHttpResponse() {

            @Override
            protected void onComplete(Object dataObject) {
                ELog.i(dataObject.toString());

                try {
                    JSONObject rawData = (JSONObject) dataObject;
                    // nextPage is stored on the adapter; onFooterLoad stops loading more once it
                    // is -1.
                    int total = Tools.getInt(rawData, "totalCount");
                    int nextPage = Tools.getInt(rawData, "nextPage");

                    List<Shine> dataSource;
                    JSONArray list = rawData.optJSONArray("list");
                    // A reply without a "list" array gives an empty page, not an error.
                    int size = list == null ? 0 : list.length();
                    dataSource = new ArrayList<Shine>(size);
                    for (int i = 0; i < size; i++) {
                        dataSource.add(new Shine(list.getJSONObject(i)));
                    }

                    ListDataWrapper<Shine> data = new ListDataWrapper<Shine>(Shine.class.getName(),
                            page, nextPage, total, isClear, dataSource);

                    // Message 1 carries the tab in arg1 and the wrapped page in obj.
                    handler.sendMessage(handler.obtainMessage(1, tab, 0, data));
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                    // arg2 1 marks a failed list request, so handleMessage resets that tab's
                    // spinner and footer as well as showing the text.
                    handler.sendMessage(handler.obtainMessage(0, tab, 1, getString(R.string.err_obtain_data)));
                }
            }

            @Override
            protected void onError(int code, String msg, Exception e) {
                ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));

                if (code == 10) {
                    handler.sendEmptyMessage(-1);
                } else if (code != -99998) {
                    // Code 10 handles an invalid token and code -99998 is dropped silently; any
                    // other error shows its message, or a generic text when the message is null.
                    handler.sendMessage(handler.obtainMessage(0, tab, 1, msg != null ? msg : getString(R.string.err_obtain_data)));
                }
            }
        };

        int[] coverSize = new int[2];
        coverSize[0] = viewHeader.coverWidth;
        // tab == TAB_NEW is the flag that selects the new list instead of the hot one.
        RequestWrapper req = HTTP.obtainShineTopics(App.SELF == null ? null : App.SELF.getToken(), id, page, tab == TAB_NEW, coverSize);
        if (req != null) {
            // Only the first page blocks the screen with the loading panel; later pages show
            // progress through footer state 2.
            if (page == 1) showLoading(req.url);

            OkHttpClient http = App.http;
            Call call = !(http instanceof OkHttpClient) ? http.newCall(req.request) :
                    NBSOkHttp2Instrumentation.newCall(http, req.request);
            call.enqueue(response);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
        // Every branch first dismisses the loading panel, because each of these messages ends a
        // request that may have shown it.
        if (msg.what == 0) {
            dismissLoading();
            // arg2 1 marks a failed list request of tab arg1: its spinner and footer are reset.
            if (msg.arg2 == 1) {
                swipe.setRefreshing(false);
                adapters[msg.arg1].loaded();
                if (msg.arg1 == currentTab) viewFooter.setState(0);
            }
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if (msg.what == 1) {
            dismissLoading();

            ListDataWrapper<Shine> data = (ListDataWrapper<Shine>) msg.obj;
            // The tab comes from arg1, so a reply always lands in the adapter that requested it,
            // even if the user has switched tabs meanwhile.
            int tab = msg.arg1;
            AdapterImpl adapter = adapters[tab];

            synchronized (adapter) {
                adapter.page = data.page;
                adapter.nextPage = data.nextPage;
                adapter.total = data.total;

                // isClear is true for page 1, which comes from the first load, a refresh or a
                // reload, so those replace the list; footer loads pass false and append.
                if (data.isClear) {
                    adapter.clear();
                }

                adapter.addAll(data.data);

                adapter.notifyDataSetChanged();
                adapter.loaded();

                // The empty view and footer are set only for the tab on screen and once the topic
                // is known. The topic's creator sees an image prompting a first post, and everyone
                // else sees the default image.
                if (this.data != null && tab == currentTab) {
                    if (App.SELF != null && this.data.creator != null && this.data.creator.id == App.SELF.getId()) {
                        viewFooter.setEmptyView(HSZAbstractListViewAdapter.createImageDefaultEmptyView(
                                this, R.drawable.add_first_shine_by_topic));
                    } else {
                        viewFooter.setEmptyView(HSZAbstractListViewAdapter.createImageDefaultEmptyView(
                                this, R.drawable.result_default));
                    }

                    viewFooter.setHideTheEnd(false);
                    viewFooter.setState(0);
                }
            }

            // Cross-fetch: a non-empty reply for one tab requests page 1 of the other tab if that
            // tab is still empty. For example, hot returns 10 items while new holds 0, so new page
            // 1 is requested. If new also returns 0 items, its branch needs a non-empty new list,
            // so no further request follows.
            if (tab == TAB_HOT && !adapter.isEmpty() && adapters[TAB_NEW].isEmpty()) {
                obtainData(id, TAB_NEW, 1, true);
            } else if (tab == TAB_NEW && !adapter.isEmpty() && adapters[TAB_HOT].isEmpty()) {
                obtainData(id, TAB_HOT, 1, true);
            }

            if (swipe.isRefreshing()) {
                swipe.setRefreshing(false);
            }
        } else if (msg.what == HANDLER_OBTAIN_INFO) {
            dismissLoading();
            data = (TopicInfo) msg.obj;
            updateInfoViews();

            obtainData(id, currentTab, 1, true);
        } else if (msg.what == -1) {
            dismissLoading();
            LoginActivity.handleTokenInvalid();
            finish();
        }

        return true;
    }

    /**
     * Updates the follow state in two places: the header, when the event's creator is the topic's
     * creator, and every shine by that creator in both tabs. Each adapter is only refreshed when
     * one of its items changed.
     */
    private void updateUserRegard(UserRegardEvent event) {
        if (data != null && data.creator != null && data.creator.id == event.creatorId) {
            data.isRegarded = event.isRegarded;
            viewHeader.update(data);
        }

        for (int i = 0; i < adapters.length; i++) {
            AdapterImpl adapter = adapters[i];

            synchronized (adapter) {
                List<Shine> dataSource = adapter.getAll();
                int count = dataSource.size();
                boolean found = false;
                for (int j = 0; j < count; j++) {
                    Shine item = dataSource.get(j);
                    if (item != null && item.creator != null && item.creator.id == event.creatorId) {
                        item.isRegarded = event.isRegarded;
                        found = true;
                    }
                }

                if (found) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Matching and updating are left to Shine.updateShineFavours, which gets each tab's items and
     * the current user's id; an adapter is refreshed only when that reports a change.
     */
    private void updateShineFavour(ShineFavourEvent event) {
        for (int i = 0; i < adapters.length; i++) {
            AdapterImpl a = adapters[i];
            synchronized (a) {
                boolean found = Shine.updateShineFavours(a.getAll(), event, App.SELF.getId());
                if (found) {
                    a.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Only events whose data type is "sh_pic" change items; every shine with the event's id in
     * both tabs takes the new favourite state.
     */
    private void updateShineFavorite(FavoriteEvent event) {
        for (int i = 0; i < adapters.length; i++) {
            AdapterImpl adapter = adapters[i];

            synchronized (adapter) {
                List<Shine> dataSource = adapter.getAll();
                int count = dataSource.size();
                boolean found = false;
                for (int j = 0; j < count; j++) {
                    Shine itemData = dataSource.get(j);
                    if (itemData.id == event.id && "sh_pic".equals(event.dataType)) {
                        itemData.isFavorited = event.isFavorited;
                        found = true;
                    }
                }

                if (found) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The comment count of every matching shine in both tabs goes up by one, and the event's
     * comment is appended as well.
     */
    private void updateShineComments(ShineCommentEvent event) {
        for (int i = 0; i < adapters.length; i++) {
            AdapterImpl adapter = adapters[i];

            synchronized (adapter) {
                List<Shine> dataSource = adapter.getAll();
                int count = dataSource.size();
                boolean found = false;
                for (int j = 0; j < count; j++) {
                    Shine itemData = dataSource.get(j);
                    if (itemData.id == event.shineId) {
                        // 增加Shine的评论数
                        int commentsTotal = itemData.commentsTotal;
                        itemData.commentsTotal++;
                        if (commentsTotal < 2) {
                            // 显示最近2个增加评论
                            ShineComment cmt = (ShineComment) event.data;
                            itemData.comments.add(cmt);
                        }

                        found = true;
                    }
                }

                if (found) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns whether this activity took over the event. The flag is set where it shows UI, such
     * as error handling, the share panel, the comment bar, the login prompt or a toast, and stays
     * false for plain list updates. Type 9 means a successful change and -1 an error passed to
     * App.handleErrorEvent.
     */
    @Override
    public boolean handle(HSZEventManager.HSZEvent event) {
        boolean isInterrept = false;
        if (event instanceof UserRegardEvent) {
            if (event.type == 9) {
                updateUserRegard((UserRegardEvent) event);
            } else if (event.type == -1) {
                App.handleErrorEvent(event);
                isInterrept = true;
            }
        } else if (event instanceof ShineEvent) {
            ShineEvent eventShine = (ShineEvent) event;
            if (eventShine.eventAction == 1) {
                if (event.type == 9) {
                    updateShineFavour((ShineFavourEvent) eventShine);
                } else if (event.type == -1) {
                    App.handleErrorEvent(event);
                    isInterrept = true;
                }
            } else if (eventShine.eventAction == 3) {
                // A share event toggles the panel: while the panel is shown, the event closes it;
                // otherwise the event's shine becomes the share target.
                if (layerShare.isShown()) {
                    hideLayer(layerShare);
                    isInterrept = true;
                } else {
                    Shine tmp = (Shine) eventShine.data;
                    if (tmp != null) {
                        share(tmp);
                        isInterrept = true;
                    }
                }
            } else if (eventShine.eventAction == 2) {
                // Type 2 asks to comment. A logged-out user is sent to login, and otherwise the
                // shine becomes the send bar's target before the bar opens.
                if (event.type == 2) {
                    Shine data = (Shine) eventShine.data;
                    if (App.SELF == null) {
                        showToast(R.string.please_login, Toast.LENGTH_SHORT);
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        isInterrept = true;
                    } else if (data != null) {
                        controllerSendBar.setTarget(data);

                        showSendCommentBar();
                        isInterrept = true;
                    }
                } else if (event.type == -1) {
                    App.handleErrorEvent(event);
                    isInterrept = true;
                } else if (event.type == 7 && event instanceof ShineCommentEvent) {
                    ShineCommentEvent eventComment = (ShineCommentEvent) event;
                    updateShineComments(eventComment);
                    hideSendCommentBar();
                    resetSendCommentBar();
                    if (!eventComment.isSkipToast) {
                        showToast(getString(R.string.create_comment_success), Toast.LENGTH_SHORT);
                        // The flag is set on the shared event so any handler that checks it, as
                        // this one does, skips a second success toast.
                        eventComment.isSkipToast = true;
                    }
                }
            } else if (eventShine.eventAction == 6) {
                if (event.type == -1) {
                    App.handleErrorEvent(event);
                    isInterrept = true;
                } else if (event.type == 8) {
                    // Each adapter loses at most the first shine with the deleted id; the break
                    // ends the loop right after the removal, so the shifted indexes are not read.
                    ShineDeleteEvent eventDelete = (ShineDeleteEvent) event;
                    // 本地删除Shine
                    for (AdapterImpl a : adapters) {
                        synchronized (a) {
                            int c = a.getCount();
                            for (int i = 0; i < c; i++) {
                                Shine shine = a.get(i);
                                if (shine.id == eventDelete.id) {
                                    a.remove(i);
                                    a.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (eventShine.eventAction == 7) {
                // A new shine in this topic switches to the new tab and reloads the topic info.
                // Its reply then loads page 1 of the new tab with isClear true, so the new shine
                // appears.
                if (eventShine.data instanceof Shine) {
                    Shine shine = (Shine) eventShine.data;
                    if (shine.topic != null && shine.topic.id == id) {
                        switchTab(TAB_NEW);

                        obtainInfo(id);
                    }
                }
            }
        } else if (event instanceof FavoriteEvent) {
            if (event.type == 9) {
                updateShineFavorite((FavoriteEvent) event);
            } else if (event.type == 10) {
                dismissLoading();

                FavoriteEvent eventFavorite = (FavoriteEvent) event;
                showToast(eventFavorite.isFavorited ?
                        R.string.add_favorite_success : R.string.remove_favorite_success, Toast.LENGTH_SHORT);
                isInterrept = true;
            } else if (event.type == -1) {
                App.handleErrorEvent(event);
                isInterrept = true;
            }
        }

        return isInterrept;
    }

    private final View.OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View view) {
            // The tab clicks are ignored until the topic info has loaded, because the header and
            // adapters are not set up before then.
            if (view == btnBack) {
                finish();
            } else if (view == btnShare) {
                if (data != null) {
                    share(data);
                }
            } else if (view == viewHeader.tabHot) {
                if (data != null) {
                    switchTab(TAB_HOT);
                }
            } else if (view == viewHeader.tabNew) {
                if (data != null) {
                    switchTab(TAB_NEW);
                }
            } else if (view == btnShareFavorite) {
                if (shareData != null && shareData instanceof Shine) {
                    Shine shine = (Shine) shareData;
                    // Shine.favorite's returned string is used as the loading panel's URL, so
                    // dismissing the panel cancels that request; no panel is shown when the string
                    // is empty. The panel is closed by the FavoriteEvent of type 10.
                    String token = Shine.favorite(shine.id, !shine.isFavorited);
                    hideSharePanel();
                    if (!TextUtils.isEmpty(token)) {
                        showLoading(token);
                    }
                }
            } else if (view == btnShareDelete) {
                // The share panel is closed before the confirm dialog opens, so the two never show
                // at once.
                if (shareData != null && shareData instanceof Shine) {
                    hideSharePanel();
                    showDeleteShineDialog();
                }
            }
        }
    };

    private final View.OnClickListener onCameraClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            // The loaded topic's id and name are wrapped in a TopicItem and handed to
            // AlbumActivity to start a new post in this topic.
            TopicItem topic = new TopicItem(data.id, data.name, false);
            AlbumActivity.start(v.getContext(), 1, topic, true);
        }
    };

    /**
     * onPreHide cancels the request whose URL the panel holds, and onHide then clears that URL so
     * a later dismissal cannot cancel an old request.
     */
    private final BaseLayerView.OnHideListener onLoadingHideListener = new BaseLayerView.DefaultOnHideListener() {

        @Override
        public void onPreHide() {
            String url = viewLoadingPanel.url;
            if (!TextUtils.isEmpty(url)) {
                App.http.cancel(url);
            }
        }

        @Override
        public void onHide() {
            viewLoadingPanel.url = null;
        }
    };

    private final BaseLayerView.OnHideListener onHideSendCommentBarListener = new BaseLayerView.DefaultOnHideListener() {

        @Override
        public void onPreHide() {
            // However the comment layer is hidden, the bar's view is also removed from the window.
            if (barSendComment != null) {
                barSendComment.hideViewFromWindow();
            }
        }
    };

    private final View.OnClickListener onDeleteShineListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            // Only the ok button acts. A logged-out user is sent to login; otherwise a delete
            // request is made for the shine in shareData. The lists only change when a delete
            // event of type 8 reaches handle.
            if (v.getId() == R.id.ok) {
                // 判断是否已登录
                if (App.SELF == null) {
                    showToast(R.string.please_login, Toast.LENGTH_SHORT);
                    LoginActivity.start(v.getContext());
                } else {
                    if (shareData != null && shareData instanceof Shine) {
                        Shine shine = (Shine) shareData;
                        Shine.delete(shine.id);
                    }
                }

                hideDeleteShineDialog();
            }
        }
    };

    private final SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh reloads page 1 of the tab on screen with isClear true, replacing its
            // items.
            obtainData(id, currentTab, 1, true);
        }
    };

    /**
     * Adds paging on footer scroll to the shared shine adapter, using the page, nextPage and total
     * fields that handleMessage and the restore code set.
     */
    private final class AdapterImpl extends BaseShineListAdapter {

        public AdapterImpl(String statisticViewType) {
            super(statisticViewType);
        }

        @Override
        public void onFooterLoad() {
            if (nextPage != -1) {
                super.onFooterLoad();

                viewFooter.setState(2);
                obtainData(id, currentTab, page + 1, false);
            }
        }

    }


    /**
     * A null context is ignored. The id goes in as an int extra with no action set, which is the
     * form handleIntent reads as a direct start.
     */
    public static void start(Context context, int id) {
        if (context == null) return;

        Intent intent = new Intent(context, ShineTopicsActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

}
