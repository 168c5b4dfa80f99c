/*
 * Manages city markers, a route line and a location marker on an osmdroid MapView for any city
 * type implementing CityBeanInterface. Markers are created once per city id and kept in a map,
 * while the map's overlay list decides what is drawn. The cities on the route are held in selected
 * and drawn with the selected icon, separately from the single tapped marker in curSelectedMarker.
 * Marker icons are rendered from two off-screen CityMapMarkerView instances into bitmaps and
 * cached per city id and state. Centering and zoom-to-fit retry after a second while the map has
 * no height yet, and a tap or a selectMarker call recenters the map and reports the city to
 * MapPoiController.
 */
package com.ixrivel.travel.plantrip.city;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.ixrivel.travel.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;

public class PlanMapController<T extends CityBeanInterface>{

    private MapView map = null;
    /**
     * Markers keyed by city id; entries stay here after they leave the overlays, so addMaker
     * reuses them.
     */
    private final Map<Integer, Marker> markers = new ConcurrentHashMap<Integer, Marker>();
    /**
     * Cities currently on the route, drawn with the selected icon; updateSelectMarkerState
     * replaces the whole list.
     */
    private final ArrayList<T> selected = new ArrayList();
    /** marker图标的缓存 */
    private final Map<Integer, Drawable> markerIcons = new ConcurrentHashMap<Integer, Drawable>();
    /** sectlected marker图标的缓存 */
    private final Map<Integer, Drawable> markerSelectIcons = new ConcurrentHashMap<Integer, Drawable>();
    /** 记录当前被选中的Marker */
    private Marker curSelectedMarker = null;
    /**
     * Single location marker with no related object, created once and reused by addCenterMaker.
     */
    private Marker centerMarker = null;
    private Polyline line;
    private MapPoiController poiController;
    /**
     * The map's live overlay list, so adding or removing entries here changes what the map draws.
     */
    private List<Overlay> overlays;
    private Resources res;
    /**
     * Off-screen views shared by every city; one is updated with a name and drawn into a bitmap
     * whenever an icon is missing from the cache.
     */
    private CityMapMarkerView viewCityMapDefault, viewCityMapSelected;
    

	public PlanMapController(Context ctx, MapView map, MapPoiController poiController) {
		this.map = map;
        overlays = map.getOverlays();
        res = ctx.getResources();
        this.poiController = poiController;
        
        int colorPath = res.getColor(R.color.journey_edit_map_path);
        // The route line is built once and only enters the overlays in drawPath.
        line = new Polyline(ctx);
        line.setColor(colorPath);
        line.setWidth(4f);
        
        viewCityMapDefault = new CityMapMarkerView(ctx);
        viewCityMapDefault.updateState(false);
        viewCityMapSelected = new CityMapMarkerView(ctx);
        viewCityMapSelected.updateState(true);
	}
	
    /**
     * Callback that receives the city each time a marker is selected, whether by a tap or by a
     * selectMarker call.
     */
    public interface MapPoiController {
        
        void onMarkerClick(CityBeanInterface poi);
        
    }

    /**
     * Puts the default icon back on the tapped marker and forgets it, without calling
     * MapPoiController.
     */
    public void clearSelect() {
        if (curSelectedMarker != null) {
            Marker marker = curSelectedMarker;
            curSelectedMarker = null;
            marker.setIcon(createMarkerIconNew(marker, false));
            map.invalidate();
        }
    }
    
    /**
     * Compares each marker's related object with the city by identity and selects the first match;
     * if the city has no marker, nothing happens.
     */
    public void selectMarker(T poi) {
        for (Overlay overlay : overlays) {
            if(!(overlay instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) overlay;
            if(poi == marker.getRelatedObject()) {
                selectMarker(marker);
                break;
            }
        }
    }
    
    /**
     * Even when the marker is already selected, this still recenters the map and notifies the
     * controller.
     */
    public void selectMarker(Marker marker) {
        CityBeanInterface poi = (CityBeanInterface)marker.getRelatedObject();
        if (curSelectedMarker != marker) {
            // 变换overlays中Marker的顺序,实现被选中的图标在最上方显示
            overlays.remove(marker);
            overlays.add(marker);

            Marker lastMarker = curSelectedMarker;
            // The new marker is stored before its icon is built; the previous one, if any, goes
            // back to the default icon.
            curSelectedMarker = marker;

            if (lastMarker != null) {
                lastMarker.setIcon(createMarkerIconNew(lastMarker, false));
            }

            curSelectedMarker.setIcon(createMarkerIconNew(curSelectedMarker, true));
        }

        setCenter(curSelectedMarker.getPosition());
        if (poiController != null) {
            poiController.onMarkerClick(poi);
        }
    }

    /**
     * 清除所有Marker
     */
    private void clearAllMarker() {
        // Removes every marker whose city is not in selected, which also takes out the center
        // marker because its related object is null. Removals are collected first because the
        // overlay list cannot be changed while it is being iterated.
        List<Overlay> markerDelList = new ArrayList<Overlay>();
        for (Overlay overlay : overlays) {
			if(overlay instanceof Marker){
                T poi = (T) ((Marker) overlay).getRelatedObject();
                if(!selected.contains(poi)){
                    markerDelList.add(overlay);
                }
			}
		}
        
        for (Overlay overlay : markerDelList) {
        	overlays.remove(overlay);
		}
        map.invalidate();
    }
	
    /**
     * Returns null when either coordinate fails to parse as a float, and callers treat that as
     * having no position.
     */
    public GeoPoint newGeoPoint(T poi) {
        Float _lat = parseFloat(poi.getLat());
        Float _lng = parseFloat(poi.getLng());

        if (_lat != null && _lng != null) {
            return new GeoPoint(_lat.floatValue(), _lng.floatValue());
        }

        return null;
    }

	public void clearPath() {
		overlays.remove(line);
		map.invalidate();
	}
	 /**
     * 在地图上画出路线
     */
    public void drawPath(List<T> poiList) {
    	updateSelectMarkerState(poiList);
    	// Removing first keeps a single copy of the line, and adding it at index 0 draws it
    	// beneath every marker.
    	overlays.remove(line);

        List<GeoPoint> points = new ArrayList<GeoPoint>();
        // Cities without parseable coordinates are skipped, so the line joins only the cities that
        // have them, in list order.
        for (T poi : poiList) {
        	GeoPoint point = newGeoPoint(poi);
			if(point != null){
				points.add(point);
			}
		}
        
        line.setPoints(points);
        overlays.add(0, line);
        map.invalidate();
    }
	 
	/**
	 * Resets one city's marker to the default icon by id; the city stays in selected.
	 */
	public void clearMarkerSelectState(T poi) {
		if(poi != null){
			Marker marker = markers.get(poi.getId());
			if(marker != null){
				Drawable drawable = createMarkerIconNew(marker, false);
				marker.setIcon(drawable);
			}
		}	
	}
	
	/**
	 * Empties the overlays entirely, including the route line and the center marker, and drops all
	 * cached icons; centerMarker itself is kept so addCenterMaker can put it back.
	 */
	public void clearMarkers() {
		markers.clear();
		map.getOverlays().clear();
        curSelectedMarker = null;
        markerIcons.clear();
        markerSelectIcons.clear();
	}

    private Float parseFloat(String str) {
        try {
            return Float.parseFloat(str);
        } catch (NumberFormatException e) {
            return null;
        }
    }
	
	/**
	 * With isClear, markers for cities not on the route are removed before the list is added;
	 * newly created markers get the default icon.
	 */
	public void addMarkerList(List<T> poiList,boolean isClear){
		if(poiList != null){
			if(isClear){
				clearAllMarker();
			}
			for (T poi : poiList) {
				addMaker(poi, false);
			}
		}
	}

    /**
     * For example, with selected [A, B] and a new list [B, C], A reverts to the default icon, B
     * keeps the selected one and C is added with it or switched to it. A null or empty list
     * reverts every routed city, adding any missing marker unselected, and then empties the route.
     */
    public void updateSelectMarkerState(List<T> poiList) {
        if (null == poiList || poiList.size() == 0) {
            for (T poi : selected) {
				Marker marker = markers.get(poi.getId());
				if (null == marker) {
                    addMaker(poi, false);
				}else{
					Drawable drawable = createMarkerIconNew(marker, false);
					marker.setIcon(drawable);
				}
			}
            selected.clear();
        } else {
			for (T poi : selected) {
				Marker marker = markers.get(poi.getId());
				if (null != marker && !poiList.contains(poi)) {
					marker.setIcon(createMarkerIconNew(marker, false));
				}
			}
			selected.clear();
			selected.addAll(poiList);
			for (T poi : poiList) {
				Marker marker = markers.get(poi.getId());
				if (null == marker) {
					addMaker(poi, true);
				}else{
					Drawable drawable = createMarkerIconNew(marker, true);
					marker.setIcon(drawable);
				}
			}
		}
    }
	
	/**
	 * Recenters on the point on every call; the first call creates the marker with a fixed icon,
	 * and later calls move it and re-add it if clearMarkers or clearAllMarker took it out.
	 */
	public void addCenterMaker(double lat, double lng) {
		GeoPoint geoPoint = new GeoPoint(lat, lng);
		setCenter(geoPoint);
		if(centerMarker == null){
			Marker marker = new Marker(map);
			marker.setRelatedObject(null);
			Drawable drawable = new BitmapDrawable(res, NBSBitmapFactoryInstrumentation.decodeResource(res,R.drawable.icon_map_location_center));
			marker.setIcon(drawable);
			marker.setPosition(geoPoint);
	        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
			centerMarker = marker;
			map.getOverlays().add(marker);
		}else{
			centerMarker.setPosition(geoPoint);
			if(!overlays.contains(centerMarker)){
				overlays.add(centerMarker);
			}
			map.invalidate();
		}
	}

	private Marker.OnMarkerClickListener markerClickListener = new Marker.OnMarkerClickListener() {
		
		@Override
		public boolean onMarkerClick(Marker marker, MapView mapView) {
			selectMarker(marker);
			// Returning true consumes the tap, so no other handling runs for it.
			return true;
		}
	};
	
	/**
	 * A marker that already exists for the city's id keeps its icon, so isSelected only matters
	 * when a marker is created; in both cases the marker is put back in the overlays if it is
	 * missing.
	 */
	public void addMaker(T poi, boolean isSelected) {
	    GeoPoint geoPoint = newGeoPoint(poi);
	    if (geoPoint != null) {
	        Marker marker = markers.get(poi.getId());
	        if (marker == null) {
	            marker = new Marker(map);
	            marker.setRelatedObject(poi);
	            Drawable drawable = createMarkerIconNew(marker, isSelected);
	            marker.setIcon(drawable);
	            marker.setPosition(geoPoint);
	            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
	            marker.setOnMarkerClickListener(markerClickListener);
	            markers.put(poi.getId(), marker);
	        }
	        if (!map.getOverlays().contains(marker)) {
	            map.getOverlays().add(marker);
	        }
	    }
	}


    /**
     * Looks in the cache for the requested state first. On a miss it sets the shared view's name,
     * measures it with unspecified bounds, lays it out at that size and draws it into a new
     * ARGB_8888 bitmap, which is cached by city id. A zero size or a drawing failure returns null
     * and caches nothing, so a later call tries again. Because the caches are keyed only by id, a
     * changed name shows only after clearMarkers empties them.
     */
    private Drawable createMarkerIconNew(Marker marker, boolean isFromOnClick) {
        // The marker must carry a city; the center marker's null related object would fail at
        // getId.
        CityBeanInterface poi = (CityBeanInterface)marker.getRelatedObject();
        Drawable drawable;
        // 优先取缓存的图标
        if (isFromOnClick) {
            // 鼠标点击后为被选中状态
            drawable = markerSelectIcons.get(poi.getId());
        } else {
            drawable = markerIcons.get(poi.getId());
        }
        if (drawable == null) {
        	View view;
        	if (isFromOnClick) {
                viewCityMapSelected.update(poi.getCnName());
                view = viewCityMapSelected;
            } else {
                viewCityMapDefault.update(poi.getCnName());
                view = viewCityMapDefault;
            }
        	view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        	int viewWidth = view.getMeasuredWidth();
			int viewHeight = view.getMeasuredHeight();
			view.layout(0, 0, viewWidth, viewHeight);
			view.buildDrawingCache();
			if (viewWidth > 0 && viewHeight > 0) {
				try {
					Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					view.draw(canvas);
	            	drawable = new BitmapDrawable(res, bitmap);
	                if (isFromOnClick) {
	                    markerSelectIcons.put(poi.getId(), drawable);
	                } else {
	                    markerIcons.put(poi.getId(), drawable);
	                }
				} catch (Exception e) {
					e.printStackTrace();
					drawable = null;
				}
            } else {
            	drawable = null;
            }
        }
        return drawable;
    }
    
    /**
     * Does nothing when either string fails to parse.
     */
    public void setCenter(String lat, String lng) {
        Float _lat = parseFloat(lat);
        Float _lng = parseFloat(lng);

        if (_lat != null && _lng != null) {
            setCenter(new GeoPoint(_lat.floatValue(), _lng.floatValue()));
        }
    }
    
    public void setCenter(T poi) {
        GeoPoint point = newGeoPoint(poi);
        if(point != null){
			setCenter(point);
		}
    }
    
    public void setCenter(final GeoPoint point) {
        if(point != null){
            // A height of 0 means the map is not laid out yet, so the call is retried every 1000
            // ms until it is.
            int mapHeight = map.getHeight();
            if(mapHeight == 0){
                // 地图尚未布局完成，稍后重试
                map.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        setCenter(point);
                    }
                }, 1000);
            }else{
                // Rebuilding the point from E6 integers keeps its position to millionths of a
                // degree before the pan is animated.
                IGeoPoint center = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
                if(center != null){
                    map.getController().animateTo(center);
                }
            }
        }    
    }

    /**
     * Resets every city marker to the default icon, including the tapped one, and skips the center
     * marker because its related object is null.
     */
    public void updateAllMarkerIcon() {
        for (Overlay overlay : overlays) {
            if(!(overlay instanceof Marker)){
                continue;
            }
            Marker marker = (Marker) overlay;
            if(marker.getRelatedObject() == null){
                continue;
            }
            marker.setIcon(createMarkerIconNew(marker, false));
        }
    }

    private static final double EARTH_RADIUS = 6378.137;//地球半径
    /**
     * Converts degrees to radians.
     */
    private static double rad(double d)
    {
       return d * Math.PI / 180.0;
    }

    /**
    * 计算两点之间间的距离
    *
    * @return 单位：千米
    */
   public static double GetDistance(IGeoPoint p1, IGeoPoint p2)
   {
       // Haversine great-circle distance on a sphere of EARTH_RADIUS km, rounded to four decimals;
       // for example, 0.123456789 km becomes Math.round(1234.56789) / 10000.0 = 0.1235.
       double lat2 = 0, lng2 = 0, lat1 = 0, lng1 = 0;
       lat1 = p1.getLatitude();
       lng1 = p1.getLongitude();
       lat2 = p2.getLatitude();
       lng2 = p2.getLongitude();

       double radLat1 = rad(lat1);
       double radLat2 = rad(lat2);
       double a = radLat1 - radLat2;
       double b = rad(lng1) - rad(lng2);
       
       double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +
        Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
       s = s * EARTH_RADIUS;
       s = Math.round(s * 10000) / 10000.0;
       return s;
   }

   public void zoomAllPois(final List<T> todayList, float scale) {
        if(todayList != null ){
            // Fits the view to the bounding box of the cities that have coordinates, retrying
            // after 1000 ms while the map has no height.
            int mapHeight = map.getHeight();
            if(mapHeight == 0){
                // 地图尚未布局完成，稍后重试
                map.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        zoomAllPois(todayList, 1f);
                    }
                }, 1000);
            }else{
                // These start outside the valid coordinate range, so the first parsed city sets
                // all four bounds; if no city parses, they stay put and the center comes out as
                // (0, 0).
                double maxlat = -999;
                double maxlng = -999;
                double minlat = 999;
                double minlng = 999;
                for (T p : todayList) {
                    GeoPoint gp = newGeoPoint(p);
                    if(gp != null){
                        if(maxlat < gp.getLatitude()){
                            maxlat = gp.getLatitude();
                        }
                        if(maxlng < gp.getLongitude()){
                            maxlng = gp.getLongitude();
                        }
                        if(minlat > gp.getLatitude()){
                            minlat = gp.getLatitude();
                        }
                        if(minlng > gp.getLongitude()){
                            minlng = gp.getLongitude();
                        }
                    }
                }
                final GeoPoint firstCenter = new GeoPoint((maxlat + minlat) / 2, (maxlng + minlng) / 2);
                // Zero or one city gets a fixed zoom of 15 around the center instead of a fitted
                // span.
                if(todayList.size() <= 1){
                    map.getController().setZoom(15);
                    setCenter(firstCenter);
                }else{
                    // The spans are scaled by 1E6 to millionths of a degree, the unit of the map's
                    // getLatitudeSpan and getLongitudeSpan values they are divided by.
                    double poiLatSpan = (double)Math.round((maxlat-minlat) * 1E6);
                    double poiLngSpan = (double)Math.round((maxlng-minlng) * 1E6);

                    int curZoom = map.getZoomLevel();
                    int curLatSpan = map.getLatitudeSpan();
                    int curLngSpan = map.getLongitudeSpan();

                    // The ratio is the larger of the latitude and longitude fractions of the
                    // visible span. Each halving zooms out one level and each doubling zooms
                    // in one, so a positive ratio ends in [0.5, 1]. For example, 4 becomes 2,
                    // then 1, for a net change of -2.
                    double radio = poiLatSpan / curLatSpan > poiLngSpan
                        / curLngSpan ? poiLatSpan / curLatSpan : poiLngSpan
                        / curLngSpan;

                    while (radio > 1) {
                        radio = radio / 2;
                        curZoom = curZoom - 1;
                    }

                    // The radio > 0 check stops a zero span, with every city at one spot, from
                    // looping forever.
                    while (radio > 0 && radio < 0.5) {
                        radio = radio * 2;
                        curZoom = curZoom + 1;
                    }
                    map.getController().setZoom(curZoom);
                    setCenter(firstCenter);

                    // The first multi-city fit schedules one more pass after 300 ms, which reads
                    // the spans again at the new zoom; the flag makes this happen only once per
                    // controller.
                    if(firstZoomAllPois){
                        firstZoomAllPois = false;
                        map.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                zoomAllPois(todayList, 1f);
                            }
                        }, 300);
                    }
                }
            }
        }    
    }
   
   /**
    * Set to false by the first multi-city fit in zoomAllPois.
    */
   boolean firstZoomAllPois = true;
}
