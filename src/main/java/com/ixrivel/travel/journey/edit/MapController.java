/*
 * Places point-of-interest markers, a route polyline and a center pin on an osmdroid MapView, and
 * centers or zooms the map around them. Markers carry their POI as the related object; the
 * MapPoiController decides through indexOfTodayPoi which POIs belong to today, and this drives
 * icon size, the drawn number and which markers clearAllMarker removes. Icons are built once per
 * label key and reused from markerIcons. Selection moves a marker to the top of the map's live
 * overlay list, swaps icons through curSelectedMarker and then notifies the controller. Centering
 * and fit-to-bounds retry after a delay while the map has no height yet.
 */
package com.ixrivel.travel.journey.edit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.gson.Gson;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.PoiType;
import com.ixrivel.travel.journey.edit.model.PoiBeanInterface;
import com.ixrivel.travel.util.StringUtil;

import elmevan.system.ELog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;

public class MapController<T extends PoiBeanInterface> {

    /**
     * indexOfTodayPoi must return a zero-based position for POIs in today's list and a negative
     * value otherwise, since callers add one to get the drawn number and treat below zero as not
     * today.
     */
    public interface MapPoiController {
        int indexOfTodayPoi(PoiBeanInterface poi);
        void onMarkerClick(PoiBeanInterface poi);
    }

    /**
     * SMALL and BIG resolve to the same "_big" drawable name in getIconResIdByPoiType but give
     * different cache keys; only MEDIUM gets a number drawn on it.
     */
    public static final int ICON_TYPE_BIG = 1;
    public static final int ICON_TYPE_SMALL = 2;
    public static final int ICON_TYPE_MEDIUM = 3;
    /**
     * Kilometres, so GetDistance returns kilometres.
     */
    private static final double EARTH_RADIUS = 6378.137;
    /**
     * When false, selecting a marker still reorders and centers it but leaves the icons of the old
     * and new selection unchanged.
     */
    public boolean bigMarkerEnable = true;

    private MapView map = null;
    private Polyline line;
    /**
     * The map's own overlay list, so every add or remove here changes what is drawn; later entries
     * are drawn on top.
     */
    private List<Overlay> overlays;
    private final List<Marker> markers = new LinkedList<>();
    /**
     * Keyed by "type-index-markerType", or "favor-index" for favorites, so markers with the same
     * key share one Drawable.
     */
    private final Map<String, Drawable> markerIcons = new ConcurrentHashMap<>();
    private Resources res;
    private MapPoiController poiController;

    private Marker curSelectedMarker = null;
    private Marker centerMarker = null;

    /**
     * Returning true consumes the click so the map's default marker handling does not run as well.
     */
    private Marker.OnMarkerClickListener markerClickListener = new Marker.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker, MapView mapView) {
            selectMarker(marker);
            return true;
        }
    };

    /**
     * Makes only the first multi-POI fit in zoomAllPois schedule a second pass.
     */
    boolean firstZoomAllPois = true;

    /**
     * The path line is styled here but is only put on the map by drawPath.
     */
    public MapController(Context ctx, MapView map, MapPoiController poiController) {
        this.map = map;
        this.overlays = map.getOverlays();
        this.res = ctx.getResources();
        this.poiController = poiController;
        line = new Polyline(ctx);
        line.setColor(res.getColor(R.color.journey_edit_map_path));
        line.setWidth(4f);
    }


    /**
     * curSelectedMarker is cleared before the icon is rebuilt, because createMarkerIconNew picks
     * the BIG icon whenever the marker equals curSelectedMarker.
     */
    public void clearSelect(){
        if (curSelectedMarker != null) {
            final Marker oldSelectedMarker = curSelectedMarker;
            curSelectedMarker = null;
            oldSelectedMarker.setIcon(createMarkerIconNew(oldSelectedMarker, false));
            map.invalidate();
        }
    }

    /**
     * Matches by identity against each marker's related object and selects only the first match; a
     * POI with no marker does nothing.
     */
    public void selectMarker(T poi) {
        Iterator<Overlay> iterator = overlays.iterator();
        while (iterator.hasNext()) {
            Overlay overlay = iterator.next();
            if (overlay instanceof Marker) {

                Marker maker = (Marker) overlay;
                if (poi == maker.getRelatedObject()) {
                    selectMarker(maker);
                    break;
                }
            }
        }
    }

    //地图上面pio点击
    public void selectMarker(Marker marker) {
        T poi = (T) marker.getRelatedObject();
        if (curSelectedMarker != marker) {
            //调整层级，点击的聚焦
            overlays.remove(marker);
            overlays.add(marker);
            // The new selection is stored before the icons are rebuilt, so the new marker resolves
            // to BIG and the old one falls back to its today or non-today size.
            final Marker oldSelectedMarker = curSelectedMarker;
            curSelectedMarker = marker;
            if (bigMarkerEnable) {
                //新旧两个进行刷新
                if (oldSelectedMarker != null) {
                    oldSelectedMarker.setIcon(createMarkerIconNew(oldSelectedMarker, false));
                }
                curSelectedMarker.setIcon(createMarkerIconNew(curSelectedMarker, true));
            }
        }

        //选择时自动调整到屏幕中间
        setCenter(curSelectedMarker.getPosition());
        if (poiController != null) {
            poiController.onMarkerClick(poi);
        }
    }

    /**
     * With todayPoi true it removes markers whose POI is in today's list, otherwise those that are
     * not; every Marker overlay, including the center marker whose related object is null, is
     * passed to indexOfTodayPoi, while the path line is kept.
     */
    private void clearAllMarker(final boolean todayPoi) {
        List<Overlay> markerDelList = new ArrayList<>();
        Iterator<Overlay> iterator = overlays.iterator();
        while (iterator.hasNext()) {
            Overlay overlay = iterator.next();
            if (overlay instanceof Marker) {
                T poiBean = (T) ((Marker) overlay).getRelatedObject();
                if (todayPoi && poiController.indexOfTodayPoi(poiBean) >= 0) {
                    markerDelList.add(overlay);
                } else if (!todayPoi && poiController.indexOfTodayPoi(poiBean) < 0) {
                    markerDelList.add(overlay);
                }
            }
        }
        // Removal happens after the scan so the live overlay list is not changed while it is being
        // iterated.
        for (Overlay overlay : markerDelList) {
            overlays.remove(overlay);
        }
        map.invalidate();
    }

    /**
     * Coordinates are parsed as Float, so precision is about seven significant digits; a null
     * result means the POI has no usable position.
     */
    public GeoPoint newGeoPoint(final T poi) {
        Float _lat = parseFloat(poi.getLat());
        Float _lng = parseFloat(poi.getLng());
        if (_lat == null || _lng == null) {
            return null;
        }
        return new GeoPoint(_lat, _lng);
    }

    public void clearPath() {
        overlays.remove(line);
        map.invalidate();
    }

    /**
     * Points keep list order and POIs without a usable position are skipped; removing first avoids
     * a second copy, and index 0 draws the line beneath all markers.
     */
    public void drawPath(List<T> poiList) {
        overlays.remove(line);
        List<GeoPoint> points = new ArrayList<>();
        for (T poi : poiList) {
            GeoPoint point = newGeoPoint(poi);
            if (point != null) {
                points.add(point);
            }
        }
        line.setPoints(points);
        overlays.add(0, line);
        map.invalidate();
    }

    /**
     * For example a HOTEL type with ICON_TYPE_MEDIUM gives "icon_poi_hotel_map_medium", which is
     * looked up by reflection on R.drawable; an unknown type uses "other" and a missing field
     * falls back to the big "other" icon.
     */
    public int getIconResIdByPoiType(int poiType, int isBigMarker) {
        String poiName = "icon_poi_";
        PoiType type = PoiType.create(poiType);
        switch (type) {
            case SCENIC:
                poiName += "scenic";
                break;
            case SHOPPING:
                poiName += "shopping";
                break;
            case ENTERTAINMENT:
                poiName += "entertainment";
                break;
            case REPAST:
                poiName += "repast";
                break;
            case HOTEL:
                poiName += "hotel";
                break;
            case TRAFFIC:
                poiName += "traffic";
                break;
            case ACTIVITY:
                poiName += "activity";
                break;
            case INFO:
                poiName += "info";
                break;
            case OTHER:
                poiName += "other";
                break;
            default:
                ELog.i("poi type + " + poiType + " not found!");
                poiName += "other";
                break;
        }
        poiName += "_map_";

        switch (isBigMarker) {
            case ICON_TYPE_SMALL:
                poiName += "big";
                break;
            case ICON_TYPE_BIG:
                poiName += "big";
                break;
            case ICON_TYPE_MEDIUM:
                poiName += "medium";
                break;
            default:
                poiName += "big";
                break;
        }

        try {
            Field field = R.drawable.class.getDeclaredField(poiName);
            return field.getInt(null);
        } catch (Exception e) {
            ELog.i("poi icon + " + poiName + " not found!");
            return R.drawable.icon_poi_other_map_big;
        }
    }

    /**
     * Clears every overlay, including the path line and the center pin; centerMarker keeps its
     * reference, and addCenterMaker re-adds it because the overlay list no longer contains it.
     */
    public void clearMarkers() {
        markers.clear();
        map.getOverlays().clear();
        curSelectedMarker = null;
    }

    /**
     * Returns null instead of throwing when the text is not a valid number.
     */
    private Float parseFloat(String value) {
        Float result = null;
        try {
            result = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            //ignore
        }
        return result;
    }

    /**
     * A non-today list first removes existing non-today markers, while a today list is added on
     * top; numbering starts at 1, so the first POI is drawn as "1".
     */
    public void addMarkerList(List<T> poiList, boolean todayPoi) {
        if (poiList != null) {
            if (!todayPoi) {
                clearAllMarker(todayPoi);
            }
            int index = 0;
            for (T poi : poiList) {
                addMaker(poi, ++index, todayPoi);
            }
        }
    }

    /**
     * The map is centered first; the pin is then created or just moved, with its anchor at bottom
     * center so the pin's tip sits on the point.
     */
    public void addCenterMaker(double lat, double lng) {
        final GeoPoint geoPoint = new GeoPoint(lat, lng);
        setCenter(geoPoint);
        // A marker list shown since then may have removed the center marker; it is added again.
        if (centerMarker == null || !overlays.contains(centerMarker)) {
            Marker marker = new Marker(map);
            marker.setRelatedObject(null);
            Drawable drawable = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.icon_map_location_center));
            marker.setIcon(drawable);
            marker.setPosition(geoPoint);
            marker.setAnchor(.5f, 1f);
            map.getOverlays().add(marker);
            centerMarker = marker;
        } else {
            centerMarker.setPosition(geoPoint);
            //refresh
            map.invalidate();
        }
    }

    /**
     * Today POIs get a numbered MEDIUM icon and others SMALL; a POI without a usable position is
     * logged as JSON and gets no marker, and no redraw is requested here.
     */
    public void addMaker(T poi, int markerIndex, boolean todayPoi) {
        GeoPoint geoPoint = newGeoPoint(poi);
        if (geoPoint == null) {
            ELog.i("geoPoint is null ! " + new Gson().toJson(poi));
        } else {
            Marker marker = new Marker(map);
            marker.setRelatedObject(poi);
            Drawable drawable = createMarkerIconNew(StringUtil.parseInt(poi.getPoiType(), -1), markerIndex,
                    todayPoi ? ICON_TYPE_MEDIUM : ICON_TYPE_SMALL, poi.is_isFavor(), false);
            marker.setIcon(drawable);
            marker.setPosition(geoPoint);
            marker.setAnchor(.5f, 1f);
            marker.setOnMarkerClickListener(markerClickListener);
            markers.add(marker);
            map.getOverlays().add(marker);
        }
    }

    /**
     * Returns null for a marker without a POI, such as the center pin.
     */
    private Drawable createMarkerIconNew(Marker marker, boolean isFromOnClick) {
        T poiBean = (T) marker.getRelatedObject();
        if (poiBean == null) {
            return null;
        } else {
            int poiType = StringUtil.parseInt(poiBean.getPoiType(), -1);
            // A today POI at position 0 gets index 1 and MEDIUM, while a non-today POI gets -1 + 1
            // = 0 and SMALL; the selected marker overrides either with BIG.
            int index = 1 + poiController.indexOfTodayPoi(poiBean);
            int defaultIconType = index > 0 ? ICON_TYPE_MEDIUM : ICON_TYPE_SMALL;
            Drawable icon = createMarkerIconNew(poiType, index,
                    curSelectedMarker == marker ? ICON_TYPE_BIG : defaultIconType, poiBean.is_isFavor(), isFromOnClick);

            return icon;
        }
    }

    private Drawable createMarkerIconNew(int poiType, int index, int markerType, boolean isFavor, boolean isFromOnClick) {
        // The index only matters for numbered MEDIUM icons, so it is zeroed for other sizes to let
        // all markers of one type and size share a cache entry.
        index = markerType == ICON_TYPE_MEDIUM ? index : 0;
        String unionLabel = poiType + "-" + index + "-" + markerType;

        // For example type 3, index 2, MEDIUM gives "3-2-3", but a favorite gives "favor-2"; when
        // called for a click the favorite keeps its type-based key and icon.
        if (isFavor && !isFromOnClick) {
            unionLabel = "favor-" + index;
        }

        Drawable icon;
        if (markerIcons.containsKey(unionLabel)) {
            icon = markerIcons.get(unionLabel);
        } else {
            int indexSize = res.getDimensionPixelSize(R.dimen.journey_edit_map_index_size);
            int resId = getIconResIdByPoiType(poiType, markerType);
            // MEDIUM icons are composed by drawing the number on a copy of the base bitmap; other
            // sizes use the drawable as is.
            if (markerType == ICON_TYPE_MEDIUM) {
                if (isFavor) {
                    resId = R.drawable.icon_poi_favor_medium;
                }
                // The number is tinted with the favorite color or the POI type's color.
                int color = isFavor ? res.getColor(R.color.poi_favor) : getPoiColor(poiType, res);
                String indexStr = String.valueOf(index);
                Paint indexPaint = new Paint();
                indexPaint.setTextSize(indexSize);
                indexPaint.setColor(color);
                indexPaint.setTypeface(Typeface.DEFAULT_BOLD);
                int strWidth = (int) indexPaint.measureText(indexStr);

                //按照比例算
                Bitmap origin = BitmapFactory.decodeResource(res, resId);
                int bmWidth = origin.getWidth();
                int bmHeight = origin.getHeight();
                Bitmap newbb = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_8888);
                Canvas cv = new Canvas(newbb);
                cv.drawBitmap(origin, 0, 0, indexPaint);
                // The number is centered horizontally with its baseline at 4/9 of the height; for
                // a 60x90 bitmap and text 14 pixels wide, x = 23 and y = 40.
                int x = (bmWidth - strWidth) / 2;
                int y = bmHeight * 4 / 9;

                cv.drawText(indexStr, x, y, indexPaint);
                cv.save(Canvas.ALL_SAVE_FLAG);
                cv.restore();
                // The decoded source is no longer needed once it has been drawn into the new
                // bitmap.
                origin.recycle();
                icon = new BitmapDrawable(res, newbb);
                markerIcons.put(unionLabel, icon);
            } else {
                // Favorites at non-MEDIUM sizes use the big favorite icon except when built for a
                // click.
                if (isFavor && !isFromOnClick) {
                    resId = R.drawable.icon_poi_favor_big;
                }
                icon = res.getDrawable(resId);
                markerIcons.put(unionLabel, icon);
            }
        }
        return icon;
    }

    /**
     * OTHER and any type without its own case use the poi_other color.
     */
    public static int getPoiColor(int poiType, Resources res) {
        int color;
        PoiType type = PoiType.create(poiType);
        switch (type) {
            case SCENIC:
                color = res.getColor(R.color.poi_scenic);
                break;
            case SHOPPING:
                color = res.getColor(R.color.poi_shopping);
                break;
            case ENTERTAINMENT:
                color = res.getColor(R.color.poi_entertainment);
                break;
            case REPAST:
                color = res.getColor(R.color.poi_repast);
                break;
            case HOTEL:
                color = res.getColor(R.color.poi_hotel);
                break;
            case TRAFFIC:
                color = res.getColor(R.color.poi_traffic);
                break;
            case ACTIVITY:
                color = res.getColor(R.color.poi_activity);
                break;
            case INFO:
                color = res.getColor(R.color.poi_info);
                break;
            default:
                color = res.getColor(R.color.poi_other);
                break;
        }
        return color;
    }

    /**
     * Nothing happens if either value fails to parse.
     */
    public void setCenter(String lat, String lng) {
        Float _lat = parseFloat(lat);
        Float _lng = parseFloat(lng);

        if (_lat != null && _lng != null) {
            setCenter(new GeoPoint(_lat, _lng));
        }
    }

    public void setCenter(T poi) {
        GeoPoint point = newGeoPoint(poi);
        if (point != null) {
            setCenter(point);
        }
    }

    /**
     * While the map has no height yet it retries every 1000 ms until layout; otherwise it animates
     * to the point rounded to millionths of a degree.
     */
    public void setCenter(final GeoPoint point) {
        if (point != null) {
            if (map.getHeight() == 0) {
                map.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCenter(point);
                    }
                }, 1000);

            } else {
                IGeoPoint newCenter = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
                if (newCenter != null) {
                    map.getController().animateTo(newCenter);
                }
            }
        }
    }

    /**
     * Rebuilds icons from the current today positions and selection, but does not request a redraw
     * itself.
     */
    public void updateAllMarkerIcon() {
        Iterator<Overlay> iterator = overlays.iterator();

        while (iterator.hasNext()) {
            Overlay overlay = iterator.next();
            if (overlay instanceof Marker) {
                Marker maker = (Marker) overlay;
                maker.setIcon(createMarkerIconNew(maker, false));

            }
        }
    }

    private static double radians(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * Haversine great-circle distance rounded to four decimals; for two points one degree of
     * latitude apart on one meridian, s = 0.0174533 × 6378.137 ≈ 111.3195 km.
     */
    public static double GetDistance(IGeoPoint p1, IGeoPoint p2) {
        double lat1 = p1.getLatitude();
        double lng1 = p1.getLongitude();
        double lat2 = p2.getLatitude();
        double lng2 = p2.getLongitude();

        double radLat1 = radians(lat1);
        double radLat2 = radians(lat2);
        double a = radLat1 - radLat2;
        double b = radians(lng1) - radians(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        s = Math.round(s * 10000) / 10000.0;

        return s;
    }

    /**
     * A null list is ignored; while the map has no height the fit retries after 1000 ms.
     */
    public void zoomAllPois(final List<T> todayList, float padding) {
        if (todayList == null)
            return;
        if (map.getHeight() == 0) {
            map.postDelayed(new Runnable() {
                @Override
                public void run() {
                    zoomAllPois(todayList, 1);
                }
            }, 1000);
        } else {
            // The sentinels lie outside valid coordinates so the first parsed point replaces them;
            // if no POI parses, the center works out to (0, 0).
            double maxlat = -999, maxlng = -999, minlat = 999, minlng = 999;

            for (T p : todayList) {

                GeoPoint gp = newGeoPoint(p);

                if (gp == null)
                    continue;

                if (maxlat < gp.getLatitude())
                    maxlat = gp.getLatitude();
                if (maxlng < gp.getLongitude())
                    maxlng = gp.getLongitude();
                if (minlat > gp.getLatitude())
                    minlat = gp.getLatitude();
                if (minlng > gp.getLongitude())
                    minlng = gp.getLongitude();
            }

            GeoPoint firstCenter = new GeoPoint((maxlat + minlat) / 2, (maxlng + minlng) / 2);

            // This counts list entries, not parsed points; a single POI gets a fixed zoom of 15.
            if (todayList.size() <= 1) {
                map.getController().setZoom(15);//执行缩放
                setCenter(firstCenter);
            } else {

                // Spans are converted to millionths of a degree to compare with the map's current
                // latitude and longitude spans.
                double poiLatSpan = Math.round((maxlat - minlat) * 1E6);
                double poiLngSpan = Math.round((maxlng - minlng) * 1E6);

                int curZoom = map.getZoomLevel();
                int curLatSpan = map.getLatitudeSpan();
                int curLngSpan = map.getLongitudeSpan();

                double r_lat = poiLatSpan / curLatSpan;
                double r_lng = poiLngSpan / curLngSpan;

                // calculate zoom-times
                double r = r_lat > r_lng ? r_lat : r_lng;

                // Each zoom level halves the visible span, so the loops bring r into the range 0.5
                // to 1; r = 3 gives 1.5 then 0.75, two levels out, and r = 0.2 gives 0.4 then 0.8,
                // two levels in. When r is 0, all points coincide and the zoom is kept.
                if (r > 0) {
                    while (r > 1) {
                        r = r / 2;
                        curZoom--;
                    }
                    while (r < 0.5) {
                        r = r * 2;
                        curZoom++;
                    }
                }
                map.getController().setZoom(curZoom);//执行缩放
                setCenter(firstCenter);
                // The first fit runs once more after 300 ms, which reads the map's spans again
                // after this zoom change; the flag limits this to one extra pass per controller.
                if (firstZoomAllPois) {
                    firstZoomAllPois = false;
                    map.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            zoomAllPois(todayList, 1);
                        }
                    }, 300);
                }
            }
        }
    }
}
