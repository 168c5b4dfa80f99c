/*
 * Second step of the trip-customization flow: it shows the first-step choices, loads city and
 * point-of-interest options from the server, and forwards every choice to the journey list on
 * confirm. First-step options, the chosen city and the owner destination id arrive as intent
 * extras. They are restored from the saved Bundle on re-creation. Network callbacks parse JSON
 * into Option objects and post them to the handler, and handleMessage stores or merges them into
 * cityOption and poiOption before redrawing the two item views. Picking cities starts a new POI
 * request filtered by those cities. Chosen POI data ids are kept in a set and re-applied to each
 * reloaded POI list. One SpannableStringBuilder is shared by all text-building methods, and each
 * clears it after use.
 */
package com.ixrivel.travel.customization;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.data.make.Option;
import com.ixrivel.travel.data.make.OptionItem;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Screen for the second step. It acts as click listener for the title-bar back icon and the added
 * confirm button.
 */
public class TravelMakeNextStepActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Handler message codes for the city and POI results. Code 0 is used directly for city-request
     * failures and network error toasts.
     */
    private final int HANDLER_UPDATE_CITY = 10;
    private final int HANDLER_UPDATE_POI = 11;
    private final int HANDLER_UPDATE_POI_FAIL = 12;

    protected RequestWrapper reqPoi;
    /**
     * 国家Position
     */
    private final int POSITION_COUNTRY = 0;
    /**
     * 天数Position
     */
    private final int POSITION_TRAVELS_DAYS = 1;

    /**
     * Data ids of the selected country and day-count items, parsed to int. They are the parameters
     * of both server requests.
     */
    protected int countryId, dayId;
    // 传入的目的地id
    private int fromDestinationId;

    private TitleBar titleBar;
    private TextView btnRight;
    private TextView txtSelectedMust;
    private TextView txtSelectedOption;
    // 必选＋可选地数据
    protected ArrayList<Option> selectedList = new ArrayList<Option>();
    /**
     * Data ids of the chosen POIs, not list positions, so a choice can be found again after the
     * POI list is replaced by a new request.
     */
    protected Set<Integer> selectedPoiData = new HashSet<Integer>();
    // 所选的城市
    protected DefaultItemData selectedCity;

    // 城市
    protected Option cityOption;
    // 景点
    protected Option poiOption;

    /**
     * Scratch builder reused by every text method. Each caller must leave it empty with no spans,
     * or the next caller's text and span offsets would be shifted.
     */
    private SpannableStringBuilder builder = new SpannableStringBuilder();

    private LinearLayout containerData;
    private TravelMakeItemView cityView, poiView;
    private TextView txtTip;

    /**
     * Shared by both item views. It tells the two views apart by the option key, not by the view
     * that fired.
     */
    protected final ItemClickResponse response = new ItemClickResponse() {
        @Override
        public void onEvent(int position, Option data, boolean add) {
            // A city change refreshes the summary and requests POIs again for the cities now
            // selected in cityOption.
            if ("toCity".equals(data.getKey())) {
                showSelectedData();
                obtainPoiOption(cityOption);
            } else if ("toPoi".equals(data.getKey())) {
                showSelectedData();
                // 记录选中的poi
                OptionItem optionItem = (OptionItem) data.getSourceData().getListData().get(position);
                // Position indexes the POI option's list data. Its data id is added on select and
                // removed on deselect, so the set mirrors the user's current picks.
                if (add) selectedPoiData.add(Integer.valueOf(optionItem.getDataId()));
                else if (selectedPoiData.contains(Integer.valueOf(optionItem.getDataId()))) {
                    selectedPoiData.remove(Integer.valueOf(optionItem.getDataId()));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_make_next);
        init();
        // A null state means a fresh start, so data comes from the intent and both lists are
        // fetched. Otherwise everything, including the fetched options, comes back from the Bundle
        // and no request is made.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            fromDestinationId = intent.getIntExtra("pid", 0);
            List<Option> temp = intent.getParcelableArrayListExtra("list");
            selectedList.clear();
            selectedList.addAll(temp);
            selectedCity = intent.getParcelableExtra("data");
            // This requires at least two options, each with one selection. For example, if option
            // 0 has selected positions [3], countryId is the data id of its list item 3, parsed to
            // int. An empty selection throws here.
            countryId = Integer.valueOf(((DefaultItemData) selectedList.get(POSITION_COUNTRY).getSourceData().getListData()
                    .get(selectedList.get(POSITION_COUNTRY).getSourceData().getselectedList().get(0))).getDataId());
            dayId = Integer.valueOf(((DefaultItemData) selectedList.get(POSITION_TRAVELS_DAYS).getSourceData().getListData()
                    .get(selectedList.get(POSITION_TRAVELS_DAYS).getSourceData().getselectedList().get(0))).getDataId());
            showFirstStepData();
            obtainCityOptions();
            // A null city loads the POIs for the whole country before any city is chosen.
            obtainPoiOption(null);
        } else {
            fromDestinationId = savedInstanceState.getInt("pid", 0);
            List<Option> temp = savedInstanceState.getParcelableArrayList("param1");
            selectedList.clear();
            selectedList.addAll(temp);
            selectedCity = savedInstanceState.getParcelable("param2");
            cityOption = savedInstanceState.getParcelable("param3");
            poiOption = savedInstanceState.getParcelable("param4");
            int[] ids = savedInstanceState.getIntArray("param5");
            countryId = ids[0];
            dayId = ids[1];
            showFirstStepData();
            // This redraws from the restored options. updatePoiOption also re-marks POIs found in
            // selectedPoiData.
            updateCityOption();
            updatePoiOption();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in the restore branch of onCreate. The ints are
        // packed in the same order, country then day.
        outState.putInt("pid", fromDestinationId);
        // 保存第一次选择的数据
        outState.putParcelableArrayList("param1", selectedList);
        outState.putParcelable("param2", selectedCity);
        // 保存第二次选择的数据
        outState.putParcelable("param3", cityOption);
        outState.putParcelable("param4", poiOption);
        // 保存countryId和dayId
        outState.putIntArray("param5", new int[]{countryId, dayId});
        super.onSaveInstanceState(outState);
    }

    /**
     * 展示第一步的数据
     */
    private void showFirstStepData() {
        // Two spaces separate the items. The span offsets below depend on this same separator
        // length.
        String space = "  ";
        for (int i = 0; i < selectedList.size(); i++) {
            Option option = selectedList.get(i);
            buildOptionText(builder, option, space);
        }
        int start = 0, end = 0;
        int len = space.length();
        for (int i = 0; i < selectedList.size(); i++) {
            Option option = selectedList.get(i);
            if ("country".equals(option.getKey()) || "days".equals(option.getKey())) {
                // The offsets assume the country is at index 0 and the days option at index 1, as
                // in the POSITION constants. For "France" and "5" the text is "France  5  ".
                // Country: start = 0 + 2*0 = 0, end = 6. Days: start = 6 + 2*1 = 8, end = 9.
                start = end + len * i;
                DefaultItemData tmp = (DefaultItemData) option.getSourceData().getListData()
                        .get(option.getSourceData().getselectedList().get(0));
                end = start + tmp.getText().length();
                // The span recolors the value and also shrinks its text size when drawn.
                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.background)) {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_small));
                    }
                };
                builder.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        txtSelectedMust.setText(builder);
        txtSelectedMust.setVisibility(View.VISIBLE);
        // The TextView keeps its own copy of the text, so the shared builder can be emptied for
        // the next user.
        builder.clear();
        builder.clearSpans();
    }

    private void showSelectedData() {
        // The line is shown only when a city or a POI is selected, and is hidden otherwise.
        if ((cityOption != null && !cityOption.getSourceData().getselectedList().isEmpty()) ||
                (poiOption != null && !poiOption.getSourceData().getselectedList().isEmpty())) {
            txtSelectedOption.setVisibility(View.VISIBLE);
            String space = "  ";
            buildOptionText(builder, cityOption, space);
            buildOptionText(builder, poiOption, space);
            txtSelectedOption.setText(builder);
            builder.clear();
            builder.clearSpans();
        } else txtSelectedOption.setVisibility(View.GONE);
    }

    /**
     * 拼接option
     */
    private void buildOptionText(SpannableStringBuilder builder, Option option, String space) {
        // A null option is skipped, so this can run before the city or POI data has arrived.
        if (option != null) {
            List<Integer> selectedList = option.getSourceData().getselectedList();
            List<OptionItem> listData = (List<OptionItem>) option.getSourceData().getListData();
            synchronized (option) {
                if (!selectedList.isEmpty()) {
                    // The travel type, city and POI options may hold several selections, and every
                    // one is appended. Other keys show only their first selection.
                    if ("travelType".equals(option.getKey()) || "toCity".equals(option.getKey())
                            || "toPoi".equals(option.getKey())) {
                        for (int i : selectedList) {
                            builder.append(listData.get(i).getText());
                            builder.append(space);
                        }
                    } else {
                        builder.append(listData.get(selectedList.get(0)).getText());
                        builder.append(space);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The pending POI request is cancelled through its tag, so its callback does not post into
        // a closed screen.
        if (reqPoi != null && reqPoi.request != null) {
            App.http.cancel(reqPoi.request.tag());
            reqPoi = null;
        }
        super.onDestroy();
    }

    private void init() {
        initLoading();
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.getLeftImageView().setOnClickListener(this);

        int padding = getResources().getDimensionPixelSize(R.dimen.padding_medium);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // The confirm button is created in code and pinned to the right of the title bar. The id
        // it gets here is the anchor of that rule.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.right_tag);
        btnRight = new HSZTextView(this);
        btnRight.setId(R.id.right_tag);
        btnRight.setGravity(Gravity.CENTER);
        btnRight.setText(R.string.ok);
        btnRight.setBackgroundResource(R.color.title_bar_background);
        btnRight.setTextColor(getResources().getColor(R.color.text_black));
        btnRight.setPadding(padding, padding, padding, padding);
        btnRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimensionPixelSize(R.dimen.text_pretty));
        btnRight.setOnClickListener(this);
        titleBar.addView(btnRight, params);

        txtSelectedMust = (TextView) findViewById(R.id.selected_must);
        txtSelectedMust.setVisibility(View.GONE);

        txtSelectedOption = (TextView) findViewById(R.id.selected_option);
        txtSelectedOption.setVisibility(View.GONE);

        containerData = (LinearLayout) findViewById(R.id.container);
        cityView = new TravelMakeItemView(this);
        cityView.setClickResponse(response);
        poiView = new TravelMakeItemView(this);
        poiView.setClickResponse(response);
        // The city view always sits above the POI view in the container.
        containerData.addView(cityView, 0);
        containerData.addView(poiView, 1);

        txtTip = (TextView) findViewById(R.id.tip);
        // The tip span covers the characters from the length of the first tip string up to the
        // length of the second tip string within the full tip text.
        int start = getResources().getString(R.string.travel_make_finish_tip1).length(),
                end = getResources().getString(R.string.travle_make_finish_tip2).length();
        builder.append(getResources().getString(R.string.travel_make_finish_tip));
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.text_black)) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_small));
            }
        };
        builder.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        txtTip.setText(builder);
        builder.clear();
        builder.clearSpans();
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.getLeftImageView()) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == btnRight) {
            // Without a signed-in user, the login screen is opened and this screen stays.
            if (App.SELF == null) {
                showToast(R.string.please_login, Toast.LENGTH_SHORT);
                LoginActivity.start(this);
            } else {
                // The list passed on holds the first-step options, followed by the city and POI
                // options when they have loaded.
                ArrayList<Option> tempList = new ArrayList<Option>();
                tempList.addAll(selectedList);
                if (cityOption != null) {
                    tempList.add(cityOption);
                }
                if (poiOption != null) {
                    tempList.add(poiOption);
                }
                // The city comes from the intent or restored extra, not from the city list on this
                // screen.
                int cityId = Integer.parseInt(selectedCity.getDataId());
                Intent intent = new Intent(this, JourneyListActivity.class);
                intent.putExtra("id", new int[]{countryId, cityId});
                intent.putExtra("pid", fromDestinationId);
                intent.putParcelableArrayListExtra("param2", tempList);
                startActivity(intent);
                finish();
            }
            // The statistics event is recorded on every confirm tap, whether or not the user is
            // signed in.
            App.backstage.addStatistics(App.backstage.statistics.customJourneyAction(getApplicationContext(),
                    "ok", fromDestinationId));
        }
    }

    /**
     * 更新已选择的景点
     */
    private void synPoiSelectedData() {
        // Each POI list position whose data id is in the set is added to the option's selected
        // positions. This is how picks survive a reload filtered by city.
        if (selectedPoiData != null && !selectedPoiData.isEmpty()) {
            for (int i = 0; i < poiOption.getSourceData().getListData().size(); i++) {
                OptionItem temp = (OptionItem) poiOption.getSourceData().getListData().get(i);
                if (selectedPoiData.contains(Integer.valueOf(temp.getDataId()))) {
                    poiOption.getSourceData().getselectedList().add(i);
                }
            }
        }
    }

    private void updateCityOption() {
        if (cityOption != null) {
            synchronized (cityOption) {
                // An option with an empty list hides its view, so a city without results leaves no
                // empty section.
                if (cityOption != null && !cityOption.getSourceData().getListData().isEmpty()) {
                    cityView.setVisibility(View.VISIBLE);
                    cityView.update(cityOption);
                } else {
                    cityView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void updatePoiOption() {
        if (poiOption != null) {
            synchronized (poiOption) {
                if (poiOption != null && !poiOption.getSourceData().getListData().isEmpty()) {
                    poiView.setVisibility(View.VISIBLE);
                    // The POI view's loading indicator, turned on in obtainPoiOption, is hidden
                    // once data is shown.
                    poiView.setLoadingViewVisible(View.GONE);
                    synPoiSelectedData();
                    poiView.update(poiOption);
                } else {
                    poiView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Code 0 shows the error text from the city request or parse failure and ends the
            // full-screen loading.
            case 0:
                dismissLoading();
                showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
                break;
            case HANDLER_UPDATE_CITY:
                dismissLoading();
                final Option city = (Option) msg.obj;
                if (cityOption == null) {
                    cityOption = city;
                    updateCityOption();
                } else {
                    // Later results are merged into the existing object under its lock instead of
                    // replacing the reference.
                    synchronized (cityOption) {
                        cityOption.copyFrom(city);
                        updateCityOption();
                    }
                }
                break;
            case HANDLER_UPDATE_POI:
                final Option poi = (Option) msg.obj;
                if (poiOption == null) {
                    poiOption = poi;
                    updatePoiOption();
                } else {
                    synchronized (poiOption) {
                        poiOption.copyFrom(poi);
                        updatePoiOption();
                    }
                }
                break;
            case HANDLER_UPDATE_POI_FAIL:
                poiView.setLoadingViewVisible(View.GONE);
                showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
                break;
        }
        return true;
    }

    protected void obtainPoiOption(Option cityOption) {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }
        poiView.setLoadingViewVisible(View.VISIBLE);
        // The selected city data ids are joined with commas. For example, selected positions [0,
        // 2] with data ids 12 and 15 give "12,15".
        if (cityOption != null && cityOption.getSourceData().getselectedList().size() > 0) {
            int size = cityOption.getSourceData().getselectedList().size();
            for (int i = 0; i < size; i++) {
                OptionItem temp = (OptionItem) cityOption.getSourceData().getListData()
                        .get(cityOption.getSourceData().getselectedList().get(i));
                builder.append(temp.getDataId());
                if (i != size - 1) {
                    builder.append(",");
                }
            }
        }
        // Any earlier POI request is cancelled first, so a later city change supersedes it.
        if (reqPoi != null && reqPoi.request != null) {
            App.http.cancel(reqPoi.request.tag());
            reqPoi = null;
        }
        // With no city selected the builder is empty and null is passed, which asks for POIs by
        // country alone.
        reqPoi = HTTP.getTravelMakePoiOptions(countryId, builder.length() > 0 ? builder.toString() : null);
        App.http.newCall(reqPoi.request).enqueue(new JsonHttpResponse(getApplicationContext()) {
            @Override
            protected void onComplete(Object data) {
                ELog.i(data.toString());
                try {
                    final Option poi = new Option((JSONObject) data, "toPoi");
                    handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_POI, poi));
                    reqPoi = null;
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                    if (!isDestroyed) {
                        handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_POI_FAIL,
                                getString(R.string.err_obtain_data)));
                    }
                    reqPoi = null;
                }
            }

            @Override
            protected void onError(int errorCode, String msg, Exception e) {
                ELog.e("Error:" + errorCode + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                // Errors are forwarded for display unless the code is -99998. reqPoi is cleared in
                // every case.
                if (errorCode != -99998) {
                    handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_POI_FAIL, msg));
                }
                reqPoi = null;
            }
        });
        // This clears the shared builder after the ids are read into the request, before any
        // callback can run.
        builder.clear();
    }

    protected void obtainCityOptions() {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }
        showLoading();
        // req is the request field from the base class. Unlike reqPoi, it is not cancelled in this
        // class's onDestroy.
        req = HTTP.getTravelMakeCityOptions(countryId, dayId);
        App.http.newCall(req.request).enqueue(new JsonHttpResponse(getApplicationContext()) {
            @Override
            protected void onComplete(Object data) {
                ELog.i(data.toString());
                try {
                    // The parsed JSON gets the key "toCity", which is what the click response and
                    // buildOptionText use to recognize the city option.
                    final Option city = new Option((JSONObject) data, "toCity");
                    handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_CITY, city));
                    req = null;
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                    if (!isDestroyed) {
                        handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                    }
                    req = null;
                }
            }

            @Override
            protected void onError(int errorCode, String msg, Exception e) {
                ELog.e("Error:" + errorCode + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                if (errorCode != -99998) {
                    handler.sendMessage(handler.obtainMessage(0, msg));
                }
                req = null;
            }
        });
    }

}
