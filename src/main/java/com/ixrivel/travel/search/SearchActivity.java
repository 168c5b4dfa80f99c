/*
 * An Android search screen that keeps a short keyword history. On a fresh start it loads history
 * entries from the local cache; otherwise it restores the list, paging and keyword from saved
 * state. A search (button, keyboard action or tapping a history row) calls obtainData. obtainData
 * queues an HTTP request whose callback parses the results, posts them to the handler, and moves
 * or adds the keyword at the front of the history and its cache. handleMessage loads the page into
 * the adapter, or shows a highlighted "no result" text. The adapter, dataSourceCaches and keyWorks
 * are shared by these paths, and most changes to them run inside synchronized(adapter) blocks.
 */
package com.ixrivel.travel.search;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.DestinationActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.poi.PlaceActivity;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.util.Tools;
import elmevan.util.ViewTools;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements
        View.OnClickListener {
    
    /** Prefix of the cache ids under which the search history is stored */
    private static final String CACHE_HISTORY_SEARCH = "history_search";
    
    /**
     * Message codes read by handleMessage; for USER_ERROR, msg.obj holds the text to toast.
     */
    private static final int USER_ERROR = 0;
    private static final int HANDLE_OBTAIN_SEARCH_DATA = 1;
    
    /**
     * After each successful search the history is trimmed to this many entries before the new
     * keyword is put at its front, and only this many leading entries are scanned for a duplicate.
     */
    private final int MAX_CACHE = 4;
    
    private View btnCleanHistory;
    
    private EditText edtInput;
    private View btnCancel;
    private View btnSearch;
    private TextView txtEmptyResult;
    private View txtTip;
    private HSZSimpleListView<?> list;
    private HSZFooterView viewFooter;
    

    /**
     * Keyword of the current search. It is read from the input only for page 1, reused for later
     * pages, passed to rows for display, and set to null when the input is emptied.
     */
    private String keyWorks;
    
    private final AdapterImpl adapter = new AdapterImpl();
    
    private final ArrayList<SearchResult> dataSourceSuggestions = new ArrayList<SearchResult>();
    /**
     * History entries, newest first; when the input is empty the adapter is refilled from this
     * list.
     */
    private final ArrayList<SearchResult> dataSourceCaches = new ArrayList<SearchResult>();
    
    /**
     * Holds a "$1" placeholder that handleMessage replaces with the typed text.
     */
    private String templateEmpty;
    
    private ForegroundColorSpan spanHighlight;
    
    /**
     * Shared by handleMessage and every row view (see getView), so it is cleared after each use.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    

    public SearchActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.search);
        
        initLoading();

        Resources res = getResources();
        
        templateEmpty = res.getString(R.string.search_empty_result_template);
        
        spanHighlight = new ForegroundColorSpan(res.getColor(R.color.background));
        
        btnSearch = findViewById(R.id.search);
        btnSearch.setOnClickListener(this);
        
        btnCancel = findViewById(R.id.cancel);
        btnCancel.setOnClickListener(this);
        
        edtInput = (EditText) findViewById(R.id.input);
        edtInput.addTextChangedListener(textInputListener);
        edtInput.setOnEditorActionListener(textActionListener);
        
        txtTip = findViewById(R.id.tip);
        txtEmptyResult = (TextView) findViewById(R.id.empty);
        
        btnCleanHistory = findViewById(R.id.clean);
        btnCleanHistory.setOnClickListener(this);
        
        list = (HSZSimpleListView<?>) findViewById(R.id.list);
        
        viewFooter = new HSZFooterView(this);
        viewFooter.setHideTheEnd(true);
        viewFooter.setHideIfEmpty(true);
        list.addFooterView(viewFooter);
        
        // Without saved state, history is read by id prefix, since each entry is stored under the
        // prefix plus its keyword's hash.
        if (savedInstanceState == null) {
            List<Cache> caches = Cache.findsByIdPrefix(Cache.getCacheId(CACHE_HISTORY_SEARCH, App.SELF), App.DB);
            if (!caches.isEmpty()) {
                final ArrayList<SearchResult> dataCaches = dataSourceCaches;
                for (final Cache cache : caches) {
                    // A cache entry that fails to parse is logged and reported, and the remaining
                    // entries still load.
                    try {
                        dataCaches.add(new SearchResult(cache.getContent()));
                    } catch (Exception e) {
                        ELog.e(e);
                        MobclickAgent.reportError(getApplicationContext(), e);
                        e.printStackTrace();
                    }
                }
                adapter.addAll(dataSourceCaches);
                txtTip.setVisibility(View.VISIBLE);
                btnCleanHistory.setVisibility(View.VISIBLE);
            }
        } else {
            // These keys must match the ones written in onSaveInstanceState.
            ListDataWrapper<SearchResult> wrapper = savedInstanceState.getParcelable("data");
            adapter.page = wrapper.page;
            adapter.nextPage = wrapper.nextPage;
            adapter.total = wrapper.total;
            adapter.addAll(wrapper.data);
            
            ArrayList<SearchResult> data = savedInstanceState.getParcelableArrayList("param1");
            dataSourceCaches.addAll(data);
            
            data = savedInstanceState.getParcelableArrayList("param2");
            dataSourceSuggestions.addAll(data);
            
            keyWorks = savedInstanceState.getString("keyword");
        }
        
        // The adapter is attached only after it has been filled by either branch above.
        list.setAdapter(adapter);
        viewFooter.setAdapter(adapter);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The adapter's paging fields and items are wrapped so the same page can be restored on
        // recreate.
        outState.putParcelable("data",
                new ListDataWrapper<SearchResult>(SearchResult.class.getName(), adapter.page, adapter.nextPage, adapter.total, true, adapter.getAll()));
        outState.putParcelableArrayList("param1",
                dataSourceCaches);
        outState.putParcelableArrayList("param2", dataSourceSuggestions);
        outState.putString("keyword", keyWorks);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive after the activity is destroyed are dropped; every message is
        // reported as handled.
        if (!isDestroyed) {
            if (msg.what == USER_ERROR) {
                dismissLoading();
                showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
            } else if (msg.what == HANDLE_OBTAIN_SEARCH_DATA) {
                dismissLoading();
                // Built by the obtainData callback for this message code.
                ListDataWrapper<SearchResult> wrapper = (ListDataWrapper<SearchResult>) msg.obj;
                synchronized (adapter) {
                    adapter.page = wrapper.page;
                    adapter.nextPage = wrapper.nextPage;
                    // isClear is true for a new search (page 1) and false for footer loads, which
                    // append to the list.
                    if (wrapper.isClear) {
                        adapter.clear();
                    }
                    adapter.addAll(wrapper.data);
                    adapter.notifyDataSetChanged();
                    adapter.loaded();
                    viewFooter.setState(0);
                    final int vivibility = txtEmptyResult.getVisibility();
                    if (adapter.isEmpty()) {
                        synchronized (builder) {
                            // The current input text is used, which may differ from keyWorks.
                            // Example: template "No results for $1" and key "rome" give "No
                            // results for rome", with the highlight spanning indexes 15 to 19. If
                            // the key also occurs earlier in the template text, indexOf puts the
                            // highlight on that earlier spot.
                            final String key = edtInput.getText().toString();
                            final String template = templateEmpty.replace("$1", key);
                            final int start = template.indexOf(key);
                            final int end = start + key.length();
                            builder.append(template);
                            builder.setSpan(spanHighlight, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            txtEmptyResult.setText(builder);
                            // Spans and text are removed so the builder starts empty for its next
                            // user.
                            builder.clearSpans();
                            builder.clear();
                        }
                        if (vivibility != View.VISIBLE) {
                            txtEmptyResult.setVisibility(View.VISIBLE);
                        }
                    } else if (vivibility != View.GONE) {
                        txtEmptyResult.setVisibility(View.GONE);
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * Hides the history tip and clear button and fetches page 1, replacing the list.
     */
    private void search() {
        ViewTools.setViewVisibility(txtTip, View.GONE);
        ViewTools.setViewVisibility(btnCleanHistory, View.GONE);
        obtainData(1, true);
    }

    /**
     * Fetches one page of results. It shows a toast and does nothing more when there is no network
     * or no keyword.
     */
    private void obtainData(final int page, final boolean isClear) {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The soft keyboard is closed before loading starts.
            inputmanger.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);
            if (btnCleanHistory.getVisibility() != View.GONE) {
                btnCleanHistory.setVisibility(View.GONE);
            }
            
            if (txtTip.getVisibility() != View.GONE) {
                txtTip.setVisibility(View.GONE);
            }
            
            // Only a new search reads the input. Footer loads keep using the saved keyword, so
            // editing the field does not change the paging.
            if (page == 1) {
                keyWorks = edtInput.getText().toString().trim();
            }
            
            if (TextUtils.isEmpty(keyWorks)) {
                showToast(R.string.err_input_empty_search, Toast.LENGTH_SHORT);
            } else {
                showLoading();
                // Captured so the callback records the keyword of this request, even if keyWorks
                // changes before the response arrives.
                final String key = keyWorks;
                // req holds the built request and is set to null when the request fails.
                req = HTTP.search(keyWorks, page);
                App.http.newCall(req.request).enqueue(new JsonHttpResponse() {
                    @Override
                    protected void onComplete(Object dataObject) {
                        ELog.i(dataObject.toString());
                        try {
                            final JSONObject json = (JSONObject) dataObject;
                            // onFooterLoad stops asking for more pages when this value is -1.
                            final int nextPage = Tools.getInt(json, "nextPage");
                            // If "res" is absent, optJSONArray returns null and length() throws;
                            // the catch below then reports a data error.
                            final JSONArray array = json.optJSONArray("res");
                            final int size = array.length();
                            final ArrayList<SearchResult> data = new ArrayList<SearchResult>(size);
                            for (int i = 0; i < size; i++) {
                                data.add(new SearchResult(array.getJSONObject(i), false));
                            }
                            ListDataWrapper<SearchResult> wrapper = new ListDataWrapper<SearchResult>(SearchResult.class.getName(),
                                    page, nextPage, 0, isClear, data);
                            handler.sendMessage(handler.obtainMessage(HANDLE_OBTAIN_SEARCH_DATA, wrapper));
                            
                            // Keeps history order newest first. Example: with [a,b,c,d], searching
                            // "c" gives [c,a,b,d], and searching "e" gives [e,a,b,c,d]. In both
                            // cases the keyword's cache row is written again with the current
                            // time.
                            synchronized (adapter) {
                            final ArrayList<SearchResult> dataCaches = dataSourceCaches;
                            SearchResult tmp = null;
                            for (int i = 0; i < dataCaches.size(); i++) {
                                if (i < MAX_CACHE) {
                                    tmp = dataCaches.get(i);
                                    if (key.equals(tmp.keyword)) {
                                        dataCaches.remove(i);
                                        dataCaches.add(0, tmp);
                                        break;
                                    }
                                    tmp = null;
                                } else {
                                    break;
                                }
                            }
                            while (dataCaches.size() > MAX_CACHE) {
                                // The entry's cache id is derived from its keyword's hash, the
                                // same way as on insert.
                                Cache.delete(Cache.getCacheId(CACHE_HISTORY_SEARCH, App.SELF, String.valueOf(dataCaches.get(
                                        dataCaches.size() - 1).keyword.hashCode())), App.DB);
                                dataCaches.remove(dataCaches.size() - 1);
                            }
                            if (tmp == null) {
                                tmp = new SearchResult(key);
                                dataCaches.add(0, tmp);
                            }
                            Cache cache = new Cache(Cache.getCacheId(CACHE_HISTORY_SEARCH, App.SELF, String.valueOf(tmp.keyword.hashCode())),
                                    tmp.keyword, System.currentTimeMillis());
                            Cache.insert(cache, App.DB);
                            }
                        } catch (Exception e) {
                            ELog.e(e);
                            e.printStackTrace();
                            if (!isDestroyed) {
                                handler.sendMessage(handler.obtainMessage(USER_ERROR, getString(R.string.err_obtain_data)));
                            }
                            req = null;
                        }
                    }

                    @Override
                    protected void onError(final int code, final String msg, final Exception e) {
                        ELog.e(new StringBuilder().append("Error:").append(code)
                                    .append(" Msg:").append(msg)
                                    .append(" Exception:").append (e == null ? null : e.getMessage())
                                    .toString());
                        if (code != -99998) {
                            handler.sendMessage(handler.obtainMessage(USER_ERROR, msg));
                        }
                        req = null;
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnSearch) {
            search();
        } else if (v == btnCancel) {
            finish();
        } else if (v == btnCleanHistory) {
            // History is deleted both by id prefix and by each listed entry's own id.
            Cache.delete(Cache.getCacheId(CACHE_HISTORY_SEARCH, App.SELF), App.DB);
            synchronized (adapter) {
                // The clear button is visible only while history is listed, so these items are
                // history entries.
                final List<SearchResult> data = adapter.getAll();
                for (final SearchResult i : data) {
                    Cache.delete(Cache.getCacheId(CACHE_HISTORY_SEARCH, App.SELF, String.valueOf(i.keyword.hashCode())), App.DB);
                }
                // With nextPage -1, onFooterLoad will not request more pages.
                adapter.nextPage = -1;
                adapter.page = 1;
                adapter.total = 0;
                adapter.clear();
                adapter.notifyDataSetChanged();
                viewFooter.update();
                txtTip.setVisibility(View.GONE);
                btnCleanHistory.setVisibility(View.GONE);
                dataSourceCaches.clear();
            }
        }
    }
    
    /**
     * A null context is ignored.
     */
    public static void start(final Context context) {
        if (context != null) {
            final Intent intent = new Intent(context, SearchActivity.class);
            context.startActivity(intent);
        }
    }
    
    private final TextWatcher textInputListener = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            viewFooter.setHideTheEnd(true);
            if (TextUtils.isEmpty(s)) {
                synchronized (adapter) {
                    adapter.nextPage = -1;
                    adapter.page = 1;
                    adapter.total = 0;
                    adapter.clear();
                    adapter.addAll(dataSourceCaches);
                    adapter.notifyDataSetChanged();
                    viewFooter.update();
                    if (!dataSourceCaches.isEmpty()) {
                        ViewTools.setViewVisibility(txtTip, View.VISIBLE);
                        ViewTools.setViewVisibility(btnCleanHistory, View.VISIBLE);
                    }
                    ViewTools.setViewVisibility(txtEmptyResult, View.GONE);
                    keyWorks = null;
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            // nothing
        }
    };
    
    private final TextView.OnEditorActionListener textActionListener = new TextView.OnEditorActionListener() {
        
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            } else {
                return false;
            }
        }
    };
    
    /**
     * List adapter for both history rows and search results. It also handles clicks on rows and on
     * their delete buttons.
     */
    private class AdapterImpl extends HSZAbstractListViewAdapter<SearchResult> implements View.OnClickListener {
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ResultItemView view;
            if (convertView == null) {
                view = new ResultItemView(SearchActivity.this);
                // All rows share the activity's builder and span, and this adapter handles clicks
                // inside a row.
                view.initialize(builder, spanHighlight, this);
                view.setOnClickListener(this);
            } else {
                view = (ResultItemView) convertView;
            }
            
            final SearchResult data = get(position);
            // Rows are recycled, so each one is refilled with the item at this position and the
            // current keyword.
            view.update(data, keyWorks);
            
            return view;
        }
        
        @Override
        public void onFooterLoad() {
            // -1 means there is no further page. The footer goes to state 2 while loading, and
            // handleMessage sets it back to 0.
            if (nextPage != -1) {
                if (!isDestroyed) {
                    super.onFooterLoad();
                    viewFooter.setState(2);
                    obtainData(page + 1, false);
                }
            }
        }

        @Override
        public void onClick(View v) {
            final int id = v.getId();
            // A delete button carries its SearchResult as the view tag.
            if (id == R.id.delete) {
                final SearchResult data = (SearchResult) v.getTag();
                if (data != null) {
                    Cache.delete(Cache.getCacheId(CACHE_HISTORY_SEARCH, App.SELF, String.valueOf(data.keyword.hashCode())), App.DB);
                    synchronized (adapter) {
                        adapter.remove(data);
                        adapter.notifyDataSetChanged();
                        viewFooter.update();
                        if (adapter.isEmpty()) {
                            ViewTools.setViewVisibility(btnCleanHistory, View.GONE);
                        }
                        // The entry is removed from dataSourceCaches too, so it does not return
                        // when the input is emptied.
                        dataSourceCaches.remove(data);
                    }
                }
            } else if (v instanceof ResultItemView) {
                final Context context = SearchActivity.this;
                final ResultItemView view = (ResultItemView) v;
                final SearchResult data = view.data;
                // The result type picks the target screen. Any other item with a keyword is put in
                // the input, with the cursor at its end, and searched again.
                if ("poi".equals(data.type)) {
                    PlaceActivity.start(context, data.poiId);
                } else if ("city".equals(data.type)) {
                    DestinationActivity.start(context, data.countryId, data.cityId);
                } else if ("country".equals(data.type)) {
                    DestinationActivity.start(context, data.countryId, 0);
                } else {
                    if (!TextUtils.isEmpty(data.keyword)) {
                        edtInput.setText(data.keyword);
                        edtInput.setSelection(data.keyword.length());
                        search();
                    }
                }
            }
        }
    }
}
