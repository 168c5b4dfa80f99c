/*
 * Searches POIs by keyword within the city ids passed in, page by page, and returns the tapped POI
 * to the caller. Pressing the keyboard action runs onEditorAction, which stores the keyword and
 * asks for page 1. onObtainData builds the query, and PoiSearchController answers through
 * searchCallback, which switches to the UI thread before filling the adapter. onObtainData is also
 * the BaseSearchAdapter host method and takes the page to load.
 */
package com.ixrivel.travel.journey.edit.addpoi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.edit.addpoi.model.PoiAddBean;
import com.ixrivel.travel.journey.edit.addpoi.widget.PoiView;
import com.ixrivel.travel.journey.edit.util.BaseSearchAdapter;

import elmevan.system.BaseActivity;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.list.HSZFooterView;

/**
 * Finds POIs of the day's cities by name. The one chosen goes back as the result "data".
 */
public class JourneyEditAddPoiSearchPoiActivity extends BaseActivity
        implements BaseSearchAdapter.HostInterface, PoiSearchAdapter.Callback, TextView.OnEditorActionListener, PoiView.OnPoiSelectedListner {

    EditText edtSearch;
    private PoiSearchTextAdapter adapter;
    private PoiSearchController controllerSearch;
    private String cityIds;
    /**
     * Set only when a non-blank search is run; every page requested after that reuses it.
     */
    private String keyword;

    private final PoiSearchController.SearchPoiCallback searchCallback = new PoiSearchController.SearchPoiCallback() {

        @Override
        public void onSearchPoiSucc(final ListDataWrapper<PoiAddBean> data, Object object, int poiType) {
            // Posted to the UI thread because the adapter and its list view may be touched only
            // there.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    adapter.setKeyWord(keyword);
                    adapter.setData(data);
                }
            });
        }

        @Override
        public void onError(final String errorMsg) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showToast(errorMsg, Toast.LENGTH_SHORT);
                }
            });
        }
    };

    private final View.OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.journey_edit_add_poi_search);

        // The city ids arrive as one string, the form buildQuery puts in Query.cityIds.
        cityIds = getIntent().getStringExtra("cityIds");
        findViewById(R.id.back).setOnClickListener(onClickListener);
        edtSearch = (EditText) findViewById(R.id.edit);
        edtSearch.setOnEditorActionListener(this);
        adapter = new PoiSearchTextAdapter(this, this);
        adapter.setOnPoiSelectedListner(this);
        // The footer and the adapter hold each other, and the footer is added before setAdapter.
        HSZFooterView viewFooter = new HSZFooterView(this);
        viewFooter.setAdapter(adapter);
        adapter.setViewFooter(viewFooter);
        ListView list = (ListView) findViewById(R.id.list);
        list.addFooterView(viewFooter);
        list.setAdapter(adapter);
        controllerSearch = new PoiSearchController("journeyEdit", searchCallback);

        // Asks for the keyboard 300 ms after creation rather than during onCreate.
        edtSearch.postDelayed(new ShowKeyboardTask(this), 300);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Blank or whitespace-only input is ignored and the results shown stay. The event is
        // consumed in every case by returning true.
        String text = edtSearch.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            keyword = text;
            onObtainData(1);
        }
        return true;
    }

    @Override
    public void onObtainData(int page) {
        // Each call starts from a fresh query in which only the city ids, keyword and page are
        // set.
        PoiSearchController.Query query = new PoiSearchController.Query();
        query.cityIds = cityIds;
        query.keywords = keyword;
        query.page = page;
        controllerSearch.searchPoi(query, null);
    }

    @Override
    public void onPoiSelected(PoiAddBean poi, boolean flag) {
        // Returns the POI as "data", which JourneyEditAddPoiActivity.onActivityResult reads; the
        // flag is not used.
        Intent data = new Intent();
        data.putExtra("data", poi);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void showEmptyView() {
    }

    @Override
    public void showListView() {
    }

    @Override
    public boolean isDetached() {
        // The screen counts as detached as soon as it is finishing.
        return isFinishing();
    }

    public static void start(Activity host, String cityIds) {
        Intent intent = new Intent(host, JourneyEditAddPoiSearchPoiActivity.class);
        intent.putExtra("cityIds", cityIds);
        // Always uses request code 1.
        host.startActivityForResult(intent, 1);
    }

    private static class ShowKeyboardTask implements Runnable {

        final JourneyEditAddPoiSearchPoiActivity activity;

        ShowKeyboardTask(JourneyEditAddPoiSearchPoiActivity activity) {
            this.activity = activity;
        }

        /**
         * Makes the search box focusable (also in touch mode) before requesting focus, because
         * requestFocus does nothing on a view that cannot take focus. It then shows the keyboard for
         * that view. Any exception is only printed.
         */
        public void run() {
            try {
                activity.edtSearch.setFocusable(true);
                activity.edtSearch.setFocusableInTouchMode(true);
                activity.edtSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
                // 2 is InputMethodManager.SHOW_FORCED.
                imm.showSoftInput(activity.edtSearch, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
