/*
 * Runs the city-selection step of the plan flow. It fetches the cities of the host's selected
 * country, shows them in a selectable list and hands the chosen set back to the host PlanActivity.
 * A country panel lets the user switch country, which clears the list and fetches again. Network
 * results come back as handler messages, which handleMessage applies to the adapter and to the
 * host's city cache. The host's skip and action buttons are wired here, and the action button
 * copies the selected cities into the host and picks the next phase.
 */
package com.ixrivel.travel.plan;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.http.RequestParams;
import elmevan.system.ELog;
import elmevan.system.HSZEventListener;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.list.SynchronAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityPhaseFragment extends PhaseFragment {
    
    /**
     * Panel for picking a country; its view is inserted into the layout in onCreateView, and its
     * select events arrive through onCountrySelectListener.
     */
    final SelectCountryPanelModule moduleSelectCityPanel = new SelectCountryPanelModule();
    
    View btnCity;
    TextView txtCity;
    TextView btnSearch;
    
    ListView list;
    /**
     * Shared list data; every read or change of it in this class is done inside
     * synchronized(adapter), so the click handler, the network result and the selection count see
     * the same list state.
     */
    final AdapterImpl adapter = new AdapterImpl();
    
    /**
     * Row height in pixels, also sent as both requested picture dimensions in the city request.
     */
    private int pictureSize;
    /**
     * Display name of the current country; it outlives the view so onViewCreated can restore the
     * country button label.
     */
    String countryName;
    /**
     * City ids the host had selected when the view was created; the action click compares the new
     * selection against them to decide whether preference options must reload.
     */
    private int[] lastSelectedIds;
    /**
     * Action button text template in which "$1" is replaced by the number of selected cities.
     */
    private String nextTemplate;
    private AbsoluteSizeSpan spanActionTip;
    /**
     * Reused builder for the styled action label; it is emptied after each use so labels do not
     * pile up.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    
    private final View.OnClickListener onHostClickListener = new SyncOnClickListener() {
        
        @Override
        public void handleEvent(View v) {
            // Clicks are ignored once the fragment is detached or hosted by another activity,
            // because the fields used below belong to PlanActivity.
            if (!isDetached() && getActivity() instanceof PlanActivity) {
                PlanActivity host = (PlanActivity) getActivity();
                if (v == host.btnSkip) {
                    // Skipping goes straight to phase 5 and leaves the host's selected cities as
                    // they were.
                    host.setPhase(5);
                    StatisticsBuilder builder = StatisticsBuilder.getIntstance().planSkip(host.getApplicationContext(), viewType);
                    StatisticsBackstageExecutor.submitBackstageTask(builder);
                } else if (v == host.btnAction) {
                    // The host's list is rebuilt from scratch from the adapter's selected items,
                    // each stored as its clone().
                    final List<PlanCity> selectedCities = host.selectedCities;
                    synchronized(adapter) {
                        selectedCities.clear();
                        int size = adapter.getCount();
                        for (int i = 0; i < size; i++) {
                            PlanCity itemData = adapter.get(i);
                            if (itemData.isSelected) {
                                selectedCities.add((PlanCity) itemData.clone());
                                // Once a reload is flagged, no more id lookups are done; until
                                // then, each selected id is searched for in lastSelectedIds.
                                if (!host.isReloadPreferenceOptions) {
                                    boolean isFound = false;
                                    for (int j = 0; j < lastSelectedIds.length; j++) {
                                        if (itemData.cityId == lastSelectedIds[j]) {
                                            isFound = true;
                                            break;
                                        }
                                    }
                                    if (!isFound) {
                                        host.isReloadPreferenceOptions = true;
                                    }
                                }
                            }
                        }
                    }
                    // Example: last ids {3, 7}, new selection {3}: every id was found, but the
                    // counts 2 and 1 differ, so a reload is still flagged. Selecting {3, 9} flags
                    // it inside the loop because 9 is missing.
                    if (!host.isReloadPreferenceOptions && lastSelectedIds.length != selectedCities.size()) {
                        host.isReloadPreferenceOptions = true;
                    }
                    // With nothing selected, or when the host's isSelectedEnableCountry is false,
                    // the flow goes to phase 5; otherwise phase 4 starts with the host's
                    // departDate.
                    if (selectedCities.isEmpty()) {
                        host.setPhase(5);
                    } else {
                        if (host.isSelectedEnableCountry) {
                            host.setPhase(4, null, new DepartPhaseFragment.DepartPhaseState(host.departDate));
                        } else {
                            host.setPhase(5);
                        }
                    }
                    
                    // The chosen ids go to statistics in list order.
                    int ids[] = new int[selectedCities.size()];
                    int index = 0;
                    for (PlanCity i : selectedCities) {
                        ids[index++] = i.cityId;
                    }
                    StatisticsBuilder builder = StatisticsBuilder.getIntstance().planCitySelectResults(host.getApplicationContext(), viewType, ids);
                    StatisticsBackstageExecutor.submitBackstageTask(builder);
                }
            }
        }
    };
    
    private final View.OnClickListener onClickListener = new SyncOnClickListener() {
        
        @Override
        public void handleEvent(View v) {
            PlanActivity host = getPlanActivity();
            if (host != null) {
                if (v == btnCity) {
                    // btnCity is the parent of txtCity, so a tap anywhere on the country label
                    // opens or closes the panel.
                    moduleSelectCityPanel.toggle();
                } else if (v == btnSearch) {
                    // Opens phase 3 and passes this class's simple name; onViewCreated later reads
                    // the search results from host.temp under that same key.
                    host.setPhase(3, CityPhaseFragment.class.getSimpleName());
                    StatisticsBuilder builder = StatisticsBuilder.getIntstance().planCitySearch(host.getApplicationContext(), viewType);
                    StatisticsBackstageExecutor.submitBackstageTask(builder);
                }
            }
        }
    };
    
    private final HSZEventListener onCountrySelectListener = new HSZEventListener() {

        @Override
        public void onEvent(Object... params) {
            // params[1] carries the chosen CountryOption; events with fewer parameters are
            // ignored.
            if (params.length > 1) {
                ContinentOption.CountryOption country = (ContinentOption.CountryOption) params[1];
                moduleSelectCityPanel.hide();
                // The old country's cities are cleared at once so they are not shown while the new
                // request is in flight.
                synchronized(adapter) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
                PlanActivity host = getPlanActivity();
                if (host != null) {
                    // The country id must be set before obtainData, which builds its request from
                    // host.selectedCountryId.
                    host.setCountryId(country.id);
                    setSelectCountryName(country);
                    
                    obtainData();
                    
                    StatisticsBuilder builder = StatisticsBuilder.getIntstance().planCityChangeCountry(host.getApplicationContext(), viewType, country.id);
                    StatisticsBackstageExecutor.submitBackstageTask(builder);
                }
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are read once here. The panel's onCreate has to run before its onCreateView is
        // called in onCreateView.
        Resources res = getResources();
        pictureSize = res.getDimensionPixelSize(R.dimen.plan_phase_select_city_item_picture_size);
        nextTemplate = res.getString(R.string.plan_select_city_next_template);
        spanActionTip = new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.text_pretty));
        
        moduleSelectCityPanel.onCreate(this);
        moduleSelectCityPanel.onSelectListener = onCountrySelectListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.plan_phase_city, container, false);
        txtCity = (TextView) root.findViewById(R.id.city);
        btnCity = (View) txtCity.getParent();
        btnCity.setOnClickListener(onClickListener);
        btnSearch = (TextView) root.findViewById(R.id.search);
        btnSearch.setOnClickListener(onClickListener);
        
        list = (ListView) root.findViewById(R.id.list);
        list.setAdapter(adapter);
        
        ViewGroup rootContainer = (ViewGroup) root;
        // The panel spans the full screen width and the remaining height under the search bar.
        // Added at child index 1, it draws over child 0 and under any later children.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.search_bar);
        
        View panel = moduleSelectCityPanel.onCreateView();
        // Stays hidden until btnCity toggles it.
        panel.setVisibility(View.GONE);
        rootContainer.addView(panel, 1, params);
        
        initLoading();
        
        return root;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        PlanActivity host = (PlanActivity) this.host;
        // Snapshot of the host's selection at view creation, used later by the action click
        // handler.
        lastSelectedIds = new int[host.selectedCities.size()];
        int index = 0;
        for (PlanCity city : host.selectedCities) {
            lastSelectedIds[index++] = city.cityId;
        }
        
        moduleSelectCityPanel.onViewCreated(savedInstanceState);
        
        // INVISIBLE rather than GONE keeps the button's space until a country name is known.
        if (TextUtils.isEmpty(countryName)) {
            ViewTools.setViewVisibility(btnCity, View.INVISIBLE);
        } else {
            txtCity.setText(countryName);
            ViewTools.setViewVisibility(btnCity, View.VISIBLE);
        }
        
        // An empty adapter means a first display or a country change, so cities are fetched.
        // Otherwise the list survived, and only the search results are merged in.
        if (adapter.isEmpty()) {
            obtainData();
        } else {
            final String dataKey = getClass().getSimpleName();
            // Cities chosen in the search phase; they are removed from host.temp so they are
            // merged only once.
            ArrayList<PlanCity> adds = host.temp.getParcelableArrayList(dataKey);
            if (adds != null) {
                host.temp.remove(dataKey);
                synchronized (adapter) {
                    // Walking the results backwards and moving each match to index 0 keeps their
                    // order at the top. For [A, B], B moves first, then A lands above it, giving
                    // A, B. Results that indexOf does not find in the list are skipped.
                    for (int k = adds.size()-1; k >= 0; k--) {
                        PlanCity addTarget = adds.get(k);
                        int position = adapter.indexOf(addTarget);
                        if (position != -1) {
                            PlanCity moveTarget = adapter.get(position);
                            moveTarget.isSelected = true;
                            adapter.remove(position);
                            adapter.add(0, moveTarget);
                        }
                    }
                }
            }
        }
        // Runs on every view creation because the host's shared title bar and buttons may have
        // been set up by another phase.
        updateHostActivity();
    }
    
    @Override
    public void onDestroy() {
        moduleSelectCityPanel.onDestroy();
        
        super.onDestroy();
    }
    
    void updateHostActivity() {
        PlanActivity host = getPlanActivity();
        if (host != null) {
            ViewTools.setViewVisibility(host.barTitle, View.VISIBLE);
            ViewTools.setViewVisibility(host.txtTitle, View.VISIBLE);
            ViewTools.setViewVisibility(host.txtSubTitle, View.GONE);
            ViewTools.setViewVisibility(host.btnSearch, View.GONE);
            // The host's search button is hidden in this phase and its listener is removed.
            host.btnSearch.setOnClickListener(null);
            ViewTools.setViewVisibility(host.btnSkip, View.VISIBLE);
            host.btnSkip.setOnClickListener(onHostClickListener);
            ViewTools.setViewVisibility(host.btnAction, View.VISIBLE);
            host.btnAction.setTextColor(getResources().getColor(R.color.white));
            host.btnAction.setBackgroundResource(R.color.main);
            host.btnAction.setOnClickListener(onHostClickListener);
            updateHostAction();
            
            ViewTools.setViewVisibility(host.barPhase, View.VISIBLE);
            ViewTools.setViewVisibility(host.viewPhase1, View.VISIBLE);
            ViewTools.setViewVisibility(host.viewPhase2, View.GONE);
            ViewTools.setViewVisibility(host.viewPhase3, View.GONE);
            host.setPhaseName(R.string.plan_select_country, R.id.phase_1);
        }
    }
    
    /**
     * Counts the selected items and sets the action label. It is called after a list load and
     * after each row selection change.
     */
    void updateHostAction() {
        synchronized(adapter) {
            int selectCount = 0;
            int size = adapter.getCount();
            for (int i = 0; i < size; i++) {
                PlanCity itemData = adapter.get(i);
                if (itemData.isSelected) {
                    selectCount++;
                }
            }
            PlanActivity host = getPlanActivity();
            if (host != null) {
                if (selectCount == 0) {
                    host.btnAction.setText(R.string.plan_action_next);
                } else {
                    // Example: with 3 selected, "$1" becomes "3", and the text from the first '('
                    // to the end gets spanActionTip's size. The template must contain '(' for the
                    // span start to be a valid index.
                    String text = nextTemplate.replace("$1", String.valueOf(selectCount));
                    builder.append(text);
                    builder.setSpan(spanActionTip, text.indexOf('('), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    host.btnAction.setText(builder);
                    // Emptied so the next call starts from blank text.
                    builder.clearSpans();
                    builder.clear();
                }
            }
        }
    }
    
    /**
     * Looks up host.selectedCountryId across all continents and shows that country's name; nothing
     * changes if no country matches. The break only leaves the inner loop, so the remaining
     * continents are still scanned.
     */
    void setSelectCountryName(List<ContinentOption> dataSource) {
        PlanActivity host = getPlanActivity();
        if (host != null) {
            for (ContinentOption continent : dataSource) {
                for (ContinentOption.CountryOption country : continent.countries) {
                    if (country.id == host.selectedCountryId) {
                        setSelectCountryName(country);
                        break;
                    }
                }
            }
        }
    }
    
    private void setSelectCountryName(ContinentOption.CountryOption country) {
        // The Chinese name is preferred, and the English name is used when it is empty.
        countryName = TextUtils.isEmpty(country.chineseName) ? country.englisthName : country.chineseName;
        txtCity.setText(countryName);
        ViewTools.setViewVisibility(btnCity, View.VISIBLE);
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        // Results that arrive after detach are dropped, and each handled message dismisses the
        // loading indicator.
        if (!isDetached() && this.host != null) {
            dismissLoading();
            // what 0 carries an error text, 1 the parsed city list and -1 an invalid login token.
            if (msg.what == 0) {
                showToast((String) msg.obj, Toast.LENGTH_SHORT);
            } else if (msg.what == 1) {
                PlanActivity host = getPlanActivity();
                if (host != null) {
                    ArrayList<PlanCity> dataSource = (ArrayList<PlanCity>) msg.obj;
                    synchronized(adapter) {
                        adapter.clear();
                        adapter.addAll(dataSource);
                        adapter.notifyDataSetChanged();
                        updateHostAction();
                    }
                    // The same list also fills the host's city cache, under that cache's own lock.
                    synchronized(host.cacheDestinationCities) {
                        host.cacheDestinationCities.clear();
                        host.cacheDestinationCities.addAll(dataSource);
                    }
                }
                
            } else if (msg.what == -1) {
                LoginActivity.handleTokenInvalid();
            }
        }
        // Always reports the message as handled.
        return true;
    }
    
    /**
     * List adapter whose rows are SelectCityItemView; it also receives each row's selection
     * events.
     */
    private class AdapterImpl extends SynchronAdapter<PlanCity> implements HSZEventListener {

        @Override
        public synchronized View getView(int position, View convertView,
                ViewGroup parent) {
            SelectCityItemView itemView;
            if (convertView == null) {
                itemView = new SelectCityItemView(parent.getContext());
                itemView.selectEventListener = this;
                // Rows are pictureSize tall, matching the square picture size requested from the
                // server.
                itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, pictureSize));
            } else {
                itemView = (SelectCityItemView) convertView;
            }
            PlanCity itemData = get(position);
            itemView.update(itemData);
            return itemView;
        }

        @Override
        public void onEvent(Object... params) {
            // Any row selection change refreshes the selected count on the action label.
            updateHostAction();
        }
    }
    
    private void obtainData() {
        // Without a network, only a toast is shown and the list is left as it is.
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            final PlanActivity host = getPlanActivity();
            if (host != null) {
                // Asks for the cities of host.selectedCountryId with square pictures of
                // pictureSize on each side.
                RequestParams params = HTTP.obtainCities(host.selectedCountryId, new int[]{pictureSize, pictureSize});
                if (params != null) {
                    Request.Builder requestBuilder = params.toRequestBuilder();
                    Request request;
                    if (!(requestBuilder instanceof Request.Builder)) {
                        request = requestBuilder.build();
                    } else {
                        request = NBSOkHttp2Instrumentation.build(requestBuilder);
                    }
                    
                    // The loading indicator is keyed by the request's tag.
                    showLoading(request.tag().toString());
                    
                    OkHttpClient http = App.http;
                    Call call = !(http instanceof OkHttpClient) ? http.newCall(request)
                            : NBSOkHttp2Instrumentation.newCall(http, request);
                    call.enqueue(new JsonHttpResponse() {
                        
                        @Override
                        protected void onComplete(Object dataObject) {
                            String jsonString = dataObject.toString();
                            ELog.i(jsonString);
                            try {
                                JSONObject jsonData = (JSONObject) dataObject;
                                // A missing "cities" array gives an empty list through json2data
                                // instead of an error.
                                JSONArray array = jsonData.optJSONArray("cities");
                                ArrayList<PlanCity> dataSource = json2data(array);
                                
                                // Results go through the handler so handleMessage applies them;
                                // any parse failure sends message 0 with a generic error text
                                // instead.
                                handler.sendMessage(handler.obtainMessage(1, dataSource));
                            } catch (Exception e) {
                                ELog.e(e);
                                e.printStackTrace();
                                handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                            }
                        }
        
                        @Override
                        protected void onError(int code, String msg, Exception e) {
                            ELog.e("Error:" + code + " Msg:" +msg + " Exception:" + (e == null ? null : e.getMessage()));
                            // Errors with code -99998 are only logged. Other errors show a message
                            // only while the host is not finishing and the fragment is added.
                            if (code != -99998) {
                                if (host != null && !host.isFinishing() && isAdded()) {
                                    handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                                }
                            }
                        }
                    });
                }
            }
        }
    }
    
    /**
     * Builds one PlanCity per array entry. A null array gives an empty list, and a malformed entry
     * throws, so onComplete reports an error.
     */
    private ArrayList<PlanCity> json2data(JSONArray array) throws Exception {
        final int size = array == null ? 0 : array.length();
        ArrayList<PlanCity> dataSource = new ArrayList<PlanCity>(size);
        for (int i = 0; i < size; i++) {
            PlanCity data = new PlanCity(array.getJSONObject(i));
            dataSource.add(data);
        }
        return dataSource;
    }
}
