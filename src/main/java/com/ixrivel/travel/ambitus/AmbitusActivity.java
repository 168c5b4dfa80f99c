/*
 * Lists the POIs near the coordinates given to start. start puts latitude and longitude into the
 * extras "param1" and "param2", and onCreate reads them back, installs the ListFragment and
 * requests page 1. obtainData checks the network, shows a loading state, and fetches one page of
 * nearby data; the HTTP callback parses it into Ambitus objects and posts a ListDataWrapper to the
 * handler. handleMessage passes each page to the fragment, and it drops messages once the activity
 * is finishing.
 */
package com.ixrivel.travel.ambitus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;
import elmevan.widget.TitleBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The POIs around a place (its latitude and longitude), nearest first, page by page in a
 * ListFragment.
 */
public class AmbitusActivity extends BaseActivity {

    private double latitude;
    private double longitude;
    /**
     * Created once with the activity; handleMessage hands it every page that arrives.
     */
    private final ListFragment fragmentList = new ListFragment();

    public static void start(Context context, double latitude, double longitude) {
        Intent intent = new Intent(context, AmbitusActivity.class);
        // These extra keys must match the ones onCreate reads.
        intent.putExtra("param1", latitude);
        intent.putExtra("param2", longitude);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ambitus);
        // A missing extra defaults to 0, so the request would then be made for latitude 0,
        // longitude 0.
        latitude = getIntent().getDoubleExtra("param1", 0);
        longitude = getIntent().getDoubleExtra("param2", 0);
        TitleBar barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(new SyncOnClickListener() {
            @Override
            public void handleEvent(View v) {
                finish();
            }
        });
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragmentList).commit();
        initLoading();
        obtainData(1);
    }

    void obtainData(final int page) {
        // With no network, the method only shows a toast; no loading state is shown and no message
        // reaches handleMessage.
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }
        // Page 1 shows the activity's loading indicator; later pages use the fragment's own
        // loading state.
        if (page == 1) {
            showLoading();
        } else {
            fragmentList.loading();
        }
        RequestWrapper req = HTTP.obtainNearListData(latitude, longitude, null, null, null, page);
        App.http.newCall(req.request).enqueue(new JsonHttpResponse() {
            @Override
            protected void onComplete(Object dataObject) {
                try {
                    JSONObject json = (JSONObject) dataObject;
                    // getJSONArray throws when "list" is missing, and the catch below turns that
                    // into the error toast.
                    JSONArray list = json.getJSONArray("list");
                    ArrayList<Ambitus> data = new ArrayList<Ambitus>();
                    for (int i = 0; i < list.length(); i++) {
                        data.add(new Ambitus(list.getJSONObject(i)));
                    }
                    // The first-page flag is true only when page is 1, and nextPage is read from
                    // the reply.
                    handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE, new ListDataWrapper<Ambitus>(Ambitus.class.getName(), page,
                            Tools.getInt(json, "nextPage"), 0, page == 1, data)));
                } catch (Exception e) {
                    ELog.e(e);
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getString(R.string.err_obtain_data)));
                }
            }

            @Override
            protected void onError(int code, String msg, Exception e) {
                ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                // Error code -99998 posts nothing, so it shows no toast.
                if (code != -99998) {
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Replies that arrive after finish() are ignored, so no view is updated on a closing
        // screen.
        if (isFinishing()) {
            return true;
        }
        // Called for every page, including later pages where obtainData did not show this
        // indicator.
        dismissLoading();
        if (msg.what == HANDLER_TOAST) {
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if (msg.what == HANDLER_UPDATE) {
            @SuppressWarnings("unchecked")
            ListDataWrapper<Ambitus> wrapper = (ListDataWrapper<Ambitus>) msg.obj;
            fragmentList.notifyDataSetChanged(wrapper, true);
        }
        return true;
    }
}
