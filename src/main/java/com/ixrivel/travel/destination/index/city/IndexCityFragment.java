/*
 * Shows the index page of one city or country: a header, a sub-header, one group view per data
 * item and an end marker, stacked in a scroll container. A title bar above it holds share and
 * search buttons and changes as the page scrolls. The place to show comes from saved state, from
 * the "country_id" and "city_id" arguments, or, when neither exists, from IndexLocationModule; a
 * cityId of zero makes it a country page. Loading, sharing and weather are handed to
 * FunctionModule, which reads and writes this fragment's public fields and calls update() once a
 * DestinationData arrives.
 */
package com.ixrivel.travel.destination.index.city;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.detail.DestinationData;
import com.ixrivel.travel.destination.detail.DestinationScrollController;
import com.ixrivel.travel.destination.index.IndexLocationModule;
import com.ixrivel.travel.in.LocalCondition;
import com.ixrivel.travel.index.search.FullSearchActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.system.BaseApplication;
import elmevan.system.BaseFragment;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZScrollView;
import elmevan.widget.HSZTitleBar;
import elmevan.widget.layer.BottomLayerView;
import elmevan.widget.layer.TopLayerView;

public class IndexCityFragment extends BaseFragment {
	public int cityId;
	public int countryId;
	public LinearLayout container;
	public DestinationData data;
	/**
	 * Cover size as {width, height} in pixels: the screen width and three quarters of it.
	 * coverItemSize is a square a third of the screen width, and both are sent with the data
	 * request.
	 */
	public int[] coverSize;
	public int[] coverItemSize;
	public CityHeaderView headerView;
	public SubHeaderView subHeaderView;
	public HSZScrollView viewScroll;
	public BottomLayerView layerShare;
	public TopLayerView layerWeather;	// 显示天气信息的界面
	/**
	 * Location cached by IndexLocationModule, or null; onSuccess compares each new location
	 * against it.
	 */
	public LocalCondition cacheLocation;
	private HSZTitleBar barTitle;
	private View dividerTitle;
	private ImageView btnShare;
	private ImageView btnSearch;
	private DestinationScrollController controllerTitleBar;
	/**
	 * Both modules are bound to this fragment in onCreateView before any of their other methods
	 * run.
	 */
	private final FunctionModule module = new FunctionModule();
	private final IndexLocationModule moduleLocation = new IndexLocationModule();
	
	private final View.OnClickListener onClickListener = new SyncOnClickListener() {
		@Override
		public void handleEvent(View v) {
			if (v == btnSearch) {
				Intent intent = new Intent(host, FullSearchActivity.class);
				startActivity(intent);
				StatisticsBuilder builder = StatisticsBuilder.getIntstance()
						.destination(host.getApplicationContext(), "search", isCountry(), countryId, cityId);
				StatisticsBackstageExecutor.submitBackstageTask(builder);
			} else if (v == barTitle.getRightImageView()) {
				module.share();
				StatisticsBuilder builder = StatisticsBuilder.getIntstance()
						.destination(host.getApplicationContext(), "share", isCountry(), countryId, cityId);
				StatisticsBackstageExecutor.submitBackstageTask(builder);
			} else if (headerView != null && (v == headerView.getNameView() || v == headerView.getSubNameView()  )) {
				if (getBaseActivity() instanceof MainActivity) {
					MainActivity activity = (MainActivity) host;
					activity.switchFragment(1);
				}
			} else if (headerView != null && ((v == headerView.getWeatherView()))) {
				module.showWeatherPanel();
			}
		}
	};
	
	private IndexLocationModule.ObtainDataCallback obtainDataCallback = new IndexLocationModule.ObtainDataCallback() {
		@Override
		public void onGetCache(LocalCondition conditionLocal) {
			// With no cached location the module is asked for the current one, whose result comes
			// back through onSuccess; a cached one loads at once. Type 2 selects a city id and any
			// other type a country id, and the other id is set to zero so isCountry() follows.
			cacheLocation = conditionLocal;
			if (conditionLocal == null) {
				moduleLocation.obtainLocalInfo();
			} else {
				if (conditionLocal.type == 2) {
					countryId = 0;
					cityId = conditionLocal.id;
				} else {
					countryId = conditionLocal.id;
					cityId = 0;
				}
				module.obtainData();
			}
		}
		
		@Override
		public void onSuccess(LocalCondition conditionLocal) {
			if (conditionLocal != null) {
				// A new location is loaded only when there was no cache or its id matches the
				// cached one; a different place goes to moduleLocation.dealCallBack and the page
				// is not replaced.
				if (cacheLocation == null || conditionLocal.id == cacheLocation.id) {
					if (conditionLocal.type == 2) {
						countryId = 0;
						cityId = conditionLocal.id;
					} else {
						countryId = conditionLocal.id;
						cityId = 0;
					}
					
					module.obtainData();
				} else {
					moduleLocation.dealCallBack();
				}
			}
		}
		
		@Override
		public void onDialogOkClick() {
			if (moduleLocation.conditionCurrent != null) {
				if (moduleLocation.conditionCurrent.type == 2) {
					countryId = 0;
					cityId = moduleLocation.conditionCurrent.id;
				} else {
					countryId = moduleLocation.conditionCurrent.id;
					cityId = 0;
				}
				module.obtainData();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroupContainer, @Nullable Bundle savedInstanceState) {
		// The view tree is kept in root and built only once, so coming back to this fragment
		// reuses the views, the modules and the panels.
		if (this.root == null) {
			this.root = inflater.inflate(R.layout.index_dest_city, viewGroupContainer, false);
			
			Resources resources = this.getResources();
			int width = resources.getDisplayMetrics().widthPixels;
			// On a 1080 px wide screen the cover is 1080 x 810 and each item is 360 x 360.
			int height = width * 3 / 4;
			coverSize = new int[]{width, height};
			width = resources.getDisplayMetrics().widthPixels / 3;
			coverItemSize = new int[]{width, width};
			
			headerView = new CityHeaderView(host);
			headerView.getNameView().setOnClickListener(onClickListener);
			headerView.getSubNameView().setOnClickListener(onClickListener);
			headerView.getWeatherView().setOnClickListener(onClickListener);
			subHeaderView = new SubHeaderView(host);
			
			layerShare = (BottomLayerView) this.root.findViewById(R.id.layer_share);
			layerWeather = (TopLayerView) this.root.findViewById(R.id.layer_weather);
			
			barTitle = (HSZTitleBar) this.root.findViewById(R.id.title_bar);
			dividerTitle = this.root.findViewById(R.id.divider);
			btnShare = barTitle.getRightImageView();
			// The share button gets a fixed id so that the search button can be placed LEFT_OF it.
			btnShare.setId(R.id.share);
			btnShare.setOnClickListener(onClickListener);
			int heightRight = resources.getDimensionPixelSize(R.dimen.title_icon_size);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(heightRight, heightRight);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.LEFT_OF, R.id.share);
			params.leftMargin = resources.getDimensionPixelSize(R.dimen.padding_medium);
			btnSearch = new ImageView(host);
			btnSearch.setImageResource(R.drawable.icon_search_white);
			btnSearch.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			btnSearch.setOnClickListener(onClickListener);
			barTitle.addView(btnSearch, params);
			
			viewScroll = (HSZScrollView) this.root.findViewById(R.id.scroll_container);
			container = (LinearLayout) this.root.findViewById(R.id.container);
			
			// The modules are bound before initSharePanel and initWeatherPanel, because those read
			// host fields such as layerShare and layerWeather found above.
			module.onCreate(this);
			moduleLocation.onCreate(this);
			moduleLocation.setObtainDataCallback(obtainDataCallback);
			
			initLoading();
			initScrollAlpha();
			module.initSharePanel();	// 初始化分享界面的数据
			module.initWeatherPanel();	// 初始化天气界面
		}
		
		// The module is registered here on each view creation and removed in onDestroy.
		BaseApplication.addEventHandler(module);
		
		return this.root;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// On a fresh start without arguments, the location flow decides what to show; arguments
		// give the ids directly. A restored state reuses the saved data without a request; one
		// saved before the data came starts again.
		if (savedInstanceState == null || savedInstanceState.getParcelable("data") == null) {
			Bundle bundle = this.getArguments();
			if(bundle == null){
				// Loading shows while the location flow runs; obtainData is then started from the
				// callbacks above.
				showLoading();
				moduleLocation.init();
			}else{
				countryId = bundle.getInt("country_id");
				// A missing "city_id" reads as 0, which makes this a country page.
				cityId = bundle.getInt("city_id");
				module.obtainData();
			}
		} else {
			countryId = savedInstanceState.getInt("country_id");
			cityId = savedInstanceState.getInt("city_id");
			data = savedInstanceState.getParcelable("data");
			// Saved data is rendered directly, with no request.
			update();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("country_id", countryId);
		outState.putInt("city_id", cityId);
		// onViewCreated checks this value: if no data was saved, the restored fragment fetches
		// again.
		outState.putParcelable("data", data);
	}
	
	@Override
	public void onDestroy() {
		BaseApplication.removeEventHandler(module);
	    super.onDestroy();
	}
	
	private void initScrollAlpha() {
		Resources resources = getResources();
		// Scroll distance given to the title bar controller, the cover height less the title
		// height: an 810 px cover with a 144 px title gives 666 px.
		int heightBanner = coverSize[1] - resources.getDimensionPixelSize(R.dimen.title_height);
		controllerTitleBar = new DestinationScrollController(resources, barTitle, heightBanner, barTitle.getTitleView(), dividerTitle, null, null,
				new ImageView[]{barTitle.getRightImageView(), btnSearch},
				new int[]{R.drawable.icon_share2, R.drawable.icon_share1, R.drawable.icon_search_white, R.drawable.icon_search_black});
		viewScroll.setOnScrollListener(controllerTitleBar);
	}
	
	public boolean isCountry() {
		// Any zero cityId counts as a country, including before any id has been set.
		return cityId == 0;
	}
	
	public void update() {
		if (data != null) {
            // The container is cleared first because headerView and subHeaderView are reused, and
            // Android rejects adding a view that already has a parent; group views are built new
            // on each call.
            container.removeAllViews();
			module.updateWeather();		// 更新天气界面
            headerView.update(data);
            container.addView(headerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            
            subHeaderView.update(data);
            container.addView(subHeaderView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            
            IndexCityGroupView itemView;
            for (int i = 0; i < data.items.size(); i++) {
                itemView = new IndexCityGroupView(host);
				itemView.update(data.items.get(i), countryId, cityId, data.chineseName, data.tehuiId, data.tehuiTripType);
                container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
			
			// End marker, always added after the last group.
			View viewTheEnd = View.inflate(host, R.layout.the_end, null);
			viewTheEnd.setBackgroundColor(getResources().getColor(R.color.grey_lv6));
			container.addView(viewTheEnd, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
	}
	
	public void clear() {
		// Only drops the data: the views on screen stay until the next update, and a later
		// onSaveInstanceState saves no data.
		data = null;
	}
	
}
