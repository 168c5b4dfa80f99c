/*
 * Shows every item of one group on a destination, city or POI page, loading the group's pages one
 * after another. start packs the id, the key that names it, the type name and the title into the
 * intent, and onCreate reads them back, sets the title and requests page 1. Each reply becomes a
 * DestinationGroupData, which is sent to handleMessage together with the reply's nextPage.
 * handleMessage appends the items as views to a LinearLayout and, while nextPage is above zero,
 * requests that page next. The views are never recycled, so every item of every page stays in the
 * layout.
 */
package com.ixrivel.travel.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.detail.DestinationGroupData;
import com.ixrivel.travel.destination.detail.DestinationType;
import com.ixrivel.travel.destination.detail.line.DestinationLineData;
import com.ixrivel.travel.destination.detail.line.DestinationLineItemView;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;
import com.ixrivel.travel.recommend.product.RecommendProductData;
import com.ixrivel.travel.recommend.product.RecommendProductItemView;
import com.ixrivel.travel.recommend.topic.RecommendTopicData;
import com.ixrivel.travel.recommend.topic.RecommendTopicItemView;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;
import elmevan.widget.TitleBar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The whole of one group of a destination's or a POI's page ("more" of its journeys, topics or
 * products), under the group's title. Every page of the group is loaded, one after another.
 */
public class TopicListActivity extends BaseActivity {

    /**
     * Read as a country, city or POI id depending on key.
     */
    private int id;
    private String key;
    private String typeName;
    private LinearLayout container;

    /**
     * key names the id: "countryId", "cityId" or "poiId".
     */
    public static void start(Context context, int id, String key, String typeName, String title) {
        Intent intent = new Intent(context, TopicListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("param1", key);
        intent.putExtra("type", typeName);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_detail_list);
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing.
        id = intent.getIntExtra("id", 0);
        key = intent.getStringExtra("param1");
        typeName = intent.getStringExtra("type");
        TitleBar barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getTitleView().setText(intent.getStringExtra("title"));
        barTitle.getLeftImageView().setOnClickListener(new SyncOnClickListener() {
            @Override
            public void handleEvent(View v) {
                finish();
            }
        });
        container = (LinearLayout) findViewById(R.id.container);
        initLoading();
        obtainData(1);
    }

    private void obtainData(int page) {
        // A missing network on a later page shows the toast and stops the chain of page loads
        // there.
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }
        // Only the first page shows the loading indicator; later pages load without one.
        if (page == 1) {
            showLoading();
        }
        RequestWrapper req = HTTP.obtainTopicList(key, id, typeName, page);
        App.http.newCall(req.request).enqueue(new JsonHttpResponse() {
            @Override
            protected void onComplete(Object dataObject) {
                try {
                    JSONObject json = (JSONObject) dataObject;
                    // The country id is passed only when key is "countryId"; for city and POI
                    // lists 0 is passed.
                    DestinationGroupData data = new DestinationGroupData(json, DestinationType.get(typeName), "countryId".equals(key) ? id : 0);
                    // nextPage travels in arg1 and the parsed group in obj.
                    handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE, Tools.getInt(json, "nextPage"), 0, data));
                } catch (Exception e) {
                    ELog.e(e);
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getString(R.string.err_obtain_data)));
                }
            }

            @Override
            protected void onError(int code, String msg, Exception e) {
                ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                if (code != -99998) {
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (isFinishing()) {
            return true;
        }
        dismissLoading();
        if (msg.what == HANDLER_TOAST) {
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if (msg.what == HANDLER_UPDATE) {
            addItems((DestinationGroupData) msg.obj);
            // Chains the page loads: a page-1 reply with nextPage 2 calls obtainData(2), and a
            // reply with nextPage 0 ends the chain. A failed page only shows a toast, so no later
            // page is requested.
            if (msg.arg1 > 0) {
                obtainData(msg.arg1);
            }
        }
        return true;
    }

    private void addItems(DestinationGroupData data) {
        // At most one of countryId and cityId is non-zero; for "poiId" both stay 0.
        boolean isCountry = "countryId".equals(key);
        int countryId = isCountry ? id : 0;
        int cityId = "cityId".equals(key) ? id : 0;
        // The statistics name the page the list belongs to, as the group views of that page do.
        String target = isCountry ? "destination" : "cityId".equals(key) ? "city" : "poi";
        for (int i = 0; i < data.data.size(); i++) {
            View itemView;
            // Items are told apart by runtime type, and anything that is neither a line nor a
            // topic is cast to RecommendProductData, so the group data must hold only these three
            // types.
            if (data.data.get(i) instanceof DestinationLineData) {
                DestinationLineItemView view = new DestinationLineItemView(this);
                view.update((DestinationLineData) data.data.get(i), isCountry, countryId, cityId);
                itemView = view;
            } else if (data.data.get(i) instanceof RecommendTopicData) {
                RecommendTopicData topicData = (RecommendTopicData) data.data.get(i);
                RecommendTopicItemView view = new RecommendTopicItemView(this);
                // The two arrays pair up by index: "id" goes with this screen's id and "topic"
                // with the topic's id.
                view.update(topicData, target, "topic", new JSONArray().put("id").put("topic"), new JSONArray().put(id).put(topicData.id));
                itemView = view;
            } else {
                RecommendProductData productData = (RecommendProductData) data.data.get(i);
                RecommendProductItemView view = new RecommendProductItemView(this);
                // Same pairing as for topics: "id" goes with this screen's id and "productId" with
                // the product's id.
                view.update(productData, target, "product", new JSONArray().put("id").put("productId"), new JSONArray().put(id).put(productData.id));
                itemView = view;
            }
            // Views are appended in arrival order, so each page's items come after those of the
            // pages before it.
            container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
