/*
 * Shows one user's profile page: a cover header with the profile, a row of tabs that follows the
 * scroll, and one list whose adapter is swapped per tab between an introduction, a post grid, a
 * topic list and a destination grid. The fetch callbacks never touch views; they post messages to
 * the activity's handler, and handleMessage applies them to adapters, footer and tabs. The profile
 * must arrive first, because update and initTabContainer build the title and tabs from it.
 * switchTab then loads each tab's first page once, tracked by the isInit flags that survive
 * recreation along with the adapters' state.
 */
package com.ixrivel.travel.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.shine.topic.Info;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;
import com.ixrivel.travel.shine.topic.BaseQingyoujiItem;
import com.ixrivel.travel.user.profile.UserProfileView;
import com.ixrivel.user.UserProfile;
import com.ixrivel.widget.controller.AlphaTitleBarMoreController;

import elmevan.drawable.BorderDrawable;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.Tools;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;
import elmevan.widget.list.multicolumns.MultiColumnsWrapper;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click and touch listener: clicks serve the back button, touches the title bar.
 */
public class UserProfileActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Opens the profile for the given user id; with a null context nothing starts.
     */
    public static void start(Context context, int id) {
        if (context != null) {
            Intent intent = new Intent(context, UserProfileActivity.class);
            intent.putExtra("id", id);
            context.startActivity(intent);
        }
    }

    /**
     * Grid column count shared by both post adapters, the cell-width calculation in onCreate and
     * every MultiColumnsWrapper built from a page.
     */
    public static final int COLUMNS = 3;
    /**
     * Message codes for handleMessage; 0 (error toast) and -1 (invalid token) are also sent
     * without constants.
     */
    private final int HANDLER_UPDATE_INFO = 3;
    private final int HANDLER_UPDATE_POST = 4;
    private final int HANDLER_UPDATE_TOPIC = 5;
    /**
     * Tab indexes used by switchTab and currentTab; POST and DESTINATION double as the codes 1 and
     * 3 passed to obtainPosts, carried in wrapper.tag and used as keys when the two PostAdapters
     * save state.
     */
    private final int TAB_INDEX_INTRODUCE = 0;
    private final int TAB_INDEX_POST = 1;
    private final int TAB_INDEX_TOPIC = 2;
    private final int TAB_INDEX_DESTINATION = 3;

    /**
     * Profile of the shown user, null until the first response arrives or a saved copy is
     * restored; setTabIndicator and updateTab read it without a null check, so it must be set
     * before tabs are used.
     */
    UserProfile user;
    /**
     * Id of the shown user, from the start intent or saved state; every fetch uses it.
     */
    int id;

    /**
     * Two PostAdapter instances serve the post grid and the destination grid; they differ only in
     * their Tab value and are told apart elsewhere by the codes 1 and 3.
     */
    private PostAdapter adapterPost;
    private TopicAdapter adapterTopic;
    private PostAdapter adapterDest;
    private IntroduceAdapter adapterIntroduce;
    private View viewIndicator;
    private ImageView btnBack;
    private HSZFooterView viewFooter;
    private TextView viewEmpty;// "加载更多"上面的EmptyView
    private RelativeLayout containerTabs;
    private Button tabIntroduce;
    private Button tabPost;
    private Button tabTopic;
    private Button tabDestination;
    private View barTitle;
    /**
     * Pixel sizes; coverHeight and titleBarHeight decide where the tab row sits while scrolling,
     * tabWidth sizes the tabs and the indicator.
     */
    private int titleBarHeight;
    private int coverHeight;
    private int tabHeight;
    private int tabWidth;
    private TextView txtTitle;
    private UserProfileView viewProfile;
    private int colorTextHighlight;
    private int colorTextNormal;
    private AlphaTitleBarMoreController controllerTitleBar;
    private SwipeRefreshLayout swipe;
    private HSZSimpleListView<?> list;

    /**
     * Whether each tab's first page has loaded; set in the fetch callbacks, saved with the
     * instance state, and checked by switchTab to choose between showing held data and fetching
     * page 1.
     */
    boolean isInitPost;
    boolean isInitTopic;
    boolean isInitDest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage);
        final Resources res = getResources();
        // The cover is five sixths of the screen width, e.g. 1080 px wide gives 900 px; the tab
        // row starts below it and the title bar fades over this height.
        coverHeight = res.getDisplayMetrics().widthPixels * 5 / 6;
        titleBarHeight = res.getDimensionPixelSize(R.dimen.title_height);
        tabHeight = res.getDimensionPixelSize(R.dimen.long_item_height);
        colorTextNormal = res.getColor(R.color.text_black);
        colorTextHighlight = res.getColor(R.color.background);

        barTitle = findViewById(R.id.title_bar);
        // See onTouch for why the title bar takes touches.
        barTitle.setOnTouchListener(this);
        btnBack = (ImageView) findViewById(R.id.back);
        btnBack.setOnClickListener(this);
        txtTitle = (TextView) findViewById(R.id.title);

        // Must run after coverHeight, titleBarHeight, barTitle, btnBack and txtTitle are set,
        // since the controller is built from all of them.
        initScrollAlpha();

        final DisplayImageOptions options = App.IMAGE_LOADER_COVER_SQUARE_LARGE_OPTIONS;
        // Despite its name this is the full screen width in pixels.
        final int padding = res.getDisplayMetrics().widthPixels;
        final int margin = getResources().getDimensionPixelSize(R.dimen.padding_large);
        // Each grid cell gets the width left after COLUMNS + 1 margins, split evenly: 1080 px with
        // a 30 px margin gives (1080 - 30 * 4) / 3 = 320 px.
        final int width = (padding - margin * (1 + COLUMNS)) / COLUMNS;
        adapterIntroduce = new IntroduceAdapter();
        adapterPost = new PostAdapter(this, Tab.PIC, COLUMNS, width, margin, options);
        adapterDest = new PostAdapter(this, Tab.DESTINATION, COLUMNS, width, margin, options);
        adapterTopic = new TopicAdapter(this, Tab.TOPIC);

        viewProfile = new UserProfileView(this);
        viewProfile.setCoverSize(padding, coverHeight);
        // The header spans the cover plus one tab height, leaving a strip under the cover as tall
        // as the tab row.
        viewProfile.setLayoutParams(new AbsListView.LayoutParams(padding, coverHeight + tabHeight));

        // Shown by the footer when the open tab has no items; its text is set per tab in switchTab
        // and handleMessage.
        viewEmpty = HSZAbstractListViewAdapter.createDefaultEmptyView(this);
        viewEmpty.setTextColor(res.getColor(R.color.text_grey_dark));
        viewEmpty.setCompoundDrawablePadding(margin * 2);
        viewEmpty.setPadding(0, margin * 2, 0, margin * 2);
        viewEmpty.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.user_center_result_empty);
        viewFooter = new HSZFooterView(this);
        viewFooter.setEmptyView(viewEmpty);

        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
        // Pull-to-refresh stays off for this screen.
        swipe.setEnabled(false);
        list = (HSZSimpleListView<?>) findViewById(R.id.list);
        list.addHeaderView(viewProfile);
        list.addFooterView(viewFooter);
        // Scroll events fade the title bar and move the tab row; see onListScorllListener.
        list.setOnScrollListener(onListScorllListener);

        // Fresh start: read the id and fetch the profile; the tabs are built once it arrives.
        if (savedInstanceState == null) {
            // Falls back to a fixed default id when the extra is missing.
            id = getIntent().getIntExtra("id", 41034);
            obtainUserInfo(id);
        } else {
            // Flag order is post, topic, destination, matching onSaveInstanceState.
            boolean[] states = savedInstanceState.getBooleanArray("state");
            isInitPost = states[0];
            isInitTopic = states[1];
            isInitDest = states[2];
            id = savedInstanceState.getInt("id");
            user = savedInstanceState.getParcelable("data");

            int index = savedInstanceState.getInt("index");
            // Keys 1 and 3 keep the two PostAdapter states apart in the same bundle.
            adapterPost.restoreInstanceState(savedInstanceState, 1);
            adapterDest.restoreInstanceState(savedInstanceState, 3);
            adapterTopic.restoreInstanceState(savedInstanceState);
            // With a restored profile the page is rebuilt without a profile request. currentTab is
            // still -1, so switchTab runs, and a tab whose isInit flag was restored shows its
            // restored data instead of fetching. Without a profile everything starts again from
            // the fetch.
            if (user != null) {
                update();
                switchTab(index);
            } else {
                obtainUserInfo(id);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves exactly what onCreate reads back: flags, id, profile, the open tab and each
        // adapter's state.
        boolean[] states = new boolean[] { isInitPost, isInitTopic, isInitDest };
        outState.putBooleanArray("state", states);
        outState.putInt("id", id);
        outState.putParcelable("data", user);
        outState.putInt("index", currentTab);

        adapterPost.saveInstanceState(outState, 1);
        adapterDest.saveInstanceState(outState, 3);
        adapterTopic.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Reports the touch to the instrumentation library before handling it.
        NBSEventTrace.onTouchEvent(view, event);
        // Touches on the title bar are consumed there and go no further; any other view gets false
        // and handles the event as usual.
        if (view == barTitle) {
            return true;
        }
        return false;
    }

    /**
     * Fetches the profile for id. Without network it only shows a toast. A parsed response becomes
     * a UserProfile sent as HANDLER_UPDATE_INFO; a parse failure sends message 0 with arg1 0,
     * which handleMessage treats as a profile error and not a tab error.
     */
    public void obtainUserInfo(int id) {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            JsonHttpResponse resp = new JsonHttpResponse() {
                @Override
                protected void onComplete(Object dataObject) {
                    ELog.i(dataObject.toString());
                    try {
                        JSONObject json = (JSONObject) dataObject;
                        UserProfile profile = new UserProfile(json);
                        handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_INFO, profile));
                        req = null;
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(0,
                                getString(R.string.err_obtain_data)));
                        req = null;
                    }
                }

                @Override
                protected void onError(int code, String message, Exception e) {
                    ELog.e("Error:" + code + " Msg:" + message + " Exception:" + (e == null ? null : e.getMessage()));
                    // Code 10 takes the invalid-token path (message -1), code -99998 is dropped
                    // without a toast, and any other code shows the server message.
                    if (code == 10) {
                        handler.sendEmptyMessage(-1);
                    } else if (code != -99998) {
                        handler.sendMessage(handler.obtainMessage(0, message));
                    }
                    req = null;
                }
            };
            // The token is null when App.SELF is null; the request is kept in req, which each
            // callback clears when it finishes.
            req = HTTP.obtainUserInfo(App.SELF == null ? null : App.SELF.getToken(), id);
            OkHttpClient http = App.http;
            // An OkHttpClient goes through the instrumentation library's newCall so the request is
            // traced, anything else uses its own newCall; either way the call is queued and resp
            // gets the result.
            Request request = req.request;
            (!(http instanceof OkHttpClient) ? http.newCall(request)
                    : NBSOkHttp2Instrumentation.newCall(http, request)).enqueue(resp);
        }
    }

    /**
     * Loads a further page for the given tab. The footer enters its loading state 2 first and
     * returns to 0 when the page or an error arrives. PIC maps to post code 1, DESTINATION to code
     * 3, TOPIC to obtainTopics.
     */
    public void obtainNextPage(Tab tab, int page) {
        viewFooter.setState(2);
        if (Tab.PIC.equals(tab)) {
            obtainPosts(id, page, false, 1);
        } else if (Tab.TOPIC.equals(tab)) {
            obtainTopics(id, page, false);
        } else if (Tab.DESTINATION.equals(tab)) {
            obtainPosts(id, page, false, 3);
        }
    }

    /**
     * Fetches one page of posts (tab 1) or destinations (tab 3) for user id. isClear true replaces
     * the adapter's data, as switchTab does for page 1; false appends, as obtainNextPage does.
     * Without network the matching adapter and the footer leave the loading state and a toast is
     * shown.
     */
    public void obtainPosts(final int id, final int page, final boolean isClear, final int tab) {
        if (!App.PHONE.isNetworkAvailable()) {
            (tab == 1 ? adapterPost : adapterDest).onFooterLoadCompleted();
            viewFooter.setState(0);
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            JsonHttpResponse resp = new JsonHttpResponse() {
                @Override
                protected void onComplete(Object dataObject) {
                    ELog.i(dataObject.toString());
                    try {
                        JSONObject json = (JSONObject) dataObject;
                        int nextPage = Tools.getInt(json, "nextPage");
                        int total = Tools.getInt(json, "totalCount");
                        List<Post> data = new LinkedList<Post>();
                        // A missing list counts as zero items, so an empty page still updates
                        // paging and the footer.
                        JSONArray array = json.optJSONArray("list");
                        int length = array == null ? 0 : array.length();
                        for (int i = 0; i < length; i++) {
                            Post post = new Post(array.getJSONObject(i));
                            // Each item is tagged by source: posts get "pic", destinations the
                            // city info type.
                            post.type = (tab == 1 ? "pic" : Info.InfoType.CITY.type());
                            data.add(post);
                        }
                        // The tab code rides along as the wrapper's tag so handleMessage can pick
                        // adapterPost or adapterDest.
                        MultiColumnsWrapper<Post> wrapper = new MultiColumnsWrapper<Post>(COLUMNS, tab, page, nextPage,
                                total, isClear, data);
                        handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_POST, wrapper));
                        // The callback also writes into the chosen adapter's data list and marks
                        // the tab loaded; isInit is only set on success, so after a failed first
                        // load switchTab fetches page 1 again the next time it opens the tab.
                        if (tab == 1) {
                            if (isClear) {
                                adapterPost.data.clear();
                            }
                            adapterPost.data.addAll(data);
                            isInitPost = true;
                        } else {
                            if (isClear) {
                                adapterDest.data.clear();
                            }
                            adapterDest.data.addAll(data);
                            isInitDest = true;
                        }
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        // arg1 carries the tab code so handleMessage resets that tab's footer.
                        handler.sendMessage(handler.obtainMessage(0, tab, 0,
                                getString(R.string.err_obtain_data)));
                        req = null;
                    }
                }

                @Override
                protected void onError(int code, String message, Exception e) {
                    ELog.e("Error:" + code + " Msg:" + message + " Exception:" + (e == null ? null : e.getMessage()));
                    if (code == 10) {
                        handler.sendEmptyMessage(-1);
                    } else if (code != -99998) {
                        handler.sendMessage(handler.obtainMessage(0, tab, 0, message));
                    }
                    req = null;
                }
            };
            RequestWrapper req;
            // Code 1 asks for posts; any other code asks for destinations.
            if (tab == 1) {
                req = HTTP.obtainUserPosts(App.SELF == null ? null : App.SELF.getToken(), page, id);
            } else {
                req = HTTP.obtainUserDestinations(App.SELF == null ? null : App.SELF.getToken(), page, id);
            }
            OkHttpClient http = App.http;
            Request request = req.request;
            (!(http instanceof OkHttpClient) ? http.newCall(request)
                    : NBSOkHttp2Instrumentation.newCall(http, request)).enqueue(resp);
        }
    }

    /**
     * Fetches one page of the user's topics with the same flow as obtainPosts, but the result goes
     * out as a ListDataWrapper under HANDLER_UPDATE_TOPIC, and errors carry TAB_INDEX_TOPIC in
     * arg1.
     */
    public void obtainTopics(final int id, final int page, final boolean isClear) {
        if (!App.PHONE.isNetworkAvailable()) {
            adapterTopic.onFooterLoadCompleted();
            viewFooter.setState(0);
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            JsonHttpResponse resp = new JsonHttpResponse() {
                @Override
                protected void onComplete(Object dataObject) {
                    ELog.i(dataObject.toString());
                    try {
                        JSONObject json = (JSONObject) dataObject;
                        int nextPage = Tools.getInt(json, "nextPage");
                        int total = Tools.getInt(json, "totalCount");
                        List<BaseQingyoujiItem> data = new LinkedList<BaseQingyoujiItem>();
                        JSONArray array = json.optJSONArray("list");
                        int length = array == null ? 0 : array.length();
                        for (int i = 0; i < length; i++) {
                            BaseQingyoujiItem topic = new BaseQingyoujiItem(array.getJSONObject(i));
                            data.add(topic);
                        }
                        ListDataWrapper<BaseQingyoujiItem> wrapper = new ListDataWrapper<BaseQingyoujiItem>(BaseQingyoujiItem.class.getName(),
                                page, nextPage, total, data);
                        handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_TOPIC, wrapper));
                        isInitTopic = true;
                        req = null;
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(0, TAB_INDEX_TOPIC, 0,
                                getString(R.string.err_obtain_data)));
                        req = null;
                    }
                }

                @Override
                protected void onError(int code, String message, Exception e) {
                    ELog.e("Error:" + code + " Msg:" + message + " Exception:" + (e == null ? null : e.getMessage()));
                    if (code == 10) {
                        handler.sendEmptyMessage(-1);
                    } else if (code != -99998) {
                        handler.sendMessage(handler.obtainMessage(0, TAB_INDEX_TOPIC, 0, message));
                    }
                    req = null;
                }
            };
            req = HTTP.obtainUserTopics(App.SELF == null ? null : App.SELF.getToken(), page, id);
            OkHttpClient http = App.http;
            Request request = req.request;
            (!(http instanceof OkHttpClient) ? http.newCall(request)
                    : NBSOkHttp2Instrumentation.newCall(http, request)).enqueue(resp);
        }
    }

    /**
     * Applies the loaded profile: title with a gender icon (0 male, 1 female, any other value
     * none), the header view, the single introduction row, then the tab row. user must be
     * non-null.
     */
    private void update() {
        txtTitle.setText(user.getNickname());
        switch (user.getGender()) {
        case 0:
            txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_gender_male, 0);
            break;
        case 1:
            txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_gender_female, 0);
            break;
        default:
            txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            break;
        }
        viewProfile.update(user);
        // After this the introduction adapter holds just the current profile.
        adapterIntroduce.clear();
        adapterIntroduce.add(user);
        adapterIntroduce.notifyDataSetChanged();
        initTabContainer();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            dismissLoading();
            // arg1 is the tab whose page failed, or 0 for the profile itself.
            if (msg.arg1 > 0) {
                (msg.arg1 == TAB_INDEX_TOPIC ? adapterTopic : msg.arg1 == TAB_INDEX_POST ? adapterPost : adapterDest).onFooterLoadCompleted();
                viewFooter.setState(0);
            }
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if (msg.what == HANDLER_UPDATE_INFO) {
            dismissLoading();
            user = (UserProfile) msg.obj;
            update();
            if (user.getRole() == 0) {
                switchTab(TAB_INDEX_POST);
            } else {
                switchTab(TAB_INDEX_INTRODUCE);
            }
        } else if (msg.what == HANDLER_UPDATE_POST) {
            @SuppressWarnings("unchecked")
            MultiColumnsWrapper<Post> wrapper = (MultiColumnsWrapper<Post>) msg.obj;
            // Tag 1 means posts; any other tag means destinations.
            PostAdapter adapter = (wrapper.tag == 1 ? adapterPost : adapterDest);
            // Paging fields and data are changed together under the adapter's lock, and loaded()
            // is called once the new rows are in.
            synchronized (adapter) {
                adapter.page = wrapper.page;
                adapter.nextPage = wrapper.nextPage;
                adapter.total = wrapper.total;
                if (wrapper.isClear) {
                    adapter.clear();
                }
                adapter.addAll(wrapper.data);
                adapter.notifyDataSetChanged();
                adapter.loaded();

                // The empty text matches the tab just loaded, and the footer leaves its loading
                // state.
                viewEmpty.setText(wrapper.tag == 1 ? R.string.err_none_user_post
                        : R.string.err_none_user_destination);
                viewFooter.setState(0);
            }
        } else if (msg.what == HANDLER_UPDATE_TOPIC) {
            @SuppressWarnings("unchecked")
            ListDataWrapper<BaseQingyoujiItem> wrapper = (ListDataWrapper<BaseQingyoujiItem>) msg.obj;
            synchronized (adapterTopic) {
                adapterTopic.page = wrapper.page;
                adapterTopic.nextPage = wrapper.nextPage;
                adapterTopic.total = wrapper.total;
                if (wrapper.isClear) {
                    adapterTopic.clear();
                }
                adapterTopic.addAll(wrapper.data);
                adapterTopic.notifyDataSetChanged();
                adapterTopic.loaded();

                viewEmpty.setText(R.string.err_none_user_topic);
                viewFooter.setState(0);
            }
        } else if (msg.what == -1) {
            // token invalid
            LoginActivity.handleTokenInvalid();
        }
        return true;
    }

    /**
     * Lays out the tab row from the profile; with a null user it stays hidden. Role 0 hides the
     * introduction tab and splits the width in three; other roles split it in four with the
     * introduction first. On a 1080 px screen role 0 gives 360 px tabs at left margins 0, 360 and
     * 720; otherwise 270 px tabs at 0, 270, 540 and 810.
     */
    private void initTabContainer() {
        if (user == null) {
            return;
        }
        containerTabs = (RelativeLayout) findViewById(R.id.tabs);

        tabIntroduce = (Button) findViewById(R.id.introduce);
        tabIntroduce.setOnClickListener(onTabClickListener);

        tabPost = (Button) findViewById(R.id.post);
        tabPost.setOnClickListener(onTabClickListener);

        tabTopic = (Button) findViewById(R.id.topic);
        tabTopic.setOnClickListener(onTabClickListener);

        tabDestination = (Button) findViewById(R.id.destination);
        tabDestination.setOnClickListener(onTabClickListener);

        viewIndicator = findViewById(R.id.indicator);

        final Resources res = getResources();
        final int width = res.getDisplayMetrics().widthPixels;
        final int divider = res.getDimensionPixelSize(R.dimen.divider);
        final int dividerColor = res.getColor(R.color.divider);
        final int paddingVertical = res.getDimensionPixelSize(R.dimen.padding_large);

        // 显示Tabs
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) containerTabs.getLayoutParams();
        // Starts at screen-width depth; switchTab later moves it through updateTabPosition(0).
        containerParams.topMargin = width;
        containerTabs.setLayoutParams(containerParams);
        containerTabs.setVisibility(View.VISIBLE);

        int offset;
        if (user.getRole() == 0) {
            offset = 0;
            tabWidth = width / 3;
            tabIntroduce.setVisibility(View.GONE);
        } else {
            offset = width / 4;
            tabWidth = width / 4;

            // 简介
            RelativeLayout.LayoutParams paramsIntroduce = (RelativeLayout.LayoutParams) tabIntroduce.getLayoutParams();
            paramsIntroduce.width = tabWidth;
            paramsIntroduce.leftMargin = 0;
            tabIntroduce.setLayoutParams(paramsIntroduce);
            tabIntroduce.setVisibility(View.VISIBLE);

            // The introduction tab gets a divider drawable built from the shown flags, width,
            // colour and margins.
            BorderDrawable drawBorder = new BorderDrawable();
            drawBorder.setDraw(false, false, true, false);
            drawBorder.setWidth(divider);
            drawBorder.setColor(dividerColor);
            drawBorder.setMaringLeft(paddingVertical, paddingVertical);
            drawBorder.setMaringRight(paddingVertical, paddingVertical);
            tabIntroduce.setBackgroundDrawable(drawBorder);
        }

        // 指示器
        RelativeLayout.LayoutParams paramsIndicator = (RelativeLayout.LayoutParams) viewIndicator.getLayoutParams();
        paramsIndicator.width = tabWidth;
        paramsIndicator.leftMargin = 0;
        viewIndicator.setLayoutParams(paramsIndicator);

        // 帖子
        RelativeLayout.LayoutParams paramsPost = (RelativeLayout.LayoutParams) tabPost.getLayoutParams();
        paramsPost.width = tabWidth;
        paramsPost.leftMargin = offset;
        tabPost.setLayoutParams(paramsPost);
        offset += tabWidth;
        // This second border drawable is given to the topic tab.
        BorderDrawable drawBorder = new BorderDrawable();
        drawBorder.setDraw(true, false, true, false);
        drawBorder.setWidth(divider);
        drawBorder.setColor(dividerColor);
        drawBorder.setMaringLeft(paddingVertical, paddingVertical);
        drawBorder.setMaringRight(paddingVertical, paddingVertical);
        tabTopic.setBackgroundDrawable(drawBorder);

        // 话题
        RelativeLayout.LayoutParams paramsTopic = (RelativeLayout.LayoutParams) tabTopic.getLayoutParams();
        paramsTopic.width = tabWidth;
        paramsTopic.leftMargin = offset;
        tabTopic.setLayoutParams(paramsTopic);
        offset += tabWidth;
        // 目的地
        RelativeLayout.LayoutParams paramsDestination = (RelativeLayout.LayoutParams) tabDestination.getLayoutParams();
        paramsDestination.width = tabWidth;
        paramsDestination.leftMargin = offset;
        tabDestination.setLayoutParams(paramsDestination);

        // Tab labels need the counts in user, so they are written last.
        updateTab();
    }

    /**
     * Index of the open tab, -1 until the first switch; switchTab returns early when asked for the
     * same index, and the value is saved as "index".
     */
    int currentTab = -1;

    /**
     * Swaps the list's adapter, the tab text colours and the footer to match the tab. A tab that
     * has loaded before only refreshes its footer; otherwise the footer shows loading and page 1
     * is fetched with isClear true. Then the indicator moves, the list state is cleared and the
     * tab row returns to the cover's edge.
     */
    private void switchTab(final int index) {
        if (currentTab == index) {
            return;
        }
        switch (index) {
        case TAB_INDEX_INTRODUCE:
            // The introduction has no paging, so the footer is detached from any adapter.
            list.setAdapter((ListAdapter) adapterIntroduce);
            viewFooter.setAdapter(null);
            viewFooter.update();

            tabIntroduce.setTextColor(colorTextHighlight);
            tabPost.setTextColor(colorTextNormal);
            tabTopic.setTextColor(colorTextNormal);
            tabDestination.setTextColor(colorTextNormal);
            break;
        case TAB_INDEX_POST:
            list.setAdapter((ListAdapter) adapterPost);
            tabIntroduce.setTextColor(colorTextNormal);
            tabPost.setTextColor(colorTextHighlight);
            tabTopic.setTextColor(colorTextNormal);
            tabDestination.setTextColor(colorTextNormal);

            viewFooter.setAdapter(adapterPost);
            if (isInitPost) {
                viewEmpty.setText(R.string.err_none_user_post);
                viewFooter.update();
            } else {
                viewFooter.setState(2);
                obtainPosts(id, 1, true, 1);
            }
            break;
        case TAB_INDEX_TOPIC:
            list.setAdapter((ListAdapter) adapterTopic);
            tabIntroduce.setTextColor(colorTextNormal);
            tabPost.setTextColor(colorTextNormal);
            tabTopic.setTextColor(colorTextHighlight);
            tabDestination.setTextColor(colorTextNormal);

            viewFooter.setAdapter(adapterTopic);
            if (isInitTopic) {
                viewEmpty.setText(R.string.err_none_user_topic);
                viewFooter.update();
            } else {
                viewFooter.setState(2);
                obtainTopics(id, 1, true);
            }
            break;
        case TAB_INDEX_DESTINATION:
            list.setAdapter((ListAdapter) adapterDest);
            tabIntroduce.setTextColor(colorTextNormal);
            tabPost.setTextColor(colorTextNormal);
            tabTopic.setTextColor(colorTextNormal);
            tabDestination.setTextColor(colorTextHighlight);

            viewFooter.setAdapter(adapterDest);
            if (isInitDest) {
                viewEmpty.setText(R.string.err_none_user_destination);
                viewFooter.update();
            } else {
                viewFooter.setState(2);
                obtainPosts(id, 1, true, 3);
            }
        default:
            break;
        }
        setTabIndicator(index);
        list.clearState();
        updateTabPosition(0);
        currentTab = index;
    }

    /**
     * Places the indicator under the tab at index. Role 0 has no introduction tab, so indexes
     * shift left by one: with 360 px tabs the post tab (1) sits at 0 and topic (2) at 360. Other
     * roles use index * tabWidth, e.g. topic at 2 * 270 = 540.
     */
    private void setTabIndicator(final int index) {
        int marginLeft = index * tabWidth;
        if (user.getRole() == 0) {
            marginLeft -= tabWidth;
        }
        RelativeLayout.LayoutParams paramsIndicator = (RelativeLayout.LayoutParams) viewIndicator.getLayoutParams();
        paramsIndicator.leftMargin = marginLeft;
        viewIndicator.setLayoutParams(paramsIndicator);
    }

    /**
     * Writes each count tab's label from a template with $1 replaced by the count and shrinks the
     * text from the template's first '(' to the end; e.g. a template like "Posts ($1)" with 12
     * gives "Posts (12)" with "(12)" small. Each template is expected to contain '('.
     */
    private void updateTab() {
        final Resources res = getResources();
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.text_micro));
        String str = res.getString(R.string.shine_user_profile_tab_photo_template);
        String num = String.valueOf(user.getPostTotal());
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(str.replace("$1", num));
        ssb.setSpan(sizeSpan, str.indexOf('('), ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tabPost.setText(ssb);
        // The builder and the size span are reused, so both are cleared before the next label.
        ssb.clearSpans();
        ssb.clear();

        str = res.getString(R.string.shine_user_profile_tab_topic_template);
        num = String.valueOf(user.getTopicTotal());
        ssb.append(str.replace("$1", num));
        ssb.setSpan(sizeSpan, str.indexOf('('), ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tabTopic.setText(ssb);
        ssb.clearSpans();
        ssb.clear();

        str = res.getString(R.string.shine_user_profile_tab_destination_template);
        num = String.valueOf(user.getDestinationTotal());
        ssb.append(str.replace("$1", num));
        ssb.setSpan(sizeSpan, str.indexOf('('), ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tabDestination.setText(ssb);
        ssb.clearSpans();
        ssb.clear();
    }

    /**
     * Keeps the tab row under the cover until it meets the title bar, then pins it there. With
     * coverHeight 900 and titleBarHeight 144, scrollY 0 gives 900, 300 gives 600, and 756 or more
     * gives 144.
     */
    private void updateTabPosition(int scrollY) {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerTabs.getLayoutParams();
        final int offset = coverHeight - titleBarHeight;
        if (scrollY == 0) {
            params.topMargin = coverHeight;
        } else if (scrollY >= offset) {
            params.topMargin = titleBarHeight;
        } else {
            params.topMargin = coverHeight - scrollY;
        }
        containerTabs.setLayoutParams(params);
    }

    /**
     * The title bar fades over coverHeight - titleBarHeight pixels of scroll, moving the title
     * colour between white and black and the back icon between its white and grey versions.
     */
    private void initScrollAlpha() {
        final Resources res = getResources();
        final int heightScroll = coverHeight - titleBarHeight;
        final int[] icons = { R.drawable.icon_back_white, R.drawable.icon_back_grey };
        final int colorFinish = res.getColor(R.color.user_profile_title_bar);
        final int[] colorsTitle = { res.getColor(R.color.white), res.getColor(R.color.text_black) };
        controllerTitleBar = new AlphaTitleBarMoreController(barTitle, heightScroll, colorFinish, txtTitle,
                colorsTitle, btnBack, icons, null, null);
    }

    /**
     * Routes each tab button to switchTab, which ignores a click on the tab already open.
     */
    private final View.OnClickListener onTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            if (v == tabIntroduce) {
                switchTab(TAB_INDEX_INTRODUCE);
            } else if (v == tabPost) {
                switchTab(TAB_INDEX_POST);
            } else if (v == tabTopic) {
                switchTab(TAB_INDEX_TOPIC);
            } else if (v == tabDestination) {
                switchTab(TAB_INDEX_DESTINATION);
            }
        }
    };

    private final HSZSimpleListView.OnScrollListener onListScorllListener = new HSZSimpleListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        // The header's top goes negative as it scrolls up, so it is negated: a top of -300 puts
        // the tab row at coverHeight - 300. The row only moves once initTabContainer has found it.
        @Override
        public void onScroll(int firstVisiableItemTop) {
            controllerTitleBar.onScroll(firstVisiableItemTop);

            if (containerTabs != null) {
                updateTabPosition(-firstVisiableItemTop);
            }
        }
    };

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        if (v == btnBack) {
            finish();
        }
    }
}
