/*
 * Handles taps on the camera button, share panel and delete dialog, and events from
 * HSZEventManager, for a ShineIndexFragment host. The host may already be gone, so each entry
 * point reads getHost() and returns early on null. The only state is targetShine. It is set when
 * the share panel or comment bar opens for a shine, read by the later delete and favorite steps,
 * and cleared when the delete dialog closes or the share layer is hidden. Most events end in
 * paired host.notifyDataSetChanged calls, first with 0 and then with 1 as the first argument.
 */
package com.ixrivel.travel.shine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.ixrivel.travel.permission.PermissionUtils;
import com.ixrivel.travel.shine.event.ShineCommentEvent;
import com.ixrivel.travel.shine.event.ShineDeleteEvent;
import com.ixrivel.travel.shine.event.ShineEvent;
import com.ixrivel.travel.shine.event.ShineFavourEvent;
import com.ixrivel.travel.shine.event.ShineRegardEvent;
import com.ixrivel.travel.shine.event.ShineSwitchTabEvent;
import com.ixrivel.travel.shine.event.ShineTabLoadingEvent;
import com.ixrivel.travel.shine.publish.album.AlbumActivity;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.user.UserRegardEvent;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.event.HSZEventManager;
import elmevan.platform.ShareData;
import elmevan.system.BaseActivity;
import elmevan.system.Controller;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.layer.BaseLayerView;

import java.io.File;

final class IndexController extends Controller<ShineIndexFragment> implements HSZEventManager.HSZEventHandler {
    /**
     * Built from the runtime class name so the key does not clash with keys other classes put in
     * the same Bundle.
     */
    private final String KEY_EXTRAS = getClass().getName() + ".Extras";

    /**
     * The shine the open share panel, delete dialog or comment bar acts on, or null when none is
     * open; it is kept across re-creation through the two Bundle methods below.
     */
    private Shine targetShine;

    public IndexController(ShineIndexFragment host) {
        super(host);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_EXTRAS, targetShine);
    }

    /**
     * Expects a Bundle filled by onSaveInstanceState; if the key is absent, getParcelable yields
     * null and targetShine is reset to null.
     */
    public void onRetainInstanceState(Bundle savedInstanceState) {
        targetShine = savedInstanceState.getParcelable(KEY_EXTRAS);
    }

    /**
     * Only the camera view is handled. With no App.SELF the user gets a toast and the login
     * screen; otherwise a statistic is logged before the album screen opens.
     */
    final View.OnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            ShineIndexFragment host = getHost();
            if (host != null && v.getId() == R.id.camera) {
                if (App.SELF == null) {
                    host.showToast(R.string.please_login, Toast.LENGTH_SHORT);
                    host.startActivity(new Intent(host.getActivity(), LoginActivity.class));
                } else {
                    StatisticsUtil.statistics(StatisticsBuilder.ShineMaster.takePhoto);
                    AlbumActivity.start(host.getActivity(), 1, null, false);
                }
            }
        }
    };

    /**
     * Brings back the main tab container once the share layer hides; the cast assumes the host
     * sits in a MainActivity.
     */
    final BaseLayerView.OnHideListener onShareHideListener = new BaseLayerView.DefaultOnHideListener() {
        @Override
        public void onHide() {
            ShineIndexFragment host = getHost();
            MainActivity main = host == null ? null : (MainActivity) host.getActivity();
            if (main != null) {
                main.setTabContainerVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Both branches hide the share panel first. Delete opens the confirm dialog only when a target
     * is set; favorite shows loading only for a non-empty URL, which handle dismisses on a
     * FavoriteEvent of type 10.
     */
    final View.OnClickListener onShareClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            ShineIndexFragment host = getHost();
            if (host == null) {
                return;
            }
            if (v == host.btnShareDelete) {
                host.hideSharePanel();
                if (targetShine != null) {
                    host.showDeleteShineDialog();
                }
            } else if (v == host.btnShareFavorite) {
                // Asks for the opposite of the current state: a shine with isFavorited true sends
                // false.
                String url = Shine.favorite(targetShine.id, !targetShine.isFavorited);
                host.hideSharePanel();
                if (!TextUtils.isEmpty(url)) {
                    host.showLoading(url);
                }
            }
        }
    };

    /**
     * Only the ok view deletes, or asks for login when there is no App.SELF; any other view just
     * closes. In both cases the dialog hides and targetShine is cleared so a later tap cannot
     * reuse the old target. Every return path pairs the trace enter call with an exit call.
     */
    final View.OnClickListener onDeleteShineDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            ShineIndexFragment host = getHost();
            // Toast and login use the current activity from App.ACTIVITIES, not the host, and the
            // click is dropped when either is missing.
            Activity activity = App.ACTIVITIES.getCurrent();
            if (host == null || activity == null) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            if (view.getId() == R.id.ok) {
                if (App.SELF == null) {
                    BaseActivity.showToast(activity, R.string.please_login, Toast.LENGTH_SHORT);
                    LoginActivity.start(activity);
                } else {
                    Shine.delete(targetShine.id);
                }
            }
            host.hideDeleteShineDialog();
            targetShine = null;
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Hides the comment bar and restores the tab container, but only when the host and its
     * MainActivity still exist.
     */
    final BaseLayerView.OnHideListener onSendCommentBarHideListener = new BaseLayerView.DefaultOnHideListener() {
        @Override
        public void onHide() {
            ShineIndexFragment host = getHost();
            MainActivity main = host == null ? null : (MainActivity) host.getActivity();
            if (main != null) {
                host.hideSendCommentBar();
                main.setTabContainerVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The owner of the shine sees only delete, and everyone else sees only favorite. For example,
     * App.SELF id 5 and creator id 5 show delete and hide favorite; with no App.SELF favorite
     * shows. If data.share is null the buttons are set but the panel never opens.
     */
    void showSharePanel(Shine data) {
        ShineIndexFragment host = getHost();
        if (data == null || host == null) {
            return;
        }
        BaseUser creator = data.creator;
        boolean isSelfShine = App.SELF != null && creator != null
                && App.SELF.getId() == creator.getId();
        ViewTools.setViewVisibility(host.btnShareDelete, isSelfShine ? View.VISIBLE : View.GONE);
        ViewTools.setViewVisibility(host.btnShareFavorite, !isSelfShine ? View.VISIBLE : View.GONE);
        host.updateShareFavoriteButton(data.isFavorited);
        ShareData share = data.share;
        if (share != null) {
            String content = share.content;
            String url = share.url;
            String title = share.title;
            String defaultContent = host.getResources().getString(R.string.share_template_first);
            // Uses the disk-cached share image when the file exists so channels get a local path;
            // otherwise it falls back to the cover URL.
            File cacheImage = ImageLoader.getInstance().getDiskCache().get(share.imageUrl);
            String filePath = null;
            if (cacheImage.exists()) {
                filePath = cacheImage.getAbsolutePath();
            } else {
                filePath = data.getCoverUrl();
            }

            host.controllerShare.setShineData(data);
            host.controllerShare.setFrom("shine_home_item", String.valueOf(data.getId()),
                    "shinelist");
            // This channel gets the share_template_first text with $1 replaced by the creator
            // nickname, or by an empty string with no creator, and gets a null URL.
            host.controllerShare.addWeiboData(title,
                    defaultContent.replace("$1", creator == null ? "" : creator.getNickname()), null, filePath);
            host.controllerShare.addQZoneData(title, content, url, filePath, 0);
            host.controllerShare.addQQSessionData(title, content, url, filePath, 1);
            host.controllerShare.addWeixinSessionData(title, content, url, filePath, 1);
            host.controllerShare.addWeixinCircleData(title, content, url, filePath, 1);
            host.showSharePanel();
        }
    }

    /**
     * Shares straight to one channel with the given picture path. Shine data is removed first.
     * Only "qq_zone", "wx_friend" and "weibo" are acted on; any other channel, or a shine without
     * share data, does nothing.
     */
    void share(Shine data, String channel, String picPath) {
        ShineIndexFragment host = getHost();
        if (data == null || host == null) {
            return;
        }
        ShareData share = data.share;
        if (share != null) {
            String content = share.content;
            String url = share.url;
            String title = share.title;

            host.controllerShare.removeShineData();
            if ("qq_zone".equals(channel)) {
                host.controllerShare.addQZoneData(title, content, url, picPath, 0);
                host.controllerShare.share("qq_zone", -1);
            } else if ("wx_friend".equals(channel)) {
                host.controllerShare.addWeixinCircleData(title, content, url, picPath, 0);
                host.controllerShare.share("wx_friend", -1);
            } else if ("weibo".equals(channel)) {
                host.controllerShare.addWeiboData(title, content, url, picPath);
                host.controllerShare.share("weibo", -1);
            }
        }
    }

    /**
     * Returns false when the host is missing or not added. Otherwise it returns true only where a
     * branch sets the flag: error events, share panel toggles, comment bar or login prompts,
     * favorite results and tab loading changes.
     */
    @Override
    public boolean handle(HSZEventManager.HSZEvent event) {
        ShineIndexFragment host = getHost();
        if (host == null || !host.isAdded()) {
            return false;
        }
        boolean isHandleErrorEvent = false;
        if (event instanceof UserRegardEvent) {
            // A user regard of type 9 updates both lists with code 2, while a shine regard below
            // updates only list 1; type -1 goes to App.handleErrorEvent.
            if (event.type == 9) {
                UserRegardEvent eventRegard = (UserRegardEvent) event;
                host.notifyDataSetChanged(0, 2, eventRegard);
                host.notifyDataSetChanged(1, 2, eventRegard);
            } else if (event.type == -1) {
                App.handleErrorEvent(event);
                isHandleErrorEvent = true;
            }
        } else if (event instanceof ShineRegardEvent) {
            if (event.type == 9) {
                ShineRegardEvent eventRegard = (ShineRegardEvent) event;
                host.notifyDataSetChanged(1, 2, eventRegard);
            } else if (event.type == -1) {
                App.handleErrorEvent(event);
                isHandleErrorEvent = true;
            }
        } else if (event instanceof LoginLogoutEvent) {
            LoginLogoutEvent eventLoginLogout = (LoginLogoutEvent) event;
            if (eventLoginLogout.isLogin) {
                host.onLogin();
            } else {
                host.onLogout();
            }
        } else if (event instanceof ShineEvent) {
            ShineEvent eventShine = (ShineEvent) event;
            // eventAction 1 with type 9 is cast to ShineFavourEvent, so such events must have that
            // class.
            if (eventShine.eventAction == 1) {
                if (eventShine.type == 9) {
                    ShineFavourEvent eventFavour = (ShineFavourEvent) eventShine;
                    host.notifyDataSetChanged(0, 3, eventFavour);
                    host.notifyDataSetChanged(1, 3, eventFavour);
                } else if (eventShine.type == -1) {
                    App.handleErrorEvent(event);
                    isHandleErrorEvent = true;
                }
            } else if (eventShine.eventAction == 3) {
                // eventAction 3 toggles the share panel. When it is shown it hides and the target
                // clears. Otherwise it opens for a non-null shine only if the storage permission
                // check passes, and it then becomes the target.
                if (host.layerShare.isShown()) {
                    host.hideLayer(host.layerShare);
                    isHandleErrorEvent = true;
                    targetShine = null;
                } else {
                    Shine data = (Shine) eventShine.data;
                    if (data != null && PermissionUtils.checkStoragePermission(host.getActivity())) {
                        targetShine = data;
                        showSharePanel(data);
                        isHandleErrorEvent = true;
                    }
                }
            } else if (eventShine.eventAction == 2) {
                // eventAction 2 with type 2 opens the comment bar for the shine, or sends a guest
                // to login; type 7 adds the new comment to both lists.
                if (event.type == 2) {
                    Shine data = (Shine) eventShine.data;
                    if (App.SELF == null) {
                        host.showToast(R.string.please_login, Toast.LENGTH_SHORT);
                        host.startActivity(new Intent(host.getActivity(), LoginActivity.class));
                        isHandleErrorEvent = true;
                    } else if (data != null) {
                        targetShine = data;
                        host.controllerSendBar.setTarget(targetShine);
                        host.showSendCommentBar();
                        isHandleErrorEvent = true;
                    }
                } else if (event.type == -1) {
                    App.handleErrorEvent(event);
                    isHandleErrorEvent = true;
                } else if (event.type == 7 && event instanceof ShineCommentEvent) {
                    ShineCommentEvent eventComment = (ShineCommentEvent) event;
                    host.notifyDataSetChanged(0, 1, eventComment.shineId, 1, (ShineComment) eventComment.data);
                    host.notifyDataSetChanged(1, 1, eventComment.shineId, 1, (ShineComment) eventComment.data);
                    if (!eventComment.isSkipToast){
                        host.showToast(host.getString(R.string.create_comment_success), Toast.LENGTH_SHORT);
                        // Flags the event object so any later handling of this same event shows no
                        // second success toast.
                        eventComment.isSkipToast = true;
                    }
                    host.hideSendCommentBar();
                    host.resetSendCommentBar();
                }
            } else if (eventShine.eventAction == 6) {
                if (event.type == -1) {
                    App.handleErrorEvent(event);
                    isHandleErrorEvent = true;
                } else if (event.type == 8
                        && event instanceof ShineDeleteEvent) {
                    host.notifyDataSetChanged(0, 5, event);
                    host.notifyDataSetChanged(1, 5, event);
                }
            } else if (eventShine.eventAction == 7) {
                if (event.type == -1) {
                    App.handleErrorEvent(event);
                    isHandleErrorEvent = true;
                } else if (eventShine.type == 10 || event.type == 9
                        || event.type == 4) {
                    host.notifyDataSetChanged(0, 6, eventShine);
                    host.notifyDataSetChanged(1, 6, eventShine);
                }
            } else if (eventShine.eventAction == 8) {
                // eventAction 8 is cast to ShineSwitchTabEvent, so such events must have that
                // class.
                ShineSwitchTabEvent eventSwitchTab = (ShineSwitchTabEvent) eventShine;
                host.switchTab(eventSwitchTab.targetTab);
            }
        } else if (event instanceof FavoriteEvent) {
            if (event.type == 9) {
                FavoriteEvent eventFavorite = (FavoriteEvent) event;
                host.notifyDataSetChanged(0, 4, eventFavorite);
                host.notifyDataSetChanged(1, 4, eventFavorite);
            } else if (event.type == 10) {
                host.dismissLoading();
                FavoriteEvent eventFavorite = (FavoriteEvent) event;
                host.showToast(eventFavorite.isFavorited ? R.string.add_favorite_success : R.string.remove_favorite_success, Toast.LENGTH_SHORT);
                isHandleErrorEvent = true;
            } else if (event.type == -1) {
                App.handleErrorEvent(event);
                isHandleErrorEvent = true;
            }
        } else if (event instanceof ShineTabLoadingEvent) {
            ShineTabLoadingEvent eventLoading = (ShineTabLoadingEvent) event;
            // Loading turns on only for type 5; any other type turns it off for that tab.
            host.setLoading(eventLoading.tab, (event.type == 5 ? true : false),
                    eventLoading.url);
            isHandleErrorEvent = true;
        }
        return isHandleErrorEvent;
    }
}
