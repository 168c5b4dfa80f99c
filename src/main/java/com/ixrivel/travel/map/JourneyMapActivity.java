/*
 * Shows one day of a journey on an osmdroid map, with a numbered marker for each POI and a bottom
 * panel that switches between a navigation bar, a swipeable POI info pager and a remark view. The
 * panel is chosen by the controller's mode (-1 full map, 0 navigation, 1 POI, 2 remark), and every
 * re-centre offsets the map by that panel's height. Day data comes from a one-hour database cache
 * or over HTTP. Either way it is posted to the handler as message 1, which rebuilds markers, pager
 * and panels, while message 0 shows an error toast. Broadcasts from the navigation view and taps
 * on markers, pager and map all go through switchPoi, obtainData or the mode change followed by
 * moveToCenter.
 */
package com.ixrivel.travel.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.OkHttpClient;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.Poi;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.journey.edit.EditJourneyActivity;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.HSZEventListener;
import elmevan.system.db.Cache;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * 行程地图
 *
 * mode info
 * -1: full map  0: navigation  1: poi  2: remark
 *
 */
public class JourneyMapActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Cached day data stays valid for one hour: 60 * 60 * 1000 = 3,600,000 ms.
     */
    private final long CACHE_DURATION = 60 * 60L * 1000;
    /**
     * These three lists run in parallel, indexed by POI position. markers holds the overlays, and
     * the two icon lists hold each POI's numbered normal and highlighted drawable.
     */
    private final List<Marker> markers = new LinkedList<Marker>();
    private final List<Drawable> markersNormal = new LinkedList<Drawable>();
    private final List<Drawable> markersHighlight = new LinkedList<Drawable>();
    /**
     * The marker's related object is the POI index set in updateMarker. Setting the ignore flag
     * stops the pending map single tap, which fires 300 ms later, from also toggling full-map
     * mode. Returning true consumes the tap.
     */
    private final Marker.OnMarkerClickListener markerClickListener = new Marker.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker, MapView arg1) {

            ELog.w("");
            Integer index = (Integer) marker.getRelatedObject();
            switchPoi(index);
            isIgnoreMapClickEvent.set(true);

            return true;
        }
    };
    /**
     * The touch goes to the gesture detector first. Because onDown returns false, the down event
     * is not consumed, so the MapView still pans, zooms and hits markers.
     */
    private final View.OnTouchListener onMapTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            NBSEventTrace.onTouchEvent(v, event);
            return gesture.onTouchEvent(event);
        }
    };
    /**
     * The ignore flag is set by a marker click and read by the delayed map-tap runnable. The
     * waiting flag makes sure only one such runnable is pending at a time. The runnable clears
     * both flags.
     */
    private final AtomicBoolean isIgnoreMapClickEvent = new AtomicBoolean();
    private final AtomicBoolean isWaitingMapClickEvent = new AtomicBoolean();
    /**
     * Only intents whose action_type is the navigation view's class name are handled. Type 5
     * selects the POI at index, 1 and 2 load the previous or next day within 1..totalDays, 4
     * closes the activity and 3 opens the remark panel. Any other type is ignored.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String sender = intent.getStringExtra("action_type");
            if (JourneyMapNavigationView.class.getName().equals(sender)) {
                int type = intent.getIntExtra("type", 0);
                if (type == 5) {
                    int index = intent.getIntExtra("index", 0);
                    switchPoi(index);
                } else if (type == 1) {
                    // Day 1 is the lower bound, so on day 1 the previous-day request does nothing.
                    if (null != data && data.currentDay > 1) {
                        obtainData(data.id, dataType, data.currentDay - 1);
                    }
                } else if (type == 2) {
                    if (null != data && data.currentDay < data.totalDays) {
                        obtainData(data.id, dataType, data.currentDay + 1);
                    }
                } else if (type == 4) {
                    finish();
                } else if (type == 3) {
                    controller.setMode(2);
                    moveToCenter();
                }
            }
        }
    };
    /**
     * A value of 0 requests the plain journey map and any other value the edit-time map. It also
     * picks the cache namespace and is passed on to the edit screen.
     */
    int dataType;
    /**
     * Pixel heights of the bottom panels, which setCenter uses to shift the map centre so the
     * current point sits in the visible area above the panel.
     */
    int heightNavigation;
    int heightPoiInfo;
    int heightRemark;
    String id;
    private IMapController controllerMap;
    private MapView map;
    private GestureDetector gesture;
    private RelativeLayout root;
    private GeoPoint current;
    private View btnBack;
    private View btnEdit;
    JourneyMapNavigationView viewNavigation;
    private JourneyMapActivityController controller;
    ViewPager pagerPoiInfo;
    PoiInfoPagerAdapter adapterPoiInfo;
    JourneyMapRemarkView viewRemark;
    JourneyMap data;
    /**
     * Dragging a POI info page or the remark view away returns to navigation mode and re-centres
     * for that panel height.
     */
    private final HSZEventListener onPoiInfoHideListener = new HSZEventListener() {

        @Override
        public void onEvent(Object... arg0) {
            controller.setMode(0);
            moveToCenter();
        }
    };
    private final HSZEventListener onRemarkHideListener = new HSZEventListener() {

        @Override
        public void onEvent(Object... arg0) {
            controller.setMode(0);
            moveToCenter();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.journey_map);

        initLoading();

        View view = findViewById(R.id.title_bar);
        root = (RelativeLayout) view.getParent();

        btnBack = findViewById(R.id.back);
        btnBack.setOnClickListener(this);
        btnEdit = findViewById(R.id.edit);
        btnEdit.setOnClickListener(this);

        // Order matters here. initMap must run before any centring, and initRemark reads
        // heightNavigation, so initNavigation must run before it. Each panel is added to the title
        // bar's parent and aligned to the bottom.
        initMap();
        initNavigation();
        initPoiInfo();
        initRemark();

        controller = new JourneyMapActivityController(this);
        // A fresh launch fetches day 1. A recreated activity restores the parcelled data without a
        // request, or fetches day 1 when none had come.
        if (null == savedInstanceState) {
            Intent intent = getIntent();
            id = intent.getStringExtra("id");
            dataType = intent.getIntExtra("type", 0);
            obtainData(id, dataType, 1);
        } else {
            id = savedInstanceState.getString("id");
            dataType = savedInstanceState.getInt("type");
            data = savedInstanceState.getParcelable("data");
            if (null == data) obtainData(id, dataType, 1);
            else update(data);
        }
        // Paired with the unregister in onDestroy.
        App.broadcast.registerReceiver(receiver, new IntentFilter("elmevan.system.BaseApplication.Notifcation"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("id", id);
        outState.putInt("type", dataType);
        // Saves the loaded day so a recreated activity can restore it without a new request.
        outState.putParcelable("data", data);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {

        // Hides any loading layer still showing from an unfinished request before the activity
        // goes away.
        if (layerLoading.isShown()) {
            dismissLoading();
        }

        App.broadcast.unregisterReceiver(receiver);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Any mode other than 0, including full map, first returns to the navigation panel. Only
        // from mode 0 does back leave the screen.
        int mode = controller.getMode();
        if (mode != 0) {
            controller.setMode(0);
        } else {

            if (layerLoading.isShown()) {
                dismissLoading();
            }

            super.onBackPressed();
        }
    }

    private void initMap() {

        gesture = new GestureDetector(this, new GestureListenerImpl());

        // Uses the standard OpenStreetMap tiles, starts at zoom 15 and lets pinch gestures zoom
        // the map.
        ITileSource tileSource = TileSourceFactory.MAPNIK;
        map = (MapView) findViewById(R.id.map);
        map.setTileSource(tileSource);
        map.setMultiTouchControls(true);
        map.setOnTouchListener(onMapTouchListener);
        controllerMap = map.getController();
        controllerMap.setZoom(15);
    }

    private void setCenter(GeoPoint point) {
        // Before layout the height is 0, which would divide by zero below. The method retries
        // after a second with the latest current point, not the argument, until the map has a
        // height.
        int mapHeight = map.getHeight();
        if (mapHeight == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != current) {
                        setCenter(current);
                    }
                }
            }, 1000);
            return;
        }
        BoundingBoxE6 box = map.getProjection().getBoundingBoxE6();
        int lat = box.getLatitudeSpanE6();
        // per is the latitude, in microdegrees, covered by one pixel, with integer division.
        // Example: a span of 20000 over 1000 px gives 20. A 200 px navigation panel then moves the
        // centre 200 * 20 / 2 = 2000 south, so the point sits 100 px above the centre, in the
        // middle of the uncovered area.
        int per = lat / mapHeight;

        int mode = controller.getMode();

        IGeoPoint center;

        // The offset depends on which panel is showing. heightRemark is read from the same
        // dimension as heightPoiInfo, so modes 1 and 2 shift by the same amount.
        switch (mode) {
            case 0:
                center = new GeoPoint(
                        current.getLatitudeE6() - heightNavigation * per / 2,
                        current.getLongitudeE6());
                break;

            case 1:
                center = new GeoPoint(
                        current.getLatitudeE6() - heightPoiInfo * per / 2, current.getLongitudeE6());

                break;

            case 2:
                center = new GeoPoint(
                        current.getLatitudeE6() - heightRemark * per / 2, current.getLongitudeE6());

                break;

            // Full-map mode, and any unknown mode, centres exactly on the point because no panel
            // covers the map.
            case -1:
            default:
                center = new GeoPoint(current.getLatitudeE6(), current.getLongitudeE6());

                break;
        }

        if (null != center) {
            controllerMap.animateTo(center);
        }
    }

    private void update(JourneyMap data) {

        // The field is assigned even when null, but then the views and overlays are left as they
        // were.
        this.data = data;
        if (null != data) {

            // Removes the previous day's markers before new ones are added.
            map.getOverlays().clear();
            map.invalidate();

            viewNavigation.update(data);
            viewNavigation.setVisibility(View.VISIBLE);
            viewNavigation.scrollReset();

            viewRemark.update(data);

            // Always passes 1, so the view starts on the first POI of the loaded day.
            updateByDay(1);
        }
    }

    private void updateByDay(int day) {

        Poi poi = null;
        // day is used as a one-based POI position. A day with no POIs leaves the map empty of
        // markers and keeps the old pager adapter.
        if (null != data && data.pois.length >= day) {
            poi = data.pois[day - 1];
        }

        if (null != poi) {
            // 生成坐标点icon、添加marker事件、设置icon
            updateMarker(0, true);

            // The old adapter is detached as a page listener first. Otherwise its onPageSelected
            // would keep calling switchPoi for the old data.
            if (null != adapterPoiInfo) {
                pagerPoiInfo.removeOnPageChangeListener(adapterPoiInfo);
            }
            adapterPoiInfo = new PoiInfoPagerAdapter();
            pagerPoiInfo.addOnPageChangeListener(adapterPoiInfo);
            pagerPoiInfo.setAdapter(adapterPoiInfo);

            // Sets current before the mode change so the delayed centring targets this POI.
            current = new GeoPoint(poi.latitude, poi.longitude);
            controllerMap.animateTo(current);
            controller.setMode(0);
            moveToCenter();
        }
    }

    private void updateMarker(int selectedIndex, boolean isAddToMap) {
        synchronized (markers) {
            if (isAddToMap) {

                // Rebuilding the icons first keeps markersNormal and markersHighlight the same
                // length as data.pois, which the get(i) calls below rely on.
                createLocationIcon(data.pois);
                markers.clear();

                int i = 0;
                for (Poi poi : data.pois) {

                    Marker marker = new Marker(map);
                    marker.setRelatedObject(i);
                    // The index stored as the related object is what the click listener hands to
                    // switchPoi.
                    marker.setIcon(i == selectedIndex
                            ? markersHighlight.get(i): markersNormal.get(i));
                    marker.setPosition(new GeoPoint(poi.latitude, poi.longitude));
                    // Anchors the icon at its bottom centre, so the tip of the pin marks the
                    // coordinate.
                    marker.setAnchor(0.5F, 1.0F);
                    marker.setOnMarkerClickListener(markerClickListener);

                    markers.add(marker);

                    i++;
                }

                map.getOverlays().addAll(markers);

            } else {
                int i = 0;
                for (Marker marker : markers) {
                    // Only one branch of the conditional runs, so i advances once per marker.
                    // Example: with selectedIndex 2, markers 0 and 1 get normal icons, 2 gets the
                    // highlight and the rest get normal icons.
                    marker.setIcon(i == selectedIndex
                            ? markersHighlight.get(i++): markersNormal.get(i++));
                }
            }

            map.invalidate();
        }
    }

    /**
     * Both icon lists are cleared and refilled, and each POI appends one normal and one
     * highlighted drawable labelled with its one-based number.
     */
    private void createLocationIcon(Poi[] dataSource) {

        markersHighlight.clear();
        markersNormal.clear();

        Resources res = getResources();
        int textSize = res.getDimensionPixelSize(R.dimen.journey_map_location_icon_index_size);
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setColor(res.getColor(R.color.white));

        // descent minus ascent is the full height of a text line at this size, used to centre the
        // number vertically.
        int textHeight = (int) (paint.descent() - paint.ascent());

        for (int i = 0; i < dataSource.length; i++) {

            // 为每个poi生成普通和高亮两种带序号的icon
            createLoactionIcon(
                    String.valueOf(i + 1), false,
                    textHeight, paint, res);

            createLoactionIcon(
                    String.valueOf(i + 1), true,
                    textHeight, paint, res);
        }
    }

    private void createLoactionIcon(String index, boolean isHighlight, int textHeight, Paint paint,
                                    Resources res) {

        int textWidth = (int) paint.measureText(index);

        Bitmap src = isHighlight ? NBSBitmapFactoryInstrumentation.decodeResource(res,
                R.drawable.icon_location_highlight): NBSBitmapFactoryInstrumentation.decodeResource(res,
                R.drawable.icon_location_normal);
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        Bitmap icon = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(icon);
        canvas.drawBitmap(src, 0, 0, paint);

        // x centres the text across the width. y centres a text line in a square of side srcWidth
        // at the top of the icon and converts that to a baseline by subtracting the negative
        // ascent. Example: width 60, textHeight 20 and ascent -16 give y = 20 + 16 = 36.
        int x = (srcWidth - textWidth) / 2, y = (srcWidth - textHeight) / 2 - (int) paint.ascent();

        canvas.drawText(index, x, y, paint);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        // The decoded resource is no longer needed once it has been drawn into the new bitmap.
        src.recycle();

        Drawable drawable = new BitmapDrawable(res, icon);

        // Each call appends one drawable, so list position equals POI index only while the calls
        // stay in POI order.
        if (isHighlight) {
            markersHighlight.add(drawable);
        } else {
            markersNormal.add(drawable);
        }
    }

    private void initNavigation() {

        // The bar itself is laid out with wrap_content. This dimension is used only for centring
        // offsets and as the drag limit passed to the other panels.
        heightNavigation = getResources().getDimensionPixelSize(R.dimen.journey_map_navigation_height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        viewNavigation = new JourneyMapNavigationView(this);
        // The bar stays hidden until update receives data.
        viewNavigation.setVisibility(View.GONE);
        root.addView(viewNavigation, params);
    }

    private void initPoiInfo() {

        // The pager gets a fixed height equal to the offset setCenter applies in POI mode.
        heightPoiInfo = getResources().getDimensionPixelSize(R.dimen.journey_map_poi_info_height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightPoiInfo);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pagerPoiInfo = new ViewPager(this);
        pagerPoiInfo.setVisibility(View.GONE);
        root.addView(pagerPoiInfo, params);
    }

    /**
     * Indices at or beyond the POI count are ignored. Navigation state, marker icons and pager
     * page are updated first, then the mode and current point, and the map is re-centred last.
     */
    private void switchPoi(int index) {
        if (null != data && data.pois.length > index) {
            viewNavigation.updateState(index);
            updateMarker(index, false);
            // If the page changes, the pager calls back into this method with the same index.
            // Setting the page that is already shown does not select it again, so the calls stop
            // there.
            pagerPoiInfo.setCurrentItem(index, true);
            controller.setMode(1);
            Poi poi = data.pois[index];
            current = new GeoPoint(poi.latitude, poi.longitude);
            moveToCenter();
        }
    }

    private void moveToCenter() {

        // A laid-out map is re-centred after a one-second delay. An unmeasured one gets a Runnable
        // queued on the map view instead, and setCenter keeps retrying until a height exists.
        if (map.getHeight() > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != current) {
                        setCenter(current);
                    }
                }
            }, 1000);
        } else {
            map.post(new Runnable() {
                @Override
                public void run() {
                    if (null != current) {
                        setCenter(current);
                    }
                }
            });
        }
    }

    private void initRemark() {

        // Reads the POI info dimension, so the remark view has the same height as the POI pager.
        heightRemark = getResources().getDimensionPixelSize(R.dimen.journey_map_poi_info_height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightRemark);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        viewRemark = new JourneyMapRemarkView(this);
        viewRemark.setVisibility(View.GONE);
        // Needs heightNavigation, which initNavigation has already set.
        viewRemark.setDragController(heightNavigation, onRemarkHideListener);
        root.addView(viewRemark, params);
    }

    private void obtainData(final String id, final int type, int day) {

        // A cache hit goes through the same handler message as a network result, so update always
        // runs from handleMessage.
        JourneyMap data = obtainDataByCache(id, type, day);
        if (null != data) {
            handler.sendMessage(handler.obtainMessage(1, data));
        } else {

            // With no network and no cache entry, only a toast is shown and the current data stays
            // on screen.
            if (!App.PHONE.isNetworkAvailable()) {
                showToast(R.string.err_network, Toast.LENGTH_SHORT);
            } else {
                // The loading layer shown here is dismissed by whichever handler message arrives
                // next. When App.http is an OkHttpClient, the call is wrapped by the monitoring
                // agent's instrumentation.
                showLoading();

                // The type picks between the plain journey map endpoint and the edit-time one.
                if (type == 0) {
                    req = HTTP.getJourneyMapInfo(id, day);
                } else {
                    req = HTTP.getJourneyMapModifyInfo(id, day); //行程编辑的时候获取地图
                }

                (!(App.http instanceof OkHttpClient) ? App.http.newCall(req.request): NBSOkHttp2Instrumentation.newCall(App.http, req.request)).enqueue(new JsonHttpResponse() {
                    @Override
                    protected void onComplete(Object d) {

                        String dataString = d.toString();
                        ELog.i(dataString);
                        try {
                            JourneyMap data = new JourneyMap((JSONObject) d, null);
                            handler.sendMessage(handler.obtainMessage(1, data));
                            // The response is cached under the day the server reports in
                            // currentDay, not the day that was requested.
                            Cache cache = new Cache(getCacheId(id, type, data.currentDay), dataString, System.currentTimeMillis());
                            Cache.insert(cache, App.DB);
                            req = null;
                        } catch (Exception e) {
                            ELog.e(e);
                            e.printStackTrace();
                            // A response that cannot be parsed closes the activity. The toast is
                            // only sent while the activity is still alive.
                            if (!isDestroyed) {
                                handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                            }
                            req = null;
                            finish();
                        }
                    }

                    @Override
                    protected void onError(int code, String msg, Exception e) {

                        ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (null == e ? null: e.getMessage()));
                        // Every error closes the screen, but code -99998 does so without an error
                        // toast.
                        if (code != -99998) {
                            handler.sendMessage(handler.obtainMessage(0, msg));
                        }
                        req = null;
                        finish();
                    }
                });
            }
        }
    }

    private String getCacheId(String id, int type, int day) {
        // Keys are split by type into separate namespaces, then by journey id and day.
        return Cache.getCacheId(type == 0 ? "journey_map" : "journey_map_modify", null, id, String.valueOf(day));
    }

    private JourneyMap obtainDataByCache(String id, int type, int day) {

        String cacheId = getCacheId(id, type, day);
        Cache cache = Cache.findById(cacheId, App.DB);
        JourneyMap data = null;
        if (null != cache && !TextUtils.isEmpty(cache.getContent())) {
            // Expired entries are deleted and treated as a miss. Example: an entry written 61
            // minutes ago is 3,660,000 ms old, above the 3,600,000 ms limit, so it is removed and
            // the day is fetched again.
            if (System.currentTimeMillis() - cache.getTimestamp() > CACHE_DURATION) {
                Cache.delete(cacheId, App.DB);
            } else {
                try {
                    JSONObject object = NBSJSONObjectInstrumentation.init(cache.getContent());
                    data = new JourneyMap(object, null);
                } catch (Exception e) {
                    ELog.e(e);
                    MobclickAgent.reportError(getApplicationContext(), e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        }

        return data;
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Every message, whether success or error, ends the loading state.
        dismissLoading();
        if (msg.what == 0) {
            showToast((String) msg.obj, Toast.LENGTH_SHORT);
        } else if (msg.what == 1) {
            update((JourneyMap) msg.obj);
        }
        return true;
    }

    @Override
    public void onClick(View v) {

        NBSEventTrace.onClickEvent(v);
        if (v == btnBack) {
            finish();
        } else if (v == btnEdit) {
            // Opens the editor for the same journey id and type this map was started with.
            EditJourneyActivity.start(this, id, dataType);
        }
    }

    public static void start(Context context, String id, int type) {

        // A null context is ignored. The id and type extras are what onCreate reads on a fresh
        // launch.
        if (null != context) {
            Intent intent = new Intent(context, JourneyMapActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("type", type);
            context.startActivity(intent);
        }
    }

    /**
     * Doubles as the delayed task for a confirmed map tap, so that a marker click in the same
     * gesture can cancel the mode toggle.
     */
    private class GestureListenerImpl extends GestureDetector.SimpleOnGestureListener implements Runnable {

        @Override
        public boolean onDown(MotionEvent paramMotionEvent) {
            // Returning false leaves the down event to the MapView.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent paramMotionEvent) {

            // Only the first tap schedules the runnable. Further taps within the 300 ms window are
            // dropped.
            if (!isWaitingMapClickEvent.get()) {
                isWaitingMapClickEvent.set(true);
                handler.postDelayed(this, 300);
            }

            return true;
        }

        @Override
        public void run() {

            if (!isIgnoreMapClickEvent.get()) {

                int mode = controller.getMode();
                // The tap toggles between full map and navigation. From the POI or remark panel it
                // goes to full map.
                if (mode == -1) {
                    controller.setMode(0);
                } else {
                    controller.setMode(-1);
                }

                moveToCenter();
            }

            // Both flags are reset even when the tap was ignored, ready for the next gesture.
            isIgnoreMapClickEvent.set(false);
            isWaitingMapClickEvent.set(false);
        }
    }

    /**
     * One page per POI of the current data. Swiping to a page selects that POI on the map through
     * switchPoi.
     */
    private class PoiInfoPagerAdapter extends PagerAdapter implements
            ViewPager.OnPageChangeListener {

        @Override
        public int getCount() {
            // With no data the pager shows no pages.
            return null == data ? 0: data.pois.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public synchronized Object instantiateItem(ViewGroup container, int position) {

            JourneyMapPoiInfoView itemView = null;
            // Once the activity is destroyed, or with no container, no view is created and null is
            // returned.
            if (!isDestroyed && null != container) {
                itemView = new JourneyMapPoiInfoView(container.getContext());
                // Pages are numbered from 1 to match the marker labels.
                itemView.update(data.pois[position], position + 1);
                itemView.setDragController(heightNavigation, onPoiInfoHideListener);
                container.addView(itemView);
            }

            return itemView;
        }

        @Override
        public synchronized void destroyItem(ViewGroup container, int position, Object object) {

            synchronized (container) {
                container.removeView((View) object);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the markers, navigation state and map centre in step with the page the user
            // swiped to.
            switchPoi(position);
        }
    }
}
