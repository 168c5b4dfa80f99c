/*
 * Shows the logged-in user's pre-trip journeys in a gallery at the top of a list, with a paged
 * list of items below it. The list shows the selected journey's items, or a recommended list when
 * nobody is logged in or the gallery sits at GALLARY_PAGE_FOOTER_INDEX. obtainData, obtainMore and
 * obtainRecommend send HTTP requests. Their callbacks parse the JSON, write journeyDataSource,
 * itemCacheDataSource or recommendListDataWrapper, and then send a message to handler.
 * handleMessage copies that data into adapterList and resets the footer. App events for journeys
 * and downloads trigger reloads or offline-flag refreshes. All of this data is saved to the
 * instance state and restored from it.
 */
package com.ixrivel.travel.pre;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.Config;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.common.MultiplePictureTitleView;
import com.ixrivel.travel.data.RecommendTopic;
import com.ixrivel.travel.download.DownloadProgressEvent;
import com.ixrivel.travel.download.JourneyDownloadTask;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.index.IndexItem;
import com.ixrivel.travel.journey.JourneyDetailActivity;
import com.ixrivel.travel.journey.event.JourneyEvent;
import com.ixrivel.travel.plantrip.PlanActivity;

import elmevan.event.HSZEventManager;
import elmevan.http.RequestParams;
import elmevan.location.HSZLocation;
import elmevan.system.BaseApplication;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;
import elmevan.util.ViewTools;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with BaseApplication in onCreate and unregisters in onDestroy, so handle
 * receives app events for the fragment's whole lifetime, not only while a view exists.
 */
public class PreTravelFragment extends BaseFragment implements HSZEventManager.HSZEventHandler {

    /**
     * Null when the host is not a MainActivity; set once in onCreate.
     */
    private MainActivity activity;

    /**
     * Id of the user the current data belongs to, or 0 when nobody was logged in; onViewCreated
     * compares it with App.SELF to decide whether held journeys and caches must be dropped.
     */
    private int lastUserId;
    /**
     * Set by the private requestUpdateData while no host is attached and read at the end of
     * onViewCreated; obtainData clears it just before sending its request.
     */
    private boolean isRequestUpdateData; //for 第一次加载或切换用户重新加载用
    /**
     * obtainData sets this on success and on error alike, so after a failed load
     * requestUpdateData(false, ...) no longer reloads by itself.
     */
    private boolean isObtainedData; //是否获得过数据，用于在requestUpdateData里判定是否需要主动取数据的标志位

    private View barTitle;
    private TextView txtTitle;
    private ImageView btnCustomization;
    private ImageView imgIcon;
    private TextView btnLocal;
    HSZSimpleListView<?> list;

    /**
     * gallaryPage value at which the list shows recommended items instead of a journey's items;
     * onViewCreated, onFooterLoad and the local button all test it.
     */
    protected final int GALLARY_PAGE_FOOTER_INDEX = 9;
    /**
     * Journey id to select after the next full load; obtainData's callback clears it once a
     * journey with this id arrives, so it is applied only once.
     */
    private String targetId;

    /**
     * Gallery journeys in server order; replaced as a whole only in handleMessage, and locked when
     * checkOfflineState walks it on App.THREAD.
     */
    final ArrayList<PreTravelJourney> journeyDataSource = new ArrayList<PreTravelJourney>(8);
    /**
     * Paged item lists keyed by journey id, so returning to a journey that is already loaded
     * reuses its items instead of requesting page 1 again.
     */
    final HashMap<String, ListDataWrapper<IndexItem>> itemCacheDataSource = new HashMap<String, ListDataWrapper<IndexItem>>(8);

    //行程topic的一些title
    private String[] title;
    /**
     * Reset to false when the user changes and carried across saved state as element 0 of the
     * "state" array.
     */
    public boolean isIgnoreToInTravel;
    //当前行程gallery页
    int gallaryPage;
    /**
     * Handler what-codes, distinct from the 0, 1 and -1 that handleMessage also handles.
     */
    private final int HANDLER_UPDATE_LIST = 11;
    private final int HANDLER_UPDATE_RECOMMEND_LIST = 13;
    //目前展示的推荐数据
    protected ListDataWrapper<IndexItem> recommendListDataWrapper;
    //推荐情况下服务器返回的文字提醒
    protected String remarkTip = null;

    /**
     * One adapter serves both journey and recommend modes; its page, nextPage and total are
     * overwritten from whichever wrapper is being shown.
     */
    final ListAdapterImpl adapterList = new ListAdapterImpl();
    HSZFooterView viewFooter;
    final JourneyGalleryModule moduleJourneyPanel = new JourneyGalleryModule();
    final AlphaTitleBarModule moduleAlphaTitleBar = new AlphaTitleBarModule();

    /**
     * Picture width and height in pixels, sent with every list request.
     */
    final int[] pictureSize = new int[2];
    /**
     * Square icon size, also sent with every request.
     */
    final int[] poiIconSize = new int[2];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = host instanceof MainActivity ? (MainActivity) host : null;
        Resources res = getResources();
        pictureSize[0] = res.getDisplayMetrics().widthPixels;
        // Integer division keeps a 640:340 aspect, e.g. a 1080 px wide screen gives 1080 * 340 /
        // 640 = 573 px.
        pictureSize[1] = pictureSize[0] * 340 / 640;
        poiIconSize[0] = poiIconSize[1] = res.getDimensionPixelSize(R.dimen.avatar_size_micro);
        this.moduleJourneyPanel.titleBarHeight = res.getDimensionPixelSize(R.dimen.title_height);
        this.moduleJourneyPanel.onCreate(this);
        this.moduleAlphaTitleBar.onCreate(this);
        // Paired with removeEventHandler in onDestroy.
        BaseApplication.addEventHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once and kept in root, so when the view is recreated the
        // same header, footer, adapter and listeners are reused.
        if (this.root == null) {
            this.root = inflater.inflate(R.layout.pre_travel, container, false);
            this.barTitle = this.root.findViewById(R.id.title_bar);
            this.txtTitle = (TextView) this.root.findViewById(R.id.title);
            this.btnCustomization = (ImageView) this.root.findViewById(R.id.customization);
            this.imgIcon = (ImageView) this.root.findViewById(R.id.icon);
            this.btnLocal = (TextView) this.root.findViewById(R.id.local);

            this.moduleJourneyPanel.onCreateView(inflater);
            this.viewFooter = new HSZFooterView(container.getContext());
            this.viewFooter.setHideIfEmpty(true);
            this.viewFooter.setHideTheEnd(true);
            this.viewFooter.setAdapter(adapterList);
            this.list = (HSZSimpleListView<?>) this.root.findViewById(R.id.list);
            // The gallery goes in as the list header, so it scrolls with the items; the scroll
            // listener passes that scrolling on to moduleAlphaTitleBar.
            this.list.addHeaderView(this.moduleJourneyPanel.root);
            this.list.addFooterView(this.viewFooter);
            this.list.setOnScrollListener(this.moduleAlphaTitleBar);
            this.list.setAdapter(this.adapterList);
            this.btnCustomization.setOnClickListener(onTitleBarClickListener);
            this.btnLocal.setOnClickListener(onTitleBarClickListener);
            this.initLoading();
        }
        // Runs on every view creation, including reuse of root, so the title bar module is rebound
        // with the current saved state each time.
        this.moduleAlphaTitleBar.onCreateView(barTitle, txtTitle, btnCustomization, btnLocal, savedInstanceState);
        return this.root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // On a fresh start, data is dropped only when nobody is logged in or the user differs from
        // lastUserId; the same user coming back keeps the journeys and caches held by this
        // instance.
        if (savedInstanceState == null) {
            if (App.SELF == null || (App.SELF != null && this.lastUserId != App.SELF.getId())) {
                this.journeyDataSource.clear();
                this.itemCacheDataSource.clear();
                this.isIgnoreToInTravel = false;
                // A reload is queued only for a logged-in user whose id changed, e.g. lastUserId 0
                // and user 42 gives true, while a logged-out state gives false.
                this.isRequestUpdateData = App.SELF == null ? false : this.lastUserId != App.SELF.getId();
                this.isObtainedData = false;
                this.gallaryPage = 0;
                this.clearAdapter();
            }
        }
        else {
            // Keys and types mirror those written in onSaveInstanceState.
            this.gallaryPage = savedInstanceState.getInt("param1");
            this.title = savedInstanceState.getStringArray("param2");

            ArrayList<PreTravelJourney> journeys = savedInstanceState.getParcelableArrayList("param3");
            this.journeyDataSource.clear();
            this.journeyDataSource.addAll(journeys);

            ArrayList<String> cacheKeys = savedInstanceState.getStringArrayList("param4");
            ArrayList<ListDataWrapper<IndexItem>> cacheWrappers = savedInstanceState.getParcelableArrayList("param5");
            this.itemCacheDataSource.clear();
            // param4 and param5 were copied from the same map under one lock, so entry i of each
            // list belongs together.
            int size = cacheWrappers.size();
            for (int i = 0; i < size; i++)
                this.itemCacheDataSource.put(cacheKeys.get(i), cacheWrappers.get(i));

            // Element 0 is isIgnoreToInTravel and element 1 is isObtainedData, in the order
            // onSaveInstanceState wrote them.
            boolean[] state = savedInstanceState.getBooleanArray("state");
            this.isIgnoreToInTravel = state[0];
            this.isObtainedData = state[1];

            this.remarkTip = savedInstanceState.getString("content");
            this.recommendListDataWrapper = savedInstanceState.getParcelable("data");
        }

        this.moduleJourneyPanel.update();
        // When logged out or at gallery page 9, recommendations are shown; otherwise only the
        // selected journey's cached items are shown, and nothing is requested if it has none.
        if (App.SELF == null || this.gallaryPage == GALLARY_PAGE_FOOTER_INDEX) {
            this.updateRecommend();
        } else {
            synchronized (this.journeyDataSource) {
                PreTravelJourney journey = this.gallaryPage < this.journeyDataSource.size() ? this.journeyDataSource.get(this.gallaryPage) : null;
                if (journey != null)
                    this.updateListView(journey.id);
            }
        }
        this.viewFooter.update();

        Resources res = this.getResources();
        // The title bar starts fully transparent, with white title and button text.
        int transpatent = 0x00000000;
        this.barTitle.setBackgroundColor(transpatent);
        this.txtTitle.setTextColor(res.getColor(R.color.white));
        if (App.SELF == null)
            this.txtTitle.setText(res.getText(R.string.journey));
        else
            this.txtTitle.setText(res.getString(R.string.pre_travel_my_journey).replace("$1", App.SELF.nickname));
        this.btnLocal.setTextColor(res.getColor(R.color.white));
        this.btnCustomization.setImageResource(R.drawable.icon_add2);
        ViewTools.setViewVisibility(this.btnCustomization, View.VISIBLE);
        ViewTools.setViewVisibility(list, View.VISIBLE);

        // The topic icon shows only when a stored topic parses, has not been hidden by the
        // customization button, and has an icon URL.
        RecommendTopic topic = this.getRecommendTopic();
        if (topic != null && !topic.isHideForPreTravel && !TextUtils.isEmpty(topic.iconUrl)) {
            ImageLoader.getInstance().displayImage(topic.iconUrl, this.imgIcon);
            ViewTools.setViewVisibility(this.imgIcon, View.VISIBLE);
        } else
            ViewTools.setViewVisibility(this.imgIcon, View.GONE);

        // A load deferred by requestUpdateData or by a user change is sent now that the view
        // exists.
        if (this.isRequestUpdateData)
            this.obtainData();
        // Recorded last so that the comparisons above still see the previous user.
        this.lastUserId = App.SELF == null ? 0 : App.SELF.getId();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Offline flags are rechecked on every start against the download tasks in App.DB.
        if (App.SELF != null && this.journeyDataSource.size() > 0)
            this.moduleAlphaTitleBar.update();
        this.checkOfflineState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys written here must match those read in onViewCreated.
        this.moduleAlphaTitleBar.onSaveInstanceState(outState);
        outState.putInt("param1", this.gallaryPage);
        outState.putStringArray("param2", this.title);
        outState.putParcelableArrayList("param3", this.journeyDataSource);

        //备份缓存的itemType数据，以便fragment状态恢复用
        ArrayList<String> cacheKeys;
        ArrayList<ListDataWrapper<IndexItem>> cacheWrappers;
        // Keys and values are copied under one lock, so both lists follow the map's single
        // iteration order and stay aligned by index.
        synchronized (this.itemCacheDataSource) {
            cacheKeys = new ArrayList<String>(this.itemCacheDataSource.keySet());
            cacheWrappers = new ArrayList<ListDataWrapper<IndexItem>>(this.itemCacheDataSource.values());
        }
        outState.putStringArrayList("param4", cacheKeys);
        outState.putParcelableArrayList("param5", cacheWrappers);
        outState.putBooleanArray("state", new boolean[] { this.isIgnoreToInTravel, this.isObtainedData });

        outState.putParcelable("data", this.recommendListDataWrapper);
        outState.putString("content", this.remarkTip);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        BaseApplication.removeEventHandler(this);
        this.moduleJourneyPanel.onDestroy();
        this.moduleAlphaTitleBar.onDestroy();
        super.onDestroy();
    }

    //带缓存机制的
    void update(int index) {
        // Shows the journey at index from the cache, or requests its page 1 on a cache miss; an
        // index past the list resets to page 0 and empties the list, e.g. update(5) with 3
        // journeys.
        if (this.isDetached() || this.host == null)
            return;

        int size = this.journeyDataSource.size();
        if (index < size) {
            this.gallaryPage = index;
            HashMap<String, ListDataWrapper<IndexItem>> itemCacheDataSource;

            itemCacheDataSource = this.itemCacheDataSource;
            synchronized (itemCacheDataSource) {
                PreTravelJourney itemData = this.journeyDataSource.get(index);
                ListDataWrapper<IndexItem> cache = this.itemCacheDataSource.get(itemData.id);
                if (cache == null)
                    this.obtainMore(1, itemData.id, itemData.countryId);
                else {
                    synchronized (adapterList) {
                        adapterList.page = cache.page;
                        adapterList.nextPage = cache.nextPage;
                        adapterList.total = cache.total;
                        adapterList.clear();
                        adapterList.addAll(cache.data);
                        adapterList.notifyDataSetChanged();
                    }
                    this.showFooterView();
                }
            }
        }
        else {
            this.gallaryPage = 0;
            this.clearListView();
        }
    }

    void updateRecommend() {
        // recommendListDataWrapper acts as the cache: the first call requests page 1, and later
        // calls copy the kept pages into the adapter and call loaded so footer paging can go on.
        if (this.isDetached() || this.host == null)
            return;

        if (this.recommendListDataWrapper == null)
            this.obtainRecommend(1);
        else {
            synchronized (this.adapterList) {
                this.adapterList.page = this.recommendListDataWrapper.page;
                this.adapterList.nextPage = this.recommendListDataWrapper.nextPage;
                this.adapterList.total = this.recommendListDataWrapper.total;
                this.adapterList.clear();
                this.adapterList.addAll(this.recommendListDataWrapper.data);
                this.adapterList.notifyDataSetChanged();
                this.adapterList.loaded();
            }
            if (this.viewFooter != null)
                this.viewFooter.setState(0);
        }
    }

    void clearAdapter() {
        // nextPage -1 makes onFooterLoad return at once, so an emptied list never asks for more.
        synchronized (this.adapterList) {
            this.adapterList.page = 0;
            this.adapterList.nextPage = -1;
            this.adapterList.total = 0;
            this.adapterList.clear();
            this.adapterList.notifyDataSetChanged();
        }
    }

    void clearListView() {
        this.clearAdapter();
        this.hideFooterView();
    }

    void showFooterView() {
        this.viewFooter.setHideIfEmpty(true);
        this.viewFooter.update();
    }

    void hideFooterView() {
        this.viewFooter.setHideIfEmpty(false);
        this.viewFooter.update();
    }

    void showJourneyDetail() {
        // Uses the gallery's current item rather than gallaryPage, and logs a statistics event
        // with that index.
        if (this.host == null || this.isDetached() || this.journeyDataSource.isEmpty())
            return;

        final int index = this.moduleJourneyPanel.getCurrentItem();
        if (index < this.journeyDataSource.size()) {
            final PreTravelJourney itemData = this.journeyDataSource.get(index);
            JourneyDetailActivity.start(this.host, itemData.id);
            PreTravelStatistics.preTravelJourneyItem(this.host.getApplicationContext(), itemData.id, index);
        }
    }

    /**
     * 请求更新数据，同时记录targetId，取到数据后定位到对应的行程
     */
    public void requestUpdateData(boolean isForceUpdate, String targetId) {
        // A non-forced call reloads only when nothing was ever obtained and no journeys are held;
        // a forced call always reloads and restarts at gallery page 0.
        if (isForceUpdate || (!this.isObtainedData && this.journeyDataSource.isEmpty())) {
            if (isForceUpdate)
                this.gallaryPage = 0;
            this.requestUpdateData();
        }
        // Stored even when no reload is started; the next obtainData response that holds this id
        // selects it.
        this.targetId = targetId;
    }

    private void requestUpdateData() {
        // With no host or when detached, the load is deferred to onViewCreated through
        // isRequestUpdateData.
        if (this.host == null || this.isDetached())
            this.isRequestUpdateData = true;
        else
            this.obtainData();
    }

    private RecommendTopic getRecommendTopic() {
        // Parses the topic stored in Config on each call; returns null when nothing is stored or
        // the JSON does not parse.
        RecommendTopic topic = null;

        try {
            String jsonRecommendTopic = Config.getRecommendTopic();
            if (!TextUtils.isEmpty(jsonRecommendTopic))
                topic = new RecommendTopic(jsonRecommendTopic);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return topic;
    }

    @Override
    public boolean handle(HSZEventManager.HSZEvent event) {
        // Journey events with action 3 reload the journeys, forced for types 7 and 8; a
        // JourneyDownloadTask in state 3 whose id matches a held journey refreshes the gallery.
        if (event instanceof JourneyEvent) {
            JourneyEvent journeyEvent = (JourneyEvent) event;
            int eventAction = journeyEvent.eventAction;
            int type = journeyEvent.type;

            if (eventAction == 3) {
                if (type == 7 || type == 8)
                    this.requestUpdateData(true, null);
                else
                    this.requestUpdateData();
            }
        } else if (event instanceof DownloadProgressEvent) {
            DownloadProgressEvent eventProgress = (DownloadProgressEvent) event;
            if ((eventProgress.task instanceof JourneyDownloadTask) && eventProgress.task.state == 3) {
                synchronized (this.journeyDataSource) {
                    for (PreTravelJourney i : this.journeyDataSource) {
                        if (i.id.equals(eventProgress.task.id)) {
                            this.updateOfflineState();
                            break;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive after the host is gone are dropped; otherwise the loading indicator
        // is dismissed first, whatever the message.
        if (this.isDetached() || this.host == null)
            return true;

        this.dismissLoading();
        // Code 0 carries a toast text, 1 a new journey list with its target index in arg1,
        // HANDLER_UPDATE_LIST a journey id whose cache was filled, and
        // HANDLER_UPDATE_RECOMMEND_LIST no payload.
        if (msg.what == 0)
            this.showToast((String) msg.obj, Toast.LENGTH_SHORT);
        else if (msg.what == 1) {
            // -1 when no journey matched targetId; it is passed to setCurrentItem unchanged.
            int targetGalleryIndex = msg.arg1;
            ArrayList<PreTravelJourney> dataSource = (ArrayList<PreTravelJourney>) msg.obj;
            synchronized (this.journeyDataSource) {
                this.journeyDataSource.clear();
                this.journeyDataSource.addAll(dataSource);
                // The gallery update and selection run while the list lock is held, so
                // checkOfflineState's loop cannot walk the list at the same time.
                this.moduleJourneyPanel.update();
                this.moduleJourneyPanel.setCurrentItem(targetGalleryIndex);
            }
            // The new journeys' offline flags are then checked against the stored download tasks.
            this.checkOfflineState();
        } else if (msg.what == this.HANDLER_UPDATE_LIST) {
            String journeyId = (String) msg.obj;
            this.updateListView(journeyId);
            if (this.viewFooter != null)
                this.viewFooter.setState(0);
        } else if (msg.what == this.HANDLER_UPDATE_RECOMMEND_LIST) {
            synchronized (this.adapterList) {
                // obtainRecommend's response set recommendListDataWrapper before it sent this
                // message.
                this.adapterList.page = this.recommendListDataWrapper.page;
                this.adapterList.nextPage = this.recommendListDataWrapper.nextPage;
                this.adapterList.total = this.recommendListDataWrapper.total;
                this.adapterList.clear();
                this.adapterList.addAll(this.recommendListDataWrapper.data);
                this.adapterList.notifyDataSetChanged();
                this.adapterList.loaded();
            }
            if (this.viewFooter != null)
                this.viewFooter.setState(0);
        }
        else if (msg.what == -1) //token失效
            LoginActivity.handleTokenInvalid();

        return true;
    }

    private void updateListView(String journeyId) { //still in ui thread
        // Copies a cached wrapper into the adapter; with no cache entry for journeyId the adapter
        // keeps what it shows. Locks are taken in the same order as in update: the cache map
        // first, then the adapter.
        HashMap<String, ListDataWrapper<IndexItem>> itemCacheDataSource;

        itemCacheDataSource = this.itemCacheDataSource;
        synchronized (itemCacheDataSource) {
            ListDataWrapper<IndexItem> wrapper = itemCacheDataSource.get(journeyId);
            if (wrapper != null) {
                synchronized (this.adapterList) {
                    this.adapterList.page = wrapper.page;
                    this.adapterList.nextPage = wrapper.nextPage;
                    this.adapterList.total = wrapper.total;
                    this.adapterList.clear();
                    this.adapterList.addAll(wrapper.data);
                    this.adapterList.notifyDataSetChanged();
                    this.adapterList.loaded();
                }
            }
        }
    }

    private void checkOfflineState() {
        // Download tasks are looked up in App.DB and their directories checked on App.THREAD; a
        // journey counts as offline exactly when its task exists and its target directory exists.
        App.THREAD.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (journeyDataSource) {
                    boolean changed = false;
                    for (PreTravelJourney i : journeyDataSource) {
                        if (i == null)
                            continue;

                        JourneyDownloadTask task = JourneyDownloadTask.find(i.id, App.DB);
                        // Flags change only where they disagree with storage, and changed keeps
                        // the gallery from refreshing when nothing changed.
                        if (task != null && task.targetDir.exists() && !i.isOffline) {
                            i.isOffline = true;
                            changed = true;
                        } else if ((task != null && !task.targetDir.exists() && i.isOffline) || (task == null && i.isOffline)) {
                            i.isOffline = false;
                            changed = true;
                        }
                    }
                    if (changed)
                        updateOfflineState();
                }
            }
        });
    }

    private void updateOfflineState() {
        // Posted to handler so the gallery module is updated on the handler's thread, even when
        // this is called from App.THREAD.
        handler.post(new Runnable() {
            @Override
            public void run() {
                moduleJourneyPanel.update();
            }
        });
    }

    //从服务器取全量的gallary数据源
    void obtainData() {
        // Checks the network, then login (opening LoginActivity when logged out), before building
        // a request from the token, the location if known, and both size arrays.
        if (!App.PHONE.isNetworkAvailable()) {
            this.showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else if (App.SELF == null) {
            this.showToast(R.string.please_login, Toast.LENGTH_SHORT);
            this.startActivity(new Intent(this.host.getApplicationContext(), LoginActivity.class));
        } else {
            double geo[] = null;
            HSZLocation loc = BaseApplication.getLocation();
            // Location is optional; geo stays null when none is known.
            if (loc != null)
                geo = new double[] { loc.getLatitude(), loc.getLongitude() };

            RequestParams params = HTTP.obtainPreTravelInfo(App.SELF.getToken(), geo, this.pictureSize, this.poiIconSize);
            if (params != null) {
                Request request = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
                // The loading indicator is keyed by the request tag and closed by the next message
                // that handleMessage handles.
                this.showLoading(request.tag().toString());
                // Cleared before sending, so a deferred load is not sent a second time from
                // onViewCreated.
                this.isRequestUpdateData = false;
                NBSOkHttp2Instrumentation.newCall(App.http, request).enqueue(new JsonHttpResponse() {
                    @Override
                    protected void onComplete(Object objectData) {
                        ELog.i(objectData.toString());
                        try {
                            // Set before parsing, so even a malformed response counts as obtained.
                            isObtainedData = true;
                            JSONObject jsonData = (JSONObject) objectData;
                            JSONArray jsonArray = jsonData.optJSONArray("lineList");
                            // A missing lineList yields an empty list, which still replaces the
                            // current journeys.
                            int size = (jsonArray == null ? 0 : jsonArray.length());
                            ArrayList<PreTravelJourney> gallaryDataSource = new ArrayList<PreTravelJourney>(size);
                            int targetGalleryIndex = -1;
                            for (int i = 0; i < size; i++) {
                                final PreTravelJourney journey = new PreTravelJourney(jsonArray.getJSONObject(i));
                                gallaryDataSource.add(journey);
                                // The first journey whose id equals targetId becomes the gallery
                                // target; clearing targetId keeps later entries and later loads
                                // from matching again.
                                if (!TextUtils.isEmpty(targetId) && journey.id.equals(targetId)) {
                                    targetGalleryIndex = i;
                                    targetId = null;
                                }
                            }
                            // The parsed list is handed to the handler, so journeyDataSource is
                            // replaced only in handleMessage.
                            handler.sendMessage(handler.obtainMessage(1, targetGalleryIndex, 0, gallaryDataSource));
                        } catch (Exception e) {
                            ELog.e(e);
                            e.printStackTrace();
                            // getString needs an attached fragment, so the error toast is skipped
                            // once the host is gone.
                            if (host != null)
                                handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                        }
                    }

                    @Override
                    protected void onError(int code, String msg, Exception e) {
                        isObtainedData = true;
                        ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                        // Code 10 sends message -1, code -99998 is only logged, and any other code
                        // toasts the server message.
                        if (code == 10)
                            handler.sendEmptyMessage(-1);
                        else if (code != -99998)
                            handler.sendMessage(handler.obtainMessage(0, msg));
                    }
                });
            }
        }
    }

    //分页获取某个行程的列表数据
    void obtainMore(final int page, final String journeyId, final int countryId) {
        // Requests one page of items by the journey's country and caches it under journeyId;
        // nothing happens when logged out or when no params are built.
        if (!App.PHONE.isNetworkAvailable()) {
            // Ends the footer load that onFooterLoad started, even though no request is sent.
            this.adapterList.loaded();
            this.showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else if (App.SELF != null) {
            RequestParams params = HTTP.obtainPreTravelMore(App.SELF.getToken(), page, countryId, this.pictureSize, this.poiIconSize);
            if (params != null) {
                // The footer stays in state 2 during the request and is set back to 0 when
                // HANDLER_UPDATE_LIST is handled or the request fails.
                this.viewFooter.setState(2);
                NBSOkHttp2Instrumentation.newCall(App.http, NBSOkHttp2Instrumentation.build(params.toRequestBuilder())).enqueue(new JsonHttpResponse() {
                    @Override
                    protected void onComplete(Object objectData) {
                        ELog.i(objectData.toString());
                        try {
                            JSONObject jsonData = (JSONObject) objectData;
                            // parseListDataSource turns a missing list into an empty one.
                            ArrayList<IndexItem> dataSource = parseListDataSource(jsonData.optJSONArray("list"));
                            int nextPage = Tools.getInt(jsonData, "nextPage");

                            // Written on the response thread under the same lock that update and
                            // updateListView take to read it.
                            synchronized (itemCacheDataSource) {
                                ListDataWrapper<IndexItem> wrapper = itemCacheDataSource.get(journeyId);
                                // New wrappers get total 0; existing ones keep their total.
                                if (wrapper == null)
                                    itemCacheDataSource.put(journeyId, new ListDataWrapper<IndexItem>(IndexItem.class.getName(), page, nextPage, 0, false, dataSource));
                                else {
                                    wrapper.page = page;
                                    wrapper.nextPage = nextPage;
                                    // Page 1 replaces the cached items and any later page appends,
                                    // e.g. pages 1 and 2 of 10 items each leave 20 cached.
                                    if (page == 1)
                                        wrapper.data.clear();
                                    wrapper.data.addAll(dataSource);
                                }
                            }
                            handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_LIST, journeyId));
                        } catch (Exception e) {
                            ELog.e(e);
                            e.printStackTrace();
                            if (host != null)
                                handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                        }
                    }

                    @Override
                    protected void onError(int code, String msg, Exception e) {
                        ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                        // Posted before the toast message below is queued, so the adapter and
                        // footer are reset first.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (adapterList) {
                                    adapterList.loaded();
                                }
                                if (viewFooter != null)
                                    viewFooter.setState(0);
                            }
                        });
                        if (code == 10)
                            handler.sendEmptyMessage(-1);
                        else if (code != -99998)
                            handler.sendMessage(handler.obtainMessage(0, msg));
                    }
                });
            }
        }
    }

    //推荐情况下分页获取列表数据
    void obtainRecommend(final int page) {
        // Needs no login; the request carries only the page and the picture sizes.
        if (!App.PHONE.isNetworkAvailable())
            this.showToast(R.string.err_network, Toast.LENGTH_SHORT);
        else {
            RequestParams params = HTTP.obtainPreTravelRecommendInfo(page, this.pictureSize, this.poiIconSize);
            if (params != null) {
                this.viewFooter.setState(2);
                NBSOkHttp2Instrumentation.newCall(App.http, NBSOkHttp2Instrumentation.build(params.toRequestBuilder())).enqueue(new JsonHttpResponse() {
                    @Override
                    protected void onComplete(Object objectData) {
                        ELog.i(objectData.toString());
                        try {
                            JSONObject jsonData = (JSONObject) objectData;
                            JSONArray array = jsonData.optJSONArray("list");
                            int size = array == null ? 0 : array.length();
                            ArrayList<IndexItem> dataSource = new ArrayList<IndexItem>(size);
                            for (int i = 0; i < size; i++) {
                                IndexItem item = new IndexItem(array.getJSONObject(i));
                                // Every recommended item is given type 3 before it is stored.
                                item.type = 3;
                                dataSource.add(item);
                            }
                            int nextPage = Tools.getInt(jsonData, "nextPage");
                            // The remark is taken only from page 1 and only while no tip is
                            // stored, so later pages never replace it.
                            if (TextUtils.isEmpty(remarkTip) && page == 1)
                                remarkTip = jsonData.optString("remark");
                            // Page 1 replaces the kept recommendations and later pages append, as
                            // in obtainMore.
                            if (recommendListDataWrapper == null)
                                recommendListDataWrapper = new ListDataWrapper<IndexItem>(IndexItem.class.getName(), page, nextPage, 0, false, dataSource);
                            else {
                                recommendListDataWrapper.page = page;
                                recommendListDataWrapper.nextPage = nextPage;
                                if (page == 1)
                                    recommendListDataWrapper.data.clear();
                                recommendListDataWrapper.data.addAll(dataSource);
                            }
                            handler.sendEmptyMessage(HANDLER_UPDATE_RECOMMEND_LIST);
                        } catch (Exception e) {
                            ELog.e(e);
                            e.printStackTrace();
                            if (host != null)
                                handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                        }
                    }

                    @Override
                    protected void onError(int code, String msg, Exception e) {
                        ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (viewFooter != null)
                                    viewFooter.setState(0);
                            }
                        });
                        // Every code other than -99998 shows the server message as a toast.
                        if (code != -99998)
                            handler.sendMessage(handler.obtainMessage(0, msg));
                    }
                });
            }
        }
    }

    private ArrayList<IndexItem> parseListDataSource(JSONArray array) throws JSONException {
        // A null array gives an empty list; an entry that is not an object throws JSONException,
        // which the callers' catch turns into an error toast.
        int size = array == null ? 0 : array.length();
        ArrayList<IndexItem> dataSource = new ArrayList<IndexItem>(size);
        for (int i = 0; i < size; i++)
            dataSource.add(new IndexItem(array.getJSONObject(i)));
        return dataSource;
    }

    protected int getVisibleHeight() {
        // Screen height minus the status bar and the bottom tab bar, e.g. 1920 - 75 - 150 = 1695
        // px.
        Resources res = this.getResources();
        int bottomBarHeight = res.getDimensionPixelSize(R.dimen.home_tag_height);
        return res.getDisplayMetrics().heightPixels - this.heightStatusBar - bottomBarHeight;
    }

    protected int getTitleHeight() {
        // Same dimension as the titleBarHeight given to moduleJourneyPanel in onCreate.
        Resources res = this.getResources();
        return res.getDimensionPixelSize(R.dimen.title_height);
    }

    /**
     * Its synchronized methods lock the adapter itself, the same monitor the fragment takes in its
     * synchronized(adapterList) blocks.
     */
    class ListAdapterImpl extends HSZAbstractListViewAdapter<IndexItem> {
        @Override
        public synchronized View getView(int position, View convertView, ViewGroup parent) {
            MultiplePictureTitleView itemView;
            // New rows get a full-width 1 px view inserted at index 0 and viewTypeCode 2; recycled
            // rows keep both and are only rebound.
            if (convertView == null) {
                itemView = new MultiplePictureTitleView(parent.getContext());
                itemView.addView(new View(parent.getContext()), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                itemView.viewTypeCode = 2;
            } else
                itemView = (MultiplePictureTitleView) convertView;
            itemView.index = position;
            IndexItem itemData = this.get(position);
            itemView.update(itemData, position, this.getCount());
            return itemView;
        }

        @Override
        public synchronized void onFooterLoad() {
            // nextPage -1, also set by clearAdapter, means there is no further page to load.
            if (this.nextPage == -1)
                return;

            if (host ==  null)
                return;

            // Recommend mode asks for the next recommend page; journey mode asks for the next page
            // of the journey at gallaryPage, and does nothing if that index is past the list.
            if (App.SELF == null || gallaryPage == GALLARY_PAGE_FOOTER_INDEX)
                obtainRecommend(this.page + 1);
            else {
                if (gallaryPage >= journeyDataSource.size())
                    return;

                PreTravelJourney itemData = journeyDataSource.get(gallaryPage);
                // super.onFooterLoad runs only on the journey path, just before the request.
                super.onFooterLoad();
                obtainMore(this.page + 1, itemData.id, itemData.countryId);
            }
        }
    }

    private final View.OnClickListener onTitleBarClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            // Clicks are ignored while the host is missing or finishing.
            if (host == null || host.isFinishing())
                return;

            // Opens PlanActivity and hides the topic icon for good by saving isHideForPreTravel to
            // Config, which onViewCreated checks.
            if (v == btnCustomization) {
                PlanActivity.start(host, false, 0);
                RecommendTopic topic = getRecommendTopic();
                if (topic != null && !topic.isHideForPreTravel) {
                    topic.isHideForPreTravel = true;
                    Config.setRecommendTopic(topic.toString());
                }
                ViewTools.setViewVisibility(imgIcon, View.GONE);
                PreTravelStatistics.preTravelPlan(v.getContext());
            } else if (v == btnLocal) {
                String journeyId = null;
                // At page 9, or at a gallery index past the journeys, journeyId stays null.
                if (gallaryPage != GALLARY_PAGE_FOOTER_INDEX) {
                    if (gallaryPage >= journeyDataSource.size())
                        journeyId = null;
                    else {
                        PreTravelJourney item = journeyDataSource.get(gallaryPage);
                        journeyId = item.id;
                    }
                }

                // host is cast to MainActivity, and switchFragment receives 5 and the current
                // journey id.
                MainActivity main = (MainActivity) host;
                main.switchFragment(5, journeyId);
                PreTravelStatistics.preTravelLocal(v.getContext());
            }
        }
    };
}
