/*
 * Shows a paged list of topics for one country or city, loading each page from offline JSON files
 * or from the server. onCreate takes the ids from the intent, or restores them and the loaded
 * items from saved state, and on a fresh start decides offline mode before requesting page 1. The
 * footer asks for later pages through onFooterLoad. Both loaders pass their JSON to
 * processJsonData, which parses it and posts the result to the activity handler. handleMessage
 * then fills the adapter (what 1) or shows an error toast (what 0). A failed offline read turns
 * offline mode off and requests the same page from the network.
 */
package com.ixrivel.travel.destination;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.home.HomeItemView;
import com.ixrivel.travel.home.Item;
import com.ixrivel.travel.home.TopicItem;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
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

public class TopicsActivity extends BaseActivity implements View.OnClickListener {

    private DisplayImageOptions     coverHorizontalOptions;
    private DisplayImageOptions     avatarOptions;
    
    private View                    btnBack;
    private TextView                txtTitle;
    private HSZSimpleListView<?>    list;
    private HSZFooterView           viewFooter;
    /**
     * The adapter's page and nextPage fields hold the paging state. Both are read and written
     * under the adapter's lock.
     */
    private final AdapterImpl       adapter = new AdapterImpl();
    
    private int                     countryId;
    /**
     * A cityId of 0 means the screen lists the whole country (see isCountry).
     */
    private int                     cityId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.items_template);
        
        Resources res = getResources();
        
        initLoading();
        
        coverHorizontalOptions = App.IMAGE_LOADER_COVER_TRANSPARENT_OPTIONS;
        avatarOptions = App.createRoundImageOptions(res.getDimensionPixelSize(R.dimen.home_item_avatar_radius));
                
        btnBack = findViewById(R.id.back);
        btnBack.setOnClickListener(this);
        txtTitle = (TextView)findViewById(R.id.title);
        list = (HSZSimpleListView<?>)findViewById(R.id.list);
        
        ImageView empty = HSZAbstractListViewAdapter.createImageDefaultEmptyView(this, R.drawable.result_default);
        viewFooter = new HSZFooterView(this);
        viewFooter.setEmptyView(empty);
        // The empty view stays hidden until the first page has been handled; handleMessage then
        // turns this off.
        viewFooter.setHideIfEmpty(true);
        list.addFooterView(viewFooter);
        
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // The ids must be set before initOfflineModule, because getBaseOfflinePath builds the
            // offline directory from them.
            countryId = intent.getIntExtra("country_id", 0);
            cityId = intent.getIntExtra("city_id", 0);
            String title = intent.getStringExtra("title");
            txtTitle.setText(title);
            File offline = initOfflineModule();
            if (isOfflineMode) {
                // initOfflineModule always returns the list_1.json path, but it is read only when
                // offline mode was switched on.
                obtainOfflineData(offline.getAbsolutePath(), 1, true);
            } else {
                obtainData(1, false);
            }
        } else {
            // A restored activity reuses the saved items and makes no new request.
            countryId = savedInstanceState.getInt("country_id");
            cityId = savedInstanceState.getInt("city_id");
            txtTitle.setText(getIntent().getStringExtra("title"));
            List<TopicItem> dataSource = savedInstanceState.getParcelableArrayList("data");
            adapter.addAll(dataSource);
        }
        
        list.setAdapter(adapter);
        viewFooter.setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("country_id", countryId);
        outState.putInt("city_id", cityId);
        // The adapter's items go into the bundle as an ArrayList of Parcelable TopicItem.
        outState.putParcelableArrayList("data", adapter.getAll());
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads "nextPage" and converts each element of "list" into a TopicItem, passing
     * offlineDirPath through (null for network data). If "list" is missing, optJSONArray returns
     * null and length() throws. processJsonData catches that and reports it as a load error.
     */
    private ListDataWrapper<TopicItem> json2data(JSONObject json, int page, boolean isClear, String offlineDirPath) throws JSONException {
        int nextPage = Tools.getInt(json, "nextPage");
        JSONArray array = json.optJSONArray("list");
        int count = array.length();
        ArrayList<TopicItem> dataSource = new ArrayList<TopicItem>(count);
        for (int i = 0; i < count; i++) {
            dataSource.add(new TopicItem(array.getJSONObject(i), offlineDirPath));
        }
        return new ListDataWrapper<TopicItem>(TopicItem.class.getName(), page, nextPage, 0, isClear, dataSource);
    }
    
    /**
     * It can run off the main thread (the network callback), so results reach the UI only through
     * handler messages. The error message is skipped once the activity is destroyed.
     */
    protected void processJsonData(JSONObject json, int page, boolean isClear, String offlineDirPath) {
        try {
            ListDataWrapper<TopicItem> wrapper = json2data(json, page, isClear, offlineDirPath);
            handler.sendMessage(handler.obtainMessage(1, wrapper));
        } catch (Exception e) {
            ELog.e(e);
            e.printStackTrace();
            if (!isDestroyed) {
                handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
            }
        }
    }
    
    private void obtainData(final int page, final boolean isClear) {
        // Without a network the footer is reset, so it can trigger a load again later.
        if (!App.PHONE.isNetworkAvailable()) {
            adapter.loaded();
            viewFooter.setState(0);
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            if (page == 1) {
                showLoading();
            }
            // req holds the request in flight, and each callback sets it back to null when it
            // finishes.
            req = HTTP.obtainTopics(countryId, cityId, page);
            App.http.newCall(req.request).enqueue(new JsonHttpResponse(getApplicationContext()) {
                @Override
                protected void onError(int error, String err, Exception e) {
                    ELog.e(new StringBuilder("Error:").append(error).append(" Msg:").append(err).append(" Exception:").append(e == null ? null : e.getMessage()).toString());
                    // -99998: request was cancelled, no message to show
                    if (error != -99998) {
                        handler.sendMessage(handler.obtainMessage(0, err));
                    }
                    req = null;
                }
                @Override
                protected void onComplete(Object dataObject) {
                    String str = dataObject.toString();
                    ELog.i(str);
                    processJsonData((JSONObject)dataObject, page, isClear, null);
                    req = null;
                }
            });
        }
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        if (!isDestroyed) {
            if (msg.what == 0) {
                dismissLoading();
                adapter.loaded();
                viewFooter.setState(0);
                showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
            } else if(msg.what == 1) {
                dismissLoading();
                @SuppressWarnings("unchecked")
                ListDataWrapper<TopicItem> wrapper = (ListDataWrapper<TopicItem>)msg.obj;
                // Takes the same lock as the synchronized onFooterLoad, so a footer load never
                // reads page or nextPage while they are being replaced.
                synchronized (adapter) {
                    adapter.page = wrapper.page;
                    adapter.nextPage = wrapper.nextPage;
                    // isClear drops the old rows first. Otherwise the new page is appended to the
                    // rows already shown.
                    if (wrapper.isClear) {
                        adapter.clear();
                    }
                    adapter.addAll(wrapper.data);
                    adapter.notifyDataSetChanged();
                    adapter.loaded();
                    viewFooter.setHideIfEmpty(false);
                    viewFooter.setState(0);
                }
            }
        }
        return true;
    }
    
    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            finish();
        }
    }
    
    private class AdapterImpl extends HSZAbstractListViewAdapter<TopicItem> {

        @Override
        public synchronized void onFooterLoad() {
            // A nextPage of -1 means the last page was reached, so nothing more is requested.
            if (nextPage != -1) {
                super.onFooterLoad();
                viewFooter.setState(2);
                // The next page is counted from the current page, not taken from the server's
                // nextPage. After page 2 it requests page 3, which offline is the file
                // list_3.json.
                int nextPage = page + 1;
                if (isOfflineMode) {
                    obtainOfflineData(getOfflinePathByPage(dirOffline, nextPage).getAbsolutePath(), nextPage, false);
                } else {
                    obtainData(nextPage, false);
                }
            }
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HomeItemView item;
            if (convertView == null) {
                item = new HomeItemView(TopicsActivity.this);
                item.setDisplayImageOptions(coverHorizontalOptions, avatarOptions);
            } else {
                item = (HomeItemView)convertView;
            }
            // Each TopicItem is shown through the Item type used by HomeItemView.
            item.update((Item)get(position), position);
            return item;
        }
        
    }

    /*--------------------------------------------------------------------------------------------
     *                                    offline
     *------------------------------------------------------------------------------------------*/
    
    protected File initOfflineModule() {
        // Offline mode is on only when the directory exists and isSupport accepts its list_1.json.
        // dirOffline is set only in that case.
        File dir = new File(getBaseOfflinePath());
        File path = getOfflinePathByPage(dir, 1);
        if (dir.exists()) {
            isOfflineMode = isSupport(path);
        } else {
            isOfflineMode = false;
        }
        if (isOfflineMode) {
            dirOffline = dir;
        } else {
            dirOffline = null;
        }
        return path;
    }

    protected File getOfflinePathByPage(File dir, int page) {
        // Page 2 maps to list_2.json inside dir.
        return new File(dir, "list_" + page + ".json");
    }
    
    private void obtainOfflineData(final String offlinePath, final int page, final boolean isClear) {
        try {
            String offline = FileTools.readString(offlinePath);
            JSONObject json = new JSONObject(offline);
            // The file's JSON goes through JsonHttpResponse.handle, and the object it returns is
            // what gets parsed into items.
            JSONObject data = JsonHttpResponse.handle(getApplicationContext(), json);
            String str = data.toString();
            ELog.i(str);
            processJsonData(data, page, isClear, dirOffline.getAbsolutePath());
        } catch (Exception e) {
            ELog.e(e);
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
            // Any read or parse failure is reported and offline mode is turned off. The same page
            // and isClear flag are then fetched from the network.
            cancelOfflineMode();
            obtainData(page, isClear);
        }
    }

    private boolean isCountry() {
        return cityId == 0;
    }
    
    @Override
    protected String getBaseOfflinePath() {
        String path = super.getBaseOfflinePath() + "/";
        if (isCountry()) {
            path += countryId;
        } else {
            path += cityId;
        }
        return path;
    }
    
    public static void start(Context context, int countryId, int cityId, String title) {
        // A null context is ignored and nothing is started.
        if (context != null) {
            Intent intent = new Intent(context, TopicsActivity.class);
            intent.putExtra("country_id", countryId);
            intent.putExtra("city_id", cityId);
            intent.putExtra("title", title);
            context.startActivity(intent);
        }
    }
    
}
