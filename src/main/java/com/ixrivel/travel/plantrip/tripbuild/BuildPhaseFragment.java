/*
 * Builds the final trip-planning step, where the chosen cities are laid out in order with day
 * counts, between a departure panel and a return panel. obtainData posts the current rows, the
 * newly selected cities, the chosen preferences and the round-trip choices to the server. The
 * reply becomes a list of PlanBuildCityItem. It reaches handleMessage, which stores it in
 * citiesDataSource. rebuildDataSourceAndViews then chains arrive and leave dates, copies the rows
 * into moduleDrag and redraws them with buildListView. Round-trip state (cities, depart and back
 * dates, selected cities) lives on the host PlanActivity and is read and written here;
 * citiesDataSource also serves as the lock for every pass over the rows.
 */
package com.ixrivel.travel.plantrip.tripbuild;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.plantrip.PhaseFragment;
import com.ixrivel.travel.plantrip.PlanActivity;
import com.ixrivel.travel.plantrip.PlanStatistics;
import com.ixrivel.travel.plantrip.city.PlanCity;
import com.ixrivel.travel.plantrip.preference.PlanPreference;
import com.ixrivel.travel.plantrip.preference.PlanPreferenceGroup;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.http.RequestParams;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;
import elmevan.util.ViewTools;
import elmevan.widget.HSZScrollView;
import elmevan.widget.TimelineView;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildPhaseFragment extends PhaseFragment {

	/** drag view之上的其他view的个数 **/
	public static final int HEADER_VIEWS = 2;
	/** drag view之下的其他view的个数 **/
	public static final int FOOTER_VIEWS = 2;

	/**
	 * Request codes that onActivityResult uses to tell the two city pickers and the two date
	 * pickers apart.
	 */
	private final int REQUEST_CODE_SELECT_DEPART_CITY = 1;
	private final int REQUEST_CODE_SELECT_BACK_CITY = 2;
	private final int REQUEST_CODE_SELECT_START_DATE = 3;
	private final int REQUEST_CODE_SELECT_DEPART_DATE = 4;

	private TextView btnComplete;
	private int colorAnnular;
	/**
	 * dataId holds the customInfoId from the latest server reply and is passed to submit; on each
	 * reply dataParentId takes the previous dataId, which is sent back with the next request.
	 */
	long dataParentId, dataId;
	/**
	 * Ordered rows of the trip, each carrying arrive, leave and days; also the monitor for every
	 * synchronized block in this class.
	 */
	final ArrayList<PlanBuildCityItem> citiesDataSource = new ArrayList<PlanBuildCityItem>();
	/** 之前选中的所有城市 **/
	final ArrayList<PlanCity> originalSelectedCities = new ArrayList<PlanCity>();
	int changeEvent;
	long valueBeforChange;

	/**
	 * Child order is depart panel, depart-date panel, city row wrappers, bottom indicator, back
	 * panel, so rows always sit between HEADER_VIEWS and FOOTER_VIEWS.
	 */
	LinearLayout list;
	final BuildRoundtripPanelModule moduleDepartPanel = new BuildRoundtripPanelModule();
	final BuildFirstArriveDatePanelModule moduleDepartDatePanel = new BuildFirstArriveDatePanelModule();
	final BuildRoundtripPanelModule moduleBackPanel = new BuildRoundtripPanelModule();
	/**
	 * Holds the rows in display order; buildListView and updateCityItemView read from here, not
	 * from citiesDataSource.
	 */
	final BuildDragModule moduleDrag = new BuildDragModule();

	private final View.OnClickListener onItemDeleteClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			// The delete button is a direct child of its BuildCityItemView, so the parent cast
			// yields the row and its index.
			BuildCityItemView itemView = (BuildCityItemView) v.getParent();
			if (itemView.isDeleteClickable()) {
				itemView.hideDeleteButton();
				// At least one city must remain; deleting the last one only shows a tip.
				if (citiesDataSource.size() > 1) {
					deleteItem(itemView.index);
				} else {
					showToast(R.string.plan_build_delete_tip, Toast.LENGTH_SHORT);
				}
			}
		}

	};

	private final BuildCityItemView.DaysChangeCallback daysChangeCallback = new BuildCityItemView.DaysChangeCallback() {

		@Override
		public void onDayChanged(PlanBuildCityItem data, int index) {
			// Re-dates only the rows after index and starts from the leave time already stored on
			// data, so this callback expects data to be updated beforehand.
			synchronized (citiesDataSource) {
				int size = citiesDataSource.size();
				boolean isMultiCountry = isMultiCountry();
				long timestamp = data.leave;
				if (timestamp > 0) {
					// Each later city is re-chained from the day after the changed item's leave
					// time, keeping its own day count. This only happens when that leave time is set.
					timestamp += TimeUnit.DAYS.toMillis(1);
					for (int i = index + 1; i < size; i++) {
						PlanBuildCityItem itemData = citiesDataSource.get(i);
						itemData.arrive = timestamp;
						itemData.leave = timestamp + TimeUnit.DAYS.toMillis(itemData.days - 1);
						timestamp = itemData.leave + TimeUnit.DAYS.toMillis(1);
						updateCityItemView(i, i + HEADER_VIEWS, isMultiCountry);
					}
					// After the loop, timestamp is one day past the last leave, so subtracting a
					// day gives the trip's last leave. When index is the last row the loop is
					// skipped and backDate becomes data.leave itself.
					PlanActivity host = getPlanActivity();
					host.backDate = timestamp - TimeUnit.DAYS.toMillis(1);
					moduleBackPanel.onViewCreated((byte) 1,//
							host.backDate > 0 ? new Date(host.backDate) : null,//
							host.backCityId, host.backCityName);
				}
			}
			// Uses the fragment's host field because the local host is declared only inside the
			// block above; the statistic is recorded even when no leave time is set.
			PlanStatistics.planChangeDays(BuildPhaseFragment.this.host.getApplicationContext(), viewType, data.days);
		}

	};

	private final View.OnClickListener onClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			if (v == btnComplete) {
				PlanActivity host = getPlanActivity();
				// Submits only while the activity is alive and there is at least one row, passing
				// the latest dataId.
				if (host != null && !host.isFinishing() && !citiesDataSource.isEmpty()) {
					host.submit(citiesDataSource, dataId);
					PlanStatistics.planFinish(host.getApplicationContext(), viewType);
				}
			}
		}

	};

	private final View.OnClickListener onRoundtripClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			// Each button opens a picker whose result returns through onActivityResult under the
			// matching request code.
			PlanActivity host = (PlanActivity) getActivity();
			if (host != null) {
				if (v == moduleDepartPanel.btnCity || v == moduleDepartPanel.btnChangeCity) {
					String title = getString(R.string.plan_phase_select_city_depart);
					String tip = getString(R.string.plan_phase_select_city_depart_label);
					PlanSelectCityActivity.start(BuildPhaseFragment.this, title, tip, host.cacheRoundtripCities, host.departCityId,//
							REQUEST_CODE_SELECT_DEPART_CITY);
				} else if (v == moduleBackPanel.btnCity || v == moduleBackPanel.btnChangeCity) {
					String title = getString(R.string.plan_phase_select_city_back);
					String tip = getString(R.string.plan_phase_select_city_back_label);
					PlanSelectCityActivity.start(BuildPhaseFragment.this, title, tip, host.cacheRoundtripCities, host.backCityId,//
							REQUEST_CODE_SELECT_BACK_CITY);
				} else if (v == moduleDepartPanel.btnTime) {
					// The start-date picker gets the current depart date and 0 as its second
					// value.
					PlanSelectDepartDateActivity.start(BuildPhaseFragment.this, host.departDate, 0L, REQUEST_CODE_SELECT_START_DATE);
				} else if (v == moduleDepartDatePanel.btnModify) {
					// The first-arrival picker starts from the first row's arrival and gets the
					// depart date as its second value.
					PlanSelectDepartDateActivity.start(BuildPhaseFragment.this, getFirstArriveTimestamp(), host.departDate, REQUEST_CODE_SELECT_DEPART_DATE);
				}
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The row timeline ring color is read once here and passed to every row created later.
		colorAnnular = host.getResources().getColor(R.color.main);
		// Modules receive the fragment here, before onCreateView asks them to inflate their
		// panels.
		moduleDepartPanel.onCreate(this);
		moduleDepartDatePanel.onCreate(this);
		moduleBackPanel.onCreate(this);
		moduleDrag.onCreate(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		moduleDepartPanel.onCreateView(inflater);
		moduleDepartPanel.btnCity.setOnClickListener(onRoundtripClickListener);
		moduleDepartPanel.btnChangeCity.setOnClickListener(onRoundtripClickListener);
		moduleDepartPanel.btnTime.setOnClickListener(onRoundtripClickListener);

		moduleDepartDatePanel.onCreateView(inflater);
		moduleDepartDatePanel.btnModify.setOnClickListener(onRoundtripClickListener);

		moduleBackPanel.onCreateView(inflater);
		moduleBackPanel.btnCity.setOnClickListener(onRoundtripClickListener);
		moduleBackPanel.btnChangeCity.setOnClickListener(onRoundtripClickListener);

		Resources res = getResources();
		// A frame as wide as the timeline column with a 1-pixel divider centred in it, so the line
		// continues the row timelines below the last row.
		FrameLayout bottomIndicator = new FrameLayout(host);
		View viewLine = new View(host);
		viewLine.setBackgroundColor(res.getColor(R.color.divider));
		FrameLayout.LayoutParams parmsIndicator = new FrameLayout.LayoutParams(1, FrameLayout.LayoutParams.MATCH_PARENT);
		parmsIndicator.gravity =Gravity.CENTER;
		bottomIndicator.addView(viewLine, parmsIndicator);
		root = inflater.inflate(R.layout.plan_phase_build, container, false);
		btnComplete = (TextView) root.findViewById(R.id.submit);
		btnComplete.setOnClickListener(onClickListener);
		list = (LinearLayout) root.findViewById(R.id.list);
		moduleDrag.onCreateView((HSZScrollView) root.findViewById(R.id.scroll_container), list);
		// The insertion order fixes the header and footer counts that createCityItemView and
		// updateCityItemView rely on.
		list.addView(moduleDepartPanel.panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The depart-date panel starts 1 pixel high; onViewCreated and onActivityResult expand it
		// once a depart date exists.
		list.addView(moduleDepartDatePanel.panel, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		list.addView(bottomIndicator,res.getDimensionPixelSize(R.dimen.plan_phase_build_timeline_width),res.getDimensionPixelSize(R.dimen.padding_small));
		list.addView(moduleBackPanel.panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		host.initLoading();
		updateHostTitleBarAndBottomState();
		return root;
	}

	private void updateHostTitleBarAndBottomState() {
		PlanActivity host = getPlanActivity();
		if (host != null && !host.isFinishing()) {
			host.txtTitle.setText(R.string.plan_build_title);
			ViewTools.setViewVisibility(host.btnSearch, View.GONE);
			ViewTools.setViewVisibility(host.btnMap, View.GONE);
			// Marks this as indicator step 5 in the host's progress bar.
			host.updateIndicator(5);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		PlanActivity host = getPlanActivity();
		// When neither round-trip city is set, both default to the first cached round-trip city.
		if (host.departCityId == 0 && host.backCityId == 0 && host.cacheRoundtripCities.size() > 0) {
			RoundtripCityItem itemData = host.cacheRoundtripCities.get(0);//默认选中第一个
			if (host.departCityId == 0) {
				host.departCityId = itemData.id;
				host.departCityName = itemData.name;
			}
			if (host.backCityId == 0) {
				host.backCityId = itemData.id;
				host.backCityName = itemData.name;
			}
		}
		// Without a depart date the depart-date panel stays collapsed to 1 pixel; with one it
		// wraps its content.
		if (host.departDate == 0) {
			moduleDepartPanel.onViewCreated((byte) 0, null, host.departCityId, host.departCityName);//
			moduleDepartDatePanel.update(getFirstArriveTimestamp());
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) moduleDepartDatePanel.panel.getLayoutParams();
			params.height = 1;
			moduleDepartDatePanel.panel.setLayoutParams(params);
		} else {
			moduleDepartPanel.onViewCreated((byte) 0, new Date(host.departDate), host.departCityId, host.departCityName);//
			moduleDepartDatePanel.update(getFirstArriveTimestamp());
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) moduleDepartDatePanel.panel.getLayoutParams();
			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			moduleDepartDatePanel.panel.setLayoutParams(params);
		}

		originalSelectedCities.clear();
		// On a fresh start the host's selection is remembered so onBackPressed can restore it; on
		// restore the rows and that list come back from the keys written in onSaveInstanceState.
		if (savedInstanceState == null) {
			for (PlanCity i : host.selectedCities) {
				originalSelectedCities.add(i);
			}
		} else {
			ArrayList<PlanBuildCityItem> dataSource = savedInstanceState.getParcelableArrayList("data");
			citiesDataSource.addAll(dataSource);
			changeEvent = savedInstanceState.getInt("param1");
			valueBeforChange = savedInstanceState.getLong("param2");
			ArrayList<PlanCity> cities = savedInstanceState.getParcelableArrayList("param3");
			originalSelectedCities.addAll(cities);
		}

		// An empty row list triggers a server request; restored rows are only re-dated and
		// redrawn.
		if (citiesDataSource.isEmpty()) {
			obtainData();
		} else {
			rebuildDataSourceAndViews();
		}

		changeEvent = 0;
		valueBeforChange = 0;
	}

	@Override
	public boolean onBackPressed() {
		PlanActivity host = getPlanActivity();
		// obtainData clears host.selectedCities once it has sent them, so going back refills the
		// selection from the copy taken in onViewCreated.
		if (host != null && host.selectedCities.isEmpty()) {
			host.selectedCities.addAll(originalSelectedCities);
		}
		return super.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys must match those read back in onViewCreated.
		outState.putParcelableArrayList("data", citiesDataSource);
		outState.putInt("param1", changeEvent);
		outState.putLong("param2", valueBeforChange);
		outState.putParcelableArrayList("param3", originalSelectedCities);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		moduleDrag.onDestroy();
		moduleDepartPanel.onDestroy();
		moduleBackPanel.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			PlanActivity host = getPlanActivity();
			if (host != null) {
				// Each branch updates the host's round-trip state, refreshes the affected panel
				// and queues a statistics task.
				if (requestCode == REQUEST_CODE_SELECT_DEPART_CITY) {
					RoundtripCityItem cityItem = data.getParcelableExtra("data");
					if (cityItem != null) {
						host.departCityId = cityItem.id;
						host.departCityName = cityItem.name;
						moduleDepartPanel.onViewCreated((byte) 0, //
								host.departDate > 0 ? new Date(host.departDate) : null, host.departCityId, host.departCityName);
						StatisticsBuilder builder = StatisticsBuilder.getIntstance().planBuildUpdateRoundtripCity(host.getApplicationContext(), dataParentId, dataId, true,
								host.departCityId);
						StatisticsBackstageExecutor.submitBackstageTask(builder);
					}
				} else if (requestCode == REQUEST_CODE_SELECT_BACK_CITY) {
					RoundtripCityItem cityItem = data.getParcelableExtra("data");
					if (cityItem != null) {
						host.backCityId = cityItem.id;
						host.backCityName = cityItem.name;
						moduleBackPanel.onViewCreated((byte) 1, //
								host.backDate > 0 ? new Date(host.backDate) : null, host.backCityId, host.backCityName);
						StatisticsBuilder builder = StatisticsBuilder.getIntstance().planBuildUpdateRoundtripCity(host.getApplicationContext(), dataParentId, dataId, false,
								host.backCityId);
						StatisticsBackstageExecutor.submitBackstageTask(builder);
					}
				} else if (requestCode == REQUEST_CODE_SELECT_START_DATE) {
					// A new start date becomes both host.departDate and the first row's arrival.
					// All rows are re-chained from it, and the back date becomes the last leave. A
					// value of 0 or less is ignored.
					long t = data.getLongExtra("data", 0);
					if (t > 0) {
						long backTimeTmp;
						host.departDate = t;
						moduleDepartPanel.onViewCreated((byte) 0, host.departDate > 0 ? new Date(host.departDate) : null, host.departCityId,
								host.departCityName);//
						backTimeTmp = rebuildCitiesDataSource(citiesDataSource, t);
						buildListView();
						host.backDate = backTimeTmp;
						moduleBackPanel.onViewCreated((byte) 1, host.backDate > 0 ? new Date(host.backDate) : null, host.backCityId, host.backCityName);
						moduleDepartDatePanel.update(t);
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) moduleDepartDatePanel.panel.getLayoutParams();
						params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
						moduleDepartDatePanel.panel.setLayoutParams(params);
						StatisticsBuilder builder = StatisticsBuilder.getIntstance().planBuildUpdateRoundtripStartDate(host.getApplicationContext(), dataParentId, dataId,
								host.departDate);
						StatisticsBackstageExecutor.submitBackstageTask(builder);
					}
				} else if (requestCode == REQUEST_CODE_SELECT_DEPART_DATE) {
					// Changing the first arrival re-chains the rows and the back date but leaves
					// host.departDate unchanged.
					long backTimeTmp;
					long t = data.getLongExtra("data", 0);
					if (t > 0) {
						backTimeTmp = rebuildCitiesDataSource(citiesDataSource, t);
						buildListView();
						host.backDate = backTimeTmp;
						moduleBackPanel.onViewCreated((byte) 1, host.backDate > 0 ? new Date(host.backDate) : null, host.backCityId, host.backCityName);
						moduleDepartDatePanel.update(t);
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) moduleDepartDatePanel.panel.getLayoutParams();
						params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
						moduleDepartDatePanel.panel.setLayoutParams(params);
						StatisticsBuilder builder = StatisticsBuilder.getIntstance().planBuildUpdateRoundtripArriveDate(host.getApplicationContext(), dataParentId, dataId,
								t);
						StatisticsBackstageExecutor.submitBackstageTask(builder);
					}
				}
			}
		}
	}

	/**
	 * Loops over the larger of the data count and the existing row views, so surplus rows are
	 * hidden, not removed. Example: 3 items and 5 children (one row): count is 3; at j 3 and 4, j
	 * + 2 reaches the child count, so two rows are created before being filled.
	 */
	void buildListView() {
		boolean isMultiCountry = isMultiCountry();
		int dataSize = moduleDrag.size();
		int count = dataSize;
		count = Math.max(count, list.getChildCount() - HEADER_VIEWS - FOOTER_VIEWS);
		for (int i = 0, j = HEADER_VIEWS; i < count; i++, j++) {
			if (j + FOOTER_VIEWS >= list.getChildCount()) {
				createCityItemView(colorAnnular);
			}
			updateCityItemView(i, j, isMultiCountry);
		}
	}

	/**
	 * Copies the order held by moduleDrag back into citiesDataSource and re-dates it from the
	 * given first arrival, then redraws.
	 */
	void notifyDataSetChanged(long firstArriveTimestamp) {
		synchronized (citiesDataSource) {
			citiesDataSource.clear();
			citiesDataSource.addAll(moduleDrag.getAll());
			rebuildCitiesDataSource(citiesDataSource, firstArriveTimestamp);
			buildListView();
		}
	}

	/**
	 * Removes the row, drops the first matching city from the host selection so it is not sent
	 * again, logs the deletion, then refetches the plan for the remaining cities.
	 */
	void deleteItem(int index) {
		PlanActivity host = getPlanActivity();
		if (host != null) {
			synchronized (citiesDataSource) {
				PlanBuildCityItem deleteCityItem = citiesDataSource.remove(index);
				List<PlanCity> selectedCities = host.selectedCities;
				for (PlanCity i : selectedCities) {
					if (i.cityId == deleteCityItem.id) {
						// Breaking right after the removal keeps the loop from stepping its
						// iterator over the modified list.
						selectedCities.remove(i);
						break;
					}
				}
				StatisticsBuilder builder = StatisticsBuilder.getIntstance().planBuildUpdateDeleteCity(host.getApplicationContext(), dataParentId, dataId, deleteCityItem.id);
				StatisticsBackstageExecutor.submitBackstageTask(builder);
			}

			obtainData();
		}
	}

	void createCityItemView(int annularColor) {
		if (host != null && !host.isFinishing()) {
			Resources res = getResources();
			int padding = res.getDimensionPixelSize(R.dimen.padding_small);
			int itemHeight = res.getDimensionPixelSize(R.dimen.plan_phase_build_item_height);
			int wrapperWidth = res.getDisplayMetrics().widthPixels;
			int wrapperHeight = itemHeight + padding;
			int	timelineWidth = res.getDimensionPixelSize(R.dimen.plan_phase_build_timeline_width);
			LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(wrapperWidth, wrapperHeight);
			FrameLayout wrapper = new FrameLayout(host);
			// Inserting at childCount minus FOOTER_VIEWS places the new row after existing rows
			// and before the indicator and back panel.
			list.addView(wrapper, list.getChildCount() - FOOTER_VIEWS, listParams);

			FrameLayout.LayoutParams innerParams = new FrameLayout.LayoutParams(timelineWidth, wrapperHeight);
			TimelineView viewTimeline = new TimelineView(host);
			viewTimeline.isCenterVertical = false;
			viewTimeline.isShowBottomLine = true;
			viewTimeline.isShowTopLine = true;
			viewTimeline.strokeColor = res.getColor(R.color.divider);
			viewTimeline.annularRadius = res.getDimensionPixelSize(R.dimen.radius_micro);
			viewTimeline.annularStrokeWidth = res.getDimensionPixelSize(R.dimen.plan_phase_build_timeline_annular_stroke_width);
			viewTimeline.annularColor = annularColor;
			// The item's vertical middle (top padding plus half its height) less the ring radius;
			// e.g. itemHeight 60, padding 8, radius 4 gives 34.
			viewTimeline.annularVerticalOffset = itemHeight/2 + padding - viewTimeline.annularRadius;
			wrapper.addView(viewTimeline, innerParams);

			// The item view fills the width to the right of the timeline and is pushed down by the
			// same padding the wrapper height adds.
			innerParams = new FrameLayout.LayoutParams(wrapperWidth - timelineWidth, itemHeight);
			innerParams.topMargin = padding;
			innerParams.leftMargin = timelineWidth;
			BuildCityItemView itemView = new BuildCityItemView(host);
			itemView.setDaysChangeCallback(daysChangeCallback);
			itemView.btnDelete.setOnClickListener(onItemDeleteClickListener);
			itemView.moduleDrag = moduleDrag;
			itemView.setOnDragListener(moduleDrag);
			wrapper.addView(itemView, innerParams);
		}
	}

	void updateCityItemView(int dataIndex, int viewIndex, boolean isMultiCountry) {
		ViewGroup wrapper = (ViewGroup) list.getChildAt(viewIndex);
		if (dataIndex < moduleDrag.size()) {
			// Index 1 is the BuildCityItemView because the timeline was added to the wrapper
			// first.
			BuildCityItemView itemView = (BuildCityItemView) wrapper.getChildAt(1);
			itemView.update(moduleDrag.get(dataIndex), dataIndex, isMultiCountry);
			ViewTools.setViewVisibility(wrapper, View.VISIBLE);
		} else {
			ViewTools.setViewVisibility(wrapper, View.GONE);
		}
	}

	/**
	 * True only when the rows span two or more distinct country ids; an empty list gives false.
	 */
	private boolean isMultiCountry() {
		synchronized (citiesDataSource) {
			List<Integer> countryIds = new ArrayList<Integer>();
			for (int i = 0; i < citiesDataSource.size(); i++) {
				PlanBuildCityItem item = citiesDataSource.get(i);
				if (!countryIds.contains(item.countryId)) {
					countryIds.add(item.countryId);
				}
			}
			return countryIds.size() > 1;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		PlanActivity host = getPlanActivity();
		if (host != null) {
			// Loading is dismissed for every message. what 0 carries an error text, 1 a parsed row
			// list, and -1 an invalid-token signal. The message is always reported as handled.
			host.dismissLoading();
			if (msg.what == 0) {
				showToast((String) msg.obj, Toast.LENGTH_SHORT);
			} else if (msg.what == 1) {
				ArrayList<PlanBuildCityItem> dataSource = (ArrayList<PlanBuildCityItem>) msg.obj;
				if (!dataSource.isEmpty()) {
					// Must run before citiesDataSource is cleared: it copies the previous first
					// arrival, or the depart date when there were no rows, onto the new first row
					// so refetches keep the chosen date.
					dataSource.get(0).arrive = getFirstArriveTimestamp();
				}
				synchronized (citiesDataSource) {
					citiesDataSource.clear();
					citiesDataSource.addAll(dataSource);
					rebuildDataSourceAndViews();
				}
			} else if (msg.what == -1) {
				LoginActivity.handleTokenInvalid();
			}
		}
		return true;
	}

	long getFirstArriveTimestamp() {
		// Falls back to the host's depart date when there are no rows.
		return citiesDataSource.isEmpty() ? getPlanActivity().departDate : citiesDataSource.get(0).arrive;
	}
	private void rebuildDataSourceAndViews() {
		PlanActivity host = getPlanActivity();
		if (host != null) {
			long timestamp;
			synchronized (citiesDataSource) {
				int size = citiesDataSource.size();
				// With rows, the back date is the last leave after re-chaining. With none, it
				// equals the depart date.
				if (size > 0) {
					timestamp = rebuildCitiesDataSource(citiesDataSource,getFirstArriveTimestamp());
					moduleDrag.clear();
					moduleDrag.addAll(citiesDataSource);
					moduleDrag.notifyDataSetChanged();
				} else {
					timestamp = host.departDate;
				}
			}
			host.backDate = timestamp;
			moduleBackPanel.onViewCreated((byte) 1, host.backDate > 0 ? new Date(host.backDate) : null, host.backCityId, host.backCityName);
			buildListView();
		}
	}

	/** 按天数依次推算每个城市的到达和离开时间，返回最后一个城市的离开时间 **/
	private long rebuildCitiesDataSource(ArrayList<PlanBuildCityItem> dataSource,long departDate) {
		PlanActivity host = getPlanActivity();
		if (host == null) {
			return 0;
		}
		synchronized (dataSource) {
			int size = dataSource.size();
			PlanBuildCityItem itemData;
			for (int i = 0; i < size; i++) {
				itemData = dataSource.get(i);
				if (departDate > 0) {
					itemData.arrive = departDate;
					itemData.leave = departDate + TimeUnit.DAYS.toMillis(itemData.days - 1);
					departDate = itemData.leave + TimeUnit.DAYS.toMillis(1);
				}
			}
			return departDate - TimeUnit.DAYS.toMillis(1);
		}
	}

	private void obtainData() {
		// Without a network only a toast is shown, and no request or loading indicator starts.
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
		} else {
			final PlanActivity host = getPlanActivity();
			if (host != null) {
				String countryId = host.getSelectedCountryIds();
				long departDate = host.departDate;
				int departCityId = host.departCityId;
				long backDate = host.backDate;
				int backCityId = host.backCityId;
				// Request rows are the current rows followed by the newly selected cities, which
				// get 0 days.
				LinkedList<PlanBuildCityItem> cities = new LinkedList<PlanBuildCityItem>(citiesDataSource);
				List<PlanCity> selectedCities = host.selectedCities;

				PlanBuildCityItem itemData;
				for (PlanCity j : selectedCities) {
					itemData = new PlanBuildCityItem();
					itemData.id = j.cityId;
					itemData.days = 0;//默认为最小
					itemData.countryId = j.countryId;
					itemData.countryName = j.countryName;
					cities.add(itemData);
				}

				final int[][] journeyCities = new int[cities.size()][3];
				int i;
				for (i = 0; i < journeyCities.length; i++) {
					PlanBuildCityItem city = cities.get(i);
					journeyCities[i][0] = city.id;
					journeyCities[i][1] = city.days;
					journeyCities[i][2] = city.countryId;
				}
				// The selection is consumed here; originalSelectedCities keeps the copy that
				// onBackPressed restores.
				host.selectedCities.clear();

				JSONArray array = new JSONArray();
				try {
					JSONObject jsonItem;
					for (int[] city : journeyCities) {
						jsonItem = new JSONObject();
						jsonItem.put("id", city[0]);
						jsonItem.put("days", city[1]);
						jsonItem.put("cid", city[2]);
						array.put(jsonItem);
					}
				} catch (JSONException e) {
					// 出错时只提交已生成的部分
				}

				String preferenceIds =null;
				ArrayList<PlanPreferenceGroup> prefs = host.cacheprefs;
				StringBuilder builder = new StringBuilder();
				for (i = 0; i < prefs.size(); i++) {
					PlanPreferenceGroup data = prefs.get(i);
					PlanPreference preference;
					for (int j = 0; j < data.preferences.size(); j++) {
						preference = data.preferences.get(j);
						if (preference.isSelected) {
							builder.append(preference.id).append(',');
						}
					}
				}
				// Selected preference ids are joined with commas and the trailing comma removed;
				// with none selected, preferenceIds stays null.
				if (builder.length() > 0) {
					builder.deleteCharAt(builder.length() - 1);
					preferenceIds = builder.toString();
				}
				// Dates go to the server in seconds, and the token is null when no App.SELF is
				// present.
				RequestParams params = HTTP.obtainPlanBuildData(App.SELF == null ? null : App.SELF.getToken(), dataParentId, countryId,array.toString(),preferenceIds,
												departDate / 1000L, departCityId, backDate / 1000L, backCityId);

				if (params != null) {
					Request req = params.toRequestBuilder().build();
					host.showLoading(req.tag().toString());
					App.http.newCall(req).enqueue(new JsonHttpResponse() {

						@Override
						protected void onComplete(Object dataObject) {
							String jsonString =dataObject.toString();
							ELog.i(jsonString);
							JSONObject jsonData ;
							try {
								jsonData =  (JSONObject) dataObject;
								// Each reply shifts the current id into dataParentId before
								// reading the new customInfoId.
								dataParentId = dataId;
								dataId = Tools.getLong(jsonData, "customInfoId");
								JSONArray jsonArray = jsonData.optJSONArray("cityList");
								// A missing cityList yields an empty list, which still goes to
								// handleMessage as message 1.
								int size = jsonArray == null ? 0 : jsonArray.length();
								ArrayList<PlanBuildCityItem> dataSource = new ArrayList<PlanBuildCityItem>(size);
								for (int i = 0; i < size; i++) {
									PlanBuildCityItem itemDate = new PlanBuildCityItem(jsonArray.getJSONObject(i));
									dataSource.add(itemDate);
								}
								handler.sendMessage(handler.obtainMessage(1, dataSource));
							} catch (Exception e) {
								ELog.e(e);
								e.printStackTrace();
								handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
							}
						}

						@Override
						protected void onError(int code, String msg, Exception e) {
							ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
							// No error message is sent for code -99998, or once the host is
							// finishing or the fragment is detached.
							if (code != -99998 && host != null && !host.isFinishing() && isAdded()) {
								handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
							}
						}

					});
				}
			}
		}
	}

}
