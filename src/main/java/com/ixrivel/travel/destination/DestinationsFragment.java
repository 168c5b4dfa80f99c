/*
 * Shows destination countries as full-width cover cards, each with a Chinese and an English name.
 * The list comes from the database cache entry "index", and it is fetched from the network when
 * the entry is missing or older than CACHE_TIME. Each network result is written back to that entry
 * and posted to the handler, and handleMessage replaces the list with it. The root view and
 * adapter outlive onCreateView calls, so returning to the fragment reuses them and loads nothing
 * again. Tapping a card either opens DestinationActivity or stores the country in the saved
 * customization and switches MainActivity to its first fragment, as chosen by setItemTo.
 */
package com.ixrivel.travel.destination;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.OkHttpClient;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.travel.App;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.customization.Customization;
import com.ixrivel.travel.data.Country;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目的地Fragment
 */
public class DestinationsFragment extends BaseFragment {

    private class AdapterImpl extends HSZAbstractListViewAdapter<Country> {

        /**
         * Reuses a recycled DestinationView when one is given and rebinds it to the row's country
         * and position.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            DestinationView tmpView = null;

            if (view == null) {
                tmpView = new DestinationView(host);
            } else {
                tmpView = (DestinationView) view;
            }

            tmpView.update(get(position), position);

            return tmpView;
        }
    }

    /**
     * Each card is a cover image sized imageWidth by imageHeight with the two-line title centred
     * over it. It keeps its country and position for click handling.
     */
    private class DestinationView extends FrameLayout implements View.OnClickListener {

        Country data;

        int index;

        ImageView imgCover;

        TextView txtTitle;

        /**
         * The builder is reused by each update and emptied after use, so no text or span carries
         * over to the next row.
         */
        final SpannableStringBuilder builder;

        public DestinationView(Context context) {
            super(context);
            builder = new SpannableStringBuilder();

            // views
            imgCover = new ImageView(context);
            imgCover.setScaleType(ImageView.ScaleType.FIT_XY);
            imgCover.setBackgroundResource(R.color.grey_lv6);
            addView(imgCover, imageWidth, imageHeight);

            txtTitle = new HSZTextView(context);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_super));
            txtTitle.setTextColor(Color.WHITE);
            txtTitle.setGravity(Gravity.CENTER);
            addView(txtTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            setOnClickListener(this);
        }

        void update(Country data, int position) {
            // The cover is reloaded only when the URL differs from the one already bound, so a
            // recycled view showing the same country is not reloaded.
            if (this.data == null || !this.data.getCoverUrl().equals(data.getCoverUrl())) {
                ImageLoader.getInstance().displayImage(data.getCoverUrl(), imgCover, coverOptions);
            }

            builder.append(data.getChineseName()).append("\n").append(data.getEnglishName());
            // The span covers the newline and the English name. For "北京" and "Beijing" the text
            // has 10 characters and the 14dp size applies from index 2 to 10.
            builder.setSpan(englishStyle, data.getChineseName().length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            txtTitle.setText(builder);
            builder.clear();
            builder.clearSpans();

            this.data = data;
            this.index = position;
        }

        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            if (host != null) {
                // In index mode the customization stored in the cache is loaded, or a new one is
                // created if there is none. It is then given this country with its cities removed
                // and saved back under the same key. host must be a MainActivity here, because it
                // is cast to switch to fragment 0.
                if (itemTo == ITEM_TO_INDEX) {
                    Customization customization = null;
                    try {
                        Cache cache = Cache.findById(Cache.getCacheId("customization", App.SELF), App.DB);
                        if (cache != null && !TextUtils.isEmpty(cache.getContent())) {
                            customization = new Customization(new JSONObject(cache.getContent()));
                        }
                        if (customization == null) {
                            customization = new Customization();
                        }
                        customization.setCountryId(data.getId());
                        customization.setCountry(data.getChineseName());
                        customization.removeAllCities();

                        cache = new Cache(Cache.getCacheId("customization", App.SELF), customization.toJSONObject().toString(), System.currentTimeMillis());
                        Cache.insert(cache, App.DB);

                        MainActivity main = (MainActivity) host;
                        main.switchFragment(0, true);
                    } catch (JSONException e) {
                        MobclickAgent.reportError(getContext(), e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    DestinationActivity.start(host, data.getId(), 0);
                }
                // The tap is recorded with the country id and list position whichever target was
                // used.
                StatisticsBuilder statisticsBuilder = StatisticsBuilder.getIntstance().destinationItem(
                        host.getApplicationContext(), data.getId(), index);
                StatisticsBackstageExecutor.submitBackstageTask(statisticsBuilder);
            }
        }
    }

    /**
     * A cache entry older than 14,400,000 ms (4 hours) is fetched again.
     */
    private final long CACHE_TIME = 14400000L;

    public static final int ITEM_TO_DESTINATION = 0;

    public static final int ITEM_TO_INDEX = 1;

    // data
    private int padding;

    private int imageHeight;

    private int imageWidth;

    /**
     * This holds ITEM_TO_DESTINATION or ITEM_TO_INDEX, set through setItemTo. Any value other than
     * ITEM_TO_INDEX opens DestinationActivity.
     */
    private int itemTo;

    // views
    private HSZSimpleListView<Country> list;

    private TitleBar barTitle;

    // adapters
    private final AdapterImpl adapter = new AdapterImpl();

    // settings
    private DisplayImageOptions coverOptions;

    /**
     * The size is 14 and true means it is in dip, so the English line keeps a fixed size relative
     * to the title text.
     */
    private final AbsoluteSizeSpan englishStyle = new AbsoluteSizeSpan(14, true);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizes are computed only while no root view exists. A reused root keeps the values
        // already computed.
        if (root == null) {
            padding = getResources().getDimensionPixelSize(R.dimen.padding_default);
            // Cards fill the screen width minus padding on both sides, at a 2:1 ratio. A 1080px
            // screen with 30px padding gives 1020 by 510.
            imageWidth = getResources().getDisplayMetrics().widthPixels - padding * 2;
            imageHeight = imageWidth / 2;

            coverOptions = App.IMAGE_LOADER_COVER_DEFAULT_OPTIONS;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept and returned again, so the list, footer and adapter are built
        // only once per fragment instance.
        if (root != null) {
            return root;
        }

        root = inflater.inflate(R.layout.destinations, container, false);

        initLoading();

        barTitle = (TitleBar) root.findViewById(R.id.title_bar);
        barTitle.getTitleView().setText(getResources().getString(R.string.destination));
        View footer = new View(host);
        footer.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.home_tag_height)));
        list = (HSZSimpleListView<Country>) root.findViewById(R.id.list);
        list.addFooterView(footer);
        list.setAdapter(adapter);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // When the adapter already has rows, nothing is loaded. With no cache entry, the loading
        // layer is shown and data is fetched. A stale entry is shown while a fetch runs. A fresh
        // entry is shown with no fetch.
        if (savedInstanceState == null) {
            if (adapter.isEmpty()) {
                Cache cache = Cache.findById(Cache.getCacheId("index", null), App.DB);
                long cacheTime = cache == null ? 0L : cache.getTimestamp();

                if (cacheTime == 0L) {
                    showLoading();
                    obtainData();
                } else if (System.currentTimeMillis() - cacheTime > CACHE_TIME) {
                    // No loading layer is shown in this case, so a failed refresh does not pass
                    // the isShown check in the callbacks. It shows no toast and leaves the cached
                    // list in place.
                    obtainData();
                    loadCache(cache.getContent());
                } else {
                    loadCache(cache.getContent());
                }
            }
        } else {
            List<Country> tmp = savedInstanceState.getParcelableArrayList("data");
            adapter.addAll(tmp);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("data", adapter.getAll());
        super.onSaveInstanceState(outState);
    }

    /**
     * A cache entry that cannot be parsed is only logged, which leaves the list empty.
     */
    private void loadCache(String cache) {
        try {
            List<Country> tmp = json2data(NBSJSONArrayInstrumentation.init(cache));
            adapter.addAll(tmp);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            ELog.e(e);
            e.printStackTrace();
        }
    }

    /**
     * Any element that is not a JSON object makes getJSONObject throw, and the caller handles the
     * exception.
     */
    private List<Country> json2data(JSONArray json) throws Exception {
        int count = json.length();
        ArrayList<Country> tmp = new ArrayList<Country>(count);
        for (int index = 0; index < count; index++) {
            tmp.add(new Country(json.getJSONObject(index)));
        }
        return tmp;
    }

    private void obtainData() {
        if (!App.PHONE.isNetworkAvailable()) {
            // Sent as an error, so handleMessage ends the loading layer shown on a first load.
            handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_network)));
        } else {
            // The card size in pixels is sent with the request.
            req = HTTP.getDestinations(new int[] { imageWidth, imageHeight });
            if(App.http instanceof OkHttpClient) {
                NBSOkHttp2Instrumentation.newCall(App.http, req.request).enqueue(new JsonHttpResponse() {

                    @Override
                    protected void onComplete(Object dataObject) {
                        try {
                            // The list is posted before the response is written to the cache, so a
                            // failed cache write does not stop the rows from showing.
                            JSONArray json = (JSONArray) dataObject;
                            List<Country> tmp = json2data(json);
                            handler.sendMessage(handler.obtainMessage(1, tmp));
                            Cache.insert(new Cache(Cache.getCacheId("index", null), dataObject.toString(), System.currentTimeMillis()), App.DB);
                            req = null;
                        } catch (Exception e) {
                            ELog.e(e);
                            e.printStackTrace();
                            // An error toast is sent only while the loading layer is up, which
                            // means only on a first load with no cache.
                            if (host != null && layerLoading.isShown()) {
                                handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                            }
                            req = null;
                        }
                    }

                    @Override
                    protected void onError(int error, String message, Exception e) {
                        ELog.e("Error:" + error + " Msg:" + message + " Exception:" + (e == null ? null : e.getMessage()));
                        // -99998: request cancelled, no toast
                        if (error != -99998 && host != null && layerLoading.isShown()) {
                            handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                        }
                        req = null;
                    }
                });
            }else {
                App.http.newCall(req.request).enqueue(new JsonHttpResponse() {

                    @Override
                    protected void onComplete(Object dataObject) {
                        try {
                            JSONArray json = (JSONArray) dataObject;
                            List<Country> tmp = json2data(json);
                            handler.sendMessage(handler.obtainMessage(1, tmp));
                            Cache.insert(new Cache(Cache.getCacheId("index", null), dataObject.toString(), System.currentTimeMillis()), App.DB);
                            req = null;
                        } catch (Exception e) {
                            ELog.e(e);
                            e.printStackTrace();
                            if (host != null && layerLoading.isShown()) {
                                handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                            }
                            req = null;
                        }
                    }

                    @Override
                    protected void onError(int error, String message, Exception e) {
                        ELog.e("Error:" + error + " Msg:" + message + " Exception:" + (e == null ? null : e.getMessage()));
                        // -99998: request cancelled, no toast
                        if (error != -99998 && host != null && layerLoading.isShown()) {
                            handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                        }
                        req = null;
                    }
                });
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The loading layer is dismissed for both message kinds. what 0 shows its text as a toast.
        // what 1 replaces all rows with the new list.
        dismissLoading();
        switch (msg.what) {
            case 0:
                String tip = (String) msg.obj;
                showToast(tip, Toast.LENGTH_SHORT);
                break;
            case 1:
                @SuppressWarnings("unchecked")
                List<Country> tmp = (List<Country>) msg.obj;
                synchronized (adapter) {
                    adapter.clear();
                    adapter.addAll(tmp);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
        return true;
    }

    /**
     * 设置目的地跳转项
     */
    public void setItemTo(int itemTo) {
        // This should be called before cards are tapped, because onClick reads itemTo at tap time.
        this.itemTo = itemTo;
    }
}
