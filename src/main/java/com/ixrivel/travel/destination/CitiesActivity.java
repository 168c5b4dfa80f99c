/*
 * Shows the paginated list of cities for one country under a cover image. Page data comes from one
 * of three sources: JSON files in a per-country offline directory, a database cache entry, or the
 * network through HTTP.getCities. The network and offline paths parse pages with json2data and
 * post them to the handler (what 1 for data, what 0 for an error message), and handleMessage
 * updates the adapter while holding its lock. The cache path fills the adapter directly in
 * onCreate. When the adapter's footer asks for more, the next page comes from the same source. A
 * failed offline read falls back to the network for that page.
 */
package com.ixrivel.travel.destination;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.OkHttpClient;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.search.SearchActivity;

import elmevan.drawable.VerticalCenterImageSpan;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.util.FileTools;
import elmevan.util.Tools;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cities列表Activity
 */
public class CitiesActivity extends BaseActivity implements View.OnClickListener {

    // views
    /** 返回按钮 */
    private ImageView btnBack;

    /** 搜索按钮 */
    private ImageView btnSearch;

    /** 列表 */
    private HSZSimpleListView<?> list;

    /** 列表尾 */
    private HSZFooterView viewFooter;

    // data
    /** 大封面图高 */
    private int largeCoverHeight;

    // adapters
    /** 列表适配器 */
    private final AdapterImpl adapter = new AdapterImpl();

    // settings
    /** 图片显示参数 */
    private DisplayImageOptions options;

    // others
    /** 国家id */
    private int countryId;

    /** 提示模板 */
    private String rateTemplate;

    /** IconSpan */
    private ImageSpan spanIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cities);

        Resources res = getResources();

        initLoading();

        // These values are computed once and handed to every ItemView that getView creates, so all
        // rows share the same cover height, tip template and icon span.
        largeCoverHeight = res.getDimensionPixelSize(R.dimen.cities_item_cover_height);
        rateTemplate = res.getString(R.string.cities_item_tip_template);
        Context context = getApplicationContext();
        spanIcon = new VerticalCenterImageSpan(context, R.drawable.icon_location_no_space);
        options = App.IMAGE_LOADER_COVER_TRANSPARENT_OPTIONS;

        btnBack = (ImageView) findViewById(R.id.back);
        btnBack.setOnClickListener(this);
        btnSearch = (ImageView) findViewById(R.id.action);
        btnSearch.setOnClickListener(this);
        ImageView imgCover = (ImageView) findViewById(R.id.cover);
        list = (HSZSimpleListView<?>) findViewById(R.id.list);
        // The adapter handles item clicks, so clicks go to AdapterImpl.onItemClick.
        list.setOnItemClickListener(adapter);

        // view
        View space = new View(this);
        space.setBackgroundColor(res.getColor(R.color.black));
        // The footer hides its end marker and hides itself while the list is empty. It holds a
        // black spacer whose width is -1 (MATCH_PARENT) and whose height is padding_large.
        viewFooter = new HSZFooterView(this);
        viewFooter.setBackgroundColor(res.getColor(R.color.white));
        viewFooter.setHideTheEnd(true);
        viewFooter.setHideIfEmpty(true);
        viewFooter.addView(space, -1, res.getDimensionPixelSize(R.dimen.padding_large));
        list.addFooterView(viewFooter);

        // A first launch loads data. A restored instance only rebuilds the saved country id and
        // items and starts no fetch.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            countryId = intent.getIntExtra("id", 959);
            String url = intent.getStringExtra("url");
            if (!Tools.isHttp(url)) {
                url = "file://" + url;
            }
            ImageLoader.getInstance().displayImage(url, imgCover, App.IMAGE_LOADER_NO_DELAY_DISK_CACHE_OPTIONS);

            // Offline
            File dirCache = initOfflineModule();

            if (isOfflineMode) {
                // Page 1 is loaded with isClear true, so the adapter is emptied before the rows
                // are added.
                obtainOfflineData(dirCache.getAbsolutePath(), 1, true);
            } else {
                // The cache entry is keyed by "citys", App.SELF and the country id. When it has
                // content, it is shown at once and no network request is made.
                Cache cache = Cache.findById(Cache.getCacheId("citys", App.SELF, String.valueOf(countryId)), App.DB);
                if (cache != null && !TextUtils.isEmpty(cache.getContent())) {
                    try {
                        JSONObject json = NBSJSONObjectInstrumentation.init(cache.getContent());
                        ListDataWrapper<City> tmpDataWrapper = json2data(json, 1, false, null);
                        adapter.page = 1;
                        adapter.nextPage = tmpDataWrapper.nextPage;
                        adapter.total = adapter.total;
                        adapter.addAll(tmpDataWrapper.data);
                    } catch (Exception e) {
                        ELog.e(e);
                        MobclickAgent.reportError(getApplicationContext(), e);
                        e.printStackTrace();
                    }
                } else {
                    // The list stays hidden until handleMessage receives a non-empty page 1.
                    list.setVisibility(View.GONE);
                    obtainData(1, false);
                }
            }
        } else {
            countryId = savedInstanceState.getInt("id");
            List<City> tmpDatas = savedInstanceState.getParcelableArrayList("data");
            adapter.addAll(tmpDatas);
        }

        // The adapter is attached only after any cached or restored rows are in it.
        list.setAdapter(adapter);
        viewFooter.setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("id", countryId);
        // Only the id and the items are saved. The page and nextPage counters are not saved.
        outState.putParcelableArrayList("data", adapter.getAll());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        if (v == btnBack) {
            finish();
        } else if (v == btnSearch) {
            SearchActivity.start(this);
        }
    }

    /**
     * Builds one page wrapper from the "nextPage" value and the "list" array, with total fixed at
     * 0. Each element becomes a City that also gets offlineDirPath. If "list" is missing,
     * optJSONArray returns null and length() throws, and the caller reports that as an error.
     */
    private ListDataWrapper<City> json2data(JSONObject json, int page, boolean isClear, String offlineDirPath) throws JSONException {
        int nextPage = Tools.getInt(json, "nextPage");

        JSONArray array = json.optJSONArray("list");
        int length = array.length();
        ArrayList<City> cities = new ArrayList<City>(length);
        for (int index = 0; index < length; index++) {
            cities.add(new City(array.getJSONObject(index), offlineDirPath));
        }

        return new ListDataWrapper<City>(City.class.getName(), page, nextPage, 0, isClear, cities);
    }

    /**
     * This can run on a network callback thread or on the calling thread, so it does not touch the
     * adapter. It only posts the result or an error to the handler. No error is posted once the
     * activity is destroyed.
     */
    protected void processJsonData(JSONObject json, final int page, final boolean isClear, final String offlineDirPath, String data) {
            try {
                ListDataWrapper<City> tmpDataWrapper = json2data(json, page, isClear, offlineDirPath);
                handler.sendMessage(handler.obtainMessage(1, tmpDataWrapper));
            } catch (final Exception e) {
                ELog.e(e);
                e.printStackTrace();
                if (!isDestroyed) {
                    handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                }
            }
    }

    private void obtainData(final int page, final boolean isClear) {
        // Without a network, the footer goes back to state 0 so that a later scroll can try again.
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            synchronized (adapter) {
                adapter.loaded();
                viewFooter.setState(0);
            }
        } else {
            // The full-screen loading layer appears only for page 1. Later pages show their
            // progress in the footer.
            if (page == 1) {
                showLoading();
            }

            req = HTTP.getCities(String.valueOf(countryId), null, page);
            // Both branches send the same request and use the same callbacks. The OkHttpClient
            // branch only wraps the call in NBS instrumentation.
            if(App.http instanceof OkHttpClient) {
                NBSOkHttp2Instrumentation.newCall(App.http, req.request).enqueue(new JsonHttpResponse() {

                    @Override
                    protected void onComplete(Object dataObject) {
                        String data = dataObject.toString();
                        ELog.i(data);
                        processJsonData((JSONObject) dataObject, page, isClear, null, data);
                        // req holds the request in flight and is cleared when it finishes.
                        req = null;
                    }

                    @Override
                    protected void onError(int error, String message, Exception e) {
                        ELog.e("Error:" + error + " Msg:" + message + " Exception:" + (e == null ? null : e.getMessage()));
                        // -99998: request cancelled, no toast
                        if (error != -99998) {
                            handler.sendMessage(handler.obtainMessage(0, message));
                        }
                        req = null;
                    }
                });
            }else{
                App.http.newCall(req.request).enqueue(new JsonHttpResponse() {

                    @Override
                    protected void onComplete(Object dataObject) {
                        String data = dataObject.toString();
                        ELog.i(data);
                        processJsonData((JSONObject) dataObject, page, isClear, null, data);
                        req = null;
                    }

                    @Override
                    protected void onError(int error, String message, Exception e) {
                        ELog.e("Error:" + error + " Msg:" + message + " Exception:" + (e == null ? null : e.getMessage()));
                        // -99998: request cancelled, no toast
                        if (error != -99998) {
                            handler.sendMessage(handler.obtainMessage(0, message));
                        }
                        req = null;
                    }
                });
            }
        }
    }

    /**
     * Messages that arrive after destruction are dropped, so views that are gone are never
     * touched.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (isDestroyed) {
            return true;
        }

        // what 0 carries a message to show. The loading state is reset so a later footer load can
        // run.
        if (msg.what == 0) {
            dismissLoading();
            String tip = msg.obj.toString();
            showToast(tip, Toast.LENGTH_SHORT);
            synchronized (adapter) {
                adapter.loaded();
                viewFooter.setState(0);
            }
        } else if (msg.what == 1) {
            dismissLoading();

            @SuppressWarnings("unchecked")
            ListDataWrapper<City> tmpDataWrapper = (ListDataWrapper<City>) msg.obj;
            synchronized (adapter) {
                // The adapter's page and nextPage now follow the page just received, and the next
                // onFooterLoad builds on them.
                adapter.page = tmpDataWrapper.page;
                adapter.nextPage = tmpDataWrapper.nextPage;
                if (tmpDataWrapper.isClear) {
                    adapter.clear();
                }
                adapter.addAll(tmpDataWrapper.data);
                adapter.notifyDataSetChanged();
                adapter.loaded();
                viewFooter.setState(0);
                // This shows the list that was hidden before the first network load.
                if (tmpDataWrapper.page == 1 && !adapter.isEmpty()) {
                    list.setVisibility(View.VISIBLE);
                }
            }
        }

        return true;
    }

    /**
     * Cities列表适配器
     */
    private class AdapterImpl extends HSZAbstractListViewAdapter<City> implements AdapterView.OnItemClickListener {

        /**
         * A new ItemView is built and initialized only when there is no recycled view. A recycled
         * view is reused and just updated with the row's City.
         */
        @Override
        public synchronized View getView(int position, View convertView, ViewGroup parent) {
           ItemView view = null;
            if(convertView==null){
                view = new ItemView(CitiesActivity.this);
                view.initialize(options, largeCoverHeight, rateTemplate, spanIcon);
                view.setBackgroundResource(R.color.white);
            }else{
                view = (ItemView) convertView;
            }
            City itemData = get(position);
            view.update(itemData);
            return view;
        }

        @Override
        public synchronized void onFooterLoad() {
            // A nextPage of -1 means there are no more pages. For example, after page 2 the target
            // is 3, which reads list_3.json when offline or requests page 3 otherwise.
            if (nextPage != -1) {
                super.onFooterLoad();
                // 2: loading
                viewFooter.setState(2);

                int targetPage = page + 1;

                if (isOfflineMode) {
                    File file = getOfflinePathByPage(dirOffline, targetPage);
                    String absolutePath = file.getAbsolutePath();
                    obtainOfflineData(absolutePath, targetPage, false);
                } else {
                    obtainData(targetPage, false);
                }
            }
        }

        @Override
        public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ListView gives header and footer rows an id of -1, so this check skips the footer.
            // For other rows the id is used as the index into the adapter.
            if (id >= 0) {
                int tmpIndex = (int) id;
                City itemData = get(tmpIndex);
                DestinationActivity.start(CitiesActivity.this, countryId, itemData.id);
            }
        }
    }

    /**
     * Offline mode turns on only when the country's cityList directory exists and isSupport
     * accepts its page 1 file. Otherwise dirOffline is cleared.
     */
    protected File initOfflineModule() {
        File dataPath = new File(getBaseOfflinePath() + "/cityList");
        File city = getOfflinePathByPage(dataPath, 1);
        if (dataPath.exists()) {
            isOfflineMode = isSupport(city);
        } else {
            isOfflineMode = false;
        }
        if (isOfflineMode) {
            dirOffline = dataPath;
        } else {
            dirOffline = null;
        }
        return city;
    }

    /**
     * Page files are named by number, so page 2 maps to list_2.json in the given directory.
     */
    protected File getOfflinePathByPage(File cache, int page) {
        return new File(cache, "list_" + page + ".json");
    }

    /**
     * The file content goes through JsonHttpResponse.handle like a network response, then into
     * processJsonData with the base offline path. On any exception, offline mode is cancelled and
     * the same page and isClear are requested from the network.
     */
    private void obtainOfflineData(final String path, final int page, final boolean isClear) {
        try {
            String content = FileTools.readString(path);
            JSONObject data = NBSJSONObjectInstrumentation.init(content);
            data = JsonHttpResponse.handle(getApplicationContext(), data);
            String jsonData = data instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(data) : data.toString();
            ELog.i(jsonData);
            processJsonData(data, page, isClear, getBaseOfflinePath(), jsonData);
        } catch (Exception e) {
            ELog.e(e);
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
            cancelOfflineMode();
            obtainData(page, isClear);
        }
    }

    /**
     * The country id is added to the path, so each country's offline data sits in its own
     * directory.
     */
    @Override
    protected String getBaseOfflinePath() {
        return super.getBaseOfflinePath() + "/" + countryId;
    }

    /**
     * 启动Activity
     *
     * @param context
     *            如果context为null，不启动Activity
     */
    public static void start(Context context, int countryId) {
        start(context, countryId, null);
    }

    /**
     * The cover URL travels as the "url" extra. The one-argument start passes null for it.
     */
    public static void start(Context context, int countryId, String coverUrl) {
        if (context != null) {
            Intent intent = new Intent(context, CitiesActivity.class);
            intent.putExtra("id", countryId);
            intent.putExtra("url", coverUrl);
            context.startActivity(intent);
        }
    }
}
