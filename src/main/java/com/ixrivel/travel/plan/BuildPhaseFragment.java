/*
 * Shows the build phase of a trip plan: the depart panel, a list of cities each with an arrival
 * date, a leave date and a number of days, an add-city row and the back panel. obtainData sends
 * the current cities plus newly selected ones to the server, and the callback posts results to the
 * handler. handleMessage puts the returned list into citiesDataSource, and
 * rebuildDataSourceAndViews chains the dates so each city arrives when the previous one leaves. It
 * then copies the list into moduleDrag, and buildListView binds the rows from that copy. Results
 * from other phases (added cities, a picked date, a new depart time) come back through the host's
 * temp map under this class's simple name and are applied in onViewCreated.
 */
package com.ixrivel.travel.plan;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.plantrip.tripbuild.RoundtripCityItem;

import elmevan.http.RequestParams;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;
import elmevan.util.ViewTools;
import elmevan.widget.HSZScrollView;
import elmevan.widget.TimelineView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Build phase<br>
 * Content : List
 */
public class BuildPhaseFragment extends PhaseFragment {

    /**
     * Handler code for a new subtitle. handleMessage also uses 0 for an error toast, 1 for a new
     * city list and -1 for an invalid token.
     */
    private final int HANDLER_UPDATE_TITLE = 10;

    /**
     * As built in onCreateView, the depart panel is the one header and the add-city row plus the
     * back panel are the two footers, so city rows always sit between them.
     */
    static final int HEADER_VIEWS = 1;
    static final int FOOTER_VIEWS = 2;

    /**
     * One color per city, picked by data index in updateCityItemView, so the number of cities must
     * stay below this array's length.
     */
    private int[] itemColors;
    private int colorAnnular;

    /**
     * Values for changeEvent, which records the roundtrip value the user left to edit so that
     * onViewCreated can report a change on return.
     */
    final int CHANGE_EVENT_DEPART_CITY = 1;
    final int CHANGE_EVENT_BACK_CITY = 2;
    final int CHANGE_EVENT_DEPART_DATE = 3;

    // Current data
    long dataParentId;
    /**
     * Id from the latest response's customInfoId. When a new response arrives, its old value moves
     * into dataParentId, which is sent with the next request.
     */
    long dataId;

    /**
     * Main city list, locked with synchronized while it is rebuilt. moduleDrag keeps its own copy,
     * which is what the rows are bound from.
     */
    final ArrayList<PlanBuildCityItem> citiesDataSource = new ArrayList<PlanBuildCityItem>();
    /**
     * Calendar forms of the host's depart date and of the computed back date (the last city's
     * leave date), used to fill the two panels.
     */
    final Calendar departDate = Calendar.getInstance();
    final Calendar backDate = Calendar.getInstance();

    // Save data
    int changeEvent;
    /**
     * Holds a city id or a timestamp depending on changeEvent, and is compared with the host's
     * current value when the view is created again.
     */
    long valueBeforChange;
    // Save temp data
    final ArrayList<PlanCity> originalSelectedCities = new ArrayList<PlanCity>();

    // Views
    LinearLayout list;
    /**
     * Panel modules for the depart and back rows. The drag module holds the displayed order of
     * cities and is given this fragment in onCreate.
     */
    final BuildRoundtripPanelModule moduleDepartPanel = new BuildRoundtripPanelModule();
    final BuildRoundtripPanelModule moduleBackPanel = new BuildRoundtripPanelModule();
    final BuildDragModule moduleDrag = new BuildDragModule();
    
    public BuildPhaseFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources res = host.getResources();
        // Loaded before the modules' onCreate, because rows read these colors when they are bound.
        itemColors = res.getIntArray(R.array.plan_build_colors);
        colorAnnular = res.getColor(R.color.main);

        moduleDepartPanel.onCreate(this);
        moduleBackPanel.onCreate(this);
        moduleDrag.onCreate(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The panels are inflated before the root so they can be added to the list below. Only the
        // back panel's city button is wired, since the back date is derived from the cities.
        moduleDepartPanel.onCreateView(inflater);
        moduleDepartPanel.btnValue1.setOnClickListener(onRoundtripClickListener);
        moduleDepartPanel.btnValue2.setOnClickListener(onRoundtripClickListener);

        moduleBackPanel.onCreateView(inflater);
        moduleBackPanel.btnValue1.setOnClickListener(onRoundtripClickListener);

        root = inflater.inflate(R.layout.plan_phase_build, container, false);
        list = (LinearLayout) root.findViewById(R.id.list);

        // The drag module gets the scroll container and the list so it can work on the rows inside
        // it.
        moduleDrag.onCreateView((HSZScrollView) root.findViewById(R.id.scroll_container), list);

        // -1 and -2 are the Android MATCH_PARENT width and WRAP_CONTENT height.
        list.addView(moduleDepartPanel.panel, -1, -2);
        list.addView(moduleBackPanel.panel, -1, -2);
        // With the two panels added the child count is 2, so the add-city row goes in at index 1,
        // between the panels.
        createAddCityView(list.getChildCount() - HEADER_VIEWS);
        updateHostActivity();

        host.initLoading();

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        PlanActivity host = (PlanActivity) this.host;
        // If neither roundtrip city is set yet, take the first cached roundtrip city.
        if (host.departCityId == 0 && host.backCityId == 0 && host.cacheRoundtripCities.size() > 0) {
            RoundtripCityItem itemData = host.cacheRoundtripCities.get(0);
            if (host.departCityId == 0) {
                host.departCityId = itemData.id;
                host.departCityName = itemData.name;
            }
            if (host.backCityId == 0) {
                host.backCityId = itemData.id;
                host.backCityName = itemData.name;
            }
        }

        departDate.setTimeInMillis(host.departDate);
        // The byte argument tells the module which panel it fills: 0 here for depart, 1 for the
        // back panel.
        moduleDepartPanel.onViewCreated((byte) 0, departDate.getTime(), host.departCityId, host.departCityName,
                savedInstanceState);
        // Snapshot of the host's selected cities, taken because obtainData clears them;
        // onBackPressed puts it back if the list is still empty.
        originalSelectedCities.clear();
        if (savedInstanceState == null) {
            for (PlanCity i : host.selectedCities) {
                originalSelectedCities.add(i);
            }
        } else {
            // Restored state uses the same keys that onSaveInstanceState writes, so the list shows
            // again without a network request.
            ArrayList<PlanBuildCityItem> dataSource = savedInstanceState.getParcelableArrayList("data");
            citiesDataSource.addAll(dataSource);
            changeEvent = savedInstanceState.getInt("param1");
            valueBeforChange = savedInstanceState.getLong("param2");
            ArrayList<PlanCity> cities = savedInstanceState.getParcelableArrayList("param3");
            originalSelectedCities.addAll(cities);
        }

        // Other phases leave their result in host.temp under this class's simple name. The entry's
        // type tells which phase the user came back from.
        String dataKey = getClass().getSimpleName();
        Object input = host.temp.get(dataKey);
        // Go to AddCityPhaseFragment before or not.
        if (input == null) {
            if (citiesDataSource.isEmpty()) {
                obtainData();
            } else {
                rebuildDataSourceAndViews();
            }
        } else if (input instanceof Boolean) {
            // True means cities were added in the add-city phase: the entry is removed, the added
            // ids are reported, and the list is fetched again with those cities appended.
            boolean isAdded = (Boolean) input;
            if (isAdded) {
                host.temp.remove(dataKey);

                int[] cities = new int[host.selectedCities.size()];
                int index = 0;
                for (PlanCity i : host.selectedCities) {
                    cities[index++] = (i.cityId);
                }
                StatisticsBuilder builder = StatisticsBuilder.getIntstance().planBuildUpdateAddCities(
                        host.getApplicationContext(), dataParentId, dataId, cities);
                StatisticsBackstageExecutor.submitBackstageTask(builder);
                obtainData();
            } else {
                if (citiesDataSource.isEmpty()) {
                    obtainData();
                } else {
                    rebuildDataSourceAndViews();
                }
            }
        } // Go to ModifyDatePhaseFragment before or not.
        else if (input instanceof ModifyDatePhaseFragment.ModifyDatePhaseState) {
            host.temp.remove(dataKey);
            ModifyDatePhaseFragment.ModifyDatePhaseState state = (ModifyDatePhaseFragment.ModifyDatePhaseState) input;
            // targetIndex is the row whose arrive or leave button opened the picker.
            PlanBuildCityItem itemData = citiesDataSource.get(state.targetIndex);
            long date;
            if (state.type == R.id.arrive) {
                itemData.arrive.setTimeInMillis(state.selectedDate);
                // Read after the new arrival is set, so for the first row the whole chain moves to
                // the new arrival.
                long timestamp = getFirstArriveTimestamp();
                // Days are counted as whole-day steps from the new arrival up to the old leave,
                // rounding up. For example, arrival moved to day 4 with leave on day 6 gives t =
                // 5, then 6, so days = 2. When the new arrival is not before the leave, days stay
                // as they were.
                if (state.selectedDate < itemData.leave.getTimeInMillis()) {
                    int days = 0;
                    long t = state.selectedDate;
                    long oneDay = TimeUnit.DAYS.toMillis(1);
                    while (t < itemData.leave.getTimeInMillis()) {
                        t += oneDay;
                        days++;
                    }
                    itemData.days = days;
                    // The rebuild sets every row's arrival from the previous row's leave, so for a
                    // later row the change takes effect only through its new day count.
                    date = rebuildCitiesDataSource(citiesDataSource, timestamp);
                } else {
                    date = rebuildCitiesDataSource(citiesDataSource, timestamp);
                }
            } else {
                // For a new leave date, days count the whole-day steps from arrival up to it,
                // rounding up. For example, arrival Jan 1 00:00 and leave Jan 4 00:00 give 3.
                int days = 0;
                long t = itemData.arrive.getTimeInMillis();
                long oneDay = TimeUnit.DAYS.toMillis(1);
                while (t < state.selectedDate) {
                    t += oneDay;
                    days++;
                }
                itemData.days = days;
                date = rebuildCitiesDataSource(citiesDataSource, getFirstArriveTimestamp());
            }

            // Update views
            backDate.setTimeInMillis(date);
            moduleBackPanel.onViewCreated((byte) 1, backDate.getTime(), host.backCityId, host.backCityName,
                    savedInstanceState);
            // moduleDrag is refilled before buildListView, because the rows are bound from the
            // module's copy and not from citiesDataSource.
            moduleDrag.clear();
            moduleDrag.addAll(citiesDataSource);
            moduleDrag.notifyDataSetChanged();
            buildListView();

            StatisticsBuilder builder = StatisticsBuilder.getIntstance().planBuildUpdateCityDate(
                    host.getApplicationContext(), dataParentId, dataId, state.type == R.id.arrive,
                    itemData.arrive.getTimeInMillis(), itemData.leave.getTimeInMillis(), itemData.id);
            StatisticsBackstageExecutor.submitBackstageTask(builder);
        } else if (input instanceof DepartPhaseFragment.DepartPhaseState) {
            DepartPhaseFragment.DepartPhaseState state = (DepartPhaseFragment.DepartPhaseState) input;
            if (!citiesDataSource.isEmpty()) {
                PlanBuildCityItem itemData = citiesDataSource.get(0);
                // A new depart time becomes the first city's arrival, and the rebuild shifts every
                // later date by the same chain.
                itemData.arrive.setTimeInMillis(state.departTime);
                rebuildDataSourceAndViews();
            }
        }

        // A change is reported only when the value differs from the one saved before leaving, so
        // opening a picker and keeping the old value sends nothing.
        switch (changeEvent) {
            case CHANGE_EVENT_DEPART_CITY:
                if (host.departCityId != valueBeforChange) {
                    StatisticsBuilder builder = StatisticsBuilder.getIntstance().planBuildUpdateRoundtripCity(
                            host.getApplicationContext(), dataParentId, dataId, true, host.departCityId);
                    StatisticsBackstageExecutor.submitBackstageTask(builder);
                }
                break;
            
            case CHANGE_EVENT_BACK_CITY:
                if (host.backCityId != valueBeforChange) {
                    StatisticsBuilder builder = StatisticsBuilder.getIntstance().planBuildUpdateRoundtripCity(
                            host.getApplicationContext(), dataParentId, dataId, false, host.backCityId);
                    StatisticsBackstageExecutor.submitBackstageTask(builder);
                }
                break;
            
            case CHANGE_EVENT_DEPART_DATE:
                if (host.departDate != valueBeforChange) {
                    StatisticsBuilder builder = StatisticsBuilder.getIntstance().planBuildUpdateRoundtripDate(
                            host.getApplicationContext(), dataParentId, dataId, true, host.departDate);
                    StatisticsBackstageExecutor.submitBackstageTask(builder);
                }
                break;
        }
        // Reset so that a later re-creation of the view does not report the same change again.
        changeEvent = 0;
        valueBeforChange = 0;
    }
    
    @Override
    public boolean onBackPressed() {
        PlanActivity host = getPlanActivity();
        // obtainData clears the selected cities once sent. If the user backs out while they are
        // still empty, the snapshot is restored.
        if (host != null && host.selectedCities.isEmpty()) {
            host.selectedCities.addAll(originalSelectedCities);
        }
        return super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys read back in onViewCreated. The Parcelable lists keep the cities and their dates
        // across re-creation.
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

    /**
     * Sets the host's bar for this phase: the action button submits the list through
     * onHostClickListener, while search and skip are hidden and their listeners cleared so they
     * cannot fire.
     */
    void updateHostActivity() {
        PlanActivity host = getPlanActivity();
        if (host != null) {
            // ActionBar
            ViewTools.setViewVisibility(host.barTitle, View.VISIBLE);
            ViewTools.setViewVisibility(host.txtTitle, View.GONE);
            ViewTools.setViewVisibility(host.txtSubTitle, View.VISIBLE);
            ViewTools.setViewVisibility(host.btnSearch, View.GONE);
            host.btnSearch.setOnClickListener(null);
            ViewTools.setViewVisibility(host.btnSkip, View.GONE);
            host.btnSkip.setOnClickListener(null);
            ViewTools.setViewVisibility(host.btnAction, View.VISIBLE);
            host.btnAction.setText(R.string.plan_build_action);
            host.btnAction.setOnClickListener(onHostClickListener);

            // Phases
            ViewTools.setViewVisibility(host.barPhase, View.VISIBLE);
            ViewTools.setViewVisibility(host.viewPhase1, View.VISIBLE);
            ViewTools.setViewVisibility(host.viewPhase2, View.VISIBLE);
            ViewTools.setViewVisibility(host.viewPhase3, View.VISIBLE);
            host.setPhaseName(null, R.id.phase_3);
        }
    }

    /**
     * The data source was changed.<br>
     * We must rebuild the views as soon as possible.
     * 
     */
    void buildListView() {
        // Loops over the larger of the data count and the existing city rows, so missing rows are
        // created and spare rows hidden. Example: a header and two footers (3 children) with 2
        // cities: index 0 has target 3 >= 3, so a row is created and view 1 is bound; index 1 has
        // target 4 >= 4, so another row is created and view 2 is bound.
        final int dataSize = moduleDrag.size();
        final int viewSize = list.getChildCount() - HEADER_VIEWS - FOOTER_VIEWS;
        final int MAX = Math.max(dataSize, viewSize);
        for (int index = 0, i = HEADER_VIEWS; index < MAX; index++, i++) {
            final int target = i + FOOTER_VIEWS;
            if (target >= list.getChildCount()) {
                createCityItemView(colorAnnular);
            }
            updateCityItemView(index, i);
        }
    }

    /**
     * 有数据变化时更新到视图上。
     * 
     * @param firstDate 开始第一天的日期(00:00:00:000)
     */
    void notifyDataSetChanged(long firstDate) {
        // Takes the drag module's order (after a drag) back into citiesDataSource, then chains the
        // dates again from firstDate before rebinding the rows.
        synchronized (citiesDataSource) {
            citiesDataSource.clear();
            citiesDataSource.addAll(moduleDrag.getAll());
            rebuildCitiesDataSource(citiesDataSource, firstDate);
            buildListView();
        }
    }

    /**
     * 删除一条数据
     */
    void deleteItem(int index) {
        PlanActivity host = getPlanActivity();
        if (host != null) {
            synchronized (citiesDataSource) {
                // Only the first selected city with the removed id is dropped. The list is then
                // fetched again without that city.
                PlanBuildCityItem deleteCityItem = citiesDataSource.remove(index);
                // Update temp data
                List<PlanCity> selectedCities = host.selectedCities;
                for (PlanCity i : selectedCities) {
                    if (i.cityId == deleteCityItem.id) {
                        selectedCities.remove(i);
                        break;
                    }
                }

                StatisticsBuilder builder = StatisticsBuilder.getIntstance().planBuildUpdateDeleteCity(
                        host.getApplicationContext(), dataParentId, dataId, deleteCityItem.id);
                StatisticsBackstageExecutor.submitBackstageTask(builder);
            }

            obtainData();
        }
    }

    /**
     * Creates a city item view (timeline and item) and inserts it before the footer views.
     * 
     * @param annularColor color of the timeline ring
     */
    void createCityItemView(int annularColor) {
        // Rows are only built while the host is attached and not finishing.
        if (host != null && !host.isFinishing()) {
            Resources res = getResources();
            final int padding = res.getDimensionPixelSize(R.dimen.padding_large);
            final int itemHeight = res.getDimensionPixelSize(R.dimen.plan_phase_build_item_height);
            final int wrapperWidth = res.getDisplayMetrics().widthPixels;
            final int wrapperHeight = itemHeight + padding;
            final int timelineWidth = res.getDimensionPixelSize(R.dimen.plan_phase_build_timeline_width);

            LinearLayout.LayoutParams composeParams = new LinearLayout.LayoutParams(wrapperWidth,
                    wrapperHeight);
            FrameLayout wrapper = new FrameLayout(host);
            // Inserted just before the two footers, after any existing city rows.
            list.addView(wrapper, list.getChildCount() - FOOTER_VIEWS, composeParams);

            FrameLayout.LayoutParams composeParams2 = new FrameLayout.LayoutParams(timelineWidth,
                    wrapperHeight);
            TimelineView viewTimeline = new TimelineView(host);
            viewTimeline.isCenterVertical = false;
            viewTimeline.isShowBottomLine = true;
            viewTimeline.isShowTopLine = true;
            viewTimeline.strokeColor = res.getColor(R.color.divider);
            viewTimeline.annularRadius = res.getDimensionPixelSize(R.dimen.radius_micro);
            viewTimeline.annularStrokeWidth = res
                    .getDimensionPixelSize(R.dimen.plan_phase_build_timeline_annular_stroke_width);
            viewTimeline.annularColor = annularColor;
            // Centers the ring on the item, which starts padding below the wrapper's top. For
            // example, itemHeight 100, padding 20 and radius 6 give 50 + 20 - 6 = 64.
            viewTimeline.annularVerticalOffset = itemHeight / 2 + padding - viewTimeline.annularRadius;
            wrapper.addView(viewTimeline, composeParams2);

            // The item fills the row's width minus the timeline and a right padding.
            FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(wrapperWidth - timelineWidth
                    - padding, itemHeight);
            viewParams.topMargin = padding;
            viewParams.leftMargin = timelineWidth;
            BuildCityItemView itemView = new BuildCityItemView(host);
            itemView.btnArrive.setOnClickListener(onItemArriveLeaveClickListener);
            itemView.btnLeave.setOnClickListener(onItemArriveLeaveClickListener);
            itemView.btnDelete.setOnClickListener(onItemDeleteClickListener);
            // The item view gets the drag module so that dragging a row reorders the module's
            // copy.
            itemView.moduleDrag = moduleDrag;
            itemView.setOnDragListener(moduleDrag);
            wrapper.addView(itemView, viewParams);
        }
    }

    /**
     * Binds the item at dataIndex to the view at viewIndex, or hides the view if there is no such item.
     * 
     * @param dataIndex index in the data
     * @param viewIndex index of the child view in the list
     */
    void updateCityItemView(int dataIndex, int viewIndex) {
        ViewGroup wrapper = (ViewGroup) list.getChildAt(viewIndex);

        if (dataIndex < moduleDrag.size()) {
            // Child 1 is the item view because createCityItemView adds the timeline first, at
            // child 0.
            BuildCityItemView itemView = (BuildCityItemView) wrapper.getChildAt(1);
            itemView.update(moduleDrag.get(dataIndex), dataIndex, itemColors[dataIndex]);
            ViewTools.setViewVisibility(wrapper, View.VISIBLE);
        } else {
            ViewTools.setViewVisibility(wrapper, View.GONE);
        }
    }

    void createAddCityView(int index) {
        // The add button passes this class's simple name, the same string onViewCreated uses as
        // its host.temp key.
        View wrapper = View.inflate(host, R.layout.plan_phase_build_add_city_item, null);
        list.addView(wrapper, index);
        wrapper.findViewById(R.id.add).setOnClickListener(new SyncOnClickListener() {
            
            @Override
            public void handleEvent(View v) {
                PlanActivity host = getPlanActivity();
                if (host != null) {
                    host.setPhase(2, BuildPhaseFragment.class.getSimpleName());
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        PlanActivity host = getPlanActivity();
        if (host != null) {
            // Loading is dismissed for every message, including error and title messages. The
            // method always reports the message as handled.
            host.dismissLoading();

            if (msg.what == 0) {
                showToast((String) msg.obj, Toast.LENGTH_SHORT);
            } else if (msg.what == HANDLER_UPDATE_TITLE) {
                host.txtSubTitle.setText((String) msg.obj);
            } else if (msg.what == 1) {
                @SuppressWarnings("unchecked")
                ArrayList<PlanBuildCityItem> dataSource = (ArrayList<PlanBuildCityItem>) msg.obj;
                if (!dataSource.isEmpty()) {
                    PlanBuildCityItem itemData = dataSource.get(0);
                    // The new list's first city keeps the current first arrival, or the depart
                    // date when there was no list, so the chain starts where it did before.
                    itemData.arrive.setTimeInMillis(getFirstArriveTimestamp());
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
        // The chain's start: the first city's arrival, or the depart date when the list is empty.
        return citiesDataSource.isEmpty() ? departDate.getTimeInMillis() : citiesDataSource.get(0).arrive
                .getTimeInMillis();
    }

    // ###################################################################################################
    // ## Private Method
    // ###################################################################################################
    /**
     * The data source was changed.<br>
     * We must rebuild the views as soon as possible.
     */
    private void rebuildDataSourceAndViews() {
        PlanActivity host = getPlanActivity();
        if (host != null) {
            long backTimestamp;
            synchronized (citiesDataSource) {
                int size = citiesDataSource.size();
                if (size > 0) {
                    // Change date
                    backTimestamp = rebuildCitiesDataSource(citiesDataSource, getFirstArriveTimestamp());
                    // Update views
                    moduleDrag.clear();
                    moduleDrag.addAll(citiesDataSource);
                    moduleDrag.notifyDataSetChanged();
                } else {
                    // With no cities the trip returns on its depart date.
                    backTimestamp = host.departDate;
                }
            }
            backDate.setTimeInMillis(backTimestamp);
            moduleBackPanel.onViewCreated((byte) 1, backDate.getTime(), host.backCityId, host.backCityName,
                    null);
            buildListView();
        }
    }

    /**
     * Set the date according to the days for every item.
     * 
     * @param dataSource
     * @param departTimestamp
     * @return back date
     */
    private long rebuildCitiesDataSource(ArrayList<PlanBuildCityItem> dataSource, final long departTimestamp) {
        // Chains the dates: each city arrives at the running date and leaves days later, and that
        // leave becomes the next arrival. Example: start day 1, days [2, 3] gives A on days 1 to 3
        // and B on days 3 to 6, and returns day 6. An empty list returns departTimestamp. A
        // detached host returns 0 and leaves the items unchanged.
        long date;

        PlanActivity host = getPlanActivity();
        if (host == null) {
            date = 0;
        } else {
            synchronized (dataSource) {
                date = departTimestamp;
                int size = dataSource.size();

                for (int i = 0; i < size; i++) {
                    PlanBuildCityItem itemData = dataSource.get(i);
                    itemData.arrive.setTimeInMillis(date);
                    itemData.leave.setTimeInMillis(date);
                    // Calendar.add moves by calendar days in the default time zone rather than by
                    // fixed 24-hour spans.
                    itemData.leave.add(Calendar.DATE, itemData.days);
                    date = itemData.leave.getTimeInMillis();
                }
            }
        }
        return date;
    }

    private void obtainData() {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }

        PlanActivity host = getPlanActivity();
        if (host != null) {
            int countryId = host.selectedCountryId;
            long departDate = host.departDate;
            int departCityId = host.departCityId;
            long backDate = host.backDate;
            int backCityId = host.backCityId;

            // The request lists the current cities in order, followed by the newly selected cities
            // with 0 days. Each entry is sent as an [id, days] pair.
            LinkedList<PlanBuildCityItem> cities = new LinkedList<PlanBuildCityItem>(citiesDataSource);
            List<PlanCity> selectedCities = host.selectedCities;

            for (PlanCity j : selectedCities) {
                PlanBuildCityItem itemData = new PlanBuildCityItem();
                itemData.id = j.cityId;
                itemData.days = 0;
                cities.add(itemData);
            }
            int[][] journeyCities = new int[cities.size()][2];
            for (int i = 0; i < journeyCities.length; i++) {
                PlanBuildCityItem city = cities.get(i);
                journeyCities[i][0] = city.id;
                journeyCities[i][1] = city.days;
            }
            // The selected cities have been copied into the request, so they are cleared to keep
            // them from being sent again.
            host.selectedCities.clear();

            // Comma-joined ids of the selected preferences, for example "3,7", or null when none
            // are selected.
            String preferenceIds = null;
            List<PlanPreference> prefs = host.preferences;
            StringBuilder builder = new StringBuilder();
            for (PlanPreference pref : prefs) {
                if (pref.isSelected) {
                    builder.append(pref.id).append(',');
                }
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
                preferenceIds = builder.toString();
            }

            String token = App.SELF == null ? null : App.SELF.getToken();
            // Dates go out in seconds. If no params are built, the method returns before the
            // loading indicator is shown.
            RequestParams params = HTTP.obtainPlanBuildData(token, dataParentId, countryId, journeyCities,
                    preferenceIds, departDate / 1000, departCityId, backDate / 1000, backCityId);
            if (params == null) {
                return;
            }
            final Request request = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
            host.showLoading(request.tag().toString());

            NBSOkHttp2Instrumentation.newCall(App.http, request).enqueue(new JsonHttpResponse() {

                @Override
                protected void onComplete(Object dataObject) {
                    final String jsonString = dataObject.toString();
                    ELog.i(jsonString);

                    try {
                        // A failed cast, or a failed read of any city, ends in the generic error
                        // toast with no list message.
                        JSONObject jsonData = (JSONObject) dataObject;

                        handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_TITLE,
                                jsonData.optString("lineTitle")));

                        // The id the server returned last time becomes the parent id for the next
                        // request.
                        dataParentId = dataId;
                        dataId = Tools.getLong(jsonData, "customInfoId");

                        JSONArray jsonArray = jsonData.optJSONArray("cityList");
                        // A response without cityList gives an empty list, which still replaces
                        // the current one.
                        final int size = jsonArray == null ? 0 : jsonArray.length();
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
                protected void onError(int errorCode, String errorMsg, Exception e) {
                    ELog.e("Error:" + errorCode + " Msg:" + errorMsg + " Exception:" + (e == null ? null : e.getMessage()));
                    // No toast is sent for error code -99998, or once the fragment is detached or
                    // the host is finishing.
                    if (errorCode != -99998 && host != null && !host.isFinishing() && isAdded()) {
                        handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                    }
                }
            });
        }
    }

    // ###################################################################################################
    // ## Listeners
    // ###################################################################################################
    private final View.OnClickListener onHostClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            PlanActivity host = getPlanActivity();
            // Submitting needs at least one city. The host receives the list together with the
            // latest response id.
            if (host != null && !citiesDataSource.isEmpty()) {
                host.submit(citiesDataSource, dataId);

                StatisticsBuilder builder = StatisticsBuilder.getIntstance().planBuildFinish(
                        host.getApplicationContext());
                StatisticsBackstageExecutor.submitBackstageTask(builder);
            }
        }
    };

    private final View.OnClickListener onItemDeleteClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            // The delete button sits directly inside the item view. The last remaining city cannot
            // be deleted, so a tip is shown instead.
            BuildCityItemView itemView = (BuildCityItemView) v.getParent();
            if (itemView.isDeleteClickable()) {
                itemView.hideDeleteButton();
                if (citiesDataSource.size() > 1) {
                    deleteItem(itemView.index);
                } else {
                    showToast(R.string.plan_build_delete_tip, Toast.LENGTH_SHORT);
                }
            }
        }
    };

    private final View.OnClickListener onItemArriveLeaveClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            PlanActivity host = (PlanActivity) getActivity();
            if (host != null) {
                int id = v.getId();
                BuildCityItemView itemView = BuildCityItemView.getRootView(v);
                long maxDate, minDate, selectedDate;
                // The arrival range runs from the previous city's leave date (or the depart date
                // for the first row) to six months after the depart date.
                if (id == R.id.arrive) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(departDate.getTimeInMillis());
                    c.add(Calendar.MONTH, 6);
                    maxDate = c.getTimeInMillis();

                    // Get the minimum date
                    synchronized (citiesDataSource) {
                        if (itemView.index > 0 && itemView.index < citiesDataSource.size()) {
                            minDate = citiesDataSource.get(itemView.index - 1).leave.getTimeInMillis();
                        } else {
                            minDate = host.departDate;
                        }
                    }
                    selectedDate = itemView.data.arrive.getTimeInMillis();
                } else {
                    // The leave range starts one day after arrival and ends six months after that.
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(itemView.data.arrive.getTimeInMillis());
                    c.add(Calendar.DATE, 1);
                    minDate = c.getTimeInMillis();

                    c.add(Calendar.MONTH, 6);
                    maxDate = c.getTimeInMillis();

                    selectedDate = itemView.data.leave.getTimeInMillis();
                }
                // The state carries the row index, the button id, the range, the current date and
                // this class's name as the key. The picked date comes back through host.temp and
                // is applied in onViewCreated.
                ModifyDatePhaseFragment.ModifyDatePhaseState state = new ModifyDatePhaseFragment.ModifyDatePhaseState(
                        itemView.index, id, minDate, maxDate, selectedDate, BuildPhaseFragment.this.getClass()
                                .getSimpleName());
                host.setPhase(9, state);
            }
        }
    };

    private final View.OnClickListener onRoundtripClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            PlanActivity host = (PlanActivity) getActivity();
            if (host != null) {
                // The event and the old value are saved before switching phases so that
                // onViewCreated can tell whether the value changed.
                if (v == moduleDepartPanel.btnValue1) {
                    changeEvent = CHANGE_EVENT_DEPART_CITY;
                    valueBeforChange = host.departCityId;
                    host.setPhase(6, 0);
                } else if (v == moduleDepartPanel.btnValue2) {
                    changeEvent = CHANGE_EVENT_DEPART_DATE;
                    valueBeforChange = host.departDate;
                    host.setPhase(4, BuildPhaseFragment.class.getSimpleName(), new DepartPhaseFragment.DepartPhaseState(host.departDate));
                } else if (v == moduleBackPanel.btnValue1) {
                    changeEvent = CHANGE_EVENT_BACK_CITY;
                    valueBeforChange = host.backCityId;
                    host.setPhase(6, 1);
                }
            }
        }
    };
}
