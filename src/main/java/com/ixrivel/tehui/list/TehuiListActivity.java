/*
 * Shows a paged list of journeys filtered by trip type, departure city, destination and other
 * filter labels. initData builds the filter labels off the main thread. A handler message then
 * builds the top filter bar, the drop-down layers and the right-side panel, and loads page 1.
 * Clicking a filter or an item in a drop-down, choosing a city, receiving a location broadcast, or
 * getting a reset or confirm event updates the selection state. Each of these then calls
 * obtainData, which assembles request parameters from every label and posts results back to
 * handleMessage. filterData, filterPositions and selectedData are shared between the worker thread
 * and the UI, which is why most access to filterData is synchronized.
 */
package com.ixrivel.tehui.list;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.filter.FestivalSingleChoose;
import com.ixrivel.filter.IBaseSource;
import com.ixrivel.filter.IItemDataProvider;
import com.ixrivel.filter.MultiChoose;
import com.ixrivel.filter.PriceSingleChoose;
import com.ixrivel.filter.SingleChoose;
import com.ixrivel.filter.SingleSelectorActivity;
import com.ixrivel.filter.TravelDaysSingleChoose;
import com.ixrivel.tehui.HomeJourneyListAdapter;
import com.ixrivel.tehui.home.filter.Festival;
import com.ixrivel.tehui.home.filter.FilterDestiationView;
import com.ixrivel.tehui.home.filter.FilterFestivalView;
import com.ixrivel.tehui.home.filter.MultiChooseView;
import com.ixrivel.tehui.home.filter.SingleChooseView;
import com.ixrivel.tehui.journey.JourneyItemView;
import com.ixrivel.tehui.journey.SimpleJourney;
import com.ixrivel.tehui.list.event.TehuiEvent;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.Utils;
import com.ixrivel.travel.data.condition.DestinationItem;
import com.ixrivel.travel.data.condition.DestinationSingleChoose;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.event.HSZEventManager;
import elmevan.location.HSZLocation;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;
import elmevan.widget.layer.RightLayerView;
import elmevan.widget.layer.TopLayerView;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TehuiListActivity extends BaseActivity implements View.OnTouchListener,HSZEventManager.HSZEventHandler {
	
	/**
	 * Number of labels shown in the top filter bar; it also caps the drop-down layer and view
	 * arrays. When there are more labels than this, the title button opens the full right-side
	 * panel instead of the city picker.
	 */
	public static final int MAX_FILTER = 4;
	
	private final String STATISTIC_VIEW = "tehui";
	
	/**
	 * These message codes sit beside codes 0 (failure, with an optional toast text) and 1 (list
	 * page loaded), which handleMessage also handles, so all five values must stay distinct.
	 */
	private final int HANDLER_UPDATE_FILTER_DATA = 2;
	private final int HANDLER_UPDATE_DESTINATION = 3;
	private final int HANDLER_UPDATE_DESTINATION_FAIL = 4;
	
	/**
	 * Request code for the departure-city picker. It stays below 100 because onActivityResult
	 * forwards codes of 100 and above to the detail panel.
	 */
	private final int REQUEST_LOCATION = 1;
	
	private final AdapterImpl adapter = new AdapterImpl();
	
	// 筛选数据
	private final ArrayList<TehuiFilterLabel> filterData = new ArrayList<TehuiFilterLabel>();
	/**
	 * Keyed by filter jsonKey and passed to controller.json2FilterData so freshly built labels
	 * start with these choices selected; filled from the intent or deep link, the location and
	 * later filter choices.
	 */
	private final Map<String, IItemDataProvider> selectedData = new HashMap<String, IItemDataProvider>();
	/**
	 * Maps a jsonKey to its index in filterData after the fromCity label has been removed. The
	 * same index addresses the top bar child, layerTops and filterViews.
	 */
	private final Map<String,Integer> filterPositions = new HashMap<String, Integer>();
		
	private TehuiListController controller;
	
	/**
	 * Departure city and its parent area id; obtainData sends both under the two parameter names
	 * in labelLocation.paramKey.
	 */
	private String fromCityId;
	private String fromCityAreaId;
	/**
	 * Destination id; "0" means no destination, and hasCondition and updateBanner test for that
	 * value.
	 */
	private String toCityId;
	
	private int tripType;
	/**
	 * Flags kept across recreation and updated by json2data while pages are parsed, so only one
	 * recommendation separator is inserted across appended pages.
	 */
	private boolean hasRecommend;
	private boolean hasStrict;
	
	private RelativeLayout root;
	
	private TitleBar barTitle;
	private TextView btnRight;
	private HomeHeaderView viewHeader;
	private HSZFooterView viewFooter;
	private HSZSimpleListView<SimpleJourney> listView;
	
	// 第一个筛选条件：目前是出发地城市，特殊处理
	private TehuiFilterLabel labelLocation;
	
	// 其余筛选条件
	private LinearLayout containerFilter;
	private FilterDestiationView viewDestination;
	private FilterFestivalView viewTravelStartTime;
	private FilterDetailView viewDetailFilter;
	private RightLayerView layerRight;	
	private TopLayerView[] layerTops;
	private View[] filterViews;//顶部筛选条对应的视图
	/**
	 * jsonKey of the filter tab last clicked; filterOnClickListener reads it to know which label a
	 * drop-down item belongs to.
	 */
	private String currentClickKey;
	/**
	 * Height given to the destination and festival drop-downs, two thirds of the screen, e.g. 1920
	 * px screen gives 1280 px.
	 */
	private int maxTopViewHeight;

	/**
	 * Request currently loading list data, so a newer obtainData call can cancel it before
	 * starting another.
	 */
	private RequestWrapper reqList;
	/**
	 * Handles the back icon, the title's right button and the top filter tabs; each tab carries
	 * its TehuiFilterLabel as its tag.
	 */
	private final View.OnClickListener clickListener = new SyncOnClickListener() { 
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void handleEvent(View v) {
			if (v == barTitle.getLeftImageView()) {
				finish();
			} else if (v == btnRight) {
				// With more than MAX_FILTER labels the button opens the full panel, first closing
				// any open drop-down; otherwise it opens the city picker for labelLocation.
				if (isRightFilterViewShow) {
					hideTopLayerView();
					layerRight.show();
				} else {
					if(labelLocation==null){
						return;
					}
					IBaseSource<? extends IItemDataProvider> data = labelLocation.source;
					if(data==null){
						return;
					}
					
					// Only a SingleChoose source can be sent to the picker; the chosen city comes
					// back through onActivityResult with REQUEST_LOCATION.
					if(data instanceof SingleChoose){
						SingleChoose source = (SingleChoose) data;
						SingleSelectorActivity.start(TehuiListActivity.this, labelLocation.name, source, REQUEST_LOCATION);
					}
				}
			} else if (v instanceof FilterView) {
				TehuiFilterLabel label = (TehuiFilterLabel) v.getTag();
				if(label==null){
					
					return;
				}
				
				final String key = label.jsonKey;
				IBaseSource<? extends IItemDataProvider> data = label.source;
				if(data==null){
					return;
				}
				
				// Stored before the type checks so the later item click resolves the same label.
				currentClickKey = key;
				// Destination and month drop-downs are single shared views created on first use
				// and refreshed with the current source; other keys get one cached view per bar
				// index.
				if ("toCity".equals(key)) {
					if (!(data instanceof DestinationSingleChoose)) {
						return;
					}
					DestinationSingleChoose source = (DestinationSingleChoose) data;
					
					if(viewDestination==null){
						createFilterDestinationView();
					}
					
					viewDestination.updata(source);
					setTopLayerTargetView(filterPositions.get(key), viewDestination);
				} else if("months".equals(key)){
					if (!(data instanceof FestivalSingleChoose)){
						return;
					}
					FestivalSingleChoose source = (FestivalSingleChoose) data;
					
					if (viewTravelStartTime == null) {
						createFilterTravelStartTimeView();
					}
					
					viewTravelStartTime.update(source);
					setTopLayerTargetView(filterPositions.get(key), viewTravelStartTime);
				} else if("price".equals(key)){
					if (!(data instanceof PriceSingleChoose)) {
						return;
					}
					final PriceSingleChoose source = (PriceSingleChoose) data;
					
					// Unboxes the stored index; a key missing from filterPositions would throw
					// here.
					int index =  filterPositions.get(key);

					View view = getTopFilterView(index);
					updateTopFilterSingleChooseView(view, source,index,key);

				} else if("travelDays".equals(key)){
					if (!(data instanceof TravelDaysSingleChoose)) {
						return;
					}
					final TravelDaysSingleChoose source = (TravelDaysSingleChoose) data;
					int index =  filterPositions.get(key);
					View view = getTopFilterView(index);
					updateTopFilterSingleChooseView(view,source,index,key);
					
				}  else if("flightType".equals(key)|"hotelStar".equals(key)|"brightSpot".equals(key)){
					if (!(data instanceof MultiChoose)) {
						return;
					}
					final MultiChoose source = (MultiChoose) data;
					int index =  filterPositions.get(key);
					View view = getTopFilterView(index);
					
					// First click builds the view, attaches it to that index's layer and caches it
					// in filterViews; later clicks reuse and refresh the cached one.
					if(view==null){
						MultiChooseView<DefaultItemData> tmpView = new MultiChooseView<DefaultItemData>(TehuiListActivity.this);
						tmpView.update(source);
						tmpView.setItemOnclickListener(filterOnClickListener);
						setTopLayerTargetView(filterPositions.get(key), tmpView);
						addTopFilterView(index, tmpView);
					}else if(view instanceof MultiChooseView){
						MultiChooseView<DefaultItemData> tmpView = (MultiChooseView)view;
						tmpView.update(source);
						setTopLayerTargetView(index, tmpView);
					}
					
				} else {
					// Any other key is treated as a single-choice list.
					if (!(data instanceof SingleChoose)) {
						return;
					}
					final SingleChoose source = (SingleChoose) data;
					int index =  filterPositions.get(key);
					View view = getTopFilterView(index);
					updateTopFilterSingleChooseView(view,source,index,key);
					

				} 
			}
			
		} 
	};
	
	
	/**
	 * Extras "type" and "id" are read back in onCreate when the intent has no action.
	 */
	public static void start(Context context, int tripType, String destinationId) {
		if (context != null) {
			Intent intent = new Intent(context, TehuiListActivity.class);
			intent.putExtra("type", tripType);
			intent.putExtra("id", destinationId);
			context.startActivity(intent);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tehui_list_activity);
		initLoading();
		initRightLayer();

		// The adapter and the broadcast registration below must exist before initData, whose
		// completion triggers obtainData.
		adapter.init(STATISTIC_VIEW, "tehui_list");
		controller = new TehuiListController();

		// view
		final Resources res = getResources();
		
		maxTopViewHeight = (res.getDisplayMetrics().heightPixels * 2)/3;
		root = (RelativeLayout) findViewById(R.id.root);	
		containerFilter = (LinearLayout) findViewById(R.id.filter_container);
		
		// Hidden until filter data arrives; setFilterViewState shows it if there are labels.
		containerFilter.setVisibility(View.GONE);
		barTitle = (TitleBar) findViewById(R.id.title_bar);
		barTitle.getLeftImageView().setOnClickListener(clickListener);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_medium);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		// Text, icon and visibility are set later by updateTitleRightButtonState once the label
		// count is known.
		btnRight = new HSZTextView(this);		
		btnRight.setGravity(Gravity.CENTER);
		btnRight.setTextColor(res.getColor(R.color.text_black));
		btnRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
		btnRight.setOnClickListener(clickListener);
		barTitle.addView(btnRight, params);

		viewHeader = new HomeHeaderView(this);
		viewFooter = new HSZFooterView(this);
		
		ImageView emptyView = HSZAbstractListViewAdapter.createImageDefaultEmptyView(this, R.drawable.result);		
		viewFooter.setEmptyView(emptyView);
		viewFooter.setAdapter(adapter);

		listView = (HSZSimpleListView<SimpleJourney>) findViewById(R.id.listview);
		listView.addHeaderView(viewHeader);
		listView.addFooterView(viewFooter);
		listView.setDividerHeight(0);
		listView.setAdapter(adapter);

		// Unregistered in onDestroy; both registrations route events back into this activity while
		// it lives.
		BaseApplication.addEventHandler(this);
		App.broadcast.registerReceiver(receiver, receiverFilter);

		// A fresh start reads either plain extras or a VIEW deep link; any other action closes the
		// activity. A recreated activity restores its state from the bundle.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			String action = intent.getAction();
			if(action==null){
				tripType = intent.getIntExtra("type", 0);
				toCityId = intent.getStringExtra("id");
			}else if(Intent.ACTION_VIEW.equals(action)){
				Uri uri = intent.getData();
				if (uri == null) {
					finish();
					return;
				}
				// Each query parameter except "type" becomes a preselected filter value, e.g.
				// ?tripType=3&toCity=12 gives tripType 3, toCityId "12" and both keys in
				// selectedData.
				Set<String> paramsName = uri.getQueryParameterNames();
				for(String key:paramsName){
					if(key.equals("type")){
						continue;
					}
					String value = uri.getQueryParameter(key);
					if("tripType".equals(key)){
						// A non-numeric tripType falls back to 0, which the check below replaces
						// with the controller default.
						try {
							tripType = Integer.valueOf(value);
						} catch (NumberFormatException e) {
							tripType = 0;
						}
					}else if("toCity".equals(key)){
						toCityId = value;
						selectedData.put(key, new DefaultItemData(value, null));
					}else {
						selectedData.put(key, new DefaultItemData(value, null));
					}
				}
			}else{
				finish();
				return;
			}

		} else {
			// Keys match those written in onSaveInstanceState.
			tripType = savedInstanceState.getInt("type");
			hasRecommend = savedInstanceState.getBoolean("result");
			hasStrict = savedInstanceState.getBoolean("state");
			toCityId = savedInstanceState.getString("id");
		}
		
		// A present destination id is recorded under toCity so the rebuilt labels preselect it;
		// the second test drops the value "0".
		if (!TextUtils.isEmpty(toCityId) && !"0".endsWith(toCityId)) {
			selectedData.put("toCity", new DefaultItemData(toCityId, null));
		}
		
		// Zero or negative means no trip type was given.
		if(tripType<=0){
			tripType = controller.getDefaultTripType();
		}
		// Always stored so json2FilterData builds labels for this trip type.
		selectedData.put("tripType", new DefaultItemData(String.valueOf(tripType), null));
		// Seeds fromCity from the last known location before the first labels are built.
		updateLocation(App.getLocation());

		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("type", tripType);
		outState.putString("id", toCityId);
		outState.putBoolean("result", hasRecommend);
		outState.putBoolean("state", hasStrict);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		BaseApplication.removeEventHandler(this);
		App.broadcast.unregisterReceiver(receiver);
		super.onDestroy();		
	}
	
	/**
	 * Builds labels on App.THREAD while holding filterData. The first label is taken out as
	 * labelLocation when its key is fromCity, e.g. [fromCity, toCity, months] gives labelLocation
	 * plus positions toCity→0 and months→1. The UI work runs later from handleMessage.
	 */
	private void initData() {
		App.THREAD.execute(new Runnable() {
			
			@Override
			public void run() {
				synchronized (filterData) {
					ArrayList<TehuiFilterLabel> data = controller.json2FilterData(tripType,selectedData);//按出行类型获取筛选数据
					// A null result leaves the previous labels and sends no message, so nothing is
					// rebuilt.
					if(data!=null){
						filterData.clear();
						filterData.addAll(data);
						
						if(filterData.size()>0){//先出现的是fromCity的筛选条件
							if("fromCity".equals(filterData.get(0).jsonKey)){
								labelLocation = filterData.get(0);
								filterData.remove(0);
							}
						}

						for(int i=0;i<filterData.size();i++){//filterPosition 存入相关值
							filterPositions.put(filterData.get(i).jsonKey, i);
						}
						handler.sendEmptyMessage(HANDLER_UPDATE_FILTER_DATA);

						
					}
				}
			}
		});
	}
	
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void updateTopFilterSingleChooseView(View view,IBaseSource<DefaultItemData> source,int index,String key){
		if(view==null){
			SingleChooseView<DefaultItemData> tmpView = new SingleChooseView<DefaultItemData>(TehuiListActivity.this);
			tmpView.update(source);
			tmpView.setItemOnclickListener(filterOnClickListener);
			setTopLayerTargetView(filterPositions.get(key), tmpView);
			addTopFilterView(index, tmpView);
		}else if(view instanceof SingleChooseView){
			SingleChooseView<DefaultItemData> tmpView = (SingleChooseView)view;
			tmpView.update(source);
			setTopLayerTargetView(index, tmpView);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if(requestCode == REQUEST_LOCATION){
				// The picker returns the chosen DefaultItemData under "result".
				DefaultItemData currentCity = (DefaultItemData) data.getParcelableExtra("result");
				if (currentCity != null) {
					if(labelLocation!=null){
						// Without labelLocation the result is ignored, because the title text and
						// detail panel depend on it.
						labelLocation.source.setSelected(currentCity.getDataId());
						btnRight.setText(labelLocation.getSelectedValues());
					}else{
						return;
					}
					fromCityId = currentCity.getDataId();
					fromCityAreaId = currentCity.getParentId();
					// Keeps the right panel's city row in step with the title button.
					viewDetailFilter.updateLocationData(labelLocation);
					obtainDestinationInfo(fromCityId,toCityId);
					
					selectedData.put("fromCity", currentCity);
					obtainData(1, true);				
				}
			}else if(requestCode >= 100){
				viewDetailFilter.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	/**
	 * 筛选数据点击事件
	 */
	private View.OnClickListener filterOnClickListener = new SyncOnClickListener() {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void handleEvent(View v) {
	//		关闭筛选框
			int position = (Integer) v.getTag();
			hideTopLayerView();
			
			if ("toCity".equals(currentClickKey)){
				DestinationItem data = viewDestination.getOnePositionMessage(position);
				if (data == null){
					return;
				}
				String toCityName;
				// This id selects no destination, so toCityId becomes "0" and the tab shows only
				// the label name.
				if ("areaId-0".equals(data.getDataId())) {
					toCityId = "0";
					toCityName = null;
				} else {
					toCityId = data.getDataId();
					toCityName = data.getText();
					// replace removes every "-", not only the leading one, e.g. "-Kyoto" becomes
					// "Kyoto".
					if (toCityName.startsWith("-")){
						toCityName = toCityName.replace("-", "");
					}
					obtainDestinationInfo(fromCityId, toCityId);
					data.setText(toCityName);
				}
				
				selectedData.put("toCity", new DefaultItemData(toCityId, null));
				
				// Index of the clicked label in both filterData and containerFilter.
				int index = filterPositions.get(currentClickKey);
				
				synchronized (filterData) {
					TehuiFilterLabel label = filterData.get(index);
					DestinationSingleChoose source = (DestinationSingleChoose) label.source;
					source.setSelected(toCityId);
					viewDestination.setSelected(position);
					// The bar may be empty if the labels were rebuilt and no tab views exist yet.
					if (containerFilter.getChildCount() > 0) {
						FilterView view = (FilterView) containerFilter.getChildAt(index);
						if(view!=null){
							view.update(label.name, toCityName);
						}
					}
				}
				
			} else if("months".equals(currentClickKey)){
				synchronized (filterData) {
					int index = filterPositions.get(currentClickKey);
					TehuiFilterLabel label = filterData.get(index);
					if(label==null){
						return;
					}
					Festival currentFestival = (Festival) label.source.getOnePositionData(position);
					if(currentFestival==null){
						return;
					}
					label.source.setSelected(currentFestival.getDataId());
					viewTravelStartTime.notifyDataSetChanged();
					if(containerFilter.getChildCount()>0){
						FilterView view = (FilterView) containerFilter.getChildAt(index);
						if(view!=null){
							// Id "0" means no month chosen, so the tab shows only its name.
							view.update(label.name, "0".equals(currentFestival.getDataId())?null:currentFestival.getText());
						}
					}
					selectedData.put("months", currentFestival);		
				}
				
			} else if("flightType".equals(currentClickKey)|"hotelStar".equals(currentClickKey)|"brightSpot".equals(currentClickKey)){
				synchronized (filterData) {
					int index = filterPositions.get(currentClickKey);
					TehuiFilterLabel label = filterData.get(index);
					if(label==null){
						return;
					}
					
					// Only the first MAX_FILTER labels have a tab in the bar.
					if(index<MAX_FILTER){
						if(containerFilter.getChildCount()>0){
							FilterView view = (FilterView) containerFilter.getChildAt(index);
							if(view!=null){
								view.update(label.name, label.getSelectedValues());
							}
						}
					}
					
				}
				
			} else if("tripType".equals(currentClickKey)){
				synchronized (filterData) {
					int index = filterPositions.get(currentClickKey);
					TehuiFilterLabel label = filterData.get(index);
					if(label==null){
						return;
					}
					
					//统计产品类型的切换
					StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(
							getApplicationContext(), "tehui", "product_type", "type", label.getSelectedId(), -1);
					StatisticsBackstageExecutor.submitBackstageTask(builder);
					
					IItemDataProvider current = label.source.getOnePositionData(position);
					if(current==null){
						return;
					}
					
					label.source.setSelected(current.getDataId());
					if(index<MAX_FILTER){
						if(containerFilter.getChildCount()>0){
							FilterView view = (FilterView) containerFilter.getChildAt(index);
							if(view!=null){
								view.update(label.name, current.getText());
							}
						}
					}
					
					//出行类型改变，重新加载筛选条件
					tripType = Integer.valueOf(label.getSelectedId());
					viewDestination = null;
					viewTravelStartTime = null;
					selectedData.put("tripType", new DefaultItemData(String.valueOf(tripType),null));
					initData();
					
				}
				
			}else{
				synchronized (filterData) {
					int index = filterPositions.get(currentClickKey);
					TehuiFilterLabel label = filterData.get(index);
					if(label==null){
						return;
					}
					IItemDataProvider current = label.source.getOnePositionData(position);
					if(current==null){
						return;
					}
					label.source.setSelected(current.getDataId());
					if(index<MAX_FILTER){
						if(containerFilter.getChildCount()>0){
							FilterView view = (FilterView) containerFilter.getChildAt(index);
							if(view!=null){
								// A "0" id is the no-choice entry, so the tab reverts to its bare
								// name.
								view.update(label.name, "0".equals(current.getDataId())?null:current.getText());
							}
						}
					}
				}
				
			}
			// Every branch that did not return early reloads from page 1 and replaces the list.
			obtainData(1, true);
		}
	};
	
	private boolean isRightFilterViewShow = false;
	
	/**
	 * Rebuilds the tab bar from scratch each time the labels change.
	 */
	private void setFilterViewState() {
		containerFilter.removeAllViews();
		if (filterData.size() > 0) {
			ViewTools.setViewVisibility(containerFilter, View.VISIBLE);
			createFilterItemView();
		} else {
			ViewTools.setViewVisibility(containerFilter, View.GONE);
		}
	}

	/**
	 * Creates one equal-weight tab per label up to MAX_FILTER, e.g. six labels produce four tabs.
	 */
	private void createFilterItemView(){
		synchronized (filterData) {
			int size = filterData.size();

			if(size>MAX_FILTER){
				size = MAX_FILTER;
			}
			if(size>MAX_FILTER){
				size = MAX_FILTER;
			}
			
			FilterView itemView;
			for(int i=0;i<size;i++){
				final TehuiFilterLabel label = filterData.get(i);
				itemView = new FilterView(TehuiListActivity.this);
				itemView.update(label.name, label.getSelectedValues());
				itemView.setTag(label);
				itemView.setOnClickListener(clickListener);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				params.weight = 1;
				containerFilter.addView(itemView,params);
			}
		}
	}

	/**
	 * No labels hides the button. More than MAX_FILTER labels turns it into the panel opener and
	 * fills the panel. Otherwise it shows the selected city when labelLocation exists, else it is
	 * hidden.
	 */
	private void updateTitleRightButtonState() {
		synchronized (filterData) {
			if(filterData.size()==0){
				ViewTools.setViewVisibility(btnRight, View.GONE);
			}else{
				int size = filterData.size();
				final Resources res = getResources();		
				if(size>MAX_FILTER){
					
					isRightFilterViewShow = true;
					btnRight.setText(getString(R.string.filter));
					btnRight.setTextColor(res.getColor(R.color.text_black));
					btnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_home_title_filter, 0, 0, 0);
					ViewTools.setViewVisibility(btnRight, View.VISIBLE);
					
					viewDetailFilter.update(filterData, filterPositions,labelLocation);
				}else{
					if(labelLocation!=null&&size>0){
						isRightFilterViewShow = false;
						btnRight.setText(labelLocation.getSelectedValues());
						btnRight.setTextColor(res.getColor(R.color.text_black));
						btnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_filter_location, 0, 0, 0);
						ViewTools.setViewVisibility(btnRight, View.VISIBLE);
					}else{
						isRightFilterViewShow = false;
						ViewTools.setViewVisibility(btnRight, View.GONE);
					}
					
				}
			}
			
		}
	}
	
	/**
	 * 从位置信息里提取当前城市筛选条件
	 */
	private void updateLocation(HSZLocation location) {
		
		// When no city can be derived, the previous fromCity values are kept.
		DefaultItemData locationCity = Utils.getUserChooseCityData(this, location);
		if(locationCity!=null){
			selectedData.put("fromCity", locationCity);//出发地
			fromCityId = locationCity.getDataId();
			fromCityAreaId = locationCity.getParentId();
		}
	}
	
	/**
	 * True unless either id is exactly "0"; a null id still counts as a condition.
	 */
	private boolean hasCondition() {
		return !"0".equals(fromCityId) && !"0".equals(toCityId);
	}

	public void updateBanner(String fromCityId,String toCityId) {
		if (!"0".equals(toCityId)) {
			obtainDestinationInfo(fromCityId, toCityId);
		}
	}

	/**
	 * Loads one page. Page 1 shows the loading view. Any request still in flight is cancelled
	 * first, so only the latest query delivers results. With no network the footer is reset and a
	 * toast shown.
	 */
	public void obtainData(final int page, final boolean isClear) {
		if (App.PHONE.isNetworkAvailable()) {
			// Returns silently while labels are not loaded; the filter-data message calls again
			// once they are.
			if(filterData.size()==0){//为0，可能还没请求到筛选条件
				return;
			}
			
			if (page == 1) {
				showLoading();
			}
			
			//取消上一个网络请求
			if(reqList != null && reqList.request != null) {
				// finally drops the reference even when cancelling throws.
				try {
					App.http.cancel(reqList.request.tag());
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					reqList = null;
				}
			}

			
			// Sorted map, so parameters are added in key order.
			TreeMap<String, String> maps = new TreeMap<String, String>();
			if(labelLocation != null){
				// paramKey holds two comma-separated names, city then area; any other count adds
				// no location parameters.
				String[] paramsKey = labelLocation.paramKey.split(",");
				if(paramsKey != null && paramsKey.length == 2){
					maps.put(paramsKey[0], fromCityId);
					maps.put(paramsKey[1], fromCityAreaId);
				}
			}
			
			synchronized (filterData) {
				// Every label contributes a parameter, using "0" when nothing is selected.
				for(int i=0;i<filterData.size();i++){
					TehuiFilterLabel label = filterData.get(i);
					if (!TextUtils.isEmpty(label.getSelectedId())) {
						maps.put(label.paramKey, label.getSelectedId());
					}else {
						maps.put(label.paramKey, "0");
					}
					// The destination parameter comes from toCityId, not the label's selection,
					// because the toCity branch of filterOnClickListener and the reset event set
					// toCityId directly.
					if("toCity".equals(label.jsonKey)){
						maps.put(label.paramKey, TextUtils.isEmpty(toCityId)?"0":toCityId);
					}
				}
			}
			
			reqList = HTTP.obtainProductList(maps, page,JourneyItemView.getCoverSize(this));
			// Captured so onError clears reqList only when no newer request has replaced it.
			final RequestWrapper thisReq = reqList;
			
			Call call;
			// OkHttp clients go through an instrumented call factory; other clients create the
			// call directly.
			if (App.http instanceof OkHttpClient) {
			  call = NBSOkHttp2Instrumentation.newCall(App.http, reqList.request); 
			}else {
              call = App.http.newCall(reqList.request); 
            }		
			call.enqueue(new JsonHttpResponse() {
				@Override
				protected void onComplete(Object data) {
					ELog.i(data.toString());
					try {
						JSONObject json = (JSONObject) data;
						
						// AdapterImpl treats -1 as no further page.
						final int nextPage = Integer.parseInt(json.getString("nextPage"));
						
						final JSONArray jsonArray = json.getJSONArray("line");
						final ArrayList<SimpleJourney> tmp = json2data(jsonArray, isClear);
						
						// Delivered to case 1 of handleMessage with the page, next page and
						// whether to replace the list.
						handler.sendMessage(handler.obtainMessage(1,new ListDataWrapper<SimpleJourney>(SimpleJourney.class.getName(), page, nextPage, 0, isClear, tmp)));
						reqList = null;
					} catch (Exception e) {
						ELog.e(e);
						e.printStackTrace();
						// Parsing failures become a case 0 message with a generic toast text.
						handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
						reqList = null;
					}					
				}
				
				@Override
				protected void onError(int code, String msg, Exception e) {
					ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
					// Errors with this code show no toast. reqList is cleared only if it still
					// refers to this request.
					if (code != -99998) {
						handler.sendMessage(handler.obtainMessage(0, msg));
					}
					if (reqList == thisReq) {
						reqList = null;
					}
				}
			});
			
		} else {
			// No request is made offline; the footer is reset so it can be triggered again.
			adapter.loaded();
			viewFooter.setState(0);
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Converts one page of rows. When both cities are set, a blank SimpleJourney is inserted
	 * before the first row whose rank is not 1, only once per result set, e.g. ranks [1,1,2,2]
	 * become [1,1,blank,2,2]. isClear resets the flags for a new result set.
	 */
	private ArrayList<SimpleJourney> json2data(final JSONArray jsonData, final boolean isClear) throws JSONException {
		if (isClear) {
			hasRecommend = false;
			hasStrict = false;
		}
		
		final int count = jsonData.length();
		final ArrayList<SimpleJourney> tmp = new ArrayList<SimpleJourney>(count);
		for (int i = 0; i < count; ++i) {
			final JSONObject json = jsonData.getJSONObject(i);
			final SimpleJourney item = new SimpleJourney(json);
			if (hasCondition() && !hasRecommend && item.rank != 1) {
				hasRecommend = true;
				SimpleJourney empty = new SimpleJourney();
				tmp.add(empty);
			}
			tmp.add(item);
			if (!hasStrict && item.rank == 1) {
				hasStrict = true;
			}
		}
		
		return tmp;
	}
		
	/**
	 * Without a condition the default header is shown; with one the header is hidden until
	 * destination details arrive or fail. The parameters are sent as given, while hasCondition
	 * reads the fields.
	 */
	public void obtainDestinationInfo(String fromCityId, String toCityId) {
		if(hasCondition()) {//确认有筛选数据
			viewHeader.setVisibility(View.GONE);
			viewHeader.switchHeader(-1);
			if (App.PHONE.isNetworkAvailable()) {
				req = HTTP.obtainDestinationInfo(fromCityId, toCityId);
				Call call;
				if (App.http instanceof OkHttpClient) {
				  call = NBSOkHttp2Instrumentation.newCall(App.http, req.request); 
				}else {
                  call = App.http.newCall(req.request); 
                }				
				call.enqueue(new JsonHttpResponse() {	
					@Override
					protected void onComplete(Object data) {
						ELog.i(data.toString());
						try {
							String tmp = data.toString();
							// An empty body or "{}" counts as no destination data and hides the
							// header.
							if(!TextUtils.isEmpty(tmp)&&!"{}".equals(tmp)){
								JSONObject json = (JSONObject)data;
								final DestinationDetail dest = new DestinationDetail(json);
								
								handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_DESTINATION, dest));
								req = null;
							}else{
								handler.sendEmptyMessage(HANDLER_UPDATE_DESTINATION_FAIL);
							}
							
						} catch (Exception e) {
							ELog.e(e);
							e.printStackTrace();
							handler.sendEmptyMessage(HANDLER_UPDATE_DESTINATION_FAIL);
							req = null;
						}
					}
					
					@Override
					protected void onError(int code, String msg, Exception e) {
						ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
						handler.sendEmptyMessage(HANDLER_UPDATE_DESTINATION_FAIL);
						req = null;
					}
				});
				
			} else {
				showToast(R.string.err_network, Toast.LENGTH_SHORT);
			}
			
		}else {
			viewHeader.setVisibility(View.VISIBLE);
			viewHeader.switchHeader(0);
		}		
	}
	
	/**
	 * One overlay per tab, placed below the bar and hidden, e.g. three labels give three layers
	 * and six give four.
	 */
	private void createTopLayerView(){
		int size = MAX_FILTER;
		if(filterData.size()<MAX_FILTER){
			size = filterData.size();
		}
		layerTops = new TopLayerView[size];
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.filter_container);
		Resources res = getResources();
		for(int i=0;i<size;i++){
			layerTops[i] = new TopLayerView(TehuiListActivity.this);
			layerTops[i].setBackgroundColor(res.getColor(R.color.transparent_black_50p));
			ViewTools.setViewVisibility(layerTops[i], View.GONE);
			root.addView(layerTops[i],params);
		}
	}
	
	/**
	 * Cache slots for the drop-down view of each tab, sized like layerTops.
	 */
	private void createTopFilterView(){
		int size = MAX_FILTER;
		if(filterData.size()< MAX_FILTER){
			size = filterData.size();
		}else {
			size = MAX_FILTER; 
		}
		filterViews = new View[size];
	}
	
	/**
	 * Slots are filled only by the create-or-reuse paths of clickListener and
	 * updateTopFilterSingleChooseView.
	 */
	private void addTopFilterView(int position,View view){
		if(filterViews!=null&& position <= filterViews.length){
			filterViews[position] = view;
		}
	}
	
	private View getTopFilterView(int position){
		if(filterViews!= null && position <= filterViews.length){
			return filterViews[position];
		}
		return null;
	}
	
	/**
	 * Shows only the layer at position and hides the rest, so at most one drop-down is open.
	 */
	private void showLayerTopView(int position){
		if(layerTops==null){
			return;
		}
		int len = layerTops.length;
		if(len == 0|| position > len){
			return;
		}
		
		for(int i=0;i<len;i++){
			if( i == position){
				layerTops[i].show();
			}else{
				layerTops[i].hide();
			}
		}
	}
	
	private void createFilterDestinationView() {
		viewDestination = new FilterDestiationView(TehuiListActivity.this);
		// The destination drop-down is used without its search bar.
		viewDestination.setSearchBarInVisible();
		viewDestination.setItemOnclickListener(filterOnClickListener);
		
	}
	
	private void createFilterTravelStartTimeView(){
		viewTravelStartTime = new FilterFestivalView(TehuiListActivity.this);
		viewTravelStartTime.setItemOnclickListener(filterOnClickListener);
	}
	
	/**
	 * The full filter panel slides in from the right over the whole screen, above the list.
	 */
	private void initRightLayer() {
		// Added over the whole content view so the panel covers the list and the filter bar.
		layerRight = new RightLayerView(this);
		layerRight.setBackgroundResource(R.color.transparent_black_50p);
		layerRight.setVisibility(View.GONE);
		viewDetailFilter = new FilterDetailView(this);
		layerRight.setTargetView(viewDetailFilter);
		addContentView(layerRight, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void hideTopLayerView(){
		if(layerTops==null){
			return;
		}
		
		for(int i=0;i<layerTops.length;i++){
			layerTops[i].hide();
		}
	}
	
	
	/**
	 * The first click attaches target to the empty layer and opens it. Later clicks only reopen
	 * the layer, unless it is animating or already visible, so a click on an open tab leaves it
	 * open.
	 */
	private void setTopLayerTargetView(int position,View target){
		if(layerTops==null||position > layerTops.length){
			return;
		}
		TopLayerView currentLayer = layerTops[position];
		View view = null;
		if(currentLayer.getChildCount()>0){
			view = currentLayer.getChildAt(0);
		}
		
		if(view == null){
			setTopTargetView(currentLayer,target);
			showLayerTopView(position);
		}else{
			if(currentLayer.isPlaying()||currentLayer.isShown()){
				
			}else{
				showLayerTopView(position);
			}
		}
	}
	
	private void setTopTargetView(TopLayerView layer,View view){
		// The two shared drop-downs are limited to maxTopViewHeight; other choose views use the
		// layer's default size.
		if(view == viewDestination || view == viewTravelStartTime){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, maxTopViewHeight);
			layer.setTargetView(view, params);
		}else{
			layer.setTargetView(view);
		}
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		
		//destroied
		if(isDestroy()){
			return true;
		}
		
		// Any message ends the loading state shown by obtainData.
		dismissLoading();
		switch (msg.what) {
		// Order matters: the title button fills the detail panel, the layer and view arrays are
		// sized from filterData before the tabs exist, and data is requested last.
		case HANDLER_UPDATE_FILTER_DATA:
			updateTitleRightButtonState();
			createTopLayerView();
			createTopFilterView();
			setFilterViewState();
			updateBanner(fromCityId, toCityId);
			obtainData(1, true);
			break;
		case HANDLER_UPDATE_DESTINATION:
			final DestinationDetail dest = (DestinationDetail) msg.obj;
			viewHeader.setVisibility(View.VISIBLE);
			viewHeader.switchHeader(1);
			// The flag tells the header whether no departure city is set.
			viewHeader.updateDestination(dest, "0".equals(fromCityId));
			break;
		case HANDLER_UPDATE_DESTINATION_FAIL:
			viewHeader.setVisibility(View.GONE);
			viewHeader.switchHeader(-1);
			break;
			
		case 1:// 列表数据
				ListDataWrapper<SimpleJourney> wrapper = (ListDataWrapper<SimpleJourney>) msg.obj;
				// Page and nextPage are saved here for onFooterLoad to request page + 1.
				synchronized (adapter) {
					adapter.page = wrapper.page;
					adapter.nextPage = wrapper.nextPage;
					if (wrapper.isClear) {
						adapter.clear();
						adapter.addAll(wrapper.data);
						adapter.notifyDataSetChanged();
						
						// A replaced list scrolls back to the top.
						listView.setSelection(0);
					} else {
						adapter.addAll(wrapper.data);
						adapter.notifyDataSetChanged();
					}
					adapter.loaded();
					viewFooter.setState(0);
				}
				
				if (adapter.page == 1) {// 首页
					// A header that already shows destination details, type 1, is kept.
					if (hasCondition()) {
						if(viewHeader.getType() != 1){
							viewHeader.switchHeader(-1);
							viewHeader.setVisibility(View.GONE);
						}
					} else {
						viewHeader.setVisibility(View.VISIBLE);
						viewHeader.switchHeader(0);
					}
					
					if (!adapter.isEmpty()) {
						
						// A first row without a real lineId shows the header's empty view.
						if (TextUtils.isEmpty(adapter.get(0).lineId)|| "0".equals(adapter.get(0).lineId)) {
							viewHeader.setVisibility(View.VISIBLE);
							viewHeader.show();
							viewHeader.setEmptyViewVisibility(View.VISIBLE);
							// break leaves the switch, skipping the line that hides the empty
							// view.
							break;
						}
					}
					viewHeader.setEmptyViewVisibility(View.GONE);
				}
			break;
		case 0:// 失败或错误
			adapter.loaded();
			viewFooter.setState(0);
			if (msg.obj instanceof String) {
				showToast((String) msg.obj, Toast.LENGTH_SHORT);
			}
			break;
		}
		
		return true;
	}
	
	/**
	 * Footer loading requests the next page and appends it instead of replacing the list.
	 */
	private class AdapterImpl extends HomeJourneyListAdapter {

		@Override
		public void onFooterLoad() {
			if (nextPage != -1) {
				super.onFooterLoad();
				viewFooter.setState(2);
				obtainData(page + 1, false);
			}
		}
		
	}

	/**
	 * Location updates arrive through App.broadcast with this action and an "action_type" extra.
	 */
	private final IntentFilter receiverFilter = new IntentFilter("elmevan.system.BaseApplication.Notifcation");
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String actionType = intent.getStringExtra("action_type");
			if ("elmevan.location.UPDATE".equals(actionType)) {
				HSZLocation loc = intent.getParcelableExtra("data");

				updateLocation(loc);
				
				// A new city may change the title button text, and results are reloaded for it.
				updateTitleRightButtonState();
				obtainData(1, true);
			}
		}
	};

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View view, MotionEvent event) {
		// Hands the touch to the event trace and returns false so normal handling continues.
		NBSEventTrace.onTouchEvent(view, event);
		return false;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public boolean handle(HSZEventManager.HSZEvent event) {
		if(event instanceof TehuiEvent){
			TehuiEvent eventTehui = (TehuiEvent) event;
			if(eventTehui.eventAction==1){// 重置
				layerRight.hide();
				synchronized (filterData) {
					// The controller resets selections in place, so labels, tabs and cached views
					// are refreshed from the same objects below.
					controller.resetFilterData(filterData);
				}
				viewDetailFilter.notifyDataSetChanged();
				// Walks the first MAX_FILTER labels, refreshing the tab text and any drop-down
				// already built for that label.
				for(int i=0;i<MAX_FILTER;i++){
					TehuiFilterLabel label = filterData.get(i);
					final String key = label.jsonKey;
					IBaseSource<? extends IItemDataProvider> data = label.source;
					// Returning here skips the toCity reset and reload below.
					if(data==null){
						return true;
					}
					
					if(containerFilter.getChildCount()>0){
						FilterView view = (FilterView)containerFilter.getChildAt(i);
						if(view!=null){
							view.update(label.name, label.getSelectedValues());
						}
					}
					
					if("toCity".equals(key)){
						if (!(data instanceof DestinationSingleChoose)){
							
						}else{
							DestinationSingleChoose source = (DestinationSingleChoose) data;
							if(viewDestination!=null){
								viewDestination.updata(source);
							}
						}
					}else if("months".equals(key)){
							if (!(data instanceof FestivalSingleChoose)){
								
							}else{
								FestivalSingleChoose source = (FestivalSingleChoose) data;
								
								if(viewTravelStartTime!=null){
									viewTravelStartTime.update(source);
								}
								
							}
					}else if("price".equals(key)){
						if (!(data instanceof PriceSingleChoose)){
							
						}else{
							final PriceSingleChoose source = (PriceSingleChoose) data;
							int index =  filterPositions.get(key);
							
							View view = getTopFilterView(index);
							if(view!=null&&view instanceof SingleChooseView){
								SingleChooseView<DefaultItemData> tmpView = (SingleChooseView)view;
								tmpView.update(source);
							}
							
						}
					}else if("travelDays".equals(key)){
						if (!(data instanceof TravelDaysSingleChoose)){
							
						}else{
							final TravelDaysSingleChoose source = (TravelDaysSingleChoose) data;
							int index =  filterPositions.get(key);
							View view = getTopFilterView(index);
							if(view!=null&&view instanceof SingleChooseView){
								SingleChooseView<DefaultItemData> tmpView = (SingleChooseView)view;
								tmpView.update(source);
							}
							
						}
					}else if("flightType".equals(key)|"hotelStar".equals(key)|"brightSpot".equals(key)){
						if (!(data instanceof MultiChoose)) {
							
						}else{
							final MultiChoose source = (MultiChoose) data;
							int index =  filterPositions.get(key);
							View view = getTopFilterView(index);
							if(view!=null&&view instanceof MultiChooseView){
								MultiChooseView<DefaultItemData> tmpView = (MultiChooseView)view;
								tmpView.update(source);
							}
							
						}
					}else {
						if (!(data instanceof SingleChoose)) {
							
						}else{
							final SingleChoose source = (SingleChoose) data;
							int index =  filterPositions.get(key);
							View view = getTopFilterView(index);
							if(view!=null&&view instanceof SingleChooseView){
								SingleChooseView<DefaultItemData> tmpView = (SingleChooseView)view;
								tmpView.update(source);
							}
							
						}
					}
					
					
				}
				
				// Reset also clears the destination, so no toCity value is preselected and the
				// header falls back to its default state.
				toCityId = "0";
				selectedData.remove("toCity");
				obtainDestinationInfo(fromCityId,toCityId);
				obtainData(1, true);
				return true;
			}else if(eventTehui.eventAction ==2){// 确认
				layerRight.hide();
				viewDetailFilter.notifyDataSetChanged();
				obtainDestinationInfo(fromCityId,toCityId);//城市可能改变
				obtainData(1, true);
			} else if (eventTehui.eventAction == 3) {// 选择出发地
				DefaultItemData currentCity = (DefaultItemData)eventTehui.data;
				if (currentCity != null) {
					fromCityId = currentCity.getDataId();
					fromCityAreaId = currentCity.getParentId();
					// Marks the chosen city in the location label so the title and panel show it.
					labelLocation.source.setSelected(fromCityId);
					selectedData.put("fromCity", currentCity);
					obtainDestinationInfo(fromCityId,toCityId);
					obtainData(1, true);
				}
			}
		}
		// Events of other types are also reported as handled.
		return true;

	}
}
