/*
 * Loads a journey's editable data by id over HTTP, then lets the user edit it in two tabs, a city
 * fragment and a POI fragment, which are both given the same Edit object. When the data loads, a
 * clone is kept as the baseline; leaving with changes that differ from it first asks for
 * confirmation. The network callback hands its result to handleMessage through handler messages,
 * and only there is the data field set and the bottom bar shown. Saving checks that each day has
 * at least one POI, then passes the data, the baseline and the type to EditJourneySaveActivity.
 * The id, type, both Edit objects and the active tab survive recreation through the instance-state
 * Bundle.
 */
package com.ixrivel.travel.journey.edit;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.journey.edit.city.EditCityFragment;
import com.ixrivel.travel.journey.edit.poi.EditPoiFragment;

import elmevan.system.BaseActivity;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.widget.PopupConfirmPanel;
import elmevan.widget.layer.CenterLayerView;

import org.json.JSONObject;

public class EditJourneyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both fragments are created once and reused, so switchFragment can compare them by identity.
     */
    private final EditCityFragment fragEditCity = new EditCityFragment();
    private final EditPoiFragment fragEditPoi = new EditPoiFragment();

    private String id;
    /**
     * A value of 1 selects the modify endpoint and stamps originalId on the loaded data; any other
     * value loads the original journey.
     */
    private int dataType;
    private Edit data;
    /**
     * A clone of the loaded data taken before any edit; onBackPressed compares data against it
     * with equals to detect unsaved changes.
     */
    private Edit original;

    private View btnBack;
    private Button btnSave;
    private TextView txtTitle;
    private View btnEditCity;
    private TextView txtEditCity;
    private View btnEditPoi;
    private TextView txtEditPoi;

    private View barBottom;

    private int colorNormal;
    private int colorHighlight;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_journey);

        initLoading();
        initSaveConfirmPanel();

        Resources res = getResources();
        colorNormal = res.getColor(R.color.text_black);
        colorHighlight = res.getColor(R.color.background);

        btnBack = findViewById(R.id.back);
        btnBack.setOnClickListener(this);
        btnSave = (Button) findViewById(R.id.ok);
        btnSave.setOnClickListener(this);
        txtTitle = (TextView) findViewById(R.id.title);
        barBottom = findViewById(R.id.bottom_bar);
        txtEditCity = (TextView) findViewById(R.id.edit_city);
        // The clickable tab is the text view's parent, so both tab handlers and onClick compare
        // against the parent view.
        btnEditCity = (View) txtEditCity.getParent();
        btnEditCity.setOnClickListener(this);
        txtEditPoi = (TextView) findViewById(R.id.edit_poi);
        btnEditPoi = (View) txtEditPoi.getParent();
        btnEditPoi.setOnClickListener(this);

        // On a fresh launch, id and type come from the extras written by start(); on recreation,
        // every field comes from the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            id = intent.getStringExtra("id");
            dataType = intent.getIntExtra("type", 0);
            switchFragment(fragEditCity);
        } else {
            id = savedInstanceState.getString("id");
            dataType = savedInstanceState.getInt("type");
            data = savedInstanceState.getParcelable("data");
            original = savedInstanceState.getParcelable("value");
            String className = savedInstanceState.getString("state");
            // The active tab is restored from the fragment class name that was saved; any other
            // value, including an absent one, falls back to the city tab.
            if (EditPoiFragment.class.getName().equals(className)) {
                fragEditPoi.setData(data);
                switchFragment(fragEditPoi);
            } else {
                fragEditCity.setData(data);
                switchFragment(fragEditCity);
            }
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        outState.putString("id", id);
        outState.putInt("type", dataType);
        outState.putParcelable("data", data);
        outState.putParcelable("value", original);
        // The class name of the fragment in the container is stored so onCreate can reopen the
        // same tab.
        outState.putString("state", getFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName());
        super.onSaveInstanceState(outState);
    }

    @Override protected void onInitialized() {
        obtainData();
    }

    /**
     * Back is handled in this order: an open confirm layer is closed, then unsaved changes bring
     * up the confirm layer, then the current fragment gets a chance to consume back, and only
     * otherwise is the activity closed. No prompt appears before the data has loaded, because data
     * and original are both null until then.
     */
    @Override public void onBackPressed() {
        if (layerSaveConfirm.isShown()) {
            hideLayer(layerSaveConfirm);
        } else if (data != null && original != null && !data.equals(original)) {
            showLayer(layerSaveConfirm);
        } else {
            BaseFragment frag = (BaseFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
            if (!frag.onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Tab colours and title are updated on every call, but the replace runs only when the target
     * isn't already in the container; commitAllowingStateLoss lets it run even after state has
     * been saved.
     */
    public void switchFragment(final BaseFragment fragTarget) {
        FragmentManager fm = getFragmentManager();
        if (fragTarget == fragEditCity) {
            txtEditCity.setTextColor(colorHighlight);
            txtEditPoi.setTextColor(colorNormal);
            txtTitle.setText(R.string.edit_city);
        } else {
            txtEditCity.setTextColor(colorNormal);
            txtEditPoi.setTextColor(colorHighlight);
            txtTitle.setText(R.string.edit_poi);
        }
        Fragment fragCurrent = fm.findFragmentById(R.id.fragment_container);
        if (fragCurrent != fragTarget) {
            fm.beginTransaction().replace(R.id.fragment_container, fragTarget).commitAllowingStateLoss();
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from the save screen closes this editor too.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SAVE) {
            finish();
        } else if (resultCode == RESULT_CANCELED && requestCode == REQUEST_CODE_SAVE) {
            // The data parameter hides the field, so this.data refers to the journey being edited.
            // On cancel, only the header fields edited on the save screen (title, departure city,
            // start and end) are copied back; days and POIs are kept as they are here.
            Edit obj = data.getParcelableExtra("data");
            if (this.data != null && obj != null) {
                this.data.title = obj.title;
                this.data.departCityId = obj.departCityId;
                this.data.departCityName = obj.departCityName;
                this.data.start = obj.start;
                this.data.end = obj.end;
            }
        }
    }

    @Override public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        if (view == btnBack) {
            onBackPressed();
        } else if (view == btnSave) {
            if (data != null) {
                // The first day with no POIs stops the save; for example, an empty third day has i
                // = 2, so "$1" in the message becomes "3".
                for (int i = 0, len = data.days.size(); i < len; ++i) {
                    EditDay item = data.days.get(i);
                    if (item.pois.isEmpty()) {
                        String tip = getString(R.string.err_edit_journey_not_poi);
                        tip = tip.replace("$1", String.valueOf(i + 1));
                        showToast(tip, Toast.LENGTH_SHORT);
                        return;
                    }
                }
                Intent intent = new Intent(getApplicationContext(), EditJourneySaveActivity.class);
                intent.putExtra("data", data);
                intent.putExtra("value", original);
                intent.putExtra("type", dataType);
                startActivityForResult(intent, REQUEST_CODE_SAVE);
            }
        } else if (view == btnEditCity) {
            if (data != null) {
                fragEditCity.setData(data);
                switchFragment(fragEditCity);
            }
        } else if (view == btnEditPoi) {
            if (data != null) {
                fragEditPoi.setData(data);
                switchFragment(fragEditPoi);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private PopupConfirmPanel panelSaveConfirm;
    private CenterLayerView layerSaveConfirm;

    /**
     * Request code that matches the save screen's result in onActivityResult.
     */
    private final int REQUEST_CODE_SAVE = 1;

    private void initSaveConfirmPanel() {
        Resources res = getResources();
        // The panel is as wide as the screen minus the padding on both sides; for example, 1080 -
        // 2 * 48 = 984 pixels.
        int width = res.getDisplayMetrics().widthPixels - res.getDimensionPixelSize(R.dimen.center_layer_target_horizontal_padding) * 2;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        panelSaveConfirm = new PopupConfirmPanel(this);
        panelSaveConfirm.getTipView().setText(R.string.edit_journey_save_confirm_tip);
        panelSaveConfirm.getOkButton().setText(R.string.edit_journey_save_confirm_ok);
        panelSaveConfirm.getOkButton().setOnClickListener(onSaveConfirmClickListener);
        panelSaveConfirm.getCancelButton().setText(R.string.edit_journey_save_confirm_cancel);
        panelSaveConfirm.getCancelButton().setOnClickListener(onSaveConfirmClickListener);

        layerSaveConfirm = new CenterLayerView(this);
        layerSaveConfirm.setBackgroundResource(R.color.transparent_black_50p);
        layerSaveConfirm.setPlayAnimation(true);
        layerSaveConfirm.setVisibility(View.GONE);
        layerSaveConfirm.setTargetView(panelSaveConfirm, width, height);
        // The -1 values are MATCH_PARENT, so the dimmed overlay covers the whole content area; it
        // starts GONE and appears only through showLayer.
        addContentView(layerSaveConfirm, new ViewGroup.LayoutParams(-1, -1));
    }

    /**
     * OK discards the edits and closes the editor; Cancel only hides the layer so editing can go
     * on.
     */
    private final View.OnClickListener onSaveConfirmClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            NBSEventTrace.onClickEvent(view);
            if (view == panelSaveConfirm.getOkButton()) {
                hideLayer(layerSaveConfirm);
                finish();
            } else if (view == panelSaveConfirm.getCancelButton()) {
                hideLayer(layerSaveConfirm);
            }
        }
    };

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void obtainData() {
        // Checks are made in order: with no network, or with no logged-in user (who is sent to
        // login), the activity ends without making a request.
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            finish();
        } else if (App.SELF == null) {
            showToast(R.string.please_login, Toast.LENGTH_SHORT);
            LoginActivity.start(this);
            finish();
        } else {
            showLoading();
            // Type 1 asks for the modified journey and other values ask for the original; both
            // need the current user's token.
            if(dataType == 1) {
                req = HTTP.obtainEditJourneyModify(App.SELF.getToken(), id);
            } else {
                req = HTTP.obtainEditJourneyOriginal(App.SELF.getToken(), id);
            }
            OkHttpClient http = App.http;
            Request request = req.request;
            (!(http instanceof OkHttpClient) ? http.newCall(request)
                    : NBSOkHttp2Instrumentation.newCall(http, request)).enqueue(new JsonHttpResponse() {
                @Override protected void onComplete(Object dataObject) {
                    String info = dataObject.toString();
                    ELog.i(info);
                    try {
                        JSONObject json = NBSJSONObjectInstrumentation.init(info);
                        // The baseline clone is taken here, before the parsed object is passed on,
                        // so original and data start equal.
                        Edit data = new Edit(json);
                        original = data.clone();
                        handler.sendMessage(handler.obtainMessage(1, data));
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        // A parse failure is reported as message 0, which shows the generic load
                        // error and ends the activity.
                        handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                    }
                    req = null;
                }

                @Override protected void onError(int code, String msg, Exception e) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                    // Code 10 becomes message -1, the invalid-token path; code -99998 posts no
                    // message, so handleMessage does not run for it; every other code posts
                    // message 0 with the server text.
                    if (code == 10) {
                        handler.sendEmptyMessage(-1);
                    } else if (code != -99998) {
                        handler.sendMessage(handler.obtainMessage(0, msg));
                    }
                    req = null;
                }
            });
        }
    }

    /**
     * Every message first removes the loading view; what 0 means error, 1 means loaded data, and
     * -1 means invalid token. True is returned for any what value.
     */
    @Override public boolean handleMessage(Message msg) {
        dismissLoading();
        if (msg.what == 0) {
            // error
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
            finish();
        } else if (msg.what == 1) {
            // data
            data = (Edit) msg.obj;
            if(dataType == 1) {
                // For modify type, the loaded data records the id it was loaded with as its
                // originalId.
                data.originalId = id;
            }
            // Only the city fragment is filled here; the POI fragment gets the data when its tab
            // is chosen.
            fragEditCity.setData(data);
            fragEditCity.updateList(true);
            // The bottom bar, which holds the tab buttons, is shown only once data exists, so the
            // tab handlers' null checks guard only against early taps.
            barBottom.setVisibility(View.VISIBLE);
        } else if(msg.what == -1) {
            LoginActivity.handleTokenInvalid();
            finish();
        }
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static void start(final Context context, final String id, final int type) {
        // A null context is ignored; the "id" and "type" extras are the keys onCreate reads on a
        // fresh launch.
        if(context != null) {
            Intent intent = new Intent(context, EditJourneyActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("type", type);
            context.startActivity(intent);
        }
    }
}
