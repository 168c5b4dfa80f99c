/*
 * Shows a detail screen for a topic, country, city or point of interest: a square header with the
 * item's cover, a "new" and a "hot" tab with their own paged two-column lists, and a share layer.
 * Switching tabs or scrolling to the footer calls obtainData, which sends an HTTP request. The
 * callback turns the JSON into rows with json2data and posts a message, and handleMessage applies
 * those rows to the adapter on the handler's thread. The listAdapters array is shared state: its
 * identity is captured with each request so replies for an older array are dropped after
 * onNewIntent. A broadcast receiver keeps the favour state of listed posts current.
 */
package com.ixrivel.shine.topic.detail;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.shine.post.Post;
import com.ixrivel.shine.topic.Info;
import com.ixrivel.shine.topic.InfoHeaderView;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.widget.RowItemView;
import com.ixrivel.widget.controller.AlphaTitleBarController;

import elmevan.drawable.BorderDrawable;
import elmevan.platform.ShareData;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.HSZEventListener;
import elmevan.widget.ShareView;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.LoadingDialog;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicDetailActivity extends BaseActivity
        implements
        View.OnClickListener {

    /**
     * Carries one parsed page from the network callback to handleMessage, together with the tab,
     * page numbers and clear flag it was requested with.
     */
    private class DataWrapper {

        /**
         * Each entry is one list row holding up to COLUMNS items.
         */
        ArrayList<RowItemView.IRowData<IDetailInfo>> data = new ArrayList<>();
        /**
         * When true, handleMessage empties the adapter before adding these rows, as for a first
         * page.
         */
        boolean isClear;
        int nextPage;

        int page, tab;
        /**
         * Set by obtainData's callback to the adapter array current when the request was made;
         * handleMessage compares it by identity.
         */
        HSZAbstractListViewAdapter<?>[] adapters;

        public DataWrapper(int tab, int page,
                int nextPage, boolean isClear,
                List<IDetailInfo> dataSource) {
            this.tab = tab;
            this.page = page;
            this.nextPage = nextPage;
            this.isClear = isClear;
            // group the items into rows of COLUMNS entries
            InfoRowData rowData = null;
            // With COLUMNS = 2 and five items, rows are [0,1], [2,3], [4], so only the last row
            // can be short. Items are grouped in source order.
            for (int i = 0; i < dataSource.size(); ++i) {
                if (i % COLUMNS == 0) {
                    rowData = new InfoRowData();
                    data.add(rowData);
                }
                rowData.data.add(dataSource.get(i));
            }
        }
    }

    /**
     * Adapter for the "new" tab, and for the "hot" tab on screens that are not a country or city;
     * rows use InfoNewRowView with avatar and cover images.
     */
    private class FullListAdapterImpl
            extends HSZAbstractListViewAdapter<RowItemView.IRowData<IDetailInfo>> {

        @Override
        public View
                getView(int position, View convertView,
                        ViewGroup parent) {
            RowItemView<IDetailInfo> item;
            // Row views are built once and reused: sizing, gap and image options are set only on
            // creation, and update fills the reused view with the row at this position.
            if (convertView == null) {
                item = new InfoNewRowView(parent.getContext());
                item.setColumnSize(coverWidth, -2);
                item.setColumns(COLUMNS);
                item.setGap(padding);
                item.createItemViews(avatarOptions, coverOptionsSmall);
            } else {
                item = (RowItemView<IDetailInfo>) convertView;
            }
            RowItemView.IRowData<IDetailInfo> itemData = get(position);
            item.update(itemData);
            return item;
        }

        /**
         * page and nextPage here are the adapter's own fields, which handleMessage copies from
         * each delivered page; a nextPage of -1 stops further loading.
         */
        @Override
        public void onFooterLoad() {
            if (nextPage != -1) {
                super.onFooterLoad();
                // The footer is put into state 2 while the next page loads; handleMessage and the
                // error paths set it back to 0.
                TopicDetailActivity.this.viewFooter.setState(2);
                // The request uses the activity's current tab, not this adapter's index, and
                // appends (isClear false) the page after the last one loaded.
                TopicDetailActivity.this.obtainData(TopicDetailActivity.this.id, TopicDetailActivity.this.type,
                        TopicDetailActivity.this.tab, page + 1, false);
            }
        }
    }

    /**
     * Adapter for the "hot" tab of country and city screens; rows use InfoHotRowView with square
     * cells of coverWidth by coverWidth and only cover images.
     */
    private class SimpleListAdapterImpl
            extends HSZAbstractListViewAdapter<RowItemView.IRowData<IDetailInfo>> {

        @Override
        public View
                getView(int position, View convertView,
                        ViewGroup parent) {
            RowItemView<IDetailInfo> item;
            if (convertView == null) {
                item = new InfoHotRowView(parent.getContext());
                item.setColumnSize(coverWidth, coverWidth);
                item.setColumns(COLUMNS);
                item.setGap(padding);
                item.createItemViews(coverOptionsSmall);
            } else {
                item = (RowItemView<IDetailInfo>) convertView;
            }
            RowItemView.IRowData<IDetailInfo> itemData = get(position);
            item.update(itemData);
            return item;
        }

        /**
         * Same paging rule as the full adapter: nothing is requested once nextPage is -1.
         */
        @Override
        public void onFooterLoad() {
            if (nextPage != -1) {
                super.onFooterLoad();

                TopicDetailActivity.this.viewFooter.setState(2);
                TopicDetailActivity.this.obtainData(TopicDetailActivity.this.id, TopicDetailActivity.this.type,
                        TopicDetailActivity.this.tab, page + 1, false);
            }
        }

    }

    /**
     * Built in onCreate with rounded corners and a rounded placeholder for loading, empty and
     * failed images.
     */
    private DisplayImageOptions avatarOptions;

    private TitleBar barTitle;
    private ImageView btnBack, btnShare;
    private Button btnHot, btnNew;
    private AlphaTitleBarController controllerTitleBar;
    private DisplayImageOptions coverOptionsLarge;
    private DisplayImageOptions coverOptionsSmall;
    /**
     * Width of one cover cell, derived from the screen width in onCreate.
     */
    private int coverWidth;
    /**
     * Underline drawn below the selected tab button; only the bottom edge is enabled.
     */
    private BorderDrawable drawableBorder;

    private int id;

    /**
     * Indexed by tab: element TAB_NEW feeds the new tab and TAB_HOT the hot tab. It is replaced as
     * a whole in onCreate and onNewIntent.
     */
    private HSZAbstractListViewAdapter<?>[] listAdapters;

    private HSZSimpleListView<?> lst;

    private int padding;
    private ShareView share;

    /**
     * Index of the tab whose adapter is shown; updateTab is the only place that changes it after
     * start-up.
     */
    private int tab;
    /**
     * Type string compared against Info.InfoType values to choose adapters, request and item
     * classes.
     */
    private String type;
    private HSZFooterView viewFooter;
    private InfoHeaderView viewHeader;

    private final int
    TAB_NEW = 0,
    TAB_HOT = 1;

    /**
     * Reacts to favour results broadcast by posts, updating the matching post in the visible tab
     * or reporting the error.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @SuppressWarnings("unchecked")
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("elmevan.system.BaseApplication.Notifcation".equals(action)) {
                String type = intent.getStringExtra("action_type");
                if ("com.ixrivel.shine.post.Post.Favour".equals(type)) {
                    Post.FavourResult result = intent.getParcelableExtra("result");
                    Post post = result.post;
                    if (TextUtils.isEmpty(result.errorMessage)) {
                        // Only the adapter of the current tab is searched, so a post shown only in
                        // the other tab keeps its old state until reloaded.
                        HSZAbstractListViewAdapter<RowItemView.IRowData<IDetailInfo>> currentAdapter = (HSZAbstractListViewAdapter<RowItemView.IRowData<IDetailInfo>>) listAdapters[tab];
                        // Locks the same adapter object that handleMessage locks while it replaces
                        // rows.
                        synchronized (currentAdapter) {
                            List<RowItemView.IRowData<IDetailInfo>> items = currentAdapter.getAll();
                            for (RowItemView.IRowData<IDetailInfo> i : items) {
                                // Columns 0 and 1 are checked because each row holds COLUMNS = 2
                                // items; the search returns after the first post with a matching
                                // id.
                                IDetailInfo info = i.getColumnData(0);
                                if ((info != null) && (info instanceof Post)) {
                                    if (info.getId() == post.getId()) {
                                        ((Post) info).copyFrom(post);
                                        currentAdapter.notifyDataSetChanged();
                                        return;
                                    }
                                }
                                info = i.getColumnData(1);
                                if ((info != null) && (info instanceof Post)) {
                                    if (info.getId() == post.getId()) {
                                        ((Post) info).copyFrom(post);
                                        currentAdapter.notifyDataSetChanged();
                                        return;
                                    }
                                }
                            }
                        }
                    } else {
                        showToast(result.errorMessage, Toast.LENGTH_SHORT);
                        // Code 10 is treated as an invalid login token, as in obtainData's error
                        // path.
                        if (result.code == 10) {
                            LoginActivity.handleTokenInvalid(TopicDetailActivity.this);
                        }
                    }
                }
            }
        }
    };

    /**
     * The header calls this once its own data arrives; the share button is revealed only for
     * non-null data, because sharing reads viewHeader.getData().
     */
    private final HSZEventListener headerListener = new HSZEventListener() {

        @Override
        public void onEvent(Object... params) {
            if ((params == null) || (params.length == 0)) {
                return;
            }
            Object data = params[0];
            if (data == null) {
                return;
            }
            btnShare.setVisibility(View.VISIBLE);
        }
    };

    private final int COLUMNS = 2;

    private final ShareData shareData = new ShareData();

    /**
     * Sets up image options and sizes, restores or reads id, type and tab, builds the header and
     * footer around the list, loads the header, and selects the starting tab, which loads its
     * first page if empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources res = getResources();
        int radiusRounded = res.getDimensionPixelSize(R.dimen.radius_small);
        // One placeholder bitmap is shared by the loading, empty-URI and failure cases of
        // avatarOptions.
        RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(BitmapFactory.decodeResource(res, R.drawable.default_square_small), radiusRounded, 0);

        avatarOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .delayBeforeLoading(0)
                    .displayer(new RoundedBitmapDisplayer(radiusRounded))
                    .showImageForEmptyUri(drawableRounded)
                    .showImageOnFail(drawableRounded)
                    .showImageOnLoading(drawableRounded)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

        coverOptionsLarge = App.IMAGE_LOADER_COVER_SQUARE_LARGE_OPTIONS;
        coverOptionsSmall = App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS;

        drawableBorder = new BorderDrawable();
        drawableBorder.setDraw(false, false, false, true);
        drawableBorder.setColor(getResources().getColor(R.color.background));
        drawableBorder.setWidth(getResources().getDimensionPixelSize(R.dimen.selected_line_height));

        int width = getResources().getDisplayMetrics().widthPixels;
        padding = getResources().getDimensionPixelSize(R.dimen.padding_large);
        // Leaves a gap on both outer edges and between the two columns: with width 1080 and
        // padding 30, (1080 − 3 × 30) / 2 = 495 pixels per cover.
        coverWidth = (width - (COLUMNS + 1) * padding) / 2;

        setContentView(R.layout.topic_detail);

        dialogLoading = new LoadingDialog(this, true, this);

        barTitle = (TitleBar) findViewById(R.id.title_bar);

        btnBack = barTitle.getLeftImageView();
        btnBack.setOnClickListener(this);

        btnShare = barTitle.getRightImageView();
        btnShare.setOnClickListener(this);
        btnShare.setVisibility(View.GONE);

        share = (ShareView) findViewById(R.id.share_layer);
        share.setHost(this);

        // A fresh start reads the intent; a recreated activity uses the values saved in
        // onSaveInstanceState under the same keys.
        if (savedInstanceState == null) {
            initData(getIntent());
        } else {
            id = savedInstanceState.getInt("id");
            type = savedInstanceState.getString("type");
            tab = savedInstanceState.getInt("state");
        }

        // Country and city screens show square cells for the hot tab; every other type uses the
        // full row layout in both tabs.
        if (Info.InfoType.COUNTRY.type().equals(type) ||
                    Info.InfoType.CITY.type().equals(type)) {
            listAdapters = new HSZAbstractListViewAdapter[] {
                new FullListAdapterImpl(),
                new SimpleListAdapterImpl(),
            };
        } else {
            listAdapters = new HSZAbstractListViewAdapter[] {
                new FullListAdapterImpl(),
                new FullListAdapterImpl(),
            };
        }

        // The header image is a square as wide as the screen.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width);

        FrameLayout headerContainer = new FrameLayout(this);

        viewHeader = new InfoHeaderView(this);
        viewHeader.setInfoType(type);
        viewHeader.setImageSize(width, width);
        viewHeader.setDisplayImageOptions(coverOptionsLarge);
        viewHeader.setListener(headerListener);
        headerContainer.addView(viewHeader, params);

        View divider = new View(this);
        divider.setBackgroundColor(getResources().getColor(R.color.divider));
        // A one-pixel divider is laid along the bottom of the header image.
        headerContainer.addView(divider, new FrameLayout.LayoutParams(width, 1, Gravity.BOTTOM));

        int tabsHeight = getResources().getDimensionPixelSize(R.dimen.long_item_height);
        // The tabs strip overlays the bottom of the header container, which is made tabsHeight
        // taller than the square image to make room for it.
        params = new FrameLayout.LayoutParams(width, tabsHeight, Gravity.BOTTOM);
        View containerTabs = createTabViews();
        headerContainer.addView(containerTabs, params);

        headerContainer.setLayoutParams(new AbsListView.LayoutParams(width, width + tabsHeight));

        ImageView viewEmpty = HSZAbstractListViewAdapter.createImageDefaultEmptyView(this, R.drawable.result_default);

        lst = (HSZSimpleListView<?>) findViewById(R.id.list);

        viewFooter = new HSZFooterView(this);
        // Footer and list start on the adapter of the initial tab, so updateTab below sees an
        // unchanged tab and only loads data if the adapter is empty.
        viewFooter.setAdapter(listAdapters[tab]);
        viewFooter.setEmptyView(viewEmpty);

        lst.addHeaderView(headerContainer);
        lst.addFooterView(viewFooter);
        lst.setAdapter((ListAdapter) listAdapters[tab]);

        // The header loads its own data independently of the list pages.
        viewHeader.obtainData(id, type);

        initScrollAlpha();
        updateTab(tab);

        // Registered here and unregistered in onDestroy, matching the activity's lifetime.
        App.broadcast.registerReceiver(receiver, new IntentFilter("elmevan.system.BaseApplication.Notifcation"));
    }

    /**
     * Fills id, type and tab from either the explicit extras used by start or a view link carrying
     * "id" and "case" query parameters; any other action leaves them unchanged.
     */
    private void initData(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            id = intent.getIntExtra("id", 0);
            type = intent.getStringExtra("type");
        } else {
            if (Intent.ACTION_VIEW.equals(action) == false) return;
            Uri uri = intent.getData();
            if (uri == null) return;
            // A missing or non-numeric id is handled like a missing uri.
            try {
                id = Integer.valueOf(uri.getQueryParameter("id"));
            } catch (NumberFormatException e) {
                return;
            }
            type = uri.getQueryParameter("case");
            ELog.e("id = " + id + ", type = " + type);
        }
        // "state" selects the first tab and defaults to the new tab. The early returns above
        // skip this line.
        tab = intent.getIntExtra("state", TAB_NEW);
    }

    @Override
    protected void onDestroy() {
        App.broadcast.unregisterReceiver(receiver);

        super.onDestroy();
    }

    /**
     * Reuses this screen for another item: new adapters replace the old array, so pages still in
     * flight for the previous item are dropped by handleMessage.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        initData(intent);

        if (Info.InfoType.COUNTRY.type().equals(type) ||
                    Info.InfoType.CITY.type().equals(type)) {
            listAdapters = new HSZAbstractListViewAdapter[] {
                new FullListAdapterImpl(),
                new SimpleListAdapterImpl(),
            };
        } else {
            listAdapters = new HSZAbstractListViewAdapter[] {
                new FullListAdapterImpl(),
                new FullListAdapterImpl(),
            };
        }

        viewHeader.setInfoType(type);
        // The list and footer are pointed at the new adapters here because updateTab only rebinds
        // them when the tab index changes.
        viewFooter.setAdapter(listAdapters[tab]);
        lst.setAdapter((ListAdapter) listAdapters[tab]);

        viewHeader.obtainData(id, type);

        updateTab(tab);
    }

    /**
     * Keys must match those read back in onCreate; "state" holds the tab.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("id", id);
        outState.putString("type", type);
        outState.putInt("state", tab);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // A visible share layer takes the back press before the activity is closed.
        if (share.isShown()) {
            share.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Every result is passed to the share layer, which may have started the activity that
        // returned.
        if (share != null) share.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs the messages posted by obtainData: 0 is a failed load with the tab in arg1 and text in
     * obj, 10 an invalid token, and 1 a DataWrapper to apply.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            dismissLoadingDialog();
            // Marks the tab's adapter as no longer loading so the footer can ask for the page
            // again later.
            listAdapters[msg.arg1].loaded();
            viewFooter.setState(0);
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if (msg.what == 10) {
            dismissLoadingDialog();
            LoginActivity.handleTokenInvalid(this);
        } else if (msg.what == 1) {
            dismissLoadingDialog();

            DataWrapper wrapper = (DataWrapper) msg.obj;
            // Pages requested for a topic that has since been replaced are dropped.
            if (wrapper.adapters != listAdapters) return true;
            // The page goes to the adapter of the tab it was requested for, which may differ from
            // the tab now shown.
            @SuppressWarnings("unchecked")
            HSZAbstractListViewAdapter<RowItemView.IRowData<IDetailInfo>> adapter = (HSZAbstractListViewAdapter<RowItemView.IRowData<IDetailInfo>>) listAdapters[wrapper.tab];
            synchronized (adapter) {
                // Copying page and nextPage here is what the adapters' onFooterLoad reads to pick
                // the next page or stop.
                adapter.page = wrapper.page;
                adapter.nextPage = wrapper.nextPage;
                if (wrapper.isClear) {
                    adapter.clear();
                }
                adapter.addAll(wrapper.data);
                adapter.notifyDataSetChanged();
                adapter.loaded();

                // After any delivered page the footer may stay visible with an empty list;
                // updateTab turns hiding back on when tabs change.
                viewFooter.setHideIfEmpty(false);
                viewFooter.setState(0);
            }
        }
        return true;
    }

    /**
     * Inflates the tab strip without a parent; the caller supplies its layout params when adding
     * it to the header.
     */
    @SuppressLint("InflateParams") private View createTabViews() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout container = (LinearLayout) inflater.inflate(R.layout.topic_detail_tabs,
                null);
        btnNew = (Button) container.getChildAt(TAB_NEW);
        btnNew.setOnClickListener(this);
        // The hot button is the layout's third child, while the new button is the first, at index
        // TAB_NEW.
        btnHot = (Button) container.getChildAt(2);
        btnHot.setOnClickListener(this);
        return container;
    }

    /**
     * Converts one response page into a DataWrapper, or returns null for a type Info.translateType
     * does not know; the caller reports null and any thrown exception as errors.
     */
    @SuppressWarnings("unchecked")
    private DataWrapper
            json2data(JSONObject json, String type,
                    int page, int tab,
                    boolean isClear)
                throws Exception {
        Info.InfoType topicType = Info.translateType(type);
        if (topicType == null) {
            return null;
        }
        // "nextPage" is read as a string and parsed, so a non-numeric value throws and fails the
        // whole page.
        int nextPage = Integer.parseInt(json.getString("nextPage"));
        JSONArray jsonArray = json.getJSONArray("list");
        int length = jsonArray.length();
        ArrayList<IDetailInfo> tmpList = new ArrayList<IDetailInfo>(length);
        for (int i = 0; i < length; ++i) {
            // Items are built by reflection: the new tab uses the type's news class and the hot
            // tab its hots class, each needing a public constructor taking a JSONObject.
            Class<?> clazz = (tab == TAB_NEW) ? topicType.newsClass() : topicType.hotsClass();
            Constructor<IDetailInfo> constructor = (Constructor<IDetailInfo>) clazz.getConstructor(JSONObject.class);
            IDetailInfo tmp = constructor.newInstance(jsonArray.getJSONObject(i));
            tmpList.add(tmp);
        }

        return new DataWrapper(tab, page, nextPage, isClear, tmpList);
    }

    @Override
    public void onClick(View v) {
        // Handles the back button, share button and both tab buttons; the share button is only
        // visible once the header has data.
        if (v == btnBack) {
            finish();
        } else if (v == btnShare) {
            Info data = viewHeader.getData();
            String url = data.getCoverUrl();
            // The cover is looked up in the image loader's disk cache so a local file can be
            // shared when present, falling back to the URL otherwise.
            File imgFile = ImageLoader.getInstance().getDiskCache().get(url);
            // shareData is one reused instance, so it is reset before each fill to drop values
            // from an earlier share.
            shareData.reset();
            shareData.timestamp = System.currentTimeMillis();
            shareData.title = data.getName();
            shareData.content = data.getDescription();
            shareData.imagePath = imgFile.exists() ? imgFile.getAbsolutePath() : null;
            shareData.imageUrl = url;
            shareData.url = data.getShareUrl();
            shareData.imagePaths.add(imgFile.exists() ? shareData.imagePath : url);
            share.setData(shareData, "", "");
            share.show();
        } else if (v == btnNew) {
            updateTab(TAB_NEW);
        } else if (v == btnHot) {
            updateTab(TAB_HOT);
        }
    }

    /**
     * Requests one page for a tab; the reply reaches handleMessage as message 1, or as 0 or 10 on
     * failure. Types outside the four handled below send no request.
     */
    public void obtainData(int id, final String type, final int tab, final int page,
            final boolean isClear) {
        // Without a network the request is skipped, and the adapter and footer are reset at once
        // so a later footer load can retry.
        if (App.PHONE.isNetworkAvailable() == false) {
            listAdapters[tab].loaded();
            viewFooter.setState(0);
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }

        // Only first pages show the blocking loading dialog; later pages rely on the footer state.
        if (page == 1) {
            dialogLoading.show();
        }
        // Captured now so handleMessage can tell whether the reply belongs to adapters that have
        // since been replaced.
        final HSZAbstractListViewAdapter<?>[] adapters = listAdapters;

        final JsonHttpResponse response = new JsonHttpResponse(this) {

            @Override
            protected void onComplete(Object dataObject) {
                ELog.i(dataObject.toString());
                try {
                    JSONObject jsonData = (JSONObject) dataObject;
                    // Runs on the HTTP callback, so parsing happens here but adapter changes are
                    // left to the handler.
                    DataWrapper tmp = json2data(jsonData, type, page, tab, isClear);
                    if (tmp == null) {
                        handler.sendMessage(handler.obtainMessage(0, tab, 0,
                                getString(R.string.err_unknown_data_type)));
                    } else {
                        tmp.adapters = adapters;
                        handler.sendMessage(handler.obtainMessage(1, tmp));
                    }
                    // req is cleared on every outcome, success or failure.
                    req = null;
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(0, tab, 0,
                            getString(R.string.err_obtain_data)));
                    req = null;
                }
            }

            @Override
            protected void onError(int code, String msg, Exception e) {
                ELog.e(new StringBuilder("Error:")
                                        .append(code)
                                        .append(" Msg:")
                                        .append(msg)
                                        .append(" Exception:")
                                        .append(e == null ? null : e.getMessage())
                                        .toString());

                // 10: token invalid; -99998: duplicated request, ignored
                if (code == 10) {
                    handler.sendEmptyMessage(10);
                } else if (code != -99998) {
                    handler.sendMessage(handler.obtainMessage(0, tab, 0, msg));
                }

                req = null;
            }

        };

        // Asks the server for covers sized to one list cell, square at coverWidth.
        int[] coverSizeMedium = new int[] { coverWidth, coverWidth };
        if (Info.InfoType.TOPIC.type().equals(type)) {
            // A null token is sent when no user is signed in; a true flag asks for the new list
            // and false for the hot one.
            req = HTTP.obtainShineTopics(App.SELF == null ? null : App.SELF.getToken(),
                    id, page, (tab == TAB_NEW), coverSizeMedium);
            App.http.newCall(req.request).enqueue(response);
        } else if (Info.InfoType.COUNTRY.type().equals(type)) {
            req = HTTP.obtainShineCountries(App.SELF == null ? null : App.SELF.getToken(),
                    id, page, (tab == TAB_NEW), coverSizeMedium);
            App.http.newCall(req.request).enqueue(response);
        } else if (Info.InfoType.CITY.type().equals(type)) {
            req = HTTP.obtainShineCities(App.SELF == null ? null : App.SELF.getToken(),
                    id, page, (tab == TAB_NEW), coverSizeMedium);
            App.http.newCall(req.request).enqueue(response);
        } else if (Info.InfoType.POI.type().equals(type)) {
            req = HTTP.obtainShinePois(App.SELF == null ? null : App.SELF.getToken(),
                    id, page, (tab == TAB_NEW), coverSizeMedium);
            App.http.newCall(req.request).enqueue(response);
        }
    }

    /**
     * Fades the title bar as the list scrolls, using the screen width, which is the header image
     * height, as the boundary; each icon array holds two drawables for the back and share buttons.
     */
    private void initScrollAlpha() {
        int boundary = getResources().getDisplayMetrics().widthPixels;
        int[] leftIconResId = new int[] {
            R.drawable.icon_back_white,
            R.drawable.icon_back_grey
        };
        controllerTitleBar = new AlphaTitleBarController(getResources(),
                barTitle, boundary, barTitle.getTitleView(),
                btnBack, leftIconResId,
                btnShare, new int[] {
            R.drawable.icon_share2,
            R.drawable.icon_share1
        });
        lst.setOnScrollListener(controllerTitleBar);
    }

    /**
     * Styles the two tab buttons, rebinds list and footer if the tab changed, and loads the first
     * page, with clearing, when the chosen adapter has no rows.
     */
    private void updateTab(int tab) {
        if (tab == TAB_NEW) {
            btnNew.setBackgroundDrawable(drawableBorder);
            btnNew.setTextColor(getResources().getColor(R.color.background));
            btnHot.setBackgroundColor(Color.TRANSPARENT);
            btnHot.setTextColor(getResources().getColor(R.color.text_black));
        } else {
            btnNew.setBackgroundColor(Color.TRANSPARENT);
            btnNew.setTextColor(getResources().getColor(R.color.text_black));
            btnHot.setBackgroundDrawable(drawableBorder);
            btnHot.setTextColor(getResources().getColor(R.color.background));
        }
        @SuppressWarnings("unchecked")
        HSZAbstractListViewAdapter<RowItemView.IRowData<IDetailInfo>> adapter = (HSZAbstractListViewAdapter<RowItemView.IRowData<IDetailInfo>>) listAdapters[tab];
        // Rebinding only on a change keeps the list's position when the same tab is selected
        // again.
        if (this.tab != tab) {
            lst.setAdapter((ListAdapter) adapter);
            viewFooter.setAdapter(adapter);
        }
        this.tab = tab;
        // An empty adapter triggers a fresh load; a filled one is shown as it is, with no request.
        if (adapter.isEmpty()) {
            viewFooter.setHideIfEmpty(true);
            viewFooter.update();
            obtainData(id, type, tab, 1, true);
        } else {
            viewFooter.update();
            viewFooter.setHideIfEmpty(true);
        }
    }

    /**
     * Opens the screen for an item with explicit extras and no action, so initData reads id and
     * type from extras and starts on the new tab; a null context does nothing.
     */
    public static void start(Context context, int id,
            String type) {
        if (context == null) return;
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
}
