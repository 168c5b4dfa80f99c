/*
 * A filter panel for the deals home screen. It inflates its layout into itself and sends every row
 * click to onClick. There, each row reads a cached option list, wraps it in a chooser model
 * preselected from the shared FlightFilter, and starts a selector activity with a request code.
 * onActivityResult writes the chosen value back into the filter and the row's label. Reset and OK
 * push the filter to the host fragment, which reloads its data, and then hide the panel.
 * setFilterData and setHost must be called before any click, because onClick uses the filter and
 * the host directly.
 */
package com.ixrivel.tehui.home.filter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.filter.FestivalSingleChoose;
import com.ixrivel.filter.MultiChoose;
import com.ixrivel.filter.OrderSingleChoose;
import com.ixrivel.filter.SingleChoose;
import com.ixrivel.filter.SingleSelectorActivity;
import com.ixrivel.filter.SpecialSelectorActivity;
import com.ixrivel.tehui.TravelSelectorActivity;
import com.ixrivel.tehui.home.TehuiHomeFragment;
import com.ixrivel.travel.Config;
import com.ixrivel.travel.FloatViewController;
import com.ixrivel.travel.FloatViewHostController;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.condition.Destination;
import com.ixrivel.travel.data.condition.DestinationItem;
import com.ixrivel.travel.data.condition.DestinationSingleChoose;

import java.util.ArrayList;
import java.util.List;

/**
 * 特惠过滤器View控制类
 */
public class FilterView extends LinearLayout implements View.OnClickListener, FloatViewController {
	/**
	 * Request codes sent to the selector activities. onActivityResult switches on them to choose
	 * the branch that reads the result, so each value must stay distinct.
	 */
	private final int REQUEST_LOCATION = 100;
	private final int REQUEST_DESTINATION = 101;
	private final int REQUEST_BUDGET = 102;
	private final int REQUEST_TRAVLE_DAYS = 103;
	private final int REQUEST_TRAVEL_START_TIME = 104;
	private final int REQUEST_ORDER = 105;
	private final int REQUEST_HOTEL_STAR = 106;
	private final int REQUEST_FLIGHT = 107;
	private final int REQUEST_MORE = 109;

	/**
	 * Shared filter state: read to preselect options when a selector opens, written when results
	 * come back, and handed to the fragment on OK. It is stored by reference through
	 * setFilterData.
	 */
	private FlightFilter filter;

	/**
	 * Holds the value of inflate with attachToRoot true, which returns the root, so this is the
	 * panel view itself. It is returned from getRoot, show and hide.
	 */
	protected View popupShareContainer;
	/**
	 * Reported through isShowing. show sets it to true and hide sets it to false.
	 */
	protected boolean showing;
	/**
	 * Reported through isPlaying. Both show and hide set it to true, and only setPlaying can clear
	 * it.
	 */
	protected boolean playing;
	/**
	 * Supplies the activity that starts most selectors, and hideFloatView, which reset and OK
	 * call.
	 */
	protected FloatViewHostController host;

	/**
	 * Fragment told about reset and OK, and the origin for the start-city selector. Every other
	 * call on it is guarded by a null check.
	 */
	private TehuiHomeFragment fragHome;
	private ImageView imgLocation;// 位置图标
	private TextView txtLocation;// 位置
	private TextView btnReset, btnOk;// 重置、确定
	private LinearLayout containerDestination, containerPrice,containerTravelDays, containerStartTime, containerOrder,
			containerHotelStar,containerTraffic, containerTripType, containerMore;
	private TextView txtDestination, txtPrice, txtTravelDays, txtStartTime, txtOrder,
			txtHotelStar,txtTraffic, txtMore;

	/**
	 * Chains to the three-argument constructor with no attributes and default style 0.
	 */
	public FilterView(Context context) {
		this(context, null);
	}

	public FilterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FilterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the parent and attaching fills the panel first, so each
		// findViewById below finds views inside the new layout.
		popupShareContainer = mLayoutInflater.inflate(R.layout.home_filter, this, true);

		imgLocation = (ImageView) findViewById(R.id.location_icon);
		txtLocation = (TextView) findViewById(R.id.filter_location);
		btnReset = (TextView) findViewById(R.id.filter_reset);
		btnOk = (TextView) findViewById(R.id.filter_ok);

		containerDestination = (LinearLayout) findViewById(R.id.container_filter_destination);
		containerPrice = (LinearLayout) findViewById(R.id.container_filter_price);
		containerTravelDays = (LinearLayout) findViewById(R.id.container_filter_travel_days);
		containerStartTime = (LinearLayout) findViewById(R.id.container_filter_start_time);
		containerOrder = (LinearLayout) findViewById(R.id.container_order);
		containerHotelStar = (LinearLayout) findViewById(R.id.container_filter_hotel_star);
		containerTraffic = (LinearLayout) findViewById(R.id.container_filter_traffic);
		containerTripType = (LinearLayout) findViewById(R.id.container_filter_journey_type);
		containerMore = (LinearLayout) findViewById(R.id.container_filter_more);

		txtDestination = (TextView) findViewById(R.id.filter_detail_destination);
		txtPrice = (TextView) findViewById(R.id.filter_detail_price);
		txtTravelDays = (TextView) findViewById(R.id.filter_travel_days);
		txtStartTime = (TextView) findViewById(R.id.filter_start_time);
		txtOrder = (TextView) findViewById(R.id.order);
		txtHotelStar = (TextView) findViewById(R.id.filter_hotel_star);
		txtTraffic = (TextView) findViewById(R.id.filter_traffic);
		txtMore = (TextView) findViewById(R.id.filter_more);

		// Every clickable row and button shares this as its listener, and onClick tells them apart
		// by comparing view references.
		imgLocation.setOnClickListener(this);
		txtLocation.setOnClickListener(this);
		btnReset.setOnClickListener(this);
		btnOk.setOnClickListener(this);

		containerDestination.setOnClickListener(this);
		containerPrice.setOnClickListener(this);
		containerTravelDays.setOnClickListener(this);
		containerStartTime.setOnClickListener(this);
		containerOrder.setOnClickListener(this);
		containerHotelStar.setOnClickListener(this);
		containerTraffic.setOnClickListener(this);
		containerTripType.setOnClickListener(this);
		containerMore.setOnClickListener(this);
	}

	/**
	 * 设置fragment宿主 数据交换
	 * 
	 * @param fragHome
	 */
	public void setHostFragment(TehuiHomeFragment fragHome) {
		this.fragHome = fragHome;
	}

	public void setFilterData(FlightFilter data) {
		// Only stores the reference. The labels change when update() runs, for example through
		// show().
		filter = data;
	}

	@Override
	public void onClick(View v) {
		// Records the click for event tracing before handling it.
		NBSEventTrace.onClickEvent(v);
		if (v == txtLocation||v == imgLocation) {
			// Start city: the cached "cond_fromcity" list is wrapped with the current from-city id
			// as a string. If the cache is null or empty, nothing opens.
			ArrayList<DefaultItemData> data = DefaultItemData
					.getCache("cond_fromcity");
			if (data != null && data.size() > 0) {
				SingleChoose tmpData = new SingleChoose();
				tmpData.setListData(data);
				tmpData.setSelected(String.valueOf(filter.getFromCityId()));
				SingleSelectorActivity.start(fragHome, getResources()
						.getString(R.string.travel_make_start_city), tmpData,
						REQUEST_LOCATION);
			}

		} else if (v == btnReset) {
			// Clear the filter first so the fragment's title, message and reload all see the empty
			// state. update() then blanks every row before the panel hides.
			filter.clearMsg();
			if (fragHome != null) {
				fragHome.setTitleHaveData(false);
				fragHome.updateFilterMessage();
				fragHome.obtainData(1, true);
			}
			update();
			getHost().hideFloatView();
		} else if (v == btnOk) {
			if (fragHome != null) {
				// The title flag follows isModify(). The banner is refreshed with the from-city
				// and destination ids as strings, and obtainData(1, true) reloads the list.
				fragHome.setTitleHaveData(filter.isModify());
				fragHome.updateBanner(String.valueOf(filter.getFromCityId()),String.valueOf(filter.getDestinationId()));
				fragHome.updateFilterMessage();
				fragHome.obtainData(1, true);
			}
			getHost().hideFloatView();
		} else if (v == containerDestination) {
			// The destination list comes from the Destination cache, and the current destination
			// id is preselected. It opens in SpecialSelectorActivity mode 1.
			List<Destination> data = Destination.getCache();
			if (data != null && data.size() > 0) {
				DestinationSingleChoose sourceData = new DestinationSingleChoose();
				sourceData.getListData().addAll(data);
				sourceData.setSelected(filter.getDestinationId());
				SpecialSelectorActivity.start(getHost().getActivity(), 1,
						getResources().getString(R.string.destination),
						sourceData, REQUEST_DESTINATION);
			}
		} else if (v == containerPrice) {
			// Budget opens TravelSelectorActivity in mode 4 with the current min and max as
			// strings, so a custom range can be prefilled. A custom range comes back with index
			// -10.
			List<DefaultItemData> data = DefaultItemData
					.getCache("cond_price");
			if (data != null && data.size() > 0) {
				SingleChoose tmp = new SingleChoose();
				tmp.setListData(data);
				tmp.setSelected(String.valueOf(filter.getBudgetId()));
				TravelSelectorActivity.start(getHost().getActivity(), 4,
						REQUEST_BUDGET, getResources()
								.getString(R.string.price), tmp, String
								.valueOf(filter.getBudgetMin()),
						String.valueOf(filter.getBudgetMax()));
			}
		} else if (v == containerTravelDays) {
			// Travel days works like budget but uses mode 3 and the days bounds.
			List<DefaultItemData> data = DefaultItemData
					.getCache("cond_days");
			if (data != null && data.size() > 0) {
				SingleChoose tmp = new SingleChoose();
				tmp.setListData(data);
				tmp.setSelected(String.valueOf(filter.getTravelDaysId()));
				TravelSelectorActivity.start(getHost().getActivity(), 3,
						REQUEST_TRAVLE_DAYS, getResources().getString(
								R.string.travel_make_days), tmp, String
								.valueOf(filter.getTravelDaysMin()), String
								.valueOf(filter.getTravelDaysMax()));
			}
		} else if (v == containerStartTime) {
			// Start time lists festivals in mode 6, preselects the festival id, and passes the
			// current start and end date strings.
			List<Festival> data = Festival.getCache();
			if (data != null && data.size() > 0) {
				FestivalSingleChoose tmp = new FestivalSingleChoose();
				tmp.setListData(data);
				tmp.setSelected(filter.getFestivalid());
				TravelSelectorActivity.start(getHost().getActivity(), 6,
						REQUEST_TRAVEL_START_TIME, getResources().getString(
								R.string.travel_make_days), tmp, filter.getTravelStartTime(), filter.getTravelEndTime());
			}
		} else if (v == containerOrder) {
			 // Sort order uses OrderData from "cond_order" and the current order id, in the
			 // single-choice selector.
			 List<OrderData> tmp = OrderData
			 .getCaches("cond_order");
			 if (tmp != null && tmp.size() > 0) {
				 OrderSingleChoose tmpData = new OrderSingleChoose();
				 tmpData.setListData(tmp);
				 tmpData.setSelected(filter.getOrderId());
				 SingleSelectorActivity.start(getHost().getActivity(),
						 getResources().getString(R.string.sort_order),
						 tmpData, REQUEST_ORDER);
			 }
		} else if (v == containerHotelStar) {
			// Hotel star is multi-choice. The id of each star entry already in the filter is
			// marked selected, then mode 222 opens with no bounds.
			List<DefaultItemData> data = DefaultItemData
					.getCache("cond_hotel_star");
			if (data != null && data.size() > 0) {
				MultiChoose tmp = new MultiChoose();
				tmp.setListData(data);
				for (int i = 0; i < filter.getHotelStarData().size(); i++) {
					tmp.setSelected(filter.getHotelStarData().get(i).getDataId());
				}
				TravelSelectorActivity.start(getHost().getActivity(), 222,
						REQUEST_HOTEL_STAR, getResources().getString(
								R.string.hotel_star), tmp, null, null);
			}
		} else if (v == containerTraffic) {
			// Same multi-choice flow as hotel star, using the flight type list and the filter's
			// flight entries.
			List<DefaultItemData> data = DefaultItemData
					.getCache("cond_flight_type");
			if (data != null && data.size() > 0) {
				MultiChoose tmp = new MultiChoose();
				tmp.setListData(data);
				for (int i = 0; i < filter.getFlightData().size(); i++) {
					tmp.setSelected(filter.getFlightData().get(i).getDataId());
				}
				TravelSelectorActivity.start(getHost().getActivity(), 222,
						REQUEST_FLIGHT, getResources()
								.getString(R.string.traffic), tmp, null, null);
			}

		} else if (v == containerMore) {
			// Same multi-choice flow again, using the "cond_bright_spot" list and the filter's
			// more entries.
			List<DefaultItemData> data = DefaultItemData
					.getCache("cond_bright_spot");
			if (data != null && data.size() > 0) {
				MultiChoose tmp = new MultiChoose();
				tmp.setListData(data);
				for (int i = 0; i < filter.getMoreData().size(); i++) {
					tmp.setSelected(filter.getMoreData().get(i)
							.getDataId());
				}
				TravelSelectorActivity.start(getHost().getActivity(), 222,
						REQUEST_MORE, 
						getResources().getString(R.string.more),
						tmp, null, null);
				}
		}

	}

	/**
	 * 选项选择后返回的值
	 * 
	 * @param requestCode
	 *            标记值
	 * @param resultCode
	 *            成功标记
	 * @param data
	 *            选择值
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results, and results that arrive before a filter is set, change nothing.
		if (resultCode != Activity.RESULT_OK || filter == null) {
			return;
		}
		switch (requestCode) {
		// 出发地点
		case REQUEST_LOCATION:
			DefaultItemData currentCity = data.getParcelableExtra("result");
			if (currentCity != null) {
				// The ids are parsed with Integer.valueOf, so a non-numeric id throws
				// NumberFormatException. The choice is also saved through
				// Config.setUserChooseCityData.
				filter.setFromCityId(Integer.valueOf(currentCity.getDataId()));
				filter.setFromCityAreaId(Integer.valueOf(currentCity.getParentId()));
				filter.setFromCityName(currentCity.getText());
				txtLocation.setText(currentCity.getText());
				Config.setUserChooseCityData(currentCity.getDataId(), currentCity.getParentId(),currentCity.getText());
			}
			break;
		// 目的地
		case REQUEST_DESTINATION:
			DestinationItem currentDes = data.getParcelableExtra("result");
			if (currentDes != null) {
				filter.setDestinationId(currentDes.getDataId());
				// "areaId-0" and "0" both mean no destination. The id is stored, but the name and
				// label are blanked.
				if ("areaId-0".equals(currentDes.getDataId()) || "0".equals(currentDes.getDataId())) {
					filter.setDestinationName("");
					txtDestination.setText("");
				} else {
					txtDestination.setText(currentDes.getText());
					filter.setDestinationName(currentDes.getText());
				}
			}
			break;
		// 预算
		case REQUEST_BUDGET:
			// -10 marks a custom range. -1 is the default when the extra is missing, and that case
			// falls to the preset branch.
			int flag = data.getIntExtra("index", -1);
			if (flag == -10) {
				// ***********返回与自定义***********//
				int min = data.getIntExtra("result_travel_min_days", -1);
				int max = data.getIntExtra("result_travel_max_days", -1);
				filter.setBudgetId(flag);
				filter.setBudgetMin(min);
				filter.setBudgetMax(max);

				// A missing bound becomes empty. For example, 100 and 500 give "100-500", -1 and
				// 500 give "-500", and 200 and -1 give "200-".
				String TravelDaysStrId = (min == -1 ? "" : min + "") + "-"
						+ (max == -1 ? "" : max + "");
				filter.setBudgetStrId(TravelDaysStrId);
				// Labels: both bounds give the range, for example "100-500". Only max gives
				// "<500". Only min gives ">200".
				if (min != -1 && max != -1) {
					txtPrice.setText(TravelDaysStrId);
					filter.setBudgetName(TravelDaysStrId);
				} else if (min == -1) {
					txtPrice.setText("<" + max);
					filter.setBudgetName("<" + max);
				} else if (max == -1) {
					txtPrice.setText(">" + min);
					filter.setBudgetName(">" + min);
				}

			} else {
				DefaultItemData currentBudget = data.getParcelableExtra("result");
				if (currentBudget != null) {
					// Preset budget: id "0" means no limit, so the name and label are blank.
					filter.setBudgetId(Integer.valueOf(currentBudget.getDataId()));
					if ("0".equals(currentBudget.getDataId())) {
						filter.setBudgetName("");
						txtPrice.setText("");
					} else {
						filter.setBudgetName(currentBudget.getText());
						txtPrice.setText(currentBudget.getText());
					}
				}
			}
			break;
		// 旅行天数
		case REQUEST_TRAVLE_DAYS:
			int flag_travle = data.getIntExtra("index", -1);
			// Same custom-range protocol as budget, and the extras share the same keys.
			if (flag_travle == -10) {
				// ***********返回与自定义***********//
				int min = data.getIntExtra("result_travel_min_days", -1);
				int max = data.getIntExtra("result_travel_max_days", -1);
				filter.setTravelDaysId(flag_travle);
				filter.setTravelDaysMin(min);
				filter.setTravelDaysMax(max);
				String TravelDaysStrId = (min == -1 ? "" : min + "") + "-"
						+ (max == -1 ? "" : max + "");
				filter.setTravelDaysStrId(TravelDaysStrId);
				// Labels get the day-unit string. For example, 5 and 5 give "5" plus the unit, 3
				// and 7 give "3-7" plus the unit, -1 and 7 give "7" plus the below suffix, and 4
				// and -1 give "4" plus the above suffix.
				if (min != -1 && max != -1 && min == max) {
					txtTravelDays.setText(min+ "" + getResources().getString(R.string.tian));
					filter.setTravelDaysName(min+ ""+ getResources().getString(R.string.tian));
				}else if (min != -1 && max != -1) {
					txtTravelDays.setText(TravelDaysStrId
								+ getResources().getString(R.string.tian));
					filter.setTravelDaysName(TravelDaysStrId
							+ getResources().getString(R.string.tian));
				} else if (min == -1) {
					txtTravelDays.setText(max + ""
							+ getResources().getString(R.string.day_below));
					filter.setTravelDaysName(max
							+ ""
							+ getResources().getString(R.string.day_below));
				} else if (max == -1) {
					txtTravelDays.setText(min
							+ ""
							+ getResources().getString(R.string.day_above));
					filter.setTravelDaysName(min
							+ ""
							+ getResources().getString(R.string.day_above));
				}
			} else {
				DefaultItemData currentDays = data.getParcelableExtra("result");
				if (currentDays != null) {
					// Preset days: id "0" clears the name and label.
					filter.setTravelDaysId(Integer.valueOf(currentDays.getDataId()));
					if ("0".equals(currentDays.getDataId())) {
						filter.setTravelDaysName("");
						txtTravelDays.setText("");
					} else {
						filter.setTravelDaysName(currentDays.getText());
						txtTravelDays.setText(currentDays.getText());
					}
				}
			}
			break;
			
			case REQUEST_TRAVEL_START_TIME:
				// The custom date range arrives as the "param1" string array, start first and end
				// second. Empty or "0" means that end of the range is unset.
				int start_time = data.getIntExtra("index", -1);
				if (start_time == -10) {
				// ***********返回与自定义***********//
					String[] tempList = data.getStringArrayExtra("param1");
					String startTime = null;
					String endTime = null;
					
					if(tempList !=null&&tempList.length>0)
					{
						startTime = tempList[0];
						endTime = tempList[1];
					}
					// The festival id becomes "-10", so update() shows the stored name instead of
					// a blank.
					filter.setFestivalid(String.valueOf(start_time));
					filter.setTravelStartTime(startTime);
					filter.setTravelEndTime(endTime);
					// When both dates are set, equal dates show one date and different dates are
					// joined with "至". Both use the smaller text_micro size. Unit 0 in setTextSize
					// is pixels.
					if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime) && !"0".equals(startTime) && !"0".equals(endTime))
					{
						if(startTime.equals(endTime))
						{
							txtStartTime.setText(startTime);
							txtStartTime.setTextSize(0,getResources().getDimensionPixelSize(R.dimen.text_micro));//字体
							filter.setFestivalName(startTime);
						}else
						{
							txtStartTime.setText(startTime+"至"+endTime);
							txtStartTime.setTextSize(0,getResources().getDimensionPixelSize(R.dimen.text_micro));//字体
							filter.setFestivalName(startTime+"至"+endTime);
						}
					}else if(!TextUtils.isEmpty(startTime) && !"0".equals(startTime))
					{
						txtStartTime.setText(">" + startTime);
						txtStartTime.setTextSize(0,getResources().getDimensionPixelSize(R.dimen.text_small));//字体
						filter.setFestivalName(startTime);
					}else if(!TextUtils.isEmpty(endTime) && !"0".equals(endTime))
					{
						txtStartTime.setText("<" + endTime);
						txtStartTime.setTextSize(0,getResources().getDimensionPixelSize(R.dimen.text_small));//字体
						filter.setFestivalName(endTime);
					}
				}else
				{
					Festival currentFestival = data.getParcelableExtra("result");
					if (currentFestival != null) {
						filter.setFestivalid(currentFestival.getDataId());
						// Preset festival: the name prefers the short value and falls back to the
						// full text.
						if(!TextUtils.isEmpty(currentFestival.getShortVaule()))
						{
							filter.setFestivalName(currentFestival.getShortVaule());
						}else
						{
							filter.setFestivalName(currentFestival.getText());
						}
						// Both dates are reset to "0", so update() treats them as unset and keeps
						// the text_small size.
						filter.setTravelStartTime("0");
						filter.setTravelEndTime("0");
						txtStartTime.setTextSize(0,getResources().getDimensionPixelSize(R.dimen.text_small));//字体
						// Id "0" blanks only the label. The name set above is kept.
						if ("0".equals(currentFestival.getDataId())) {
							txtStartTime.setText("");
						}else
						{
							if(!TextUtils.isEmpty(currentFestival.getShortVaule()))
							{
								txtStartTime.setText(currentFestival.getShortVaule());
								filter.setFestivalName(currentFestival.getShortVaule());
							}else
							{
								filter.setFestivalName(currentFestival.getText());
								txtStartTime.setText(currentFestival.getText());
							}
						
						}
					}
				}
				break;
        // 排序
		case REQUEST_ORDER:
			OrderData currentOrder = data.getParcelableExtra("result");
			if (currentOrder != null) {
				// The sort type and direction are stored with the id and name.
				filter.setOrderId(currentOrder.getDataId());
				filter.setOrderName(currentOrder.getText());
				filter.setOrderType(currentOrder.getType());
				filter.setOrderSort(currentOrder.getOrder());
				txtOrder.setText(currentOrder.getText());
			}
			break;
			//星级
		case REQUEST_HOTEL_STAR:
			MultiChoose source = data.getParcelableExtra("result");
			if(source != null) {
				List<Integer> selecteds = source.getselectedList();
				// The old list is cleared so it matches the new selection exactly. Each selected
				// position is turned back into its item through getOnePositionData.
				filter.getHotelStarData().clear();
				for(int i = 0; i < selecteds.size(); i++) {
					filter.getHotelStarData().add(source.getOnePositionData(selecteds.get(i)));
				}
				txtHotelStar.setText(filter.getHotelStarDataBuilder());
			}
			break;
			//交通(机票)
		case REQUEST_FLIGHT:
			MultiChoose sourceFlight = data.getParcelableExtra("result");
			if(sourceFlight != null) {
				List<Integer> selecteds = sourceFlight.getselectedList();
				// Rebuilt the same way as hotel star, but for the flight list.
				filter.getFlightData().clear();
				for(int i = 0; i < selecteds.size(); i++) {
					filter.getFlightData().add(sourceFlight.getOnePositionData(selecteds.get(i)));
				}
				txtTraffic.setText(filter.getFlightDataBuilder());
			}
			break;
			
			//更多亮点
		case REQUEST_MORE:
			MultiChoose sourceMore = data.getParcelableExtra("result");
			if(sourceMore != null) {
				List<Integer> selecteds = sourceMore.getselectedList();
				// Rebuilt the same way as hotel star, but for the more list.
				filter.getMoreData().clear();
				for(int i = 0; i < selecteds.size(); i++) {
					filter.getMoreData().add(sourceMore.getOnePositionData(selecteds.get(i)));
				}
				txtMore.setText(filter.getMoreDataBuilder());
			}
			break;
		}
	}

	/**
	 * 更新出发城市
	 */
	public void updateLocation() {
		// Shows the filter's stored from-city name. It needs a non-null filter.
		txtLocation.setText(filter.getFromCityName());
	}

	/**
	 * 更新所有数据
	 */
	public void update() {
		// Rebuilds every label from the filter using the same blanking rules as onActivityResult:
		// an id of 0 or "0", or an empty list, gives an empty label.
		if(filter != null) {
			updateLocation();
			if ("areaId-0".equals(filter.getDestinationId()) || "0".equals(filter.getDestinationId())) {
				txtDestination.setText("");
			} else {
				txtDestination.setText(filter.getDestinationName());
			}

			if (filter.getTravelDaysId() == 0) {
				txtTravelDays.setText("");
			} else {
				txtTravelDays.setText(filter.getTravelDaysName());
			}
			
			// Uses the same test as the custom date branch. A two-date range gets text_micro, and
			// anything else gets text_small.
			if(!TextUtils.isEmpty(filter.getTravelStartTime()) && !TextUtils.isEmpty(filter.getTravelEndTime()) && !"0".equals(filter.getTravelStartTime()) && !"0".equals(filter.getTravelEndTime()))
			{
				txtStartTime.setTextSize(0,getResources().getDimensionPixelSize(R.dimen.text_micro));//字体
			}else
			{
				txtStartTime.setTextSize(0,getResources().getDimensionPixelSize(R.dimen.text_small));//字体
			}
			if ("0".equals(filter.getFestivalid())) {
				txtStartTime.setText("");
			} else {
				txtStartTime.setText(filter.getFestivalName());
			}

			if (filter.getBudgetId() == 0) {
				txtPrice.setText("");
			} else {
				txtPrice.setText(filter.getBudgetName());
			}

			if ("0".equals(filter.getOrderId())) {
				txtOrder.setText("");
			} else {
				txtOrder.setText(filter.getOrderName());
			}

			if(filter.getHotelStarData() != null && filter.getHotelStarData().size() > 0) {
				txtHotelStar.setText(filter.getHotelStarDataBuilder());
			} else {
				txtHotelStar.setText("");
			}
			
			if(filter.getFlightData() != null && filter.getFlightData().size() > 0) {
				txtTraffic.setText(filter.getFlightDataBuilder());
			} else {
				txtTraffic.setText("");
			}
			// An empty more list blanks the label. Otherwise the builder's text is shown.
			if(filter.getMoreData().size() == 0) {
				txtMore.setText("");
			} else {
				txtMore.setText(filter.getMoreDataBuilder());
			}
		}
	}

	@Override
	public boolean isShowing() {
		// The host reads this state through the FloatViewController interface.
		return showing;
	}

	@Override
	public boolean isPlaying() {
		return playing;
	}

	@Override
	public void setPlaying(boolean playing) {
		// The only way to clear playing, which show and hide both set to true.
		this.playing = playing;
	}

	@Override
	public View getRoot() {
		// The same view that show and hide return.
		return popupShareContainer;
	}

	@Override
	public View show() {
		// update() runs before returning the view, so the panel reflects any change made to the
		// filter while it was hidden.
		showing = true;
		playing = true;
		update();
		return popupShareContainer;
	}

	@Override
	public View hide() {
		// Marks the panel hidden but leaves the labels and the filter untouched.
		showing = false;
		playing = true;
		return popupShareContainer;
	}

	public FloatViewHostController getHost() {
		// onClick calls methods on the result directly, so setHost must be called first.
		return host;
	}

	public void setHost(FloatViewHostController host) {
		this.host = host;
	}
}
