/*
 * Lists the POIs under the country and city ids passed in, lets the user toggle POIs and search by
 * keyword, and returns the picks on OK. obtainData sends the request. A successful response goes
 * through processJsonData and json2data to a handler message 1, and handleMessage merges that into
 * the adapter. Outside search mode, each merged list is copied into sourceCities, so cancelling a
 * search can restore it without a new request. requestSeq drops responses made stale by a newer
 * request or a cancelled search. One lock guards the adapter, selectedCities and sourceCities
 * across handler messages, clicks and state saving.
 */
package com.ixrivel.travel.journey.edit.poi.add;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.poi.InterestItemView;

import elmevan.system.BaseActivity;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.util.Tools;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列举Country或City下面的Poi列表
 */
public class AddPoisActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Backs the list. It also handles row clicks and footer paging for the list.
     */
    private final AdapterImpl adapter = new AdapterImpl();
    private HSZFooterView viewFooter;
    private TitleBar barTitle;
    private TextView btnOk, btnCancelSearch;
    private ImageView imgSearch;
    private EditText edtSearch;
    private HSZSimpleListView<?> list;
    private DisplayImageOptions options;
    
    /**
     * Read from the intent or the saved bundle. Each array is joined into a comma list for the
     * request.
     */
    private int[] countryIds, cityIds;
    /**
     * Snapshot of the latest list shown outside search mode. It is null until the first such load
     * arrives.
     */
    private ListDataWrapper<AddPoi> sourceCities;
    /**
     * Picks made in both the normal list and the search list, matched by id. This list is returned
     * under "result".
     */
    private final ArrayList<AddPoi> selectedCities = new ArrayList<>();
    /**
     * True while the adapter shows search results rather than the country or city list.
     */
    private boolean isSearch = false;
    private String keywords;
    /**
     * Incremented for each request and when a search is cancelled. Each callback compares its
     * captured copy with this value and returns early on a mismatch.
     */
    private volatile int requestSeq;
    private final Lock lock = new ReentrantLock();
    
    /**
     * Touching the list hides the keyboard. Returning false lets the list still scroll and handle
     * clicks.
     */
    private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            NBSEventTrace.onTouchEvent(v, event);
            hideSoftKeyboard(edtSearch.getWindowToken());
            return false;
        }
    };
    
    /**
     * Only the IME search action is consumed. Any other action returns false and keeps its default
     * handling.
     */
    private final TextView.OnEditorActionListener textActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result = false;
            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                search();
                result = true;
            }
            return result;
        }
    };

    /**
     * One builder is shared by every row view. AddPoisItemView clears it after each use, so rows
     * must be bound one at a time.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_journey_edit_add_pois_activity);
        init();
        // Restore path: the ids, the mode, the snapshot and the picks all come back from the
        // bundle keys written in onSaveInstanceState.
        if (savedInstanceState != null) {
            countryIds = savedInstanceState.getIntArray("country_id");
            cityIds = savedInstanceState.getIntArray("city_id");
            isSearch = savedInstanceState.getBoolean("state");
            sourceCities = savedInstanceState.getParcelable("data");
            List<Parcelable> tmpList = savedInstanceState.getParcelableArrayList("list");
            selectedCities.clear();
            for(int i=0; i < tmpList.size(); i++){
                selectedCities.add((AddPoi) tmpList.get(i));
            }
            // Saved data is replayed as message 1, so it goes through the same merge path as a
            // network response. Search results come from "bundle", otherwise the snapshot is used,
            // and only when neither exists is page 1 fetched again.
            if(isSearch){
                ListDataWrapper<AddPoi> wrapper = savedInstanceState.getParcelable("bundle");
                handler.sendMessage(handler.obtainMessage(1, wrapper));
            } else if (sourceCities != null) {
                handler.sendMessage(handler.obtainMessage(1, sourceCities));
            } else {
                obtainData(1, true, null);
            }
        } else {
            Intent intent = getIntent();
            countryIds = intent.getIntArrayExtra("country_id");
            cityIds = intent.getIntArrayExtra("city_id");
            obtainData(1, true, null);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putIntArray("country_id", countryIds);
        outState.putIntArray("city_id", cityIds);
        outState.putBoolean("state", isSearch);
        outState.putParcelable("data", sourceCities);
        outState.putParcelableArrayList("list", selectedCities);
        // In search mode the shown results are not in sourceCities. They are copied from the
        // adapter with its page, nextPage and count, under the lock shared with handleMessage.
        if (isSearch) {
            lock.lock();
            try{
                ListDataWrapper<AddPoi> wrapper = new ListDataWrapper<>(AddPoi.class.getName(),
                        adapter.page, adapter.nextPage, adapter.getCount(), true, adapter.copyDataSource());
                outState.putParcelable("bundle", wrapper);
            }finally{
                lock.unlock();
            }
        }
        super.onSaveInstanceState(outState);
    }
    
    @SuppressLint("ClickableViewAccessibility")
    private void init(){
        options = App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS;
        initLoading();
        
        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_medium);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The OK button is built in code and pinned to the right edge of the title bar, centred
        // vertically.
        btnOk = new HSZTextView(this);
        btnOk.setGravity(Gravity.CENTER);
        btnOk.setText(R.string.ok);
        btnOk.setTextColor(getResources().getColor(R.color.text_black));
        btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
        btnOk.setOnClickListener(this);
        barTitle.addView(btnOk, titleParams);
        
        imgSearch = (ImageView) findViewById(R.id.search);
        imgSearch.setOnClickListener(this);
        edtSearch = (EditText) findViewById(R.id.input);
        edtSearch.setOnEditorActionListener(textActionListener);
        
        btnCancelSearch = (TextView) findViewById(R.id.cancel);
        btnCancelSearch.setOnClickListener(this);
        
        // The footer shows an empty-result image and the paging state. It is added to the list
        // before setAdapter, which older list views require.
        viewFooter = new HSZFooterView(this);
        ImageView emptyView = HSZAbstractListViewAdapter.createImageDefaultEmptyView(this,
                R.drawable.result_default);
        viewFooter.setEmptyView(emptyView);
        viewFooter.setAdapter(adapter);
        list = (HSZSimpleListView<?>) findViewById(R.id.list);
        list.setDivider(new ColorDrawable(Color.TRANSPARENT));
        // A transparent divider leaves a 1px gap between rows.
        list.setDividerHeight(1);
        list.setFooterDividersEnabled(false);
        list.addFooterView(viewFooter);
        list.setAdapter(adapter);
        list.setOnItemClickListener(adapter);
        list.setOnTouchListener(onTouchListener);
    }
    
    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        if(view == barTitle.getLeftImageView()){
            setResult(RESULT_CANCELED);
            finish();
        } else if(view == btnOk){
            // Returns the current picks with RESULT_OK under the "result" extra. The lock keeps a
            // row click from changing the list while it is handed over.
            lock.lock();
            try{
                Intent result = new Intent();
                result.putParcelableArrayListExtra("result", selectedCities);
                setResult(RESULT_OK, result);
                finish();
            } finally {
                lock.unlock();
            }
        } else if(view == imgSearch) {
            search();
        } else if (view == btnCancelSearch) {
            lock.lock();
            try{
                // Cancelling leaves search mode and bumps requestSeq, so a search response still
                // in flight is dropped. Picks may have changed during the search, so the
                // snapshot's flags are reset and then set again by id. For example, if id 7 was
                // picked in the search results, snapshot item 7 now shows as selected. The
                // snapshot is then replayed as message 1.
                if (isSearch) {
                    isSearch = false;
                    keywords = null;
                    requestSeq++;
                    edtSearch.setText("");
                    // No snapshot yet means the normal list never loaded, so page 1 is fetched
                    // instead. The finally block still releases the lock on this return.
                    if (sourceCities == null) {
                        obtainData(1, true, null);
                        return;
                    }
                    for (AddPoi poi : sourceCities.data) {
                        poi.setSelected(false);
                    }
                    for (int i = 0; i < selectedCities.size(); i++) {
                        List<AddPoi> tmp = sourceCities.data;
                        for (int j = 0; j < tmp.size(); j++) {
                            if (selectedCities.get(i).id == tmp.get(j).id) {
                                tmp.get(j).setSelected(true);
                            }
                        }
                    }
                    handler.sendMessage(handler.obtainMessage(1, sourceCities));
                }
            }finally{
                lock.unlock();
            }
        }
    }
    
    /**
     * 搜索文字poi
     */
    private void search() {
        String str = edtSearch.getText().toString();
        // Empty input and no network each show a toast and change no state. Otherwise search mode
        // starts and page 1 of the keyword results replaces the list.
        if(TextUtils.isEmpty(str)){
            showToast(R.string.err_content_empty, Toast.LENGTH_SHORT);
        }else if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        }else{
            hideSoftKeyboard(edtSearch.getWindowToken());
            isSearch = true;
            keywords = str;
            obtainData(1, true, keywords);
        }
    }
    
    /**
     * 解析json数据，包装成列表里每一个条目的数据的列表
     * 
     * @param json 服务器返回的json对象数据
     * @return 封装好的自定义数据
     */
    private ListDataWrapper<AddPoi> json2data(JSONObject json, int page, boolean isClear, String offlineDirPath)
            throws JSONException {
        // A "list" missing from the json gives null here. The exception that follows is caught in
        // processJsonData, which posts the generic error.
        int nextPage = Tools.getInt(json, "nextPage");
        JSONArray array = json.optJSONArray("list");
        int count = array.length();
        ArrayList<AddPoi> dataSource = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            JSONObject item = array.getJSONObject(i);
            AddPoi data = new AddPoi(item, offlineDirPath);
            dataSource.add(data);
        }
        // The total is left at 0 here. handleMessage reads the count from the adapter instead.
        return new ListDataWrapper<>(AddPoi.class.getName(), page, nextPage, 0, isClear, dataSource);
    }

    protected void processJsonData(JSONObject json, int page, boolean isClear, String offlineDirPath, String cacheString) {
        try{
            ListDataWrapper<AddPoi> wrapper = json2data(json, page, isClear, offlineDirPath);
            handler.sendMessage(handler.obtainMessage(1, wrapper));
        } catch (Exception e){
            ELog.e(e);
            e.printStackTrace();
            // An error message is posted only while the activity is not destroyed.
            if(!isDestroyed){
                handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
            }
        }
    }
    
    /**
     * Joins ids with commas: {3, 15} builds "3,15," and the trailing comma is dropped, giving
     * "3,15". An empty array gives "0".
     */
    private String arrayInt2String(int[] data){
        StringBuilder buf = new StringBuilder();
        for (int i : data){
            buf.append(i).append(',');
        }
        if (buf.length() > 0){
            buf.deleteCharAt(buf.length()-1);
        } else {
            buf.append("0");
        }
        return buf.toString();
    }
    
    /**
     * 根据指定分页数获取数据
     * 
     * @param page 指定分页数
     */
    private void obtainData(final int page, final boolean isClear,final String keyWords) {
        // With no network only a toast is shown. No loading state is set and no request is sent.
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            // The full loading view is shown only for page 1. Later pages show progress in the
            // footer instead.
            if (page == 1) {
                showLoading();
            }
            String strCountryIds = null, strCityId = null;
            if (countryIds != null){
                strCountryIds = arrayInt2String(countryIds);
            }
            if (cityIds != null){
                strCityId = arrayInt2String(cityIds);
            }
            // With keywords, the city ids are replaced by "0", the same value arrayInt2String
            // gives for an empty array. The country ids are still sent.
            strCityId = TextUtils.isEmpty(keyWords) ? strCityId : "0";
            // Captured for the callbacks below, which compare it with requestSeq.
            final int seq = ++requestSeq;
            req = HTTP.searchPois(strCountryIds, strCityId, keyWords, page, InterestItemView.getCoverSize(this));
            OkHttpClient http = App.http;
            Request request = req.request;
            (http instanceof OkHttpClient ? NBSOkHttp2Instrumentation.newCall(http, request)
                    : http.newCall(request)).enqueue(new JsonHttpResponse() {

                @Override
                protected void onComplete(Object dataObject) {
                    // A newer request or a cancelled search has moved requestSeq on, so this
                    // response is ignored.
                    if (seq != requestSeq) {
                        return;
                    }
                    String jsonString = dataObject.toString();
                    ELog.i(jsonString);
                    processJsonData((JSONObject) dataObject, page, isClear, null, jsonString);
                    req = null;
                }

                @Override
                protected void onError(int code, String msg, Exception exception) {
                    // Errors are logged before the stale check, so even ignored requests leave a
                    // log line.
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (exception == null ? null : exception.getMessage()));
                    if (seq != requestSeq) {
                        return;
                    }
                    // An error with code -99998 is reported without a handler message, so no toast
                    // is shown.
                    if(code != -99998) {
                        handler.sendMessage(handler.obtainMessage(0, msg));
                    }
                    req = null;
                }
            });
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        
        // Messages that arrive after destroy are ignored, but are still reported as handled.
        if (!isDestroyed) {
            switch (message.what) {
            case 1:
                dismissLoading();
                @SuppressWarnings("unchecked")
                ListDataWrapper<AddPoi> wrapper = (ListDataWrapper<AddPoi>) message.obj;
                lock.lock();
                try {
                    // In search mode, any result whose id is already in selectedCities is marked
                    // selected, so earlier picks show in the search list.
                    if (isSearch){
                        for (int i = 0; i < selectedCities.size(); i++) {
                            List<AddPoi> tmp = wrapper.data;
                            for (int j = 0; j < tmp.size(); j++) {
                                if(selectedCities.get(i).id == tmp.get(j).id){
                                    tmp.get(j).setSelected(true);
                                }
                            }
                        }
                    } 
                    adapter.page = wrapper.page;
                    adapter.nextPage = wrapper.nextPage;
                    // Page-1 requests are made with isClear true, so they replace the content.
                    // Later pages append to it.
                    if (wrapper.isClear) {
                        adapter.clear();
                    }
                    adapter.addAll(wrapper.data);
                    
                    adapter.notifyDataSetChanged();
                    adapter.loaded();
                    viewFooter.setState(0);
                    // The list is made visible once page 1 brings at least one item.
                    if (wrapper.page == 1 && !adapter.isEmpty()) {
                        list.setVisibility(View.VISIBLE);
                    }
                    // Only non-search loads update the snapshot, and an existing one is refilled
                    // in place. After pages 1 and 2 of 20 items each, it holds 40 items with page
                    // 2 and a total of 40.
                    if (!isSearch){
                        if(sourceCities == null){
                            sourceCities = new ListDataWrapper<>(AddPoi.class.getName(),
                                    adapter.page, adapter.nextPage, adapter.getCount(),
                                    true, adapter.copyDataSource());
                        } else {
                            sourceCities.page = adapter.page;
                            sourceCities.nextPage = adapter.nextPage;
                            sourceCities.total = adapter.getCount();
                            sourceCities.data.clear();
                            sourceCities.isClear = true;
                            sourceCities.data.addAll(adapter.copyDataSource());
                        }
                    }
                } finally {
                    lock.unlock();
                }
                break;
            case 0:
                dismissLoading();
                showToast(message.obj.toString(), Toast.LENGTH_SHORT);
                break;
            }
        }
        
        return true;
    }
    
    /**
     * 构建适配器
     * 
     */
    private class AdapterImpl extends HSZAbstractListViewAdapter<AddPoi> implements AdapterView.OnItemClickListener {

        /**
         * A new row gets the shared builder and cover options once, when it is created. Recycled
         * rows are only rebound to the item at this position.
         */
        @Override
        public synchronized View getView(int position, View convertView, ViewGroup parent) {
            AddPoisItemView item;
            if (convertView == null) {
                item = new AddPoisItemView(AddPoisActivity.this);
                item.initialize(builder, options);
            } else {
                item = (AddPoisItemView) convertView;
            }
            AddPoi itemData = get(position);
            item.update(itemData);
            item.updateSelectedState(itemData.isSelected());
            return item;
        }

        /**
         * A nextPage of -1 means no more pages, so nothing happens. Otherwise the footer shows its
         * loading state and the next page is appended, sending the keywords only in search mode.
         */
        @Override
        public synchronized void onFooterLoad() {
            if (nextPage != -1) {
                super.onFooterLoad();
                viewFooter.setState(2);
                obtainData(page + 1, false, isSearch? keywords : null);
            }
        }

        /**
         * The footer row sits at position getCount(), so this check makes clicks on it do nothing.
         */
        @Override
        public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position < getCount()) {
                lock.lock();
                try{
                    AddPoi itemData = get(position);
                    itemData.setSelected(!itemData.isSelected());
                    updateSelectedCities(itemData);
                    adapter.notifyDataSetChanged();
                }finally{
                    lock.unlock();
                }
            }
        }

    }

    /**
     * 更新已选或取消的item
     * @param data
     */
    private void updateSelectedCities(AddPoi data){
        // Toggles by id: a POI whose id is already listed is removed, otherwise it is added.
        // Matching by id makes the same POI from the search and normal lists count once.
        if (!selectedCities.isEmpty()) {
            int index = -1;
            for (int i = 0; i < selectedCities.size(); i++) {
                if (selectedCities.get(i).id == data.id) {
                    index = i;
                    break;
                }
            }
            if (index == -1){
                selectedCities.add(data);
            } else {
                selectedCities.remove(index);
            }
        } else {
            selectedCities.add(data);
        }
    }

    
    /**
     * 页面跳转入口
     * 
     * @param fragment
     * @param countryId
     * @param cityId
     * @param requestCode
     */
    public static void start(BaseFragment fragment, int[] countryId, int[] cityId, int requestCode) {
        // Launches only while the fragment has a host activity and is not detached. The result is
        // delivered to that fragment with requestCode.
        Activity host = fragment.getActivity();
        if (host != null && !fragment.isDetached()) {
            Intent intent = new Intent(host, AddPoisActivity.class);
            intent.putExtra("country_id", countryId);
            intent.putExtra("city_id", cityId);
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
