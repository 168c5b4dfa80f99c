/*
 * Shows a country's cities as markers on an osmdroid map, fetched page by page from the city list
 * request. Each reply goes through the activity's handler, and handleMessage adds that page's
 * markers and then requests the page the reply names as next. The markers list collects every
 * placed marker across pages, and the map is recentred on all of them after each page.
 */
package com.ixrivel.travel.destination;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.detail.DestinationActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;
import elmevan.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

/**
 * The cities of a country on a map, one marker a city; a marker's bubble opens the city's page.
 * All pages of the country's cities are loaded, one after another.
 */
public class CitiesMapActivity extends BaseActivity {

    /**
     * Read from the "id" extra (0 when absent), sent with every page request and passed on to the
     * city page.
     */
    private int countryId;
    private MapView map;
    private TitleBar barTitle;
    /**
     * Grows across all pages and is never cleared, so the centring below always covers every
     * marker placed so far.
     */
    private final List<Marker> markers = new ArrayList<Marker>();

    /**
     * The country id travels in the "id" extra that onCreate reads.
     */
    public static void start(Context context, int countryId) {
        Intent intent = new Intent(context, CitiesMapActivity.class);
        intent.putExtra("id", countryId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cities_map);
        countryId = getIntent().getIntExtra("id", 0);

        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(new SyncOnClickListener() {
            @Override
            public void handleEvent(View v) {
                finish();
            }
        });

        map = (MapView) findViewById(R.id.map);
        map.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
        map.setMultiTouchControls(true);
        // The zoom is set only here; later pages move the centre but keep this zoom.
        map.getController().setZoom(5);

        initLoading();
        // Loading starts at page 1; each reply with a positive nextPage triggers the next request
        // from handleMessage.
        obtainData(1);
    }

    /**
     * The markers shown, one a city.
     */
    public List<Marker> getMarkers() {
        return markers;
    }

    private void obtainData(final int page) {
        // If the network drops partway through the chain, the remaining pages are not requested
        // and the markers already added stay.
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }
        // The spinner is shown only for the first page, while handleMessage dismisses it on every
        // message.
        if (page == 1) {
            showLoading();
        }
        RequestWrapper req = HTTP.getCities(String.valueOf(countryId), null, page);
        NBSOkHttp2Instrumentation.newCall(App.http, req.request).enqueue(new JsonHttpResponse() {
            @Override
            protected void onComplete(Object dataObject) {
                try {
                    JSONObject json = (JSONObject) dataObject;
                    // nextPage travels in arg1 and the city array in obj; a reply without "list"
                    // throws JSONException, ends the chain and shows an error toast instead.
                    handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE, Tools.getInt(json, "nextPage"), 0, json.getJSONArray("list")));
                } catch (JSONException e) {
                    ELog.e(e);
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getString(R.string.err_obtain_data)));
                }
            }

            @Override
            protected void onError(int code, String msg, Exception e) {
                ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                // For code -99998 the error is only logged, without a toast.
                if (code != -99998) {
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive while the activity is finishing are dropped, so no map or toast
        // work happens then.
        if (isFinishing()) {
            return true;
        }
        dismissLoading();
        if (msg.what == HANDLER_TOAST) {
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if (msg.what == HANDLER_UPDATE) {
            addMarkers((JSONArray) msg.obj);
            // For example, a reply with nextPage 2 leads to obtainData(2), and so on until a reply
            // has nextPage 0 or less.
            if (msg.arg1 > 0) {
                obtainData(msg.arg1);
            }
        }
        return true;
    }

    /**
     * Adds one marker for each city with a position, to both the map overlays and the markers
     * list, then recentres on all markers collected so far.
     */
    private void addMarkers(JSONArray cities) {
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.optJSONObject(i);
            double lat = city.optDouble("lat", 0);
            double lng = city.optDouble("lng", 0);
            // Cities without a place are left off the map.
            if (lat == 0 && lng == 0) {
                continue;
            }
            // Kept in a final local so each marker's listener opens its own city.
            final int cityId = city.optInt("id");
            Marker marker = new Marker(map);
            marker.setIcon(getResources().getDrawable(R.drawable.icon_location_marker));
            marker.setPosition(new GeoPoint(lat, lng));
            // Puts the bottom centre of the icon on the city's position.
            marker.setAnchor(0.5f, 1.0f);
            marker.setTitle(city.optString("name"));
            marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker, MapView mapView) {
                    DestinationActivity.start(CitiesMapActivity.this, countryId, cityId);
                    // Returning true reports the tap as handled by this listener.
                    return true;
                }
            });
            map.getOverlays().add(marker);
            markers.add(marker);
        }
        // With no markers the map is left as it is; with one, it centres on it; with several, on
        // the centre of their bounding box. For example, markers at (30, 100) and (40, 120) centre
        // the map at (35, 110).
        if (markers.size() == 1) {
            map.getController().setCenter(markers.get(0).getPosition());
        } else if (markers.size() > 1) {
            ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
            for (Marker marker : markers) {
                points.add(marker.getPosition());
            }
            map.getController().setCenter(BoundingBox.fromGeoPoints(points).getCenter());
        }
        map.invalidate();
    }
}
