/*
 * Shows a country's top entries as swipeable pages with a "current / total" counter and a share
 * action. The entries come from saved instance state when present. Otherwise they come from an
 * offline package when isSupport accepts its topx.json, and from a network request if not; an
 * offline read failure falls back to the network. Both loaders end in processJsonData, which posts
 * the parsed array to handler. handleMessage stores it in data, and update refreshes the pager and
 * counters. Sharing fills ShareController with the entry on screen and opens it in a bottom layer
 * panel.
 */
package com.ixrivel.travel.destination;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Call;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.Top;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.widget.SharePanelView;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.util.FileTools;
import elmevan.util.ViewTools;
import elmevan.widget.TitleBar;
import elmevan.widget.layer.BottomLayerView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopxActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One name serves as the statistics view, the cache key prefix and the share source.
     */
    private final String STATISTICS_VIEW = "topx";

    private View
            btnBack,
            btnShare;
    private ViewPager pager;
    private final PagerAdapterImpl pagerAdapter = new PagerAdapterImpl();
    private TextView
            txtCurrent,
            txtTotal;
    private BottomLayerView viewLayer;
    private SharePanelView viewSharePanel;

    private int countryId;
    /**
     * Stays null until entries are loaded or restored. current is the index into data of the page
     * on screen.
     */
    private Top[] data;
    private int current;

    private ShareController controllerShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topx);
        initLoading();

        TitleBar viewTitleBar = (TitleBar) findViewById(R.id.title_bar);
        viewTitleBar.setBackgroundResource(R.color.white);
        btnBack = viewTitleBar.getLeftImageView();
        btnBack.setOnClickListener(this);
        btnShare = viewTitleBar.getRightImageView();
        btnShare.setOnClickListener(this);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setBackgroundResource(R.color.background_grey);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(pageChangerListener);
        txtCurrent = (TextView) findViewById(R.id.current);
        txtTotal = (TextView) findViewById(R.id.total);

        viewLayer = (BottomLayerView) findViewById(R.id.layer);
        initSharePanel();

        if (null == savedInstanceState) {
            // A missing extra gives country id 0.
            countryId = getIntent().getIntExtra("country_id", 0);
        } else {
            // A restored activity reuses the saved entries and does not reload them. If no array
            // was saved, data stays null and is loaded again below.
            countryId = savedInstanceState.getInt("country_id");
            Parcelable[] array = savedInstanceState.getParcelableArray("data");
            if (null != array) {
                // The elements are copied one by one. The restored array's runtime type is
                // Parcelable[], so casting it to Top[] would throw.
                data = new Top[array.length];
                for (int i = 0; i < array.length; ++i) {
                    data[i] = (Top) array[i];
                }
                current = savedInstanceState.getInt("index");
                update();
            }
        }
        if (data == null) {
            // initOfflineModule sets isOfflineMode and dirOffline. The returned file path is used
            // only in offline mode.
            File file = initOfflineModule();
            if (isOfflineMode) {
                obtainOfflineData(file.getAbsolutePath());
            } else {
                obtainData();
            }
        }

        // Paired with unregisterReceiver in onDestroy.
        controllerShare.registerReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("country_id", countryId);
        // data may be null here. On restore that gives a null array, so the entries are loaded
        // again.
        outState.putParcelableArray("data", data);
        outState.putInt("index", current);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        controllerShare.unregisterReceiver();
        super.onDestroy();
    }

    private void update() {
        // Notifying first lets the pager know the new count. Otherwise setCurrentItem would clamp
        // an index beyond the old count.
        pagerAdapter.notifyDataSetChanged();
        pager.setCurrentItem(current);
        // The counter is 1-based: index 0 shows "1".
        txtCurrent.setText(String.valueOf(current + 1));
        ViewTools.setViewVisibility(txtCurrent, View.VISIBLE);
        txtTotal.setText(String.valueOf(pagerAdapter.getCount()));
        ViewTools.setViewVisibility(txtTotal, View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open share layer, unless isPlaying reports true. Otherwise it
        // leaves the screen.
        if ((View.VISIBLE == viewLayer.getVisibility())
                && !viewLayer.isPlaying()) {
            hideLayer(viewLayer);
        } else {
            super.onBackPressed();
            // Uses the same zoom-out exit as the title bar's back button.
            overridePendingTransition(0, R.anim.zoom_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the share controller, which handles replies from share targets.
        controllerShare.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        if (btnBack == view) {
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(0, R.anim.zoom_out);
        } else if (btnShare == view) {
            // Sharing needs loaded data and an in-range index, so a tap before loading does
            // nothing.
            if ((null != data) && (current < data.length)) {
                Top cell = data[current];
                share(cell);

                StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(getApplicationContext(),
                        STATISTICS_VIEW, "share", "", "", -1);
                StatisticsBackstageExecutor.submitBackstageTask(builder);
            }
        }
    }

    /**
     * Each JSON element becomes a Top given the offline base path. Network data passes null.
     */
    private Top[] json2data(JSONArray array, String baseOfflinePath) throws JSONException {
        int length = array.length();
        Top[] data = new Top[length];
        for (int i = 0; i < length; ++i) {
            data[i] = new Top(array.getJSONObject(i), baseOfflinePath);
        }
        return data;
    }

    /**
     * Results reach handleMessage through handler: what 1 carries the Top array, and what 0
     * carries an error text.
     */
    protected void processJsonData(JSONObject json, String baseOfflinePath) {
        try {
            JSONArray array = json.getJSONArray("top");
            Top[] datas = json2data(array, baseOfflinePath);

            handler.sendMessage(handler.obtainMessage(1, datas));
            if (!isOfflineMode) {
                // The cache id is built from the view name and country id. The raw array is stored
                // with the current time.
                Cache cache = new Cache(Cache.getCacheId(STATISTICS_VIEW, null, String.valueOf(countryId)),
                        array.toString(), System.currentTimeMillis());
                Cache.insert(cache, App.DB);
            }
        } catch (Exception e) {
            ELog.e(e);
            e.printStackTrace();
            // No error message is posted once the activity is destroyed.
            if (!isDestroyed) {
                handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
            }
        }
    }

    private void obtainData() {
        if (!App.PHONE.isNetworkAvailable()) {
            // Without a network only a toast appears. No loading is shown, and data stays as it
            // was.
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            showLoading();
            // Images are requested square at screen width; a 1080-pixel-wide screen asks for
            // {1080, 1080}.
            int size = getResources().getDisplayMetrics().widthPixels;
            req = HTTP.getCountry(String.valueOf(countryId), new int[]{size, size});
            Call call = App.http.newCall(req.request);
            call.enqueue(new JsonHttpResponse() {
                @Override
                protected void onComplete(Object response) {
                    JSONObject json = (JSONObject) response;
                    ELog.i(response.toString());
                    processJsonData(json, null);
                    // req holds the pending request and is cleared on both completion and error.
                    req = null;
                }

                @Override
                protected void onError(int error, String message, Exception exception) {
                    ELog.e(new StringBuilder("Error:").append(error)
                            .append(" Msg:").append(message).append(" Exception:")
                            .append((null == exception) ? null : exception.getMessage()).toString());
                    // An error code of -99998 posts no message, so no toast appears for it.
                    if ((-99998) != error) {
                        handler.sendMessage(handler.obtainMessage(0, message));
                    }
                    req = null;
                }
            });
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Loading is dismissed for every message, whether data or error.
        dismissLoading();
        switch (msg.what) {
            case 0:
                showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
                break;
            case 1:
                data = (Top[]) msg.obj;
                update();

                break;
            default:
                break;
        }
        return true;
    }

    protected File initOfflineModule() {
        // With countryId 12 the package file is "<base>/12/topx/topx.json", because
        // getBaseOfflinePath below appends the country id.
        File dir = new File(new StringBuilder(getBaseOfflinePath()).append("/topx").toString());
        File file = new File(dir, "topx.json");
        if (dir.exists()) {
            isOfflineMode = isSupport(file);
        } else {
            isOfflineMode = false;
        }
        // dirOffline is set only in offline mode and stays null otherwise.
        if (isOfflineMode) {
            dirOffline = dir;
        } else {
            dirOffline = null;
        }
        return file;
    }

    private void obtainOfflineData(String offlinePath) {
        try {
            String offlineData = FileTools.readString(offlinePath);
            JSONObject root = new JSONObject(offlineData);
            // The file's root goes through JsonHttpResponse.handle before processJsonData. Its
            // entries get the country's base offline path, whereas network entries get null.
            JSONObject json = JsonHttpResponse.handle(getApplicationContext(), root);
            ELog.i(json.toString());
            processJsonData(json, getBaseOfflinePath());
        } catch (Exception e) {
            ELog.e(e);
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
            // offline data unusable: fall back to the network
            cancelOfflineMode();
            obtainData();
        }
    }

    @Override
    protected String getBaseOfflinePath() {
        return new StringBuilder(super.getBaseOfflinePath()).append("/").append(countryId).toString();
    }

    private class PagerAdapterImpl extends PagerAdapter {

        @Override
        public synchronized int getCount() {
            // The count is 0 until data arrives, so the pager shows no pages.
            return (null == data) ? 0 : data.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view.
            return view == object;
        }

        @Override
        public synchronized Object instantiateItem(ViewGroup container, int position) {
            TopxItemView viewItem;

            // After destroy no view is created and null is returned.
            if (isDestroyed) {
                viewItem = null;
            } else {
                viewItem = new TopxItemView(TopxActivity.this);
                viewItem.update(data[position]);
                container.addView(viewItem);
            }
            return viewItem;
        }

        @Override
        public synchronized void destroyItem(ViewGroup container, int position, Object object) {
            synchronized (container) {
                // object is the TopxItemView returned by instantiateItem.
                container.removeView((View) object);
            }
        }

    }

    private final ViewPager.OnPageChangeListener pageChangerListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Keeps current in step with the page on screen, so sharing and saved state use it.
            current = position;
            txtCurrent.setText(String.valueOf(current + 1));
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    private void initSharePanel() {
        controllerShare = new ShareController(this);
        viewSharePanel = new SharePanelView(this);
        viewSharePanel.setController(controllerShare);
        viewSharePanel.setLayerView(viewLayer);

        viewLayer.setTargetView(viewSharePanel);
    }

    private void share(Top cell) {
        String pathSinaImage;
        // The cover's disk-cache file is used when it exists. Otherwise the cover URL is passed
        // instead.
        File fileCache = ImageLoader.getInstance().getDiskCache().get(cell.getCoverUrl());
        if (fileCache.exists()) {
            pathSinaImage = fileCache.getAbsolutePath();
        } else {
            pathSinaImage = cell.getCoverUrl();
        }

        String title = cell.getChineseTitle();
        String content = cell.getDescription();
        String output = cell.getShareUrl();
        String sinaContent = getResources().getString(R.string.share_template_share_sina);
        // The "$1" placeholder in the template is replaced by the entry's Chinese title.
        sinaContent = sinaContent.replace("$1", cell.getChineseTitle());
        // Records the source as this view, with the entry's poi id.
        controllerShare.setFrom(STATISTICS_VIEW, String.valueOf(cell.getPoiId()), STATISTICS_VIEW);
        controllerShare.addWeiboData(sinaContent, content, output, pathSinaImage);
        controllerShare.addQQSessionData(title, content, output, pathSinaImage, 0);
        controllerShare.addQZoneData(title, content, output, pathSinaImage, 0);
        controllerShare.addWeixinSessionData(title, content, output, pathSinaImage, 0);
        controllerShare.addWeixinCircleData(title, content, output, pathSinaImage, 0);

        // Opens the layer whose target is the share panel set up in initSharePanel.
        showLayer(viewLayer);
    }

    public static void start(Context host, String name, int countryId) {
        // The name argument is not used.
        start(host, countryId);
    }

    public static void start(Context host, int countryId) {
        // A null host starts nothing.
        if (null != host) {
            Intent intent = new Intent(host, TopxActivity.class);
            intent.putExtra("country_id", countryId);
            host.startActivity(intent);
        }
    }
}
