/*
 * Shows a paged list of journeys filtered by destination, trip days, trip type, festival or dates,
 * and extra panel options. All of these live in one static FlightFilter that every instance and
 * setFilterData share. onCreateView builds the view once, fills the filter from arguments or saved
 * state, sets the departure city from the location, then refreshes the banner, the filter labels
 * and the list. Picker activities report back through onActivityResult, which updates the filter,
 * reloads page 1 and redraws the matching label. Network callbacks only post messages, and
 * handleMessage applies them to the adapter and header; a side filter panel slides in over a layer
 * that catches touches.
 */
package com.ixrivel.tehui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.filter.FestivalSingleChoose;
import com.ixrivel.filter.SingleChoose;
import com.ixrivel.filter.SingleSelectorActivity;
import com.ixrivel.filter.SpecialSelectorActivity;
import com.ixrivel.tehui.HomeJourneyListAdapter;
import com.ixrivel.tehui.custom.MakeCustomFragment;
import com.ixrivel.tehui.home.filter.Festival;
import com.ixrivel.tehui.home.filter.FilterView;
import com.ixrivel.tehui.home.filter.FlightFilter;
import com.ixrivel.tehui.journey.JourneyItemView;
import com.ixrivel.tehui.journey.SimpleJourney;
import com.ixrivel.tehui.list.DestinationDetail;
import com.ixrivel.travel.App;
import com.ixrivel.travel.FloatViewController;
import com.ixrivel.travel.FloatViewHostController;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.Utils;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.data.condition.Destination;
import com.ixrivel.travel.data.condition.DestinationItem;
import com.ixrivel.travel.data.condition.DestinationSingleChoose;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.location.HSZLocation;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, touch and Handler callback, and as the host that FilterView uses to show
 * and hide itself as a float view.
 */
public class TehuiHomeFragment extends BaseFragment implements View.OnClickListener, Handler.Callback, FloatViewHostController, View.OnTouchListener {
	
	/**
	 * Values of the "state" argument. Either one hides the order button, shows a back icon and
	 * drops the footer's bottom padding.
	 */
	public static final int FROM_DESTINATION = 1;
	public static final int FROM_TEHUI_MALL = 2;
	/**
	 * Static, so filter choices outlive this fragment and any instance sees changes made by
	 * another or by setFilterData. Restoring saved state replaces the object itself.
	 */
	private static FlightFilter FLIGHT_FILTER_MSG = new FlightFilter();//列表查询条件
	/**
	 * The same key is used to read the cached list in updateData, to write it after an unfiltered
	 * page 1 in obtainData, and to initialise the adapter.
	 */
	public final String CACHE_HOME_LIST_DATA = "tehui_list";
	
	//Request
	private RequestWrapper reqList;

	//Field
	private boolean hasStrict;
	/**
	 * Once true, json2data inserts no more placeholder items into the current result set.
	 */
	private boolean hasRecommend;
	/**
	 * Entry mode read from the arguments or the saved state. Zero means the default home screen.
	 */
	private int fromWhere;
	//View
	private RelativeLayout rootContainer;
	/**
	 * Full-screen layer shown behind the float view. An ACTION_DOWN on it closes the panel.
	 */
	private FrameLayout popupLayer;
	private HSZSimpleListView<SimpleJourney> listView;
	private HomeHeaderView viewHeader;
	private HSZFooterView viewFooter;
	private TitleBar barTitle;
	private TextView btnLeft;
	private TextView btnRight;
	private TextView txtFilterDestination;
	private TextView txtFilterDays;
	private TextView txtFilterType;
	private TextView txtFilterStartTime;
	private FrameLayout containerDestination;
	private FrameLayout containerTravelDays;
	private FrameLayout containerTravelType;
	private FrameLayout containerStartTime;
	//Anim
	private Animation animRightIn;
	/**
	 * The shared animation listener tells exit from entry by comparing identity with this field.
	 */
	private Animation animRightOut;
	//Filter
	private FilterView filterDetailView;
	//FloatView
	private FloatViewController floatViewController;

	//RequestCode
	private final int REQUEST_DESTINATION = 12;
	private final int REQUEST_BUDGET = 13;
	private final int REQUEST_TRAVLE_TYPE = 14;
	private final int REQUEST_TRAVEL_START_TIME = 15;
	//Msg
	private final int HANDLER_UPDATE_DESTINATION = 11;
	private final int HANDLER_UPDATE_DESTINATION_FAIL = 12;

	/**
	 * Created in the constructor, so they exist before onCreate and onCreateView use them.
	 */
	private final AdapterImpl adapter;
	private final IntentFilter receiverFilter;
	private final BroadcastReceiver receiver;
	private final Animation.AnimationListener animListener;

	public TehuiHomeFragment() {
		super();
		adapter = new AdapterImpl();
		// The receiver listens on this single action and then picks out location updates by the
		// "action_type" extra.
		receiverFilter = new IntentFilter("elmevan.system.BaseApplication.Notifcation");
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String type = intent.getStringExtra("action_type");
				if ("elmevan.location.UPDATE".equals(type)) {
					HSZLocation loc = intent.getParcelableExtra("data");
					// Recomputes the departure city, refreshes the open filter panel, then reloads
					// page 1, replacing the list. The receiver is registered only after
					// onCreateView has created filterDetailView.
					updateLocation(loc);
					if (filterDetailView.isShowing()) {
						filterDetailView.updateLocation();
					}
					obtainData(1, true);
				}
			}
		};
		// Both slide animations use this listener. The playing flag is cleared first, because for
		// the exit animation the controller reference is dropped straight after the panel view is
		// removed.
		animListener = new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				floatViewController.setPlaying(false);
				if (animation == animRightOut) {
					rootContainer.removeView(floatViewController.getRoot());
					floatViewController = null;
					popupLayer.setVisibility(View.GONE);
					popupLayer.setOnTouchListener(null);
				}
			}
		};
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// root survives across view recreation, so the animations are loaded only for an instance
		// that has not built its view yet.
		if (root == null) {
			initAnimation();
		}
	}

	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		// The view tree and listeners are built only on the first call. Later calls reuse root but
		// still run the argument, state and data steps below.
		if (root == null) {
			root = inflater.inflate(R.layout.tehui_fragment_home, container, false);
			//initial loading
			initLoading();
			//adapter
			adapter.init("tehui", CACHE_HOME_LIST_DATA);
			rootContainer = (RelativeLayout)root.findViewById(R.id.root);
			popupLayer = (FrameLayout)root.findViewById(R.id.layer);
			// Set here and again in showFloatView. onAnimationEnd clears it when the panel leaves.
			popupLayer.setOnTouchListener(this);
			//Title
			barTitle = (TitleBar)root.findViewById(R.id.title_bar);
			// The order button is built in code and pinned to the left edge of the title bar,
			// centred vertically with a medium margin.
			RelativeLayout.LayoutParams btnLeftLParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			btnLeftLParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.padding_medium);
			btnLeftLParams.addRule(RelativeLayout.CENTER_VERTICAL);
			btnLeftLParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			//定制
			btnLeft = new HSZTextView(host);
			btnLeft.setGravity(Gravity.CENTER);
			btnLeft.setText(R.string.tehui_home_order);
			btnLeft.setTextColor(getResources().getColor(R.color.text_black));
			btnLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
			btnLeft.setOnClickListener(this);			
			barTitle.addView(btnLeft, btnLeftLParams);
			
			// The filter button is built the same way and pinned to the right edge.
			// setTitleHaveData later swaps its colour and icon.
			RelativeLayout.LayoutParams btnRightLParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			btnRightLParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_medium);
			btnRightLParams.addRule(RelativeLayout.CENTER_VERTICAL);
			btnRightLParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			//筛选按钮
			btnRight = new HSZTextView(host);
			btnRight.setGravity(Gravity.CENTER);
			btnRight.setText(R.string.filter);
			btnRight.setTextColor(getResources().getColor(R.color.text_black));
			btnRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
			btnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_home_title_filter, 0, 0, 0);
			btnRight.setOnClickListener(this);
			barTitle.addView(btnRight, btnRightLParams);
			//Filter
			containerDestination = (FrameLayout)root.findViewById(R.id.container_destination);
			// The travel-days selector is bound to the view with id container_price, and the
			// trip-type selector to container_days. Clicks are matched by field, so the days
			// picker opens from the container_price view.
			containerTravelDays = (FrameLayout)root.findViewById(R.id.container_price);
			containerTravelType = (FrameLayout)root.findViewById(R.id.container_days);
			containerStartTime = (FrameLayout)root.findViewById(R.id.container_starttime);
			txtFilterDestination = (TextView)root.findViewById(R.id.filter_destination);
			txtFilterDays = (TextView)root.findViewById(R.id.filter_price);
			txtFilterType = (TextView)root.findViewById(R.id.filter_days);
			txtFilterStartTime = (TextView)root.findViewById(R.id.filter_starttime);
			//ListView
			viewHeader = new HomeHeaderView(host);
			viewFooter = new HSZFooterView(host);
			// Bottom padding equal to the tag height. It is removed for the destination and mall
			// entry modes.
			viewFooter.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.home_tag_height));
			ImageView emptyView = HSZAbstractListViewAdapter.createImageDefaultEmptyView(host, R.drawable.result);
			viewFooter.setEmptyView(emptyView);
			viewFooter.setAdapter(adapter);
			listView = (HSZSimpleListView<SimpleJourney>)root.findViewById(R.id.listview);
			listView.addHeaderView(viewHeader);
			listView.addFooterView(viewFooter);
			listView.setDividerHeight(0);
			// The adapter is shared by the list and its footer. The footer's load callbacks reach
			// AdapterImpl.onFooterLoad.
			listView.setAdapter(adapter);
			//Filter
			filterDetailView = new FilterView(host);
			// FilterView gets this fragment both as its float-view host and as its fragment.
			filterDetailView.setHost(this);
			filterDetailView.setHostFragment(this);
			//Click
			containerDestination.setOnClickListener(this);
			containerTravelDays.setOnClickListener(this);
			containerTravelType.setOnClickListener(this);
			containerStartTime.setOnClickListener(this);
		} 
		// The loading indicator is shown only when online. handleMessage dismisses it on the first
		// message that arrives.
		if (App.PHONE.isNetworkAvailable()) {
			showLoading();
		}
		// A fresh start seeds the filter from the arguments. For example, state 2 with "data" and
		// "content" sets the travel type id and name. A recreated fragment instead restores flags,
		// filter and mode from the saved state.
		if (savedState == null) {
			Bundle bunde = getArguments();
			if (bunde != null) {
				fromWhere = bunde.getInt("state");
				if (fromWhere == FROM_TEHUI_MALL) {
					String travelTypeId = bunde.getString("data");
					String travelTypeName = bunde.getString("content");
					FLIGHT_FILTER_MSG.setTravelTypeId(travelTypeId);
					FLIGHT_FILTER_MSG.setTravelTypeName(travelTypeName);
				}else if(fromWhere == FROM_DESTINATION){
					String destinationId = bunde.getString("data");
					String destinationName = bunde.getString("content");
					FLIGHT_FILTER_MSG.setDestinationId(destinationId);
					FLIGHT_FILTER_MSG.setDestinationName(destinationName);
				}
			}
		}else {
			hasRecommend = savedState.getBoolean("param1");
			hasStrict = savedState.getBoolean("param2");
			// Assigns the static field, so the restored parcel becomes the filter that every user
			// shares.
			FLIGHT_FILTER_MSG = savedState.getParcelable("data");
			fromWhere = savedState.getInt("state");
		}
		// Secondary entry modes replace the order button with a back icon whose click finishes the
		// host activity.
		if (fromWhere == FROM_DESTINATION || fromWhere == FROM_TEHUI_MALL) {
			btnLeft.setVisibility(View.GONE);
			barTitle.getLeftImageView().setBackgroundResource(R.drawable.icon_back_grey);
			barTitle.getLeftImageView().setOnClickListener(this);
			viewFooter.setPadding(0, 0, 0, 0);
		}
		// Order matters: the departure city is set first, because the banner request and the list
		// request below both read the from-city id.
		updateLocation(App.getLocation());
		updateBanner(String.valueOf(FLIGHT_FILTER_MSG.getFromCityId()),
				String.valueOf(FLIGHT_FILTER_MSG.getDestinationId()));
		updateFilterMessage();
		// Registering here and unregistering in onDestroyView keeps one registration for each
		// created view.
		updateData(true);
		App.broadcast.registerReceiver(receiver, receiverFilter);
		return root;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys must match those read back when onCreateView restores the saved state.
		outState.putBoolean("param1", hasRecommend);
		outState.putBoolean("param2", hasStrict);
		outState.putParcelable("data", FLIGHT_FILTER_MSG);
		outState.putInt("state", fromWhere);
		super.onSaveInstanceState(outState);
	}
	
	
	@Override
	public void onDestroyView() {
		App.broadcast.unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Cancels the pending list request by its tag. Any failure is only printed, and the
		// reference is always cleared in finally.
		dismissLoading();
		if (reqList != null) {
			if (reqList.request != null) {
				try {
					App.http.cancel(reqList.request.tag());
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					reqList = null;
				}
			}
		}
		super.onDestroy();
	}

	/**
	 * Does nothing without a host. Integer.valueOf throws NumberFormatException if the chosen
	 * city's id or parent id is not a decimal integer.
	 */
	private void updateLocation(HSZLocation loc) {
		if (host != null) {
			DefaultItemData defaultCity = Utils.getUserChooseCityData(host, loc);
			FLIGHT_FILTER_MSG.setFromCityId(Integer.valueOf(defaultCity.getDataId()));
			FLIGHT_FILTER_MSG.setFromCityAreaId(Integer.valueOf(defaultCity.getParentId()));
			FLIGHT_FILTER_MSG.setFromCityName(defaultCity.getText());
		}
	}

	/**
	 * With no active condition, the cached list is posted as page 1 with nextPage 2 and isClear
	 * true so it shows at once. The network request that follows then replaces it.
	 */
	public void updateData(boolean isClear) {
		if (!hasCondition()) {
			viewHeader.setVisibility(View.VISIBLE);
			viewHeader.switchHeader(0);
			if (Cache.contains(CACHE_HOME_LIST_DATA, App.DB)) {
				ArrayList<SimpleJourney> tempList = SimpleJourney.getCache(CACHE_HOME_LIST_DATA);
				ListDataWrapper<SimpleJourney> wrapper = new ListDataWrapper<SimpleJourney>(SimpleJourney.class.getName(), 1, 2, 0, true, tempList);
				handler.sendMessage(handler.obtainMessage(1, wrapper));
			}
		}
		obtainData(1, isClear);
	}

	
	/**
	 * Only writes into the shared filter. No reload or label update happens until the next
	 * onCreateView calls updateFilterMessage and updateData.
	 */
	public static void setFilterData(String festivalId, String festivalName, String destinationId, String destinationName) {
		FLIGHT_FILTER_MSG.setFestivalid(festivalId);
		FLIGHT_FILTER_MSG.setFestivalName(festivalName);
		FLIGHT_FILTER_MSG.setDestinationId(destinationId);
		FLIGHT_FILTER_MSG.setDestinationName(destinationName);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so cancelling a picker leaves the filter
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_DESTINATION) {
				DestinationItem currentDes = data.getParcelableExtra("result");
				if (currentDes != null) {
					ELog.i("toCityId = "+FLIGHT_FILTER_MSG.getDestinationId()+",currentDes.getId() = "+currentDes.getDataId());
					// "0" means no destination, so no banner info is fetched. Any other id,
					// including "areaId-0", triggers obtainDestinationInfo before the list reload.
					// That call hides the header until the banner result arrives.
					if (!"0".equals(currentDes.getDataId())) {
						FLIGHT_FILTER_MSG.setDestinationId(currentDes.getDataId());
						FLIGHT_FILTER_MSG.setDestinationName(currentDes.getText());
						obtainDestinationInfo(String.valueOf(FLIGHT_FILTER_MSG.getFromCityId())
								, FLIGHT_FILTER_MSG.getDestinationId());//更新目的地
					}else {
						FLIGHT_FILTER_MSG.setDestinationId(currentDes.getDataId());
						FLIGHT_FILTER_MSG.setDestinationName(currentDes.getText());
					}
					updateData(true);
					// Both "0" and "areaId-0" reset the label to the default icon with no text.
					// For example, picking "areaId-0" fetches info yet shows an empty label.
					if ("areaId-0".equals(currentDes.getDataId()) || "0".equals(currentDes.getDataId())) {
						txtFilterDestination.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.tehui_home_filter_default, 0);
						txtFilterDestination.setText("");
					}else {
						txtFilterDestination.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.tehui_home_filter_add_choose, 0);
						txtFilterDestination.setText(currentDes.getText());
					}
					// Highlights the filter button when the filter reports that it has been
					// modified.
					setTitleHaveData(FLIGHT_FILTER_MSG.isModify());
				}
			}else if (requestCode == REQUEST_BUDGET){
				// Results under this code set the travel-days filter. Its id must parse as an
				// integer, and "0" means any number of days.
				DefaultItemData currentDays = data.getParcelableExtra("result");
				if (currentDays != null) {
					FLIGHT_FILTER_MSG.setTravelDaysId(Integer.valueOf(currentDays.getDataId()));
					FLIGHT_FILTER_MSG.setTravelDaysName(currentDays.getText());
					updateData(true);
					if ("0".equals(currentDays.getDataId())) {
						txtFilterDays.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.tehui_home_filter_default, 0);
						txtFilterDays.setText("");
					} else {
						txtFilterDays.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.tehui_home_filter_add_choose, 0);
						txtFilterDays.setText(currentDays.getText());
					}
					// Runs after the label icon is set, so a days sort arrow replaces the plain
					// icon instead of being overwritten by it.
					updateOrderMessage();
					setTitleHaveData(FLIGHT_FILTER_MSG.isModify());
				}
			}else if (requestCode == REQUEST_TRAVLE_TYPE){
				DefaultItemData currentDays = data.getParcelableExtra("result");
				if (currentDays != null) {
					FLIGHT_FILTER_MSG.setTravelTypeId(currentDays.getDataId());
					FLIGHT_FILTER_MSG.setTravelTypeName(currentDays.getText());
					updateData(true);
					if ("0".equals(currentDays.getDataId())) {
						txtFilterType.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.tehui_home_filter_default, 0);
						txtFilterType.setText("");
					} else {
						txtFilterType.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.tehui_home_filter_add_choose, 0);
						txtFilterType.setText(currentDays.getText());
					}
					updateOrderMessage();
					setTitleHaveData(FLIGHT_FILTER_MSG.isModify());
				}
			}else if (requestCode == REQUEST_TRAVEL_START_TIME){
				Festival currentFestival = data.getParcelableExtra("result");
				if (currentFestival != null) {
					// The short value is preferred as the stored name. Explicit start and end
					// dates are reset to "0", so a festival choice replaces any date range.
					FLIGHT_FILTER_MSG.setFestivalid(currentFestival.getDataId());
					if(!TextUtils.isEmpty(currentFestival.getShortVaule())){
						FLIGHT_FILTER_MSG.setFestivalName(currentFestival.getShortVaule());
					}else {
						FLIGHT_FILTER_MSG.setFestivalName(currentFestival.getText());
					}
					FLIGHT_FILTER_MSG.setTravelStartTime("0");
					FLIGHT_FILTER_MSG.setTravelEndTime("0");
					updateData(true);
					// Type 1 clears the label like "any". Type 2 shows the short value, or the
					// text if the short value is empty. Any other type shows the text.
					if (currentFestival.getType() == 1) {
						txtFilterStartTime.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.tehui_home_filter_default, 0);
						txtFilterStartTime.setText("");
					} else if (currentFestival.getType() == 2) {
						txtFilterStartTime.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.tehui_home_filter_add_choose, 0);
						txtFilterStartTime.setText(TextUtils.isEmpty(currentFestival.getShortVaule()) ?
								currentFestival.getText() : currentFestival.getShortVaule());//限定节日选择开始时间
					} else {
						txtFilterStartTime.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.tehui_home_filter_add_choose, 0);
						txtFilterStartTime.setText(currentFestival.getText());
					}
					setTitleHaveData(FLIGHT_FILTER_MSG.isModify());
				}
			}else if (requestCode >= 100) {//排序筛选返回
				filterDetailView.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Every click is passed to the instrumentation trace before it is handled.
		NBSEventTrace.onClickEvent(view);
		if (host != null) {
			if (view == barTitle.getLeftImageView()) {
				host.finish();
			}else if (view == btnLeft) {//定制
				// Without a logged-in user, the order button only prompts for login. Otherwise it
				// opens MakeCustomFragment inside FragmentWrapperActivity with code 1 and records
				// an "order" statistic.
				if (App.SELF == null) {
					showToast(R.string.please_login, Toast.LENGTH_SHORT);
					LoginActivity.start(App.getAliveActivity(host));
				}else {
					Bundle args = new Bundle();
					args.putInt("code", 1);
					Intent intent = new Intent(host, FragmentWrapperActivity.class);
					intent.putExtra("fragment", MakeCustomFragment.class.getName());
					intent.putExtra("bundle", args);
					startActivity(intent);
					App.backstage.addStatistics(statistics(STATISTIC_ORDER));
				}
			}else if (view == btnRight) {//筛选详情列表
				// The panel is given the shared filter before it slides in, so it edits the same
				// object the list requests read.
				filterDetailView.setFilterData(FLIGHT_FILTER_MSG);
				showFloatView(filterDetailView);
				App.backstage.addStatistics(statistics(STATISTIC_FILTER));
			}else if (view == containerDestination) {//目的地底部选择
				List<Destination> data = Destination.getCache();
				// The destination picker opens only when cached destinations exist. Otherwise the
				// click does nothing.
				if (data != null && data.size() > 0) {
					DestinationSingleChoose sourceData = new DestinationSingleChoose();
					sourceData.getListData().addAll(data);
					sourceData.setSelected(FLIGHT_FILTER_MSG.getDestinationId());
					SpecialSelectorActivity.start(host, 1,
						getResources().getString(R.string.destination), sourceData, REQUEST_DESTINATION);
				}
			}else if (view == containerTravelDays) {//天数
				// Option lists come from the "cond_days" and "cond_trip_type" caches. The current
				// id is passed as a string so the picker can preselect it.
				start(getResources().getString(R.string.travel_make_days), "cond_days",
						String.valueOf(FLIGHT_FILTER_MSG.getTravelDaysId()), REQUEST_BUDGET);
			}else if (view == containerTravelType) {//旅行类型
				start(getResources().getString(R.string.journey_type), "cond_trip_type",
						String.valueOf(FLIGHT_FILTER_MSG.getTravelTypeId()), REQUEST_TRAVLE_TYPE);
			}else if (view == containerStartTime) {//节日
				List<Festival> source = Festival.getCache();
				if (source != null && source.size() > 0) {
					FestivalSingleChoose tmp = new FestivalSingleChoose();
					tmp.setListData(source);
					tmp.setSelected(FLIGHT_FILTER_MSG.getFestivalid());
					SpecialSelectorActivity.start(host, 2,
							getResources().getString(R.string.travel_make_date), tmp, REQUEST_TRAVEL_START_TIME);
				}
			}
		}
	}
	
	@SuppressWarnings("rawtypes")
	private void start(String title, String cacheName, String selectedId, int requestCode){
		ArrayList<DefaultItemData> data = DefaultItemData.getCache(cacheName);
		if (data != null && data.size() > 0) {
			SingleChoose tmpData = new SingleChoose();
			tmpData.setListData(data);
			tmpData.setSelected(selectedId);
			SingleSelectorActivity.start(host, title, tmpData, requestCode);
		}
	}

	public void updateBanner(String fromCityId, String toCityId) {
		// A destination id of "0" means none is chosen, so the banner request is skipped.
		if (!"0".equals(toCityId)) {
			obtainDestinationInfo(fromCityId, toCityId);
		}
	}



	@Override
	public boolean handleMessage(Message msg) {
		// Loading is dismissed for every message, including banner results. The message always
		// counts as handled, and views are left alone once the host is gone.
		dismissLoading();
		if (host != null) {
			switch (msg.what) {
				case 0: {//请求失败
					// Ends the footer load so paging can retry. The toast appears only when a
					// message string was attached; cancelled requests send nothing.
					adapter.loaded();
					viewFooter.setState(0);
					if (msg.obj instanceof String) {
						showToast((String)msg.obj, Toast.LENGTH_SHORT);
					}
				}
				break;
				case 1: {//列表数据
					@SuppressWarnings("unchecked")
					ListDataWrapper<SimpleJourney> wrapper = (ListDataWrapper<SimpleJourney>)msg.obj;
					// page and nextPage are taken from the wrapper before the items. A replacing
					// load also scrolls back to the top, while a later page is appended.
					synchronized (adapter) {
						adapter.page = wrapper.page;
						adapter.nextPage = wrapper.nextPage;
						if (wrapper.isClear) {
							adapter.clear();
							adapter.addAll(wrapper.data);
							adapter.notifyDataSetChanged();
							listView.setSelection(0);
						}else {
							adapter.addAll(wrapper.data);
							adapter.notifyDataSetChanged();
						}
						adapter.loaded();
						viewFooter.setState(0);
					}
					// Header rules run only for a first page. With active conditions the header is
					// hidden unless it already shows a destination banner (type 1); without them
					// the default header is shown.
					if (adapter.page == 1) {
						if (hasCondition()) {
							if (viewHeader.getType() != 1) {
								viewHeader.switchHeader(-1);
								viewHeader.setVisibility(View.GONE);
							}
						}else {
							viewHeader.setVisibility(View.VISIBLE);
							viewHeader.switchHeader(0);
						}
						
						boolean isEmpty = true;
						if (!adapter.isEmpty()) {
							// A first item with an empty or "0" lineId, such as a placeholder from
							// json2data if its lineId is empty, shows the header along with its
							// empty view. Otherwise the empty view is hidden.
							if (TextUtils.isEmpty(adapter.get(0).lineId) || "0".equals(adapter.get(0).lineId)) {
								viewHeader.setVisibility(View.VISIBLE);
								viewHeader.show();
								viewHeader.setEmptyViewVisibility(View.VISIBLE);
								isEmpty = false;
							}
						}
						if (isEmpty) {
							viewHeader.setEmptyViewVisibility(View.GONE);
						}
					}
				}
				break;
				//更新目的地顶牌
				case HANDLER_UPDATE_DESTINATION: {
					DestinationDetail dest = (DestinationDetail)msg.obj;
					viewHeader.setVisibility(View.VISIBLE);
					viewHeader.switchHeader(1);
					// Switches the header to destination mode. The flag tells it whether the
					// departure city id is 0.
					viewHeader.updateDestination(dest, FLIGHT_FILTER_MSG.getFromCityId() == 0);
				}
				break;
				case HANDLER_UPDATE_DESTINATION_FAIL: {
					viewHeader.setVisibility(View.GONE);
					viewHeader.switchHeader(-1);
				}
				break;
				default:
				break;
			}
		}
		return true;
	}
	
	private boolean hasCondition() {
		// True when destination, budget, travel days or festival differs from its default. Travel
		// type, sort order and the panel's list options are not counted.
		return !"0".equals(FLIGHT_FILTER_MSG.getDestinationId()) ||
				FLIGHT_FILTER_MSG.getBudgetId() != 0 ||
				FLIGHT_FILTER_MSG.getTravelDaysId() != 0 ||
				!"0".equals(FLIGHT_FILTER_MSG.getFestivalid());
	}
	
	/**
	 * 设置筛选按钮样式
	 */
	public void setTitleHaveData(boolean haveData){
		// Shows the "has data" colour and icon when true, and restores the plain look when false.
		if (haveData) {
			btnRight.setTextColor(getResources().getColor(R.color.background));
			btnRight.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_home_title_filter_click, 0, 0, 0);
		}else {
			btnRight.setTextColor(getResources().getColor(R.color.text_black));
			btnRight.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_home_title_filter, 0, 0, 0);
		}
	}
	
	/** 更新底部控件值*/
	public void updateFilterMessage(){
		if ("0".equals(FLIGHT_FILTER_MSG.getTravelTypeId())) {
			txtFilterType.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.tehui_home_filter_default, 0);
			txtFilterType.setText("");
		} else {
			txtFilterType.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.tehui_home_filter_add_choose, 0);
			txtFilterType.setText(FLIGHT_FILTER_MSG.getTravelTypeName());
		}
		if ("areaId-0".equals(FLIGHT_FILTER_MSG.getDestinationId()) || 
				"0".equals(FLIGHT_FILTER_MSG.getDestinationId())) {
			txtFilterDestination.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.tehui_home_filter_default, 0);
			txtFilterDestination.setText("");
		}else {
			txtFilterDestination.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.tehui_home_filter_add_choose, 0);
			txtFilterDestination.setText(FLIGHT_FILTER_MSG.getDestinationName());
		}
		//天数
		if(FLIGHT_FILTER_MSG.getTravelDaysId() == 0){
			txtFilterDays.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.tehui_home_filter_default, 0);
			txtFilterDays.setText("");
		}else {
			txtFilterDays.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.tehui_home_filter_add_choose, 0);
			txtFilterDays.setText(FLIGHT_FILTER_MSG.getTravelDaysName());
		}
		//节日
		String temp = FLIGHT_FILTER_MSG.getFestivalid();
		if ("0".equals(temp)) {//不限
			txtFilterStartTime.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.tehui_home_filter_default, 0);
			txtFilterStartTime.setText("");
		} else if(String.valueOf(-10).equals(temp)) {//指定日期
			txtFilterStartTime.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.tehui_home_filter_add_choose, 0);
			String startTime = FLIGHT_FILTER_MSG.getTravelStartTime();
			String endTime = FLIGHT_FILTER_MSG.getTravelEndTime();
			try {
				if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime) &&
						!"0".equals(startTime) && !"0".equals(endTime)){
					if (startTime.equals(endTime)) {//同一日
						txtFilterStartTime.setText(App.MM_DD_FORMAT.format(App.YYYY_MM_DD_FORMAT.parse(startTime)));
					}else {//不同日
						txtFilterStartTime.setText(App.MM_DD_FORMAT.format(App.YYYY_MM_DD_FORMAT.parse(startTime)) + "\n" + 
								App.MM_DD_FORMAT.format(App.YYYY_MM_DD_FORMAT.parse(endTime)));
					}
				}else if(!TextUtils.isEmpty(startTime) && !"0".equals(startTime)){
					txtFilterStartTime.setText(">" + App.MM_DD_FORMAT.format(App.YYYY_MM_DD_FORMAT.parse(startTime)));
				}else if(!TextUtils.isEmpty(endTime) && !"0".equals(endTime)){
					txtFilterStartTime.setText("<" + App.MM_DD_FORMAT.format(App.YYYY_MM_DD_FORMAT.parse(endTime)));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			txtFilterStartTime.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.tehui_home_filter_add_choose, 0);
			txtFilterStartTime.setText(FLIGHT_FILTER_MSG.getFestivalName());			
		}
		// Called last so a days sort arrow overrides the days label icon set above.
		updateOrderMessage();
	}
	/**设置排序信息*/
	private void updateOrderMessage(){
		// Acts only when an order id exists and the order type is "days". "asc" shows the
		// ascending arrow, and any other sort value shows the descending one.
		if (FLIGHT_FILTER_MSG != null && FLIGHT_FILTER_MSG.getOrderId() != null) {
			if ("days".equals(FLIGHT_FILTER_MSG.getOrderType())) {
				if ("asc".equals(FLIGHT_FILTER_MSG.getOrderSort())) {
					txtFilterDays.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.tehui_home_filter_order_asc, 0);
				}else {
					txtFilterDays.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.tehui_home_filter_order_dasc, 0);
				}
			}
		}
	}

	/** 获取目的地信息*/
	public void obtainDestinationInfo(String fromCityId, String toCityId){
		// The header is set right away from hasCondition. It is hidden with conditions, so a
		// destination banner appears only when the HANDLER_UPDATE_DESTINATION message arrives.
		if (hasCondition()) {
			viewHeader.setVisibility(View.GONE);
			viewHeader.switchHeader(-1);
		} else {
			viewHeader.setVisibility(View.VISIBLE);
			viewHeader.switchHeader(0);
		}
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
		}else {
			// Uses the req field, separate from reqList, so a list reload does not cancel this
			// request.
			req = HTTP.obtainDestinationInfo(fromCityId, toCityId);
			App.http.newCall(req.request).enqueue(new JsonHttpResponse() {

				@Override
				protected void onComplete(Object data) {
					ELog.i(data.toString());
					try {
						String tmp = data.toString();
						// An empty body or "{}" counts as no destination info and hides the
						// header. A non-object result fails the cast and is handled the same way
						// through the catch.
						if(!TextUtils.isEmpty(tmp) && !"{}".equals(tmp)){
							JSONObject json = (JSONObject)data;
							DestinationDetail dest = new DestinationDetail(json);
							handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_DESTINATION, dest));
							req = null;
						}else {
							handler.sendEmptyMessage(HANDLER_UPDATE_DESTINATION_FAIL);
						}
					}catch(Exception e){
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
		}
	}
	
	public void obtainData(final int page, final boolean isClear) {
		// When offline, a toast appears and the footer is reset. No request is made and no
		// loading indicator is shown.
		if (!App.PHONE.isNetworkAvailable()) {
			adapter.loaded();
			viewFooter.setState(0);
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
		}else if (host != null) {
			// The loading indicator is shown only for page 1, so loading more from the footer
			// shows no indicator.
			if (page == 1) {
				showLoading();
			}
			// Cancels the previous list request so an older response cannot land after a newer
			// one.
			if (reqList != null) {
				if (reqList.request != null) {
					try {
						App.http.cancel(reqList.request.tag());
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						reqList = null;
					}
				}
			}
			// Multi-select panel options travel as comma-joined ids, with "0" for none. The cover
			// size sent depends on the host.
			reqList = HTTP.obtainProductList(FLIGHT_FILTER_MSG.getFromCityId(),
										FLIGHT_FILTER_MSG.getFromCityAreaId(),
										FLIGHT_FILTER_MSG.getDestinationId(),
										FLIGHT_FILTER_MSG.getBudgetId(),
										FLIGHT_FILTER_MSG.getBudgetStrId(),
										FLIGHT_FILTER_MSG.getTravelDaysId(),
										FLIGHT_FILTER_MSG.getTravelDaysStrId(),
										FLIGHT_FILTER_MSG.getFestivalid(),
										FLIGHT_FILTER_MSG.getTravelStartTime(),
										FLIGHT_FILTER_MSG.getTravelEndTime(),
										FLIGHT_FILTER_MSG.getOrderId(),
										list2string(FLIGHT_FILTER_MSG.getHotelStarData()),
										list2string(FLIGHT_FILTER_MSG.getFlightData()),
										FLIGHT_FILTER_MSG.getTravelTypeId(),
										list2string(FLIGHT_FILTER_MSG.getMoreData()),
										page, JourneyItemView.getCoverSize(host));
			// Cancelling a request can report an error after reqList already points at a newer
			// one. This captured reference stops that late error from clearing the newer request.
			final RequestWrapper current = reqList;
			App.http.newCall(reqList.request).enqueue(new JsonHttpResponse() {

				@Override
				protected void onComplete(Object data) {
					ELog.i(data.toString());
					try {
						JSONObject json = (JSONObject)data;
						// "nextPage" arrives as a string. A missing key, a non-numeric value or a
						// non-object body ends in the catch, which posts a failure message.
						int nextPage = Integer.parseInt(json.getString("nextPage"));
						ArrayList<SimpleJourney> tmp = json2data(json.getJSONArray("line"), isClear);
						handler.sendMessage(handler.obtainMessage(1, 
								new ListDataWrapper<SimpleJourney>(SimpleJourney.class.getName(), page, nextPage, 0, isClear, tmp)));
						// Only an unfiltered first page is cached, saved as the raw "line" array
						// that updateData reads back.
						if (page == 1 && !hasCondition()) {
							SimpleJourney.updateCache(CACHE_HOME_LIST_DATA, NBSJSONArrayInstrumentation.toString(json.getJSONArray("line")));
						}
						reqList = null;
					}catch(Exception e){
						ELog.e(e);
						e.printStackTrace();
						if (host != null) {
							handler.sendMessage(handler.obtainMessage(0, host.getString(R.string.err_obtain_data)));
						}
						reqList = null;
					}
				}

				@Override
				protected void onError(int code, String msg, Exception e) {
					ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
					if (code != -99998) {//请求被取消时不提示
						handler.sendMessage(handler.obtainMessage(0, msg));
					}
					if (reqList == current) {
						reqList = null;
					}
				}
			});
		}
	}
	/**
	 * Joins item ids with commas, for example ids "3" and "5" give "3,5". A null or empty list
	 * gives "0", which stands for no selection.
	 */
	public String list2string(ArrayList<DefaultItemData> list){
		String result = "";
		if (list != null && list.size() > 0) {
			int len = list.size();
			for (int i = 0; i < list.size(); i++) {
				result += list.get(i).getDataId();
				if (i != len - 1) {
					result += ",";
				}
			}
			return result;
		}
		return "0";
	}
	
	private ArrayList<SimpleJourney> json2data(JSONArray jsonData, boolean isClear) throws JSONException {
		// A replacing load resets both flags, so each new result set may get its own placeholder.
		if (isClear) {
			hasRecommend = false;
			hasStrict = false;
		}
		int count = jsonData.length();
		final ArrayList<SimpleJourney> tmp = new ArrayList<SimpleJourney>(count);
		for (int i = 0; i < count; i++) {
			JSONObject json = jsonData.getJSONObject(i);
			SimpleJourney item = new SimpleJourney(json);
			// With active conditions, one empty SimpleJourney is inserted before the first item
			// whose rank is not 1. For example, ranks 1,1,2,2 become item, item, placeholder,
			// item, item. Without conditions nothing is inserted.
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

	private void initAnimation() {
		// Both animations share one listener, which tells exit from entry by identity.
		animRightIn = AnimationUtils.loadAnimation(host, R.anim.right_in);
		animRightIn.setAnimationListener(animListener);
		animRightOut = AnimationUtils.loadAnimation(host, R.anim.right_out);
		animRightOut.setAnimationListener(animListener);
	}

	@Override
	public boolean isFloatViewShowing() {
		// A panel that is still animating counts as showing, so show and hide requests made during
		// an animation are ignored.
		return floatViewController != null && (floatViewController.isPlaying() || floatViewController.isShowing());
	}

	@Override
	public void showFloatView(FloatViewController controller) {
		if (!isFloatViewShowing()) {
			floatViewController = controller;
			// The panel is attached to the right edge at full height and slides in. The layer
			// below it is shown to catch outside touches.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			View container = floatViewController.show();
			rootContainer.addView(container, params);
			container.startAnimation(animRightIn);
			popupLayer.setVisibility(View.VISIBLE);
			popupLayer.setOnTouchListener(this);
		}
	}

	@Override
	public void hideFloatView() {
		if (isFloatViewShowing()) {
			// Only starts the exit animation. The listener removes the view, drops the controller
			// and hides the layer when the animation ends.
			View container = floatViewController.hide();
			container.startAnimation(animRightOut);
		}
	}

	@SuppressLint("ClickableViewAccessibility") @Override
	public boolean onTouch(View view, MotionEvent event) {
		NBSEventTrace.onTouchEvent(view, event);
		boolean handled = false;
		// An ACTION_DOWN on the layer is always consumed. It closes the panel only when the panel
		// is fully shown and not animating.
		if (view == popupLayer && event.getAction() == MotionEvent.ACTION_DOWN) {
			if (floatViewController != null && !floatViewController.isPlaying() && floatViewController.isShowing()) {
				hideFloatView();
			}
			handled = true;
		}
		return handled;
	}

	/**
	 * Footer paging stops once the server reports nextPage -1. Otherwise the footer enters state 2
	 * and the page after the adapter's current page is requested and appended.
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
	
	private final String STATISTIC_ORDER = "order";//定制
	private final String STATISTIC_FILTER = "filter";//筛选
	
	/**
	 * Builds a statistics entry for the "tehui" module with the given action type, using empty
	 * extra fields and -1.
	 */
	public StatisticsBuilder statistics(String type){
		return App.backstage.statistics.statistics(host, "tehui", type, "", "", -1);
	}
}
