/*
 * Lets the user pick cities for a country and hand the picked list back through
 * GuideCollectActivity.callBack. On first launch, obtainData requests the cities. The response is
 * parsed by json2data and posted to the handler. handleMessage then fills sourceCities, the full
 * list, and the adapter. Search filters sourceCities into the adapter by keyword, and cancel puts
 * the full list back. Tapping a row toggles its selected flag and adds it to or removes it from
 * selectedCities. All changes to the adapter and both lists happen while holding lock. Across
 * recreation, onSaveInstanceState and onCreate save and restore the lists and search state, so no
 * new request is made.
 */
package com.ixrivel.travel.first.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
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
 * 城市选择
 */
public class CitiesSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by the list, the footer view and the item click listener. Its contents are either all
     * of sourceCities or a search result.
     */
    private final AdapterImpl adapter = new AdapterImpl();
    /**
     * Cities the user has toggled on, matched by id. This list is what the confirm button passes
     * on.
     */
    private final ArrayList<SelectCity> selectedCities = new ArrayList<>(); //选中城市列表
    /**
     * The full city list from the server. Search results are always drawn from this list, so it
     * must stay unfiltered.
     */
    private final ArrayList<SelectCity> sourceCities = new ArrayList<>();  //原始数据源

    /**
     * True while the adapter shows a filtered result. It decides whether the filtered list is
     * saved and restored.
     */
    private boolean isSearch = false;  //判断是否是搜索状态
    private String keywords;    //搜索的关键字
    private int countryId;      //国家id
    private String title;       //城市标题


    /**
     * Held around every change to the adapter, sourceCities and selectedCities so that these
     * updates do not interleave.
     */
    private final Lock lock = new ReentrantLock();
    private HSZSimpleListView<?> list;
    private HSZFooterView viewFooter;
    private DisplayImageOptions options;

    // =============================================================
    // UI
    // =============================================================
    private TitleBar barTitle; //标题栏
    private Button btnRight;    //按钮[确定]
    private ImageView imgSearch;    //搜索图标
    private EditText edtSearch;     //编辑
    private TextView btnCancelSearch;   //[取消]

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_select_cities);

        //初始化控件
        init();

        //用于恢复旋转
        if (savedInstanceState != null) {
            //国家id
            countryId = savedInstanceState.getInt("country_id");
            //城市title
            title = savedInstanceState.getString("title");
            barTitle.getTitleView().setText(title);   //设置标题
            // On restore, the server is not called again. The lists come back from the keys
            // written in onSaveInstanceState: "data" holds all cities, "list" the selected ones,
            // and "bundle" the filtered rows, which are present only when searching.
            isSearch = savedInstanceState.getBoolean("state");  //是否是搜索状态

            List<Parcelable> tmpList = savedInstanceState
                    .getParcelableArrayList("data");
            sourceCities.clear();   //初始化
            SelectCity bean;
            for (int i = 0; i < tmpList.size(); i++) {
                bean = (SelectCity) tmpList.get(i);

                sourceCities.add(bean);
            }

            //已选择的城市列表
            tmpList = savedInstanceState.getParcelableArrayList("list");
            selectedCities.clear();
            for (int i = 0; i < tmpList.size(); i++) {
                bean = (SelectCity) tmpList.get(i);
                selectedCities.add(bean);
            }

            lock.lock();
            try {
                // Rebuilds the adapter the same way handleMessage, search and cancel do. It resets
                // paging, replaces the contents, notifies, and sets the footer to state 0.
                adapter.page = 1;
                adapter.nextPage = -1;  //reset
                adapter.clear();    //清空数据源

                // While searching, the saved filtered rows are shown instead of the full list. The
                // search box text itself is not restored here.
                if (isSearch) { //搜索状态
                    tmpList = savedInstanceState
                            .getParcelableArrayList("bundle");
                    ArrayList<SelectCity> tmp = new ArrayList<>();
                    for (int i = 0; i < tmpList.size(); i++) {
                        bean = (SelectCity) tmpList.get(i);
                        tmp.add(bean);
                    }
                    adapter.addAll(tmp);
                } else {    //非搜索状态
                    adapter.addAll(sourceCities);
                }
                adapter.notifyDataSetChanged();
                adapter.loaded();

                viewFooter.setState(0);
            } finally {
                lock.unlock();
            }
            // Returning here skips reading the launch Intent and the network request below.
            return;
        }

        //第一次进入
        Intent intent = getIntent();
        // A missing extra gives country id 0, which is still sent to the server.
        countryId = intent.getIntExtra("country_id", 0);    //国家id
        title = intent.getStringExtra("title");             //城市名
        barTitle.getTitleView().setText(title);

        //获取 <国家id>下对应的城市列表
        obtainData();
    }

    /**
     * The filtered rows are copied under lock and saved only while searching. Otherwise restore
     * rebuilds the adapter from sourceCities.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("country_id", countryId);
        outState.putString("title", title);
        outState.putBoolean("state", isSearch);
        outState.putParcelableArrayList("data", sourceCities);
        outState.putParcelableArrayList("list", selectedCities);
        if (isSearch) {
            lock.lock();
            try {
                outState.putParcelableArrayList("bundle",
                        adapter.copyDataSource());
            } finally {
                lock.unlock();
            }
        }
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        //padding
        final int padding = getResources().getDimensionPixelSize(R.dimen.padding_large);

        //默认的图片配置
        options = App.IMAGE_LOADER_COVER_TRANSPARENT_OPTIONS;

        // Called before any view lookup; this prepares the loading indicator that obtainData
        // shows.
        initLoading();

        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);

        // [确定]按钮
        btnRight = (Button) findViewById(R.id.confirm);
        btnRight.setOnClickListener(this);

        // [搜索]按钮
        imgSearch = (ImageView) findViewById(R.id.search);
        imgSearch.setOnClickListener(this);
        // 关键字输入框
        edtSearch = (EditText) findViewById(R.id.input);
        edtSearch.setOnEditorActionListener(textActionListener);

        // [取消]按钮
        btnCancelSearch = (TextView) findViewById(R.id.cancel);
        btnCancelSearch.setOnClickListener(this);

        // The footer shares the adapter, so it can show the empty image when the adapter has no
        // rows.
        viewFooter = new HSZFooterView(this);

        ImageView emptyView = HSZAbstractListViewAdapter
                .createImageDefaultEmptyView(CitiesSelectActivity.this,
                        R.drawable.result_default);
        viewFooter.setEmptyView(emptyView);
        viewFooter.setAdapter(adapter);

        list = (HSZSimpleListView<?>) findViewById(R.id.list);
        // A transparent divider 1px high leaves a thin gap between rows without drawing a line.
        list.setDivider(new ColorDrawable(0));  //透明色None
        list.setDividerHeight(1);   //分割线高度 : 1px
        list.setFooterDividersEnabled(false);   //移除Footer 分隔线
        list.addFooterView(viewFooter);
        list.setAdapter(adapter);
        list.setOnItemClickListener(adapter);
        list.setOnTouchListener(onTouchListener);

        // The layout params are cast to RelativeLayout.LayoutParams, so the list must sit directly
        // inside a RelativeLayout in the activity layout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) list.getLayoutParams();
        params.leftMargin = padding;
        params.rightMargin = padding;
        list.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        if (view == barTitle.getLeftImageView()) {
            // The back icon finishes with RESULT_CANCELED and does not pass on the selection.
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (view == btnRight) {
            lock.lock();
            try {
                // The selected list is handed over while holding the lock so that a concurrent
                // toggle cannot change it during the call.
                GuideCollectActivity.callBack(CitiesSelectActivity.this,
                        countryId, title, selectedCities);
            } finally {
                lock.unlock();
            }
        } else if (view == imgSearch) {
            search();
        } else if (view == btnCancelSearch) {

            lock.lock();
            try {
                // Cancel does nothing unless a search is active. Otherwise it clears the keyword
                // and input and shows the full list again.
                if (isSearch) {
                    isSearch = false;
                    keywords = null;
                    edtSearch.setText("");

                    adapter.page = 1;
                    adapter.nextPage = -1;
                    adapter.clear();
                    adapter.addAll(sourceCities);
                    adapter.notifyDataSetChanged();
                    adapter.loaded();

                    viewFooter.setState(0);
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * 列表的触摸监听
     */
    private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            NBSEventTrace.onTouchEvent(view, event);
            // Any touch on the list hides the keyboard. Returning false lets the list still scroll
            // and handle clicks.
            hideSoftKeyboard(edtSearch.getWindowToken());
            return false;
        }
    };

    /**
     * 搜索(用构造好的数据集直接过滤)
     */
    private void search() {
        final String str = edtSearch.getText().toString();
        // An empty query only shows a toast and leaves the current list and search state
        // unchanged.
        if (TextUtils.isEmpty(str)) {
            showToast(R.string.err_content_empty,Toast.LENGTH_SHORT);
        } else {
            hideSoftKeyboard(edtSearch.getWindowToken());

            isSearch = true;
            keywords = str; //关键字
            lock.lock();
            try {
                ArrayList<SelectCity> tmpList = new ArrayList<>();

                SelectCity tmp;
                //遍历数据源 将所有的和关键字匹配的数据全部添加到 TMPLIST中
                for (int i = 0; i < sourceCities.size(); i++) {
                    tmp = sourceCities.get(i);
                    // Matching is a case-sensitive substring test on either name. For example, the
                    // query "an" matches "Xian" but not "AN".
                    if (tmp.chineseName.contains(keywords)
                            || tmp.englishName.contains(keywords)) {
                        tmpList.add(tmp);
                    }
                }

                // The adapter always shows the matches, even when there are none. In that case the
                // footer's empty view is what appears.
                adapter.page = 1;
                adapter.nextPage = -1;  //reset
                adapter.clear();
                adapter.addAll(tmpList);
                adapter.notifyDataSetChanged();
                adapter.loaded();

                viewFooter.setState(0);
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * 搜索键：执行搜索
     */
    private final TextView.OnEditorActionListener textActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;

            // Only the keyboard's search action starts a search. Other actions return false so the
            // default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                handled = true;
            }

            return handled;
        }
    };


    /**
     * 选定城市的效果
     */
    private void updateSelectedCities(SelectCity data) {
        // Toggles membership by id, not by reference. A city whose id is already listed is
        // removed, and otherwise it is added. For example, ids [3,7] plus a tap on 7 give [3], and
        // a tap on 9 gives [3,9].
        if (!selectedCities.isEmpty()) {
            int index = -1;
            for (int i = 0; i < selectedCities.size(); i++) {
                if (selectedCities.get(i).id == data.id) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                selectedCities.add(data);
            } else {
                //从选定的城市列表中移除
                selectedCities.remove(index);
            }
        } else {
            selectedCities.add(data);
        }
    }


    private ArrayList<SelectCity> json2data(JSONObject json)
            throws JSONException {
        // Expects a "list" array in the response. A missing key or a non-object element throws
        // JSONException, which obtainData turns into an error message.
        JSONArray array = json.getJSONArray("list");
        int count = array.length();
        ArrayList<SelectCity> dataSource = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            dataSource.add(new SelectCity(array.getJSONObject(i), null));
        }
        return dataSource;
    }

    /**
     * 获取目的地城市数据
     */
    private void obtainData() {
        // With no network, only a toast is shown. The loading indicator is not shown and no
        // request is made.
        if (App.PHONE.isNetworkAvailable()) {
            showLoading();
            req = HTTP.getGuideCitiesData(countryId);
            OkHttpClient http = App.http;
            Request request = req.request;
            Call call = !(http instanceof OkHttpClient) ? http.newCall(request)
                    : NBSOkHttp2Instrumentation.newCall(http, request);
            // The callbacks do not touch views. They post to the handler: what=1 carries the
            // parsed cities and what=0 carries an error string. handleMessage then updates the UI.
            call.enqueue(new JsonHttpResponse() {

                @Override
                protected void onComplete(Object dataObject) {
                    ELog.i(dataObject.toString());
                    try {
                        ArrayList<SelectCity> data = json2data(NBSJSONObjectInstrumentation.init(dataObject.toString()));
                        handler.sendMessage(handler.obtainMessage(1, data));

                        // The pending request reference is cleared on every outcome, success or
                        // failure.
                        req = null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                        req = null;
                    }
                }

                @Override
                protected void onError(int code, String msg, Exception e) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:"
                            + (e == null ? null : e.getMessage()));
                    // For error code -99998 no message is posted, so no toast appears.
                    if (code != -99998) {
                        handler.sendMessage(handler.obtainMessage(0, msg));
                    }
                    req = null;
                }
            });
        } else {
            showToast(R.string.err_network,Toast.LENGTH_SHORT);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive after the activity is destroyed are ignored.
        if (!isDestroyed) {
            if (msg.what == 0) {
                dismissLoading();

                showToast(msg.obj.toString(),Toast.LENGTH_SHORT);
            } else if (msg.what == 1) {
                dismissLoading();

                ArrayList<SelectCity> data = (ArrayList<SelectCity>) msg.obj;
                lock.lock();
                try {
                    // The server result replaces both the full list and what the adapter shows,
                    // which also ends any search display.
                    sourceCities.clear();
                    sourceCities.addAll(data);

                    adapter.page = 1;
                    adapter.nextPage = -1;  //reset
                    adapter.clear();
                    adapter.addAll(data);
                    adapter.notifyDataSetChanged();
                    adapter.loaded();

                    viewFooter.setState(0);
                } finally {
                    lock.unlock();
                }
            }
        }

        return true;
    }

    /**
     * Binds rows and handles taps. The selected flag on each SelectCity is what getView reads to
     * draw the check mark.
     */
    private class AdapterImpl extends HSZAbstractListViewAdapter<SelectCity>
            implements AdapterView.OnItemClickListener {

        @Override
        public synchronized View getView(int position, View convertView,
                                         ViewGroup parent) {
            CitiesItemView item;

            // Recycled rows already have image options and a background, so these are set only for
            // new rows.
            if (convertView == null) {
                item = new CitiesItemView(CitiesSelectActivity.this);
                item.initialize(options);
                item.setBackgroundResource(R.color.transparent_black_20p);
            } else {
                item = (CitiesItemView) convertView;
            }

            SelectCity itemData = get(position);

            //更新数据
            item.update(itemData);
            //更新selected the state
            item.updateSelectedState(itemData.isSelected());

            return item;
        }

        @Override
        public synchronized void onItemClick(AdapterView<?> parent, View view,
                                             int position, long id) {
            // The footer is added after the adapter rows, so its position equals getCount(). For
            // example, with 5 cities the footer is at position 5, and tapping it is ignored.
            if (position < getCount()) {
                lock.lock();
                try {
                    SelectCity itemData = get(position);

                    // The row's flag and the selectedCities list are changed together under lock
                    // so that they stay in step.
                    itemData.setSelected(!itemData.isSelected());   //选中

                    //更新已选中的城市列表
                    updateSelectedCities(itemData);
                    adapter.notifyDataSetChanged();
                } finally {
                    lock.unlock();
                }
            }
        }
    }

    /**
     * 开启城市选择
     */
    public static void start(Activity activity, int countryId, String title) {
        // A null activity makes this a no-op. The title and country id become the extras that
        // onCreate reads on first launch.
        if (null != activity) {
            Intent intent = new Intent(activity, CitiesSelectActivity.class);
            intent.putExtra("country_id", countryId);
            intent.putExtra("title", title);
            activity.startActivity(intent);
        }
    }

}
