/*
 * Lets the user search users, topics or destinations, with one tab per kind over a single shared
 * list and footer. Submitting the query, or switching to a tab whose condition differs from the
 * trimmed input, starts a page-1 request through obtainData. That method tags the call per tab,
 * parses the JSON in its callback and posts a message, and handleMessage then fills the matching
 * adapter. Each adapter keeps its own condition, page and nextPage, and footer loads or tip clicks
 * request page + 1 until nextPage is -1. The per-tab tags let finishRequest clear a tab's slot
 * only for the call it still tracks, and let onDestroy cancel whatever is still pending.
 */
package com.ixrivel.travel.shine.search;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.shine.topic.detail.InfoDetailActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.shine.topic.list.ShineTopicsActivity;
import com.ixrivel.travel.user.UserProfileActivity;

import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShineSearchActivity extends BaseActivity {

    /**
     * Tab indices 0, 1 and 2 also serve as message arg1 values and as the saved "type" value, so
     * restores depend on them keeping these values.
     */
    public final int TYPE_USER = 0;

    public final int TYPE_TOPIC = TYPE_USER + 1;

    public final int TYPE_DESTINATION = TYPE_TOPIC + 1;

    private TextView btnCancel;

    private EditText edtInput;

    private ImageButton btnClear;

    private View viewEmpty;

    private HSZFooterView viewFooter;

    private LinearLayout containerEmpty;

    private View imgEmpty;

    private HSZSimpleListView<?> lst;

    private TextView tabUser;

    private TextView tabTopic;

    private TextView tabDestination;

    private int colorTabNormal;

    private int colorTabHighlight;

    /**
     * Handed to every row view the three adapters create, unlike colorTabHighlight, which only
     * colours the selected tab label.
     */
    private int colorHightlight;

    private View viewSelectedLine;

    /**
     * A third of the screen width. Each tab label and the selection line get this width, and their
     * left margins are 0, 1 or 2 tab widths; for example, 1080 px gives 360 px tabs at 0, 360 and
     * 720.
     */
    private int tabWidth;

    /**
     * Each tab keeps its own adapter, so switching tabs swaps the list's adapter without losing
     * the pages already loaded.
     */
    private final UserAdapterImpl adapterUser = new UserAdapterImpl();

    private final TopicAdapterImpl adapterTopic = new TopicAdapterImpl();

    private final DestinationAdapterImpl adapterDest = new DestinationAdapterImpl();

    /**
     * Tag of the request each tab is waiting for, or null. obtainData sets it, and finishRequest
     * and resetRequest clear it.
     */
    private String reqUsers;

    private String reqTopics;

    private String reqDestinations;

    /**
     * The shown tab. It starts at -1 so the first switchTab call never takes its early return.
     */
    private int type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shine_search);

        Resources res = getResources();
        colorHightlight = res.getColor(R.color.background);
        colorTabNormal = res.getColor(R.color.text_black);
        colorTabHighlight = res.getColor(R.color.background);
        tabWidth = res.getDisplayMetrics().widthPixels / 3;

        initLoading();

        btnCancel = (TextView) findViewById(R.id.cancel);
        btnCancel.setOnClickListener(onClickListener);
        edtInput = (EditText) findViewById(R.id.input);
        edtInput.setOnEditorActionListener(textActionListener);
        edtInput.requestFocusFromTouch();

        btnClear = (ImageButton) findViewById(R.id.delete);
        btnClear.setOnClickListener(onClickListener);

        // viewEmpty is the user tab's empty view. The topic and destination tabs share
        // containerEmpty, whose image handleMessage shows or hides directly.
        viewEmpty = HSZAbstractListViewAdapter.createImageDefaultEmptyView(this, R.drawable.result_default);
        containerEmpty = new LinearLayout(this);
        containerEmpty.setOrientation(LinearLayout.VERTICAL);
        imgEmpty = HSZAbstractListViewAdapter.createImageDefaultEmptyView(this, R.drawable.result_default);
        imgEmpty.setVisibility(View.GONE);
        containerEmpty.addView(imgEmpty, -1, -2);
        lst = (HSZSimpleListView<?>) findViewById(R.id.list);
        viewFooter = new HSZFooterView(this);
        viewFooter.getTip().setOnClickListener(onClickListener);
        viewFooter.setAdapter(adapterDest);
        viewFooter.setHideTheEnd(false);
        // The footer stays hidden while the list is empty; handleMessage turns this off once the
        // first reply arrives.
        viewFooter.setHideIfEmpty(true);
        lst.addFooterView(viewFooter);
        lst.setAdapter(adapterDest);
        lst.setOnItemClickListener(onListItemClickListener);

        tabUser = (TextView) findViewById(R.id.button1);
        tabUser.setOnClickListener(onClickListener);
        MarginLayoutParams lpb1 = (MarginLayoutParams) tabUser.getLayoutParams();
        lpb1.width = tabWidth;
        tabUser.setLayoutParams(lpb1);

        tabTopic = (TextView) findViewById(R.id.button2);
        tabTopic.setOnClickListener(onClickListener);
        MarginLayoutParams lpb2 = (MarginLayoutParams) tabTopic.getLayoutParams();
        lpb2.width = tabWidth;
        lpb2.leftMargin = tabWidth;
        tabTopic.setLayoutParams(lpb2);

        tabDestination = (TextView) findViewById(R.id.button3);
        tabDestination.setOnClickListener(onClickListener);
        MarginLayoutParams lpb3 = (MarginLayoutParams) tabDestination.getLayoutParams();
        lpb3.width = tabWidth;
        lpb3.leftMargin = tabWidth * 2;
        tabDestination.setLayoutParams(lpb3);

        viewSelectedLine = findViewById(R.id.selected_line);
        MarginLayoutParams lpLine = (MarginLayoutParams) viewSelectedLine.getLayoutParams();
        lpLine.width = tabWidth;
        viewSelectedLine.setLayoutParams(lpLine);

        // On a fresh start the user tab opens first; on restore only the shown tab's saved
        // condition comes back and that tab fetches page 1 again, while the other tabs fetch when
        // they are next shown with non-empty input.
        if (savedInstanceState == null)
            switchTab(TYPE_USER);
        else {
            final int type = savedInstanceState
                    .getInt("type");
            adapterUser.condition = type == TYPE_USER ? savedInstanceState.getString("param1") : null;
            adapterTopic.condition = type == TYPE_TOPIC ? savedInstanceState.getString("param2") : null;
            adapterDest.condition = type == TYPE_DESTINATION ? savedInstanceState.getString("param3") : null;
            switchTab(type);
            // The platform restores the input text only after onCreate, so switchTab sees empty
            // input here; the restored condition is therefore fetched explicitly.
            String restored = type == TYPE_DESTINATION ? adapterDest.condition
                    : type == TYPE_TOPIC ? adapterTopic.condition : adapterUser.condition;
            if (!TextUtils.isEmpty(restored))
                obtainData(type, 1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // All three conditions are saved, though onCreate brings back only the one for the saved
        // type.
        outState.putInt("type", type);
        outState.putString("param1", adapterUser.condition);
        outState.putString("param2", adapterTopic.condition);
        outState.putString("param3", adapterDest.condition);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Cancels each tab's pending call and nulls its tag, so a reply that still arrives no
        // longer matches in finishRequest.
        resetRequest(TYPE_USER);
        resetRequest(TYPE_TOPIC);
        resetRequest(TYPE_DESTINATION);

        super.onDestroy();
    }

    /**
     * Moves the selection line and label colours to the chosen tab and starts a page-1 search when
     * the trimmed input is non-empty and differs from that tab's condition. It then points the
     * list and footer at that tab's adapter. Calling it with the tab already shown does nothing,
     * so tapping the active tab never reloads it.
     */
    private void switchTab(int type) {
        if (this.type == type)
            return;
        else
            this.type = type;

        if (type == TYPE_DESTINATION) {
            MarginLayoutParams lp = (MarginLayoutParams) viewSelectedLine.getLayoutParams();
            lp.leftMargin = tabWidth * 2;
            viewSelectedLine.setLayoutParams(lp);

            tabUser.setTextColor(colorTabNormal);
            tabTopic.setTextColor(colorTabNormal);
            tabDestination.setTextColor(colorTabHighlight);

            synchronized (adapterDest) {
                String input = edtInput.getText().toString().trim();
                // Example: with topic condition "lake", the input " lake " trims to an equal
                // string and the loaded rows stay; the input "lakes" sets the condition, requests
                // page 1 and empties the list.
                if (!TextUtils.isEmpty(input) && !input.equals(adapterDest.condition)) {
                    adapterDest.condition = input;
                    obtainData(TYPE_DESTINATION, 1);
                    // Clearing after the request starts still works, because results reach the
                    // adapter only through handleMessage.
                    adapterDest.clear();
                    viewFooter.setHideIfEmpty(true);
                }
                lst.setAdapter(adapterDest);
                viewFooter.setEmptyView(containerEmpty);
                viewFooter.setAdapter(adapterDest);
                viewFooter.update();
            }
        } else if (type == TYPE_TOPIC) {
            MarginLayoutParams lp = (MarginLayoutParams) viewSelectedLine.getLayoutParams();
            lp.leftMargin = tabWidth;
            viewSelectedLine.setLayoutParams(lp);

            tabUser.setTextColor(colorTabNormal);
            tabTopic.setTextColor(colorTabHighlight);
            tabDestination.setTextColor(colorTabNormal);

            synchronized (adapterTopic) {
                String input = edtInput.getText().toString().trim();
                if (!TextUtils.isEmpty(input) && !input.equals(adapterTopic.condition)) {
                    adapterTopic.condition = input;
                    obtainData(TYPE_TOPIC, 1);
                    adapterTopic.clear();
                    viewFooter.setHideIfEmpty(true);
                }
                lst.setAdapter(adapterTopic);
                viewFooter.setEmptyView(containerEmpty);
                viewFooter.setAdapter(adapterTopic);
                viewFooter.update();
            }
        } else if (type == TYPE_USER) {
            MarginLayoutParams lp = (MarginLayoutParams) viewSelectedLine.getLayoutParams();
            lp.leftMargin = 0;
            viewSelectedLine.setLayoutParams(lp);

            tabUser.setTextColor(colorTabHighlight);
            tabTopic.setTextColor(colorTabNormal);
            tabDestination.setTextColor(colorTabNormal);

            synchronized (adapterUser) {
                String input = edtInput.getText().toString().trim();
                if (!TextUtils.isEmpty(input) && !input.equals(adapterUser.condition)) {
                    adapterUser.condition = input;
                    obtainData(TYPE_USER, 1);
                    adapterUser.clear();
                    viewFooter.setHideIfEmpty(true);
                }
                lst.setAdapter(adapterUser);
                // The user tab uses viewEmpty rather than containerEmpty, since handleMessage
                // never toggles imgEmpty for user results.
                viewFooter.setEmptyView(viewEmpty);
                viewFooter.setAdapter(adapterUser);
                viewFooter.update();
            }
        }
    }

    /**
     * Builds the request for one tab from that tab's condition and the given page, records its tag
     * and enqueues it. The callback parses the reply and hands results or an error text to
     * handleMessage as what 1 or 0, with the tab in arg1.
     */
    public void obtainData(final int type, final int page) {
        // With no network, the method only resets the tab's footer and shows a toast, and the
        // keyboard stays open.
        if (!App.PHONE.isNetworkAvailable()) {
            adapterOf(type).onFooterLoadCompleted();
            viewFooter.setState(0);
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }

        // The keyboard is dismissed before every fetch, footer page loads included.
        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmanger.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);

        final String dataSourceClass;
        RequestParams params = null;
        Request req = null;
        String tag = null;

        if (type == TYPE_DESTINATION) {
            dataSourceClass = DestinationSearchResult.class.getName();
            // A null params skips request building, which leaves req null so the method returns
            // before any call or loading dialog.
            params = HTTP.obtainDestinations(adapterDest.condition, page);
            if (params != null) {
                Request.Builder builder = params.toRequestBuilder();
                if (!(builder instanceof Request.Builder)){
                    req = builder.build();
                }else {
                    req = NBSOkHttp2Instrumentation.build(builder);
                }
                // Overwrites the tab's tracked tag, so finishRequest for an earlier call of the
                // same tab no longer matches.
                tag = reqDestinations = req.tag().toString();
            }
        } else if (type == TYPE_TOPIC) {
            dataSourceClass = TopicSearchResult.class.getName();
            params = HTTP.obtainTopics(adapterTopic.condition, page);
            if (params != null) {
                Request.Builder builder = params.toRequestBuilder();
                if (!(builder instanceof Request.Builder)){
                    req = builder.build();
                }else {
                    req = NBSOkHttp2Instrumentation.build(builder);
                }
                tag = reqTopics = req.tag().toString();
            }
        } else {
            dataSourceClass = UserSearchResult.class.getName();
            params = HTTP.obtainUsers(adapterUser.condition, page);
            if (params != null) {
                Request.Builder builder = params.toRequestBuilder();
                if (!(builder instanceof Request.Builder)){
                    req = builder.build();
                }else {
                    req = NBSOkHttp2Instrumentation.build(builder);
                }
                tag = reqUsers = req.tag().toString();
            }
        }

        if (req == null)
            return;
        // Only a first page shows the loading dialog; later pages show none.
        if (page == 1) {
            if (tag != null)
                showLoading(tag);
        }

        // Captured so each callback checks its own call's tag rather than whatever the field holds
        // when the reply comes back.
        final String callTag = tag;
        OkHttpClient http = App.http;
        Call call;
        if (!(http instanceof OkHttpClient)){
            call = http.newCall(req);
        }else {
            call = NBSOkHttp2Instrumentation.newCall(http, req);
        }
        call.enqueue(new JsonHttpResponse() {

            @Override
            protected void onComplete(Object dataObject) {
                ELog.i(dataObject.toString());
                try {
                    final JSONObject jsonData = (JSONObject) dataObject;
                    // A missing or non-numeric nextPage throws, which lands in the catch block and
                    // reports the generic fetch error.
                    final int nextPage = Integer.parseInt(jsonData
                            .getString("nextPage"));

                    // Topic results come under "list" and the other two kinds under "res"; a
                    // missing array gives an empty page rather than an error.
                    final JSONArray jsonArray;
                    if (type == TYPE_TOPIC)
                        jsonArray = jsonData.optJSONArray("list");
                    else
                        jsonArray = jsonData.optJSONArray("res");

                    final int size = jsonArray == null ? 0 : jsonArray.length();
                    final List<SearchResult> dataSource = new ArrayList<>(size);
                    for (int i = 0; i < size; ++i) {
                        if (type == TYPE_DESTINATION)
                            dataSource.add(new DestinationSearchResult(jsonArray
                                    .getJSONObject(i)));
                        else if (type == TYPE_TOPIC)
                            dataSource.add(new TopicSearchResult(jsonArray.getJSONObject(i)));
                        else
                            dataSource.add(new UserSearchResult(jsonArray.getJSONObject(i)));
                    }

                    // The wrapper carries page and nextPage back, so handleMessage can choose
                    // between replacing the rows and appending to them.
                    final ListDataWrapper<SearchResult> wrapper = new ListDataWrapper<>(dataSourceClass, page, nextPage, 0, false,
                            dataSource);
                    // Results go out as a message rather than being applied here, so the adapters
                    // change only in handleMessage.
                    handler.sendMessage(handler.obtainMessage(1, type, 0, wrapper));
                    finishRequest(type, callTag);
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                    finishRequest(type, callTag);
                    handler.sendMessage(handler.obtainMessage(0, type, 0, getString(R.string.err_obtain_data)));
                }
            }

            @Override
            protected void onError(int code, String msg, Exception e) {
                ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                // With code -99998 no message is posted, so there is no toast and the loading
                // dialog and footer are not reset here. Any other code posts the server's message.
                if (code != -99998)
                    handler.sendMessage(handler.obtainMessage(0, type, 0, msg));

                finishRequest(type, callTag);
            }
        });
    }

    /**
     * Clears a tab's tracked tag only when it matches the finished call's tag. Example: a reply
     * for tag A that arrives after the user started call B on the same tab leaves B tracked.
     */
    private void finishRequest(int type, String tag) {
        String current = type == TYPE_DESTINATION ? reqDestinations
                : type == TYPE_TOPIC ? reqTopics : reqUsers;
        if (tag != null && tag.equals(current))
            resetRequest(type);
    }

    /**
     * Cancels the tab's tracked call through App.http by its tag and forgets it. A null tag does
     * nothing, so calling this twice is harmless, and any type other than 2 or 1 is treated as
     * users.
     */
    private void resetRequest(int type) {
        if (type == TYPE_DESTINATION) {
            if (reqDestinations != null) {
                App.http.cancel(reqDestinations);
                reqDestinations = null;
            }
        } else if (type == TYPE_TOPIC) {
            if (reqTopics != null) {
                App.http.cancel(reqTopics);
                reqTopics = null;
            }
        } else {
            if (reqUsers != null) {
                App.http.cancel(reqUsers);
                reqUsers = null;
            }
        }
    }

    /**
     * Returns the adapter of one tab. Any type other than destination or topic gives the user
     * adapter.
     */
    private HSZAbstractListViewAdapter<?> adapterOf(int type) {
        return type == TYPE_DESTINATION ? adapterDest : type == TYPE_TOPIC ? adapterTopic : adapterUser;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // what 0 carries an error text in obj; what 1 carries a ListDataWrapper for the tab in
        // arg1.
        if (msg.what == 0) {
            dismissLoading();
            // arg1 is the tab whose request failed; its loading flag and the footer are reset.
            adapterOf(msg.arg1).onFooterLoadCompleted();
            viewFooter.setState(0);
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if (msg.what == 1) {
            dismissLoading();
            if (msg.arg1 == TYPE_DESTINATION) {
                final ListDataWrapper<DestinationSearchResult> wrapper = (ListDataWrapper<DestinationSearchResult>) msg.obj;
                synchronized (adapterDest) {
                    // Page 1 replaces the rows and any later page appends; for example, page 3
                    // adds after the rows of pages 1 and 2. A nextPage of -1 stops both footer and
                    // tip loads.
                    adapterDest.page = wrapper.page;
                    adapterDest.nextPage = wrapper.nextPage;
                    if (adapterDest.page == 1)
                        adapterDest.clear();
                    adapterDest.addAll(wrapper.data);
                    adapterDest.notifyDataSetChanged();
                    adapterDest.loaded();
                    // imgEmpty is shared by the topic and destination tabs, so the latest reply
                    // for either one decides its visibility.
                    if (adapterDest.isEmpty())
                        imgEmpty.setVisibility(View.VISIBLE);
                    else
                        imgEmpty.setVisibility(View.GONE);
                }
            } else if (msg.arg1 == TYPE_TOPIC) {
                final ListDataWrapper<TopicSearchResult> wrapper = (ListDataWrapper<TopicSearchResult>) msg.obj;
                synchronized (adapterTopic) {
                    adapterTopic.page = wrapper.page;
                    adapterTopic.nextPage = wrapper.nextPage;
                    if (adapterTopic.page == 1)
                        adapterTopic.clear();
                    adapterTopic.addAll(wrapper.data);
                    adapterTopic.notifyDataSetChanged();
                    adapterTopic.loaded();
                    if (adapterTopic.isEmpty())
                        imgEmpty.setVisibility(View.VISIBLE);
                    else
                        imgEmpty.setVisibility(View.GONE);
                }
            } else {
                final ListDataWrapper<UserSearchResult> wrapper;
                synchronized (adapterUser) {
                    wrapper = (ListDataWrapper<UserSearchResult>) msg.obj;
                    adapterUser.page = wrapper.page;
                    adapterUser.nextPage = wrapper.nextPage;
                    if (adapterUser.page == 1)
                        adapterUser.clear();
                    adapterUser.addAll(wrapper.data);
                    adapterUser.notifyDataSetChanged();
                    adapterUser.loaded();
                }
            }

            // From here on, an empty list shows the footer's empty view instead of hiding the
            // footer.
            viewFooter.setHideIfEmpty(false);
            viewFooter.setState(0);
        }
        return true;
    }

    /**
     * Routes clicks from the cancel button, the three tabs, the clear button and the footer tip.
     */
    private final View.OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            if (v == btnCancel) {
                setResult(RESULT_CANCELED);
                finish();
            } else if (v == tabUser) {
                switchTab(TYPE_USER);
            } else if (v == tabTopic) {
                switchTab(TYPE_TOPIC);
            } else if (v == tabDestination) {
                switchTab(TYPE_DESTINATION);
            } else if (v == btnClear) {
                // Clearing the text keeps each tab's condition, so the shown results stay until a
                // new query is submitted.
                edtInput.setText(null);
            } else if (v == viewFooter.getTip()) {
                // The footer tip asks for the shown tab's next page unless nextPage is -1.
                HSZAbstractListViewAdapter<?> current = adapterOf(type);
                if (current.nextPage != -1)
                    obtainData(type, current.page + 1);
            }
        }
    };

    /**
     * Opens the screen for a tapped row, choosing the adapter by the row's view class rather than
     * by the shown tab.
     */
    private final AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapter, View view,
                                int pos, long id) {
            final Context context = adapter.getContext();
            if (view instanceof UserItemView) {
                synchronized (adapterUser) {
                    // Positions at or past the adapter's count belong to the footer row and are
                    // ignored.
                    if (pos < adapterUser.getCount()) {
                        UserSearchResult itemData = adapterUser.get(pos);
                        UserProfileActivity.start(context, itemData.id);
                    }
                }
            } else if (view instanceof TopicItemView) {
                synchronized (adapterTopic) {
                    if (pos < adapterTopic.getCount()) {
                        TopicSearchResult itemData = adapterTopic.get(pos);
                        ShineTopicsActivity.start(context, itemData.id);
                    }
                }
            } else {
                synchronized (adapterDest) {
                    if (pos < adapterDest.getCount()) {
                        DestinationSearchResult itemData = adapterDest.get(pos);
                        // Destination results of type "topic" open the topic list; any other type
                        // opens the detail screen with that type.
                        if ("topic".equals(itemData.type))
                            ShineTopicsActivity.start(context, itemData.id);
                        else
                            InfoDetailActivity.start(context, itemData.id, itemData.type);
                    }
                }
            }
        }
    };

    /**
     * Only the search action is handled and consumed; other editor actions return false.
     */
    private final TextView.OnEditorActionListener textActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            boolean result = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String input = edtInput.getText().toString().trim();
                // Empty or blank input only shows a toast, and no condition changes.
                if (TextUtils.isEmpty(input))
                    showToast(R.string.err_input_empty_search, Toast.LENGTH_SHORT);
                else {
                    // Unlike switchTab, this searches even when the condition is unchanged. Rows
                    // are not cleared here; the page-1 reply clears them in handleMessage.
                    if (type == TYPE_DESTINATION)
                        adapterDest.condition = input;
                    else if (type == TYPE_TOPIC)
                        adapterTopic.condition = input;
                    else
                        adapterUser.condition = input;
                    obtainData(type, 1);
                }
                result = true;
            }
            return result;
        }
    };

    /**
     * Adapter of the user tab. condition is the query its rows were fetched for, and switchTab
     * compares it with the input to decide whether to search again.
     */
    private class UserAdapterImpl extends HSZAbstractListViewAdapter<UserSearchResult> {
        private String condition;

        @Override
        public synchronized View getView(int position, View convertView,
                                         ViewGroup parent) {
            UserSearchResult itemData = get(position);

            UserItemView item;
            // Recycled rows are cast to UserItemView, which assumes convertView comes from this
            // same adapter.
            if (convertView == null) {
                item = new UserItemView(parent.getContext());
                item.colorHightlight = colorHightlight;
                item.setLayoutParams(new AbsListView.LayoutParams(-1, getResources()
                        .getDimensionPixelSize(R.dimen.shine_search_user_item_height)));
            } else
                item = (UserItemView) convertView;
            // Each row receives the query along with its data.
            item.update(itemData, condition);

            return item;
        }

        /**
         * Called by the footer for the next page. With nextPage -1 it does nothing; otherwise it
         * sets footer state 2 and requests page + 1, and handleMessage sets the state back to 0 on
         * a reply or an error.
         */
        @Override
        public void onFooterLoad() {
            if (nextPage != -1) {
                super.onFooterLoad();
                viewFooter.setState(2);
                obtainData(TYPE_USER, page + 1);
            }
        }
    }

    /**
     * Adapter of the topic tab, following the same condition and paging rules as the user adapter;
     * its rows take their content height.
     */
    private class TopicAdapterImpl extends HSZAbstractListViewAdapter<TopicSearchResult> {
        private String condition;

        @Override
        public synchronized View getView(int position, View convertView,
                                         ViewGroup parent) {
            TopicSearchResult itemData = get(position);

            TopicItemView item;
            if (convertView == null) {
                item = new TopicItemView(parent.getContext());
                item.colorHightlight = colorHightlight;
                item.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
            } else
                item = (TopicItemView) convertView;
            item.update(itemData, condition);

            return item;
        }

        @Override
        public void onFooterLoad() {
            if (nextPage != -1) {
                super.onFooterLoad();
                viewFooter.setState(2);
                obtainData(TYPE_TOPIC, page + 1);
            }
        }
    }

    /**
     * Adapter of the destination tab. Its rows have a fixed height taken from resources, and
     * tapping one opens either the topic list or a detail screen.
     */
    private class DestinationAdapterImpl extends HSZAbstractListViewAdapter<DestinationSearchResult> {
        private String condition;

        @Override
        public synchronized View getView(int position, View convertView,
                                         ViewGroup parent) {
            DestinationSearchResult itemData = get(position);

            DestinationItemView item;
            if (convertView == null) {
                Resources res = getResources();
                item = new DestinationItemView(parent.getContext());
                item.colorHightlight = colorHightlight;
                item.setLayoutParams(new AbsListView.LayoutParams(-1, res.getDimensionPixelSize(R.dimen.shine_search_destination_item_height)));
            } else
                item = (DestinationItemView) convertView;
            item.update(itemData, condition);

            return item;
        }

        @Override
        public void onFooterLoad() {
            // Follows the same next-page rule as the other adapters, but requests destinations.
            if (nextPage != -1) {
                super.onFooterLoad();
                viewFooter.setState(2);
                obtainData(TYPE_DESTINATION, page + 1);
            }
        }
    }
}
