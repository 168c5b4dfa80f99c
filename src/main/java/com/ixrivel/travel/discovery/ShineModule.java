/*
 * Connects the discovery screen's tab views (host.views, host.pager and host.tags on the
 * DiscoveryFragment host) to a share panel, a delete confirmation dialog and a comment send bar.
 * It also relays app events and a local broadcast into those tabs. init(container) builds both
 * bottom layers and their controllers and must run before registerShineReceiver, before any event
 * that opens a layer, and before the button, reset and back-press helpers, because those use the
 * fields without null checks. targetShine is the shared selection: it is set when the share panel
 * or comment bar opens for a Shine, read by the favorite and delete actions, and cleared after the
 * delete dialog closes or when a repeated share event hides the panel. Each layer hides the main
 * tab bar while it is shown, and its hide listener shows the tab bar again.
 */
package com.ixrivel.travel.discovery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.event.FavoriteEvent;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.App;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.account.LoginLogoutEvent;
import com.ixrivel.travel.discovery.tag.TagItem;
import com.ixrivel.travel.permission.PermissionUtils;
import com.ixrivel.travel.shine.Shine;
import com.ixrivel.travel.shine.ShineComment;
import com.ixrivel.travel.shine.ShineSendBarController;
import com.ixrivel.travel.shine.ShineTab;
import com.ixrivel.travel.shine.dynamic.DynamicTabListView;
import com.ixrivel.travel.shine.event.ShineCommentEvent;
import com.ixrivel.travel.shine.event.ShineDeleteEvent;
import com.ixrivel.travel.shine.event.ShineEvent;
import com.ixrivel.travel.shine.event.ShineFavourEvent;
import com.ixrivel.travel.shine.event.ShineRegardEvent;
import com.ixrivel.travel.shine.event.ShineSwitchTabEvent;
import com.ixrivel.travel.shine.event.ShineTabLoadingEvent;
import com.ixrivel.travel.shine.regard.RegardTabListViewOld;
import com.ixrivel.travel.shine.share.ShineShareController;
import com.ixrivel.travel.user.UserRegardEvent;
import com.ixrivel.travel.widget.SharePanelView;

import elmevan.event.HSZEventManager;
import elmevan.platform.ShareData;
import elmevan.system.BaseActivity;
import elmevan.system.Module;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.dialog.ConfirmDialog;
import elmevan.widget.layer.BaseLayerView;
import elmevan.widget.layer.BottomLayerView;
import elmevan.widget.sendbar.SendBarView;

import java.io.File;

/**
 * Registered as an event handler; handle() turns incoming events into per-tab notifyDataSetChanged
 * calls, layer toggles, toasts and login prompts.
 */
public class ShineModule extends Module<DiscoveryFragment> implements HSZEventManager.HSZEventHandler {
    /**
     * These are tab kinds, not pager positions; switchTab and the ShineTabLoadingEvent branch turn
     * them into pager indices by tag type.
     */
    public static final int PAGE_ALL = -1;
    public static final int PAGE_DYNAMIC = 0;
    public static final int PAGE_REGARD = 1;

    /**
     * Acts only on the "com.ixrivel.travel.User.Regard" action_type with type "member" and a
     * positive id, and only for the page currently shown. A missing id defaults to 0, so the id >
     * 0 test skips it.
     */
    private final BroadcastReceiver regardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("elmevan.system.BaseApplication.Notifcation")) {
                String actionType = intent.getStringExtra("action_type");
                if (actionType.equals("com.ixrivel.travel.User.Regard")) {
                    String type = intent.getStringExtra("type");
                    if ("member".equals(type)) {
                        int id = intent.getIntExtra("id", 0);
                        if (id > 0) {
                            boolean isRegarded = intent.getBooleanExtra("state", false);
                            int currentTab = host.pager.getCurrentItem();
                            // The pager index can run ahead of the views list, so the size check
                            // guards the get() below.
                            if (host.views.size() > currentTab) {
                                View tabView = host.views.get(currentTab);
                                if (tabView instanceof DynamicTabListView) {
                                    DynamicTabListView currView = (DynamicTabListView) tabView;
                                    currView.onRefreshUserView(id);
                                } else if (tabView instanceof RegardTabListViewOld) {
                                    // Wraps the broadcast in the same type-9 UserRegardEvent shape
                                    // that handle() forwards, so the regard tab gets identical
                                    // notify type 2 input from either path.
                                    UserRegardEvent event = new UserRegardEvent(9, id, isRegarded);
                                    notifyDataSetChanged(PAGE_REGARD, 2, event);
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    private BottomLayerView layerShare;
    private BottomLayerView layerSendComment;

    SendBarView barSendComment;
    private SharePanelView viewSharePanel;
    private TextView btnShareDelete;
    private TextView btnShareFavorite;
    /**
     * The Shine the share panel, delete dialog or comment bar was last opened for; null means
     * nothing is selected.
     */
    private Shine targetShine;
    private ShineShareController controllerShare;
    ShineSendBarController controllerSendBar;
    private ConfirmDialog dialogConfirm;

    /**
     * Undoes the tab-bar hiding done in showSharePanel() when the share layer closes by any route.
     */
    final BaseLayerView.OnHideListener onShareHideListener = new BaseLayerView.DefaultOnHideListener() {
        @Override
        public void onHide() {
            MainActivity main = host == null ? null : (MainActivity) host.getActivity();
            if (main != null) {
                main.setTabContainerVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Delete hides the panel first and opens the confirmation dialog only if a Shine is selected.
     * Favorite requests the opposite of the current isFavorited state and shows loading keyed by
     * the returned url, only when that url is non-empty; the FavoriteEvent type 10 branch in
     * handle() dismisses it.
     */
    final View.OnClickListener onShareClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            if (host != null) {
                String url = null;
                if (v == btnShareDelete) {
                    hideSharePanel();
                    if (targetShine != null) {
                        showDeleteShineDialog();
                    }
                } else if (v == btnShareFavorite) {
                    url = Shine.favorite(targetShine.id, !targetShine.isFavorited);
                    hideSharePanel();
                    if (!TextUtils.isEmpty(url)) {
                        host.showLoading(url);
                    }
                }
            }
        }
    };

    /**
     * Shared by both dialog buttons; only OK acts, and either button dismisses the dialog and
     * clears targetShine, so a later action needs the panel reopened.
     */
    final View.OnClickListener onDeleteShineDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            Activity activity = App.ACTIVITIES.getCurrent();
            // The early return still calls onClickEventExit so every onClickEventEnter stays
            // paired with an exit.
            if (host == null || activity == null) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            if (view.getId() == R.id.ok) {
                // Without a logged-in user, OK redirects to login instead of deleting, and
                // targetShine is still cleared below.
                if (App.SELF == null) {
                    BaseActivity.showToast(activity, R.string.please_login, Toast.LENGTH_SHORT);
                    LoginActivity.start(activity);
                } else {
                    Shine.delete(targetShine.id);
                }
            }
            hideDeleteShineDialog();
            targetShine = null;
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * hideSendCommentBar also removes the bar from the window, even when the layer has already
     * hidden itself, before the tab bar is shown again.
     */
    final BaseLayerView.OnHideListener onSendCommentBarHideListener = new BaseLayerView.DefaultOnHideListener() {
        @Override
        public void onHide() {
            MainActivity main = host == null ? null : (MainActivity) host.getActivity();
            if (main != null) {
                hideSendCommentBar();
                main.setTabContainerVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(DiscoveryFragment context) {
        super.onCreate(context);
    }

    /**
     * Share layer first, then comment layer; both are added to the same container, so the comment
     * layer is the later child and draws above the share layer.
     */
    public void init(View container) {
        initShare(container);
        initSendComment(container);
    }

    /**
     * Uses controllerShare without a null check, so init() must have created it.
     */
    public void registerShineReceiver() {
        App.broadcast.registerReceiver(regardReceiver,
                new IntentFilter("elmevan.system.BaseApplication.Notifcation"));
        controllerShare.registerReceiver();
    }

    /**
     * Results that arrive before initShare has built the controller are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (controllerShare != null) {
            controllerShare.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        App.broadcast.unregisterReceiver(regardReceiver);
        if (controllerShare != null) {
            controllerShare.unregisterReceiver();
        }
    }

    /**
     * Closes at most one layer per press, share layer first; returns false when neither is shown
     * so the caller can handle back itself.
     */
    public boolean onBackPressed() {
        boolean handled = true;
        if (layerShare != null && layerShare.isShown()) {
            layerShare.hide();
        } else if (layerSendComment != null && layerSendComment.isShown()) {
            layerSendComment.hide();
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * With no host or activity nothing is built and every share field stays null. The favorite
     * label set here is replaced by updateShareFavoriteButton before the panel is shown.
     */
    private void initShare(View root) {
        Context context = host == null ? null : host.getActivity();
        if (context != null) {
            btnShareFavorite = SharePanelView.createExtView(context, R.drawable.icon_share_favorite, R.string.delete);
            btnShareFavorite.setOnClickListener(onShareClickListener);
            btnShareDelete = SharePanelView.createExtView(context, R.drawable.icon_share_delete, R.string.delete);
            btnShareDelete.setOnClickListener(onShareClickListener);
            controllerShare = new ShineShareController(host.getBaseActivity());
            viewSharePanel = new SharePanelView(context);
            viewSharePanel.setController(controllerShare);
            viewSharePanel.addExtView(btnShareFavorite, 1, false);
            viewSharePanel.addExtView(btnShareDelete, -1, true);
            layerShare = new BottomLayerView(context);
            layerShare.setOnHideListener(onShareHideListener);
            layerShare.setBackgroundResource(R.color.transparent_black_50p);
            layerShare.setPlayAnimation(true);
            layerShare.setVisibility(View.GONE);
            layerShare.setTargetView(viewSharePanel);
            // root must be a ViewGroup; the cast fails otherwise.
            ViewGroup container = (ViewGroup) root;
            container.addView(layerShare, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Links both ways: the layer targets the panel, and the panel keeps the layer so it
            // can close it.
            viewSharePanel.setLayerView(layerShare);
        }
    }

    /**
     * Swaps the top compound drawable (left, top, right, bottom order) and the label;
     * btnShareFavorite must exist, so initShare must have run.
     */
    void updateShareFavoriteButton(boolean isFavorite) {
        if (isFavorite) {
            btnShareFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_share_favorited, 0, 0);
            btnShareFavorite.setText(R.string.favorited);
        } else {
            btnShareFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_share_favorite, 0, 0);
            btnShareFavorite.setText(R.string.favorite);
        }
    }

    /**
     * Assumes the hosting activity is a MainActivity; the tab bar hidden here is restored by
     * onShareHideListener.
     */
    void showSharePanel() {
        MainActivity main = (MainActivity) host.getBaseActivity();
        if (main != null) {
            main.setTabContainerVisibility(View.GONE);
            host.showLayer(layerShare);
        }
    }

    /**
     * Does nothing when the layer is missing or already hidden, so repeated calls are harmless.
     */
    void hideSharePanel() {
        if (layerShare != null && layerShare.isShown()) {
            host.hideLayer(layerShare);
        }
    }

    /**
     * Exactly one of delete or favorite is visible. For example, a logged-in id 42 and creator id
     * 42 show delete only; a logged-out user or a null creator shows favorite. With no share data
     * the buttons are updated but the panel is not shown.
     */
    void showSharePanel(Shine data) {
        if (data != null && host != null) {
            BaseUser creator = data.creator;
            boolean isCreator = App.SELF != null && creator != null && App.SELF.getId() == creator.getId();
            ViewTools.setViewVisibility(btnShareDelete, isCreator ? View.VISIBLE : View.GONE);
            ViewTools.setViewVisibility(btnShareFavorite, isCreator ? View.GONE : View.VISIBLE);
            updateShareFavoriteButton(data.isFavorited);
            ShareData shareData = data.share;
            if (shareData != null) {
                String content = shareData.content;
                String url = shareData.url;
                String title = shareData.title;
                // The "$1" placeholder in this template is replaced below with the creator's
                // nickname, or with an empty string if there is no creator.
                String weiboContent = host.getResources().getString(R.string.share_template_first);
                // A disk-cached copy of the share image gives a local path; otherwise the cover
                // URL string is used in its place, so absolutePath may hold a URL.
                File imgFile = ImageLoader.getInstance().getDiskCache().get(shareData.imageUrl);
                String absolutePath = null;
                if (imgFile.exists()) {
                    absolutePath = imgFile.getAbsolutePath();
                } else {
                    absolutePath = data.getCoverUrl();
                }
                // Each channel is registered with the same title, content, url and image; the
                // weibo entry gets the filled template as its text and no url.
                controllerShare.setShineData(data);
                controllerShare.setFrom("shine_home_item", String.valueOf(data.getId()), "shinelist");
                controllerShare.addWeiboData(title, weiboContent.replace("$1", creator == null ? "" : creator.getNickname()), null, absolutePath);
                controllerShare.addQZoneData(title, content, url, absolutePath, 0);
                controllerShare.addQQSessionData(title, content, url, absolutePath, 1);
                controllerShare.addWeixinSessionData(title, content, url, absolutePath, 1);
                controllerShare.addWeixinCircleData(title, content, url, absolutePath, 1);
                showSharePanel();
            }
        }
    }

    /**
     * Shares straight to one channel with the caller's picture, without the panel. Prior Shine
     * data is removed first, so an unknown channel leaves nothing registered and shares nothing.
     * "wx_friend" is served by the Weixin circle data.
     */
    void share(Shine data, String channel, String picPath) {
        if (data != null && host != null) {
            ShareData shareData = data.share;
            if (shareData != null) {
                String content = shareData.content;
                String url = shareData.url;
                String title = shareData.title;
                controllerShare.removeShineData();
                if ("qq_zone".equals(channel)) {
                    controllerShare.addQZoneData(title, content, url, picPath, 0);
                    controllerShare.share("qq_zone", -1);
                } else if ("wx_friend".equals(channel)) {
                    controllerShare.addWeixinCircleData(title, content, url, picPath, 0);
                    controllerShare.share("wx_friend", -1);
                } else if ("weibo".equals(channel)) {
                    controllerShare.addWeiboData(title, content, url, picPath);
                    controllerShare.share("weibo", -1);
                }
            }
        }
    }

    /**
     * Built once, lazily, by showDeleteShineDialog; the title is made visible and the dialog can
     * be cancelled.
     */
    private void initConfirmDialog(Context context) {
        dialogConfirm = new ConfirmDialog(context);
        dialogConfirm.getTitle().setVisibility(View.VISIBLE);
        dialogConfirm.getTitle().setText(R.string.prompt);
        dialogConfirm.setCancelable(true);
    }

    /**
     * Content and listeners are reassigned on every show, so the reused dialog always carries the
     * delete text.
     */
    void showDeleteShineDialog() {
        if (dialogConfirm == null) {
            initConfirmDialog(host.getContext());
        }
        dialogConfirm.getContent().setText(R.string.delete_post_confirm);
        dialogConfirm.getOk().setOnClickListener(onDeleteShineDialogListener);
        dialogConfirm.getCancel().setOnClickListener(onDeleteShineDialogListener);
        dialogConfirm.show();
    }

    void hideDeleteShineDialog() {
        if (dialogConfirm != null && dialogConfirm.isShowing()) {
            dialogConfirm.dismiss();
        }
    }

    /**
     * Mirrors initShare: the send bar is wrapped by controllerSendBar and hosted in its own bottom
     * layer. With no activity every field stays null.
     */
    private void initSendComment(View root) {
        Context context = host == null ? null : host.getBaseActivity();
        if (context != null) {
            barSendComment = new SendBarView(host.getBaseActivity());
            controllerSendBar = new ShineSendBarController(barSendComment);
            layerSendComment = new BottomLayerView(context);
            layerSendComment.setOnHideListener(onSendCommentBarHideListener);
            layerSendComment.setBackgroundResource(R.color.transparent_black_50p);
            layerSendComment.setPlayAnimation(true);
            layerSendComment.setVisibility(View.GONE);
            layerSendComment.setTargetView(barSendComment);
            ViewGroup container = (ViewGroup) root;
            container.addView(layerSendComment, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            barSendComment.setLayerView(layerSendComment);
        }
    }

    /**
     * Hides the tab bar, shows the layer and opens the keyboard for the bar;
     * onSendCommentBarHideListener restores the tab bar.
     */
    void showSendCommentBar() {
        MainActivity main = (MainActivity) host.getBaseActivity();
        if (main != null) {
            main.setTabContainerVisibility(View.GONE);
            host.showLayer(layerSendComment);
            barSendComment.showSoftInput();
        }
    }

    /**
     * The two steps are independent: the layer is hidden only if shown, but the bar is always
     * removed from the window when it exists.
     */
    void hideSendCommentBar() {
        if (layerSendComment != null && layerSendComment.isShown()) {
            host.hideLayer(layerSendComment);
        }
        if (barSendComment != null) {
            barSendComment.hideViewFromWindow();
        }
    }

    /**
     * Requires initSendComment to have created the bar; called after a comment is posted so the
     * next comment starts empty.
     */
    void resetSendCommentBar() {
        barSendComment.reset();
    }

    /**
     * Maps a tag type to its tab view: "shtopic" gives a DynamicTabListView, "shfollow" gives a
     * RegardTabListViewOld, and any other type gives null, which the caller must handle.
     */
    protected View createTabList(String type) {
        View targetView = null;
        if ("shtopic".equals(type)) {
            targetView = new DynamicTabListView(host.getBaseActivity());
        } else if ("shfollow".equals(type)) {
            targetView = new RegardTabListViewOld(host.getBaseActivity());
        }
        return targetView;
    }

    /**
     * Notifies only the first view matching the tab kind, cast to ShineTab, then stops. A tab
     * value other than PAGE_DYNAMIC or PAGE_REGARD matches nothing. For a comment, params arrive
     * as (shineId, 1, comment).
     */
    private void notifyDataSetChanged(int tab, int type, Object... params) {
        int size = host.views.size();
        for (int i = 0; i < size; ++i) {
            View tabView = host.views.get(i);
            if (tab == PAGE_DYNAMIC && tabView instanceof DynamicTabListView) {
                ShineTab shineTab = (ShineTab) tabView;
                shineTab.notifyDataSetChanged(type, params);
                break;
            } else if (tab == PAGE_REGARD && tabView instanceof RegardTabListViewOld) {
                ShineTab shineTab = (ShineTab) tabView;
                shineTab.notifyDataSetChanged(type, params);
                break;
            }
        }
    }

    /**
     * Any tab other than PAGE_DYNAMIC or PAGE_REGARD falls back to "shtopic". The loop does not
     * break, so the last tag of that type wins, and with no match the pager stays where it is.
     */
    void switchTab(int tab) {
        String type;
        if (tab == PAGE_DYNAMIC) {
            type = "shtopic";
        } else if (tab == PAGE_REGARD) {
            type = "shfollow";
        } else {
            type = "shtopic";
        }
        int size = host.tags.size();
        int index = -1;
        for (int i = 0; i < size; ++i) {
            TagItem item = host.tags.get(i);
            if (type.equals(item.type)) {
                index = i;
            }
        }
        if (index >= 0) {
            host.pager.setCurrentItem(index);
        }
    }

    /**
     * Every ShineTab is told of the login, with true only for the page being shown; the static
     * user-state flag is then cleared.
     */
    void onLogin() {
        int size = host.views.size();
        int current = host.pager.getCurrentItem();
        for (int i = 0; i < size; ++i) {
            View view = host.views.get(i);
            if (view instanceof ShineTab) {
                ShineTab tabList = (ShineTab) view;
                tabList.onLogin(current == i);
            }
        }
        DiscoveryFragment.isUserStateChanged = false;
    }

    /**
     * Mirror of onLogin for logout, also clearing the static flag.
     */
    void onLogout() {
        int size = host.views.size();
        int current = host.pager.getCurrentItem();
        for (int i = 0; i < size; ++i) {
            View view = host.views.get(i);
            if (view instanceof ShineTab) {
                ShineTab tabList = (ShineTab) view;
                tabList.onLogout(current == i);
            }
        }
        DiscoveryFragment.isUserStateChanged = false;
    }

    /**
     * Ignores every event while the fragment is detached or not added. Returns true only where a
     * branch sets handled; tab-update branches leave it false.
     */
    @Override
    public boolean handle(HSZEventManager.HSZEvent event) {
        boolean handled = false;
        if (host != null && host.isAdded()) {
            // 用户关注操作,更新关注人列表
            if (event instanceof UserRegardEvent) {
                // Type 9 updates both tab kinds with notify type 2; type -1 goes to
                // App.handleErrorEvent and counts as handled.
                if (event.type == 9) {
                    UserRegardEvent eventRegard = (UserRegardEvent) event;
                    notifyDataSetChanged(PAGE_DYNAMIC, 2, eventRegard);
                    notifyDataSetChanged(PAGE_REGARD, 2, eventRegard);
                } else if (event.type == -1) {
                    App.handleErrorEvent(event);
                    handled = true;
                }
            } else if (event instanceof ShineRegardEvent) {
                if (event.type == 9) {
                    ShineRegardEvent eventRegard = (ShineRegardEvent) event;
                    notifyDataSetChanged(PAGE_REGARD, 2, eventRegard);
                } else if (event.type == -1) {
                    App.handleErrorEvent(event);
                    handled = true;
                }
            } else if (event instanceof LoginLogoutEvent) {
                LoginLogoutEvent eventLoginLogout = (LoginLogoutEvent) event;
                // LoginLogoutEvent updates the tabs but is not marked as handled.
                if (eventLoginLogout.isLogin) {
                    onLogin();
                } else {
                    onLogout();
                }
            } else if (event instanceof ShineEvent) {
                ShineEvent eventShine = (ShineEvent) event;
                if (eventShine.eventAction == 1) {
                    // Type 9 under action 1 is cast to ShineFavourEvent and sent to both tab kinds
                    // as notify type 3.
                    if (eventShine.type == 9) {
                        ShineFavourEvent eventFavour = (ShineFavourEvent) eventShine;
                        notifyDataSetChanged(PAGE_DYNAMIC, 3, eventFavour);
                        notifyDataSetChanged(PAGE_REGARD, 3, eventFavour);
                    } else if (eventShine.type == -1) {
                        App.handleErrorEvent(event);
                        handled = true;
                    }
                } else if (eventShine.eventAction == 3) {
                    // Action 3 toggles the share panel, so layerShare must exist. A second event
                    // while the panel is shown closes it and drops the selection. Otherwise the
                    // panel opens only for non-null data that passes the storage permission check.
                    if (layerShare.isShown()) {
                        host.hideLayer(layerShare);
                        handled = true;
                        targetShine = null;
                    } else {
                        Shine data = (Shine) eventShine.data;
                        if (data != null && PermissionUtils.checkStoragePermission(host.getActivity())) {
                            targetShine = data;
                            showSharePanel(data);
                            handled = true;
                        }
                    }
                } else if (eventShine.eventAction == 2) {
                    // Type 2 opens the comment bar aimed at the Shine for a logged-in user;
                    // without a login it shows a toast and starts LoginActivity instead.
                    if (event.type == 2) {
                        Shine data = (Shine) eventShine.data;
                        if (App.SELF == null) {
                            host.showToast(R.string.please_login, Toast.LENGTH_SHORT);
                            host.startActivity(new Intent(host.getActivity(), LoginActivity.class));
                            handled = true;
                        } else if (data != null) {
                            targetShine = data;
                            controllerSendBar.setTarget(targetShine);
                            showSendCommentBar();
                            handled = true;
                        }
                    } else if (event.type == -1) {
                        App.handleErrorEvent(event);
                        handled = true;
                    } else if (event.type == 7) {
                        if (event instanceof ShineCommentEvent) {
                            ShineCommentEvent eventComment = (ShineCommentEvent) event;
                            ShineComment comment = (ShineComment) eventComment.data;
                            notifyDataSetChanged(PAGE_DYNAMIC, 1, eventComment.shineId, 1, comment);
                            notifyDataSetChanged(PAGE_REGARD, 1, eventComment.shineId, 1, comment);
                            if (!eventComment.isSkipToast) {
                                host.showToast(host.getString(R.string.create_comment_success), Toast.LENGTH_SHORT);
                                eventComment.isSkipToast = true;
                            }
                            hideSendCommentBar();
                            resetSendCommentBar();
                        }
                    }
                } else if (eventShine.eventAction == 6) {
                    if (event.type == -1) {
                        App.handleErrorEvent(event);
                        handled = true;
                    } else if (event.type == 8) {
                        // A ShineDeleteEvent of type 8 reaches both tab kinds as notify type 5;
                        // type -1 goes to the error handler instead.
                        if (event instanceof ShineDeleteEvent) {
                            notifyDataSetChanged(PAGE_DYNAMIC, 5, event);
                            notifyDataSetChanged(PAGE_REGARD, 5, event);
                        }
                    }
                } else if (eventShine.eventAction == 7) {
                    if (event.type == -1) {
                        App.handleErrorEvent(event);
                        handled = true;
                    } else if (eventShine.type == 10 || event.type == 9 || event.type == 4) {
                        notifyDataSetChanged(PAGE_DYNAMIC, 6, eventShine);
                        notifyDataSetChanged(PAGE_REGARD, 6, eventShine);
                    }
                } else if (eventShine.eventAction == 8) {
                    // Action 8 is cast to ShineSwitchTabEvent; its targetTab is a tab kind, which
                    // switchTab maps to a pager index.
                    ShineSwitchTabEvent eventSwitch = (ShineSwitchTabEvent) eventShine;
                    switchTab(eventSwitch.targetTab);
                }
            } else if (event instanceof FavoriteEvent) {
                if (event.type == 9) {
                    FavoriteEvent eventFavorite = (FavoriteEvent) event;
                    notifyDataSetChanged(PAGE_DYNAMIC, 4, eventFavorite);
                    notifyDataSetChanged(PAGE_REGARD, 4, eventFavorite);
                } else if (event.type == 10) {
                    host.dismissLoading();
                    FavoriteEvent eventFavorite = (FavoriteEvent) event;
                    host.showToast(eventFavorite.isFavorited ? R.string.add_favorite_success
                            : R.string.remove_favorite_success, Toast.LENGTH_SHORT);
                    handled = true;
                } else if (event.type == -1) {
                    App.handleErrorEvent(event);
                    handled = true;
                }
            } else if (event instanceof ShineTabLoadingEvent) {
                ShineTabLoadingEvent eventLoading = (ShineTabLoadingEvent) event;
                int tab = eventLoading.tab;
                // PAGE_REGARD is translated to the pager index of the "shfollow" tag; any other
                // tab value is passed through as given. The loading flag is event.type == 5.
                if (eventLoading.tab == PAGE_REGARD) {
                    tab = host.getShineIndex("shfollow");
                }
                host.setLoading(tab, event.type == 5, eventLoading.url);
                handled = true;
            }
        }
        return handled;
    }
}
