/*
 * A LinearLayout panel that lists filter labels beyond the first four, with a departure-location
 * field and reset and OK buttons above them. update copies the caller's labels and a
 * jsonKey-to-index map into this view. Tapping a row or the location opens a selector activity
 * chosen by the label's jsonKey, and the key is remembered in currentClickKey. onActivityResult,
 * which this view never calls itself, writes the returned choice into the matching label's source
 * and redraws the rows. Reset, OK and a changed location are broadcast as TehuiEvent through
 * BaseApplication.dispatchEvent.
 */
package com.ixrivel.tehui.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.filter.FestivalSingleChoose;
import com.ixrivel.filter.IBaseSource;
import com.ixrivel.filter.IItemDataProvider;
import com.ixrivel.filter.MultiChoose;
import com.ixrivel.filter.PriceSingleChoose;
import com.ixrivel.filter.SingleChoose;
import com.ixrivel.filter.SingleSelectorActivity;
import com.ixrivel.filter.SpecialSelectorActivity;
import com.ixrivel.filter.TravelDaysSingleChoose;
import com.ixrivel.tehui.TravelSelectorActivity;
import com.ixrivel.tehui.home.filter.Festival;
import com.ixrivel.tehui.home.filter.OrderData;
import com.ixrivel.tehui.list.event.TehuiEvent;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.condition.DestinationItem;

import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterDetailView extends LinearLayout {

	private TextView btnReset; // 重置
	private TextView btnOk; // 确定
	private TextView txtLocation; // 出发地city标签
	private ImageView imgLocation; // 出发地图标
	private TehuiFilterLabel labelLocation; // 出发地label
	private ListView listView; // listView
	// 当前点击item的关键字
	private String currentClickKey;

	/**
	 * Request codes passed to the selector activities; onActivityResult switches on them to know
	 * which kind of result came back.
	 */
	private final int REQUEST_FILTER = 101;
	private final int REQUEST_DESTINATION = 102;
	private final int REQUEST_LOCATION = 103;
	private final int REQUEST_ORDER = 104;
	private final int REQUEST_TRAVEL_START_TIME = 105;
	private final int REQUEST_SINGLE = 106;
	private final int REQUEST_TRAVLE_DAYS = 107;
	private final int REQUEST_BUDGET = 108;

	private final AdapterImpl adapter = new AdapterImpl();

	/**
	 * Because inflate is called with attachToRoot true, this holds the root passed in, i.e. this
	 * view itself, not the inflated layout's top view.
	 */
	protected View popupShareContainer;
	/**
	 * Full label list as given to update; indexes stored in filterPositions point into this list,
	 * not into the adapter's shorter list.
	 */
	private final List<TehuiFilterLabel> filterData = new ArrayList<TehuiFilterLabel>();
	private final Map<String, Integer> filterPositions = new HashMap<String, Integer>();

	public FilterDetailView(Context context) {
		super(context);
		init(context);
	}

	public FilterDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FilterDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupShareContainer = inflater.inflate(R.layout.tehui_list_filter_detail_view, this, true);

		txtLocation = (TextView) findViewById(R.id.location);
		imgLocation = (ImageView) findViewById(R.id.location_icon);

		btnReset = (TextView) findViewById(R.id.reset);
		btnOk = (TextView) findViewById(R.id.ok);
		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);

		txtLocation.setOnClickListener(onClickListener);
		imgLocation.setOnClickListener(onClickListener);

		btnReset.setOnClickListener(onClickListener);
		btnOk.setOnClickListener(onClickListener);

	}

	/**
	 * The source list must hold at least four labels, or subList throws. For example, seven labels
	 * give an adapter showing source indexes 4 to 6 as rows 0 to 2, while positions still map keys
	 * to 4, 5 and 6.
	 */
	public void update(List<TehuiFilterLabel> source, Map<String, Integer> positions, TehuiFilterLabel labelLocation) {

		filterData.clear();
		filterData.addAll(source);

		filterPositions.clear();
		filterPositions.putAll(positions);

		this.labelLocation = labelLocation;
		updateLocationData(labelLocation);// 更新出发地

		List<TehuiFilterLabel> data = filterData.subList(4, this.filterData.size());
		// The label objects themselves are shared with the caller, so changing a label's source
		// later also changes what a redraw shows.
		adapter.data.clear();
		adapter.data.addAll(data);
		adapter.notifyDataSetChanged();
	}

	/**
	 * A null label hides the location text and icon with INVISIBLE, so they keep their space in
	 * the layout. Otherwise the label name becomes the hint and its selected values become the
	 * text.
	 */
	public void updateLocationData(TehuiFilterLabel labelLocation) {
		this.labelLocation = labelLocation;

		if (labelLocation == null) {
			ViewTools.setViewVisibility(txtLocation, View.INVISIBLE);
			ViewTools.setViewVisibility(imgLocation, View.INVISIBLE);
		}
		else {
			txtLocation.setHint(labelLocation.name);
			txtLocation.setText(labelLocation.getSelectedValues());
			ViewTools.setViewVisibility(txtLocation, View.VISIBLE);
			ViewTools.setViewVisibility(imgLocation, View.VISIBLE);
		}

	}

	/**
	 * 监听点击事件
	 */
	private View.OnClickListener onClickListener = new SyncOnClickListener() {

		// The order of the tests matters: the reset, OK and location views are TextViews too, so
		// they must be matched before the general TextView branch used for list rows.
		@Override
		public void handleEvent(View v) {
			if (v == txtLocation || v == imgLocation) {
				// Without a location label, or with a source that is not a SingleChoose, a tap on
				// the location does nothing.
				if (labelLocation == null) {
					return;
				}
				Context context = getContext();
				// The selectors are started from a BaseActivity; with any other context no
				// selector opens.
				BaseActivity host = (context instanceof BaseActivity) ? (BaseActivity) context : null;
				if (host != null) {
					IBaseSource<? extends IItemDataProvider> data = labelLocation.source;
					if (data != null) {
						if (data instanceof SingleChoose) {
							SingleChoose source = (SingleChoose) data;
							SingleSelectorActivity.start(host, labelLocation.name, source, REQUEST_LOCATION);
						}
					}
				}
			}
			else if (v == btnReset) {
				// Reset only broadcasts; this view does not clear any label itself.
				BaseApplication.dispatchEvent(new TehuiEvent(8, 1, null));
			}
			else if (v == btnOk) {
				BaseApplication.dispatchEvent(new TehuiEvent(9, 2, null));
			}
			else if (v instanceof TextView) {
				Context context = getContext();
				BaseActivity host = (context instanceof BaseActivity) ? (BaseActivity) context : null;
				if (host == null) {
					return;
				}
				// The tag is the row's label, set in getView each time the row is bound.
				TehuiFilterLabel itemData = (TehuiFilterLabel) v.getTag();
				if (itemData == null) {
					return;
				}
				String key = itemData.jsonKey;
				// Kept so that onActivityResult can find this label through filterPositions once
				// the selector returns.
				currentClickKey = key;
				if ("toCity".equals(key)) {
					// Destination results come back under REQUEST_DESTINATION and are always
					// applied to the "toCity" entry.
					SpecialSelectorActivity.start(host, 1, getResources()
							.getString(R.string.destination), itemData.source, REQUEST_DESTINATION);
				}
				else if ("months".equals(key)) {
					// 出行月份
					if (itemData.source instanceof FestivalSingleChoose) {
						FestivalSingleChoose source = (FestivalSingleChoose) itemData.source;
						String min = source.min;
						String max = source.max;
						// The current custom range strings are passed along so the selector can
						// show them.
						TravelSelectorActivity.start(host, 6, REQUEST_TRAVEL_START_TIME,
								itemData.name, itemData.source, min, max);
					}
				}
				else if ("travelDays".equals(key)) {
					// 旅行天数
					if (itemData.source instanceof TravelDaysSingleChoose) {
						TravelDaysSingleChoose source = (TravelDaysSingleChoose) itemData.source;
						int min = source.min;
						int max = source.max;
						TravelSelectorActivity.start(host, 3, REQUEST_TRAVLE_DAYS, itemData.name,
								source, String.valueOf(min), String.valueOf(max));
					}
				}
				else if ("price".equals(key)) {
					// 旅行预算
					if (itemData.source instanceof PriceSingleChoose) {
						PriceSingleChoose source = (PriceSingleChoose) itemData.source;
						int min = source.min;
						int max = source.max;
						TravelSelectorActivity.start(host, 4, REQUEST_BUDGET, itemData.name, source,
								String.valueOf(min), String.valueOf(max));
					}
				}
				else if (("flightType".equals(key) | "hotelStar".equals(key) | "brightSpot".equals(key))) {
					// 多选的数据
					TravelSelectorActivity.start(host, 222, REQUEST_FILTER, itemData.name,
							itemData.source, null, null);

				}
				else {
					// Any key not matched above falls back to a plain single-choice selector.
					SingleSelectorActivity.start(host, itemData.name, itemData.source, REQUEST_SINGLE);
				}
			}
		}

	};

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored; for handled ones the Intent is read without a
		// null check, so it must be present.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_FILTER: {
				MultiChoose source = data.getParcelableExtra("result");
				if (source != null) {
					List<Integer> selecteds = source.getselectedList();
					int index = filterPositions.get(currentClickKey);
					TehuiFilterLabel label = filterData.get(index);
					if (label != null) {
						// The selection list is refilled in place, so the label keeps the same
						// list object.
						label.source.getselectedList().clear();
						label.source.getselectedList().addAll(selecteds);
						adapter.notifyDataSetChanged();
					}
				}
			}
				break;
			case REQUEST_DESTINATION:
				// 目的地
				DestinationItem currentDes = data.getParcelableExtra("result");
				if (currentDes != null) {
					int index = filterPositions.get("toCity");
					// Locks on filterData while reading the label and updating its selection.
					synchronized (filterData) {
						TehuiFilterLabel label = filterData.get(index);
						label.source.setSelected(currentDes.getDataId());
						adapter.notifyDataSetChanged();
					}

				}
				break;
			case REQUEST_LOCATION:
				// 出发地
				DefaultItemData currentCity = data.getParcelableExtra("result");
				if (currentCity != null) {
					if (labelLocation != null) {
						// The location label is not in the list, so its text is set directly, and
						// the chosen city is sent as the event payload.
						labelLocation.source.setSelected(currentCity.getDataId());
						txtLocation.setText(labelLocation.getSelectedValues());
						TehuiEvent event = new TehuiEvent(9, 3, currentCity);
						BaseApplication.dispatchEvent(event);
					}
				}
				break;
			case REQUEST_ORDER:
				// 排序
				OrderData currentOrder = data.getParcelableExtra("result");
				if (currentOrder != null) {
					int index = filterPositions.get(currentClickKey);
					TehuiFilterLabel label = filterData.get(index);
					if (label != null) {
						label.source.setSelected(currentOrder.getDataId());
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case REQUEST_TRAVEL_START_TIME: {
				// 出行月份
				int index = filterPositions.get(currentClickKey);
				TehuiFilterLabel label = filterData.get(index);
				if (label != null && label.source instanceof FestivalSingleChoose) {
					FestivalSingleChoose source = (FestivalSingleChoose) label.source;
					if (source != null) {
						// An "index" extra of -10 marks a custom date range; any other value,
						// including the default -1, means a preset festival came back in "result".
						int flag = data.getIntExtra("index", -1);// 是否为自定义的日期返回
						if (flag == -10) {// 自定义日期
							String[] tempList = data.getStringArrayExtra("param1");
							String startTime = null, endTime = null;
							if (tempList != null && tempList.length > 0) {
								startTime = tempList[0];
								endTime = tempList[1];
							}
							// The selected id "-10" records that the custom range in min and max
							// is in force.
							source.setSelected(String.valueOf(-10));
							source.min = startTime;
							source.max = endTime;
							adapter.notifyDataSetChanged();
						}
						else {
							Festival currentFestival = data.getParcelableExtra("result");
							if (currentFestival != null) {
								source.setSelected(currentFestival.getDataId());
								// Choosing a preset resets the stored range to "0" and "0".
								source.min = "0";
								source.max = "0";
								adapter.notifyDataSetChanged();
							}
						}

					}
				}
			}
				break;
			case REQUEST_SINGLE: {
				DefaultItemData current = data.getParcelableExtra("result");
				if (current != null) {
					int index = filterPositions.get(currentClickKey);
					TehuiFilterLabel label = filterData.get(index);
					if (label != null) {
						label.source.setSelected(current.getDataId());
						adapter.notifyDataSetChanged();
					}
				}
			}
				break;
			case REQUEST_TRAVLE_DAYS: {
				// 旅行天数
				int index = filterPositions.get(currentClickKey);
				TehuiFilterLabel label = filterData.get(index);
				if (label != null && label.source instanceof TravelDaysSingleChoose) {
					TravelDaysSingleChoose source = (TravelDaysSingleChoose) label.source;
					if (source != null) {
						int flag = data.getIntExtra("index", -1);
						if (flag == -10) {
							// A custom range is read as ints, with -1 for a missing extra, and
							// stored in min and max.
							int min = data.getIntExtra("result_travel_min_days", -1);
							int max = data.getIntExtra("result_travel_max_days", -1);
							source.setSelected(String.valueOf(-10));
							source.min = min;
							source.max = max;
							adapter.notifyDataSetChanged();
						}
						else {
							DefaultItemData currentDays = data.getParcelableExtra("result");
							if (currentDays != null) {
								source.setSelected(currentDays.getDataId());
								// A preset clears the range to 0 and 0, so only the selected id
								// describes the choice.
								source.min = 0;
								source.max = 0;
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
				break;
			case REQUEST_BUDGET: {
				// 旅行预算
				int index = filterPositions.get(currentClickKey);
				TehuiFilterLabel label = filterData.get(index);
				if (label != null && label.source instanceof PriceSingleChoose) {
					PriceSingleChoose source = (PriceSingleChoose) label.source;
					if (source != null) {
						int flag = data.getIntExtra("index", -1);
						if (flag == -10) {
							// The budget result reads the same extra keys as the travel-days
							// result.
							int min = data.getIntExtra("result_travel_min_days", -1);
							int max = data.getIntExtra("result_travel_max_days", -1);
							source.setSelected(String.valueOf(-10));
							source.min = min;
							source.max = max;
							adapter.notifyDataSetChanged();
						}
						else {
							DefaultItemData currentBudget = data.getParcelableExtra("result");
							if (currentBudget != null) {
								source.setSelected(currentBudget.getDataId());
								source.min = 0;
								source.max = 0;
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Lets callers redraw the rows after changing label sources themselves.
	 */
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	private class AdapterImpl extends BaseAdapter {

		/**
		 * Holds only the rows on show, filled by update from index four of the full list onward.
		 */
		private ArrayList<TehuiFilterLabel> data = new ArrayList<TehuiFilterLabel>();

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public TehuiFilterLabel getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final TextView item;
			// A new row is styled and given the shared click listener only once; a recycled row
			// keeps both and is only rebound below.
			if (convertView == null) {
				Resources res = getResources();
				int padding = res.getDimensionPixelSize(R.dimen.padding_large);
				item = new HSZTextView(parent.getContext());
				item.setBackgroundResource(R.drawable.white_and_grey_bg);
				item.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
				item.setTextColor(res.getColor(R.color.text_black));
				item.setHintTextColor(res.getColor(R.color.text_grey_dark));

				item.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_right1, 0);
				item.setPadding(padding, padding, padding, padding);
				item.setGravity(Gravity.CENTER_VERTICAL);
				item.setOnClickListener(onClickListener);
			}
			else {
				item = (TextView) convertView;
			}
			TehuiFilterLabel itemData = getItem(position);
			// Rebinding the tag on every call keeps a recycled row pointing at its current label,
			// which the click handler reads.
			item.setTag(itemData);
			// With no selected values the text is empty, so the label name shows as the hint.
			item.setHint(itemData.name);
			item.setText(itemData.getSelectedValues());
			return item;
		}
	}

}
