/*
 * Builds the first step of a custom travel plan: a list of option rows (country, travel days,
 * times, companions, travel type) plus an HTML header and a starting-city label. Option data comes
 * from a local cache keyed by country id or from a network request, and is turned into `Option`
 * objects by `json2data`. Network callbacks never touch views directly. They post messages that
 * `handleMessage` applies on the handler's thread. Choosing a country triggers a second request
 * that inserts or replaces the travel-days row at index 1. The "next" button checks that indices 0
 * and 1 have selections before starting the next activity.
 */
package com.ixrivel.travel.customization;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.filter.SingleChoose;
import com.ixrivel.filter.SingleSelectorActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.Config;
import com.ixrivel.travel.R;
import com.ixrivel.travel.Utils;
import com.ixrivel.travel.data.make.Option;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.location.HSZLocation;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.HSZButton;
import elmevan.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelMakeFirstStepFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Message code for travel-days results. It is kept apart from codes 0 (error text) and 1 (full
     * option list), which `handleMessage` also handles.
     */
    private final int HANDLER_UPDATE_TRAVEL_DAYS = 10;
    private final int REQUEST_LOCATION = 100;
    /**
     * Cache lifetime in milliseconds: 4 × 60 × 60 × 1000 = 14,400,000, i.e. four hours.
     */
    private final long CACHE_TIME = 4 * 60 * 60 * 1000;

    /**
     * Row count when the travel-days option is present. Without it, `json2data` yields
     * OPTION_COUNT − 1 = 4 rows.
     */
    private final int OPTION_COUNT = 5;
    private final int TRAVEL_DAYS_POSITION = 1;
    private final int MUST_SELECTED_COUNT = 2; // 前两个必须选择
    /**
     * Backs both the visible rows and the saved instance state, and is passed to the next step.
     * Every read or mutation is done while holding its lock.
     */
    protected final ArrayList<Option> optionList = new ArrayList<Option>();

    /**
     * Header page address, filled by `json2data` from the "html" field and restored from saved
     * state under "param2".
     */
    protected String url;

    private View btnBack;
    private TextView btnRight;
    private TitleBar barTitle;
    private TextView txtLocation;
    private WebView txtHeader;
    private LinearLayout containerData;

    protected int cityId;
    protected int countryId;
    protected DefaultItemData locCity;

    /**
     * Without a network, only a toast is shown. Otherwise the options for the current `countryId`
     * are requested, and the raw response is cached under the same id that `onViewCreated` looks
     * up.
     */
    protected void obtainData() {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            showLoadingDialog();
            req = HTTP.getTravelMakeOptions(countryId);
            App.http.newCall(req.request).enqueue(
                    new JsonHttpResponse(host.getApplicationContext()) {

                @Override
                protected void onComplete(Object data) {
                    ELog.i(data.toString());
                    JSONObject json = (JSONObject) data;
                    try {
                        List<Option> list = json2data(json);
                        // Stores the response text with the current time, which `onViewCreated`
                        // later compares against CACHE_TIME.
                        Cache.insert(
                                new Cache(Cache.getCacheId("option", null, String.valueOf(countryId)),
                                data.toString(), System.currentTimeMillis()),
                                App.DB);
                        // Code 1 carries the parsed list so `handleMessage` can build the rows.
                        handler.sendMessage(handler.obtainMessage(1, list));
                        req = null;
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        if (host != null) {
                            handler.sendMessage(handler.obtainMessage(0, host
                                    .getString(R.string.err_obtain_data)));
                        }
                        req = null;
                    }
                }

                @Override
                protected void onError(int code, String msg, Exception err) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:"
                            + (err == null ? null : err.getMessage()));
                    // For any code other than -99998, the message text is shown as a toast via
                    // code 0. In every path `req` is cleared afterwards.
                    if (code != -99998) {
                        handler.sendMessage(handler.obtainMessage(0, msg));
                    }
                    req = null;
                }
            });
        }
    }

    /**
     * Parses in a fixed order: country, then days (only when not opened from home), then times,
     * together and travelType. Index 1 is therefore the days row when present, which
     * `handleMessage` and `onClick` rely on. `getJSONObject` throws if any of these keys is
     * missing. As a side effect, `url` is set, or set to an empty string when "html" is absent.
     */
    protected ArrayList<Option> json2data(JSONObject json)
            throws JSONException {
        ArrayList<Option> data = new ArrayList<Option>();
        url = json.optString("html");
        JSONObject jsonOption = json.getJSONObject("option");
        Option option = new Option(jsonOption.getJSONObject("country"),
                "country");
        // When a country id was passed in, it is preselected in the country option.
        if (countryId != -1) {
            option.getSourceData().setSelected(String.valueOf(countryId));
        }
        data.add(option);
        if (!isFromHome()) {
            Option option1 = new Option(jsonOption.getJSONObject("days"),
                    "days");
            data.add(option1);
        }
        Option option1 = new Option(jsonOption.getJSONObject("times"),
                "times");
        data.add(option1);
        Option option2 = new Option(jsonOption.getJSONObject("together"),
                "together");
        data.add(option2);
        Option option3 = new Option(jsonOption.getJSONObject("travelType"),
                "travelType");
        data.add(option3);

        return data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns the already inflated view so the setup below runs only once per fragment
        // instance.
        if (root != null) {
            return root;
        }
        root = inflater.inflate(R.layout.travel_make_first_step, container,
                false);
        initLoading();
        barTitle = (TitleBar) root.findViewById(R.id.title_bar);
        btnBack = barTitle.getLeftImageView();
        btnBack.setOnClickListener(this);

        int padding = getResources().getDimensionPixelSize(
                R.dimen.padding_medium);
        // The "next step" button is created in code and pinned to the right edge of the title bar,
        // vertically centred.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.right_tag);
        btnRight = new HSZButton(host);
        btnRight.setId(R.id.right_tag);
        btnRight.setGravity(Gravity.CENTER);
        btnRight.setPadding(padding, padding, padding, padding);
        btnRight.setBackgroundResource(android.R.color.transparent);
        btnRight.setText(R.string.next_step);
        btnRight.setTextColor(getResources().getColor(R.color.text_black));
        btnRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimensionPixelSize(R.dimen.text_pretty));
        btnRight.setOnClickListener(this);
        barTitle.addView(btnRight, titleParams);

        txtHeader = (WebView) root.findViewById(R.id.html);

        txtLocation = (TextView) root.findViewById(R.id.location);
        txtLocation.setOnClickListener(this);

        containerData = (LinearLayout) root.findViewById(R.id.container);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // On a first start, the ids come from the arguments, or both are set to -1 when there are
        // none, which marks the fragment as opened from home.
        if (savedInstanceState == null) {
            Bundle bundle = this.getArguments();
            if (bundle == null) {
                cityId = -1;
                countryId = -1;
            } else {
                cityId = bundle.getInt("id");
                countryId = bundle.getInt("pid");
            }

            setCurrentCity(App.getLocation());

            try {
                Cache cache = Cache.findById(
                        Cache.getCacheId("option", null, String.valueOf(countryId)), App.DB);
                // Missing cache → fetch only. Cache older than four hours → render the stale data
                // now and refresh in the background. Fresh cache → render only. Example: a
                // timestamp 5 hours old gives a difference of 18,000,000 > 14,400,000, so both
                // branches run.
                final long timestamp = cache == null ? 0 : cache.getTimestamp();
                if (timestamp == 0) {
                    obtainData();
                } else if (System.currentTimeMillis() - timestamp > CACHE_TIME) {
                    obtainData();
                    List<Option> lists = json2data(new JSONObject(cache
                            .getContent()));
                    initData(lists);
                } else {
                    List<Option> lists = json2data(new JSONObject(cache
                            .getContent()));
                    initData(lists);
                }
            } catch (Exception e) {
                ELog.e(e);
                e.printStackTrace();
            }
        } else {
            // Restores with the same keys `onSaveInstanceState` writes. No network call is made on
            // this path.
            cityId = savedInstanceState.getInt("id");
            countryId = savedInstanceState.getInt("pid");
            url = savedInstanceState.getString("param2");
            ArrayList<Option> tmp = savedInstanceState
                    .getParcelableArrayList("data");
            locCity = savedInstanceState.getParcelable("param1");
            // Assumes `locCity` was saved, since `setCurrentCity` always assigns it before state
            // can be saved.
            showLocationData(locCity.getText());
            initData(tmp);
        }

        if (isFromHome()) {
            // 首页进来隐藏回退
            btnBack.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("id", cityId);
        outState.putInt("pid", countryId);
        outState.putParcelable("param1", locCity);
        outState.putParcelableArrayList("data", optionList);
        outState.putString("param2", url);
        super.onSaveInstanceState(outState);
    }

    /**
     * True only when both ids are -1. The travel-days option is then left out initially and the
     * back button is hidden.
     */
    private boolean isFromHome() {
        return cityId == -1 && countryId == -1;
    }

    /**
     * Resolves the display city from the device location through `Utils` and updates the location
     * label.
     */
    public void setCurrentCity(HSZLocation loc) {
        locCity = Utils.getUserChooseCityData(host, loc);
        showLocationData(locCity.getText());
    }

    /**
     * Null or empty lists are ignored, so the previous rows stay. Otherwise the list and views are
     * rebuilt together, keeping view index i matched to `optionList` index i. A spacer of
     * `home_tag_height` is appended after the last row.
     */
    private void createViews(List<Option> lists) {
        if (host != null && lists != null && lists.size() > 0) {
            synchronized (optionList) {
                optionList.clear();
                optionList.addAll(lists);
                containerData.removeAllViews();
                for (int i = 0; i < optionList.size(); i++) {
                    TravelMakeItemView item = new TravelMakeItemView(host);
                    item.update(optionList.get(i));
                    item.setClickResponse(response);
                    containerData.addView(item);
                }
                View space = new View(host);
                containerData.addView(space, ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.home_tag_height));
            }
        }
    }

    /**
     * `loadUrl` is posted to the WebView so it runs after the current UI work, using the `url` set
     * by the preceding `json2data` call.
     */
    private void initData(final List<Option> lists) {
        createViews(lists);
        txtHeader.post(new Runnable() {
            @Override
            public void run() {
                txtHeader.loadUrl(url);
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message first dismisses the loading dialog, including travel-days results.
        dismissLoadingDialog();
        switch (msg.what) {
            case 0:
                if (host != null) {
                    showToast((String) msg.obj, Toast.LENGTH_SHORT);
                }
                break;
            case 1:
                @SuppressWarnings("unchecked")
                final List<Option> lists = (List<Option>) msg.obj;
                initData(lists);
                break;
            // An `Option` payload means success, while a String payload is an error text. On
            // error, the existing days row is hidden via `updateTravelDayState`.
            case HANDLER_UPDATE_TRAVEL_DAYS:
                if (msg.obj instanceof Option) {
                    final Option travelDaysOption = (Option) msg.obj;
                    if (travelDaysOption != null) {
                        synchronized (optionList) {
                            if (optionList.size() == OPTION_COUNT - 1) { // 本来没有旅行天数
                                optionList.add(TRAVEL_DAYS_POSITION, travelDaysOption);
                            } else if (optionList.size() == OPTION_COUNT) { // 本来就有旅行天数
                                // The existing days option is updated in place and its old row
                                // removed, so the new row added below takes its position.
                                optionList.get(TRAVEL_DAYS_POSITION).copyFrom(travelDaysOption);
                                containerData.removeViewAt(TRAVEL_DAYS_POSITION);
                            }

                            // 更新界面
                            TravelMakeItemView item = new TravelMakeItemView(host);
                            // Runs in both branches: a fresh row for index 1 is inserted into the
                            // container at the same index as in `optionList`.
                            item.update(optionList.get(TRAVEL_DAYS_POSITION));
                            containerData.addView(item, TRAVEL_DAYS_POSITION);
                        }
                    }
                } else if (msg.obj instanceof String && host != null) {
                    showToast((String) msg.obj, Toast.LENGTH_SHORT);
                    updateTravelDayState();
                }
                break;
        }
        return true;
    }

    /**
     * Reacts only when a country option gains a selection. The first selected entry is used as an
     * index into the list data, and that entry's data id is the country whose travel days are
     * requested.
     */
    private final ItemClickResponse response = new ItemClickResponse() {
        @Override
        public void onEvent(int position, Option result, boolean isAdd) {
            if (result != null && isAdd) {
                if ("country".equals(result.getKey()) && result.getSourceData().getselectedList().size() > 0) {
                    final int selectedId = result.getSourceData().getselectedList().get(0);
                    if (selectedId > -1) {
                        obtainTravelDaysData(Integer.valueOf(result.getSourceData().getListData().get(selectedId).getDataId()));
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            if (host != null) {
                host.setResult(Activity.RESULT_CANCELED);
                host.finish();
            }
        } else if (v == btnRight) {
            // Example: cityId 0 and countryId 12 give 12, while cityId 35 gives 35.
            final int fromDestinationId = cityId == 0 ? countryId : cityId; // 城市id为0时使用国家id
            synchronized (optionList) {
                // Index 0 must be the country and index 1 the travel days. A missing selection
                // shows that option's title as a toast and returns before the statistics call.
                if (optionList.size() >= MUST_SELECTED_COUNT) { // 为空容错判断
                    if (optionList.get(0).getSourceData().getselectedList().size() == 0) { // 没有国家
                        showToast(optionList.get(0).getTitle(), Toast.LENGTH_SHORT);
                        return;
                    } else if (optionList.get(1).getSourceData().getselectedList().size() == 0) { // 没有旅行天数
                        showToast(optionList.get(1).getTitle(), Toast.LENGTH_SHORT);
                        return;
                    } else { // 选择了国家和旅行天数
                        // Passes the origin city and the full option list with current selections
                        // to the next step.
                        Intent intent = new Intent(host, TravelMakeNextStepActivity.class);
                        intent.putExtra("pid", fromDestinationId);
                        intent.putExtra("data", locCity);
                        intent.putParcelableArrayListExtra("list", optionList);
                        startActivity(intent);
                    }
                }
            }

            //记录自定义旅行行为
            App.backstage.addStatistics(App.backstage.statistics.customJourneyAction(host.getApplicationContext(), "next", fromDestinationId));
        } else if (v == txtLocation && host != null) {
            // Opens a single-choice picker over the cached "cond_fromcity" list, preselecting the
            // current city or "0". Nothing opens when that cache is empty.
            ArrayList<DefaultItemData> data = DefaultItemData
                    .getCache("cond_fromcity");
            if (data != null && data.size() > 0) {
                SingleChoose tmpData = new SingleChoose();
                tmpData.setListData(data);
                tmpData.setSelected(locCity == null ? "0" : locCity.getDataId());
                SingleSelectorActivity.start(host, getResources().getString(R.string.travel_make_start_city), tmpData, REQUEST_LOCATION);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_LOCATION) {
                // The picked city is copied into the existing `locCity` object, shown in the label
                // and persisted through `Config` so later screens use it.
                DefaultItemData currentCity = (DefaultItemData) data
                        .getParcelableExtra("result");
                if (currentCity != null) {
                    locCity.setId(currentCity.getDataId());
                    locCity.setParentId(currentCity.getParentId());
                    locCity.setText(currentCity.getText());
                    showLocationData(currentCity.getText());
                    Config.setUserChooseCityData(currentCity.getDataId(), currentCity.getParentId(), currentCity.getText());
                }
            }
        }
    }

    /**
     * The parameter is the selected country from the click response, not the `countryId` field.
     * Any pending request is cancelled by its tag first, so only the latest selection's result is
     * posted.
     */
    private void obtainTravelDaysData(final int countryId) {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(getString(R.string.err_network), Toast.LENGTH_SHORT);
            // Without a network, the days row is hidden immediately, since no data will arrive.
            updateTravelDayState();
        } else {
            if (req != null && req.request != null) {
                App.http.cancel(req.request.tag());
                req = null;
            }

            showLoadingDialog();
            req = HTTP.getTravelDaysOptions(countryId);
            App.http.newCall(req.request).enqueue(
                    new JsonHttpResponse(host.getApplicationContext()) {

                        @Override
                        protected void onComplete(Object data) {
                            ELog.i(data.toString());
                            JSONObject json = (JSONObject) data;
                            try {
                                // The response is treated as the days option itself, not wrapped
                                // in an "option" object as in `json2data`.
                                Option option = new Option(json, "days");
                                handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_TRAVEL_DAYS, option));
                                req = null;
                            } catch (Exception e) {
                                ELog.e(e);
                                e.printStackTrace();
                                if (host != null) {
                                    handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_TRAVEL_DAYS, host
                                            .getString(R.string.err_obtain_data)));
                                }
                                req = null;
                            }
                        }

                        @Override
                        protected void onError(int code, String msg, Exception err) {
                            ELog.e("Error:" + code + " Msg:" + msg + " Exception:"
                                    + (err == null ? null : err.getMessage()));
                            if (code != -99998) {
                                // Errors also go through the travel-days code, so `handleMessage`
                                // shows the text and hides the days row.
                                handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_TRAVEL_DAYS, msg));
                            }
                            req = null;
                        }
                    });
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        updateTravelDayState();
    }

    private void updateTravelDayState() {
        synchronized (optionList) {
            // Acts only when five rows exist, hiding the view at index 1, which matches the days
            // option's position in `optionList`.
            if (optionList.size() == OPTION_COUNT) {
                containerData.getChildAt(TRAVEL_DAYS_POSITION).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The localized template must contain "$1", which is replaced by the city text.
     */
    private void showLocationData(String location) {
        final String locStr = getResources().getString(R.string.travel_make_location);
        txtLocation.setText(locStr.replace("$1", location));
    }
}
