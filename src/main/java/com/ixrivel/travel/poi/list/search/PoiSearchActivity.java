/*
 * Runs a live POI search for one city. Each edit of the input box stores the trimmed text in
 * keyword and asks the search controller for page 1, and reaching the list footer asks for the
 * next page. The controller's callback only posts messages. handleMessage then shows errors as
 * toasts and merges result pages into the adapter, dropping any page whose paired keyword is no
 * longer the current one. The text watcher, the footer loader and the handler all share keyword
 * and the adapter's page counters, and rows are changed only while holding the adapter's lock.
 */
package com.ixrivel.travel.poi.list.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.edit.addpoi.PoiSearchController;
import com.ixrivel.travel.journey.edit.addpoi.model.PoiAddBean;
import com.ixrivel.travel.poi.detail.PoiDetailActivity;
import com.ixrivel.travel.poi.list.PoiListItemView;

import elmevan.system.BaseActivity;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZSimpleListView;

/**
 * Searches the POIs of a city by name as the words are typed; a result opens the POI's page.
 */
public class PoiSearchActivity extends BaseActivity {

    protected EditText edtSearch;
    private TextView txtEmpty;
    /**
     * Read from the "type" extra and handed to the search controller as is.
     */
    private String requestFromType;
    /**
     * Read from the "city_id" extra, 0 when absent, and sent as the string cityIds of every query.
     */
    private int cityId;
    /**
     * Starts as an empty string, not null, so the equals call in handleMessage always has a
     * receiver. Every query and every row view reads it.
     */
    private String keyword = "";
    /**
     * Final because it doubles as the lock around every change to the rows.
     */
    private final AdapterImpl adapter = new AdapterImpl();
    /**
     * Built in onCreate. searchCallback is a field initializer, so it already exists by then.
     */
    private PoiSearchController controllerSearch;

    /**
     * Called on the thread of the request: the answers go to the handler.
     */
    private final PoiSearchController.SearchPoiCallback searchCallback = new PoiSearchController.SearchPoiCallback() {
        @Override
        public void onError(String errorMsg) {
            handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, errorMsg));
        }

        @Override
        public void onError(int stringRes) {
            // The resource is turned into text here, so the toast branch of handleMessage only
            // ever gets a string.
            handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getString(stringRes)));
        }

        @Override
        public void onSearchPoiSucc(ListDataWrapper<PoiAddBean> listDataWrapper, Object object, int poiType) {
            // The second value goes with the page so handleMessage can match it against the
            // current keyword. poiType is not passed on.
            handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE, new Object[]{listDataWrapper, object}));
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive after finish() are ignored, so the views of a closing screen are
        // never touched.
        if (isFinishing()) {
            return true;
        }
        if (msg.what == HANDLER_TOAST) {
            showToast(String.valueOf(msg.obj), Toast.LENGTH_SHORT);
        } else if (msg.what == HANDLER_UPDATE) {
            Object[] answer = (Object[]) msg.obj;
            @SuppressWarnings("unchecked")
            ListDataWrapper<PoiAddBean> listDataWrapper = (ListDataWrapper<PoiAddBean>) answer[0];
            // Answers to words typed before the last ones are dropped.
            if (!keyword.equals(answer[1])) {
                return true;
            }
            synchronized (adapter) {
                // A wrapper marked isClear replaces the rows. Any other wrapper appends its rows
                // after the earlier pages.
                if (listDataWrapper.isClear) {
                    adapter.clear();
                }
                adapter.addAll(listDataWrapper.data);
                // page and nextPage are what onFooterLoad reads to ask for page + 1, or to stop
                // when nextPage is -1.
                adapter.page = listDataWrapper.page;
                adapter.nextPage = listDataWrapper.nextPage;
                adapter.notifyDataSetChanged();
                adapter.loaded();
            }
            // The empty text depends on the rows left after an answer. A cleared input box hides
            // it instead.
            ViewTools.setViewVisibility(txtEmpty, adapter.isEmpty() ? View.VISIBLE : View.GONE);
        }
        return true;
    }

    /**
     * Puts the extras that onCreate reads back: "type" and "city_id".
     */
    public static void start(Context context, String fromType, int cityId) {
        Intent intent = new Intent(context, PoiSearchActivity.class);
        intent.putExtra("type", fromType);
        intent.putExtra("city_id", cityId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_search);
        requestFromType = getIntent().getStringExtra("type");
        cityId = getIntent().getIntExtra("city_id", 0);
        controllerSearch = new PoiSearchController(requestFromType, searchCallback);

        txtEmpty = (TextView) findViewById(R.id.empty);
        findViewById(R.id.cancel).setOnClickListener(new SyncOnClickListener() {
            @Override
            public void handleEvent(View v) {
                finish();
            }
        });
        @SuppressWarnings("unchecked")
        HSZSimpleListView<PoiAddBean> list = (HSZSimpleListView<PoiAddBean>) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail page of the tapped row by its POI id.
                PoiAddBean poi = adapter.get(position);
                PoiDetailActivity.start(PoiSearchActivity.this, poi.getId(), 1);
            }
        });

        edtSearch = (EditText) findViewById(R.id.input);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes a box holding only spaces count as empty.
                keyword = s.toString().trim();
                // An empty box sends no request; it clears the rows and hides the empty text.
                // Because keyword is now empty, any answer still in flight fails the keyword check
                // and is dropped.
                if (TextUtils.isEmpty(keyword)) {
                    synchronized (adapter) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    ViewTools.setViewVisibility(txtEmpty, View.GONE);
                } else {
                    // Every non-empty edit starts again from page 1, so each keystroke sends a
                    // request, and only the answer for the latest text is kept.
                    search(1);
                }
            }
        });
        handler.postDelayed(new SearchFocusRunnable(this), 300);
    }

    /**
     * Builds a query from the current city, keyword, page and row cover size. The keyword is also
     * passed separately, as the value that is matched when the answer comes back.
     */
    private void search(int page) {
        PoiSearchController.Query query = new PoiSearchController.Query();
        query.cityIds = String.valueOf(cityId);
        query.keywords = keyword;
        query.page = page;
        query.coverSize = PoiListItemView.getCoverSize(this);
        controllerSearch.searchPoi(query, keyword);
    }

    private class AdapterImpl extends HSZAbstractListViewAdapter<PoiAddBean> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is cast to PoiTextView, so every row of this list must be that type.
            PoiTextView item = convertView == null ? new PoiTextView(PoiSearchActivity.this) : (PoiTextView) convertView;
            item.setData(get(position), keyword);
            return item;
        }

        @Override
        public void onFooterLoad() {
            // -1 means there are no more pages. Returning before super leaves the footer state
            // alone and sends nothing.
            if (nextPage == -1) {
                return;
            }
            super.onFooterLoad();
            // page is the last page merged; for example, after page 2 has arrived this asks for
            // page 3.
            search(page + 1);
        }
    }
}
