/*
 * Lets the user pick cities from a paged server list, optionally filtered by a search keyword, and
 * returns the picks to the caller as the "result" extra. obtainData sends each request.
 * processJsonData and json2data turn the response into a ListDataWrapper and post it as message 1,
 * or post an error text as message 0, to handleMessage, which fills the adapter. selectedCities
 * holds the picks across both views. sourceCities keeps the unfiltered list so that cancelling a
 * search can show it again. A sequence number drops stale responses, and one lock guards the
 * adapter, the selection and the snapshot.
 */
package com.ixrivel.travel.journey.edit.city.add;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.drawable.VerticalCenterImageSpan;
import elmevan.system.BaseActivity;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.util.Tools;
import elmevan.widget.HSZTextView;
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

public class AddCitiesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Serves as the list's data, its item click listener and its footer pager; page and nextPage
     * on it record the last page shown.
     */
    private final AdapterImpl adapter = new AdapterImpl();

    /**
     * Picked cities, matched by id rather than by object, so a pick made in search results still
     * counts when the unfiltered list is shown again.
     */
    private final ArrayList<AddCity> selectedCities = new ArrayList<AddCity>();

    /**
     * True while search results are shown; decides which keyword paging sends and whether
     * handleMessage refreshes sourceCities.
     */
    private boolean isSearch = false;
    /**
     * Last searched text, reused by onFooterLoad for the next pages of the same search.
     */
    private String keywords;
    /**
     * Bumped by every request and by cancelling a search. Each callback compares it with the value
     * it captured, so only the newest request's response is used.
     */
    private volatile int requestSeq;
    private TitleBar barTitle;
    private TextView btnRight;
    private EditText edtSearch;
    private TextView btnCancelSearch;
    private ImageView imgSearch;
    private HSZSimpleListView<?> list;
    private HSZFooterView viewFooter;

    private DisplayImageOptions options;
    private String rateTemplate;
    private ImageSpan spanIcon;

    /**
     * Sent to the server as a comma-joined string by arrayInt2String.
     */
    private int[] countryIds;

    /**
     * Shared by onClick, handleMessage, onItemClick and onSaveInstanceState around reads and
     * writes of the adapter, selectedCities and sourceCities.
     */
    private final Lock lock = new ReentrantLock();

    @SuppressWarnings("deprecation")
	@SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_journey_edit_add_cities_activity);

        init();

        // The unfiltered list is always restored, and fetched again if none had loaded. Search
        // results are restored only if a search was showing. Either way the wrapper is replayed
        // through message 1, so the adapter is filled the same way as after a network load.
        if (savedInstanceState != null) {
            this.countryIds = savedInstanceState.getIntArray("country_id");
            this.isSearch = savedInstanceState.getBoolean("state");
            this.sourceCities = savedInstanceState.getParcelable("data");

            final List<Parcelable> tmpList = savedInstanceState
                    .<Parcelable>getParcelableArrayList("list");
            this.selectedCities.clear();
            for (int i = 0; i < tmpList.size(); ++i) {
                this.selectedCities.add((AddCity) tmpList.get(i));
            }

            if (this.isSearch) {
                ListDataWrapper<AddCity> dataWrapper = savedInstanceState
                        .getParcelable("bundle");
                handler.sendMessage(handler.obtainMessage(1,
                        dataWrapper));
            } else if (this.sourceCities != null) {
                handler.sendMessage(handler.obtainMessage(1,
                        this.sourceCities));
            } else {
                obtainData(1, true, null);
            }

        } else {
            // First launch: the ids come from the extra that start() puts on the intent.
            this.countryIds = getIntent().getIntArrayExtra("country_id");
            obtainData(1, true, null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putIntArray("country_id", this.countryIds);
        outState.putBoolean("state", this.isSearch);
        outState.putParcelable("data", this.sourceCities);

        // The selection is always saved; the shown search results are saved only in search mode,
        // because the unfiltered list is already in sourceCities.
        outState.putParcelableArrayList("list", this.selectedCities);
        if (this.isSearch) {
            this.lock.lock();
            try {
                // The total is the current row count and isClear is true, so when onCreate replays
                // this wrapper it replaces the adapter's contents instead of appending.
                ListDataWrapper<AddCity> dataWrapper = new ListDataWrapper<AddCity>(
                        AddCity.class.getName(), this.adapter.page,
                        this.adapter.nextPage, this.adapter.getCount(), true,
                        this.adapter.copyDataSource());
                outState.putParcelable("bundle", dataWrapper);
            } finally {
                this.lock.unlock();
            }
        }
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        final Resources res = getResources();
        final int padding = res
                .getDimensionPixelSize(R.dimen.padding_large);

        // These three values are handed to every row view through initialize, so rows share one
        // options object, template and icon span.
        this.options = App.IMAGE_LOADER_COVER_TRANSPARENT_OPTIONS;
        this.rateTemplate = res
                .getString(R.string.cities_item_tip_template);
        this.spanIcon = new VerticalCenterImageSpan(
                getApplicationContext(),
                R.drawable.icon_location_no_space);

        initLoading();

        this.barTitle = (TitleBar) findViewById(R.id.title_bar);
        this.barTitle.getLeftImageView().setOnClickListener(this);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = getResources().getDimensionPixelSize(
                R.dimen.padding_medium);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The OK button is built in code and added to the title bar, right-aligned and vertically
        // centred.
        this.btnRight = new HSZTextView(this);
        this.btnRight.setGravity(Gravity.CENTER);
        this.btnRight.setText(R.string.ok);
        this.btnRight.setTextColor(getResources().getColor(
                R.color.text_black));
        this.btnRight
                .setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getResources()
                                .getDimensionPixelSize(
                                        R.dimen.text_pretty));
        this.btnRight.setOnClickListener(this);
        this.barTitle.addView(this.btnRight, layoutParams);

        this.imgSearch = (ImageView) findViewById(R.id.search);
        this.imgSearch.setOnClickListener(this);

        this.edtSearch = (EditText) findViewById(R.id.input);
        this.edtSearch.setOnEditorActionListener(this.textActionListener);

        this.btnCancelSearch = (TextView) findViewById(R.id.cancel);
        this.btnCancelSearch.setOnClickListener(this);

        this.viewFooter = new HSZFooterView(this);
        final ImageView emptyView = HSZAbstractListViewAdapter
                .createImageDefaultEmptyView(this,
                        R.drawable.result_default);
        this.viewFooter.setEmptyView(emptyView);
        this.viewFooter.setAdapter(this.adapter);

        this.list = (HSZSimpleListView<?>) findViewById(R.id.list);
        // A transparent divider one pixel high spaces the rows without drawing a line.
        this.list.setDivider(new ColorDrawable(0));
        this.list.setDividerHeight(1);
        this.list.setFooterDividersEnabled(false);
        // The footer is added before setAdapter, which ListView needs on older platform levels. It
        // shows the empty image and the paging state.
        this.list.addFooterView(this.viewFooter);
        this.list.setAdapter((ListAdapter) this.adapter);
        this.list.setOnItemClickListener(this.adapter);
        // Touching the list hides the keyboard; the listener returns false so scrolling and clicks
        // still work.
        this.list.setOnTouchListener(this.onTouchListener);
        RelativeLayout.LayoutParams listLayoutParams = (RelativeLayout.LayoutParams) this.list
                .getLayoutParams();
        listLayoutParams.leftMargin = padding;
        listLayoutParams.rightMargin = padding;
        this.list.setLayoutParams(listLayoutParams);
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        if (v == this.barTitle.getLeftImageView()) {
            // Back leaves with RESULT_CANCELED and no extras, so the caller's selection is
            // unchanged.
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == this.btnRight) {
            this.lock.lock();
            try {
                Intent intent = new Intent();
                // The selection is read under the lock so that a row click cannot change it while
                // it is being attached.
                intent.putParcelableArrayListExtra("result",
                        this.selectedCities);
                setResult(RESULT_OK, intent);

                finish();
            } finally {
                this.lock.unlock();
            }
        } else if (v == this.imgSearch) {
            search();
        } else if (v == this.btnCancelSearch) {
            this.lock.lock();
            try {
                // The unfiltered items are separate objects from the search results. Their flags
                // are set again by id from selectedCities before the list is shown again.
                if (this.isSearch) {
                    this.isSearch = false;
                    this.keywords = null;
                    // Makes any search response still in flight stale, so it cannot replace the
                    // list once the search is cancelled.
                    this.requestSeq++;
                    this.edtSearch.setText("");

                    if (this.sourceCities == null) {
                        // No unfiltered list was ever loaded, so fetch its first page.
                        this.adapter.clear();
                        this.adapter.notifyDataSetChanged();
                        obtainData(1, true, null);
                    } else {
                        final List<AddCity> source = this.sourceCities.data;
                        // All flags are cleared first, so a city dropped during the search shows
                        // unticked here even though it was ticked when the list was snapshotted.
                        for (int j = 0; j < source.size(); j++) {
                            source.get(j).setSelected(false);
                        }
                        for (int i = 0; i < this.selectedCities.size(); i++) {
                            for (int j = 0; j < source.size(); j++) {
                                if (this.selectedCities.get(i).id == source.get(j).id) {
                                    source.get(j).setSelected(true);
                                }
                            }
                        }

                        // With isSearch now false, handleMessage replaces the adapter with this
                        // wrapper (its isClear is true) and rebuilds the snapshot from it.
                        handler.sendMessage(handler.obtainMessage(
                                1,
                                this.sourceCities));
                    }
                } // end if state
            } finally {
                this.lock.unlock();
            }
        }
    }

    /**
     * Runs from the search icon and from the keyboard's search action. On empty text or no network
     * it only shows a toast and leaves the current mode as it is.
     */
    private void search() {
        final String str = this.edtSearch.getText().toString();

        if (TextUtils.isEmpty(str)) {
            showToast(R.string.err_content_empty, Toast.LENGTH_SHORT);
        } else if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            hideSoftKeyboard(this.edtSearch.getWindowToken());
            this.isSearch = true;
            this.keywords = str;
            // Page 1 with isClear true, so the results replace whatever list was showing.
            obtainData(1, true, this.keywords);
        }
    }

    private ListDataWrapper<AddCity> json2data(
            final JSONObject jsonObject, final int page,
            final boolean isClear,
            final String offlineDirPath) throws JSONException {
        // total is left at 0 here; handleMessage never reads it and sets its own when it builds
        // the snapshot.
        final int nextPage = Tools.getInt(jsonObject, "nextPage");

        // When "list" is absent, array is null and length() throws; processJsonData catches that
        // and posts message 0.
        final JSONArray array = jsonObject.optJSONArray("list");
        final int count = array.length();
        final ArrayList<AddCity> dataSource = new ArrayList<AddCity>(count);
        for (int i = 0; i < count; ++i) {
            dataSource.add(new AddCity(array.getJSONObject(i),
                    offlineDirPath));
        }

        return new ListDataWrapper<AddCity>(AddCity.class.getName(), page,
                nextPage, 0, isClear, dataSource);
    }


    /**
     * Any parse failure becomes a generic error toast through message 0, skipped once the activity
     * is destroyed.
     */
    protected void processJsonData(final JSONObject jsonObject,
                                   final int page, final boolean isClear,
                                   final String offlineDirPath, final String cacheString) {
        try {
            final ListDataWrapper<AddCity> listDataWrapper = json2data(
                    jsonObject, page, isClear, offlineDirPath);
            handler.sendMessage(handler.obtainMessage(1,
                    listDataWrapper));
        } catch (Exception e) {
            ELog.e(e);
            e.printStackTrace();

            if (!isDestroyed) {
                handler.sendMessage(handler.obtainMessage(0,
                        getString(R.string.err_obtain_data)));
            }
        }
    }

    /**
     * Joins the ids with commas, for example {3, 7} becomes "3,7", and sends "0" when the array is
     * null or empty.
     */
    private String arrayInt2String(final int[] data) {
        final StringBuilder buf = new StringBuilder();
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                buf.append(String.valueOf(data[i])).append(',');
            }
        }
        // Drops the trailing comma added by the loop.
        if (buf.length() > 0) {
            buf.deleteCharAt(buf.length() - 1);
        } else {
            buf.append("0");
        }
        return buf.toString();
    }

    private void obtainData(final int page, final boolean isClear,
                            final String keyWords) {
        // With no network nothing is requested and the list keeps what it shows.
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            if (page == 1) {
                // Only a first page shows the full loading view; later pages show their state in
                // the footer.
                showLoading();
            }

            // Captured before the call so that the callbacks below can tell whether a newer
            // request has started since.
            final int seq = ++this.requestSeq;
            this.req = HTTP.getCities(arrayInt2String(this.countryIds),
                    keyWords, page);
            NBSOkHttp2Instrumentation.newCall(App.http, this.req.request).enqueue(
                    new JsonHttpResponse() {

                        @Override
                        protected void onComplete(Object data) {
                            if (seq != requestSeq) {
                                return;
                            }
                            String jsonString = data.toString();
                            ELog.i(jsonString);
                            processJsonData((JSONObject) data, page,
                                    isClear,
                                    null,
                                    jsonString);

                            // Clears the request reference held by the activity once this response
                            // has been handled.
                            req = null;
                        }

                        @Override
                        protected void onError(int code, String errorMsg,
                                               Exception exception) {
                            // Errors are logged before the staleness check, so superseded requests
                            // still leave a log line.
                            ELog.e("Error:" + code + " Msg:" + errorMsg
                                    + " Exception:"
                                    + (exception == null ? null : exception
                                    .getMessage()));
                            if (seq != requestSeq) {
                                return;
                            }
                            // -99998 errors are not shown to the user
                            if (code != -99998) {
                                handler.sendMessage(handler.obtainMessage(
                                        0,
                                        errorMsg));
                            }

                            req = null;
                        }

                    });

        }
    }

    /**
     * Snapshot of the unfiltered list, holding every loaded page along with page and nextPage. It
     * stays null until the first unfiltered page arrives and is updated on each later one.
     */
    private ListDataWrapper<AddCity> sourceCities;

    @Override
    public boolean handleMessage(Message msg) {
        // A message that arrives after destroy is consumed without touching views.
        if (isDestroyed) {
            return true;
        }
        if (msg.what == 0) {
            dismissLoading();
            // For message 0, obj is the error text to show.
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if (msg.what == 1) {
            dismissLoading();
            final ListDataWrapper<AddCity> dataWrapper = (ListDataWrapper<AddCity>) msg.obj;
            if (dataWrapper != null) {
                this.lock.lock();
                try {
                    if (this.isSearch) {
                        // Search results arrive unflagged, so each result whose id is in
                        // selectedCities is ticked before display.
                        for (int i = 0; i < this.selectedCities.size(); i++) {
                            final List<AddCity> tmp = dataWrapper.data;
                            for (int j = 0; j < tmp.size(); j++) {
                                if (this.selectedCities.get(i).id == tmp
                                        .get(j).id) {
                                    tmp.get(j).setSelected(true);
                                }
                            }
                        }
                    }

                    // These values drive onFooterLoad: it asks for page + 1 unless nextPage is -1.
                    this.adapter.page = dataWrapper.page;
                    this.adapter.nextPage = dataWrapper.nextPage;

                    if (dataWrapper.isClear) {
                        this.adapter.clear();
                    }
                    this.adapter.addAll(dataWrapper.data);
                    this.adapter.notifyDataSetChanged();
                    this.adapter.loaded();
                    // Returns the footer from state 2, which onFooterLoad sets while a page is
                    // loading.
                    this.viewFooter.setState(0);

                    // The list is made visible only when a first page has rows; an empty result
                    // leaves its visibility as it was.
                    if (dataWrapper.page == 1 && !this.adapter.isEmpty()) {
                        this.list.setVisibility(View.VISIBLE);
                    }

                    // The snapshot is rebuilt from the whole adapter, not only from this page. For
                    // example, after pages 1 and 2 of 20 rows each it holds 40 items with page 2.
                    if (!this.isSearch) {
                        if (this.sourceCities == null) {
                            this.sourceCities = new ListDataWrapper<AddCity>(
                                    AddCity.class.getName(),
                                    this.adapter.page,
                                    this.adapter.nextPage,
                                    this.adapter.getCount(), true,
                                    this.adapter.copyDataSource());
                        } else {
                            this.sourceCities.page = this.adapter.page;
                            this.sourceCities.nextPage = this.adapter.nextPage;
                            this.sourceCities.total = this.adapter
                                    .getCount();
                            this.sourceCities.data.clear();
                            this.sourceCities.isClear = true;
                            this.sourceCities.data.addAll(this.adapter
                                    .copyDataSource());
                        }
                    }
                } finally {
                    this.lock.unlock();
                }
            }
        }
        return true;
    }

    /**
     * Toggles membership by id: a city not found is added, and the first entry with the same id is
     * removed. onItemClick calls it right after flipping the item's flag, so the list and the
     * flags change together.
     */
    private void updateSelectedCities(final AddCity data) {
        if (!this.selectedCities.isEmpty()) {
            int index = -1;
            for (int i = 0; i < this.selectedCities.size(); i++) {
                if (this.selectedCities.get(i).id == data.id) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                this.selectedCities.add(data);
            } else {
                this.selectedCities.remove(index);
            }
        } else {
            this.selectedCities.add(data);
        }
    }

    private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            NBSEventTrace.onTouchEvent(v, event);
            hideSoftKeyboard(AddCitiesActivity.this.edtSearch
                    .getWindowToken());
            return false;
        }

    };

    /**
     * The search action runs search and is consumed; any other action is passed on to the default
     * handling.
     */
    private final TextView.OnEditorActionListener textActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            boolean rtn = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                rtn = true;
            }
            return rtn;
        }

    };

    /**
     * Its synchronized methods lock the adapter's own monitor, which is separate from the
     * activity's lock.
     */
    private class AdapterImpl extends HSZAbstractListViewAdapter<AddCity>
            implements AdapterView.OnItemClickListener {

        AdapterImpl() {
        }

        @Override
        public synchronized View getView(int position, View convertView,
                                         ViewGroup parent) {
            AddCitiesItemView view = null;
            // initialize runs only for newly built rows, since recycled rows already hold the
            // shared options, template and span.
            if (convertView == null) {
                view = new AddCitiesItemView(AddCitiesActivity.this);
                view.initialize(AddCitiesActivity.this.options,
                        AddCitiesActivity.this.rateTemplate,
                        AddCitiesActivity.this.spanIcon);
                view.setBackgroundResource(R.color.white);
            } else {
                view = (AddCitiesItemView) convertView;
            }
            final AddCity data = get(position);
            view.update(data);
            view.updateSelectedState(data.isSelected());

            return view;
        }

        @Override
        public synchronized void onFooterLoad() {
            // A nextPage of -1 means the server has no more pages. Otherwise the next page is
            // appended (isClear false): after page 2 it asks for page 3, with the keyword only in
            // search mode.
            if (this.nextPage != -1) {
                super.onFooterLoad();
                AddCitiesActivity.this.viewFooter
                        .setState(2);
                final int nextPage = this.page + 1;
                obtainData(
                        nextPage,
                        false,
                        AddCitiesActivity.this.isSearch ? AddCitiesActivity.this.keywords
                                : null);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public synchronized void onItemClick(AdapterView<?> parent,
                                             View view, int position, long id) {
            // The footer sits at position getCount(), so this check ignores taps on it.
            if (position < getCount()) {
                AddCitiesActivity.this.lock.lock();
                try {
                    final AddCity data = get(position);

                    // The flag is flipped first and the id list toggled next; notifyDataSetChanged
                    // then redraws the tick.
                    data.setSelected(!data.isSelected());
                    updateSelectedCities(data);

                    AddCitiesActivity.this.adapter.notifyDataSetChanged();
                } finally {
                    AddCitiesActivity.this.lock.unlock();
                }
            }
        }

    }

    public static void start(final BaseFragment fragment,
                             final int[] countryIds, final int requestCode) {
        final Activity activity = fragment.getActivity();
        // Nothing starts if the fragment has no activity or is detached; the result comes back to
        // the fragment under requestCode.
        if (activity != null && !fragment.isDetached()) {
            final Intent intent = new Intent(activity,
                    AddCitiesActivity.class);
            intent.putExtra("country_id", countryIds);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

}
