/*
 * Shows the detail page of one place of interest and its recommendation tabs. Data comes from one
 * of three sources: an offline JSON file under the city directory, a cached response in the local
 * database, or a network request. Every source goes through json2data, which sets place, replaces
 * comments and builds pagerDataSource. update then fills the views, the map, the tab pager and the
 * comment list. Network and favorite callbacks only post handler messages, so the views change in
 * handleMessage. The favorite state lives on place and is written back into the cached JSON, so a
 * later cached open shows it too.
 */
package com.ixrivel.travel.poi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.model.Comment;
import com.ixrivel.travel.App;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.data.Place;
import com.ixrivel.travel.data.Poi;
import com.ixrivel.travel.data.PoiTab;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;
import com.ixrivel.travel.map.MapActivity;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.widget.PopupMenuView;
import com.ixrivel.travel.widget.SharePanelView;
import com.ixrivel.widget.controller.AlphaTitleBarController;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.util.FileTools;
import elmevan.util.Tools;
import elmevan.widget.HSZScrollView;
import elmevan.widget.TitleBar;
import elmevan.widget.layer.BaseLayerView;
import elmevan.widget.layer.BottomLayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.api.IMapController;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.MapBoxTileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * Handles clicks on its own views and its popup menu rows, page changes of the recommendation
 * pager and taps on the tab indicator.
 */
public class PlaceActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        ViewPager.OnPageChangeListener, PoiTabIndicatorView.OnIndicatorClickListener {
    /**
     * Handler message code for favorite results. handleMessage also uses the literal codes 0
     * (error toast), 1 (update views with parsed tabs) and 10 (login expired).
     */
    private final int HANDLER_POPUP_MENU = 2;
    /**
     * Used both when favorite() opens the login screen and when an expired token is handled;
     * onActivityResult re-queries the favorite state after either succeeds.
     */
    private final int REQUEST_CODE_LOGIN = 1;

    /**
     * Replaced by json2data and restored from saved state; update renders one comment view plus a
     * divider per entry.
     */
    protected ArrayList<Comment> comments = new ArrayList<Comment>();
    /**
     * Tabs already rendered; update appends to this list, so the restore path in onCreate clears
     * it before calling update.
     */
    protected ArrayList<PoiTab> poiTabs = new ArrayList<PoiTab>(5);

    protected final PagerAdapterImpl pagerAdapter = new PagerAdapterImpl();
    /**
     * One array per tab, indexed like poiTabs; each element is a row holding up to two pois, built
     * in pairs by json2data or by the restore path.
     */
    protected PoiRowData[][] pagerDataSource;
    /**
     * Pixel height of one recommendation row; the pager adapter and setViewPagerHeight both use
     * it, so they agree on the total height.
     */
    protected int recommendRowHeight;

    /**
     * Row positions in the popup menu; they must match the order in which initPopupMenu adds the
     * items.
     */
    private final int POPUP_MENU_SHARE = 0;
    private final int POPUP_MENU_FAVORITE = 1;
    private final int POPUP_MENU_HOME = 2;

    /**
     * Action codes passed to favorite(); any value other than ADD or REMOVE is treated as a state
     * query.
     */
    private final int FAVORITE_ACTION_STATE = 0;// 查看收藏状态
    private final int FAVORITE_ACTION_ADD = 1;// 添加收藏
    private final int FAVORITE_ACTION_REMOVE = 2;// 删除收藏

    protected TitleBar barTitle;
    protected ImageView btnBack;
    protected ImageView btnMenu;
    protected PopupMenuView popupMenu;
    protected ImageView imgCover;
    protected MapView map;
    protected TextView txtTitle;
    protected TextView txtTip;
    protected View containerAddress;
    protected TextView txtAddress;
    protected TextView txtTicket;
    protected TextView txtTime;
    protected TextView txtTraffic;
    protected TextView txtTimeConsuming;
    protected TextView txtSummary;
    protected TextView txtCardDescription;
    protected LinearLayout containerPoiTips;
    protected TextView txtPoiTips;
    protected TextView txtIxrivel;
    protected TextView txtRecommend;
    protected LinearLayout containerList;
    protected PoiTabIndicatorView indicator;
    protected ViewPager pager;

    protected View containerCard;
    protected Button btnCardBack;

    /**
     * Stays null until data has been parsed. The map touch, the menu, the address card and the
     * loading hide listener all check it, and a null value when loading hides closes the activity.
     */
    protected Place place;
    private AlphaTitleBarController controllerTitleBar;
    private HSZScrollView viewScroll;
    private ShareController controllerShare;

    private SharePanelView viewSharePanel;
    private BottomLayerView layerShare;

    /**
     * Place id from the intent or saved state; it is used for the request, the offline file path
     * and the cache key.
     */
    private int id;
    /**
     * City of the offline package; zero or less means no city was passed, and the offline check is
     * then skipped on restore.
     */
    private int cityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.place);

        Resources res = getResources();
        // Row height is half of the screen width left over after three large paddings, plus the
        // tip strip. For example, a width of 1080 with a padding of 30 gives (1080 - 90) / 2 = 495
        // plus the tip height.
        recommendRowHeight = (res.getDisplayMetrics().widthPixels - res
                .getDimensionPixelSize(R.dimen.padding_large) * 3) / 2
                + res.getDimensionPixelSize(R.dimen.poi_grid_item_tip_height);

        // Overridden below so that hiding the loading layer can finish the activity when nothing
        // loaded.
        initLoading();

        // This lookup is overwritten by initSharePanel, which creates its own layer and adds it
        // over the content.
        layerShare = (BottomLayerView) findViewById(R.id.layer);

        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);
        btnBack = barTitle.getLeftImageView();
        btnBack.setOnClickListener(this);
        btnMenu = barTitle.getRightImageView();
        btnMenu.setOnClickListener(this);
        // The menu button stays hidden until update shows it, so the popup menu can't open before
        // place exists.
        btnMenu.setVisibility(View.GONE);

        containerList = (LinearLayout) findViewById(R.id.container);

        containerCard = findViewById(R.id.card);
        // Consumes every touch so that taps on the card overlay never reach the scroll content
        // behind it.
        containerCard.setOnTouchListener(new View.OnTouchListener() {

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                NBSEventTrace.onTouchEvent(v, event);
                return true;
            }

        });
        txtCardDescription = (TextView) findViewById(R.id.description);
        btnCardBack = (Button) findViewById(R.id.close);
        btnCardBack.setOnClickListener(this);

        imgCover = (ImageView) findViewById(R.id.cover);

        txtTitle = (TextView) findViewById(R.id.title);
        txtTip = (TextView) findViewById(R.id.tip);
        containerAddress = findViewById(R.id.address_container);
        containerAddress.setOnClickListener(this);
        txtAddress = (TextView) findViewById(R.id.address);
        txtTicket = (TextView) findViewById(R.id.ticket);
        txtTime = (TextView) findViewById(R.id.time);
        txtTraffic = (TextView) findViewById(R.id.traffic);
        txtTimeConsuming = (TextView) findViewById(R.id.time_consuming);
        txtSummary = (TextView) findViewById(R.id.place_summary);
        containerPoiTips = (LinearLayout) findViewById(R.id.container_tips);
        containerPoiTips.setVisibility(View.GONE);
        txtPoiTips = (TextView) findViewById(R.id.ixrivel_tips);
        txtIxrivel = (TextView) findViewById(R.id.ixrivel);
        txtRecommend = (TextView) findViewById(R.id.recommend);

        indicator = (PoiTabIndicatorView) findViewById(R.id.indicator);
        indicator.listener = this;
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);

        // Requests the MapBox map id for this context; the map view itself uses osmdroid's default
        // tile source.
        new MapBoxTileSource().retrieveMapBoxMapId(this);
        final ITileSource tileSource = TileSourceFactory.DEFAULT_TILE_SOURCE;
        map = (MapView) findViewById(R.id.map);
        map.setTileSource(tileSource);
        map.setMultiTouchControls(true);
        map.setOnTouchListener(new View.OnTouchListener() {

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                NBSEventTrace.onTouchEvent(v, event);
                // Opens the full map only on finger up and only when coordinates are known and
                // non-zero. Returning false lets the map still handle its own drag and zoom
                // gestures.
                if (place != null && place.getLatitude() != 0 && place.getLongitude() != 0 && event.getAction() == MotionEvent.ACTION_UP) {
                    MapActivity.start(PlaceActivity.this, place.getLatitude(), place.getLongitude());
                    StatisticsBuilder params = StatisticsBuilder.getIntstance().poiDetailMap(getApplicationContext());
                    StatisticsBackstageExecutor.submitBackstageTask(params);
                }
                return false;
            }

        });
        IMapController mapController = map.getController();
        // Only the zoom is set here; update sets the center and adds the marker once coordinates
        // are parsed.
        mapController.setZoom(15);

        // The receiver registered here is unregistered in onDestroy, so these two calls must stay
        // paired.
        initSharePanel();
        controllerShare.registerReceiver();

        initPopupMenu();

        // The cover is forced square at screen width; the title bar controller uses the same width
        // as its alpha scale.
        initScrollAlpha();
        ViewGroup.LayoutParams params = imgCover.getLayoutParams();
        int screenSize = res.getDisplayMetrics().widthPixels;
        params.width = params.height = screenSize;
        imgCover.setLayoutParams(params);

        // Restore path: place, comments and tabs come back from the bundle. pagerDataSource isn't
        // saved, so it is rebuilt from the tabs.
        if (savedInstanceState != null) {// 被系统回收
            place = savedInstanceState.getParcelable("data");
            comments = savedInstanceState.getParcelableArrayList("param1");
            ArrayList<PoiTab> savedPoiTabs = savedInstanceState.getParcelableArrayList("param2");

            this.id = savedInstanceState.getInt("id");
            this.cityId = savedInstanceState.getInt("city_id");
            // The offline check needs a city; without one isOfflineMode keeps whatever value the
            // base class holds.
            if (cityId > 0) {
                this.initOfflineModule();
            }

            if (isOfflineMode) {
                map.setVisibility(View.GONE);
                View viewLine = findViewById(R.id.line);
                viewLine.setVisibility(View.GONE);
            }

            // Pairs pois two per row, as json2data does. For 5 pois, Math.round(2.5f) gives 3
            // rows: (0,1), (2,3) and (4,null). For 0 pois it gives an empty row array.
            int size = savedPoiTabs.size();
            pagerDataSource = new PoiRowData[size][];
            for (int i = 0; i < size; i++) {
                PoiTab poiTab = savedPoiTabs.get(i);
                int poiSize = poiTab.getPois().size();
                pagerDataSource[i] = new PoiRowData[Math.round(poiSize / 2f)];
                for (int subIndex = 0, dataIndex = 0; subIndex < poiSize; subIndex += 2, dataIndex++) {
                    Poi poi = poiTab.getPois().get(subIndex);
                    Poi secondPoi = subIndex + 1 < poiTab.getPois().size() ? poiTab.getPois().get(
                            subIndex + 1) : null;
                    pagerDataSource[i][dataIndex] = new PoiRowData(poi, secondPoi);
                }
            }

            // update appends to poiTabs, so clearing here prevents duplicate indicator children
            // and pages after a restore.
            poiTabs.clear();

            // A null place means the activity was recycled before any data arrived, so the data is
            // fetched again by id.
            if (place == null) {
                obtainData(id);
            } else {
                update(savedPoiTabs);
            }
        } else {
            // A missing city_id reads as 0; start(context, id) passes -1, which is never put into
            // the intent.
            this.id = getIntent().getIntExtra("id", 0);
            this.cityId = getIntent().getIntExtra("city_id", 0);
            this.initOfflineModule();
            if (isOfflineMode) {
                map.setVisibility(View.GONE);
                View viewLine = findViewById(R.id.line);
                viewLine.setVisibility(View.GONE);
                // The offline file lives at <base>/<cityId>/poi/<id>/<id>.json, and
                // getBaseOfflinePath already appends the city.
                String pathPoi = getBaseOfflinePath();
                String dirPoi = pathPoi + "/poi/" + id;
                String fileNamePoi = id + ".json";
                File file = new File(dirPoi, fileNamePoi);
                this.initOffLine(file.getAbsolutePath());
            } else {
                // The cache key is built from the "place" tag, the current user object and the
                // place id, the same way obtainData and favorite build it.
                Cache cache = Cache
                        .findById(Cache.getCacheId("place", App.SELF, String.valueOf(id)), App.DB);
                // A missing or empty cache entry falls back to the network request.
                if (cache == null || TextUtils.isEmpty(cache.getContent())) {
                    obtainData(id);
                } else {
                    try {
                        List<PoiTab> poiTabs = json2data(NBSJSONObjectInstrumentation.init(cache.getContent()), null);
                        update(poiTabs);
                        // The state is queried only for a logged-in user, because favorite() would
                        // otherwise open the login screen.
                        if (App.SELF != null) {
                            // 获取收藏状态
                            favorite(FAVORITE_ACTION_STATE, "yp_poi");
                        }
                    } catch (JSONException e) {
                        // A cache entry that fails to parse is only logged; no request is made, so
                        // the page stays without data.
                        ELog.e(e);
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys here must match the ones read in onCreate's restore branch.
        outState.putParcelable("data", place);
        outState.putParcelableArrayList("param1", comments);
        outState.putParcelableArrayList("param2", poiTabs);
        outState.putInt("city_id", this.cityId);
        outState.putInt("id", this.id);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful login refreshes the favorite state; every other result is handed to the
        // share controller.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_LOGIN) {
            favorite(FAVORITE_ACTION_STATE, "yp_poi");
        } else {
            controllerShare.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        controllerShare.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        controllerShare.unregisterReceiver();
        super.onDestroy();
    }

    /**
     * Parses one detail response. It sets place and replaces comments and pagerDataSource, but
     * returns the tabs without touching this.poiTabs, so update decides when they are shown. The
     * "poiInfo", "comment" and "interest" keys are required and throw JSONException when absent;
     * "shareUrl" is optional. offlineDirPath is null for network and cache data.
     */
    protected List<PoiTab> json2data(JSONObject json, String offlineDirPath) throws JSONException {
        place = new Place(json.getJSONObject("poiInfo"), offlineDirPath);
        place.setShareUrl(json.optString("shareUrl"));
        JSONArray jsonComments = json.getJSONArray("comment");
        int size = jsonComments.length();
        comments.clear();
        for (int i = 0; i < size; i++) {
            JSONObject jsonComment = jsonComments.getJSONObject(i);
            Comment comment = new Comment(jsonComment);
            comments.add(comment);
        }

        JSONArray jsonPoiTabs = json.getJSONArray("interest");
        size = jsonPoiTabs.length();
        List<PoiTab> poiTabs = new ArrayList<PoiTab>(size);
        // Sized to the tab count so that pagerDataSource[i] always belongs to the tab at index i.
        pagerDataSource = new PoiRowData[size][];
        for (int i = 0; i < size; i++) {
            JSONObject jsonPoiTab = jsonPoiTabs.getJSONObject(i);
            PoiTab poiTab = new PoiTab(jsonPoiTab);
            poiTabs.add(poiTab);

            int poiSize = poiTab.getPois().size();
            // Same pairing as the restore path: 3 pois give Math.round(1.5f) = 2 rows, the second
            // holding one poi and a null.
            pagerDataSource[i] = new PoiRowData[Math.round(poiSize / 2f)];
            for (int subIndex = 0, dataIndex = 0; subIndex < poiSize; subIndex += 2, dataIndex++) {
                List<Poi> pois = poiTab.getPois();
                Poi poi = pois.get(subIndex);
                Poi secondPoi = subIndex + 1 < pois.size() ? pois.get(subIndex + 1) : null;
                pagerDataSource[i][dataIndex] = new PoiRowData(poi, secondPoi);
            }
        }

        return poiTabs;
    }

    @SuppressLint("InflateParams")
    protected void update(List<PoiTab> poiTabs) {
        updatePopupMenuFavorite();
        btnMenu.setVisibility(View.VISIBLE);
        String url = place.getCoverUrls().get(0);
        // 本地文件需加上 file:// 前缀
        if (!Tools.isHttp(url)) {
            url = "file://" + url;
        }
        ImageLoader.getInstance().displayImage(url, imgCover,
                App.IMAGE_LOADER_NO_DELAY_MEMORY_STRETCH_OPTIONS);

        // The anchor (0.5, 1) puts the bottom center of the pin icon on the coordinate.
        GeoPoint position = new GeoPoint(place.getLatitude(), place.getLongitude());
        IMapController mapController = map.getController();
        mapController.setCenter(position);
        Marker marker = new Marker(map);
        marker.setIcon(getResources().getDrawable(R.drawable.icon_location_marker));
        marker.setPosition(position);
        marker.setAnchor(0.5f, 1);
        map.getOverlays().add(marker);

        SpannableStringBuilder sb = new SpannableStringBuilder(place.getChineseName()).append('\n')
                .append(place.getEnglishName());
        // The subtitle span covers only the English name; its start is the total length minus that
        // name's length, which skips the Chinese name and the newline.
        sb.setSpan(App.SUB_TITLE_SPAN, sb.length() - place.getEnglishName().length(), sb.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        txtTitle.setText(sb);
        // The builder is reused for the tip, the recommend header and the card, so its text and
        // spans are cleared between uses.
        sb.clear();
        sb.clearSpans();

        String rankText = String.valueOf(place.getRank());
        String poiTotalText = String.valueOf(place.getPoiTotal());
        String percentText = String.valueOf(place.getPercent());
        String tip = getString(R.string.place_detail_tip);

        // Placeholders $1 to $5 in the template receive the city, type name, rank, total and
        // percent, in that order.
        tip = tip.replaceAll("\\$1", place.getCity()).replaceAll("\\$2", place.getPoiTypeName())
                .replaceAll("\\$3", rankText).replaceAll("\\$4", poiTotalText)
                .replaceAll("\\$5", percentText);

        sb.append(tip);
        // The rank span starts after the city and type name plus three template characters. For
        // example, a 5-character city and a 6-character type give start 14, and rank "3" gives end
        // 15.
        int start = place.getCity().length() + place.getPoiTypeName().length() + 3, end = start
                + rankText.length();
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.poi_tip_rank)) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the rank at 1.4 times the tip's text size, on top of the rank color.
                ds.setTextSize(txtTip.getTextSize() * 1.4f);
            }
        }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The percent span runs from the percent digits through the first '%' in the filled text.
        // For example, with percent "85" and '%' at index 20, the span covers 18 to 21.
        end = tip.indexOf('%');
        start = end - percentText.length();
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.poi_tip_percent)),
                start, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        txtTip.setText(sb);
        // The tip text is fully built but the view stays hidden.
        txtTip.setVisibility(View.GONE);

        txtAddress.setText(place.getAddress());
        txtTicket.setText(place.getTicket());
        txtTime.setText(place.getTime());
        txtTraffic.setText(place.getTraffic());
        // Fills the duration template with the parsed time and the hour unit.
        txtTimeConsuming.setText(
                getString(R.string.place_detail_time_consuming)
                        .replaceAll("\\$1", place.getTimeConsuming())
                        .replaceAll("\\$2", "小时"));
        txtSummary.setText(place.getDescription());

        // The tips container was hidden in onCreate and is shown only when tips are non-empty.
        if (!TextUtils.isEmpty(place.getTips())) {
            containerPoiTips.setVisibility(View.VISIBLE);
            txtPoiTips.setText(place.getTips());
        }

        txtIxrivel.setText(place.getSpot());

        sb.clear();
        sb.clearSpans();
        // The last six characters of the layout's header text are drawn grey at 0.8 times the
        // size. For a 10-character header the span is 4 to 10.
        sb.append(txtRecommend.getText());
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_grey_dark)) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setTextSize(txtRecommend.getTextSize() * 0.8f);
            }
        }, sb.length() - 6, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        txtRecommend.setText(sb);

        // Appends the new tabs, adds one indicator child per tab and remembers whether every tab
        // has no pois.
        synchronized (this.poiTabs) {
            this.poiTabs.addAll(poiTabs);
            boolean isEmpty = true;
            for (int i = 0; i < this.poiTabs.size(); i++) {
                PoiTab tab = this.poiTabs.get(i);
                indicator.addChild(tab.getChineseName());
                if (!tab.getPois().isEmpty()) {
                    isEmpty = false;
                }
            }
            indicator.setCurrent(0);

            pagerAdapter.notifyDataSetChanged();
            // Keeps every tab page instantiated so that switching tabs never rebuilds row views.
            pager.setOffscreenPageLimit(this.poiTabs.size());

            // With no tabs, or only empty tabs, it hides children walking backward from the
            // second-to-last child of containerList, stopping after txtRecommend. txtRecommend
            // must therefore sit before that position in containerList.
            if (this.poiTabs.isEmpty() || isEmpty) {
                for (int i = containerList.getChildCount() - 2;; i--) {
                    View v = containerList.getChildAt(i);
                    v.setVisibility(View.GONE);
                    if (v == txtRecommend) {
                        break;
                    }
                }
            } else {
                // The pager starts on tab 0, so its height is sized to that tab's rows;
                // onPageSelected resizes it on later changes.
                setViewPagerHeight(0);
            }
        }

        // Card text is the English name, three newlines, then the local address, or the regular
        // address when the local one is empty, then three newlines.
        String cardTemplate = new StringBuilder(place.getEnglishName())
        .append("\n\n\n")
        .append(TextUtils.isEmpty(place.getAddressLocal()) ? place.getAddress() : place.getAddressLocal())
        .append("\n\n\n").toString();
        sb.clear();
        sb.clearSpans();
        sb.append(cardTemplate);
        // The span covers only the address. For a 6-character name, start is 9; a 20-character
        // address gives end 29.
        start = place.getEnglishName().length() + 3;
        end = start + (TextUtils.isEmpty(place.getAddressLocal()) ? place.getAddress().length() : place.getAddressLocal().length());
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_large));
            }
        }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        txtCardDescription.setText(sb);

        // Finds the comment header by id. It and its next two siblings form the comment section
        // that is shown or hidden as a group.
        int commentContainerStart = -1;
        int count = containerList.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = containerList.getChildAt(i);
            if (child.getId() == R.id.comment) {
                commentContainerStart = i;
                break;
            }
        }

        // This relies on a view with id comment existing in containerList, followed by at least
        // two more children.
        if (comments == null || comments.size() == 0) {
            containerList.getChildAt(commentContainerStart).setVisibility(View.GONE);
            containerList.getChildAt(commentContainerStart + 1).setVisibility(View.GONE);
            containerList.getChildAt(commentContainerStart + 2).setVisibility(View.GONE);
        } else {
            containerList.getChildAt(commentContainerStart).setVisibility(View.VISIBLE);
            containerList.getChildAt(commentContainerStart + 1).setVisibility(View.VISIBLE);
            containerList.getChildAt(commentContainerStart + 2).setVisibility(View.VISIBLE);

            // New views are inserted at header + 2, which pushes the section's third child down
            // below them. For example, with the header at 10, the comments land at 12, 14 and so
            // on, each followed by a divider.
            commentContainerStart += 2;

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            String timePattern = getString(R.string.journey_comment_time);
            int margin = getResources().getDimensionPixelSize(R.dimen.padding_default);
            int devideHeight = getResources()
                    .getDimensionPixelSize(R.dimen.padding_small);
            for (int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);

                View commentView = inflater.inflate(R.layout.comment, null);

                TextView nick = (TextView) commentView.findViewById(R.id.nick);
                nick.setText(comment.getNickname());

                TextView content = (TextView) commentView.findViewById(R.id.content);
                content.setText(comment.getContent());

                TextView time = (TextView) commentView.findViewById(R.id.time);
                // The date is placed into the $1 slot of the comment time template.
                time.setText(timePattern.replaceAll("\\$1",
                        App.YYYY_MM_DD_FORMAT.format(comment.getTime())));

                LinearLayout.LayoutParams commentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                commentParams.rightMargin = margin;
                commentParams.leftMargin = margin;
                containerList.addView(commentView,
                        commentContainerStart, commentParams);

                // Advancing after each insert keeps the comments in list order, each with its
                // divider directly below.
                commentContainerStart++;

                LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, devideHeight);
                divParams.rightMargin = margin;
                divParams.leftMargin = margin;
                View div = new View(this);
                div.setBackgroundResource(R.color.white);
                containerList.addView(div, commentContainerStart, divParams);

                commentContainerStart++;
            }
        }
    }

    /**
     * Height is rows times row height plus one large padding between neighbouring rows, matching
     * the adapter's top margins. For 3 rows: 3 * rowHeight + 2 * padding. An empty tab gives 0.
     */
    private void setViewPagerHeight(int position) {
        PoiRowData[] pagerItem = pagerDataSource[position];
        int viewPagerChildCount = pagerItem.length;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pager
                .getLayoutParams();
        params.height = recommendRowHeight * viewPagerChildCount
                + getResources().getDimensionPixelSize(R.dimen.padding_large)
                * Math.max(0, viewPagerChildCount - 1);
        pager.setLayoutParams(params);
    }

    /**
     * Without network it only shows a toast and doesn't show the loading layer. Otherwise it
     * requests the detail with the user's token, or null when logged out, a square cover of screen
     * width and the grid cover size. Results reach the views only through handler messages.
     */
    protected void obtainData(int id) {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            showLoading();
            String token = App.SELF == null ? null : App.SELF.getToken();
            int screenSize = getResources().getDisplayMetrics().widthPixels;
            req = HTTP.getPoiDetail(token, String.valueOf(id), new int[] {
                    screenSize, screenSize
            }, PoiItemView.getCoverSize(this));
            OkHttpClient http = App.http;
            Request request = req.request;
            (!(http instanceof OkHttpClient) ? http.newCall(request) : NBSOkHttp2Instrumentation
                    .newCall(http, request)).enqueue(new JsonHttpResponse() {

                @Override
                protected void onComplete(Object data) {
                    ELog.i(data.toString());
                    try {
                        // json2data runs inside the callback and assigns place there, before the
                        // update message is handled.
                        List<PoiTab> poiTabs = json2data((JSONObject) data, null);
                        handler.sendMessage(handler.obtainMessage(1, poiTabs));

                        // The cache key uses the poi id from the response, not the requested id,
                        // and the stored content is the raw response text.
                        Cache cache = new Cache(Cache.getCacheId("place", App.SELF,
                                String.valueOf(place.getPoiId())), data.toString(),
                                System.currentTimeMillis());
                        Cache.insert(cache, App.DB);
                        req = null;
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();

                        // Any parse or cache failure becomes the generic message. handleMessage
                        // hides loading, and the hide listener finishes the activity while place
                        // is still null.
                        handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                        req = null;
                    }
                }

                @Override
                protected void onError(int error, String errorMessage, Exception e) {
                    ELog.e("Error:" + error + " Msg:" + errorMessage + " Exception:"
                            + (e == null ? null : e.getMessage()));
                    handler.sendMessage(handler.obtainMessage(0, errorMessage));
                    req = null;
                }
            });
        }
    }

    /**
     * Messages that arrive after destroy are dropped. Every message is reported as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (!isDestroyed) {
            if (msg.what == 0) {// 错误
                dismissLoading();
                if (msg.obj != null) {
                    showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
                }
            } else if (msg.what == 1) {// 更新界面
                dismissLoading();

                @SuppressWarnings("unchecked")
                List<PoiTab> poiTabs = (List<PoiTab>) msg.obj;
                update(poiTabs);
            } else if (msg.what == HANDLER_POPUP_MENU) {
                if (msg.obj instanceof String) {
                    showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
                }
                if (msg.arg1 == 1) {
                    updatePopupMenuFavorite();
                }
                popupMenu.notifyDataSetInvalidated();
            } else if (msg.what == 10) {// 登录失效
                dismissLoading();
                LoginActivity.handleTokenInvalid(this, REQUEST_CODE_LOGIN);
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // Back in the title bar closes the address card first and leaves only when no card is
        // open.
        if (v == barTitle.getLeftImageView()) {
            if (containerCard.getVisibility() == View.VISIBLE) {
                containerCard.setVisibility(View.GONE);
            } else {
                finish();
                overridePendingTransition(0, R.anim.zoom_out);
            }
        } else if (v == btnMenu) {
            // The menu only opens once data has loaded.
            if (place != null) {
                popupMenu.show();
            }
        } else if (v == btnCardBack) {
            containerCard.setVisibility(View.GONE);
        } else if (v == containerAddress) {
            // The address card opens only when place is loaded, and its opening is also reported
            // to statistics.
            if(place != null) {
                containerCard.setVisibility(View.VISIBLE);
                StatisticsBuilder params = StatisticsBuilder.getIntstance().poiDetailAddress(getApplicationContext());
                StatisticsBackstageExecutor.submitBackstageTask(params);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow initPopupMenu's add order. place is non-null here because the menu
        // opens only when it is set.
        if (position == POPUP_MENU_SHARE) {
            popupMenu.hide();
            share();
            StatisticsBuilder params = StatisticsBuilder.getIntstance().poiDetailShare(getApplicationContext(), this.id);
            StatisticsBackstageExecutor.submitBackstageTask(params);
        } else if (position == POPUP_MENU_FAVORITE) {
            popupMenu.hide();
            // Toggles the favorite: a favorited place is removed, any other is added.
            if (place.isFavorite()) {
                favorite(FAVORITE_ACTION_REMOVE, "yp_poi");
            } else {
                favorite(FAVORITE_ACTION_ADD, "yp_poi");
            }
        } else if (position == POPUP_MENU_HOME) {
            popupMenu.hide();
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP brings back an existing main screen in the task and finishes the
            // activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes layers in order: the card, the share layer unless it is still animating, the
        // popup menu, and only then the activity.
        if (containerCard.getVisibility() == View.VISIBLE) {
            containerCard.setVisibility(View.GONE);
        } else if (layerShare.getVisibility() == View.VISIBLE && !layerShare.isPlaying()) {
            hideLayer(layerShare);
        } else if (popupMenu.isShown()) {
            popupMenu.hide();
        } else {
            super.onBackPressed();
            overridePendingTransition(0, R.anim.zoom_out);
        }
    }

    @Override
    public void onIndicatorClick(View v, int index) {
        // onPageSelected resizes the pager when the page changes.
        pager.setCurrentItem(index, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Resizes the pager to the new tab's row count and keeps the indicator in step with swipes.
     */
    @Override
    public void onPageSelected(int index) {
        setViewPagerHeight(index);
        indicator.setCurrent(index);
    }

    /**
     * Builds one vertical column of row views per tab from pagerDataSource; getCount follows
     * poiTabs, so both must have the same length.
     */
    protected class PagerAdapterImpl extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout v = new LinearLayout(container.getContext());
            v.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams defaultParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, recommendRowHeight);
            defaultParams.topMargin = getResources().getDimensionPixelSize(
                    R.dimen.padding_large);

            // One PoiListRowView per row, each showing up to two pois.
            PoiRowData[] pagerItem = pagerDataSource[position];
            for (int i = 0; i < pagerItem.length; i++) {
                PoiListRowView itemView = new PoiListRowView(container.getContext());
                itemView.update(pagerItem[i]);

                if (i == 0) {
                    // The first row takes full width (-1 is MATCH_PARENT) with no top margin;
                    // later rows get a large top margin, which matches setViewPagerHeight's
                    // formula.
                    v.addView(itemView, -1, recommendRowHeight);
                } else {
                    v.addView(itemView, defaultParams);
                }
            }
            container.addView(v);
            return v;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return poiTabs.get(position).getChineseName();
        }

        @Override
        public int getCount() {
            return poiTabs.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are identified by the column view that instantiateItem returns.
            return arg0 == arg1;
        }

    }

    /**
     * Item order defines the POPUP_MENU_* positions: share, favorite, home.
     */
    private void initPopupMenu() {
        popupMenu = (PopupMenuView) findViewById(R.id.popup_menu);
        popupMenu.setOnItemClickListener(this);

        ArrayList<PopupMenuView.MenuItem> menuItems = popupMenu.getMenuItems();
        menuItems
                .add(new PopupMenuView.MenuItem(R.drawable.icon_share1, getString(R.string.share)));
        menuItems.add(new PopupMenuView.MenuItem(R.drawable.icon_favorite2, getString(R.string.favorite)));
        menuItems.add(new PopupMenuView.MenuItem(R.drawable.icon_home_grey, getString(R.string.to_home)));

        popupMenu.notifyDataSetChanged();
    }

    /**
     * Only changes the favorite row's icon and label; callers must notify the menu for the change
     * to show.
     */
    private void updatePopupMenuFavorite() {
        if (place != null) {
            PopupMenuView.MenuItem mi = popupMenu.getMenuItems().get(POPUP_MENU_FAVORITE);
            if (place.isFavorite()) {
                mi.setIconResId(R.drawable.icon_favorite2_selected);
                mi.setName(getString(R.string.favorited));
            } else {
                mi.setIconResId(R.drawable.icon_favorite2);
                mi.setName(getString(R.string.favorite));
            }
        }
    }

    /**
     * @param action 收藏动作，0代表查询收藏状态，1代表添加收藏，2代表移除收藏
     * @param biz    业务对象类型
     */
    private void favorite(int action, String biz) {
        // Checks network first, then login; without a user it opens the login screen for a result.
        // For add and remove, a successful reply sets the flag from the action alone. A state
        // query reads "isFavorite" and treats only "1" as favorited.
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else if (App.SELF == null) {
            showToast(R.string.please_login, Toast.LENGTH_SHORT);
            startActivityForResult(new Intent(this, LoginActivity.class),
                    REQUEST_CODE_LOGIN);
        } else {
            JsonHttpResponse httpResponse = new JsonHttpResponse() {

                @Override
                protected void onComplete(Object data) {
                    ELog.i("Data:" + data.toString());
                    String toast = null;
                    try {
                        // The toast stays null for a state query, so handleMessage refreshes the
                        // menu without a message.
                        if (action == FAVORITE_ACTION_ADD) {
                            place.setFavorite(true);
                            toast = getString(R.string.add_favorite_success);
                        } else if (action == FAVORITE_ACTION_REMOVE) {
                            place.setFavorite(false);
                            toast = getString(R.string.remove_favorite_success);
                        } else {
                            JSONObject json = (JSONObject) data;
                            place.setFavorite("1".equals(json.getString("isFavorite")));
                        }

                        // Writes the new flag into the cached JSON so a later open from cache
                        // shows the same state. Any exception here is only logged, and the menu
                        // refresh message is still sent.
                        Cache cache = Cache.findById(Cache.getCacheId("place",
                                App.SELF, String.valueOf(place.getPoiId())),
                                App.DB);
                        JSONObject json = NBSJSONObjectInstrumentation.init(cache.getContent());
                        Place.update(json, place);
                        cache.setContent(json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(json) : json.toString());
                        Cache.insert(cache, App.DB);
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        req = null;
                    }
                    handler.sendMessage(handler.obtainMessage(
                            HANDLER_POPUP_MENU, 1, 0, toast));
                    req = null;
                }

                @Override
                protected void onError(int error, String errorMessage, Exception e) {
                    ELog.e("Error:" + error + " Msg:" + errorMessage + " Exception:"
                            + (e == null ? null : e.getMessage()));
                    // Code 10 routes to login handling and code -99998 shows nothing; any other
                    // code shows its message.
                    if (error == 10) {
                        handler.sendEmptyMessage(10);
                    } else if (error != -99998) {
                        handler.sendMessage(handler.obtainMessage(0, errorMessage));
                    }
                    req = null;
                }
            };

            // The request is chosen from the action; any action other than ADD or REMOVE asks for
            // the current state.
            RequestWrapper wrapper;
            if (action == FAVORITE_ACTION_ADD) {
                wrapper = HTTP.addFavorite(String.valueOf(place.getPoiId()), biz,
                        App.SELF.getToken());
            } else if (action == FAVORITE_ACTION_REMOVE) {
                wrapper = HTTP.removeFavorite(String.valueOf(place.getPoiId()), biz,
                        App.SELF.getToken());
            } else {
                wrapper = HTTP.isFavorite(String.valueOf(place.getPoiId()), biz,
                        App.SELF.getToken());
            }
            OkHttpClient http = App.http;
            Request request = wrapper.request;
            (!(http instanceof OkHttpClient) ? http.newCall(request) : NBSOkHttp2Instrumentation
                    .newCall(http, request)).enqueue(httpResponse);
        }
    }

    /**
     * Offline mode is on only when the city directory exists and isSupport accepts it; otherwise
     * it is forced off.
     */
    protected void initOfflineModule() {
        String path = getBaseOfflinePath();
        File basicDir = new File(path);
        if (basicDir.exists()) {
            this.isOfflineMode = this.isSupport(basicDir);
        } else {
            this.isOfflineMode = false;
        }
    }

    @Override
    protected String getBaseOfflinePath() {
        // Appends the city id to the base path, so every offline lookup in this class is per city.
        return super.getBaseOfflinePath() + "/" + this.cityId;
    }

    /**
     * Reads the offline JSON, passes it through JsonHttpResponse.handle, then parses it with the
     * city directory so Place gets that directory. Any failure is reported, offline mode is
     * cancelled and the data is fetched from the network instead.
     */
    private void initOffLine(String offLineTagPath) {

        try {
            String strData = FileTools.readString(offLineTagPath);
            JSONObject jsonData = NBSJSONObjectInstrumentation.init(strData);
            jsonData = JsonHttpResponse.handle(getApplicationContext(), jsonData);

            ELog.i(jsonData instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(jsonData) : jsonData.toString());
            List<PoiTab> poiTabs = json2data(jsonData, this.getBaseOfflinePath());
            this.update(poiTabs);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(this.getApplicationContext(), e);
            this.cancelOfflineMode();
            this.obtainData(id);
        }
    }

    /**
     * Creates the share panel inside a hidden, animated bottom layer added over the whole content;
     * share() fills the panel and shows the layer.
     */
    private void initSharePanel() {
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

    /**
     * Uses the first non-empty cover URL and prefers its file in the image loader's disk cache
     * when that file exists.
     */
    private void share() {
        String imagePath = null;
        List<String> imagePaths = place.getCoverUrls();
        for (String i : imagePaths) {
            if (!TextUtils.isEmpty(i)) {
                imagePath = i;
                break;
            }
        }
        File img = ImageLoader.getInstance().getDiskCache().get(imagePath);
        String title = place.getChineseName();
        String content = place.getSpot();
        String url = place.getShareUrl();

        imagePath = img.exists() ? img.getAbsolutePath() : imagePath;

        String template = getResources().getString(R.string.share_template_share_sina);
        // Titles longer than 30 characters are cut to their first 25. A 40-character title becomes
        // 25 characters, while a 28-character title stays whole. replace treats "$1" literally.
        String sinaTitle = template.replace("$1", title.length() > 30 ? title.substring(0, 25) : title);
        // Records the page, place id and content type as the share origin before the per-target
        // data is added.
        controllerShare.setFrom("poi_detail", String.valueOf(place.getId()), "poiinfo");
        controllerShare.addWeiboData(sinaTitle, content, url, imagePath);
        controllerShare.addQQSessionData(title, content, url, imagePath, 0);
        controllerShare.addQZoneData(title, content, url, imagePath, 0);
        controllerShare.addWeixinSessionData(title, content, url, imagePath, 0);
        controllerShare.addWeixinCircleData(title, content, url, imagePath, 0);
        showLayer(layerShare);
    }

    /**
     * Attaches the hide listener once the base class has created the loading layer.
     */
    @Override
    public void initLoading() {
        super.initLoading();
        layerLoading.setOnHideListener(onLoadingHideListener);
    }

    protected final BaseLayerView.OnHideListener onLoadingHideListener = new BaseLayerView.OnHideListener() {

        @Override
        public void onPreHide() {

        }

        // When loading hides with no place parsed, the page has nothing to show, so it closes.
        @Override
        public void onHide() {
            if (place == null) {
                finish();
            }
        }

    };

    /**
     * The alpha scale is the screen width, which is also the cover height set in onCreate. Each
     * icon array gives the white and then the grey version used by the controller.
     */
    private void initScrollAlpha() {
        int alphaScaleValue = getResources().getDisplayMetrics().widthPixels;
        int[] leftImageResIds = {
                R.drawable.icon_back_white,
                R.drawable.icon_back_grey,
        };
        int[] rightImageResIds = {
                R.drawable.icon_more_white,
                R.drawable.icon_more_grey,
        };
        controllerTitleBar = new AlphaTitleBarController(getResources(), barTitle, alphaScaleValue,
                barTitle.getTitleView(), btnBack, leftImageResIds, btnMenu, rightImageResIds);

        viewScroll = (HSZScrollView) findViewById(R.id.scroll_container);
        viewScroll.setOnScrollListener(controllerTitleBar);
    }

    /**
     * Passes -1 so that no city extra is added; onCreate then reads city_id as 0.
     */
    public static void start(Context context, int id) {
        start(context, id, -1);
    }

    /**
     * A null context is ignored, and the city extra is added only for positive ids.
     */
    public static void start(Context context, int id, int cityId) {
        if (context != null) {
            Intent intent = new Intent(context, PlaceActivity.class);
            intent.putExtra("id", id);
            if (cityId > 0) {
                intent.putExtra("city_id", cityId);
            }
            context.startActivity(intent);
        }
    }
}
