/*
 * Shows a paginated list of travel products for one country or city, which the user can narrow
 * with four filters: sort tag, departure city, destination and start time. Filter options come
 * from a per-place cache entry or a network request. filterJson2data parses them into four lists
 * that feed the selector screens, and the filter buttons stay disabled until those lists exist.
 * Each filter choice comes back through onActivityResult, which updates its field and label and
 * reloads page 1 through obtainData. Results are posted as messages that handleMessage passes to
 * updateList. Filter values, option lists and loaded rows are saved and restored across recreation
 * under fixed bundle keys.
 */
package com.ixrivel.travel.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.filter.FestivalSingleChoose;
import com.ixrivel.filter.SingleChoose;
import com.ixrivel.filter.SingleSelectorActivity;
import com.ixrivel.filter.SpecialSelectorActivity;
import com.ixrivel.newproduct.NewProductDetailActivity;
import com.ixrivel.tehui.home.filter.Festival;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.condition.Destination;
import com.ixrivel.travel.data.condition.DestinationItem;
import com.ixrivel.travel.data.condition.DestinationSingleChoose;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.util.Tools;
import elmevan.widget.TitleBar;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravelProductsFilterActivity extends BaseActivity implements OnClickListener {
    /**
     * Prefix for the cache entry holding the filter options. It is combined with the place id, so
     * each country or city gets its own entry.
     */
    private final String CACHE_ID_TRAVEL_PRODUCT_FILTER = "product_filter";

    /**
     * Message code for filter-option results; handleMessage uses 0 for errors and 1 for list
     * pages. Message codes and request codes are separate spaces, so sharing the value 10 with
     * REQUEST_TYPE does not clash.
     */
    private final int HANDLER_UPDATE_FILTER = 10;
    private final String KEY_LIST_SORT = "list_sort";
    private final String KEY_LIST_CITY = "list_city";
    private final String KEY_LIST_DEST = "list_dest";
    private final String KEY_LIST_TIME = "list_time";

    /**
     * Request codes passed to the selector screens and matched in onActivityResult to tell which
     * filter came back.
     */
    private final int REQUEST_TYPE = 10;
    private final int REQUEST_FROM_CITY = 11;
    private final int REQUEST_DESTINATION = 12;
    private final int REQUEST_START_TIME = 13;

    /**
     * Margin put on the left, right and top of each row's inner view.
     */
    private int padding;
    /**
     * Cover size sent with every list request; both entries hold the same dimension, so covers are
     * requested square.
     */
    private int[] coverSize;
    private AdapterImpl adapter = new AdapterImpl();

    /**
     * cityId is -1 when no city was given, and countryId then serves as the cache key.
     */
    private int countryId;
    private int cityId;
    private String placeName;
    /**
     * An empty, null or "0" sortId counts as no sort chosen in updateSort. On a fresh start this
     * default is overwritten by the intent extra, which may be null.
     */
    private String sortId = "0";
    private String sortName;
    private String fromCityId;
    private String fromCityName;
    /**
     * A value of 0 or less means no destination, unless updateDestination seeds it from cityId.
     */
    private int destinationId;
    private String destinationName;
    private String startTimeId;
    private String startTimeName;

    private TitleBar barTitle;
    private FrameLayout containerType;
    private FrameLayout containerFromCity;
    private FrameLayout containerDestination;
    private FrameLayout containerStartTime;
    private TextView txtType;
    private TextView txtFromCity;
    private TextView txtDestination;
    private TextView txtStartTime;
    private HSZFooterView viewFooter;
    private HSZSimpleListView<Product> listView;

    /**
     * Option lists filled by filterJson2data or restored from saved state. An empty sorts, cities
     * or destinations list keeps its selector from opening; startTimes opens even when empty.
     */
    private ArrayList<DefaultItemData> sorts = new ArrayList<>();
    private ArrayList<DefaultItemData> cities = new ArrayList<>();
    private ArrayList<Destination> destinations = new ArrayList<>();
    private ArrayList<Festival> startTimes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_product_list);

        padding = getResources().getDimensionPixelSize(R.dimen.padding_large);
        int width = getResources().getDimensionPixelSize(R.dimen.travel_product_gallery_item_image_height);
        coverSize = new int[] { width, width };

        // init must run before any update call, because those methods use the views it looks up.
        init();

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            countryId = intent.getIntExtra("id", 0);
            // The default -1 marks "no city" for the cache key and for updateDestination.
            cityId = intent.getIntExtra("index", -1);
            placeName = intent.getStringExtra("title");
            // Default to an empty string so the title replace below never gets null, since
            // String.replace throws on a null replacement.
            if (TextUtils.isEmpty(placeName)) {
                placeName = "";
            }
            // sortId may arrive null; updateSort treats null the same as no sort.
            sortId = intent.getStringExtra("data");
            sortName = intent.getStringExtra("bundle");

            String title = getResources().getString(R.string.travel_product_title);
            barTitle.getTitleView().setText(title.replace("$1", placeName));

            // Runs after the extras are read so updateDestination can seed the destination from
            // cityId.
            initData();

            // Cache key uses cityId, or countryId when cityId is -1. For example, countryId 7 with
            // cityId -1 gives "7", and cityId 42 gives "42". A hit is parsed right here and
            // enables the buttons; a miss starts a network fetch.
            Cache cache = Cache.findById(Cache.getCacheId(CACHE_ID_TRAVEL_PRODUCT_FILTER, null, String.valueOf((cityId == -1 ? countryId : cityId))), App.DB);
            if (cache != null && !TextUtils.isEmpty(cache.getContent())) {
                try {
                    boolean isParseFinish = filterJson2data(new JSONObject(cache.getContent()));
                    updateFilterButtonState(isParseFinish);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                obtainFilterData();
            }

            // The first page is requested whether the filter options came from the cache or are
            // still loading.
            obtainData(1);
        } else {
            // Reads use the same keys written in onSaveInstanceState; a change to a key must be
            // made on both sides.
            countryId = savedInstanceState.getInt("pid");
            cityId = savedInstanceState.getInt("id");
            placeName = savedInstanceState.getString("title");
            sortId = savedInstanceState.getString("data");
            sortName = savedInstanceState.getString("bundle");
            fromCityId = savedInstanceState.getString("param1");
            fromCityName = savedInstanceState.getString("param2");
            destinationId = savedInstanceState.getInt("param3");
            destinationName = savedInstanceState.getString("param4");
            startTimeId = savedInstanceState.getString("param5");
            startTimeName = savedInstanceState.getString("content");

            // A missing or empty saved list leaves the matching field list unchanged.
            ArrayList<DefaultItemData> sortTmp = savedInstanceState.getParcelableArrayList(KEY_LIST_SORT);
            if (null != sortTmp && !sortTmp.isEmpty()) {
                sorts.clear();
                sorts.addAll(sortTmp);
            }
            ArrayList<DefaultItemData> cityTmp = savedInstanceState.getParcelableArrayList(KEY_LIST_CITY);
            if (null != cityTmp && !cityTmp.isEmpty()) {
                cities.clear();
                cities.addAll(cityTmp);
            }
            ArrayList<Destination> destTmp = savedInstanceState.getParcelableArrayList(KEY_LIST_DEST);
            if (null != destTmp && !destTmp.isEmpty()) {
                destinations.clear();
                destinations.addAll(destTmp);
            }
            ArrayList<Festival> timeTmp = savedInstanceState.getParcelableArrayList(KEY_LIST_TIME);
            if (null != timeTmp && !timeTmp.isEmpty()) {
                startTimes.clear();
                startTimes.addAll(timeTmp);
            }
            // Buttons are enabled when any option list was restored, rather than from a parse
            // result as on a fresh start.
            updateFilterButtonState(!sorts.isEmpty() || !cities.isEmpty() || !destinations.isEmpty() || !startTimes.isEmpty());

            String title = getResources().getString(R.string.travel_product_title);
            barTitle.getTitleView().setText(title.replace("$1", placeName));

            initData();

            // Rows are rebuilt from the bundle without a request; the saved list holds every
            // loaded page, and nextPage lets the footer continue paging.
            int page = savedInstanceState.getInt("index");
            int nextPage = savedInstanceState.getInt("code");
            List<Product> list = savedInstanceState.getParcelableArrayList("list");

            String name = Product.class.getName();
            ListDataWrapper<Product> wrapper = new ListDataWrapper<Product>(name, page, nextPage, 0, false, list);
            updateList(wrapper);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys pair with the reads in onCreate, for example "pid" for countryId and "param3" for
        // destinationId.
        outState.putInt("pid", countryId);
        outState.putInt("id", cityId);
        outState.putString("title", placeName);
        outState.putString("data", sortId);
        outState.putString("bundle", sortName);

        outState.putParcelableArrayList(KEY_LIST_SORT, sorts);
        outState.putParcelableArrayList(KEY_LIST_CITY, cities);
        outState.putParcelableArrayList(KEY_LIST_DEST, destinations);
        outState.putParcelableArrayList(KEY_LIST_TIME, startTimes);

        outState.putString("param1", fromCityId);
        outState.putString("param2", fromCityName);
        outState.putInt("param3", destinationId);
        outState.putString("param4", destinationName);
        outState.putString("param5", startTimeId);
        outState.putString("content", startTimeName);

        // Paging position and all loaded rows are saved so the list can be rebuilt after
        // recreation.
        outState.putInt("index", adapter.page);
        outState.putInt("code", adapter.nextPage);
        outState.putParcelableArrayList("list", adapter.getAll());

        super.onSaveInstanceState(outState);
    }

    private void init() {
        initLoading();

        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);

        containerType = (FrameLayout) findViewById(R.id.container_type);
        containerFromCity = (FrameLayout) findViewById(R.id.container_from_city);
        containerDestination = (FrameLayout) findViewById(R.id.container_destination);
        containerStartTime = (FrameLayout) findViewById(R.id.container_starttime);

        txtType = (TextView) findViewById(R.id.type);
        txtFromCity = (TextView) findViewById(R.id.from_city);
        txtDestination = (TextView) findViewById(R.id.destination);
        txtStartTime = (TextView) findViewById(R.id.starttime);

        containerType.setOnClickListener(this);
        containerFromCity.setOnClickListener(this);
        containerDestination.setOnClickListener(this);
        containerStartTime.setOnClickListener(this);

        viewFooter = new HSZFooterView(this);
        // The image is given to the footer as its empty view.
        ImageView emptyView = HSZAbstractListViewAdapter.createImageDefaultEmptyView(this, R.drawable.result_default);
        viewFooter.setEmptyView(emptyView);
        viewFooter.setAdapter(adapter);

        listView = (HSZSimpleListView<Product>)findViewById(R.id.listview);
        listView.setBackgroundColor(getResources().getColor(R.color.grey_lv5));
        // Transparent selector and no dividers; rows get their spacing from the margins set in
        // Item.
        listView.setSelector(new ColorDrawable(0));
        listView.setDivider(new ColorDrawable(0));
        listView.setDividerHeight(0);
        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(false);

        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(viewFooter);
        listView.setAdapter(adapter);

        // All filter buttons start disabled until option lists are available.
        updateFilterButtonState(false);
    }

    /**
     * Refreshes all four filter labels from the current fields.
     */
    private void initData() {
        updateSort();
        updateFromCity();
        updateDestination();
        updateStartTime();
    }

    private void updateSort() {
        // A null, empty or "0" id, or an empty name, shows the default icon and blank text.
        if (TextUtils.isEmpty(sortId) || "0".equals(sortId) || TextUtils.isEmpty(sortName)) {
            txtType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tehui_home_filter_default, 0);
            txtType.setText("");
        } else {
            txtType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tehui_home_filter_add_choose, 0);
            txtType.setText(sortName);
        }
    }

    private void updateFromCity() {
        // Only a valid id and name change the label; otherwise it is left as it was.
        if (!TextUtils.isEmpty(fromCityId) && !"0".equals(fromCityId) && !TextUtils.isEmpty(fromCityName)) {
            txtFromCity.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tehui_home_filter_add_choose, 0);
            txtFromCity.setText(fromCityName);
        }
    }

    /**
     * Takes the chosen destination if set. Otherwise it falls back to the opening city: with
     * cityId 42 it sets destinationId to 42 and the name to placeName, so requests and the
     * selector default to that city. With neither, the label is blank.
     */
    private void updateDestination() {
        if (destinationId > 0 && !TextUtils.isEmpty(destinationName)) {
            txtDestination.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tehui_home_filter_add_choose, 0);
            txtDestination.setText(destinationName);
        } else if (cityId > 0) {
            destinationId = cityId;
            destinationName = placeName;
            txtDestination.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tehui_home_filter_add_choose, 0);
            txtDestination.setText(destinationName);
        } else {
            txtDestination.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tehui_home_filter_default, 0);
            txtDestination.setText("");
        }
    }

    private void updateStartTime() {
        if (TextUtils.isEmpty(startTimeId) || TextUtils.isEmpty(startTimeName)) {
            txtStartTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tehui_home_filter_default, 0);
            txtStartTime.setText("");
        } else {
            txtStartTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tehui_home_filter_add_choose, 0);
            txtStartTime.setText(startTimeName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than cancel is processed; a null "result" extra is ignored.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == REQUEST_TYPE) {
                DefaultItemData label = data.getParcelableExtra("result");
                if (label != null) {
                    sortId = label.getDataId();
                    sortName = label.getText();
                    updateSort();
                    obtainData(1);
                }
            } else if (requestCode == REQUEST_FROM_CITY) {
                DefaultItemData currentCity = data.getParcelableExtra("result");
                if (currentCity != null) {
                    fromCityId = currentCity.getDataId();
                    fromCityName = currentCity.getText();
                    updateFromCity();
                    obtainData(1);
                }
            } else if (requestCode == REQUEST_DESTINATION) {
                DestinationItem currentDes = (DestinationItem) data.getParcelableExtra("result");
                if (currentDes != null) {
                    // The destination id arrives as a string and is parsed to the int the request
                    // uses.
                    destinationId = Integer.valueOf(currentDes.getDataId());
                    destinationName = currentDes.getText();
                    updateDestination();
                    obtainData(1);
                }
            } else if (requestCode == REQUEST_START_TIME) {
                Festival currentFestival = data.getParcelableExtra("result");
                if (currentFestival != null) {
                    startTimeId = currentFestival.getDataId();
                    // Types match those built in filterJson2data: 1 for the "all" entry, 2 for
                    // festivals, 3 for months. Type 1 keeps its id but blanks the name and label;
                    // type 2 prefers the short value when present.
                    if (currentFestival.getType() == 1) {
                        startTimeName = "";
                        txtStartTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tehui_home_filter_default, 0);
                        txtStartTime.setText("");
                    } else if (currentFestival.getType() == 2) {
                        String text = TextUtils.isEmpty(currentFestival.getShortVaule()) ? currentFestival.getText() : currentFestival.getShortVaule();
                        startTimeName = text;
                        txtStartTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tehui_home_filter_add_choose, 0);
                        txtStartTime.setText(text);
                    } else {
                        startTimeName = currentFestival.getText();
                        txtStartTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tehui_home_filter_add_choose, 0);
                        txtStartTime.setText(currentFestival.getText());
                    }
                    // Any start-time choice reloads from page 1.
                    obtainData(1);
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Dismisses the loading indicator on every message, including filter-option results.
        dismissLoading();
        switch (msg.what) {
            case 0:
                // Code 0 carries error text; the adapter and footer are reset so paging can be
                // retried.
                showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
                // 数据错误包
                adapter.loaded();
                viewFooter.setState(0);
                break;
            case 1:
                @SuppressWarnings("unchecked")
                ListDataWrapper<Product> wrapper = (ListDataWrapper<Product>)msg.obj;
                updateList(wrapper);
                break;
            case HANDLER_UPDATE_FILTER:
                // A Boolean is the parse result and sets button state; a String is error text
                // shown as a toast.
                if (msg.obj instanceof Boolean) {
                    boolean isParse = (Boolean) msg.obj;
                    updateFilterButtonState(isParse);
                } else if (msg.obj instanceof String) {
                    showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
                }
                break;
        }
        return false;
    }

    /**
     * One flag applies to all four filter buttons together.
     */
    private void updateFilterButtonState(boolean enable) {
        containerType.setEnabled(enable);
        containerFromCity.setEnabled(enable);
        containerDestination.setEnabled(enable);
        containerStartTime.setEnabled(enable);
    }

    @Override
    public void onClick(View view) {
        if (view == barTitle.getLeftImageView()) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (view == containerType) {
            if (!sorts.isEmpty()) {
                SingleChoose tmpData = new SingleChoose();
                tmpData.setListData(sorts);
                // The current id is passed as a string so the selector preselects it.
                tmpData.setSelected(String.valueOf(sortId));
                SingleSelectorActivity.start(this,
                                             getResources().getString(R.string.travel_product_filter_title),
                                             tmpData,
                                             REQUEST_TYPE);
            }
        } else if (view == containerFromCity) {
            if (!cities.isEmpty()) {
                SingleChoose tmpData = new SingleChoose();
                tmpData.setListData(cities);
                tmpData.setSelected(String.valueOf(fromCityId));
                SingleSelectorActivity.start(this,
                                             getResources().getString(R.string.travel_make_start_city),
                                             tmpData,
                                             REQUEST_FROM_CITY);
            }
        } else if (view == containerDestination) {
            if (!destinations.isEmpty()) {
                DestinationSingleChoose sourceData = new DestinationSingleChoose();
                sourceData.getListData().addAll(destinations);
                sourceData.setSelected(String.valueOf(destinationId));
                // Selector mode 1 is used here and mode 2 for the start-time picker.
                SpecialSelectorActivity.start(this, 1,
                                              getResources().getString(R.string.destination),
                                              sourceData,
                                              REQUEST_DESTINATION);
            }
        } else if (view == containerStartTime) {
            // Opens even when startTimes is empty, unlike the other three filters.
            FestivalSingleChoose tmp = new FestivalSingleChoose();
            tmp.setListData(startTimes);
            tmp.setSelected(startTimeId);
            SpecialSelectorActivity.start(this, 2,
                                          getResources().getString(R.string.travel_make_date),
                                          tmp,
                                          REQUEST_START_TIME);
        }
    }

    private void obtainData(final int page) {
        // Without a network, this resets the adapter and footer the same way an error message
        // does.
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            adapter.loaded();
            viewFooter.setState(0);
        } else {
            // Only page 1 shows the full loading indicator; later pages rely on footer state 2 set
            // in onFooterLoad.
            if (page == 1) {
                showLoading();
            }
            // Every current filter field is sent as is, including ids that are still null.
            req = HTTP.obtainFilterTravelProducts(countryId, cityId, sortId, fromCityId, destinationId, startTimeId, page, coverSize);
            App.http.newCall(req.request).enqueue(new JsonHttpResponse() {

                @Override
                protected void onComplete(Object data) {
                    ELog.i(data.toString());
                    try {
                        JSONObject obj = (JSONObject) data;
                        // Parse failures become message 0 with generic error text.
                        ListDataWrapper<Product> wrapper = json2data(page, obj);
                        handler.sendMessage(handler.obtainMessage(1, wrapper));
                    } catch (Exception e) {
                        handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                    }
                    req = null;
                }

                @Override
                protected void onError(int code, String msg, Exception e) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + ((e == null) ? null : e.getMessage()));
                    // Code -99998 posts nothing, so neither the toast nor the footer reset happens
                    // for it.
                    if (code != -99998) {
                        handler.sendMessage(handler.obtainMessage(0, msg));
                    }
                    req = null;
                }

            });
        }
    }

    /** 获取筛选数据 */
    private void obtainFilterData() {
        // Without a network, only a toast is shown and the buttons stay disabled.
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            req = HTTP.obtainTravelProductsFilterData(countryId, cityId);
            App.http.newCall(req.request).enqueue(new JsonHttpResponse() {

                @Override
                protected void onComplete(Object data) {
                    ELog.i(data.toString());
                    try {
                        // Parses first, then stores the raw JSON under the same key onCreate
                        // reads, so a later visit to this place can skip the request.
                        boolean isParseFinish = filterJson2data((JSONObject)data);
                        handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_FILTER, isParseFinish));

                        Cache cache = new Cache(Cache.getCacheId(CACHE_ID_TRAVEL_PRODUCT_FILTER, null, String.valueOf((cityId == -1 ? countryId : cityId))), data.toString(), System.currentTimeMillis());
                        Cache.insert(cache, App.DB);
                    } catch (Exception e) {
                        // The String result is shown as a toast by handleMessage.
                        handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_FILTER, getString(R.string.err_obtain_data)));
                    }
                    req = null;
                }

                @Override
                protected void onError(int code, String msg, Exception e) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + ((e == null) ? null : e.getMessage()));
                    if (code != -99998) {
                        handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_FILTER, msg));
                    }
                    req = null;
                }

            });
        }
    }

    private ListDataWrapper<Product> json2data(int page, JSONObject obj) throws Exception {
        List<Product> tmp = new ArrayList<Product>();
        // The page number is passed through unchanged. The adapter stores nextPage, and -1 stops
        // paging in onFooterLoad.
        int nextPage = Tools.getInt(obj, "nextPage");
        JSONArray array = obj.optJSONArray("list");
        // A missing or empty "list" yields an empty page rather than an error.
        if (array != null && array.length() > 0) {
            for (int i = 0;i < array.length();i++) {
                tmp.add(new Product(array.getJSONObject(i)));
            }
        }

        return new ListDataWrapper<Product>(Product.class.getName(), page, nextPage, 0, false, tmp);
    }

    /**
     * Each section replaces its list only when present and non-empty; otherwise the previous
     * content is kept. Always returns true, and failures surface as exceptions.
     */
    private boolean filterJson2data(JSONObject obj) throws Exception {
        //获取筛选数据
        JSONArray array = obj.optJSONArray("tag");
        if (null != array && array.length() > 0) {
            sorts.clear();
            for (int i = 0;i < array.length();i++) {
                sorts.add(new DefaultItemData(array.getJSONObject(i)));
            }
        }

        array = obj.optJSONArray("fromCity");
        if (null != array && array.length() > 0) {
            cities.clear();
            for (int i = 0;i < array.length();i++) {
                cities.add(new DefaultItemData(array.getJSONObject(i)));
            }
        }

        array = obj.optJSONArray("toCity");
        if (null != array && array.length() > 0) {
            destinations.clear();
            for (int i = 0;i < array.length();i++) {
                destinations.add(new Destination(array.getJSONObject(i), true));
            }
        }

        JSONObject timesObj = obj.optJSONObject("months");
        // A present "months" object must contain "all", "festival" and "month"; getJSONObject and
        // getJSONArray throw when one is missing.
        if (null != timesObj) {
            startTimes.clear();
            //all
            startTimes.add(new Festival(1, timesObj.getJSONObject("all")));
            //festival
            array = timesObj.getJSONArray("festival");
            // A shared static count of festival entries, overwritten on each parse.
            Festival.FESTIVAL_LENGTH = array.length();
            for (int i = 0; i < array.length(); i++) {
                startTimes.add(new Festival(2, array.getJSONObject(i)));
            }
            //month
            array = timesObj.getJSONArray("month");
            for (int i = 0; i < array.length(); i++) {
                startTimes.add(new Festival(3, array.getJSONObject(i)));
            }
        }

        return true;
    }

    private void updateList(ListDataWrapper<Product> wrapper) {
        // Locked on the adapter while paging fields and rows change together.
        synchronized (adapter) {
            adapter.page = wrapper.page;
            adapter.nextPage = wrapper.nextPage;
            // Page 1 replaces the rows and later pages append; for example, page 2 with 10 items
            // after 10 existing rows gives 20.
            if (adapter.page == 1) {
                adapter.clear();
            }
            adapter.addAll(wrapper.data);
            adapter.notifyDataSetChanged();
            adapter.loaded();
            viewFooter.setState(0);
        }
    }

    /**
     * Extras map to the onCreate reads: "id" to countryId, "index" to cityId, "title", "data" to
     * sortId, "bundle" to sortName. A null activity starts nothing.
     */
    public static void start(Activity activity, int countryId, int cityId, String placeName, String sortId, String sortName) {
        if (activity != null) {
            Intent intent = new Intent(activity, TravelProductsFilterActivity.class);
            intent.putExtra("id", countryId);
            intent.putExtra("index", cityId);
            intent.putExtra("title", placeName);
            intent.putExtra("data", sortId);
            intent.putExtra("bundle", sortName);
            activity.startActivity(intent);
        }
    }

    /**
     * The page and nextPage fields come from the base adapter and are set in updateList.
     */
    private class AdapterImpl extends HSZAbstractListViewAdapter<Product> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item;
            // Recycles the previous row view when one is given, and only rebinds its data.
            if (convertView == null) {
                item = new Item(TravelProductsFilterActivity.this);
            } else {
                item = (Item)convertView;
            }
            item.update(get(position));
            return item;
        }

        @Override
        public void onFooterLoad() {
            // nextPage -1 means no more pages. Otherwise the footer shows state 2 while page + 1
            // loads.
            if (nextPage != -1) {
                super.onFooterLoad();
                viewFooter.setState(2);
                obtainData(page + 1);
            }
        }

    }

    /**
     * Row view wrapping a HotChoiceItemView with margins; a tap opens the product detail screen.
     */
    private class Item extends FrameLayout implements OnClickListener {

        private HotChoiceItemView item;

        public Item(Context context) {
            this(context, null, 0);
        }

        public Item(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = params.rightMargin = params.topMargin = padding;

            item = new HotChoiceItemView(context);
            addView(item, params);

            setOnClickListener(this);
        }

        public void update(Product data) {
            // The tag holds the product for the click handler and is reset each time a recycled
            // row is rebound.
            setTag(data);

            item.update(data);
        }

        @Override
        public void onClick(View view) {
            Product data = (Product) view.getTag();
            if (data != null) {
                // The product id is passed as a string, with 2 as the second argument.
                NewProductDetailActivity.start(TravelProductsFilterActivity.this, String.valueOf(data.getId()), 2);
            }
        }

    }

}
