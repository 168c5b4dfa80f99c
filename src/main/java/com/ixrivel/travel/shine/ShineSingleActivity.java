/*
 * Shows one Shine post, fetched by an id taken from the intent, from a deep-link URI or from saved
 * state. obtainData queues an HTTP request, and its callback turns the result into MSG_* messages
 * for the activity's handler. handleMessage stores the parsed Shine in data and renders it in
 * viewShineDetail. After that, handle() receives application-wide events and changes data in
 * place, re-rendering it for regard, favour, favorite, comment and delete events about the shown
 * post. It also opens the share panel or comment bar when asked. The share, loading and comment
 * layers all share the back key, which closes them one at a time before leaving.
 */
package com.ixrivel.travel.shine;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.event.FavoriteEvent;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.shine.event.ShineCommentEvent;
import com.ixrivel.travel.shine.event.ShineDeleteEvent;
import com.ixrivel.travel.shine.event.ShineEvent;
import com.ixrivel.travel.shine.event.ShineFavourEvent;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.user.UserRegardEvent;
import com.ixrivel.travel.widget.SharePanelView;

import elmevan.event.HSZEventManager;
import elmevan.platform.ShareData;
import elmevan.push.PushMessageHandler;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.ConfirmDialog;
import elmevan.widget.layer.BaseLayerView;
import elmevan.widget.layer.BottomLayerView;
import elmevan.widget.sendbar.SendBarView;

import java.io.File;

import org.json.JSONObject;

public class ShineSingleActivity extends BaseActivity implements HSZEventManager.HSZEventHandler {

    /**
     * Codes the request callback sends to handleMessage. The callback only posts these and never
     * touches views itself.
     */
    private static final int MSG_TOKEN_INVALID = -1;
    private static final int MSG_ERROR = 0;
    private static final int MSG_COMPLETE = 1;

    /**
     * View type passed to the detail view and used again when the favorite click is recorded in
     * statistics.
     */
    private final String STATSTIC_VIEW_TYPE = "shine_detail";

    /**
     * Id of the post being shown. It is 0 when neither the extra nor the URI supplied one, and
     * obtainData is still called with 0 in that case.
     */
    private int id;

    /**
     * Last loaded post, null until the first MSG_COMPLETE or a restore. Every event branch checks
     * it for null before using it, and onSaveInstanceState saves it.
     */
    private Shine data;

    private TitleBar barTitle;
    private ImageView btnBack;

    private ShineIndexItemView viewShineDetail;

    private BottomLayerView layerSendComment;
    private SendBarView barSendComment;
    private ShineSendBarController controllerSendBar;

    private BottomLayerView layerShare;
    private ShareController controllerShare;
    private SharePanelView viewSharePanel;
    private TextView btnShareDelete;
    private TextView btnShareFavorite;

    private ConfirmDialog dialogConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shine_single);

        // These run after setContentView because they look up views. The loading hide listener
        // must be installed before handleIntent below can show loading.
        initLoading();
        initShare();
        initSendComment();

        barTitle = (TitleBar) findViewById(R.id.title_bar);

        btnBack = barTitle.getLeftImageView();
        btnBack.setOnClickListener(onClickListener);

        viewShineDetail = (ShineIndexItemView) findViewById(R.id.detail);
        viewShineDetail.setMode(0);
        viewShineDetail.setStatisticViewType(STATSTIC_VIEW_TYPE);
        viewShineDetail.useDefaultImageLoadingListener();

        // From here until onDestroy, handle() receives events. Events that arrive while the first
        // fetch is still running are ignored, because data is still null.
        BaseApplication.addEventHandler(this);

        // A fresh start reads the intent and fetches. A restore reuses the saved id and Shine,
        // and fetches again only when no Shine was saved.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        } else {
            id = savedInstanceState.getInt("id");
            data = savedInstanceState.getParcelable("data");
            if (data != null) {
                viewShineDetail.update(0, data, true);
                viewShineDetail.setVisibility(View.VISIBLE);
            } else {
                obtainData(id);
            }
        }

        // Clears any notification posted for this class with the post id as its tag. On a fresh
        // start, handleIntent has already set id.
        PushMessageHandler.cancelNotification(this, getClass().getName(), String.valueOf(id));
    }

    /**
     * The "id" extra wins. Only when it is missing or 0 does an ACTION_VIEW intent's "id" query
     * parameter supply it; a missing or non-numeric one leaves the id at 0.
     */
    private void handleIntent(Intent intent) {
        id = intent.getIntExtra("id", 0);
        if (id == 0) {
            String action = intent.getAction();
            Uri uri = intent.getData();
            if (Intent.ACTION_VIEW.equals(action) && uri != null) {
                try {
                    // Integer.parseInt also throws NumberFormatException when the parameter is
                    // absent, so either case is logged. For example, "?id=42" with no extra
                    // fetches 42, while "?id=abc" fetches 0.
                    id = Integer.parseInt(uri.getQueryParameter("id"));
                } catch (NumberFormatException e) {
                    ELog.e(e);
                }
            }
        }
        obtainData(id);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same "id" and "data" keys that onCreate reads on restore.
        outState.putInt("id", id);
        outState.putParcelable("data", data);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Pairs with addEventHandler in onCreate so that events stop reaching this activity once
        // it is destroyed.
        BaseApplication.removeEventHandler(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer per press, in this order: share panel, then loading (whose hide
        // listener cancels the pending request), then comment bar. The activity finishes only when
        // none of them is shown.
        if (layerShare != null && layerShare.isShown()) {
            layerShare.hide();
            return;
        } else if (isShownLoading()) {
            dismissLoading();
            return;
        } else if (layerSendComment != null && layerSendComment.isShown()) {
            layerSendComment.hide();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void initLoading() {
        super.initLoading();
        // Hiding the loading layer by any route, back included, cancels the request whose url is
        // stored on the loading panel.
        layerLoading.setOnHideListener(onLoadingHideListener);
    }

    /**
     * 负责显示和隐藏全屏Loading窗口
     */
    void setLoading(int tab, boolean isShown, String url) {
        // Showing loading while it is already shown keeps the earlier url, so the panel keeps
        // pointing at the first request. Hiding it when it is not shown does nothing.
        if (isShown) {
            if (!isShownLoading()) {
                viewLoadingPanel.url = url;
                showLoading();
            }
        } else {
            if (isShownLoading()) {
                dismissLoading();
            }
        }
    }

    private void initSendComment() {
        layerSendComment = (BottomLayerView) findViewById(R.id.layer_send);
        layerSendComment.setOnHideListener(onHideSendCommentBarListener);

        // The bar is built in code and placed inside the bottom layer. The controller is given its
        // target post through setTarget just before the bar is shown.
        barSendComment = new SendBarView(this);
        barSendComment.setLayerView(layerSendComment);

        controllerSendBar = new ShineSendBarController(barSendComment);

        layerSendComment.setTargetView(barSendComment);
    }

    private void showSendCommentBar() {
        showLayer(layerSendComment);
        // The soft keyboard is requested after the layer is shown so that typing can start
        // immediately.
        barSendComment.showSoftInput();
    }

    private void hideSendCommentBar() {
        if (layerSendComment != null && layerSendComment.isShown()) {
            hideLayer(layerSendComment);
        }
        if (barSendComment != null) {
            // Runs even when the layer was already hidden, so the bar is taken off the window in
            // both cases.
            barSendComment.hideViewFromWindow();
        }
    }

    private void resetSendCommentBar() {
        barSendComment.reset();
    }

    private void initShare() {
        layerShare = (BottomLayerView) findViewById(R.id.layer_share);

        // share() overwrites this button's icon and text through updateShareFavoriteButton before
        // the panel opens.
        btnShareFavorite = SharePanelView.createExtView(this, R.drawable.icon_share_favorite, R.string.delete);
        btnShareFavorite.setOnClickListener(onClickListener);

        btnShareDelete = SharePanelView.createExtView(this, R.drawable.icon_share_delete, R.string.delete);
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
     * share() calls this with data.isFavorited so that the button matches the post's current
     * state.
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

    private void share(Shine data) {
        Bundle sharePageData = new Bundle();
        sharePageData.putParcelable("data", data);

        BaseUser creator = data.creator;

        // A post counts as the user's own only when someone is logged in, the post has a creator
        // and the two ids match. The owner sees Delete, anyone else sees Favorite, and never both.
        boolean isMine = App.SELF != null && creator != null && App.SELF.getId() == creator.getId();
        ViewTools.setViewVisibility(btnShareDelete, isMine ? View.VISIBLE : View.GONE);
        ViewTools.setViewVisibility(btnShareFavorite, isMine ? View.GONE : View.VISIBLE);

        updateShareFavoriteButton(data.isFavorited);

        ShareData shareData = data.share;
        // If the server sent no share data, the panel does not open, even though the button
        // visibility above has already changed.
        if (shareData != null) {
            String content = shareData.content;
            String url = shareData.url;
            String title = shareData.title;

            // prefer the locally cached image, fall back to the cover url
            File imgFile = ImageLoader.getInstance().getDiskCache().get(shareData.imageUrl);
            String filePath = imgFile.exists() ? imgFile.getAbsolutePath() : data.getCoverUrl();

            // All five platforms get the same title, content, url and image.
            controllerShare.setFrom("shine_home_item", String.valueOf(data.getId()), "shinelist");
            controllerShare.addWeiboData(title, content, url, filePath);
            controllerShare.addQZoneData(title, content, url, filePath, 0);
            controllerShare.addQQSessionData(title, content, url, filePath, 0);
            controllerShare.addWeixinSessionData(title, content, url, filePath, 0);
            controllerShare.addWeixinCircleData(title, content, url, filePath, 0);

            showSharePanel();
        }
    }

    /**
     * Created on the first delete prompt and reused for later ones.
     */
    private void initConfirmDialog(Context context) {
        dialogConfirm = new ConfirmDialog(context);
        dialogConfirm.getTitle().setVisibility(View.VISIBLE);
        dialogConfirm.getTitle().setText(R.string.prompt);
        dialogConfirm.setCancelable(true);
    }

    /**
     * Both buttons use onDeletePostListener, which acts only when the clicked view's id is
     * R.id.ok.
     */
    void showDeleteShineDialog() {
        if (dialogConfirm == null) {
            initConfirmDialog(this);
        }
        dialogConfirm.getContent().setText(R.string.delete_post_confirm);
        dialogConfirm.getOk().setOnClickListener(onDeletePostListener);
        dialogConfirm.getCancel().setOnClickListener(onDeletePostListener);
        dialogConfirm.show();
    }

    void hideDeleteShineDialog() {
        if (dialogConfirm != null || dialogConfirm.isShowing()) {
            dialogConfirm.dismiss();
        }
    }

    /**
     * With no network this only shows a toast and returns, so the page stays empty.
     */
    public void obtainData(int id) {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }

        Resources r = getResources();
        int widthScreen = r.getDisplayMetrics().widthPixels;
        int margin = r.getDimensionPixelSize(R.dimen.padding_large);
        // The requested image size is the screen width minus the large padding, with height 0. For
        // example, a 1080px screen with 48px padding asks for {1032, 0}.
        int[] size = new int[] {
                widthScreen - margin, 0
        };

        // A logged-out user sends a null token. If HTTP returns no request, nothing is shown and
        // nothing is queued.
        String token = App.SELF == null ? null : App.SELF.getToken();
        req = HTTP.obtainShineDetail(token, id, size);
        if (req == null) {
            return;
        }

        // The loading panel keeps req.url so that hiding the layer cancels exactly this call.
        showLoading(req.url);

        OkHttpClient http = App.http;
        Request request = req.request;
        Call call = http instanceof OkHttpClient ? NBSOkHttp2Instrumentation.newCall(http, request) : http.newCall(request);
        call.enqueue(new JsonHttpResponse() {

            @Override
            protected void onComplete(Object dataObject) {
                ELog.i(dataObject.toString());

                try {
                    // Any parse failure, including a cast error or a Shine constructor error,
                    // falls to the catch below.
                    JSONObject jsonData = (JSONObject) dataObject;
                    Shine data = new Shine(jsonData);
                    // The Shine is built inside the callback and handed to handleMessage through
                    // the handler. Clearing req drops the finished request.
                    handler.sendMessage(handler.obtainMessage(MSG_COMPLETE, data));
                    req = null;
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(MSG_ERROR,
                            getResources().getString(R.string.err_obtain_data)));
                    req = null;

                    // A failed parse queues an error toast and then closes the page.
                    finish();
                }
            }

            @Override
            protected void onError(int responeCode, String msg, Exception e) {
                ELog.e(new StringBuilder().append("Error:").append(responeCode).append(" Msg:").append(msg).append(" Exception:").append(e == null ? null : e.getMessage()).toString());
                // Code 10 goes to the token-invalid path. Code -99998 finishes without a toast.
                // Any other code shows the server message. In every case the activity finishes
                // from inside the callback.
                if (responeCode == 10) {
                    handler.sendEmptyMessage(MSG_TOKEN_INVALID);
                } else if (responeCode != -99998) {
                    handler.sendMessage(handler.obtainMessage(MSG_ERROR, msg));
                }
                req = null;

                finish();

            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each branch dismisses loading first. The method always returns true.
        if (msg.what == MSG_ERROR) {
            dismissLoading();
            BaseActivity.showToast(this, msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if (msg.what == MSG_COMPLETE) {
            dismissLoading();
            // Replaces data with the freshly parsed post. The restore path in onCreate is the only
            // other place where data is set as a whole.
            data = (Shine) msg.obj;
            viewShineDetail.update(0, data, true);
            viewShineDetail.setVisibility(View.VISIBLE);
        } else if (msg.what == MSG_TOKEN_INVALID) {
            dismissLoading();
            // Hands the expired token to LoginActivity and closes this page.
            LoginActivity.handleTokenInvalid();
            finish();
        }
        return true;
    }

    @Override
    public boolean handle(HSZEventManager.HSZEvent event) {
        // Set for error events, share toggling, comment-bar requests and favorite results. Updates
        // that only change the shown post leave it false.
        boolean isInterrept = false;
        UserRegardEvent eventRegard;
        ShineEvent eventShine;
        ShineCommentEvent eventComment;
        ShineFavourEvent eventFavour;
        FavoriteEvent eventFavorite;
        if (event instanceof UserRegardEvent) {
            // For type 9, isRegarded is copied only when the event's creatorId matches the shown
            // post's creator.
            if (event.type == 9) {
                eventRegard = (UserRegardEvent) event;
                if (data != null && data.creator != null && data.creator.getId() == eventRegard.creatorId) {
                    data.isRegarded = eventRegard.isRegarded;
                    viewShineDetail.update(0, data, true);
                }
            } else if (event.type == -1) {
                App.handleErrorEvent(event);
                isInterrept = true;
            }
        } else if (event instanceof ShineEvent) {
            eventShine = (ShineEvent) event;
            if (eventShine.eventAction == 1) {
                if (eventShine.type == 9) {
                    eventFavour = (ShineFavourEvent) eventShine;
                    if (data != null && data.id == eventFavour.shineId) {
                        // updateShineFavours merges the favour change into data, given the current
                        // user's id.
                        Shine.updateShineFavours(data, eventFavour, App.SELF.getId());
                        viewShineDetail.update(0, data, true);
                    }
                } else if (eventShine.type == -1) {
                    App.handleErrorEvent(event);
                    isInterrept = true;
                }
            } else if (eventShine.eventAction == 3) {
                // The share action toggles: a second request while the panel is open closes it
                // instead of opening it again.
                if (layerShare.isShown()) {
                    hideLayer(layerShare);
                    isInterrept = true;
                } else {
                    // This local variable shadows the field. The post comes from the event, not
                    // from the page's own data.
                    Shine data = (Shine) eventShine.data;
                    if (data != null) {
                        share(data);
                        isInterrept = true;
                    }
                }
            } else if (eventShine.eventAction == 2) {
                if (event.type == 2) {
                    Shine data = (Shine) eventShine.data;
                    // A logged-out user gets a toast and the login screen, and the comment bar is
                    // not opened.
                    if (App.SELF == null) {
                        showToast(R.string.please_login, Toast.LENGTH_SHORT);
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        isInterrept = true;
                    } else {
                        if (data != null) {
                            controllerSendBar.setTarget(data);
                            showSendCommentBar();
                            isInterrept = true;
                        }
                    }
                } else if (event.type == -1) {
                    App.handleErrorEvent(event);
                    isInterrept = true;
                } else if (event.type == 7) {
                    if (event instanceof ShineCommentEvent) {
                        eventComment = (ShineCommentEvent) event;
                        if (data != null && data.id == eventComment.shineId) {
                            // The count always goes up by one, but the comment is added to the
                            // list only while the old total is below 2. A total of 1 becomes 2 and
                            // the comment is appended; a total of 2 becomes 3 and the list stays
                            // the same.
                            int total = data.getCommentsTotal();
                            data.setCommentsTotal(total + 1);
                            if (total < 2) {
                                ShineComment cmt = (ShineComment) eventComment.data;
                                data.getComments().add(cmt);
                            }
                            viewShineDetail.update(0, data, true);
                            // Setting isSkipToast on the shared event object stops other handlers
                            // that receive the same instance from showing the toast again.
                            if (!eventComment.isSkipToast) {
                                showToast(getString(R.string.create_comment_success), Toast.LENGTH_SHORT);
                                eventComment.isSkipToast = true;
                            }
                            // The bar is hidden and cleared only for comments on the shown post.
                            hideSendCommentBar();
                            resetSendCommentBar();
                        }
                    }
                }
            } else if (eventShine.eventAction == 6) {
                if (event.type == -1) {
                    App.handleErrorEvent(event);
                    isInterrept = true;
                } else if (event.type == 8) {
                    if (event instanceof ShineDeleteEvent) {
                        ShineDeleteEvent eventDelete = (ShineDeleteEvent) event;
                        // Deleting the shown post closes this page.
                        if (data != null && data.id == eventDelete.id) {
                            // 退出本页面
                            finish();
                        }
                    }
                }
            }
        } else if (event instanceof FavoriteEvent) {
            if (event.type == 9) {
                eventFavorite = (FavoriteEvent) event;
                if (data != null && data.id == eventFavorite.id) {
                    data.isFavorited = eventFavorite.isFavorited;
                    viewShineDetail.update(0, data, true);
                }
            } else if (event.type == 10) {
                // Type 10 ends the loading that the favorite click started and shows the result as
                // a toast. Type 9 only updates the shown post's flag.
                dismissLoading();
                eventFavorite = (FavoriteEvent) event;
                showToast(eventFavorite.isFavorited ? R.string.add_favorite_success : R.string.remove_favorite_success, Toast.LENGTH_SHORT);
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
        public void handleEvent(View v) {
            if (v == btnBack) {
                finish();
            } else if (v == btnShareFavorite) {
                if (data != null) {
                    // Asks for the opposite favorite state. A non-empty returned url is shown on
                    // the loading panel, so back or hiding cancels it.
                    String url = Shine.favorite(data.id, !data.isFavorited);
                    hideSharePanel();
                    if (!TextUtils.isEmpty(url)) {
                        showLoading(url);
                    }
                }

                // The statistic is recorded on every favorite click, even when data is null.
                StatisticsBuilder statisticsBuilder = StatisticsBuilder.getIntstance()
                        .statistics(getApplicationContext(), STATSTIC_VIEW_TYPE, "favorite",
                                "id", id, -1);
                StatisticsBackstageExecutor.submitBackstageTask(statisticsBuilder);
            } else if (v == btnShareDelete) {
                if (data != null) {
                    hideSharePanel();
                    showDeleteShineDialog();
                }
            }
        }
    };

    private final BaseLayerView.OnHideListener onLoadingHideListener = new BaseLayerView.DefaultOnHideListener() {

        @Override
        public void onPreHide() {
            // Cancels the in-flight request by url before the layer hides. onHide then clears the
            // url so that the next showLoading starts fresh.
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
            // The bar is taken off the window whenever the layer starts hiding, including when
            // back hides it.
            if (barSendComment != null) {
                barSendComment.hideViewFromWindow();
            }
        }
    };

    private final View.OnClickListener onDeletePostListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            // Only the ok button acts. A logged-out user is sent to login instead of deleting, and
            // the dialog is hidden either way.
            if (v.getId() == R.id.ok) {
                if (App.SELF == null) {
                    showToast(R.string.please_login, Toast.LENGTH_SHORT);
                    LoginActivity.start(v.getContext());
                } else {
                    if (data != null) {
                        // Deletion is requested by id. The page closes only when handle() receives
                        // a ShineDeleteEvent with a matching id.
                        Shine.delete(data.id);
                    }
                }
                hideDeleteShineDialog();
            }
        }
    };

    /**
     * A null context is ignored. The id goes into the "id" extra, which handleIntent checks before
     * the URI.
     */
    public static void start(Context context, int id) {
        if (context != null) {
            Intent i = new Intent(context, ShineSingleActivity.class);
            i.putExtra("id", id);
            context.startActivity(i);
        }
    }
}
