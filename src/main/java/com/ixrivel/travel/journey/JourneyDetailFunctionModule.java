/*
 * Loads a journey's detail over HTTP and runs the overlay panels of the journey detail screen: the
 * share sheet with its favorite toggle, the guide list, the weather panel, the external map picker
 * and a phone call dialog. Network callbacks do not touch views. They post Messages to a Handler
 * bound to this module, and handleMessage applies the results to the host. host.journey is set by
 * the update message and then read by share, updateFavorite and the favorite click. onCreate must
 * run before obtainData, which sends the sizes it computes, and initLayer must run before any show
 * or update method, which use the panel views it builds.
 */
package com.ixrivel.travel.journey;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.destination.index.city.WeatherPanelView;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.journey.detail.model.JourneyDetail;
import com.ixrivel.travel.journey.detail.model.JourneyLine;
import com.ixrivel.travel.journey.detail.model.JourneyPoi;
import com.ixrivel.travel.journey.detail.widget.JourneyGuideListView;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.rn.OrderActivity;
import com.ixrivel.travel.widget.SharePanelView;

import elmevan.http.RequestParams;
import elmevan.location.HSZLocation;
import elmevan.platform.ShareData;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;
import elmevan.util.map.PickExternalMapModule;
import elmevan.widget.dialog.ConfirmDialog;

import java.io.File;

import org.json.JSONObject;

public class JourneyDetailFunctionModule extends elmevan.system.Module<JourneyDetailActivity> implements Handler.Callback {

    /**
     * Message codes dispatched in handleMessage; they only need to be distinct from each other and
     * from the other codes.
     */
    private final int HANDLER_TOKEN_INVALID = -1;
    private final int HANDLER_TOAST = 1;
    private final int HANDLER_UPDATE = 2;
    private final int HANDLER_UPDATE_FAVORITE_STATE = 3;
    private final int HANDLER_OPEN_PRODUCT = 6;

    /**
     * Passing this as the callback routes every message to handleMessage on the looper of the
     * thread that builds the module.
     */
    private final Handler handler = new Handler(this);
    /**
     * Width and height pairs in pixels, sent with the detail request for the cover, item and
     * author images.
     */
    protected int[] coverSize;
    protected int[] itemSize;
    protected int[] authorSize;
    /**
     * Suffix built from the screen width and handed to JourneyDetail when the response is parsed.
     */
    protected String childSpotPicJoint;
    private ShareController controllerShare;
    private SharePanelView viewSharePanel;
    protected TextView btnShareFavorite;
    private final PickExternalMapModule modulePickExternalMap = new PickExternalMapModule();
    private WeatherPanelView weatherPanelView;
    private JourneyGuideListView viewGuideList;
    private ConfirmDialog tipDialog;

    @Override
    public void onCreate(JourneyDetailActivity activity) {
        super.onCreate(activity);
        Resources res = activity.getResources();
        coverSize = new int[2];
        coverSize[0] = res.getDisplayMetrics().widthPixels;
        // Cover height follows a 642:750 ratio of screen width; with a 1080 px screen it is 1080 *
        // 642 / 750 = 924 after integer division. Multiplying first keeps the fraction from being
        // lost early.
        coverSize[1] = coverSize[0] * 642 / 750;

        // A 1080 px wide screen gives "1080w_1c_1e_1o".
        childSpotPicJoint = String.valueOf(res.getDisplayMetrics().widthPixels) + "w_1c_1e_1o";

        itemSize = new int[2];
        itemSize[0] = res.getDimensionPixelSize(R.dimen.journey_detail_poi_image_width);
        itemSize[1] = res.getDimensionPixelSize(R.dimen.journey_detail_poi_image_height);

        authorSize = new int[2];
        authorSize[0] = res.getDimensionPixelSize(R.dimen.avatar_default);
        authorSize[1] = res.getDimensionPixelSize(R.dimen.avatar_default);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        // Lifecycle calls are forwarded so the map picker can restore and save its own state and
        // release itself with the host.
        modulePickExternalMap.onCreateView(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        modulePickExternalMap.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        modulePickExternalMap.onDestroy();
        super.onDestroy();
    }

    /**
     * Creates the panel views that the show and update methods use, so it has to run before any of
     * them.
     */
    protected void initLayer() {
        initSharePanel();
        initGuideListPanel();
        initWeatherPanel();
        initMapListPanelView();
    }

    /**
     * Closes at most one layer per call, checking in priority order: map picker, weather, guide
     * list, then share. Returning true tells the caller that a layer was closed.
     */
    protected boolean hideLayer() {
        boolean result = false;

        if (modulePickExternalMap.isShown()) {
            modulePickExternalMap.hide();
            result = true;
        } else if (host.layerWeather.isShown()) {
            host.hideLayer(host.layerWeather);
            result = true;
        } else if (host.layerGuideList.isShown()) {
            host.hideLayer(host.layerGuideList);
            result = true;
        } else if (host.layerShare.isShown()) {
            host.hideLayer(host.layerShare);
            result = true;
        }

        return result;
    }

    private void initMapListPanelView() {
        // Attaching to the window's decor view lets the picker overlay the whole screen. Its item
        // list is replaced with App.EXTERNAL_MAPS each time this runs.
        modulePickExternalMap.onCreate((ViewGroup) host.getWindow().getDecorView());
        modulePickExternalMap.items.clear();
        modulePickExternalMap.items.addAll(App.EXTERNAL_MAPS);
    }

    public boolean showMapPanelView(JourneyPoi dPoi) {
        HSZLocation loc = App.getLocation();
        boolean result = false;
        // A location with both coordinates at zero counts as missing. The method returns false
        // either when there is no location or when the picker is already showing.
        if (loc != null && (loc.getLatitude() != 0 || loc.getLongitude() != 0)) {
            if (!modulePickExternalMap.isShown()) {
                modulePickExternalMap.oriLatitude = loc.getLatitude();
                modulePickExternalMap.oriLongitude = loc.getLongitude();
                modulePickExternalMap.oriName = loc.getAddress();

                modulePickExternalMap.destLatitude = dPoi.lat;
                modulePickExternalMap.destLongitude = dPoi.lng;
                // The destination label falls back to the English name when the Chinese name is
                // empty.
                modulePickExternalMap.destName = TextUtils.isEmpty(dPoi.chineseName) ? dPoi.englishName : dPoi.chineseName;

                modulePickExternalMap.show();
                result = true;
            }
        } else {
            host.showToast(R.string.err_none_current_location, 0);
        }

        return result;
    }

    protected void initWeatherPanel() {
        weatherPanelView = new WeatherPanelView(host);
        host.layerWeather.setTargetView(weatherPanelView);
    }

    protected void updateWeather(JourneyDetail data) {
        String chineseName = null;
        String englishName = null;
        // Only the first city's Chinese name is taken, and the English name is passed as null.
        if (data.cities != null && data.cities.length > 0) {
            JourneyDetail.City city = data.cities[0];
            if (city != null) {
                chineseName = city.chineseName;
            }
        }
        weatherPanelView.update(chineseName, englishName, data.timestamp, data.currentWeather, data.futureWeather);
    }

    protected void showWeatherView() {
        host.showLayer(host.layerWeather);
    }

    private void initGuideListPanel() {
        Resources res = host.getResources();
        // The guide list panel is two thirds of the screen width, so 720 px on a 1080 px screen.
        int width = res.getDisplayMetrics().widthPixels * 2 / 3;

        viewGuideList = new JourneyGuideListView(host);
        viewGuideList.setLayerView(host.layerGuideList);
        host.layerGuideList.setTargetView(viewGuideList, width);
    }

    protected void showGuideListView() {
        host.showLayer(host.layerGuideList);
    }

    protected void updateGuideList(JourneyLine[] lines, boolean hasSpot) {
        viewGuideList.update(lines, hasSpot);
    }

    protected void showTipDialog(String phoneNumber) {
        // The dialog and its phone number are set up only on the first call. Later calls reuse it
        // as built.
        if (tipDialog == null) {
            tipDialog = new ConfirmDialog(host);
            tipDialog.getTitle().setVisibility(View.VISIBLE);
            tipDialog.getTitle().setText(R.string.ixrivel_notice);
            tipDialog.setCancelable(true);
            tipDialog.getOk().setText(R.string.call);
            tipDialog.getOk().setOnClickListener(onTipClickListener);
            tipDialog.getCancel().setOnClickListener(onTipClickListener);

            if (!TextUtils.isEmpty(phoneNumber)) {
                tipDialog.getOk().setTag(phoneNumber);
                tipDialog.getContent().setText(phoneNumber);
                tipDialog.getContent().setTag(phoneNumber);
            }
        }

        tipDialog.show();
    }

    protected void closeTipDialog() {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }

    private void call() {
        // The number comes from the OK button's tag, which showTipDialog sets only when the number
        // was non-empty.
        String number = (String) tipDialog.getOk().getTag();
        if (!TextUtils.isEmpty(number)) {
            try {
                host.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
            } catch (SecurityException ex) {
                host.showToast(R.string.err_not_dial, 0);
                ClipboardManager clipboardManager = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, number));
            }
        }
    }

    private void initSharePanel() {
        // The favorite button is an extra view in the share panel, so its icon and label are
        // switched by updateFavorite.
        btnShareFavorite = SharePanelView.createExtView(host, R.drawable.icon_share_favorite, R.string.favorite);
        btnShareFavorite.setOnClickListener(onClickListener);

        controllerShare = new ShareController(host);
        viewSharePanel = new SharePanelView(host);
        viewSharePanel.setController(controllerShare);
        viewSharePanel.setLayerView(host.layerShare);

        host.layerShare.setTargetView(viewSharePanel);

        viewSharePanel.addExtView(btnShareFavorite, 1, true);
    }

    /**
     * Does nothing unless the loaded journey carries share data.
     */
    protected void share() {
        if (host.journey != null && host.journey.share != null) {
            ShareData shareData = host.journey.share;
            String coverUrl = shareData.imageUrl;
            // If the image loader's disk cache holds the cover, its local file path is shared
            // instead of the remote URL.
            File imgFile = ImageLoader.getInstance().getDiskCache().get(coverUrl);
            String title = shareData.title;
            String content = shareData.content;
            String url = shareData.url;
            if (imgFile.exists()) {
                coverUrl = imgFile.getAbsolutePath();
            }

            // The same title, content, link and cover are registered with every share target the
            // controller offers, before the layer opens.
            controllerShare.setFrom("journey_detail", host.journey.id, "lineinfo");
            controllerShare.addWeiboData(title, content, url, coverUrl);
            controllerShare.addQQSessionData(title, content, url, coverUrl, 0);
            controllerShare.addQZoneData(title, content, url, coverUrl, 0);
            controllerShare.addWeixinSessionData(title, content, url, coverUrl, 0);
            controllerShare.addWeixinCircleData(title, content, url, coverUrl, 0);

            host.showLayer(host.layerShare);
        }
    }

    protected void updateFavorite() {
        if (host.journey.isFavorite) {
            btnShareFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_share_favorited, 0, 0);
            btnShareFavorite.setText(R.string.favorited);
        } else {
            btnShareFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_share_favorite, 0, 0);
            btnShareFavorite.setText(R.string.favorite);
        }
    }

    /**
     * Shows a toast and sends nothing when there is no network. Otherwise it shows loading and
     * disables the view until a message arrives.
     */
    public void obtainData() {
        if (host != null) {
            if (!App.PHONE.isNetworkAvailable()) {
                host.showToast(R.string.err_network, 0);
            } else {
                host.showLoading();
                host.updateViewState(false);
                // The token is null when no user is logged in.
                RequestParams params = HTTP.getJourneyDetail(App.SELF == null ? null : App.SELF.getToken(), host.id, coverSize, itemSize, authorSize);
                if (params != null) {
                    Request request = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
                    NBSOkHttp2Instrumentation.newCall(App.http, request).enqueue(new JsonHttpResponse() {
                        @Override
                        protected void onComplete(Object jsonData) {
                            ELog.i(jsonData.toString());

                            try {

                                JSONObject json = (JSONObject) jsonData;
                                // When the response flags the journey as a product and
                                // host.showSpotView is true, the product page opens in place of
                                // the detail. Otherwise the detail model is parsed here in the
                                // callback and handed over.
                                JSONObject tmpJson = json.optJSONObject("isSuperjourney");
                                boolean isJourneyProduct = false;
                                String productId = null;

                                if (tmpJson != null) {
                                    isJourneyProduct = Tools.getBoolean(tmpJson, "boolSuperjourney");
                                    productId = tmpJson.optString("superjourneyId");
                                }

                                if (isJourneyProduct && host.showSpotView) {
                                    handler.sendMessage(handler.obtainMessage(HANDLER_OPEN_PRODUCT, productId));
                                } else {

                                    JourneyDetail data = new JourneyDetail((JSONObject) jsonData, host.getOfflineDirPath(), host.isOfflineMode(), host.showSpotView, childSpotPicJoint);
                                    handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE, data));
                                }

                            } catch (Exception ex) {
                                ELog.e(ex);
                                ex.printStackTrace();
                                if (!host.isFinishing()) {
                                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, host.getString(R.string.err_obtain_data)));
                                }
                                host.finish();
                            }
                        }

                        @Override
                        protected void onError(int status, String msg, Exception e) {
                            ELog.e("Error:" + status + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                            // Status 10 goes to token-invalid handling and status -99998 gets no
                            // toast. After any error the activity is closed.
                            if (status == 10) {
                                handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
                            } else {
                                if (status != -99998) {
                                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
                                }
                            }

                            if (host != null) {
                                host.finish();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Action codes for favorite. Any other value asks the server for the current favorite state.
     */
    private final int FAVORITE_ACTION_ADD = 1;
    private final int FAVORITE_ACTION_REMOVE = 2;

    private void favorite(final int action, String from) {
        JsonHttpResponse response = new JsonHttpResponse() {
            @Override
            protected void onComplete(Object jsonData) {
                ELog.i("Data:" + jsonData.toString());

                // The toast stays null for a state query, so handleMessage only refreshes the
                // button.
                String toast = null;
                try {
                    if (action == FAVORITE_ACTION_ADD) {
                        host.journey.isFavorite = true;
                        toast = host.getString(R.string.add_favorite_success);
                    } else if (action == FAVORITE_ACTION_REMOVE) {
                        host.journey.isFavorite = false;
                        toast = host.getString(R.string.remove_favorite_success);
                    } else {
                        JSONObject json = (JSONObject) jsonData;
                        // Only the string "1" marks the journey as favorite. If the key is
                        // missing, getString throws, the exception is caught, and the old state is
                        // kept.
                        host.journey.isFavorite = "1".equals(json.getString("isFavorite"));
                    }
                } catch (Exception ex) {
                    ELog.e(ex);
                    ex.printStackTrace();
                }

                handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_FAVORITE_STATE, toast));
            }

            @Override
            protected void onError(int status, String msg, Exception e) {
                ELog.e("Error:" + status + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                if (status == 10) {
                    handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
                } else {
                    if (status != -99998) {
                        handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
                    }
                }
            }
        };

        RequestParams params;

        if (action == FAVORITE_ACTION_ADD) {
            // App.SELF must be non-null here; the click listener checks for a logged-in user
            // before calling.
            params = HTTP.addFavorite(String.valueOf(host.id), from, App.SELF.getToken());
        } else if (action == FAVORITE_ACTION_REMOVE) {
            params = HTTP.removeFavorite(String.valueOf(host.id), from, App.SELF.getToken());
        } else {
            params = HTTP.isFavorite(String.valueOf(host.id), from, App.SELF.getToken());
        }

        if (params != null) {
            Request request = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
            NBSOkHttp2Instrumentation.newCall(App.http, request).enqueue(response);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;

        // With no host the message is consumed without any action.
        if (host == null) {
            result = true;
        } else {
            // Every message dismisses the loading indicator first, which ends the state set by
            // obtainData or the favorite click.
            host.dismissLoading();
            if (msg.what == HANDLER_TOAST) {
                host.showToast((String) msg.obj, 0);
            } else if (msg.what == HANDLER_UPDATE_FAVORITE_STATE) {
                if (msg.obj instanceof String) {
                    host.showToast((String) msg.obj, 0);
                }

                updateFavorite();
            } else if (msg.what == HANDLER_UPDATE) {
                host.journey = (JourneyDetail) msg.obj;

                if (host.journey != null) {

                    // When spot view is off, ordering and prices are hidden by clearing these
                    // fields.
                    if (!host.showSpotView) {
                        host.journey.isAllowOrder = false;
                        host.journey.isShowPrice = false;
                        host.journey.totalPrice = 0;
                    }

                    // Only the journey's author gets downloads. If an offline directory already
                    // exists, its info is refreshed; otherwise downloading is enabled and the
                    // current task's state is shown.
                    if (host.isJourneyAuthor()) {
                        if (host.moduleDownload.hasOfflineDir()) {
                            host.moduleDownload.obtianOfflineInfo(false);
                        } else {
                            host.moduleDownload.setDownloadable(true);
                            host.moduleDownload.updateDownload(host.moduleDownload.downloadTask, host.isBeyondBoundary);
                        }
                    } else {
                        host.moduleDownload.setDownloadable(false);
                    }
                    host.updateViewState(true);
                    host.update();
                }
            } else if (msg.what == HANDLER_OPEN_PRODUCT) {
                host.productId = (String) msg.obj;

                // An empty product id returns false before anything changes, so the message is
                // reported as unhandled.
                if (TextUtils.isEmpty(host.productId)) {
                    return false;
                }

                // Replaces the screen's content with the React root view, then restarts the
                // "OrderMain" application on it with the product's launch bundle.
                host.containerRoot.removeAllViews();
                host.containerRoot.addView(host.reactRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                Bundle launchOptions = OrderActivity.getProductDetailBundle(host.productId, -1);
                host.reactRootView.unmountReactApplication();
                host.reactRootView.startReactApplication(host.reactInstanceManager, "OrderMain", launchOptions);
                host.resetRootView(host.containerRoot);

            } else if (msg.what == HANDLER_TOKEN_INVALID) {
                LoginActivity.handleTokenInvalid();
            }
            result = true;
        }

        return result;
    }

    /**
     * Routes the dialog buttons. OK dials without closing the dialog, and cancel dismisses it.
     */
    private final View.OnClickListener onTipClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            if (tipDialog != null && v == tipDialog.getOk()) {
                call();
            } else if (tipDialog != null && v == tipDialog.getCancel()) {
                closeTipDialog();
            }
        }
    };

    private final View.OnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {

            // A user who is not logged in is sent to login and the share layer closes. Otherwise
            // the action is chosen from host.journey.isFavorite, which needs detail data to be
            // loaded already.
            if (v == btnShareFavorite) {
                if (App.SELF == null) {
                    host.showToast(R.string.please_login, 0);
                    LoginActivity.start(host);
                    host.hideLayer(host.layerShare);
                } else if (!App.PHONE.isNetworkAvailable()) {
                    host.showToast(R.string.err_network, 0);
                } else {
                    host.showLoading();
                    if (host.journey.isFavorite) {
                        favorite(FAVORITE_ACTION_REMOVE, "line");
                    } else {
                        favorite(FAVORITE_ACTION_ADD, "line");
                    }
                }
            }

        }
    };
}
