package com.ixrivel.travel.poi.detail.dishes;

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
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.TitleBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every dish of a restaurant's menu: the menu group ("menu") of the POI's detail, whose page
 * shows only its first dishes.
 */
public class DishesListActivity extends BaseActivity {

    private int poiId;
    private LinearLayout container;

    public static void start(Context context, int poiId, String title) {
        Intent intent = new Intent(context, DishesListActivity.class);
        intent.putExtra("id", poiId);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_detail_list);
        poiId = getIntent().getIntExtra("id", 0);
        TitleBar barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getTitleView().setText(getIntent().getStringExtra("title"));
        barTitle.getLeftImageView().setOnClickListener(new SyncOnClickListener() {
            @Override
            public void handleEvent(View v) {
                finish();
            }
        });
        container = (LinearLayout) findViewById(R.id.container);
        initLoading();
        obtainData();
    }

    private void obtainData() {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }
        showLoading();
        String token = App.SELF == null ? null : App.SELF.getToken();
        RequestWrapper req = HTTP.getPoiDetail(token, String.valueOf(poiId), null, null);
        App.http.newCall(req.request).enqueue(new JsonHttpResponse() {
            @Override
            protected void onComplete(Object dataObject) {
                try {
                    ArrayList<DishesData> dishes = new ArrayList<DishesData>();
                    JSONObject menu = ((JSONObject) dataObject).optJSONObject("menu");
                    JSONArray list = menu == null ? null : menu.optJSONArray("list");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        dishes.add(new DishesData(list.getJSONObject(i)));
                    }
                    handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE, dishes));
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
            @SuppressWarnings("unchecked")
            ArrayList<DishesData> dishes = (ArrayList<DishesData>) msg.obj;
            container.removeAllViews();
            for (DishesData data : dishes) {
                DishesItemView item = new DishesItemView(this);
                item.update(data);
                container.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        return true;
    }
}
