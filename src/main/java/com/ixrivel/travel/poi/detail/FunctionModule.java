/*
 * Drives the non-layout behaviour of the POI detail screen for its host activity: it loads the
 * detail either from a saved offline JSON file or over HTTP, toggles and queries the favourite
 * state, loads the user-post preview list, and runs share, phone-dialog and external-map actions.
 * Network callbacks never touch views directly; they post messages to a Handler, and handleMessage
 * applies the result to the host's data and views. The host must call onCreate before init,
 * because the title-bar setup reads coverSize computed there, and init before onDestroy, which
 * unregisters the share controller that init creates. Incoming app events (PoiEvent, ShineEvent,
 * LoginLogoutEvent) arrive through handle and trigger the dialog, the map picker or a refetch.
 */
package com.ixrivel.travel.poi.detail;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.account.LoginLogoutEvent;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.shine.Shine;
import com.ixrivel.travel.shine.event.ShineEvent;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.StatisticsUtil;
import com.ixrivel.travel.widget.SharePanelView;
import com.ixrivel.widget.controller.AlphaTitleBarMoreController;

import elmevan.event.HSZEventManager.HSZEvent;
import elmevan.event.HSZEventManager.HSZEventHandler;
import elmevan.http.RequestParams;
import elmevan.location.HSZLocation;
import elmevan.platform.ShareData;
import elmevan.system.ELog;
import elmevan.system.Module;
import elmevan.util.FileTools;
import elmevan.util.Tools;
import elmevan.util.ViewTools;
import elmevan.util.map.PickExternalMapModule;
import elmevan.widget.dialog.ConfirmDialog;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the Handler callback for its own messages, the click listener for title-bar, favourite
 * and dialog buttons, and the app event handler, so each of those entry points is one method here.
 */
public class FunctionModule extends Module<PoiDetailActivity> implements Handler.Callback, OnClickListener, HSZEventHandler {

    /**
     * Message codes for the private handler; the favourite and post-list responses each use their
     * own code so handleMessage can tell them apart.
     */
    public final int HANDLER_TOKEN_INVALID = -1;
    protected final int HANDLER_TOAST = 0;
    protected final int HANDLER_UPDATE = 1;

    private final int HANDLER_UPDATE_FAVORITE_STATE = 2;
    private final int HANDLER_UPDATE_SHINE_COMMENT = 3;

    /**
     * Created with the module, so it is bound to the looper of the thread that constructs the
     * module; HTTP callbacks post here to get back onto that thread before changing views.
     */
    private final Handler handler = new Handler(this);

    protected final PickExternalMapModule modulePickExternalMap = new PickExternalMapModule();

    private SharePanelView viewSharePanel;
    private ShareController controllerShare;
    /**
     * Width and height in pixels of the cover image, sent with the detail and post-list requests
     * and used as the scroll boundary for the title bar.
     */
    protected int[] coverSize;
    private int[] itemCoverSize;
    private AlphaTitleBarMoreController controllerTitleBar;

    private ConfirmDialog tipDialog;

    /**
     * Values for the action argument of favorite: query the current state, add, or remove.
     */
    protected final int FAVORITE_ACTION_STATE = 0;
    private final int FAVORITE_ACTION_ADD = 1;
    private final int FAVORITE_ACTION_REMOVE = 2;

    @Override
    public void onCreate(PoiDetailActivity host) {
        super.onCreate(host);

        Resources res = host.getResources();
        int imgCoverWidth = res.getDisplayMetrics().widthPixels;
        // Height is two thirds of the screen width with integer division after the multiply, e.g.
        // 1080 gives 720 and 1081 gives 2162 / 3 = 720.
        int imgCoverHeight = imgCoverWidth * 2 / 3;
        coverSize = new int[]{imgCoverWidth, imgCoverHeight};

        // The item image is square, using the large avatar dimension for both sides.
        int imgItemCoverSize = res.getDimensionPixelSize(R.dimen.avatar_large);
        itemCoverSize = new int[]{imgItemCoverSize, imgItemCoverSize};
    }

    /**
     * Must run after onCreate, since initScrollAlpha reads coverSize, and before onDestroy, which
     * needs the share controller built by initSharePanel.
     */
    public void init() {
        initScrollAlpha();
        initSharePanel();
        initMapListPanelView();
    }

    @Override
    public void onDestroy() {
        // Fails if init was never called, because controllerShare is only assigned in
        // initSharePanel.
        controllerShare.unregisterReceiver();
        modulePickExternalMap.onDestroy();
        super.onDestroy();
    }

    /**
     * Offline mode is set only when an offline parent path exists, the file for this POI exists,
     * and isSupport agrees; otherwise it is cleared.
     */
    protected void initOfflineModule() {
        if (TextUtils.isEmpty(host.offlineParentPath)) {
            host.isOfflineMode = false;
        } else {
            // The file is named after the POI id inside the pois folder, e.g. id 42 gives
            // <offlineParentPath>/pois/42.json.
            File offlineFile = new File(getBaseOfflinePath(), host.id + ".json");
            if (offlineFile.exists())
                host.isOfflineMode = isSupport(offlineFile);
            else
                host.isOfflineMode = false;
        }

    }

    protected String getBaseOfflinePath() {
        return host.offlineParentPath + "/pois";
    }

    protected String getOfflineImagePath() {
        // Images are read from the offline folder only while offline mode is on; null makes
        // PoiDetail use its own image locations.
        return host.isOfflineMode ? host.offlineParentPath : null;
    }

    protected void cancelOfflineMode() {
        host.isOfflineMode = false;
    }

    /**
     * Saved data is used only while the device has no network, so a connected device always
     * fetches fresh data even when a file exists.
     */
    protected boolean isSupport(File offlineFile) {
        return offlineFile != null && offlineFile.exists() && !App.PHONE.isNetworkAvailable();
    }

    /**
     * Reads the saved JSON, passes it through the same JsonHttpResponse.handle step used for
     * server replies, and hands the parsed PoiDetail straight to the host on the calling thread.
     */
    protected void initOffLine(String offLineTagPath) {
        try {
            String data = FileTools.readString(offLineTagPath);

            JSONObject temp = NBSJSONObjectInstrumentation.init(data);
            temp = JsonHttpResponse.handle(host.getApplicationContext(), temp);

            ELog.i(temp.toString());

            int id = host.id;
            String offlineImagePath = getOfflineImagePath();
            PoiDetail poi = new PoiDetail(temp, id, offlineImagePath);
            host.update(poi);
        }  catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(host.getApplicationContext(), e);
            // On any read or parse error, offline mode is dropped first so the network fetch below
            // builds its PoiDetail without the offline image path.
            cancelOfflineMode();
            obtainData(host.id);
        }
    }


    /**
     * In offline mode the favourite and share buttons are hidden and the cover is made
     * unclickable.
     */
    protected void updateOffLineState() {
        ViewTools.setViewVisibility(host.btnFavorite, View.GONE);
        ViewTools.setViewVisibility(host.barTitle.getRightImageView(), View.GONE);
        host.viewHeader.getCoverView().setEnabled(false);
    }

    protected void initScrollAlpha() {
        Resources res = host.getResources();
        // The title bar changes look once the scroll passes the cover height.
        int boundary = coverSize[1];
        int[] backResId = new int[]{R.drawable.icon_back_white, R.drawable.icon_back_grey};

        ImageView[] moreView = new ImageView[]{host.barTitle.getRightImageView(), host.btnFavorite};
        boolean isFavorite = host.data != null && host.data.isFavorite;
        int favoriteColorRsd = isFavorite ? R.drawable.icon_favorite2_selected : R.drawable.icon_favorite_white;
        // Share icons come first and favourite icons second, matching the order of moreView; the
        // favourite pair depends on the current state and updateFavorite rebuilds it the same way.
        int[] moreResId = new int[]{R.drawable.icon_share2, R.drawable.icon_share1, favoriteColorRsd, isFavorite ? R.drawable.icon_favorite2_selected_grey : R.drawable.icon_favorite2};
        int[] titleColor = new int[]{0, res.getColor(R.color.text_black)};
        controllerTitleBar = new AlphaTitleBarMoreController(res, host.barTitle, boundary, host.barTitle.getTitleView(), titleColor, host.findViewById(R.id.divider), host.barTitle.getLeftImageView(), backResId, moreView, moreResId);
        host.viewScroll.setOnScrollListener(controllerTitleBar);
    }

    /**
     * The share panel and controller are wired to the host's share layer, which shows the panel
     * when share calls showLayer.
     */
    protected void initSharePanel() {
        controllerShare = new ShareController(host);
        viewSharePanel = new SharePanelView(host);
        viewSharePanel.setController(controllerShare);
        viewSharePanel.setLayerView(host.viewShareLayer);
        host.viewShareLayer.setTargetView(viewSharePanel);
    }

    /**
     * Does nothing until the detail has loaded with share data.
     */
    protected void share() {
        if (host.data != null && host.data.share != null) {
            ShareData share = host.data.share;
            String coverUrl = share.imageUrl;
            // If the cover is already in the image loader's disk cache, the local file path
            // replaces the URL so share targets get the cached image.
            File imgFile = ImageLoader.getInstance().getDiskCache().get(coverUrl);
            String title = share.title;
            String content = share.content;
            String url = share.url;
            if (imgFile.exists())
                coverUrl = imgFile.getAbsolutePath();

            // Tags the share with its source screen and POI id before the per-target data is
            // added.
            controllerShare.setFrom("poi_detail", String.valueOf(host.id), "poiinfo");

            controllerShare.addWeiboData(title, content, url, coverUrl);
            controllerShare.addQQSessionData(title, content, url, coverUrl, 0);
            controllerShare.addQZoneData(title, content, url, coverUrl, 0);
            controllerShare.addWeixinSessionData(title, content, url, coverUrl, 0);
            controllerShare.addWeixinCircleData(title, content, url, coverUrl, 0);

            host.showLayer(host.viewShareLayer);
        }
    }

    /**
     * The dialog is built on the first call only; the number is attached then, so later calls show
     * the same dialog with the number it was first given.
     */
    private void showTipDialog(String phoneNum) {
        if (tipDialog == null) {
            tipDialog = new ConfirmDialog(host);
            tipDialog.getTitle().setVisibility(View.VISIBLE);
            tipDialog.getTitle().setText(R.string.ixrivel_notice);
            tipDialog.setCancelable(true);
            tipDialog.getOk().setText(R.string.call);
            tipDialog.getOk().setOnClickListener(this);
            tipDialog.getCancel().setOnClickListener(this);
            // With an empty number the OK button has no tag, and call then does nothing.
            if (!TextUtils.isEmpty(phoneNum)){
                tipDialog.getOk().setTag(phoneNum);
                tipDialog.getContent().setText(phoneNum);
                tipDialog.getContent().setTag(phoneNum);
            }
        }
        tipDialog.show();

    }

    protected void closeTipDialog() {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }

    /**
     * Reads the number back from the OK button's tag; it needs the dialog to have been built by
     * showTipDialog first.
     */
    protected void call() {
        String number = (String) tipDialog.getOk().getTag();
        if (!TextUtils.isEmpty(number)) {
            try {
                host.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
            } catch (SecurityException e) {
                host.showToast(R.string.err_not_dial, Toast.LENGTH_SHORT);

                // Without dial permission, put the number on the clipboard instead
                ClipboardManager cm = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText(null, number));
            }

        }
    }

    /**
     * The external map picker is attached to the window's decor view so it can overlay the whole
     * screen.
     */
    private void initMapListPanelView() {
        modulePickExternalMap.onCreate((ViewGroup) host.getWindow().getDecorView());
        modulePickExternalMap.items.clear();
        modulePickExternalMap.items.addAll(App.EXTERNAL_MAPS);
        // The picker builds one row per map, so it is built once they are in.
        modulePickExternalMap.onCreateView(null);
    }

    /**
     * Without a network only a toast is shown and no loading indicator appears; otherwise the
     * loading indicator stays until handleMessage dismisses it.
     */
    protected void obtainData(final int poiId) {
        if (!App.PHONE.isNetworkAvailable()) {
            host.showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            host.showLoading();

            // A missing user sends a null token, so the detail can load for guests.
            final String token = App.SELF == null ? null : App.SELF.getToken();
            RequestParams params = HTTP.getPoiDetail(token, poiId, coverSize, itemCoverSize);

            if (null != params) {
                final OkHttpClient http = App.http;
                final Request.Builder builder = params.toRequestBuilder();
                // Whenever builder is a non-null Request.Builder, the request is built and the
                // call created through the monitoring wrappers; the plain OkHttp calls are used
                // otherwise.
                final Request request = !(builder instanceof Request.Builder)?builder.build() :NBSOkHttp2Instrumentation.build(builder);
                final Call call = !(http instanceof OkHttpClient)?http.newCall(request) :NBSOkHttp2Instrumentation.newCall(http, request);
                call.enqueue(new JsonHttpResponse() {

                    @Override
                    protected void onComplete(Object dataObject) {
                        try {
                            ELog.i(dataObject.toString());
                            JSONObject json = (JSONObject) dataObject;
                            PoiDetail data = new PoiDetail(json, host.id, getOfflineImagePath());
                            // Runs on the HTTP callback thread, so the parsed detail is posted to
                            // the handler instead of updating the host here.
                            handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE, data));
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, host.getString(R.string.err_obtain_data)));
                        }
                    }

                    @Override
                    protected void onError(int errorCode, String msg, Exception e) {
                        ELog.e("Error:" + errorCode + " Msg:" + msg + " Exception:" + ((e == null) ? null : e.getMessage()));
                        // Error code -99998 is logged but shows no toast; a null msg reaches
                        // handleMessage, which skips the toast.
                        if (errorCode != -99998)
                            handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
                    }
                });
            }

        }
    }

    /**
     * Uses App.SELF's token without a null check, so callers must ensure a user is logged in, as
     * onClick and the login event do.
     */
    protected void favorite(int action, String type) {
        JsonHttpResponse response = new JsonHttpResponse() {

            @Override
            protected void onComplete(Object jsonData) {
                ELog.i("Data:" + jsonData.toString());

                String toast = null;
                try {
                    // For add and remove the reply body is not read; a successful reply alone sets
                    // the new state and picks a toast.
                    if (action == FAVORITE_ACTION_ADD) {
                        host.data.isFavorite = true;
                        toast = host.getString(R.string.add_favorite_success);
                    } else if (action == FAVORITE_ACTION_REMOVE) {
                        host.data.isFavorite = false;
                        toast = host.getString(R.string.remove_favorite_success);
                    } else {
                        JSONObject json = (JSONObject) jsonData;
                        // The query action reads the state from the reply, true only when
                        // isFavorite is the string "1"; a missing key throws and leaves the old
                        // state.
                        host.data.isFavorite = "1".equals(json.getString("isFavorite"));
                    }
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                }

                // Sent even after a parse failure, so the icons are always redrawn; for the query
                // action the toast is null and none is shown.
                handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_FAVORITE_STATE, toast));

            }

            @Override
            protected void onError(int errorCode, String msg, Exception e) {
                ELog.e("Error:" + errorCode + " Msg:" + msg + " Exception:" + ((e == null) ? null : e.getMessage()));
                // Error code 10 sends the token-invalid message to the login flow instead of a
                // toast.
                if (errorCode == 10)
                    handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
                else if (errorCode != -99998)
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
            }
        };

        RequestParams params;

        if (action == FAVORITE_ACTION_ADD) {
            params = HTTP.addFavorite(String.valueOf(host.id), type, App.SELF.getToken());
        } else if (action == FAVORITE_ACTION_REMOVE) {
            params = HTTP.removeFavorite(String.valueOf(host.id), type, App.SELF.getToken());
        } else {
            params = HTTP.isFavorite(String.valueOf(host.id), type, App.SELF.getToken());
        }

        if (params != null) {
            Request.Builder builder = params.toRequestBuilder();
            Request req = !(builder instanceof Request.Builder)?builder.build() :NBSOkHttp2Instrumentation.build(builder);
            OkHttpClient http = App.http;
            Call call = !(http instanceof OkHttpClient)?http.newCall(req) :NBSOkHttp2Instrumentation.newCall(http, req);
            call.enqueue(response);
        }
    }

    /**
     * Applies the favourite state to the floating button and to the title bar's icon set, treating
     * missing data as not favourited.
     */
    protected void updateFavorite() {
        boolean isFavorite = host.data != null && host.data.isFavorite;
        int favoriteColorRsd = isFavorite ? R.drawable.icon_favorite2_selected : R.drawable.icon_favorite_white;
        host.btnFavorite.setImageResource(favoriteColorRsd);
        int[] moreResId = new int[]{R.drawable.icon_share2, R.drawable.icon_share1, favoriteColorRsd, isFavorite ? R.drawable.icon_favorite2_selected_grey : R.drawable.icon_favorite2};
        controllerTitleBar.updateRightIconResId(moreResId);

    }

    /**
     * Fetches up to limit posts for this POI and turns them into one comment group for the host.
     */
    protected void obtainShine(final int id, final int limit) {
        if (!App.PHONE.isNetworkAvailable()) {
            host.showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            JsonHttpResponse response = new JsonHttpResponse() {

                @Override
                protected void onComplete(Object dataObject) {

                    ELog.i(dataObject.toString());

                    try {
                        JSONObject jsonData = (JSONObject) dataObject;
                        JSONArray jsonArray = jsonData.getJSONArray("list");
                        int totalCount = Tools.getInt(jsonData, "totalCount");
                        List<Shine> shineList = new LinkedList<Shine>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            shineList.add(new Shine(jsonArray.optJSONObject(i)));
                        }


                        // An empty list or a zero total posts null, which clears the host's
                        // comment group.
                        if (shineList.size() > 0 && totalCount > 0) {
                            String tmplateMoreTitle = host.getString(R.string.poi_detail_more_shine_tmplate);
                            PoiGroupData data = new PoiGroupData();
                            data.type = PoiParamType.COMMENT;
                            // More exists when the total is above the number asked for, e.g. limit
                            // 3 and totalCount 5 gives true.
                            data.hasMore = totalCount > limit;
                            data.data.addAll(shineList);
                            data.title = host.getString(R.string.user_shine);
                            // The template's $1 is replaced with the total, e.g. 5.
                            data.moreTitle = tmplateMoreTitle.replace("$1", String.valueOf(totalCount));
                            handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_SHINE_COMMENT, data));
                        } else {
                            handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_SHINE_COMMENT, null));
                        }
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                    }

                }

                @Override
                protected void onError(int errorCode, String msg, Exception e) {
                    ELog.e("Error:" + errorCode + " Msg:" + msg + " Exception:" + ((e == null) ? null : e.getMessage()));
                    if (errorCode == 10)
                        handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
                    else if (errorCode != -99998)
                        handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
                }
            };

            // Guests send a null token, as in obtainData.
            final String token = App.SELF == null ? null : App.SELF.getToken();

            RequestParams params = HTTP.obtainDestShine(token, "poiId", id, 1, false, limit, coverSize);

            if (params != null) {
                Request.Builder builder = params.toRequestBuilder();
                Request req = !(builder instanceof Request.Builder)?builder.build() :NBSOkHttp2Instrumentation.build(builder);
                OkHttpClient http = App.http;
                Call call = !(http instanceof OkHttpClient)?http.newCall(req) :NBSOkHttp2Instrumentation.newCall(http, req);
                call.enqueue(response);
            }
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning true here stops any further handling once the activity has gone.
        if (host == null || host.isFinishing())
            return true;

        // Every message hides the loading indicator, whether or not it came from obtainData.
        host.dismissLoading();
        if (msg.what == HANDLER_TOAST) {
            if (msg.obj == null) return true;

            host.showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if (msg.what == HANDLER_UPDATE) {
            PoiDetail data = (PoiDetail) msg.obj;
            if (data == null) {
                return true;
            }
            host.data = data;
            host.update(data);

        } else if (msg.what == HANDLER_UPDATE_SHINE_COMMENT) {
            PoiGroupData data = (PoiGroupData) msg.obj;
            // data may be null, which removes the comment group before the view refresh.
            host.data.comments = data;
            host.updateCommentView();
        } else if (msg.what == HANDLER_UPDATE_FAVORITE_STATE) {
            // Only add and remove replies carry a toast text.
            if (msg.obj instanceof String) {
                host.showToast((String) msg.obj, Toast.LENGTH_SHORT);
            }

            updateFavorite();
        } else if (msg.what == HANDLER_TOKEN_INVALID) {
            LoginActivity.handleTokenInvalid();
        }

        // Handled messages return false, so the Handler's own handleMessage also runs.
        return false;
    }

    /**
     * A view that matches none of the title-bar or favourite branches still falls through to the
     * dialog-button checks below.
     */
    @Override
    public void onClick(View v) {
        if (v == host.barTitle.getLeftImageView()) {
            host.finish();
        } else if (v == host.barTitle) {
            // Clicks on the title bar itself are ignored
        } else if (v == host.barTitle.getRightImageView()) {
            share();
            StatisticsUtil.statistics(StatisticsBuilder.PoiDetail.share, "id", String.valueOf(host.id));
        } else if (v == host.btnFavorite) {
            if (host.data == null)
                return;

            // Guests get a prompt and the login screen, and the share layer is hidden; the login
            // event later triggers a favourite state query.
            if (App.SELF == null) {
                host.showToast(R.string.please_login, Toast.LENGTH_SHORT);
                LoginActivity.start(host);
                host.hideLayer(host.viewShareLayer);
                return;
            }

            if (!App.PHONE.isNetworkAvailable()) {
                host.showToast(R.string.err_network, Toast.LENGTH_SHORT);
                return;
            }

            // Toggles against the state from the last reply or query.
            if (host.data.isFavorite)
                favorite(FAVORITE_ACTION_REMOVE, "yppoi");
            else
                favorite(FAVORITE_ACTION_ADD, "yppoi");

            StatisticsUtil.statistics(StatisticsBuilder.PoiDetail.collect, "id", String.valueOf(host.id));
        }

        // Only checked once the dialog exists; OK starts the host's startRecognize and Cancel
        // dismisses the dialog.
        if (tipDialog != null) {
            if (v == tipDialog.getOk()) {
                host.startRecognize();
            } else if (v == tipDialog.getCancel()) {
                closeTipDialog();
            }
        }

    }

    /**
     * Returns true only when the map picker is opened; every other path returns false.
     */
    @Override
    public boolean handle(HSZEvent event) {
        if (event instanceof PoiEvent) {
            PoiEvent poiEvent = (PoiEvent) event;
            int eventAction = poiEvent.eventAction;
            int type = poiEvent.type;
            Bundle extra = poiEvent.extras;
            // A POI event of type 2 with action 1 carries a phone number under data; an empty one
            // gives a toast instead of the dialog.
            if (type == 2 && eventAction == 1) {
                String phoneNum = extra.getString("data");

                if (TextUtils.isEmpty(phoneNum)){
                    host.showToast(R.string.err_none_phone_number, Toast.LENGTH_SHORT);
                    return false;
                }

                showTipDialog(phoneNum);
            } else if (type == 2 && eventAction == 2) {

                float lat = extra.getFloat("param1");
                float lng = extra.getFloat("param2");
                String name = extra.getString("title");

                // A destination at exactly 0, 0 is treated as having no location.
                if (lat == 0 && lng == 0) {
                    host.showToast(R.string.err_none_poi_location, Toast.LENGTH_SHORT);
                    return false;
                }

                HSZLocation loc = App.getLocation();
                // The current location must exist and not be 0, 0 to serve as the route origin.
                if (loc == null || (loc.getLatitude() == 0 && loc.getLongitude() == 0)) {
                    host.showToast(R.string.err_none_current_location, Toast.LENGTH_SHORT);
                    return false;
                }

                // While the picker is already shown its target is left unchanged and the event
                // returns false.
                if (!modulePickExternalMap.isShown()) {
                    modulePickExternalMap.destLatitude = lat;
                    modulePickExternalMap.destLongitude = lng;
                    modulePickExternalMap.destName = name;

                    modulePickExternalMap.oriLatitude = loc.getLatitude();
                    modulePickExternalMap.oriLongitude = loc.getLongitude();
                    modulePickExternalMap.oriName = loc.getAddress();
                    modulePickExternalMap.show();
                    return true;
                }

            }
        } else if (event instanceof ShineEvent) {
            ShineEvent eventShine = (ShineEvent) event;
            // Action 7 reloads the post preview for this POI, limited to 3 items.
            if (eventShine.eventAction == 7) {
                obtainShine(host.id, 3);
            }

        } else if (event instanceof LoginLogoutEvent) {
            LoginLogoutEvent eventLoginLogout = (LoginLogoutEvent) event;
            // After a login the favourite state is queried again, since it depends on the user.
            if (eventLoginLogout.isLogin) {
                favorite(FAVORITE_ACTION_STATE, "yppoi");
            }
        }
        return false;
    }

}
