/*
 * Shows the cities of the selected country in a grid under a map header image, and lets the user
 * build the trip's city list in the host PlanActivity. A city can be appended by tapping a grid
 * cell or by returning from a search screen, and the header or map button switches to the map
 * phase. Cities come from the host's cacheDestinationCities when it has entries; otherwise
 * obtainData sends an async request. Its callback posts a message, and handleMessage fills the
 * adapter and refills that cache. The host's selectedCities and cacheDestinationCities are shared
 * with other phases and are changed only inside synchronized blocks.
 */
package com.ixrivel.travel.plantrip.city;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.Config;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.journey.edit.widget.intro.IntroPanel;
import com.ixrivel.travel.journey.edit.widget.intro.IntroPanelManager;
import com.ixrivel.travel.plantrip.PhaseFragment;
import com.ixrivel.travel.plantrip.PlanActivity;
import com.ixrivel.travel.plantrip.PlanStatistics;
import com.ixrivel.travel.plantrip.country.PlanCountry;
import com.ixrivel.travel.plantrip.search.SearchDestination;

import elmevan.http.RequestParams;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZSimpleListView;
import elmevan.widget.list.multicolumns.MultiColumnsWrapper;
import elmevan.widget.list.multicolumns.Row;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityPhaseFragment extends PhaseFragment {

    /**
     * onActivityResult acts only when the result carries this code together with RESULT_OK; any
     * other result is ignored.
     */
    public final int REQUEST_CODE_SEARCH = 1;
    public final String STATISTICS_TYPE = "search_city";
    private FrameLayout viewHeader;
    private View viewTheEnd;
    private HSZSimpleListView listView;
    /**
     * Edge length in pixels of one grid cell, from PlanCityRowView.getItemSize; obtainData sends
     * it as both width and height of the requested pictures.
     */
    private int pictureSize;
    private IntroPanel introPanel;
    /**
     * Holds Row objects built three cities per row; its contents are replaced inside
     * synchronized(adapter), the same monitor that getView locks.
     */
    private final AdapterImpl adapter = new AdapterImpl();
    public CityBottomModule module = new CityBottomModule();
    private CitySelectDestinationModule moduleDest = new CitySelectDestinationModule();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view tree is built only once and reused when the fragment's view is recreated, so
        // the views and listeners set up here stay bound to the same fields.
        if (root == null) {
            root = inflater.inflate(R.layout.plan_trip_phase_city, container, false);
            initLoading();

            Resources res = getResources();
            pictureSize = getPictureSize(res);
            int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
            int heightBottom = res.getDimensionPixelSize(R.dimen.title_height);

            // Both modules get a reference to this fragment before their initViews and
            // initBottomView calls further down.
            module.onCreate(this);
            moduleDest.onCreate(this);
            // Plain frame holding a static map picture; a click on it goes through onClickListener
            // and switches to the map phase.
            viewHeader = new FrameLayout(host);
            viewHeader.setOnClickListener(onClickListener);
            int headerHeight = res.getDimensionPixelSize(R.dimen.plan_phase_select_city_map_height);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, headerHeight);
            ImageView imgHeader = new ImageView(host);
            imgHeader.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgHeader.setImageResource(R.drawable.icon_plan_map_city);
            viewHeader.addView(imgHeader, params);

            viewTheEnd = View.inflate(host, R.layout.the_end, null);
            // Bottom padding is padding_large plus one title_height, so the list ends with that
            // much extra room below the end marker.
            viewTheEnd.setPadding(0, paddingLarge, 0, heightBottom + paddingLarge);
            viewTheEnd.setBackgroundColor(res.getColor(R.color.grey_lv6));
            // Kept hidden until a city list is shown, so it never appears under an empty grid.
            ViewTools.setViewVisibility(viewTheEnd, View.GONE);

            listView = (HSZSimpleListView) root.findViewById(R.id.list);
            listView.addHeaderView(viewHeader);
            listView.addFooterView(viewTheEnd);
            listView.setAdapter(adapter);
            // Pauses image loading both while the user scrolls and while the list flings.
            listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

            moduleDest.initViews(root);
            module.initBottomView(root);
            introPanel = IntroPanelManager.init(host, CitylIntroPanel.class);
        }
        // Runs on every call, not just the first, because the title bar and its buttons belong to
        // the host and are reconfigured by each phase.
        updateHostTitleBarAndBottomState();
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        PlanActivity host = getPlanActivity();
        if (host != null) {
            module.updateBottomState();
            boolean isMultiCountry = host.isMultiCountry();
            module.initSelectCityView(host.selectedCities, isMultiCountry);
            moduleDest.initData();

            // Reuses the host's cached city list so that returning to this phase rebuilds the grid
            // without a new request.
            if (host.cacheDestinationCities.size() > 0) {
                synchronized (adapter) {
                    adapter.clear();
                    List<Row<PlanCity>> rows = MultiColumnsWrapper.buildRows(3, host.cacheDestinationCities);
                    adapter.addAll(rows);
                    adapter.notifyDataSetChanged();
                    ViewTools.setViewVisibility(viewTheEnd, View.VISIBLE);
                }
            }

            // The adapter is a field that outlives the view, so a request goes out only when no
            // rows exist yet, for example on first display with an empty cache.
            if (adapter.isEmpty())
                obtainData(host.selectedCountry.id);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SEARCH) {
            PlanActivity host = getPlanActivity();
            // A missing "data" extra gives null here, and the null check below then skips all
            // handling.
            SearchDestination tmp = data.getParcelableExtra("data");
            if (host != null && tmp != null) {
                // A country result only switches the destination panel and the host's current
                // country; no city is added.
                if ("country".equals(tmp.type)) {
                    PlanCountry country = new PlanCountry(tmp);
                    moduleDest.changeCitiesData(country);
                    host.currCountry = country;
                    host.updateCityDestinationState(country.id);
                    moduleDest.updatePanelViewData();
                } else if ("city".equals(tmp.type)) {
                    PlanCountry country = new PlanCountry(tmp);
                    moduleDest.changeCitiesData(country);
                    host.currCountry = country;
                    host.updateCityDestinationState(country.id);
                    moduleDest.updatePanelViewData();

                    PlanCity city = new PlanCity(tmp);
                    // Duplicates are checked only against the last selected city: with [A, B],
                    // adding B is rejected but adding A is accepted.
                    synchronized (host.selectedCities) {
                        if (host.selectedCities.isEmpty()) {
                            host.selectedCities.add(city);
                            module.addOneSelectCityView(city, 0, false);
                        } else {
                            int size = host.selectedCities.size();
                            PlanCity lastSelectedCity = host.selectedCities.get(size - 1);
                            if (lastSelectedCity.cityId == city.cityId) {
                                showToast(R.string.err_none_insert_simple_city, Toast.LENGTH_SHORT);
                                // Returning here also skips the first-time hint and
                                // clearPreferener.
                                return;
                            } else {
                                host.selectedCities.add(city);
                                module.addOneSelectCityView(city, size, false);
                            }
                        }
                        module.updateBottomState();
                        module.updateMultiViewState();
                    }
                    // The flag is cleared before the toast, so the hint with "$1" replaced by the
                    // city name appears only on the first city ever added.
                    if (Config.getIsFirstSelectCityInPlan()) {
                        Config.setIsFirstSelectCityInPlan(false);
                        String tmplate = getString(R.string.plan_select_city_first_add_tmplate);
                        showToast(tmplate.replace("$1", city.getName()), Toast.LENGTH_SHORT);
                    }
                    host.clearPreferener();
                }
            }
        }
    }

    /**
     * Refreshes the destination panel's data from outside the fragment; the null check allows
     * calls at any point.
     */
    public void notifyDataSetChanged() {
        if (moduleDest != null) {
            moduleDest.initData();
        }
    }

    /**
     * 更新Activity 的titleBar，bottomBar，根据Activity中的变量.
     */
    private void updateHostTitleBarAndBottomState() {
        // Sets the title, hides the search button, and shows the map button wired to
        // onClickListener, then sets the host's indicator to 1.
        PlanActivity activity = getPlanActivity();
        if (host != null && !host.isFinishing()) {
            activity.txtTitle.setText(R.string.plan_select_city);
            ViewTools.setViewVisibility(activity.btnSearch, View.GONE);
            ViewTools.setViewVisibility(activity.btnMap, View.VISIBLE);
            activity.btnMap.setImageResource(R.drawable.icon_map_grey);
            activity.btnMap.setOnClickListener(onClickListener);
            activity.updateIndicator(1);
        }
    }

    public PlanActivity getPlanHostActiviy() {
        return getPlanActivity();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message codes: 0 carries an error text for a toast, 1 carries the fetched city list, and
        // -1 signals an invalid login token.
        if (!isDetached() && host != null) {
            dismissLoading();
            // The footer is hidden for every message and shown again only when a list is
            // displayed.
            ViewTools.setViewVisibility(viewTheEnd, View.GONE);
            if (msg.what == 0)
                showToast((String) msg.obj, Toast.LENGTH_SHORT);
            else if (msg.what == 1) {
                PlanActivity host = getPlanActivity();
                if (host != null) {
                    // The intro panel is shown on every successful load.
                    if (introPanel != null)
                        introPanel.show();

                    ArrayList<PlanCity> dataSource = (ArrayList<PlanCity>) msg.obj;
                    synchronized (adapter) {
                        adapter.clear();
                        List<Row<PlanCity>> rows = MultiColumnsWrapper.buildRows(3, dataSource);
                        adapter.addAll(rows);
                        adapter.notifyDataSetChanged();
                        ViewTools.setViewVisibility(viewTheEnd, View.VISIBLE);
                    }
                    // Refilling the host cache lets onViewCreated rebuild the grid later without
                    // fetching again.
                    synchronized (host.cacheDestinationCities) {
                        host.cacheDestinationCities.clear();
                        host.cacheDestinationCities.addAll(dataSource);
                    }
                    // Successful loads, like city selections, end with a call to
                    // host.clearPreferener.
                    host.clearPreferener();
                }
            } else if (msg.what == -1) {
                LoginActivity.handleTokenInvalid();
            }
        }
        return true;
    }

    /**
     * Without a network connection only a toast is shown and no request is made. If
     * HTTP.obtainCities returns null, nothing happens and no loading indicator appears.
     */
    public void obtainData(int countryId) {
        if (!App.PHONE.isNetworkAvailable())
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        else {
            final PlanActivity host = getPlanActivity();
            if (host != null) {
                RequestParams params = HTTP.obtainCities(countryId, new int[]{pictureSize, pictureSize});
                if (params != null) {
                    Request req = params.toRequestBuilder().build();
                    // The request tag is passed to showLoading together with the loading display.
                    showLoading(req.tag().toString());
                    Call call = App.http.newCall(req);
                    // The callbacks never touch views; they post to handler, and handleMessage
                    // does all UI work.
                    call.enqueue(new JsonHttpResponse() {

                        @Override
                        protected void onComplete(Object dataObject) {
                            String jsonString = dataObject.toString();
                            ELog.i(jsonString);
                            try {
                                // A payload that is not a JSONObject, or a parse failure inside
                                // json2data, ends in the catch below, which posts code 0.
                                JSONObject jsonData = (JSONObject) dataObject;
                                ArrayList<PlanCity> dataSource = json2data(jsonData.optJSONArray("cities"));
                                handler.sendMessage(handler.obtainMessage(1, dataSource));
                            } catch (Exception e) {
                                ELog.e(e);
                                e.printStackTrace();
                                // getString needs an attached fragment, so the error is posted
                                // only while isAdded is true.
                                if (isAdded())
                                    handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                            }
                        }

                        @Override
                        protected void onError(int code, String msg, Exception e) {
                            ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                            // -99998: request was canceled, no error shown
                            if (code != -99998
                                    && host != null
                                    && !host.isFinishing()
                                    && isAdded())
                                handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                        }
                    });
                }
            }
        }
    }

    /**
     * A null array yields an empty list. An element that is not a JSON object makes getJSONObject
     * throw, and onComplete's catch handles it.
     */
    private ArrayList<PlanCity> json2data(JSONArray array) throws Exception {
        int size = array == null ? 0 : array.length();
        ArrayList<PlanCity> dataSource = new ArrayList<PlanCity>(size);
        for (int i = 0; i < size; i++)
            dataSource.add(new PlanCity(array.getJSONObject(i)));
        return dataSource;
    }

    /**
     * One listener serves the header, the host's map button and every grid cell;
     * SyncOnClickListener routes each click to handleEvent.
     */
    private final View.OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            PlanActivity host = getPlanActivity();
            if (host != null) {
                // The header and the map button both switch the host to phase 2 and record the
                // switch along with viewType.
                if (v == viewHeader || v == host.btnMap) {
                    host.setPhase(2);
                    PlanStatistics.planCitySwitchToMap(host.getApplicationContext(), viewType);
                } else if (v instanceof PlanCityItemView) {
                    // Each cell carries its PlanCity as the view tag; a cell without a tag is
                    // ignored.
                    PlanCity city = (PlanCity) v.getTag();
                    if (city != null) {
                        synchronized (host.selectedCities) {
                            if (host.selectedCities.isEmpty()) {
                                host.selectedCities.add(city);
                                module.addOneSelectCityView(city, 0, false);
                            } else {
                                int size = host.selectedCities.size();
                                PlanCity lastSelectedCity = host.selectedCities.get(size - 1);
                                if (lastSelectedCity.cityId == city.cityId) {
                                    showToast(R.string.err_none_insert_simple_city, Toast.LENGTH_SHORT);
                                    return;
                                } else {
                                    host.selectedCities.add(city);
                                    module.addOneSelectCityView(city, size, false);
                                }
                            }
                            module.updateBottomState();
                            module.updateMultiViewState();
                        }
                        if (Config.getIsFirstSelectCityInPlan()) {
                            Config.setIsFirstSelectCityInPlan(false);
                            String tmplate = getString(R.string.plan_select_city_first_add_tmplate);
                            showToast(tmplate.replace("$1", city.getName()), Toast.LENGTH_SHORT);
                        }
                        host.clearPreferener();
                    }
                }
            }
        }
    };

    /**
     * getView reuses PlanCityRowView instances: the click listener is attached only when a row is
     * first created, and recycled rows keep it. Each call only rebinds the row's data.
     */
    private class AdapterImpl extends HSZAbstractListViewAdapter<Row<PlanCity>> {

        @Override
        public synchronized View getView(int position, View convertView, ViewGroup parent) {
            PlanCityRowView itemView = null;
            if (convertView == null) {
                itemView = new PlanCityRowView(parent.getContext());
                itemView.setItemOnClickListener(onClickListener);
            } else
                itemView = (PlanCityRowView) convertView;
            itemView.update(this.get(position));
            return itemView;
        }
    }

    /**
     * Static so that the cell size can be read from resources alone and requested before any row
     * view exists.
     */
    public static int getPictureSize(Resources res) {
        return PlanCityRowView.getItemSize(res);
    }
}
