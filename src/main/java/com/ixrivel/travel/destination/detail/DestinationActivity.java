/*
 * Builds a country or city destination page from one request sent when the activity starts. The
 * reply is parsed into DestinationData off the handler, sent as a message, stored in data and
 * drawn by update. data, countryId and cityId are saved with the instance state, so a recreated
 * activity redraws without a new request when data had already arrived. The activity's public
 * fields are what FunctionModule and the header and group views use, and module is registered with
 * BaseApplication between onCreate and onDestroy.
 */
package com.ixrivel.travel.destination.detail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.index.search.FullSearchActivity;
import com.ixrivel.travel.push.PushMessageHandlerImpl;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZScrollView;
import elmevan.widget.HSZTitleBar;
import elmevan.widget.layer.TopLayerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Destination page of a country (cityId 0) or a city: the cover with the weather, the country's
 * or city's guides, POI and product types, then its groups (hot cities, journeys, topics,
 * products, shines). FunctionModule owns the share, weather and city-message panels.
 */
public class DestinationActivity extends BaseActivity {

    /**
     * 0 when no country id is passed.
     */
    public int countryId;
    /**
     * 0 means a country page; see isCountry.
     */
    public int cityId;
    /**
     * Null until the reply arrives; update does nothing while it is null.
     */
    public DestinationData data;
    /**
     * Width and height in pixels, derived in onCreate and sent with the request.
     */
    public int[] coverSize;
    /**
     * A square a third of the screen width, sent with the request.
     */
    public int[] coverItemSize;
    public LinearLayout container;
    public TopLayerView layerWeather;

    private HSZTitleBar barTitle;
    private View dividerTitle;
    private ImageView btnSearch;
    private HSZScrollView viewScroll;
    private DestinationHeaderView viewHeader;
    private DestinationCountryHeaderView viewCountryHeader;
    private DestinationCityHeaderView viewCityHeader;
    private DestinationScrollController controllerTitleBar;
    private final FunctionModule module = new FunctionModule();

    /**
     * One listener serves the back, search, share and weather views, told apart by comparing the
     * clicked view with each.
     */
    private final View.OnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            if (v == barTitle.getLeftImageView()) {
                finish();
            } else if (v == btnSearch) {
                startActivity(new Intent(DestinationActivity.this, FullSearchActivity.class));
                // Search and share clicks each submit a statistics event with their label, the
                // page kind and both ids.
                StatisticsBuilder builder = StatisticsBuilder.getIntstance()
                        .destination(getApplicationContext(), "search", isCountry(), countryId, cityId);
                StatisticsBackstageExecutor.submitBackstageTask(builder);
            } else if (v == barTitle.getRightImageView()) {
                module.share();
                StatisticsBuilder builder = StatisticsBuilder.getIntstance()
                        .destination(getApplicationContext(), "share", isCountry(), countryId, cityId);
                StatisticsBackstageExecutor.submitBackstageTask(builder);
            } else if (v == viewHeader.getWeatherView()) {
                module.showWeatherPanel();
            }
        }
    };

    /**
     * Does nothing when context is null; pass cityId 0 to open the country's page.
     */
    public static void start(Context context, int countryId, int cityId) {
        if (context == null)
            return;

        Intent intent = new Intent(context, DestinationActivity.class);
        intent.putExtra("country_id", countryId);
        intent.putExtra("city_id", cityId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.destination_detail);

        Resources res = getResources();
        int width = res.getDisplayMetrics().widthPixels;
        // The cover is 4:3 across the full width, as DestinationHeaderView shows it.
        coverSize = new int[]{width, width * 3 / 4};
        // The same 1080 px screen gives 360 x 360 items.
        width = width / 3;
        coverItemSize = new int[]{width, width};

        barTitle = (HSZTitleBar) findViewById(R.id.title_bar);
        dividerTitle = findViewById(R.id.divider);
        barTitle.getLeftImageView().setImageResource(R.drawable.icon_back_white);
        barTitle.getLeftImageView().setOnClickListener(onClickListener);
        ImageView btnShare = barTitle.getRightImageView();
        // The search button's LEFT_OF rule below refers to this id, so it must be set before the
        // button is added.
        btnShare.setId(R.id.share);
        btnShare.setImageResource(R.drawable.icon_share2);
        btnShare.setOnClickListener(onClickListener);

        int heightRight = res.getDimensionPixelSize(R.dimen.title_icon_size);
        // A square of the title icon size, so the search button matches the share icon.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(heightRight, heightRight);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.LEFT_OF, R.id.share);
        params.leftMargin = res.getDimensionPixelSize(R.dimen.padding_medium);
        btnSearch = new ImageView(this);
        btnSearch.setImageResource(R.drawable.icon_search_white);
        btnSearch.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        btnSearch.setOnClickListener(onClickListener);
        barTitle.addView(btnSearch, params);

        viewScroll = (HSZScrollView) findViewById(R.id.scroll_container);
        container = (LinearLayout) findViewById(R.id.container);
        layerWeather = (TopLayerView) findViewById(R.id.layer_weather);

        viewHeader = new DestinationHeaderView(this);
        viewHeader.getWeatherView().setOnClickListener(onClickListener);

        initLoading();
        // Needs coverSize and btnSearch, so it must come after both are set above.
        initScrollAlpha();
        // module.onCreate gets the activity before the share and weather panels are set up.
        module.onCreate(this);
        module.initSharePanel();
        module.initWeatherPanel();
        BaseApplication.addEventHandler(module);

        // On a fresh start the ids come from the intent and the page is always fetched; when
        // recreated, they come from the saved state.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            countryId = intent.getIntExtra("country_id", 0);
            cityId = intent.getIntExtra("city_id", 0);

            // The intent is passed to PushMessageHandlerImpl before the page is fetched.
            PushMessageHandlerImpl.handlePushIntentData(getApplicationContext(), intent);
            obtainData();
        } else {
            countryId = savedInstanceState.getInt("country_id");
            cityId = savedInstanceState.getInt("city_id");
            data = savedInstanceState.getParcelable("data");
            // Data is null when the activity was saved before the reply came, so it is fetched
            // again; otherwise the saved copy is drawn without a request.
            if (data == null) {
                obtainData();
            } else {
                update();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("country_id", countryId);
        outState.putInt("city_id", cityId);
        // data may still be null here; the restore branch in onCreate treats that as a page not
        // yet loaded.
        outState.putParcelable("data", data);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The module is unregistered before its own onDestroy.
        BaseApplication.removeEventHandler(module);
        module.onDestroy();
        super.onDestroy();
    }

    private void initScrollAlpha() {
        Resources res = getResources();
        // The title bar turns opaque over the cover's height less its own.
        int heightBanner = coverSize[1] - res.getDimensionPixelSize(R.dimen.title_height);
        // The drawable ids come in pairs in the order of the views: back white and grey, then two
        // for share, then two for search.
        controllerTitleBar = new DestinationScrollController(res, barTitle, heightBanner, barTitle.getTitleView(), dividerTitle,
                barTitle.getLeftImageView(), new int[]{R.drawable.icon_back_white, R.drawable.icon_back_grey},
                new ImageView[]{barTitle.getRightImageView(), btnSearch},
                new int[]{R.drawable.icon_share2, R.drawable.icon_share1, R.drawable.icon_search_white, R.drawable.icon_search_black});
        viewScroll.setOnScrollListener(controllerTitleBar);
    }

    public boolean isCountry() {
        // Any non-zero city id makes a city page, whatever countryId holds.
        return cityId == 0;
    }

    private void obtainData() {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }
        // The request is sent without a token when nobody is signed in.
        String token = App.SELF == null ? null : App.SELF.getToken();
        RequestParams requestParams;
        if (isCountry()) {
            requestParams = HTTP.getCountry(token, countryId, coverSize, coverItemSize);
        } else {
            requestParams = HTTP.getCity(token, cityId, coverSize, coverItemSize);
        }
        Request request = NBSOkHttp2Instrumentation.build(requestParams.toRequestBuilder());
        // showLoading gets the request's tag as text.
        showLoading(request.tag().toString());
        NBSOkHttp2Instrumentation.newCall(App.http, request).enqueue(new JsonHttpResponse() {
            @Override
            protected void onComplete(Object dataObject) {
                try {
                    ELog.i(dataObject.toString());
                    // The reply is parsed here, before the message is sent, so handleMessage only
                    // receives finished DestinationData.
                    DestinationData destinationData = new DestinationData((JSONObject) dataObject);
                    handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE, destinationData));
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getString(R.string.err_obtain_data)));
                }
            }

            @Override
            protected void onError(int code, String message, Exception e) {
                ELog.e("Error:" + code + " Msg:" + message + " Exception:" + (e == null ? null : e.getMessage()));
                // For code -99998 the error is only logged, without a toast.
                if (code != -99998) {
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, message));
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Replies that arrive while finishing are dropped, so no views are touched.
        if (isFinishing()) {
            return true;
        }
        if (msg.what == HANDLER_TOAST) {
            dismissLoading();
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if (msg.what == HANDLER_UPDATE) {
            dismissLoading();
            data = (DestinationData) msg.obj;
            update();
        }
        return true;
    }

    /**
     * Builds the page again from data: the cover, the country's or the city's header, the groups
     * and the end mark.
     */
    public void update() {
        if (data == null) {
            return;
        }
        // Clearing first lets update run again: viewHeader and the reused header views can have
        // only one parent, so adding them again without removing them would throw.
        container.removeAllViews();
        barTitle.getTitleView().setText(data.chineseName);
        module.updateWeather();

        viewHeader.update(data);
        container.addView(viewHeader, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (isCountry()) {
            // The country and city header views are created once and reused on later updates; the
            // group views and the end view are made new each time.
            if (viewCountryHeader == null) {
                viewCountryHeader = new DestinationCountryHeaderView(this);
            }
            viewCountryHeader.update(data);
            container.addView(viewCountryHeader, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            if (viewCityHeader == null) {
                viewCityHeader = new DestinationCityHeaderView(this);
            }
            viewCityHeader.update(data);
            container.addView(viewCityHeader, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        for (int i = 0; i < data.items.size(); i++) {
            DestinationGroupView itemView = new DestinationGroupView(this);
            // Each group gets its item plus the page's ids, name and the two tehui values from
            // data.
            itemView.update(data.items.get(i), countryId, cityId, data.chineseName, data.tehuiId, data.tehuiTripType);
            container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        View viewTheEnd = View.inflate(this, R.layout.the_end, null);
        container.addView(viewTheEnd, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
