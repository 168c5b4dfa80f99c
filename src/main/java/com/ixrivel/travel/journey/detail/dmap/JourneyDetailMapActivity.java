/*
 * Shows a journey on a map one day at a time, from day lines passed in the intent or, when none
 * are passed, fetched from the server. A fetch result is parsed off the view code and handed
 * through the inherited handler to handleMessage, which fills lines and calls showDay. showDay is
 * the one place that rebuilds the title, the card row and the map from the filtered pois list.
 * That list is shared state: the cards, the markers and the index lookups all use its order. Pulls
 * on the row move the day, and marker taps open the info window and scroll the row.
 */
package com.ixrivel.travel.journey.detail.dmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.journey.detail.model.JourneyDetail;
import com.ixrivel.travel.journey.detail.model.JourneyLine;
import com.ixrivel.travel.journey.detail.model.JourneyPoi;
import com.ixrivel.travel.journey.edit.MapController;
import com.ixrivel.travel.journey.edit.model.PoiBeanInterface;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.ViewTools;

import java.util.ArrayList;

import org.json.JSONObject;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.views.MapView;

/**
 * The map of a journey, one day at a time: the day's POIs as numbered markers joined by the route,
 * and as a row of cards below. Pulling the row past its end goes to the next or previous day. A
 * marker shows its POI in a window over the map; tapping the window opens the POI.
 */
public class JourneyDetailMapActivity extends BaseActivity implements MapController.MapPoiController, PullToNextScrollView.PullCallback {

    private String id;
    /**
     * One entry per day, with the list index as the day number; it is filled once, from the intent
     * or from the fetched journey.
     */
    private final ArrayList<JourneyLine> lines = new ArrayList<JourneyLine>();
    /**
     * The day shown; showDay keeps it within 0 to lines.size() - 1.
     */
    private int day;

    private TextView txtTitle;
    private MapController<PoiBean> controllerMap;
    private PullToNextScrollView viewPois;
    private ViewGroup containerPopup;
    private PoiPopInfoWindow popInfoWindow;
    /**
     * The shown day's POIs in display order: entry i is card number i + 1 and the i-th marker, so
     * indexOf on this list maps a marker to its card.
     */
    private final ArrayList<PoiBean> pois = new ArrayList<PoiBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.journey_detail_map);
        initLoading();

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        // Defaults to the first day; showDay clamps an out-of-range value.
        day = intent.getIntExtra("day", 0);

        findViewById(R.id.back).setOnClickListener(new BackClickListener(this));
        txtTitle = (TextView) findViewById(R.id.title);
        MapView map = (MapView) findViewById(R.id.map);
        map.setTileSource(TileSourceFactory.MAPNIK);
        map.setMultiTouchControls(true);
        controllerMap = new MapController<PoiBean>(this, map, this);
        viewPois = (PullToNextScrollView) findViewById(R.id.list);
        viewPois.setMinWidth(getResources().getDisplayMetrics().widthPixels);
        viewPois.setCallback(this);
        containerPopup = (ViewGroup) findViewById(R.id.container);
        popInfoWindow = new PoiPopInfoWindow(this);
        containerPopup.addView(popInfoWindow);
        // a tap beside the window closes it
        containerPopup.setOnClickListener(new PopupContainerClickListener(this));

        // Only the start overload that takes a loaded JourneyDetail passes lines; the id-only
        // overload leaves this null, so the journey is fetched.
        ArrayList<Parcelable> given = intent.getParcelableArrayListExtra("lines");
        if (given != null) {
            for (Parcelable line : given) {
                lines.add((JourneyLine) line);
            }
            showDay(day);
        } else {
            obtainData();
        }
    }

    private void obtainData() {
        // Without a network a toast is shown and lines stay empty, so a later pull calls showDay,
        // which returns at once.
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }
        showLoading();
        // The same width is both the requested image size, width by width, and the prefix of the
        // image parameter string given to JourneyDetail.
        final int width = getResources().getDisplayMetrics().widthPixels;
        req = HTTP.getJourneyDetail(App.SELF == null ? null : App.SELF.getToken(), id, new int[]{width, width}, null, null);
        App.http.newCall(req.request).enqueue(new JsonHttpResponse() {

            @Override
            protected void onComplete(Object data) {
                // This callback only parses and posts; views are touched in handleMessage.
                try {
                    JourneyDetail journey = new JourneyDetail((JSONObject) data, null, false, false, width + "w_1c_1e_1o");
                    handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE, journey));
                } catch (Exception e) {
                    ELog.e(e);
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getString(R.string.err_obtain_data)));
                }
            }

            @Override
            protected void onError(int code, String msg, Exception e) {
                // No toast is posted for this code; any other error posts its message.
                if (code != -99998) {
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each message ends the loading state, whether it carries an error or the journey.
        dismissLoading();
        if (msg.what == HANDLER_TOAST) {
            showToast((String) msg.obj, Toast.LENGTH_SHORT);
        } else if (msg.what == HANDLER_UPDATE) {
            JourneyDetail journey = (JourneyDetail) msg.obj;
            for (JourneyLine line : journey.lines) {
                lines.add(line);
            }
            showDay(day);
        }
        return true;
    }

    /**
     * Shows one day (counted from 0) on the map and in the row of cards.
     */
    private void showDay(int index) {
        if (lines.isEmpty()) {
            return;
        }
        // For 3 days, index 5 gives min(5, 2) = 2 and index -1 gives max(0, -1) = 0, so a pull
        // past either end stays on the current day.
        day = Math.max(0, Math.min(index, lines.size() - 1));
        JourneyLine line = lines.get(day);
        // The day shown counted from 1, so day 0 puts "1" in place of $1.
        txtTitle.setText(getString(R.string.journey_map_day_template).replace("$1", String.valueOf(day + 1)));
        // Closes the window and clears the map selection, since the selected POI may not belong to
        // the day about to be shown.
        showPoiInfoWindow(false, null);

        // Cards and markers are both built from this filtered list, so their numbering matches.
        pois.clear();
        for (JourneyPoi poi : line.pois) {
            // the hotel a day ends at, when none is arranged, has no place on the map
            if (poi.id != JourneyPoi.NONE_ARRANGE_HOTEL_ID) {
                pois.add(new PoiBean(poi));
            }
        }
        ViewGroup container = viewPois.getContainer();
        container.removeAllViews();
        for (int i = 0; i < pois.size(); i++) {
            JourneyDetailMapPoiView item = new JourneyDetailMapPoiView(this);
            item.setData(pois.get(i), i + 1);
            container.addView(item);
        }
        // Marks whether the shown day is the first and the last, so the row knows at which ends no
        // further day lies.
        viewPois.setFirst(day == 0);
        viewPois.setLast(day == lines.size() - 1);
        viewPois.reset();

        // Old markers and the old route are cleared before the new day's POIs are added and the
        // route is drawn through them in list order.
        controllerMap.clearMarkers();
        controllerMap.clearPath();
        controllerMap.addMarkerList(pois, true);
        controllerMap.drawPath(pois);
        // Zooming is skipped for a day with no POIs left after filtering.
        if (!pois.isEmpty()) {
            controllerMap.zoomAllPois(pois, 0.2f);
        }
    }

    @Override
    public void onPull(boolean toPre) {
        // Goes back one day when pulled towards the previous day, forward otherwise; showDay
        // clamps the result.
        showDay(toPre ? day - 1 : day + 1);
    }

    /**
     * The number of a POI of the day shown (counted from 0), -1 for any other.
     */
    @Override
    public int indexOfTodayPoi(PoiBeanInterface poi) {
        return pois.indexOf(poi);
    }

    @Override
    public void onMarkerClick(PoiBeanInterface poi) {
        // The cast holds because the controller was built with PoiBean and given only entries of
        // pois.
        showPoiInfoWindow(true, (PoiBean) poi);
        int index = pois.indexOf(poi);
        // -1 means the marker is not among the shown day's POIs, and the row is not scrolled.
        if (index >= 0) {
            viewPois.scrollToPoi(index);
        }
    }

    /**
     * Shows the window of a POI over the map, or hides it.
     */
    public void showPoiInfoWindow(boolean show, PoiBean poi) {
        // Any call with show false or a null poi hides the window and clears the map selection.
        if (show && poi != null) {
            popInfoWindow.setData(poi);
            ViewTools.setViewVisibility(containerPopup, View.VISIBLE);
        } else {
            ViewTools.setViewVisibility(containerPopup, View.GONE);
            controllerMap.clearSelect();
        }
    }

    /**
     * The map of a journey already loaded, from its day at dayIndex (counted from 0).
     */
    public static void start(Activity host, JourneyDetail journey, int dayIndex) {
        Intent intent = new Intent(host, JourneyDetailMapActivity.class);
        intent.putExtra("id", journey.id);
        intent.putExtra("day", dayIndex);
        // Each JourneyLine is put in as a Parcelable, and onCreate casts it back to JourneyLine.
        ArrayList<Parcelable> lines = new ArrayList<Parcelable>();
        for (JourneyLine line : journey.lines) {
            lines.add(line);
        }
        intent.putParcelableArrayListExtra("lines", lines);
        host.startActivity(intent);
    }

    /**
     * The map of the journey with this id, from its day at dayIndex (counted from 0). type names
     * the page it was opened from.
     */
    public static void start(Activity host, String id, int dayIndex, int type) {
        Intent intent = new Intent(host, JourneyDetailMapActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("day", dayIndex);
        intent.putExtra("type", type);
        host.startActivity(intent);
    }

    /**
     * Static nested class that holds the activity in a field; the trace engine's enter and exit
     * calls bracket the click handling.
     */
    private static class BackClickListener implements android.view.View.OnClickListener {
        final JourneyDetailMapActivity activity;

        public void onClick(final View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            activity.finish();
            NBSEventTraceEngine.onClickEventExit();
        }

        BackClickListener(final JourneyDetailMapActivity journeydetailmapactivity) {
            activity = journeydetailmapactivity;
        }
    }

    private static class PopupContainerClickListener implements android.view.View.OnClickListener {
        final JourneyDetailMapActivity activity;

        public void onClick(final View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // A tap on the container outside the window closes it, as the hide branch of
            // showPoiInfoWindow does.
            activity.showPoiInfoWindow(false, null);
            NBSEventTraceEngine.onClickEventExit();
        }

        PopupContainerClickListener(final JourneyDetailMapActivity journeydetailmapactivity) {
            activity = journeydetailmapactivity;
        }
    }
}
