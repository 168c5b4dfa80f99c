/*
 * Shows a country or city page. onCreate reads the ids from the intent or from saved state, then
 * either parses a local offline JSON package or requests the page JSON over the network.
 * processJsonData turns that JSON into a Country or City, and handleMessage passes it to update
 * for rendering. update fills the cover, title, clock, weather, recommendation tiles and a list of
 * menu and product rows, and the content animates in once the cover image has loaded, failed or
 * been cancelled. In parallel the page asks the server for offline package info and shows the
 * local download record, service broadcasts and taps in the download button. Share, customization
 * and recommendation taps open other screens and submit statistics keyed by the current page.
 */
package com.ixrivel.travel.destination;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.shine.topic.detail.InfoDetailActivity;
import com.ixrivel.tehui.list.TehuiListActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.customization.BeforeCustomizationActivity;
import com.ixrivel.travel.customization.TravelPlanActivity;
import com.ixrivel.travel.destination.download.DownloadPanelView;
import com.ixrivel.travel.destination.download.DownloadService;
import com.ixrivel.travel.destination.download.NoWifiConfirmPanelView;
import com.ixrivel.travel.destination.download.Offline;
import com.ixrivel.travel.destination.model.City;
import com.ixrivel.travel.destination.model.Country;
import com.ixrivel.travel.destination.model.Destination;
import com.ixrivel.travel.destination.model.DestinationPost;
import com.ixrivel.travel.destination.model.MenuGroup;
import com.ixrivel.travel.destination.model.MenuItem;
import com.ixrivel.travel.destination.model.Product;
import com.ixrivel.travel.destination.model.Recent;
import com.ixrivel.travel.destination.topics.TopicsActivity;
import com.ixrivel.travel.destination.util.AlphaViewController;
import com.ixrivel.travel.destination.widget.MenuRowView;
import com.ixrivel.travel.destination.widget.ProductRowView;
import com.ixrivel.travel.destination.widget.RecentCityRowView;
import com.ixrivel.travel.destination.widget.SimplePostTextImageView;
import com.ixrivel.travel.destination.widget.TwoLineTextView;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.poi.InterestActivity;
import com.ixrivel.travel.product.TravelProductActivity;
import com.ixrivel.travel.push.PushMessageHandlerImpl;
import com.ixrivel.travel.search.SearchActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.widget.SharePanelView;

import elmevan.platform.ShareData;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.util.DefaultImageLoadingListener;
import elmevan.util.FileTools;
import elmevan.util.OnTouchInterceptListener;
import elmevan.util.Tools;
import elmevan.util.ViewTools;
import elmevan.widget.HSZButton;
import elmevan.widget.HSZScrollView;
import elmevan.widget.HSZTextView;
import elmevan.widget.layer.BottomLayerView;
import elmevan.widget.layer.CenterLayerView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the fixed header buttons and the panel buttons, and
 * onClick tells them apart by comparing view identity against the fields below.
 */
public class DestinationActivity extends BaseActivity implements View.OnClickListener
{

    protected Button btnProgress;
    protected View barTitle;
    protected ImageView btnBack;
    protected ImageView btnSearch;
    protected ImageView btnMap;
    protected TextView txtTitle;
    protected LinearLayout viewList;
    protected ImageView imgCover;
    protected View viewHeader;
    protected TextView txtName;
    protected TextView txtSubName;
    protected Button btnDownload;
    protected Button btnShare;
    protected Button btnCustomization;
    protected TextView txtClock;
    protected TextView txtWeather;
    protected ImageView imgWeather;
    protected Button btnRecommend1;
    protected Button btnRecommend2;
    protected TwoLineTextView viewRecommendTopic;
    protected SimplePostTextImageView viewRecommendPost;

    /**
     * Event types passed to submitStatistics. Each is recorded together with a page name
     * ("destination" or "city") and id chosen by isCountry, so the same type string is used on
     * both page kinds.
     */
    private final String STATISTICS_TYPE_SEARCH = "search";
    private final String STATISTICS_TYPE_DOWNLOAD = "download";
    private final String STATISTICS_TYPE_DOWNLOAD_CONFIRM = "confirm_download";
    private final String STATISTICS_TYPE_SHARE = "share";
    private final String STATISTICS_TYPE_CUSTOM_JOURNEY = "plan_journey";
    private final String STATISTICS_TYPE_TOPX = "top_experience";
    private final String STATISTICS_TYPE_SHINE = "shine";
    private final String STATISTICS_TYPE_TEHUI = "free";
    private final String STATISTICS_TYPE_TOPIC = "topic";
    private final String STATISTICS_TYPE_PRODUCT = "product";
    private final String STATISTICS_TYPE_RECOMMENT1 = "time_recommendation_poi";
    private final String STATISTICS_TYPE_RECOMMENT2 = "weather_recommendation_poi";

    /**
     * what codes for handler messages. Codes 0 (error text) and 1 (parsed Destination) are also
     * used as bare literals in this class, so a new code must avoid 0 through 5.
     */
    private final int HANDLER_SHOW_CONTENT = 2;
    private final int HANDLER_UPDATE_POST = 3;
    private final int HANDLER_UPDATE_CLOCK = 4;
    private final int HANDLER_OBTAIN_OFFINE_INFO = 5;

    /**
     * Created on the first updateClock from the device time plus timeOffset. After that it is
     * advanced one minute per tick instead of being read again, so it stays correct only while
     * ticks keep arriving every 60000 ms.
     */
    private Calendar clock;
    private Animation animTopIn;
    private Animation animBottomIn;

    /**
     * The rendered Destination. It is null until the first update, unless restored from saved
     * state. onClick, share and the product listener read fields from it, so those paths assume
     * update has already run.
     */
    protected Destination data;
    /**
     * countryId and cityId select the page: a cityId of 0 means a country page (see isCountry) and
     * any other value a city page. Both are also combined by Offline.getUnionId into the key of
     * the local download record.
     */
    protected int countryId;
    protected int cityId;
    protected OnMenuItemClickListener onMenuItemClickListener;
    /**
     * Grows by one each time updatePost shows a post and is taken modulo the post count, so it
     * cycles through the posts and survives a new update.
     */
    protected int currentPostIndex;
    /**
     * Milliseconds added to the device time to get the destination's local clock time. It is
     * computed in processJsonData from timeInfo.time and is 0 when that value is absent or 0.
     */
    protected long timeOffset;
    /**
     * Id taken from info.line when that value is a JSON object. When it is empty, the
     * customization button goes to TravelPlanActivity (or to login) instead of
     * BeforeCustomizationActivity.
     */
    private String bestLineId;

    private AlphaViewController controllerGradient;

    private HSZScrollView viewScroll;
    private View viewShade;

    private DownloadPanelView viewDownloadPanel;
    private BottomLayerView layerDownload;
    private NoWifiConfirmPanelView viewNoWifiConfirmPanel;
    private CenterLayerView layerNoWifi;

    private ShareData shareData;

    private ShareController controllerShare;
    private SharePanelView viewSharePanel;
    private BottomLayerView layerShare;

    /**
     * Package info from the server's offline version request. It is null when no response has
     * arrived, when the response array was empty, or in offline mode. The download button and
     * download do nothing while it is null.
     */
    private Offline offlineServer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.destination_detail_template);

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
        int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);

        // The progress button and the download button are toggled by initOfflineModule and
        // updateDownloadState, so both must be looked up before initOfflineModule runs further
        // down.
        btnProgress = (Button) findViewById(R.id.progress);

        barTitle = findViewById(R.id.title_bar);
        barTitle.setOnTouchListener(new OnTouchInterceptListener());

        btnBack = (ImageView) findViewById(R.id.back);
        btnBack.setOnClickListener(this);

        btnSearch = (ImageView) findViewById(R.id.search);
        btnSearch.setOnClickListener(this);

        btnMap = (ImageView) findViewById(R.id.map);
        btnMap.setOnClickListener(this);

        txtTitle = (TextView) findViewById(R.id.title);
        viewList = (LinearLayout) findViewById(R.id.list);

        imgCover = (ImageView) findViewById(R.id.cover);
        viewHeader = findViewById(R.id.header);
        // The header is forced square to the screen width, e.g. 1080 x 1080 on a 1080 px wide
        // screen. initScrollAlpha derives its shade and title bar boundaries from the same width.
        ViewGroup.LayoutParams params = viewHeader.getLayoutParams();
        params.height = screenWidth;
        params.width = screenWidth;
        viewHeader.setLayoutParams(params);

        txtName = (TextView) findViewById(R.id.name);
        txtSubName = (TextView) findViewById(R.id.sub_title);

        btnDownload = (Button) findViewById(R.id.download);
        btnDownload.setOnClickListener(this);

        btnShare = (Button) findViewById(R.id.share);
        btnShare.setOnClickListener(this);

        btnCustomization = (Button) findViewById(R.id.customization);
        btnCustomization.setOnClickListener(this);

        txtClock = (TextView) findViewById(R.id.clock);
        txtWeather = (TextView) findViewById(R.id.weather);
        imgWeather = (ImageView) findViewById(R.id.weather_icon);

        // Two tiles sit side by side inside super padding on both sides, with a small gap between
        // them. With a width of 1080, padding_super 30 and padding_small 10 this gives (1080 - 60
        // - 10) / 2 = 505. The topic and post tiles below then get 505 x 252.
        int recommendWidth = (screenWidth - paddingSuper * 2 - paddingSmall) / 2;

        btnRecommend1 = (Button) findViewById(R.id.recommend1);
        btnRecommend1.setMaxWidth(recommendWidth);

        btnRecommend2 = (Button) findViewById(R.id.recommend2);
        btnRecommend2.setMaxWidth(recommendWidth);

        viewRecommendTopic = (TwoLineTextView) findViewById(R.id.recommend3);
        params = viewRecommendTopic.getLayoutParams();
        params.width = recommendWidth;
        params.height = recommendWidth / 2;
        viewRecommendTopic.setLayoutParams(params);
        viewRecommendTopic.setOnClickListener(this);

        // Image options for the post tile: rounded corners, disk caching, no load delay, stretched
        // to the exact tile size, and decoded as RGB_565, which uses two bytes per pixel.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).delayBeforeLoading(0)
                .displayer(new RoundedBitmapDisplayer(res.getDimensionPixelSize(R.dimen.radius_micro)))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();
        viewRecommendPost = (SimplePostTextImageView) findViewById(R.id.recommend4);
        params = viewRecommendPost.getLayoutParams();
        params.width = recommendWidth;
        params.height = recommendWidth / 2;
        viewRecommendPost.setLayoutParams(params);
        viewRecommendPost.setImageSize(params.width, params.height);
        viewRecommendPost.setDisplayImageOptions(options);
        viewRecommendPost.setOnClickListener(this);

        // The layers and panels are created before initOfflineModule and before the data branch,
        // because those paths can show loading or layers, change the download buttons, or register
        // the share controller's receiver.
        initLoading();
        initDownloadPanel();
        initNoWifiConfirmPanel();
        initSharePanel();

        // The scroll fading setup reads barTitle, txtTitle and the header buttons, so it must run
        // after they are found above.
        initScrollAlpha();
        initAnimation();
        // A fresh start reads the ids from the intent. The defaults apply only when the extras are
        // missing, and because the city default is not 0, a missing city_id extra opens a city
        // page.
        if (savedInstanceState == null)
        {
            Intent intent = getIntent();
            countryId = intent.getIntExtra("country_id", 161);
            cityId = intent.getIntExtra("city_id", 6154);

            PushMessageHandlerImpl.handlePushIntentData(getApplicationContext(), intent);
        }
        else
        {
            countryId = savedInstanceState.getInt("country_id");
            cityId = savedInstanceState.getInt("city_id");
            // A restore skips the push handling and brings back the parsed Destination, time
            // offset, best line id and share data. The keys match onSaveInstanceState.
            data = savedInstanceState.getParcelable("data");

            timeOffset = savedInstanceState.getLong("param1");
            bestLineId = savedInstanceState.getString("param2");
            shareData = savedInstanceState.getParcelable("param3");
        }

        // initOfflineModule sets isOfflineMode and returns the expected JSON file, so it must run
        // before the branch that reads that flag.
        File fileOfflineData = initOfflineModule();
        if (isOfflineMode)
        {
            // Offline pages skip both the package info request and the page request. If the local
            // file cannot be parsed, obtainOfflineData leaves offline mode and falls back to
            // obtainData.
            obtainOfflineData(fileOfflineData.getAbsolutePath());
        }
        else
        {
            // Online pages always ask for package info, even when the page itself was restored and
            // needs no request.
            obtainOfflinePackageInfo();
            // data is only set here when it was restored, so a fresh start always loads it.
            if (data == null)
            {
                obtainData();
            }
            else
            {
                update(data);
            }
        }

        // This receiver gets the download progress broadcasts. It and the share controller's
        // receiver are unregistered in onDestroy, so each registration here must keep its pair
        // there.
        App.broadcast.registerReceiver(receiver, new IntentFilter("elmevan.system.BaseApplication.Notifcation"));
        controllerShare.registerReceiver();

    }

    @Override
    protected void onDestroy()
    {
        // Closes any open layer before unregistering. The loading layer is dismissed only when the
        // share layer was not showing.
        if (layerDownload.isShown())
        {
            hideLayer(layerDownload);
        }
        if (layerShare.isShown())
        {
            hideLayer(layerShare);
        }
        else
        {
            if (layerLoading.isShown())
            {
                dismissLoading();
            }
        }
        App.broadcast.unregisterReceiver(receiver);
        controllerShare.unregisterReceiver();
        super.onDestroy();
    }

    /**
     * 拦截返回键，页面在加载中时不执行返回事件
     */
    @Override
    public void onBackPressed()
    {
        // Hiding the download layer does not consume the press, so back still proceeds. When the
        // share layer or the loading layer is showing, only that layer closes and the activity
        // stays.
        if (layerDownload.isShown())
        {
            hideLayer(layerDownload);
        }
        if (layerShare.isShown())
        {
            hideLayer(layerShare);
            return;
        }
        else
        {
            if (layerLoading.isShown())
            {
                dismissLoading();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // These keys must match the ones read in onCreate. param1 to param3 hold timeOffset,
        // bestLineId and shareData.
        outState.putInt("country_id", countryId);
        outState.putInt("city_id", cityId);
        outState.putParcelable("data", data);

        outState.putLong("param1", timeOffset);
        outState.putString("param2", bestLineId);
        outState.putParcelable("param3", shareData);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Forwards the intent to the share controller. The null check covers a call before
        // initSharePanel has created it.
        if (controllerShare != null)
        {
            controllerShare.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (controllerShare != null)
        {
            controllerShare.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void update(Destination data)
    {
        // Null is ignored and leaves the current page as it is. Otherwise the argument replaces
        // the data field that the click and share paths read.
        if (data == null)
        {
            return;
        }
        this.data = data;

        Resources res = getResources();
        String coverUrl;
        if (Tools.isHttp(data.coverUrl))
        {
            coverUrl = data.coverUrl;
        }
        else
        {
            coverUrl = "file://" + data.coverUrl;
        }

        // The listener posts HANDLER_SHOW_CONTENT when the cover finishes, fails or is cancelled,
        // and that message is what reveals the header and list.
        ImageLoader.getInstance()
                .displayImage(coverUrl, imgCover, App.IMAGE_LOADER_NO_DELAY_DISK_CACHE_OPTIONS, coverLoadingProgressListener);
        txtTitle.setText(data.chineseName);
        txtName.setText(data.chineseName);
        txtSubName.setText(data.englishName);

        // Builds the customization button text as the label, a newline, then data.customization,
        // and resizes only the customization part. For a 4 character label and "abc" the text is 8
        // characters and the span covers 5 to 8. When customization is empty the button keeps its
        // existing text.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(data.customization))
        {
            AbsoluteSizeSpan spanTextSize = new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.text_pretty));
            builder.append(res.getText(R.string.destination_detail_customization)).append('\n').append(data.customization);
            builder.setSpan(spanTextSize, builder.length() - data.customization.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            btnCustomization.setText(builder);
        }
        // Country pages show only the first topic line, with a tag icon, and hide the clock and
        // weather. City pages show the clock, the temperature, the city topic on the second line
        // and the two recommendation buttons.
        if (data instanceof Country)
        {
            ViewTools.setViewVisibility(viewRecommendTopic.getFirstLineTextView(), View.GONE);
            TextView txt = viewRecommendTopic.getFirstLineTextView();
            txt.setText(getString(R.string.destination_detail_recommend_title_1));
            txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_topx_tag, 0, 0, 0);
            txt.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.padding_micro));
            ViewTools.setViewVisibility(txt, View.VISIBLE);

            ViewTools.setViewVisibility(viewRecommendTopic.getSecondLineTextView(), View.GONE);

            txtClock.setText(null);
            ViewTools.setViewVisibility(txtClock, View.GONE);

            txtWeather.setText(null);
            txtWeather.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            ViewTools.setViewVisibility(txtWeather, View.GONE);
        }
        else
        {
            City city = (City) data;
            String recommend = city.topic;
            txtClock.setVisibility(View.VISIBLE);
            ViewTools.setViewVisibility(txtClock, View.VISIBLE);

            txtWeather.setText(city.temperature);
            txtWeather.setVisibility(View.VISIBLE);
            ViewTools.setViewVisibility(txtWeather, View.VISIBLE);

            // Without a weather icon URL the icon is hidden and the temperature is right-aligned
            // with recommend2, so it takes the icon's place.
            if (TextUtils.isEmpty(city.weatherIconUrl))
            {
                ViewTools.setViewVisibility(imgWeather, View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtWeather.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.recommend2);
                txtWeather.setLayoutParams(params);
            }
            else
            {
                ImageLoader.getInstance().displayImage(city.weatherIconUrl, imgWeather);
                ViewTools.setViewVisibility(imgWeather, View.VISIBLE);
            }

            TextView txt = viewRecommendTopic.getFirstLineTextView();
            txt.setText(R.string.destination_detail_recommend_title_2);
            txt = viewRecommendTopic.getSecondLineTextView();
            txt.setText(recommend);
            txt = viewRecommendTopic.getFirstLineTextView();
            ViewTools.setViewVisibility(txt, View.VISIBLE);

            txt = viewRecommendTopic.getSecondLineTextView();
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            txt.setCompoundDrawablePadding(0);
            ViewTools.setViewVisibility(txt, View.VISIBLE);

            // A missing recommendation is made INVISIBLE rather than GONE, so the layout keeps its
            // slot. Its listener is removed so the blank button does not react to taps.
            if (city.recommend1 == null)
            {
                btnRecommend1.setVisibility(View.INVISIBLE);
                btnRecommend1.setOnClickListener(null);
            }
            else
            {
                btnRecommend1.setText(city.recommend1.title);
                btnRecommend1.setVisibility(View.VISIBLE);
                btnRecommend1.setOnClickListener(this);
            }

            if (city.recommend2 == null)
            {
                btnRecommend2.setVisibility(View.INVISIBLE);
                btnRecommend2.setOnClickListener(null);
            }
            else
            {
                btnRecommend2.setText(city.recommend2.title);
                btnRecommend2.setVisibility(View.VISIBLE);
                btnRecommend2.setOnClickListener(this);
            }
        }

        // Starts the post rotation and the clock ticks. Each one reschedules itself through
        // handler and runs again from handleMessage.
        updatePost();
        updateClock();

        DisplayMetrics dm = res.getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
        int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);

        // Menu and product items use the same two-column width as the recommendation tiles.
        int itemWidth = (screenWidth - paddingSuper * 2 - paddingSmall) / 2;
        int itemHeight = res.getDimensionPixelSize(R.dimen.destination_detail_menu_item_height);

        int colorWhite = res.getColor(R.color.white);
        int groupHeight = res.getDimensionPixelSize(R.dimen.destination_detail_group_title_height);

        LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        groupParams.leftMargin = paddingSuper;
        groupParams.rightMargin = paddingSuper;
        groupParams.topMargin = paddingLarge;

        // A new listener is built on each update. createMenuRowView hands it to every menu row
        // made afterwards, so it must be assigned before the group loop.
        onMenuItemClickListener = new OnMenuItemClickListener(this);

        // Groups are appended to viewList in array order. A null groups array adds no menu rows.
        int count = data.groups == null ? 0 : data.groups.length;

        for (int i = 0; i < count; i++)
        {
            createGroupView(data.groups[i], itemWidth, itemHeight, groupHeight, groupParams);
        }
        
        // The product section appears only if at least one of tehui and product exists. With both,
        // one row holds the two items with tehui first; otherwise the row holds only the one that
        // is present.
        if (data.tehui != null || data.product != null)
        {
           
            View view = createGroupTitleView(res, groupHeight, colorWhite, data.productGroupTitle, paddingLarge);            
            viewList.addView(view, groupParams);
            ProductRowView row = null;
            if (data.tehui != null && data.product != null)
            {
               row = createProductGroupView(itemWidth, res.getDimensionPixelSize(R.dimen.destination_detail_product_item_height), paddingSmall, data.tehui,
                        data.product);
            }
            else if(data.tehui != null)
            {
                row = createProductGroupView(itemWidth, res.getDimensionPixelSize(R.dimen.destination_detail_product_item_height), paddingSmall, data.tehui);
            }
            else
            {                
                row = createProductGroupView(itemWidth, res.getDimensionPixelSize(R.dimen.destination_detail_product_item_height), paddingSmall, data.product);
            }
            viewList.addView(row, groupParams);
        }
    }

    protected void createGroupView(MenuGroup group, int itemWidth, int itemHeight, final int groupHeight,
            LinearLayout.LayoutParams groupParams)
    {
        Resources res = getResources();
        int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
        int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
        int colorWhite = res.getColor(R.color.white);

        // Adds the group title, then rows of MENU_COLUMNS items. The first row uses groupParams
        // and later rows use rowParams, which have the smaller top margin.
        View view = createGroupTitleView(res, groupHeight, colorWhite, group.title, paddingLarge);
        viewList.addView(view, groupParams);

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.leftMargin = paddingSuper;
        rowParams.rightMargin = paddingSuper;
        rowParams.topMargin = paddingSmall;
        // group.menus must be non-null here. With 5 items: i = 0 is buffered, i = 1 closes row 1,
        // i = 2 is buffered, i = 3 closes row 2, and item 4 is left over and added after the loop
        // as a one-item row.
        int size = group.menus.length;
        List<MenuItem> items = new LinkedList<MenuItem>();
        // 已添加的行数，第一行使用 groupParams
        int index = 0;
        for (int i = 0; i < size; i++)
        {
            MenuItem item = group.menus[i];

            // The row closes on remainder 1, which is the last column only while MENU_COLUMNS is
            // 2. Changing the column count means changing this case too.
            switch (i % MENU_COLUMNS)
            {
                case 1:
                    {
                        items.add(item);
                        MenuItem[] array = new MenuItem[items.size()];
                        MenuRowView row = createMenuRowView(itemWidth, itemHeight, paddingSmall, items.toArray(array));
                        viewList.addView(row, index++ == 0 ? groupParams : rowParams);
                        items.clear();
                    }
                    break;
                default:
                    items.add(item);
                    break;
            }
        }

        // A buffered odd item forms a final short row. index records whether any row has been
        // added yet, so a group with a single item still gets groupParams.
        if (!items.isEmpty())
        {
            MenuItem[] array = new MenuItem[items.size()];
            MenuRowView row = createMenuRowView(itemWidth, itemHeight, paddingSmall, items.toArray(array));
            viewList.addView(row, index++ != 0 ? rowParams : groupParams);
        }
    }

    /**
     * The title text size is set to the group title height in pixels. The group icon sits left of
     * the text, with paddingLarge between them.
     */
    protected TextView createGroupTitleView(Resources res,final int groupHeight, final int colorWhite, CharSequence text, final int paddingLarge)
    {
        HSZTextView txt = new HSZTextView(this);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, groupHeight);
        txt.setTextColor(colorWhite);
        txt.setText(text);
        txt.setGravity(Gravity.CENTER_VERTICAL);
        txt.setCompoundDrawablePadding(paddingLarge);
        txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.destination_detail_group_title_icon, 0, 0, 0);
        return txt;
    }

    /**
     * Rows share onMenuItemClickListener, so update must create it before this method is called.
     */
    protected MenuRowView createMenuRowView(int itemWidth, int itemHeight, int paddingSmall, MenuItem... items)
    {
        MenuRowView row = new MenuRowView(this);
        row.initialize(itemWidth, itemHeight, paddingSmall, onMenuItemClickListener);
        row.update(items);
        return row;
    }

    /**
     * Product tiles carry their Product as the view tag. Type 1 opens the product list for this
     * page's ids and name. Any other type opens TehuiListActivity for product.destinationId. Taps
     * with no tag, or after the activity is destroyed, are ignored.
     */
    private final View.OnClickListener onProductItemClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            NBSEventTrace.onClickEvent(v);
            final Product product = (Product) v.getTag();
            if (product == null || isDestroyed)
            {
                return;
            }
            if (product.type == 1)
            {
                // 产品
                TravelProductActivity.start(DestinationActivity.this, countryId, cityId, data.chineseName);
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_none);
                submitStatistics(STATISTICS_TYPE_PRODUCT);
            }
            else
            {
                // 特惠
                TehuiListActivity.start(DestinationActivity.this, 0, product.destinationId);
                submitStatistics(STATISTICS_TYPE_TEHUI);
                
            }

        }
    };

    /**
     * Holds one or two Product items, and each tap is routed by the item's tag to
     * onProductItemClickListener.
     */
    protected ProductRowView createProductGroupView(int itemWidth, int itemHeight, int paddingSmall, Product... items)
    {
        ProductRowView row = new ProductRowView(this);
        row.initialize(itemWidth, itemHeight, paddingSmall, onProductItemClickListener);
        row.update(items);
        return row;
    }

    /**
     * Adds a fixed title, then the recent cities in pairs using the same row logic as
     * createGroupView, then each recent journey and recent POI as its own full-width button. All
     * of it is read from data, so update must have set it first.
     */
    protected void createRecentCityView(int itemWidth, int itemHeight, final int groupHeight, LinearLayout.LayoutParams groupParams)
    {
        Resources res = getResources();
        int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
        int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        final  int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
        final int textSizeMedium = res.getDimensionPixelSize(R.dimen.text_medium);
        int colorWhite = res.getColor(R.color.white);

        View view = createGroupTitleView(res, groupHeight, colorWhite, "最近浏览", paddingLarge);
        viewList.addView(view, groupParams);

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.leftMargin = paddingSuper;
        rowParams.rightMargin = paddingSuper;
        rowParams.topMargin = paddingSmall;
        int size = data.recentCities == null ? 0 : data.recentCities.length;
        List<Recent> items = new LinkedList<Recent>();
        // 已添加的行数，第一行使用 groupParams
        int index = 0;
        for (int i = 0; i < size; i++)
        {
            Recent item = data.recentCities[i];

            switch (i % MENU_COLUMNS)
            {
                case 1:
                    {
                        items.add(item);
                        Recent[] array = new Recent[items.size()];
                        RecentCityRowView row = createRecentCityRowView(itemWidth, itemHeight, paddingSmall, items.toArray(array));
                        viewList.addView(row, index++ == 0 ? groupParams : rowParams);
                        items.clear();
                    }
                    break;
                default:
                    items.add(item);
                    break;
            }
        }

        if (!items.isEmpty())
        {
            Recent[] array = new Recent[items.size()];
            RecentCityRowView row = createRecentCityRowView(itemWidth, itemHeight, paddingSmall, items.toArray(array));
            viewList.addView(row, index == 0 ? groupParams : rowParams);
        }

        // Journey and POI buttons show only their titles; no click listener is set on them here.
        size = data.recentJourneys == null ? 0 : data.recentJourneys.length;
        for (int i = 0; i < size; i++)
        {
            Button item = new HSZButton(this);
            item.setBackgroundResource(R.drawable.destination_menu_item_bg);
            item.setPadding(paddingLarge, paddingSuper, paddingLarge, paddingSuper);
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMedium);
            item.setTextColor(colorWhite);
            item.setText(data.recentJourneys[i].title);
            viewList.addView(item, index++ == 0 ? groupParams : rowParams);
        }

        size = data.recentPois == null ? 0 : data.recentPois.length;
        for (int i = 0; i < size; i++)
        {
            Button item = new HSZButton(this);
            item.setBackgroundResource(R.drawable.destination_menu_item_bg);
            item.setPadding(paddingLarge, paddingSuper, paddingLarge, paddingSuper);
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMedium);
            item.setTextColor(colorWhite);
            item.setText(data.recentPois[i].title);
            viewList.addView(item, index++ == 0 ? groupParams : rowParams);
        }
    }

    /**
     * Recent city rows are built without a click listener, unlike menu and product rows.
     */
    protected RecentCityRowView createRecentCityRowView(int itemWidth, int itemHeight, int paddingSmall, Recent... items)
    {
        RecentCityRowView row = new RecentCityRowView(this);
        row.initialize(itemWidth, itemHeight, paddingSmall);
        row.update(items);
        return row;
    }

    /**
     * Only cityId decides the page kind: 0 means a country page. A caller passes a cityId of 0 to
     * get one.
     */
    private boolean isCountry()
    {
        return cityId == 0;
    }

    /**
     * The header drops in from the top over 1000 ms, while the list rises from the bottom after a
     * 400 ms offset, also over 1000 ms.
     */
    private void initAnimation()
    {
        animTopIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_in);
        animTopIn.setDuration(1000);

        animBottomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_in);
        animBottomIn.setStartOffset(400);
        animBottomIn.setDuration(1000);
    }

    /**
     * Runs for HANDLER_SHOW_CONTENT, after the cover image has loaded, failed or been cancelled.
     */
    private void showContent()
    {
        viewHeader.setVisibility(View.VISIBLE);
        viewHeader.startAnimation(animTopIn);
        viewList.setVisibility(View.VISIBLE);
        viewList.startAnimation(animBottomIn);
    }

    private void updatePost()
    {
        // Offline pages hide the post tile but keep its space. Online pages with no posts remove
        // the tile entirely and stop the rotation.
        if (isOfflineMode)
        {
            ViewTools.setViewVisibility(viewRecommendPost, View.INVISIBLE);
        }
        else
        {
            int size = data.posts == null ? 0 : data.posts.length;
            if (size < 1)
            {
                ViewTools.setViewVisibility(viewRecommendPost, View.GONE);
                return;
            }
            // Cycles through the posts: with 3 posts the index runs 0, 1, 2, 0. The next post is
            // scheduled after POST_UPDATE_INTERVAL, 5000 ms, through HANDLER_UPDATE_POST.
            DestinationPost post = data.posts[(currentPostIndex++) % size];
            viewRecommendPost.update(post);
            handler.sendEmptyMessageDelayed(HANDLER_UPDATE_POST, POST_UPDATE_INTERVAL);
        }
    }

    private void updateClock()
    {
        if (clock == null)
        {
            clock = Calendar.getInstance();
            clock.setTimeInMillis(System.currentTimeMillis() + timeOffset);
        }
        // The hour is not padded and the minute is padded by minuteFormatter, so 9:05 is shown as
        // "9:05" and 14:30 as "14:30".
        String text = new StringBuilder().append(clock.get(Calendar.HOUR_OF_DAY)).append(":").append(minuteFormatter.format(clock.get(Calendar.MINUTE))).toString();
        txtClock.setText(text);
        // The minute is advanced after it is shown, so each 60000 ms tick displays the next minute
        // without reading the device clock again.
        handler.sendEmptyMessageDelayed(HANDLER_UPDATE_CLOCK, 60000);
        clock.add(Calendar.MINUTE, 1);
    }

    private void initScrollAlpha()
    {
        Resources res = getResources();
        viewScroll = (HSZScrollView) findViewById(R.id.scroll_container);
        viewShade = findViewById(R.id.shade);
        // The controller receives the scroll view's scroll events, and the shade and title bar
        // views are handed to it with their ranges below.
        controllerGradient = new AlphaViewController();
        viewScroll.setOnScrollListener(controllerGradient);

        int screenWidth = res.getDisplayMetrics().widthPixels;

        int shadeBoundary;
        shadeBoundary = screenWidth;
        controllerGradient.initShade(viewShade, shadeBoundary, 0x0, new int[]{0x33, 0xbf});
        int color = res.getColor(R.color.title_bar_background);
        int colorTitle = res.getColor(R.color.text_black);
        int[] titleBarBoundary = new int[]{0, screenWidth - res.getDimensionPixelSize(R.dimen.title_height)};
        // The title bar color is split into alpha and RGB. For 0xCCFFFFFF the alpha range is 0 to
        // 0xCC and the RGB passed is 0xFFFFFF. The boundary ends at screen width minus the title
        // height, e.g. 1080 - 120 = 960.
        int[] titleBarColorRange = new int[]{0, color >> 24 & 0xff};
        controllerGradient.initTitleBar(barTitle, txtTitle, btnBack, btnSearch, btnMap, colorTitle, titleBarBoundary, color & 0xffffff,
                titleBarColorRange);
    }

    protected void processJsonData(JSONObject json, String cacheString)
    {
        try
        {
            JSONObject lineJson = json.optJSONObject("info");
            // info and info.line must both be present. If either is missing, the exception is
            // caught below and no data message is posted; an offline parse passes it on to the
            // caller. Only an object value for line gives a bestLineId.
            Object obj = lineJson.get("line");
            if (obj instanceof JSONObject)
            {
                lineJson = (JSONObject) obj;
                bestLineId = lineJson.optString("id");
            }
            // Country pages get no time offset and no cache entry. In offline mode the package
            // directory path is passed to the model constructor; online it is null.
            if (isCountry())
            {
                Country data = new Country(json, isOfflineMode ? dirOffline.getAbsolutePath() : null);
                // The model is posted as what 1, and handleMessage hands it to update.
                handler.sendMessage(handler.obtainMessage(1, data));
            }
            else
            {
                JSONObject jsonObj = json.optJSONObject("timeInfo");
                if (jsonObj == null)
                    timeOffset = 0;
                else {
                	long serverTime = Tools.getLong(jsonObj, "time");
                	if (serverTime == 0)
                		timeOffset = 0;
                	else {
                	    // The server time is in seconds and is scaled to milliseconds. If it is
                	    // 3,600,000 ms ahead of currentTimeMillis, timeOffset is 3,600,000 and the
                	    // clock shows one hour ahead of the device.
                	    timeOffset = serverTime * DateUtils.SECOND_IN_MILLIS - System.currentTimeMillis();
                	}
                }

                City data = new City(json, isOfflineMode ? dirOffline.getAbsolutePath() : null);
                handler.sendMessage(handler.obtainMessage(1, data));
                // Only network responses are cached, because offline parsing passes null. The
                // entry is keyed by "city" and the city id and stamped with the current time.
                if (!TextUtils.isEmpty(cacheString))
                {
                    Cache cache = new Cache(Cache.getCacheId("city", null, String.valueOf(cityId)), cacheString, System.currentTimeMillis());
                    Cache.insert(cache, App.DB);
                }
            }
        }
        catch (Exception e)
        {
            ELog.e(e);
            e.printStackTrace();
            // In offline mode the exception is rethrown so obtainOfflineData catches it and falls
            // back to the network. Online, failures are only logged and no message is posted.
            if (isOfflineMode)
            {
                throw new RuntimeException(e);
            }
        }
    }

    // 使用异步网络请求获取数据
    private void obtainData()
    {
        // Without a network only a toast is shown and no request is made. Otherwise loading is
        // shown, and the request asks for a cover sized to the screen below the status bar (e.g.
        // 1080 x (1920 - 60)) and a post image sized to the post tile.
        if (!App.PHONE.isNetworkAvailable())
        {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        }
        else
        {
            showLoading();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int coverWidth = dm.widthPixels;
            int coverHeight = dm.heightPixels - heightStatusBar;
            int[] coverSize = new int[]{coverWidth, coverHeight};
            ViewGroup.LayoutParams params = viewRecommendPost.getLayoutParams();
            int[] shineSize = new int[]{params.width, params.height};

            // The token is null when no user is signed in. The country or city request is chosen
            // by isCountry, and req holds it until a response arrives.
            String token = App.SELF == null ? null : App.SELF.getToken();
            if (isCountry())
            {
                req = HTTP.getCountry(token, countryId, coverSize, shineSize);
            }
            else
            {
                req = HTTP.getCity(token, cityId, coverSize, shineSize);
            }
            OkHttpClient http = App.http;
            Request request = req.request;
            (http instanceof OkHttpClient ? NBSOkHttp2Instrumentation.newCall(http, request) : http.newCall(request)).enqueue(new JsonHttpResponse()
            {

                // Runs processJsonData, then stores any "share" object for share(). A
                // JSONException from building ShareData is only printed, leaving the earlier share
                // data in place.
                @Override
                protected void onComplete(Object dataObject)
                {
                    try
                    {
                        JSONObject json = (JSONObject) dataObject;
                        String jsonString = dataObject.toString();
                        ELog.i(jsonString);
                        processJsonData(json, jsonString);
                        json = json.optJSONObject("share");
                        if (json != null)
                        {
                            shareData = new ShareData(json);
                        }
                        req = null;
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onError(int code, String msg, Exception e)
                {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                    // Code -99998 closes the page without a toast. Any other error posts what 0,
                    // which dismisses loading and shows msg.
                    if (code == -99998)
                    {
                        finish();
                    }
                    else
                    {
                        handler.sendMessage(handler.obtainMessage(0, msg));
                    }
                    req = null;
                }
            });
        }

    }

    protected File initOfflineModule()
    {
        boolean isCountry = isCountry();
        File dir;
        File data;
        // The package lives in a folder named after the country or city id under the base offline
        // path, with the JSON file named after the same id. For example, city 42 gives
        // base/42/42.json.
        if (isCountry)
        {
            dir = new File(getBaseOfflinePath() + '/' + countryId);
            data = new File(dir, countryId + ".json");
        }
        else
        {
            dir = new File(getBaseOfflinePath() + '/' + cityId);
            data = new File(dir, cityId + ".json");
        }
        if (dir.exists())
        {
            // 检查版本是否支持
            isOfflineMode = isSupport(data);
        }
        else
        {
            isOfflineMode = false;
        }

        // Offline mode hides both download controls because the package is already in use.
        // Otherwise the local download record, found by the union of both ids, drives the button.
        if (isOfflineMode)
        {
            dirOffline = dir;
            ViewTools.setViewVisibility(btnProgress, View.GONE);
            ViewTools.setViewVisibility(btnDownload, View.GONE);
        }
        else
        {
            dirOffline = null;
            Offline task = Offline.find(Offline.getUnionId(countryId, cityId), App.DB);
            if (task == null)
            {
                ViewTools.setViewVisibility(btnProgress, View.GONE);
                // 执行到这里相当于当前版本还没下载
                btnDownload.setText(R.string.download);
                ViewTools.setViewVisibility(btnDownload, View.VISIBLE);
            }
            else
            {
                // Progress is taken from the size of the partial zip on disk, so the displayed
                // percentage reflects how much was actually written.
                File zipFile = task.getZipFile();
                task.current = zipFile.length();
                updateDownloadState(task);
            }
        }
        // The JSON file is returned even when not in offline mode. onCreate reads it only when
        // isOfflineMode is true.
        return data;

    }

    private void obtainOfflineData(String offlinePath)
    {
        try
        {
            // Reads and unwraps the package JSON the same way as a network response, then parses
            // it without caching. Any failure, including the rethrow from processJsonData, is
            // reported, offline mode is left, and the page is requested from the network.
            String offlineData = FileTools.readString(offlinePath);
            JSONObject root = NBSJSONObjectInstrumentation.init(offlineData);
            JSONObject data = JsonHttpResponse.handle(getApplicationContext(), root);
            ELog.i(!(data instanceof JSONObject) ? data.toString() : NBSJSONObjectInstrumentation.toString(data));
            processJsonData(data, null);
        }
        catch (Exception e)
        {
            ELog.e(e);
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
            cancelOfflineMode();
            obtainData();
        }
    }

    private void obtainOfflinePackageInfo()
    {
        if (App.PHONE.isNetworkAvailable())
        {
            // Asks for the server's offline package versions for this page's id. Nothing is posted
            // on error or when there is no network, so offlineServer stays null.
            RequestWrapper req = HTTP.obtainOfflinesVersion(String.valueOf(isCountry() ? countryId : cityId));
            OkHttpClient http = App.http;
            Request request = req.request;
            (http instanceof OkHttpClient ? NBSOkHttp2Instrumentation.newCall(http, request) : http.newCall(request)).enqueue(new JsonHttpResponse()
            {

                @Override
                protected void onComplete(Object dataObject)
                {
                    JSONArray json = (JSONArray) dataObject;
                    String jsonString = dataObject.toString();
                    ELog.i(jsonString);
                    Offline op = null;
                    try
                    {
                        if (json.length() > 0)
                        {
                            op = new Offline(json.getJSONObject(0));
                        }
                        // Only the first array element is used. An empty array still posts null so
                        // handleMessage can hide the button; the UI changes happen there, not on
                        // the response thread.
                        handler.sendMessage(handler.obtainMessage(HANDLER_OBTAIN_OFFINE_INFO, op));
                    }
                    catch (Exception e)
                    {
                        ELog.e(e);
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onError(int code, String msg, Exception e)
                {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                }
            });
        }
    }

    private void updateDownloadState(Offline task)
    {
        // Maps the record's state to the progress text and download button: 3 finished, 4 or 0
        // error or not started, 7 cancelled, 5 paused, 1 downloading, 2 uncompressing. A cancelled
        // record is also deleted from the database. Any other state leaves the views unchanged.
        if (task == null)
        {
            return;
        }
        if (task.state == 3)
        {
            // 已完成
            ViewTools.setViewVisibility(btnProgress, View.GONE);
            if (offlineServer == null)
            {
                // 获取不到服务端信息
                btnDownload.setText(R.string.update);
                btnDownload.setEnabled(true);
                ViewTools.setViewVisibility(btnDownload, View.VISIBLE);
            }
            else
            {
                // A finished package offers an update only when the server version is newer. For
                // example, local 3 with server 4 shows update, while local 4 shows a disabled
                // downloaded button. Without server info an update is offered.
                if (task.version < offlineServer.version)
                {
                    btnDownload.setText(R.string.update);
                    btnDownload.setEnabled(true);
                    ViewTools.setViewVisibility(btnDownload, View.VISIBLE);
                }
                else
                {
                    btnDownload.setText(R.string.downloaded);
                    btnDownload.setEnabled(false);
                    ViewTools.setViewVisibility(btnDownload, View.VISIBLE);
                }
            }
        }
        else if (task.state == 4 || task.state == 0)
        {
            // 出错或尚未下载
            ViewTools.setViewVisibility(btnProgress, View.GONE);
            btnDownload.setText(R.string.download);
            btnDownload.setEnabled(true);
            ViewTools.setViewVisibility(btnDownload, View.VISIBLE);
        }
        else if (task.state == 7)
        {
            // 取消删除
            Offline.delete(task.getUnionId(), App.DB);
            ViewTools.setViewVisibility(btnProgress, View.GONE);
            btnDownload.setText(R.string.download);
            btnDownload.setEnabled(true);
            ViewTools.setViewVisibility(btnDownload, View.VISIBLE);
        }
        else if (task.state == 5)
        {
            // 暂停
            String text = new StringBuilder().append(getString(R.string.downloading_offline)).append(" ").append(computeProgress(task)).append("% (")
                    .append(getString(R.string.download_pause)).append(")").toString();
            // Paused shows the percentage with the pause label and offers a restart.
            btnProgress.setText(text);
            ViewTools.setViewVisibility(btnProgress, View.VISIBLE);
            btnDownload.setText(R.string.download_restart);
            btnDownload.setEnabled(true);
            ViewTools.setViewVisibility(btnDownload, View.VISIBLE);
        }
        else if (task.state == 1)
        {
            // 下载中
            String text = new StringBuilder().append(getString(R.string.downloading_offline)).append(" ").append(computeProgress(task)).append("%").toString();
            btnProgress.setText(text);
            ViewTools.setViewVisibility(btnProgress, View.VISIBLE);
            btnDownload.setText(R.string.download_pause);
            btnDownload.setEnabled(true);
            ViewTools.setViewVisibility(btnDownload, View.VISIBLE);
        }
        else if (task.state == 2)
        {
            // 解压中
            String text = new StringBuilder().append(getString(R.string.uncompressing)).append(" ").append(computeProgress(task)).append("%").toString();
            btnProgress.setText(text);
            ViewTools.setViewVisibility(btnProgress, View.VISIBLE);
            ViewTools.setViewVisibility(btnDownload, View.GONE);
        }
    }

    private int computeProgress(Offline task)
    {
        long current;
        long total;
        // 解压中
        if (task.state == 2)
        {
            current = task.currentUncompress;
            total = task.totalUncompress;
        }
        else
        {
            current = task.current;
            total = task.total;
        }

        // Returns 0 to 100. With current 250 and total 1000 it is 25; current at or above total
        // gives 100; a total of 0 gives 0 instead of dividing by zero. current * 100 is computed
        // in long, so large byte counts do not overflow.
        int ret = 0;
        if (total != 0)
        {
            if (current >= total)
            {
                ret = 100;
            }
            else
            {
                ret = (int) ((current * 100) / total);
            }
        }
        return ret;

    }

    private void download(Offline task, boolean isConfirmed)
    {
        if (!App.PHONE.isNetworkAvailable())
        {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }
        // On mobile data the first call only shows the no-Wi-Fi layer. Its OK button calls this
        // again with isConfirmed true.
        if (!isConfirmed && !App.PHONE.isWifi())
        {
            showLayer(layerNoWifi);
            return;
        }
        // 下载中则暂停
        if (task != null && task.state == 1)
        {
            // Pausing sends the task to DownloadService with state 5 and disables the button until
            // a broadcast brings the new state.
            task.state = 5;
            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("data", task);
            startService(intent);
            btnDownload.setText(R.string.download_pause);
            btnDownload.setEnabled(false);
        }
        else
        {
            if (offlineServer == null)
            {
                return;
            }
            long available = App.getAvailableStorage();
            // More than twice the package size must be free. A total of 200 needs more than 400
            // available in the same unit, and exactly 400 is refused.
            if (offlineServer.total * 2 >= available)
            {
                showToast(R.string.err_out_of_disk, Toast.LENGTH_SHORT);
            }
            else
            {
                // 下载之前，先判断一下之前是不是有下载不完整的
                Offline task1 = task;
                File zipFile = offlineServer.getZipFile();
                // With no local record, any zip already at the server package path is deleted
                // before a new task starts. An existing record keeps its zip.
                if (task1 == null && zipFile.exists())
                {
                    zipFile.delete();
                }
                if (task1 == null)
                {
                    task1 = new Offline(offlineServer);
                }
                // The task is marked downloading before it is sent, and the button is updated at
                // once instead of waiting for the first broadcast.
                task1.state = 1;
                Intent intent = new Intent(this, DownloadService.class);
                intent.putExtra("data", task1);
                startService(intent);
                updateDownloadState(task1);
            }
        }

    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Messages that arrive after destroy are dropped. This also ends the clock and post
        // rotations, which reschedule themselves only from here.
        if (isDestroyed)
            return true;

        // what 0 carries an error message from obtainData, and what 1 carries a parsed Destination
        // from processJsonData.
        if (msg.what == 0)
        {
            dismissLoading();
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        }
        else if (msg.what == HANDLER_UPDATE_CLOCK)
        {
            updateClock();
        }
        else if (msg.what == HANDLER_UPDATE_POST)
        {
            updatePost();
        }
        else if (msg.what == 1)
        {
            update((Destination) msg.obj);
        }
        else if (msg.what == HANDLER_SHOW_CONTENT)
        {
            dismissLoading();
            showContent();
        }
        else if (msg.what == HANDLER_OBTAIN_OFFINE_INFO)
        {
            // In offline mode the server info is discarded, so offlineServer stays null.
            if (isOfflineMode)
            {
                return true;
            }
            offlineServer = (Offline) msg.obj;
            Offline task = Offline.find(Offline.getUnionId(countryId, cityId), App.DB);
            // With no local record, the button appears only if the server has a package, and the
            // panel shows that package. With a record, the panel shows the record and
            // updateDownloadState sets the button.
            if (task == null)
            {
                ViewTools.setViewVisibility(btnProgress, View.GONE);
                if (offlineServer == null)
                {
                    ViewTools.setViewVisibility(btnDownload, View.GONE);
                }
                else
                {
                    viewDownloadPanel.update(offlineServer, isCountry());
                    btnDownload.setText(R.string.download);
                    ViewTools.setViewVisibility(btnDownload, View.VISIBLE);
                }
            }
            else
            {
                viewDownloadPanel.update(task, isCountry());
                updateDownloadState(task);
            }
        }
        return true;
    }

    @Override
    public void onClick(View v)
    {
        NBSEventTrace.onClickEvent(v);
        // Views are matched by identity against the fields and the panel buttons. The map button
        // has no action.
        if (v == btnBack)
        {
            finish();
        }
        else if (v == btnSearch)
        {
            SearchActivity.start(this);
            submitStatistics(STATISTICS_TYPE_SEARCH);
        }
        else if (v == btnMap)
        {
            // 地图按钮不做处理
        }
        else if (v == btnDownload)
        {
            // Without server info the button does nothing. No record, or an error, cancelled or
            // finished record, opens the download panel first. A downloading, paused or
            // not-started record goes straight to download, which pauses a running task and starts
            // or resumes any other.
            if (offlineServer != null)
            {
                Offline task = Offline.find(Offline.getUnionId(countryId, cityId), App.DB);
                // 无任务、出错、已取消或已完成时弹出下载面板
                if (task == null || task.state == 4 || task.state == 7 || task.state == 3)
                {
                    showLayer(layerDownload);
                }
                else
                {
                    download(task, false);
                }
                submitStatistics(STATISTICS_TYPE_DOWNLOAD);
            }
        }
        else if (v == viewDownloadPanel.getDownloadButton())
        {
            // The panel's download button passes isConfirmed false, so on mobile data it leads on
            // to the no-Wi-Fi layer.
            if (offlineServer != null)
            {
                Offline task = Offline.find(Offline.getUnionId(countryId, cityId), App.DB);
                download(task, false);
                hideLayer(layerDownload);
                submitStatistics(STATISTICS_TYPE_DOWNLOAD_CONFIRM);
            }
        }
        else if (v == viewNoWifiConfirmPanel.getOkButton())
        {
            // The no-Wi-Fi OK button calls download again with confirmation, skipping the Wi-Fi
            // check.
            Offline task = Offline.find(Offline.getUnionId(countryId, cityId), App.DB);
            download(task, true);
            hideLayer(layerNoWifi);
        }
        else if (v == viewDownloadPanel.getCancelButton())
        {
            hideLayer(layerDownload);
        }
        else if (v == viewNoWifiConfirmPanel.getCancelButton())
        {
            hideLayer(layerNoWifi);
        }
        else if (v == btnShare)
        {
            share();
            submitStatistics(STATISTICS_TYPE_SHARE, "", "");
        }
        else if (v == btnCustomization)
        {
            // Without a best line id, signed-in users go to TravelPlanActivity and others to
            // login. Only the best line path records a statistic.
            if (TextUtils.isEmpty(bestLineId))
            {
                if (App.SELF == null)
                {
                    showToast(R.string.please_login, Toast.LENGTH_SHORT);
                    startActivity(new Intent(this, LoginActivity.class));
                }
                else
                    TravelPlanActivity.start(this, countryId, cityId, data.chineseName, 2);
            }
            else
            {
                BeforeCustomizationActivity.start(this, countryId, cityId, bestLineId, data.chineseName);
                submitStatistics(STATISTICS_TYPE_CUSTOM_JOURNEY);
            }
        }
        else if (v == viewRecommendTopic)
        {
            // The topic tile opens TopxActivity on a country page and the topics list on a city
            // page.
            if (isCountry())
            {
                TopxActivity.start(this, countryId);
                submitStatistics(STATISTICS_TYPE_TOPX);
            }
            else
            {
                TopicsActivity.start(this, countryId, cityId, data.chineseName);
                submitStatistics(STATISTICS_TYPE_TOPIC);
            }

        }
        else if (v == viewRecommendPost)
        {
            if (isCountry())
            {
                InfoDetailActivity.start(this, countryId, "country");
            }
            else
            {
                InfoDetailActivity.start(this, cityId, "city");
            }
            submitStatistics(STATISTICS_TYPE_SHINE);
        }
        else if (v == this.btnRecommend1)
        {
            // Both recommendation buttons open InterestActivity for the city id. The statistic is
            // sent even when data is not a City.
            if (data != null && data instanceof City)
            {
                City city = (City) data;
                InterestActivity.start(this, city.id);
            }
            submitStatistics(STATISTICS_TYPE_RECOMMENT1);
        }
        else if (v == this.btnRecommend2)
        {
            if (data != null && data instanceof City)
            {
                City city = (City) data;
                InterestActivity.start(this, city.id);
            }
            submitStatistics(STATISTICS_TYPE_RECOMMENT2);
        }
    }

    private void initDownloadPanel()
    {
        // The panel is wrapped in a full-screen, half-transparent layer added over the content
        // view. It starts GONE and is shown with showLayer, and its buttons are routed to onClick.
        viewDownloadPanel = new DownloadPanelView(this);
        viewDownloadPanel.getDownloadButton().setOnClickListener(this);
        viewDownloadPanel.getCancelButton().setOnClickListener(this);
        layerDownload = new BottomLayerView(this);
        layerDownload.setBackgroundResource(R.color.transparent_black_50p);
        layerDownload.setPlayAnimation(true);
        layerDownload.setVisibility(View.GONE);
        layerDownload.setTargetView(viewDownloadPanel);
        addContentView(layerDownload, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void initNoWifiConfirmPanel()
    {
        Resources res = getResources();
        // The no-Wi-Fi panel is centered, with the screen width minus the horizontal padding on
        // both sides, e.g. 1080 - 2 * 60 = 960.
        int width = res.getDisplayMetrics().widthPixels - res.getDimensionPixelSize(R.dimen.center_layer_target_horizontal_padding) * 2;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        viewNoWifiConfirmPanel = new NoWifiConfirmPanelView(this);
        viewNoWifiConfirmPanel.getOkButton().setOnClickListener(this);
        viewNoWifiConfirmPanel.getCancelButton().setOnClickListener(this);
        layerNoWifi = new CenterLayerView(this);
        layerNoWifi.setBackgroundResource(R.color.transparent_black_50p);
        layerNoWifi.setPlayAnimation(true);
        layerNoWifi.setVisibility(View.GONE);
        layerNoWifi.setTargetView(viewNoWifiConfirmPanel, width, height);
        addContentView(layerNoWifi, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void initSharePanel()
    {
        // The controller must exist before onCreate registers its receiver and before share fills
        // it with data. The panel is given both the controller and its layer.
        controllerShare = new ShareController(this);
        viewSharePanel = new SharePanelView(this);
        viewSharePanel.setController(controllerShare);
        layerShare = new BottomLayerView(this);
        layerShare.setBackgroundResource(R.color.transparent_black_50p);
        layerShare.setPlayAnimation(true);
        layerShare.setVisibility(View.GONE);
        layerShare.setTargetView(viewSharePanel);
        addContentView(layerShare, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewSharePanel.setLayerView(layerShare);
    }

    private void share()
    {

        String title;
        String content;
        String url;
        String imagePath;

        // Without server share data, the title and content come from string templates with $1
        // replaced by chineseName, and the link is data.shareUrl.
        if (shareData == null)
        {
            Resources res = getResources();
            // The image is the cached cover file on disk when it exists; otherwise it is the cover
            // URL itself.
            File imgFile = ImageLoader.getInstance().getDiskCache().get(data.coverUrl);
            title = res.getString(R.string.share_template_destinaiton_title);
            title.replace("$1", data.chineseName);
            title = title.replace("$1", data.chineseName);

            content = res.getString(R.string.share_template_destination_content);
            content = content.replace("$1", data.chineseName);

            url = data.shareUrl;
            if (imgFile.exists())
            {
                imagePath = imgFile.getAbsolutePath();
            }
            else
            {
                imagePath = data.coverUrl;
            }
        }
        else
        {
            title = shareData.title;
            content = shareData.content;
            imagePath = shareData.imagePath;
            url = shareData.url;
            // Server share data uses its image URL the same way: a cached file path if the disk
            // cache has the file, otherwise the URL. This replaces shareData.imagePath.
            File imgFile = ImageLoader.getInstance().getDiskCache().get(shareData.imageUrl);
            if (imgFile.exists())
            {
                imagePath = imgFile.getAbsolutePath();
            }
            else
            {
                imagePath = shareData.imageUrl;
            }


        }

        String shareType;
        if (isCountry())
        {
            shareType = "countryindex";
        }
        else
        {
            shareType = "cityindex";
        }

        // The source is tagged "destination" or "city" with the page id, plus "countryindex" or
        // "cityindex". The channel data is then added before the share layer is shown.
        controllerShare.setFrom(isCountry() ? "destination" : "city", String.valueOf((isCountry() ? countryId : cityId)), shareType);
        controllerShare.addWeiboData(title, content, url, imagePath);

        controllerShare.addQQSessionData(title, content, url, imagePath, 0);
        controllerShare.addQZoneData(title, content, url, imagePath, 0);

        // 微信分享
        controllerShare.addWeixinSessionData(title, content, url, imagePath, 0);
        controllerShare.addWeixinCircleData(content, content, url, imagePath, 0);
     
        showLayer(layerShare);

    }

    public void submitStatistics(String type, String name, Object id)
    {

        // The page name and the recorded id come from isCountry, not from the id argument. The
        // name argument is passed through unchanged.
        String page;
        Integer id1;
        if (isCountry())
        {
            page = "destination";
            id1 = countryId;
        }
        else
        {
            page = "city";
            id1 = cityId;
        }

        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(getApplicationContext(), page, type, name, id1, -1);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    public void submitStatistics(String type)
    {
        // Shorthand that uses "id" as the name.
        submitStatistics(type, "id", isCountry() ? countryId : cityId);
    }

    public static void start(Context context, int countryId, int cityId)
    {
        // Does nothing for a null context. A cityId of 0 opens a country page.
        if (context == null)
            return;

        Intent intent = new Intent(context, DestinationActivity.class);
        intent.putExtra("country_id", countryId);
        intent.putExtra("city_id", cityId);
        context.startActivity(intent);
    }

    /**
     * A loaded cover reveals the content after a 1000 ms delay. A failed or cancelled load reveals
     * it at once, so a missing cover does not keep the page hidden.
     */
    private final DefaultImageLoadingListener coverLoadingProgressListener = new DefaultImageLoadingListener()
    {
        @Override
        public void onLoadingComplete(String imageUri, View view, android.graphics.Bitmap loadedImage)
        {
            handler.sendMessageDelayed(handler.obtainMessage(HANDLER_SHOW_CONTENT), 1000);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
        {
            handler.sendMessage(handler.obtainMessage(HANDLER_SHOW_CONTENT));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view)
        {
            handler.sendMessage(handler.obtainMessage(HANDLER_SHOW_CONTENT));
        }
    };
    /**
     * Delay in milliseconds between post changes in updatePost.
     */
    private final int POST_UPDATE_INTERVAL = 5000;

    /**
     * Column count for menu and recent city rows. The switch in the row builders closes rows on
     * remainder 1, which matches only 2.
     */
    private final int MENU_COLUMNS = 2;

    /**
     * Pads the minute to two digits for updateClock.
     */
    private final DecimalFormat minuteFormatter = new DecimalFormat("00");
    /**
     * Reacts only to download broadcasts. Progress is applied only when the task's id matches both
     * the page kind and this page's id, while the error toast for state 4 is shown for any task.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String actionType = intent.getStringExtra("action_type");
            if ("com.ixrivel.travel.destination.Download".equals(actionType))
            {
                Offline task = intent.getParcelableExtra("data");
                boolean isCountry = isCountry();
                if (isCountry && countryId == task.countryId)
                {
                    updateDownloadState(task);
                }
                else if (!isCountry && cityId == task.cityId)
                {
                    updateDownloadState(task);
                }
                // 下载出错
                if (task.state == 4)
                {
                    showToast(R.string.err_download, Toast.LENGTH_SHORT);
                }
            }
        }
    };

}
