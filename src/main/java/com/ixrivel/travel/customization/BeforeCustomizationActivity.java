/*
 * Shows a destination's cover image and a row of designer avatars, and offers two actions:
 * planning a custom trip and opening the destination's best routes. onCreate builds the views and
 * then either rebuilds state from the saved Bundle or reads the launch Intent and fetches data.
 * The network callbacks parse the JSON into fields and post message codes 0, 1 or
 * HANDLER_UPDATE_BEST_LINE to handler, and handleMessage acts on those codes on the UI side. The
 * share controller's receiver is registered at the end of onCreate and unregistered in onDestroy.
 */
package com.ixrivel.travel.customization;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.okhttp.OkHttpClient;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.customization.result.CustomizationResult;
import com.ixrivel.travel.customization.result.CustomizationResultsActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.user.UserProfileActivity;
import com.ixrivel.travel.widget.SharePanelView;

import elmevan.platform.ShareData;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.Tools;
import elmevan.widget.TitleBar;
import elmevan.widget.layer.BottomLayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定制游前界面
 * 
 */
public class BeforeCustomizationActivity extends BaseActivity implements View.OnClickListener {

    
    /**
     * Action names sent by statistics(): the first for the plan button, the second for the
     * best-route button.
     */
    private final String STATISTIC_PLAN = "i_will_plan_journey";
    private final String STATISTIC_BEST = "beautiful_journey";
    
    /**
     * Avatar entry for the designer row; it relies on BaseUser for both its JSON and its Parcel
     * construction.
     */
    static private class Designer extends BaseUser {

        private Designer(JSONObject json) throws JSONException {
            super(json);
        }
        
        private Designer(Parcel in) {
            super(in);
        }
        
        /**
         * Reads only the member id and avatar URL; optString gives an empty string when "avatar"
         * is absent.
         */
        @Override
        protected void parse(JSONObject json) throws JSONException {
            id = Tools.getInt(json, "memberId");
            avatarUrl = json.optString("avatar");
        }
        
        /**
         * Needed so the designers saved with putParcelableArrayList in onSaveInstanceState can be
         * rebuilt as Designer objects.
         */
        public static final Parcelable.Creator<Designer> CREATOR = new Parcelable.Creator<Designer>() {
            
            public Designer[] newArray(int size) {
                return new Designer[size];
            }
            
            public Designer createFromParcel(Parcel in) {
                return new Designer(in);
            }
        };
        
    }
    
    /**
     * Number of avatar slots the row width is split into, whatever the number of designers.
     */
    private final int MAX_NUMBER = 6;
    
    private final int HANDLER_UPDATE_BEST_LINE = 11;
    
    private int countryId;
    private int cityId;
    
    private String destinationName;
    
    private String coverUrl;
    
    private TitleBar barTitle;
    
    private ShareController controllerShare;
    private BottomLayerView viewLayer;
    private SharePanelView viewSharePanel;
    
    private int itemWidth;
    
    private ImageView imgCover;
    private FrameLayout containerDesigers;
    private TextView btnCustom;
    
    private DisplayImageOptions coverOptions;
    
    /**
     * Final and shared between json2data, which appends to it, and update(), which draws one
     * avatar per entry.
     */
    private final ArrayList<Designer> designers = new ArrayList<Designer>();
    
    private ShareData shareData;
    
    private int radiusRounded;
    
    private DisplayImageOptions avatarOptions;
    
    private TextView btnLine;
    
    private String bestLineId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.travel_before_customization);
        
        Resources res = getResources();
        coverOptions = App.IMAGE_LOADER_COVER_SQUARE_LARGE_OPTIONS;
        // Width of one avatar: the screen minus two outer paddings and five gaps, split six ways.
        // Example: 1080 px wide, padding_super 30, padding_large 20 gives (1080 - 60 - 100) / 6 =
        // 153 px with integer division.
        itemWidth = (res.getDisplayMetrics().widthPixels - res.getDimensionPixelSize(R.dimen.padding_super) * 2 - res.getDimensionPixelSize(R.dimen.padding_large) * (MAX_NUMBER - 1)) / MAX_NUMBER;
        
        // Half the item width makes the rounded corners a full circle.
        radiusRounded = itemWidth / 2;
        // The same rounded placeholder is shown while loading, on failure and for an empty URL.
        RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small), radiusRounded, 0);
        avatarOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).delayBeforeLoading(0).displayer(new RoundedBitmapDisplayer(radiusRounded)).showImageForEmptyUri(drawableRounded).showImageOnFail(drawableRounded).showImageOnLoading(drawableRounded).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();
        
        initLoading();
        barTitle = (TitleBar) findViewById(R.id.title_bar);
        
        barTitle.getLeftImageView().setOnClickListener(this);
        barTitle.getRightImageView().setOnClickListener(this);
        // The share button starts hidden; onClick still handles it and ignores the tap while
        // shareData is null.
        barTitle.getRightImageView().setVisibility(View.GONE);
        
        imgCover = (ImageView) findViewById(R.id.cover);
        
        int width = getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgCover.getLayoutParams();
        params.width = width;
        // Cover is 4:3 at full screen width, for example 1080 x 810.
        params.height = width * 3 / 4;
        imgCover.setLayoutParams(params);
        
        
        btnCustom = (TextView) findViewById(R.id.customization);
        btnCustom.setOnClickListener(this);
        
        btnLine = (TextView) findViewById(R.id.line);
        btnLine.setOnClickListener(this);
        
        containerDesigers = (FrameLayout) findViewById(R.id.container);
        
        viewLayer = (BottomLayerView) findViewById(R.id.layer);
        // Must run before the branches below, because controllerShare is created here and used by
        // registerReceiver at the end of onCreate.
        initSharePanel();
        
        // On recreation every field, the cover URL and the designer list included, comes from the
        // Bundle, so the screen is redrawn without a new network request.
        if (savedInstanceState != null) {
            countryId = savedInstanceState.getInt("country_id");
            cityId = savedInstanceState.getInt("city_id");
            destinationName = savedInstanceState.getString("title");
            bestLineId = savedInstanceState.getString("param1");
            coverUrl = savedInstanceState.getString("url");
            shareData = savedInstanceState.getParcelable("share");
            
            List<Parcelable> tmp = savedInstanceState.getParcelableArrayList("list");
            // Clearing first means a restore can never duplicate entries.
            designers.clear();
            for (int i = 0; i < tmp.size(); i++) {
                designers.add((Designer) tmp.get(i));
            }
            
            update();
        } else {
            Intent i = getIntent();
            countryId = i.getIntExtra("country_id", 0);
            cityId = i.getIntExtra("city_id", 0);
            destinationName = i.getStringExtra("title");
            // bestLineId is not needed for the first request; it is kept for obtainBestLine.
            bestLineId = i.getStringExtra("param1");
            
            obtainData();
        }
        // Paired with unregisterReceiver in onDestroy.
        controllerShare.registerReceiver();
    }
    
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys must match the ones read in the restore branch of onCreate.
        outState.putInt("country_id", countryId);
        outState.putInt("city_id", cityId);
        outState.putString("title", destinationName);
        outState.putString("param1", bestLineId);
        outState.putString("url", coverUrl);
        outState.putParcelable("share", shareData);
        outState.putParcelableArrayList("list", designers);
        super.onSaveInstanceState(outState);
    }
    
    
    @Override
    protected void onDestroy() {
        controllerShare.unregisterReceiver();
        
        super.onDestroy();
    }
    
    
    private void update() {
        // Runs on every update, so the cover is displayed again even when only the designers
        // changed.
        ImageLoader.getInstance().displayImage(coverUrl, imgCover, coverOptions);
        
        // With no designers the whole row is hidden rather than left empty.
        if (designers.isEmpty()) {
            containerDesigers.setVisibility(View.GONE);
        } else {
            containerDesigers.setVisibility(View.VISIBLE);
            // Removing the old avatars keeps repeated calls from stacking duplicate views.
            containerDesigers.removeAllViews();
            
            Resources res = getResources();
            int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
            int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
            
            int len = designers.size();
            ViewGroup.LayoutParams containerParams = containerDesigers.getLayoutParams();
            // Row width covers both outer paddings, the gaps and the items. Example with 3
            // designers, 153 px items, paddings 30 and 20: 60 + 40 + 459 = 559 px.
            containerParams.width = paddingSuper * 2 + (len - 1) * paddingLarge + itemWidth * len;
            containerParams.height = itemWidth;
            containerDesigers.setLayoutParams(containerParams);
            
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ImageView item = null;
            for (int i = 0; i < len; i++) {
                // Each child gets its own params object because the FrameLayout positions it only
                // through its own left margin.
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.width = itemWidth;
                params.height = itemWidth;
                // Avatars are placed side by side by offset. Example: item 2 sits at (153 + 20) *
                // 2 + 30 = 376 px.
                params.leftMargin = (itemWidth + paddingLarge) * i + paddingSuper;
                // Only the last item gets a right margin, giving the trailing padding.
                if (i == len - 1) {
                    params.rightMargin = paddingSuper;
                }
                
                item = new ImageView(this);
                ImageLoader.getInstance().displayImage(designers.get(i).getAvatarUrl(), item, avatarOptions);
                // The tag carries the Designer so onClick can open that member's profile.
                item.setTag(designers.get(i));
                item.setOnClickListener(this);
                
                containerDesigers.addView(item, params);
            }
        }
    }
    
    
    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        // The title-bar buttons are ImageViews too, so they must be tested before the generic
        // ImageView branch below.
        if (view == barTitle.getLeftImageView()) {
            finish();
        } else if (view == barTitle.getRightImageView()) {
            if (shareData == null) {
                return;
            }
            share(shareData);
        } else if (view == btnCustom) {
            
            // Without a logged-in user the login screen opens instead of the plan screen.
            if (App.SELF == null) {
                showToast(R.string.please_login, Toast.LENGTH_SHORT);
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                TravelPlanActivity.start(this, countryId, cityId, destinationName, 2);
            }
            
            // The statistic is sent whether or not the user was logged in.
            statistics(STATISTIC_PLAN);
            
        } else if (view == btnLine) {
            obtainBestLine();
            statistics(STATISTIC_BEST);
        } else if (view instanceof ImageView) {
            Designer desiger = (Designer) view.getTag();
            if (desiger == null) {
                return;
            }
            
            UserProfileActivity.start(this, desiger.getId());
        }
        
    }

    /** Reports a button's statistics against the city, or the country when cityId is 0 (no city). */
    private void statistics(String action) {
        String viewType = "destination";
        Integer id = countryId;
        if (cityId != 0) {
            viewType = "city";
            id = cityId;
        }
        //统计
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(this.getApplicationContext(), viewType, action, "id", id, -1);
        // The built event is handed to a background task instead of being sent on the UI thread.
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }
    
    
    @Override
    public boolean handleMessage(Message msg) {
        // Every message ends the loading indicator, whether it reports an error, a refresh or
        // route results.
        dismissLoading();
        
        // Code 0 carries an error text in obj, code 1 means fresh data for update(), and
        // HANDLER_UPDATE_BEST_LINE carries the parsed route list.
        if (msg.what == 0) {
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if (msg.what == 1) {
            update();
        } else if (msg.what == HANDLER_UPDATE_BEST_LINE) {
            ArrayList<CustomizationResult> source = (ArrayList<CustomizationResult>) msg.obj;
            CustomizationResultsActivity.start(this, getString(R.string.travel_before_custom_best_line), source);
        }
        
        // Returning true marks every message as handled.
        return true;
    }
    
    
    /**
     * Takes the cover from "guardInfo.pic" and adds one Designer per element of "designers". A
     * missing object or array throws, and onComplete turns that into an error toast.
     */
    private void json2data(JSONObject json) throws JSONException {
        JSONObject t = json.optJSONObject("guardInfo");
        coverUrl = t.optString("pic");
        
        JSONArray array = json.optJSONArray("designers");
        int length = array.length();
        Designer desiger = null;
        // Appends without clearing, so the list only grows during the activity's life.
        for (int i = 0; i < length; i++) {
            desiger = new Designer(array.optJSONObject(i));
            designers.add(desiger);
        }
    }
    
    
    private void obtainData() {
        // When offline, a toast is shown and nothing is requested, so the loading indicator is
        // never started.
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            showLoading();
            
            // The request is kept in req until a callback clears it on either outcome.
            req = HTTP.obtainGuideCustomization(countryId, cityId);
            (!(App.http instanceof OkHttpClient)?App.http.newCall(req.request):NBSOkHttp2Instrumentation.newCall(App.http,req.request)).enqueue(new JsonHttpResponse() {
                
                @Override
                protected void onComplete(Object data) {
                    // Runs off the UI thread; views are touched only after the message reaches
                    // handleMessage.
                    ELog.i(data.toString());
                    JSONObject json = (JSONObject) data;
                    
                    try {
                        json2data(json);
                        // Message 1 makes handleMessage call update().
                        handler.sendMessage(handler.obtainMessage(1));
                        req = null;
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                        req = null;
                    }
                }
                
                
                @Override
                protected void onError(int code, String msg, Exception e) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                    // Errors with code -99998 are only logged; every other code shows the server
                    // message.
                    if (code != -99998) {
                        handler.sendMessage(handler.obtainMessage(0, msg));
                    }
                    req = null;
                }
            });
        }
    }
    
    
    /**
     * Each route's matchRate is forced to 0 after parsing; a non-object entry makes getJSONObject
     * throw.
     */
    protected ArrayList<CustomizationResult> json2LineData(JSONArray json) throws JSONException{
        int length = json.length();
        ArrayList<CustomizationResult> tmp = new ArrayList<CustomizationResult>(length);
        CustomizationResult item = null;
        for (int i = 0; i < length; i++) {
            item = new CustomizationResult(json.getJSONObject(i));
            item.matchRate = 0f;
            tmp.add(item);
        }
        
        return tmp;
    }
    
    /**
     * 获取最佳线路
     */
    private void obtainBestLine() {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            showLoading();
            
            int id;
            // Only a positive city id counts here, while statistics() uses any non-zero one;
            // otherwise the country id is requested.
            if(cityId > 0){
                id = cityId;
            }else{
                id = countryId;
            }
            req = HTTP.getTravelBestLine(id,bestLineId);
            (!(App.http instanceof OkHttpClient)?App.http.newCall(req.request):NBSOkHttp2Instrumentation.newCall(App.http,req.request)).enqueue(new JsonHttpResponse() {
                
                @Override
                protected void onComplete(Object data) {
                    ELog.i(data.toString());
                    try {
                        JSONObject obj = (JSONObject)data;
                        // If "lines" is missing, optJSONArray returns null and json2LineData
                        // fails, which the catch below turns into an error toast.
                        JSONArray json = obj.optJSONArray("lines");
                        ArrayList<CustomizationResult> tmp = json2LineData(json);
                        // The list travels as the message object and is cast back in
                        // handleMessage.
                        handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_BEST_LINE, tmp));
                        req = null;
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                        req = null;
                    }
                }
    
                @Override
                protected void onError(int code, String msg, Exception e) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                    if (code != -99998) {
                        handler.sendMessage(handler.obtainMessage(0, msg));
                    }
                    req = null;
                }
            });
        }
    }

    /**
     * Connects the panel, the bottom layer and the controller in both directions; it must run
     * before anything touches controllerShare.
     */
    private void initSharePanel() {
        controllerShare = new ShareController(this);
        
        viewSharePanel = new SharePanelView(this);
        
        viewSharePanel.setController(controllerShare);
        viewSharePanel.setLayerView(viewLayer);
        viewLayer.setTargetView(viewSharePanel);
    }
    
    
    private void share(ShareData data) {
        // Uses the locally cached image file when it exists, otherwise the remote image URL.
        File imgFile = ImageLoader.getInstance().getDiskCache().get(data.imageUrl);
        String title = data.title;
        String content = data.content;
        String url = data.url;
        String img = (imgFile.exists()) ? imgFile.getAbsolutePath() : data.imageUrl;
        
        // Every share target receives the same title, content, link and image.
        controllerShare.addWeiboData(title, content, url, img);
        controllerShare.addQQSessionData(title, content, url, img, 0);
        controllerShare.addQZoneData(title, content, url, img, 0);
        controllerShare.addWeixinSessionData(title, content, url, img, 0);
        controllerShare.addWeixinCircleData(title, content, url, img, 0);
        
        // The panel is made visible only after all targets have their data.
        showLayer(viewLayer);
    }
    
    
    /**
     * 启动这个Activity
     * 
     * @param context
     * @param countryId 目的地Id
     * @param cityId 城市Id
     * @param bestLineId 最佳线路Id
     * @param destinationName 目的地名称: 国家|城市名称
     */
    public static void start(Context context, int countryId, int cityId, String bestLineId, String destinationName) {
        // Extra keys must match the ones read in onCreate.
        Intent i = new Intent(context, BeforeCustomizationActivity.class);
        i.putExtra("country_id", countryId);
        i.putExtra("city_id", cityId);
        i.putExtra("param1", bestLineId);
        i.putExtra("title", destinationName);
        context.startActivity(i);
    }
}
