/*
 * Shows points of interest on an osmdroid map and lets the user filter them by type or by
 * favorites, open a popup for one, or start external navigation. A query is built from the host
 * activity's city, selected type filter, nearby POI id and location, sent through
 * PoiSearchController, and answered on searchCallback. When a user is logged in (App.SELF
 * non-null), the result waits for a favorite-state check before it is posted to the handler;
 * otherwise it is posted at once. The UPDATE_DATA branch of handleMessage then rebuilds the map
 * markers. A static fixed-rate timer calls onTask between onResume and onPause, and
 * lastActionTime, reset by every search, result and error, holds off the timer's work.
 */
package com.ixrivel.travel.poi.list.map;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.edit.FavorCheckController;
import com.ixrivel.travel.journey.edit.MapController;
import com.ixrivel.travel.journey.edit.addpoi.BasePoiSearchFragment;
import com.ixrivel.travel.journey.edit.addpoi.PoiSearchController;
import com.ixrivel.travel.journey.edit.addpoi.model.PoiAddBean;
import com.ixrivel.travel.journey.edit.model.PoiBeanInterface;
import com.ixrivel.travel.poi.list.PoiListMainActivity;
import com.ixrivel.travel.poi.list.PoiListStatistics;
import com.ixrivel.travel.poi.list.PoiTypeFilter;
import com.ixrivel.travel.util.FixRateTimerHandler;

import elmevan.location.HSZLocation;
import elmevan.util.ViewTools;
import elmevan.util.map.PickExternalMapModule;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class PoiListMapFragment extends BasePoiSearchFragment implements
		View.OnClickListener, FixRateTimerHandler.Callback,
		PoiPopupView.OnPoiJumpOutListner , PoiPopupView.OnNavigationOpenListener {

	/**
	 * Message codes handled in handleMessage: SHOW_TOAST carries the text to show, UPDATE_DATA
	 * carries a SearchResult.
	 */
	private static final int SHOW_TOAST = 0x1001;
	private static final int UPDATE_DATA = 0x1002;
	/**
	 * Kinds stored in SearchTag.type. USER_SEARCH and AUTO_SEARCH are also the Integer tag of
	 * favorite checks, which lets onFavorCheckDone tell a result page from a single jumped-out
	 * POI.
	 */
	private static final int TYPE_SEARCH_TAG_AUTO_SEARCH = 1;
	private static final int TYPE_SEARCH_TAG_USER_SEARCH = 2;
	private static final int TYPE_SEARCH_TAG_CHANGE_CITY = 3;
	/**
	 * Milliseconds that must pass since lastActionTime before onTask acts; compared against
	 * System.currentTimeMillis().
	 */
	private static final long AUTO_SEARCH_DELAY = 1000;
	/**
	 * onTask skips when MapController.GetDistance between the map center and lastSearchPoint is
	 * below this value.
	 */
	private static final double AUTO_SEARCH_MIN_DIST = 1f;

	public PoiListMainActivity activity;

	public LinearLayout containerPoiType;

	private int colorWhite, colorDivider, colorMain, colorTxtBlack;

	private TextView btnOnlyLookFavorite;

	private RelativeLayout layoutPoiInfoWindows;

	private MapView map;
	private PoiPopupView viewPoiInfo;

	private boolean isOnlyLookFavorite;

	private PoiMapIndicatorDrawable drawableOnlyLookFavorite;

	private long lastActionTime = 0;

	/**
	 * Map center at the last automatic search. While it is null, onTask skips the distance check.
	 */
	private IGeoPoint lastSearchPoint = null;

	private ImageView btnGoCenter;
	
	/**
	 * Latest search result. It is written in onSearchPoiSucc before the favorite check starts,
	 * because onFavorCheckDone and the favorite toggle read it back later.
	 */
	private SearchResult seaarchResult;

	public MapController<PoiAddBean> controllerMap;
	private PoiSearchController controllerSearch;
	
	/**
	 * Static, so one timer is shared by all instances. initViews points it at the current fragment
	 * with setObject, and onResume and onPause start and stop it.
	 */
	private static FixRateTimerHandler fth = new FixRateTimerHandler(300);
	
	boolean firstSearch = true;
	
	private final PoiTypeMapFilterModule moduleFilter = new PoiTypeMapFilterModule();
	
	private Handler mHandler = new Handler(this);

	/**
	 * A marker click opens the info popup for that POI and reports the click with the activity's
	 * request type and the POI id.
	 */
	private MapController.MapPoiController poiController = new MapController.MapPoiController() {

		@Override
		public void onMarkerClick(PoiBeanInterface poi) {
			showPoiInfoWindow(true, poi);
			PoiListStatistics.onMapItemClick(activity.getApplicationContext(),
					activity.requestFromType, String.valueOf(poi.getId()));
		}

		@Override
		public int indexOfTodayPoi(PoiBeanInterface poi) {
			return -1;
		}
	};

	/**
	 * Fills city id, the poi type of the filter at lastSelectedFilterIndex, an extra "poiid"
	 * parameter when nearPoiId is positive, and lat/lng only when isNeedGeo is set and a location
	 * exists. Map center and radius are left for completeQueryWithMapInfo.
	 */
	public PoiSearchController.Query buildQuery() {
		PoiSearchController.Query q = new PoiSearchController.Query();
		q.cityIds = String.valueOf(activity.cityId);
		PoiTypeFilter pf = activity.filters.get(moduleFilter.lastSelectedFilterIndex);
		if (pf != null) {
			q.poitype = pf.poiType;
		}

		if (activity.nearPoiId > 0) {
			// extraParams may still be null, so it is created on first use as a sorted map.
			if (q.extraParams == null) {
				q.extraParams = new TreeMap<>();
			}
			q.extraParams.put("poiid", String.valueOf(activity.nearPoiId));
		}
		
		double[] geo = null;
		if (activity.isNeedGeo) {
			if (activity.location != null) {
				geo = new double[2];
				geo[0] = activity.location.getLatitude();
				geo[1] = activity.location.getLongitude();
			}
		}
		
		if(geo != null) {
			// Locale.US forces '.' as the decimal separator so Float.valueOf can parse the text
			// under any device locale. Six decimals are kept, e.g. 31.23045678 becomes "31.230457"
			// before float rounding.
			DecimalFormat decimalFormat = new DecimalFormat("#.000000", new DecimalFormatSymbols(Locale.US)); 
			q.lat = Float.valueOf(decimalFormat.format(geo[0]));
			q.lng = Float.valueOf(decimalFormat.format(geo[1]));
		}
		
		return q;
	}

	@Override
	public void changeSearchQuery(int type) {
		showPoiInfoWindow(false, null);
		PoiSearchController.Query q = buildQuery();
		if(type == 0) {
			String tempids = q.cityIds;
			int index = tempids.indexOf(',');
			if(index > 0)
				tempids = tempids.substring(0, index);
			Integer.parseInt(tempids);
			long curMillis = System.currentTimeMillis();
			
			SearchTag searchTag = new SearchTag(TYPE_SEARCH_TAG_CHANGE_CITY, curMillis);
			obtainData(q, searchTag);
		}else {
			q = completeQueryWithMapInfo(q);
			long curMillis = System.currentTimeMillis();
			
			SearchTag searchTag = new SearchTag(TYPE_SEARCH_TAG_USER_SEARCH, curMillis);
			obtainData(q, searchTag);
		}
		
	}

	private void autoSearch() {
	}
	
	/**
	 * Searches around the map center and visible radius, tagged AUTO_SEARCH. When a destination
	 * POI maps to a GeoPoint, its coordinates replace the center while the radius stays. The
	 * center goes into lastSearchPoint so onTask can measure movement from it.
	 */
	private void autoSearch(PoiAddBean destPoiAddBean) {
		PoiSearchController.Query q = buildQuery();
		q = completeQueryWithMapInfo(q);
		
		lastSearchPoint = map.getMapCenter();
		
		if(destPoiAddBean != null) {
			GeoPoint mapPoint = controllerMap.newGeoPoint(destPoiAddBean);
			if (mapPoint != null) {
				q.lat = (float) mapPoint.getLatitude();
				q.lng = (float) mapPoint.getLongitude();
			}
		}
		
		long curMillis = System.currentTimeMillis();
		SearchTag searchTag = new SearchTag(TYPE_SEARCH_TAG_AUTO_SEARCH, curMillis);
		obtainData(q, searchTag);
	}
	
	/**
	 * Each request resets lastActionTime, so the timer waits AUTO_SEARCH_DELAY after every search.
	 */
	private void obtainData(PoiSearchController.Query query,
			SearchTag searchTag) {
		controllerSearch.searchPoi(query, searchTag);
		delayAutoSearch();
	}

	/**
	 * Overwrites any lat/lng that buildQuery set from the device location with the map center,
	 * sets dist from getMapRadius, and returns the same query object.
	 */
	private PoiSearchController.Query completeQueryWithMapInfo(PoiSearchController.Query q) {
		IGeoPoint mapCenter = map.getMapCenter();
		q.lat = (float) mapCenter.getLatitude();
		q.lng = (float) mapCenter.getLongitude();
		q.dist = getMapRadius();
		return q;
	}

	/**
	 * Estimates a radius in km from the visible latitude span. The span in 1E-6 degrees times
	 * 1.11/10000 gives km at about 111 km per degree, then it is halved. When the map is narrower
	 * than it is tall, the radius is scaled by width/height. Example: span 90000 gives 4.995 km,
	 * and at 1080x1920 that becomes about 2.81 km. With a zero size or span it stays 5.
	 */
	private float getMapRadius() {
		BoundingBox bounds = map.getProjection().getBoundingBox();
		int latiSpan = bounds.getLatitudeSpanE6();
		int w = map.getWidth();
		int h = map.getHeight();
		float result = 5f;
		if (latiSpan != 0 && h != 0 && w != 0) {
			// latitude span in 1E-6 degrees to km (1 degree ~ 111 km), halved
			// latiSpan : h == dist:r
			result = latiSpan * 1.11f / 10000f / 2;
			if (w < h) {
				result = result * w / h;
			}
		}
		return result;
	}

	private PoiSearchController.SearchPoiCallback searchCallback = new PoiSearchController.SearchPoiCallback() {

		@Override
		public void onSearchPoiSucc(ListDataWrapper<PoiAddBean> data,
				Object tag, int totalcount) {
			firstSearch = false;
			seaarchResult = new SearchResult(data.data, (SearchTag) tag);

			// Without a logged-in user, favorite flags cannot be checked, so the result goes
			// straight to the handler. Otherwise the ids are sent for a favorite check tagged
			// USER_SEARCH, and onFavorCheckDone posts the update instead.
			if (App.SELF == null) {
				mHandler.sendMessage(mHandler.obtainMessage(UPDATE_DATA,
						seaarchResult));
			} else {
				List<PoiAddBean> datas = data.data;
				int size = datas.size();
				String[] ids = new String[size];
				for (int i = 0; i < size; i++) {
					PoiAddBean poi = datas.get(i);
					ids[i] = "" + poi.getId();
				}
				favorCheckController.queryFavoriteState(ids, TYPE_SEARCH_TAG_USER_SEARCH);
			}
			delayAutoSearch();
		}

		// Errors reset the timer as well and show their message as a short toast through the
		// handler.
		@Override
		public void onError(String e) {
			delayAutoSearch();
			mHandler.sendMessage(mHandler.obtainMessage(SHOW_TOAST, e));
		}

		@Override
		public void onError(int eResId) {
			delayAutoSearch();
			mHandler.sendMessage(mHandler.obtainMessage(SHOW_TOAST,
					activity.getResources().getString(eResId)));
		}
	};
	
	/**
	 * Pairs a result list with the tag of the search that produced it, so handleMessage knows the
	 * search kind.
	 */
	private static class SearchResult {
		List<PoiAddBean> data;
		SearchTag tag;
		
		SearchResult(List<PoiAddBean> data, SearchTag tag) {
			this.data = data;
			this.tag = tag;
		}
	}
	
	private FavorCheckController favorCheckController = new FavorCheckController(new FavorCheckController.FavorCheckCallback() {

		@Override
		public void onFavorCheckDone(boolean succ, Set<Integer> checkdIds, Set<Integer> favorIds,
				Object tag) {
			// The tag is the Integer passed to queryFavoriteState. For a result page, each POI
			// whose id is in favorIds gets its flag set from checkdIds. The update is posted even
			// when the check failed, so markers still appear without favorite info. For the
			// AUTO_SEARCH tag, only currentJumpOutPoi is refreshed and the marker icons redrawn.
			int searchTag = (Integer) tag;
			if(searchTag == TYPE_SEARCH_TAG_USER_SEARCH) {
				if (succ) {
					List<PoiAddBean> datas = seaarchResult.data;
					if (datas != null) {
						for (PoiAddBean poi : datas) {
							if (favorIds.contains(poi.getId())) {
								poi.set_isFavor(checkdIds.contains(poi.getId()));
							}
						}
					}
				}
				mHandler.sendMessage(mHandler.obtainMessage(
						UPDATE_DATA, seaarchResult));
			} else if(searchTag == TYPE_SEARCH_TAG_AUTO_SEARCH) {
				if(succ) {
					if(currentJumpOutPoi != null) {
						currentJumpOutPoi.set_isFavor(checkdIds.contains(currentJumpOutPoi.getId()));
						controllerMap.updateAllMarkerIcon();
					}
				}
			}
		}
		
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// root is kept across view recreation, so views, controllers and the restored flag are set
		// up only on the first inflation; later calls return the same tree.
		activity = (PoiListMainActivity) getActivity();
		if (root == null) {
			root = inflater.inflate(R.layout.poi_list_map_fragment, container, false);
			initViews(root);
			if (savedInstanceState != null) {
				// "param1" holds the favorite-only flag written in onSaveInstanceState.
				isOnlyLookFavorite = savedInstanceState.getBoolean("param1");
			}
			modulePickExternalMap.onCreateView(savedInstanceState);
		}
		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("param1", isOnlyLookFavorite);
		modulePickExternalMap.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		modulePickExternalMap.onDestroy();
	}

	private void initViews(View view) {
		// Colors are read here before updateOnlyLookFavoriteState runs below, which also needs the
		// button and its drawable created first.
		Resources res = view.getContext().getResources();

		colorDivider = res.getColor(R.color.divider);
		colorWhite = res.getColor(R.color.transparent_white_75p);
		colorMain = res.getColor(R.color.transparent_main_75p);
		colorTxtBlack = res.getColor(R.color.text_black_grey);
		
		map = (MapView) view.findViewById(R.id.map_journey);
		initMap();

		// Both controllers are built after the map is configured, and the search controller gets
		// the activity's request type.
		controllerMap = new MapController<PoiAddBean>(getActivity(), map, poiController);
		controllerSearch = new PoiSearchController(activity.requestFromType,
				searchCallback);

		layoutPoiInfoWindows = (RelativeLayout) view
				.findViewById(R.id.layout_poi_info_view);

		viewPoiInfo = new PoiPopupView(view.getContext());
		viewPoiInfo.setBackgroundColor(Color.WHITE);

		viewPoiInfo.setOnnavigationOpenListener(this);
		
		btnGoCenter = (ImageView) view.findViewById(R.id.location);
		btnGoCenter.setOnClickListener(this);

		btnOnlyLookFavorite = (TextView) view.findViewById(R.id.favorite);
		drawableOnlyLookFavorite = new PoiMapIndicatorDrawable();
		drawableOnlyLookFavorite.init(view.getContext());
		btnOnlyLookFavorite.setBackgroundDrawable(drawableOnlyLookFavorite);
		btnOnlyLookFavorite.setOnClickListener(this);
		updateOnlyLookFavoriteState();

		containerPoiType = (LinearLayout) view.findViewById(R.id.container_type);

		int viewHeight = 0;
		// inJustDecodeBounds reads only the icon's size without allocating pixels. Its height plus
		// 10 becomes the popup's bottom margin.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		NBSBitmapFactoryInstrumentation.decodeResource(res,
				R.drawable.icon_poi_other_map_big, opts);
		viewHeight = opts.outHeight + 10;

		DisplayMetrics metrics = new DisplayMetrics();  
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;
		// At density 3 the margin is scaled by 1.5 with integer division first, so 70 becomes
		// 70/2*3 = 105, and 71 also gives 105.
		if (density == 3f) {
			viewHeight = viewHeight / 2 * 3;
		}

		int margin = res.getDimensionPixelOffset(R.dimen.journey_edit_space_30);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, 0, margin, viewHeight);
		// The popup is placed above view_center and centered horizontally, with side margins from
		// journey_edit_space_30.
		params.addRule(RelativeLayout.ABOVE, R.id.view_center);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutPoiInfoWindows.addView(viewPoiInfo, params);
		// Tapping the background behind the popup closes it.
		view.findViewById(R.id.bg_poi_info_view).setOnClickListener(this);

		viewPoiInfo.setOnPoiJumpOutListner(this);

		fth.setObject(this);
		initNavigationPanelView();
		
		// The favorite and go-to-location buttons are shown only when requestFromType is
		// "traveling".
		if("traveling".equals(activity.requestFromType)) {
			ViewTools.setViewVisibility(btnOnlyLookFavorite, View.VISIBLE);
			ViewTools.setViewVisibility(btnGoCenter, View.VISIBLE);
		} else {
			ViewTools.setViewVisibility(btnOnlyLookFavorite, View.GONE);
			ViewTools.setViewVisibility(btnGoCenter, View.GONE);
		}
	}
	
	/**
	 * Uses MAPNIK tiles with multi-touch, starting at zoom 15 and not zooming out below 8.
	 */
	private void initMap() {
		final ITileSource tileSource = TileSourceFactory.MAPNIK;
		map.setTileSource(tileSource);
		map.setMultiTouchControls(true);
		map.getController().setZoom(15);
		map.setMinZoomLevel(8);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// Filter views are built once the view exists. The saved flag is applied again so the
		// button colors match it, and a known location gets a center marker.
		moduleFilter.onCreate(this);
		moduleFilter.createPoiTypeFilterView();

		if (savedInstanceState != null) {
			isOnlyLookFavorite = savedInstanceState.getBoolean("param1");
			updateOnlyLookFavoriteState();
		}

		if (activity.location != null) {
			controllerMap.addCenterMaker(
					activity.location.getLatitude(), activity.location.getLongitude());
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case SHOW_TOAST:
			showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
			return true;
		case UPDATE_DATA: {
			// The new result replaces the POIs of the filter at lastSelectedFilterIndex. The
			// markers then show the union of every selected filter's POIs, so with two selected
			// types the other type's earlier POIs stay. In favorite-only mode markers are cleared,
			// and only flagged POIs are added and zoomed to.
			SearchResult searchResult = (SearchResult) msg.obj;
			List<PoiAddBean> datas = searchResult.data;
			SearchTag searchTag = searchResult.tag;
			
			PoiTypeFilter poiType = activity.filters.get(moduleFilter.lastSelectedFilterIndex);
			if (poiType != null) {
				poiType.pois.clear();
				poiType.pois.addAll(datas);
			}

			ArrayList<PoiAddBean> showlist = new ArrayList<PoiAddBean>();
			for (int i = 0; i < activity.filters.size(); i++) {
				PoiTypeFilter temp = activity.filters.get(i);
				if (temp.isSelected && temp.pois.size() > 0)
					showlist.addAll(temp.pois);
			}

			if(isOnlyLookFavorite) {
				controllerMap.clearMarkers();
				List<PoiAddBean> favorPois = new ArrayList<PoiAddBean>();
				for(int i = 0; i < showlist.size(); i ++) {
					PoiAddBean poiBean = showlist.get(i);
					if(poiBean.is_isFavor()) {
						favorPois.add(poiBean);
					}
				}
				controllerMap.addMarkerList(favorPois, false);
				controllerMap.zoomAllPois(favorPois, 1f);
			} else {
				controllerMap.addMarkerList(showlist, false);
				controllerMap.zoomAllPois(showlist, 1f);
			}
			// After a city change, the map is centered on the first result only when no device
			// location is known.
			if(searchTag.type == TYPE_SEARCH_TAG_CHANGE_CITY) {
				if(datas.size() > 0 && activity.location == null) {
					controllerMap.setCenter(datas.get(0));
				}
			}

			return true;
		}
		default:
			return super.handleMessage(msg);
		}
	}

	@Override
	public void onResume() {
		int oldcityid = activity.cityId;
		// The selected POI is copied before showPoiInfoWindow(false) clears curSelectedPoi, so it
		// can be selected again after the markers are rebuilt.
		PoiAddBean old = null;
		if (curSelectedPoi != null)
			old = curSelectedPoi;
		showPoiInfoWindow(false, null);
		controllerMap.addMarkerList(null, true);
		PoiTypeFilter poTypeFilter = activity.getSelectedPoiType();
		// An empty selected type clears all data and starts a city search. Otherwise the cached
		// POIs are redrawn, centered on the first one when no device location is known.
		if (poTypeFilter.pois.size() == 0) {
			activity.clearAllPoiData();
			controllerMap.clearMarkers();
			changeSearchQuery(0);
		} else {
			ArrayList<PoiAddBean> showlist = poTypeFilter.pois;
			if(isOnlyLookFavorite) {
				controllerMap.clearMarkers();
				List<PoiAddBean> favorPois = new ArrayList<PoiAddBean>();
				for(int i = 0; i < showlist.size(); i ++) {
					PoiAddBean poiBean = showlist.get(i);
					if(poiBean.is_isFavor()) {
						favorPois.add(poiBean);
					}
				}
				if(showlist.size() > 0 && activity.location == null) {
					controllerMap.setCenter(showlist.get(0));
				}
				controllerMap.addMarkerList(favorPois, false);
				controllerMap.zoomAllPois(favorPois, 1f);
			} else {
				if(showlist.size() > 0 && activity.location == null) {
					controllerMap.setCenter(showlist.get(0));
				}
				controllerMap.addMarkerList(showlist, false);
				controllerMap.zoomAllPois(showlist, 1f);
			}
		}
		
		// Timer ticks restart each time the fragment resumes; onPause stops them.
		fth.startDelay();
		if (old != null) {
			controllerMap.selectMarker(old);
		}
		
		// For a logged-in user, the POI last opened from the popup has its favorite state queried
		// again with the AUTO_SEARCH tag. onFavorCheckDone then updates only that POI and the
		// marker icons.
		if(App.SELF != null) {
			if(currentJumpOutPoi != null) {
				String[] ids = new String[1];
				ids[0] = currentJumpOutPoi.getId() + "";
				favorCheckController.queryFavoriteState(ids, TYPE_SEARCH_TAG_AUTO_SEARCH);
			}
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		fth.stop();
		super.onPause();
	}

	/**
	 * Called on each search, result and error; onTask compares the current time against this
	 * timestamp.
	 */
	private void delayAutoSearch() {
		lastActionTime = System.currentTimeMillis();
	}

	private PoiAddBean curSelectedPoi;

	/**
	 * Hiding clears both the remembered selection and the map's selected marker. Showing casts
	 * poi, so it must be a PoiAddBean, and passes the request type to the popup.
	 */
	private void showPoiInfoWindow(boolean show, PoiBeanInterface poi) {
		ViewTools.setViewVisibility(layoutPoiInfoWindows, show ? View.VISIBLE : View.GONE);
		if (!show) {
			curSelectedPoi = null;
			controllerMap.clearSelect();
		} else {
			PoiAddBean abean = (PoiAddBean)poi;

			if(!TextUtils.isEmpty(abean.getRank())){
				
			}else{
				
			}
			viewPoiInfo.setData(abean, activity.requestFromType);

			curSelectedPoi = abean;

		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		
		case R.id.bg_poi_info_view:
			showPoiInfoWindow(false, null);
			break;
		case R.id.favorite:
			// Toggling redraws only from the latest seaarchResult, not from the merged filter
			// lists used in handleMessage. Favorite-only mode clears markers and adds the flagged
			// POIs without zooming; normal mode adds all POIs and zooms to them.
			isOnlyLookFavorite = !isOnlyLookFavorite;
			updateOnlyLookFavoriteState();
			if (seaarchResult != null) {
				List<PoiAddBean> datas = seaarchResult.data;
				SearchTag searchTag = seaarchResult.tag;
				if (isOnlyLookFavorite) {
					controllerMap.clearMarkers();
					List<PoiAddBean> favorPois = new ArrayList<PoiAddBean>();
					for (int i = 0; i < datas.size(); i++) {
						PoiAddBean poiBean = datas.get(i);
						if (poiBean.is_isFavor()) {
							favorPois.add(poiBean);
						}
					}
					controllerMap.addMarkerList(favorPois, false);
				} else {
					controllerMap.addMarkerList(datas, false);
					controllerMap.zoomAllPois(datas, 1f);
				}
				// After a city-change search, the map is centered on its first POI whether or not
				// a device location is known.
				if(searchTag.type == TYPE_SEARCH_TAG_CHANGE_CITY) {
					if(datas.size() > 0) {
						controllerMap.setCenter(datas.get(0));
					}
				}
			}
			break;
		case R.id.location:
			// Without a known location the button does nothing.
			if (activity.location != null) {
				controllerMap.addCenterMaker(
						activity.location.getLatitude(), activity.location.getLongitude());
			}
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	public void onTask(FixRateTimerHandler fr) {
		if (System.currentTimeMillis() - lastActionTime >= AUTO_SEARCH_DELAY) {
			IGeoPoint mapCenter = map.getMapCenter();
			// filter if too near
			if (lastSearchPoint == null
					|| !(MapController.GetDistance(mapCenter,
							lastSearchPoint) < AUTO_SEARCH_MIN_DIST)) {
				if (!layoutPoiInfoWindows.isShown()) {
					autoSearch();
				}
			}
		}
	}

	private PoiAddBean currentJumpOutPoi;

	/**
	 * The POI is remembered so onResume can refresh its favorite flag when the fragment resumes;
	 * the popup is closed.
	 */
	@Override
	public void onPoiJumpOut(PoiAddBean poi) {
		currentJumpOutPoi = poi;
		showPoiInfoWindow(false, null);		
	}

	/**
	 * Favorite-only mode uses the main color with white text; the normal state uses white and
	 * divider colors with dark text.
	 */
	private void updateOnlyLookFavoriteState() {
		if (isOnlyLookFavorite) {
			drawableOnlyLookFavorite.setColor(colorMain, 0, colorMain);
			btnOnlyLookFavorite.setTextColor(colorWhite);
		} else {
			drawableOnlyLookFavorite.setColor(colorWhite, 0, colorDivider);
			btnOnlyLookFavorite.setTextColor(colorTxtBlack);
		}
	}

	/**
	 * Identifies a search by its kind and the time, in milliseconds, when it was created.
	 */
	static class SearchTag {
		int type;
		long tagId;

		SearchTag(int type, long tagId) {
			this.type = type;
			this.tagId = tagId;
		}

		public long getTagId() {
			return tagId;
		}
	}

	
	/**
	 * Attaches the external-map picker to the host window's decor view and replaces its entries
	 * with App.EXTERNAL_MAPS.
	 */
	private void initNavigationPanelView() {
		modulePickExternalMap.onCreate( (ViewGroup) host.getWindow().getDecorView());
		modulePickExternalMap.items.clear();
		modulePickExternalMap.items.addAll(App.EXTERNAL_MAPS);
	}
	
	private final PickExternalMapModule modulePickExternalMap = new PickExternalMapModule();

	@Override
	public void onNavigation(String lat, String lon, String title) {
		// Ignored while the picker is already shown. The origin comes from App.getLocation() and
		// the destination from the popup's strings; Double.valueOf throws NumberFormatException if
		// lat or lon is not numeric.
		if (!modulePickExternalMap.isShown()) {
			HSZLocation loc = App.getLocation();
			modulePickExternalMap.oriLatitude = loc.getLatitude();
			modulePickExternalMap.oriLongitude = loc.getLongitude();
			modulePickExternalMap.oriName = loc.getAddress();
			modulePickExternalMap.destLatitude = Double.valueOf(lat);
			modulePickExternalMap.destLongitude = Double.valueOf(lon);
			modulePickExternalMap.destName = title;
			modulePickExternalMap.show();
		}
	}
}
