/*
 * Runs the share panel, the delete confirmation dialog and the comment send bar for a
 * ShineCollectionActivity, and keeps the activity's two list adapters in step with incoming
 * events. init must run first: it builds both bottom layers, adds them to the root view and
 * creates controllerShare, which registerShineReceiver uses. Events reach handle() and broadcasts
 * reach regardReceiver; both end in notifyDataSetChanged, which edits Shine items in
 * host.listAdapters, tab 1 then tab 0, and refreshes the adapter. targetShine is the shared state:
 * it is set when a share panel or comment bar opens for a Shine, and the favorite, delete and
 * comment actions read it.
 */
package com.ixrivel.travel.shine.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.event.FavoriteEvent;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.permission.PermissionUtils;
import com.ixrivel.travel.shine.Shine;
import com.ixrivel.travel.shine.ShineComment;
import com.ixrivel.travel.shine.ShineFavour;
import com.ixrivel.travel.shine.ShineSendBarController;
import com.ixrivel.travel.shine.event.ShineCommentEvent;
import com.ixrivel.travel.shine.event.ShineDeleteEvent;
import com.ixrivel.travel.shine.event.ShineEvent;
import com.ixrivel.travel.shine.event.ShineFavourEvent;
import com.ixrivel.travel.shine.event.ShineRegardEvent;
import com.ixrivel.travel.shine.share.ShineShareController;
import com.ixrivel.travel.user.UserRegardEvent;
import com.ixrivel.travel.widget.SharePanelView;

import elmevan.event.HSZEventManager;
import elmevan.platform.ShareData;
import elmevan.system.BaseActivity;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.dialog.ConfirmDialog;
import elmevan.widget.layer.BaseLayerView;
import elmevan.widget.layer.BottomLayerView;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.sendbar.SendBarView;

import java.io.File;
import java.util.ArrayList;

/**
 * Module bound to ShineCollectionActivity. It also acts as an HSZEventHandler whose handle()
 * reports whether it acted on an event.
 */
public class ShineModule extends elmevan.system.Module<ShineCollectionActivity>
        implements HSZEventManager.HSZEventHandler {

    private SharePanelView viewSharePanel;                  // 分享面板
    private BottomLayerView layerShare;                     // 分享view
    private TextView btnShareDelete;
    private TextView btnShareFavorite;
    private ShineShareController controllerShare;
    private BottomLayerView layerSendComment;               // 发评论的view
    private SendBarView barSendComment;                     // 发评论的bar
    private ShineSendBarController controllerSendBar;
    private ConfirmDialog dialogConfirm;                    // 确认信息dialog

    /**
     * The Shine that the open share panel, delete dialog or comment bar acts on. handle() sets it
     * for share and comment actions. It is cleared after any delete dialog click, or when a share
     * event closes the panel.
     */
    private Shine targetShine;

    @Override
    public void onCreate(ShineCollectionActivity host) {
        super.onCreate(host);
    }

    /**
     * Both init steps cast root to ViewGroup, so root must be one. Run this before
     * registerShineReceiver, which calls controllerShare without a null check.
     */
    public void init(View root) {
        initShare(root);
        initSendComment(root);
    }

    public void registerShineReceiver() {
        // This action string must match the one regardReceiver.onReceive checks, or every
        // broadcast is ignored.
        App.broadcast.registerReceiver(regardReceiver, new IntentFilter("elmevan.system.BaseApplication.Notifcation"));
        controllerShare.registerReceiver();
    }

    /**
     * Passes activity results on to the share controller. The null check covers init never
     * running, or host being null during init.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (controllerShare != null) {
            controllerShare.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Unregisters the broadcast receiver, and the share controller's receiver only if the
     * controller was created.
     */
    public void onDestroy() {
        App.broadcast.unregisterReceiver(regardReceiver);
        if (controllerShare != null) {
            controllerShare.unregisterReceiver();
        }
    }

    /**
     * Closes at most one layer per back press, and the share layer wins. Example: if both layers
     * are shown, only the share layer is hidden and true is returned. Returns false only when
     * neither layer is showing, so the caller can do its default back handling.
     */
    public boolean onBackPressed() {
        boolean isHandled = true;
        if (layerShare != null && layerShare.isShown()) {
            layerShare.hide();
        } else if (layerSendComment != null && layerSendComment.isShown()) {
            layerSendComment.hide();
        } else {
            isHandled = false;
        }
        return isHandled;
    }

    /**
     * Nothing is built when host is null, so the share fields stay null; the later null checks in
     * this class cover that case.
     */
    private void initShare(View root) {
        if (host != null) {
            // The initial label is replaced by updateShareFavoriteButton before the panel is shown
            // for a Shine.
            btnShareFavorite = SharePanelView.createExtView(host, R.drawable.icon_share_favorite, R.string.delete);
            btnShareFavorite.setOnClickListener(onShareClickListener);
            btnShareDelete = SharePanelView.createExtView(host, R.drawable.icon_share_delete, R.string.delete);
            btnShareDelete.setOnClickListener(onShareClickListener);
            controllerShare = new ShineShareController(host);
            viewSharePanel = new SharePanelView(host);
            viewSharePanel.setController(controllerShare);
            viewSharePanel.addExtView(btnShareFavorite, 1, false);
            viewSharePanel.addExtView(btnShareDelete, -1, true);
            // The layer starts GONE and fills the root. It is only made visible through
            // host.showLayer.
            layerShare = new BottomLayerView(host);
            layerShare.setBackgroundResource(R.color.transparent_black_50p);
            layerShare.setPlayAnimation(true);
            layerShare.setVisibility(View.GONE);
            layerShare.setTargetView(viewSharePanel);
            ((ViewGroup) root).addView(layerShare, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Gives the panel a reference to the layer that wraps it.
            viewSharePanel.setLayerView(layerShare);
        }
    }

    /**
     * Swaps the top drawable and the text between the favorited and not-favorited states.
     * showSharePanel(Shine) calls it with the item's isFavorited flag.
     */
    private void updateShareFavoriteButton(boolean isFavorited) {
        if (isFavorited) {
            btnShareFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_share_favorited, 0, 0);
            btnShareFavorite.setText(R.string.favorited);
        } else {
            btnShareFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_share_favorite, 0, 0);
            btnShareFavorite.setText(R.string.favorite);
        }
    }

    private final View.OnClickListener onShareClickListener = new SyncOnClickListener() {

        public void handleEvent(View v) {
            if (host != null) {
                // Delete hides the panel first and opens the confirmation only when a target
                // exists. targetShine stays set so the dialog's OK button can delete it.
                if (v == btnShareDelete) {
                    hideSharePanel();
                    if (targetShine != null) {
                        showDeleteShineDialog();
                    }
                } else if (v == btnShareFavorite) {
                    // Requests the opposite of the current flag: a favorited Shine is unfavorited,
                    // and the reverse. The list item itself changes later, when a FavoriteEvent of
                    // type 9 arrives in handle.
                    String errMsg = Shine.favorite(targetShine.id, !targetShine.isFavorited);
                    hideSharePanel();
                    // Any non-empty returned string goes to host.showLoading. A FavoriteEvent of
                    // type 10 later calls dismissLoading.
                    if (!TextUtils.isEmpty(errMsg)) {
                        host.showLoading(errMsg);
                    }
                }
            }
        }
    };

    /**
     * Shows the layer as it is. Callers must load the controller's share data first.
     */
    private void showSharePanel() {
        host.showLayer(layerShare);
    }

    private void hideSharePanel() {
        if (layerShare != null && layerShare.isShown()) {
            host.hideLayer(layerShare);
        }
    }

    /**
     * Overload for plain ShareData: both extra buttons are hidden. Returns without showing
     * anything when share is null or its url is empty, though the buttons are still hidden.
     */
    protected void showSharePanel(final ShareData share) {
        ViewTools.setViewVisibility(btnShareDelete, View.GONE);
        ViewTools.setViewVisibility(btnShareFavorite, View.GONE);
        if (share == null || TextUtils.isEmpty(share.url)) {
            return;
        }
        String title = share.title;
        String content = share.content;
        String url = share.url;
        File imgFile = ImageLoader.getInstance().getDiskCache().get(share.imageUrl);
        // Uses the locally cached image file when it exists; otherwise it passes the remote
        // imageUrl itself.
        String imgPath = imgFile.exists() ? imgFile.getAbsolutePath() : share.imageUrl;

        // The source id here is the host's id, whereas showSharePanel(Shine) uses the Shine's id.
        controllerShare.setFrom("ixrivel_shine", String.valueOf(host.id), "shineworld");
        controllerShare.addWeiboData(title, content, url, imgPath);
        controllerShare.addQQSessionData(title, content, url, imgPath, 0);
        controllerShare.addQZoneData(title, content, url, imgPath, 0);
        controllerShare.addWeixinSessionData(title, content, url, imgPath, 0);
        controllerShare.addWeixinCircleData(content, content, url, imgPath, 0);
        host.showLayer(layerShare);
    }

    /**
     * Returns early when data or host is null. Delete is offered only when the logged-in user is
     * the creator; otherwise favorite is offered. Example: SELF id 42 and creator id 42 show
     * delete only; a null SELF shows favorite only.
     */
    private void showSharePanel(final Shine data) {
        if (data == null || host == null) {
            return;
        }
        final BaseUser creator = data.creator;
        boolean isUser = App.SELF != null && creator != null && App.SELF.getId() == creator.getId();
        ViewTools.setViewVisibility(btnShareDelete, isUser ? View.VISIBLE : View.GONE);
        ViewTools.setViewVisibility(btnShareFavorite, isUser ? View.GONE : View.VISIBLE);
        updateShareFavoriteButton(data.isFavorited);

        ShareData shareData = data.share;
        // The panel opens only when the Shine carries share data. With none, the buttons are
        // updated but nothing is shown.
        if (shareData != null) {
            final String content = shareData.content;
            final String url = shareData.url;
            final String title = shareData.title;
            String template = host.getResources().getString(R.string.share_template_first);
            File imgFile = ImageLoader.getInstance().getDiskCache().get(shareData.imageUrl);
            // Falls back to the Shine's cover URL rather than the share image URL when the image
            // is not cached on disk.
            String imgPath = imgFile.exists() ? imgFile.getAbsolutePath() : data.getCoverUrl();

            controllerShare.setShineData(data);
            controllerShare.setFrom("ixrivel_shine", String.valueOf(data.getId()), "shineworld");
            // For Weibo, "$1" in the template is replaced with the creator's nickname, or with an
            // empty string when there is no creator, and a null url is passed.
            controllerShare.addWeiboData(title, template.replace("$1", creator == null ? "" : creator.getNickname()), null, imgPath);
            controllerShare.addQZoneData(title, content, url, imgPath, 0); //分享到qq空间
            controllerShare.addQQSessionData(title, content, url, imgPath, 1); //分享给QQ好友
            controllerShare.addWeixinSessionData(title, content, url, imgPath, 1);
            controllerShare.addWeixinCircleData(title, content, url, imgPath, 1);
            showSharePanel();
        }
    }

    /**
     * The confirmation dialog is built lazily, once, and reused; it can be cancelled.
     */
    private void initConfirmDialog(Context context) {
        dialogConfirm = new ConfirmDialog(context);
        dialogConfirm.getTitle().setVisibility(View.VISIBLE);
        dialogConfirm.getTitle().setText(R.string.prompt);
        dialogConfirm.setCancelable(true);
    }

    /**
     * 显示删除发现相关的对话框
     */
    private void showDeleteShineDialog() {
        // The content text and both listeners are set again on every show, so the reused dialog
        // always targets the delete action.
        if (dialogConfirm == null) {
            initConfirmDialog(host);
        }
        dialogConfirm.getContent().setText(R.string.delete_post_confirm);
        dialogConfirm.getOk().setOnClickListener(onDeleteShineDialogListener);
        dialogConfirm.getCancel().setOnClickListener(onDeleteShineDialogListener);
        dialogConfirm.show();
    }

    /**
     * 隐藏删除发现相关的对话框
     */
    private void hideDeleteShineDialog() {
        if (dialogConfirm != null && dialogConfirm.isShowing()) {
            dialogConfirm.dismiss();
        }
    }

    private final View.OnClickListener onDeleteShineDialogListener = new View.OnClickListener() {

        public void onClick(final View v) {
            // The current activity from App.ACTIVITIES, not host, is used for the toast and the
            // login screen. Nothing happens if either one is missing.
            Activity activity = App.ACTIVITIES.getCurrent();
            if (host == null || activity == null) {
                return;
            }
            // Only OK acts. With no logged-in user it asks the user to log in instead of deleting.
            // The list item is removed later, when a ShineDeleteEvent of type 8 reaches handle.
            if (v.getId() == R.id.ok) {
                if (App.SELF == null) {
                    BaseActivity.showToast(activity, R.string.please_login, Toast.LENGTH_SHORT);
                    LoginActivity.start(activity);
                } else {
                    Shine.delete(targetShine.id);
                }
            }
            // OK and Cancel both fall through here, so the dialog closes and the target is cleared
            // after either button.
            hideDeleteShineDialog();
            targetShine = null;
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // 批注
    ///////////////////////////////////////////////////////////////////////////

    private void initSendComment(View root) {
        // The hide listener ties every hide of this layer to hideSendCommentBar, so the bar is
        // also removed from the window.
        if (host != null) {
            barSendComment = new SendBarView(host);
            controllerSendBar = new ShineSendBarController(barSendComment);
            layerSendComment = new BottomLayerView(host);
            layerSendComment.setOnHideListener(onSendCommentBarHideListener);
            layerSendComment.setBackgroundResource(R.color.transparent_black_50p);
            layerSendComment.setPlayAnimation(true);
            layerSendComment.setVisibility(View.GONE);
            layerSendComment.setTargetView(barSendComment);
            ((ViewGroup) root).addView(layerSendComment, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            barSendComment.setLayerView(layerSendComment);
        }
    }

    /**
     * The layer is shown before the soft keyboard is requested for the bar.
     */
    private void showSendCommentBar() {
        host.showLayer(layerSendComment);
        barSendComment.showSoftInput();
    }

    /**
     * The isShown check lets a repeat call, such as one from the hide listener, skip hideLayer.
     * The bar is still removed from the window.
     */
    private void hideSendCommentBar() {
        if (layerSendComment != null && layerSendComment.isShown()) {
            host.hideLayer(layerSendComment);
        }
        if (barSendComment != null) {
            barSendComment.hideViewFromWindow();
        }
    }

    /**
     * Clears the bar after a comment is posted successfully, so the next comment starts empty.
     */
    private void resetSendCommentBar() {
        barSendComment.reset();
    }

    private final BaseLayerView.OnHideListener onSendCommentBarHideListener = new BaseLayerView.DefaultOnHideListener() {

        public void onHide() {
            hideSendCommentBar();
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // 接收器
    ///////////////////////////////////////////////////////////////////////////

    private final BroadcastReceiver regardReceiver = new BroadcastReceiver() {

        // Only the app notification action matters here. Within it, only "member" regard changes
        // with a positive id are applied; id 0, the default, is ignored.
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals("elmevan.system.BaseApplication.Notifcation")) {
                return;
            }
            String actionType = intent.getStringExtra("action_type");
            if (actionType.equals("com.ixrivel.travel.User.Regard")) {
                String type = intent.getStringExtra("type");
                if ("member".equals(type)) {
                    int id = intent.getIntExtra("id", 0);
                    if (id > 0) {
                        boolean state = intent.getBooleanExtra("state", false);
                        // Wraps the broadcast as a type 9 UserRegardEvent, so it takes the same
                        // update path as regard events in handle. A missing state counts as false.
                        UserRegardEvent event = new UserRegardEvent(9, id, state);
                        notifyDataSetChanged(1, 2, event);
                        notifyDataSetChanged(0, 2, event);
                    }
                }
            }
        }
    };

    @SuppressWarnings("unchecked")
    private void notifyDataSetChanged(int tabIndex, int eventType, Object... args) {
        HSZAbstractListViewAdapter<Shine> adapter = host.listAdapters[tabIndex];
        if (eventType == 1) {       // 评论事件
            int shineId = (Integer) args[0];
            int number = (Integer) args[1];
            ShineComment comment = (ShineComment) args[2];
            synchronized (adapter) {
                boolean isChanged = false;
                ArrayList<Shine> dataSource = adapter.getAll();
                for (int i = 0, count = dataSource.size(); i < count; i++) {
                    Shine itemData = dataSource.get(i);
                    if (itemData.getId() == shineId) { // 找到点评的分享
                        // Example: with commentsTotal 0 and number 1, the total becomes 1, which
                        // is below 2, so the comment is appended. From 1 the total becomes 2 and
                        // nothing is appended.
                        itemData.commentsTotal += number;
                        if (itemData.commentsTotal < 2) {  // 若评论总数小于2，则显示评论
                            itemData.comments.add(comment);
                        }
                        isChanged = true;
                        // Only the first Shine with a matching id is updated.
                        break;
                    }
                }
                if (isChanged) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (eventType == 2) {    // 关注事件
            if (args != null && args.length > 0 && args[0] instanceof UserRegardEvent) {
                UserRegardEvent event = (UserRegardEvent) args[0];
                boolean isRegarded = event.isRegarded;
                int creatorId = event.creatorId;
                synchronized (adapter) {
                    boolean isChanged = false;
                    ArrayList<Shine> dataSource = adapter.getAll();
                    for (int i = 0, count = dataSource.size(); i < count; i++) {
                        Shine itemData = dataSource.get(i);
                        // No break in this loop: every item by that creator is updated. Example:
                        // three Shines by user 7 all get the new isRegarded flag.
                        if (itemData.creator != null && itemData.creator.id == creatorId) {
                            itemData.isRegarded = isRegarded;
                            isChanged = true;
                        }
                    }
                    if (isChanged) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (eventType == 3) {    // 点赞事件
            if (args != null && args.length > 0 && args[0] instanceof ShineFavourEvent) {
                ShineFavourEvent event = (ShineFavourEvent) args[0];
                boolean isFavoured = event.isFavoured;
                int shineId = event.shineId;
                synchronized (adapter) {
                    boolean isChanged = false;
                    ArrayList<Shine> dataSource = adapter.getAll();
                    for (int i = 0, count = dataSource.size(); i < count; i++) {
                        Shine itemData = dataSource.get(i);
                        if (itemData.getId() == shineId) { // 找到被点赞的分享
                            // The flag is set, and the total moves by one in the matching
                            // direction.
                            itemData.isFavoured = isFavoured;
                            if (isFavoured) {  // 点赞
                                itemData.favoursTotal++;
                                if (event.favour != null) {
                                    synchronized (itemData.favours) {
                                        // The new favour is placed at the head of the avatar list.
                                        // The total is still incremented when event.favour is
                                        // null.
                                        itemData.favours.add(0, event.favour);
                                    }
                                }
                            } else {    // 取消赞
                                itemData.favoursTotal--;
                                // 删除赞头像
                                if (App.SELF != null) {
                                    synchronized (itemData.favours) {
                                        int index = -1;
                                        int size = itemData.favours.size();
                                        int id = App.SELF.getId();
                                        for (int j = 0; j < size; j++) {
                                            ShineFavour favour = itemData.favours.get(j);
                                            if (favour.getId() == id) {
                                                index = j;
                                                break;
                                            }
                                        }
                                        if (index != -1) {
                                            itemData.favours.remove(index);
                                        }
                                    }
                                }
                            }
                            isChanged = true;
                            break;
                        }
                    }
                    if (isChanged) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (eventType == 4) {    // 收藏事件
            if (args != null && args.length > 0 && args[0] instanceof FavoriteEvent) {
                FavoriteEvent event = (FavoriteEvent) args[0];
                String dataType = event.dataType;
                // Only the "shpic" data type applies to this list. The flag is set on the first
                // item with that id, and showSharePanel reads it the next time the panel opens for
                // that item.
                if ("shpic".equals(dataType)) {
                    int id = event.id;
                    synchronized (adapter) {
                        ArrayList<Shine> dataSource = adapter.getAll();
                        for (int i = 0, count = dataSource.size(); i < count; i++) {
                            Shine itemData = dataSource.get(i);
                            if (itemData.id == id) {
                                itemData.isFavorited = event.isFavorited;
                                break;
                            }
                        }
                    }
                }
            }
        } else if (eventType == 5) {    // 删除事件
            if (args != null && args.length > 0 && args[0] instanceof ShineDeleteEvent) {
                ShineDeleteEvent event = (ShineDeleteEvent) args[0];
                int id = event.id;
                synchronized (adapter) {
                    int index = -1;
                    ArrayList<Shine> dataSource = adapter.getAll();
                    for (int i = 0, count = dataSource.size(); i < count; i++) {
                        Shine itemData = dataSource.get(i);
                        if (itemData.getId() == id) {
                            index = i;
                            break;
                        }
                    }
                    // The item is removed by index from the list getAll returns, and the adapter
                    // is refreshed only when a match was found.
                    if (index >= 0) {
                        dataSource.remove(index);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Returns false without acting when host is gone or finishing. Events of type -1 go to
     * App.handleErrorEvent and count as handled. Type 9 update events refresh both tabs but return
     * false.
     */
    public boolean handle(HSZEventManager.HSZEvent event) {
        if (host == null || host.isFinishing()) {
            return false;
        }
        boolean isHandled = false;
        if (event instanceof UserRegardEvent) { // 用户关注
            if (event.type == 9) {
                UserRegardEvent eventRegard = (UserRegardEvent) event;
                notifyDataSetChanged(1, 2, eventRegard);
                notifyDataSetChanged(0, 2, eventRegard);
            } else if (event.type == -1) {
                App.handleErrorEvent(event);
                isHandled = true;
            }
        } else if (event instanceof ShineRegardEvent) {   // 发现关注
            if (event.type == 9) {
                ShineRegardEvent eventRegard = (ShineRegardEvent) event;
                notifyDataSetChanged(1, 2, eventRegard);
                notifyDataSetChanged(0, 2, eventRegard);
            } else if (event.type == -1) {
                App.handleErrorEvent(event);
                isHandled = true;
            }
        } else if (event instanceof ShineEvent) {   // 发现
            ShineEvent eventShine = (ShineEvent) event;
            if (eventShine.eventAction == 1) {   // 点赞
                if (eventShine.type == 9) {
                    ShineFavourEvent eventFavour = (ShineFavourEvent) eventShine;
                    notifyDataSetChanged(1, 3, eventFavour);
                    notifyDataSetChanged(0, 3, eventFavour);
                } else if (eventShine.type == -1) {
                    App.handleErrorEvent(event);
                    isHandled = true;
                }
            } else if (eventShine.eventAction == 3) { // 分享
               // Share works as a toggle: if the panel is already showing, it is hidden and the
               // target cleared. Otherwise the panel opens only for a non-null Shine, and only
               // when the storage permission check passes.
               if (layerShare.isShown()) {
                    host.hideLayer(layerShare);
                    targetShine = null;
                    isHandled = true;
                } else {
                    Shine data = (Shine) eventShine.data;
                    if (data != null && PermissionUtils.checkStoragePermission(host)) {
                        targetShine = data;
                        showSharePanel(data);
                        isHandled = true;
                    }
                }
            } else if (eventShine.eventAction == 2) {   // 评论
                // Type 2 starts a comment. Without a logged-in user, the login screen opens
                // instead. Otherwise the target is set, the bar controller is pointed at it, and
                // the bar is shown.
                if (event.type == 2) {        // 开始评论
                    Shine data = (Shine) eventShine.data;
                    if (App.SELF == null) {
                        host.showToast(R.string.please_login, Toast.LENGTH_SHORT);
                        Intent intent = new Intent(host, LoginActivity.class);
                        host.startActivity(intent);
                        isHandled = true;
                    } else if (data != null) {
                        targetShine = data;
                        controllerSendBar.setTarget(targetShine);
                        showSendCommentBar();
                        isHandled = true;
                    }
                } else if (event.type == -1) { // 评论失败
                    App.handleErrorEvent(event);
                    isHandled = true;
                } else if (event.type == 7 && event instanceof ShineCommentEvent) {
                    ShineCommentEvent eventComment = (ShineCommentEvent) event;
                    int shineId = eventComment.shineId;
                    int number = 1;
                    ShineComment comment = (ShineComment) eventComment.data;
                    notifyDataSetChanged(1, 1, shineId, number, comment);
                    notifyDataSetChanged(0, 1, shineId, number, comment);
                    if (!eventComment.isSkipToast) {
                        host.showToast(host.getString(R.string.create_comment_success), Toast.LENGTH_SHORT);
                        eventComment.isSkipToast = true;
                    }
                    hideSendCommentBar();
                    resetSendCommentBar();
                }
            } else if (eventShine.eventAction == 6) {
                if (event.type == -1) {
                    App.handleErrorEvent(event);
                    isHandled = true;
                } else if (event.type == 8 && event instanceof ShineDeleteEvent) {
                    notifyDataSetChanged(1, 5, event);
                    notifyDataSetChanged(0, 5, event);
                }
            }
        } else if (event instanceof FavoriteEvent) {    // 收藏
            if (event.type == 9) {
                FavoriteEvent eventFavorite = (FavoriteEvent) event;
                notifyDataSetChanged(1, 4, eventFavorite);
                notifyDataSetChanged(0, 4, eventFavorite);
            } else if (event.type == 10){
                host.dismissLoading();
                FavoriteEvent eventFavorite = (FavoriteEvent) event;
                host.showToast(eventFavorite.isFavorited ? R.string.add_favorite_success : R.string.remove_favorite_success, Toast.LENGTH_SHORT);
                isHandled = true;
            } else if (event.type == -1) {
                App.handleErrorEvent(event);
                isHandled = true;
            }
        }
        return isHandled;
    }
}
